package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import javax.swing.JOptionPane;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Utility class for functions relating to licensing
 */
public final class licenseUtil {

    /**
     * Loaded once when the class initializes, so Installer.getInstance() must already return a
     * usable instance before any member of this class is first touched.
     */
    private static final WIResourceBundle myRes = Installer.getInstance().getResources();
    /**
     * One shared FIK state for the whole run; every query and PLP change below reads or changes
     * this single object.
     */
    private static FIK sFIKObj = new FIK();
    private static boolean sInstallLmServiceFlag = false;
    private static boolean sServiceInstalled = false;
    private static final String LICENSE_SERVICE_NAME = "MATLAB License Server";
    private static boolean sStudent = false;
    /**
     * Last key that got through processFIK. Calling again with the same key skips decoding, the
     * dialogs and the update check.
     */
    private static String processedFik = null;

    private licenseUtil() {
        // Intentionally left blank
    }

    /**
     * Determine whether or not MATLAB is being installed with node-locked or floating licensing
     *
     * @return true if the FIK is for floating licensing
     */
    public static boolean isNetwork() {
        return sFIKObj.isNetwork();
    }

    /**
     * A floating-license install counts as a client unless the license manager is the only
     * selected item.
     */
    static boolean isNetworkClient() {
        ProductContainer pc = Installer.getProductContainer();
        return isNetwork() && !pc.onlyLicenseManagerSelected();
    }

    /**
     * This is the server side only when the license manager itself is among the selected products.
     */
    static boolean isNetworkServer() {
        ProductContainer pc = Installer.getProductContainer();
        return isNetwork() && pc.isLicenseManagerSelected();
    }

    static boolean isIndividual() {
        return !isNetwork();
    }

    /**
     * Determine whether or not MATLAB is being installed with demo licensing
     *
     * @return true if MATLAB is being installed with demo licensing
     */
    static boolean isDemo() {
        return sFIKObj.isDemo();
    }

    /**
     * Determine whether or not MATLAB is being installed with student licensing
     *
     * @return true if MATLAB is being installed with student licensing
     */
    public static boolean isStudent() {
        return sStudent;
    }

    /**
     * Adds every product number to the PLP for a student installation
     */
    static void processStudent() {
        /* Install all products */
        for (int prodNum = 0; prodNum < 250; prodNum++) {
            // Adds product numbers 1 through 250, offset by one so that 0 is never added.
            sFIKObj.addProduct(prodNum + 1);
        }
    }

    /**
     * Install the FlexLM service (Windows only)
     */
    static void installFlexService() {
        // Capacity for the message the native call writes. That text is shown to the user if
        // installation fails.
        final StringBuffer buf = new StringBuffer(260);

        // Only need to install Flex service if "Network License"
        // is selected and if the Flex Licensing option has been
        // selected

        if (!(isNetworkServer() && getInstallLmFlag())) {
            // Nothing to do unless this is a floating-license server and the license manager
            // service was requested.
            return;
        }

        final String buildinMSG = myRes.getString("install.flexlm");
        ((InstWizard) Installer.getInstance()).logFine(buildinMSG);

        final int iServiceStatus = mwinstall.InstallFlexService(util.getFlexPath(),
                                                                buf);

        // The native call returns 0 on failure. The buffer then holds the text for the error
        // dialog, and the installed flag is cleared.
        if (iServiceStatus == 0) {
            setServiceInstalled(false);
            WIOptionPane.show(Installer.getInstance(), buf.toString(),
                              myRes.getString("lutil.err1.title"),
                              JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        } else {
            setServiceInstalled(true);
        }
    }

    static String getServiceName() {
        return LICENSE_SERVICE_NAME;
    }

    /**
     * Sets whether or not MATLAB is being installed with student licensing
     *
     * @param proceed set to true if MATLAB is being installed with student licensing
     */
    static void setStudent(boolean proceed) {
        sStudent = proceed;
    }

    /**
     * Gets the FIK string
     *
     * @return FIK String
     */
    static String getFIK() {
        return sFIKObj.getFIKStr();
    }

    /**
     * Sets the FIK string
     *
     * @param str FIK String
     */
    static void setFIKstr(String str) {
        sFIKObj.setFIKStr(str);
    }

    /**
     * Sets whether or not to install the lmgrd service
     */
    static void setInstallLmFlag(boolean flag) {
        sInstallLmServiceFlag = flag;
    }

    static boolean getInstallLmFlag() {
        return sInstallLmServiceFlag;
    }

    private static void setServiceInstalled(boolean serviceStatus) {
        sServiceInstalled = serviceStatus;
    }

    static boolean getServiceInstalled() {
        return sServiceInstalled;
    }

    /**
     * Decodes the current key, flags the products in its PLP for student use, and may offer a web
     * update. After showing an error dialog it returns false for an empty, undecodable or too-old
     * key. Only a successful run records the key, so a failing key is checked again on every call.
     */
    static boolean processFIK() {
        // Process the FIK and check for the products in the PLP,
        // mark those products for selection
        String currentFik = getFIK();
        // Not reprocess FIK
        if (currentFik.equalsIgnoreCase(processedFik)) {
            // The comparison ignores case, so a key that differs only in letter case also counts
            // as already processed.
            return true;
        }
        // Check if FIK specified
        if (currentFik == null || currentFik.length() == 0) {
            final Installer installer = Installer.getInstance();
            final String title = myRes.getString("plpalert.title");
            final String text = myRes.getString("plpalert.message");
            WIOptionPane.show(installer,
                              text,
                              title,
                              JOptionPane.ERROR_MESSAGE,
                              JOptionPane.DEFAULT_OPTION);
            return false;
        }
        // decodeFik returns 0 on success. Any other value goes to the invalid-key branch below.
        if (sFIKObj.decodeFik() == 0) {
            // A key whose passcode version is lower than the installer's is rejected with the
            // release message.
            if (sFIKObj.getPasscodever() >= util.getPasscodeVersionNumber()) {
                final ProductContainer prodCont = Installer.getProductContainer();
                // Clears any earlier selection. This loop only sets the student flag; setup() is
                // what marks PLP products as selected.
                prodCont.resetSelection();
                final List temparray = sFIKObj.getProdArray();
                for (final Iterator iter = temparray.iterator(); iter.hasNext(); ) {
                    final Integer curProductNumber = (Integer) iter.next();
                    // One product number can map to several products, and every one of them gets
                    // the flag.
                    final List<MWProduct> products = prodCont.getProductsByProductNumber(curProductNumber);
                    for (final MWProduct product : products) {
                        product.setStudent(isStudent());
                    }
                }
                // Download service is applied only when Web Service is enabled
                // and neither demo nor student licensing is used
                // and it is a full install
                if (Installer.webServicesEnabled() &&
                    !sFIKObj.isDemo() &&
                    !isStudent() &&
                    !util.getUpdate()) {
                    DownloadServiceWrapper.checkForUpdates();
                    // The user is asked only when the service reports new or updated products.
                    // getWebData runs only after a Yes.
                    if (DownloadServiceWrapper.newOrUpdatedProductsAvailable()) {
                        final Installer installer = Installer.getInstance();
                        final String title = myRes.getString("dws.question.title");
                        final String prompt = myRes.getString("dws.question");
                        final int choice = WIOptionPane.show(installer,
                                                             prompt,
                                                             title,
                                                             JOptionPane.QUESTION_MESSAGE,
                                                             JOptionPane.YES_NO_OPTION);
                        if (choice == JOptionPane.YES_OPTION) {
                            DownloadServiceWrapper.getWebData();
                        }
                    } // newOrUpdatedProductsAvailable()
                } // full install
            } else {
                WIOptionPane.show(Installer.getInstance(),
                                  myRes.getString("plperroralert.release"),
                                  myRes.getString("plperroralert.title"),
                                  JOptionPane.ERROR_MESSAGE,
                                  JOptionPane.DEFAULT_OPTION);
                return false;
            }
        } else {
            final Installer installer = Installer.getInstance();
            final String title = myRes.getString("plperroralert.title");
            final String text;
            // A key that starts with 10 through 18, optional spaces and then a dash gets the "plp"
            // message instead of the generic one. For example, " 12 -abc" matches, but "19-abc"
            // and "1-abc" do not.
            final Pattern pattern = Pattern.compile("^\\s*1[0-8]\\s*-.+");
            if (pattern.matcher(currentFik).matches()) {
                text = myRes.getString("plperroralert.plp");
            } else {
                text = myRes.getString("plperroralert.incorrect");
            }
            WIOptionPane.show(installer,
                              text,
                              title,
                              JOptionPane.ERROR_MESSAGE,
                              JOptionPane.DEFAULT_OPTION);
            return false;
        }
        // Recorded only on the success path, so the early return above applies only to keys that
        // were accepted.
        processedFik = currentFik;
        return true;
    }

    /**
     * Adds product number to the PLP array
     *
     * @param productNumber Product Number
     */
    static void addToPLPArray(int productNumber) {
        sFIKObj.addProduct(productNumber);
    }

    /**
     * Selects the products listed in the PLP
     */
    static void setup() {
        // Install only products listed in the PLP
        final List prodarray = sFIKObj.getProdArray();
        final ProductContainer prodCont = Installer.getProductContainer();
        // Loop on the PLP
        for (final Iterator iter = prodarray.iterator(); iter.hasNext(); ) {
            final Integer curProductNumber = (Integer) iter.next();
            // Select the product to install
            if (curProductNumber > 0) {
                final List<MWProduct> products = prodCont.getProductsByProductNumber(curProductNumber);
                for (final MWProduct product : products) {
                    product.setSelection(true);
                } // for (MWProduct product : products)
            } // if
        }
    }

    /**
     * Stop the FlexLM service
     *
     * @return indication of whether service was stopped
     */
    public static int findandStopFlex() {
        final StringBuffer buf = new StringBuffer(260);

        // Determine if Floating License Manager is running as service
        final String sFlexServicePath = util.getFlexPath();
        // "lmgrd.exe" is appended directly, so the flex path must already end with a separator.
        int nServiceStatus = mwinstall.FlexServiceExists(sFlexServicePath
                                                         + "lmgrd.exe", buf);
        final Installer installer = Installer.getInstance();
        // Service exists stop it
        if (nServiceStatus == 1) {
            nServiceStatus = mwinstall.StopFlexService(buf);
            // StopFlexService returns 0 on failure. It is mapped to -1 so the caller sees a
            // negative status.
            if (nServiceStatus == 0) {
                // Stop Failed
                nServiceStatus = -1;
                final String enter = System.getProperty("line.separator");
                final String title = myRes.getString("serviceerroralert.title");
                final String message = buf.toString() + enter
                                       + myRes.getString("serviceerroralert.notremoved");
                WIOptionPane.show(installer,
                                  message,
                                  title,
                                  JOptionPane.ERROR_MESSAGE,
                                  JOptionPane.DEFAULT_OPTION);
            }
        } else if (nServiceStatus == -1) {
            // For -1, the error is shown only when the license manager service was requested.
            // Otherwise the status is reset to 0 and the caller sees no error.
            if (getInstallLmFlag()) {
                final String enter = System.getProperty("line.separator");
                final String title = myRes.getString("serviceerroralert.title");
                final String message = myRes.getString("serviceerroralert.occurred")
                                       + enter + buf + enter
                                       + myRes.getString("serviceerroralert.manual");
                WIOptionPane.show(installer,
                                  message,
                                  title,
                                  JOptionPane.ERROR_MESSAGE,
                                  JOptionPane.DEFAULT_OPTION);
            } else {
                nServiceStatus = 0;
            }
        } else if (nServiceStatus < 0) {
            // Any other negative status always shows the error and is returned unchanged.
            final String enter = System.getProperty("line.separator");
            final String title = myRes.getString("serviceerroralert.title");
            final String message = myRes.getString("serviceerroralert.occurred") + enter
                                   + buf + enter
                                   + myRes.getString("serviceerroralert.manual");
            WIOptionPane.show(installer,
                              message,
                              title,
                              JOptionPane.ERROR_MESSAGE,
                              JOptionPane.DEFAULT_OPTION);
        }

        return nServiceStatus;
    }

    /**
     * Student takes precedence over demo. Otherwise the selected entitlement supplies the number,
     * and it stays "UNKNOWN" when there is none.
     */
    public static String getLicenseNumber() {
        String licenseNumber = "UNKNOWN";

        if (sStudent) {
            licenseNumber = "STUDENT";
        } else if (sFIKObj.isDemo()) {
            licenseNumber = "DEMO";
        } else {
            MWAEntitlement entitlement = Installer.getInstance().getAccount().getSelectedEntitlement();
            if (entitlement != null) {
                licenseNumber = entitlement.getLicenseNumber();
            }
        }

        return licenseNumber;
    }

    // Put the lines of the license file into an array
    private static void licenseFileToArray(File file, ArrayList<String> storearray) {
        BufferedReader in = null;
        try {
            // A missing path or a directory leaves the list unchanged. Read errors are reported
            // without being rethrown, so lines read before the error stay in the list.
            if (file.isFile()) {
                in = new BufferedReader(new FileReader(file));
                String line = in.readLine();
                while (line != null) {
                    // Put the line in the array
                    storearray.add(line);
                    line = in.readLine();
                } // line end
            } //file end
        } catch (final Throwable e) {
            Installer.getInstance().exception(e, false);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            } // in end
        }
    }

    private static String getHostID() {
        // Drive type 3 is a fixed disk
        final boolean isCDriveFixedDisk = (Win32.GetDriveType("C:\\") == 3);
        final MachineInfo machine = util.getMachineInfo();
        final String diskSN = machine.getDiskSerialNumber();
        final String ethernetAddr = machine.getEthernetAddress();

        // Valid disk SN and C: disk is fixed? use the disk SN as hostid, otherwise the ethernet address
        final String hostid;
        if (!"".equals(diskSN) && isCDriveFixedDisk) {
            hostid = "HOSTID=" + diskSN;
        } else {
            hostid = "HOSTID=" + ethernetAddr;
        }

        return hostid;
    }

    /**
     * Adds the license entries for each displayed software product, all tied to this machine's
     * host ID and to no dongle.
     */
    private static void generateIncrementLines(ArrayList<StringBuffer> storearray) {
        //build the "INCREMENT" lines for license.dat
        final ProductContainer prodCont = Installer.getProductContainer();
        final String encodeHostid = getHostID();
        final String dongleid = "nodongle";

        final List<MWProduct> softwareProducts = prodCont.getSoftwareProductsToDisplay();
        for (final MWProduct product : softwareProducts) {
            product.addToLicenseFile(storearray,
                                     "STUDENT",
                                     dongleid,
                                     "01-jan-0000  ",
                                     false,
                                     encodeHostid,
                                     false);
        }
    }

    // Copy header lines before the first "INCREMENT" to new File
    @SuppressWarnings("unchecked")
    private static void writeTopOfLicFile(ArrayList storearray, BufferedWriter out) {
        // File is empty
        if (storearray.isEmpty()) {
            return;
        }
        String line = (String) storearray.get(0);
        final String enter = System.getProperty("line.separator");
        // Stops at the first line that starts exactly with "INCREMENT", with no leading
        // whitespace. Copied lines are removed, so afterwards the list starts at that line or is
        // empty. A write error ends copying and leaves the failing line in the list.
        while (!line.startsWith("INCREMENT")) {
            try {
                out.write(line + enter);
                storearray.remove(0);
                if (storearray.isEmpty()) {
                    break;
                }
                line = (String) storearray.get(0);
            } catch (final Throwable e) {
                Installer.getInstance().exception(e, false);
                break;
            }
        } // line end
    }

    @SuppressWarnings("unchecked")
    private static int getFeatIndexInArray(ArrayList featureArray, String featureName) {
        int arrayIndex = -1;
        for (int i = 0; i < featureArray.size(); i++) {
            try {
                final String compareName = featureArray.get(i).toString().trim();
                // The trailing space stops one feature from matching another whose name merely
                // begins with it. For example, "INCREMENT abc " does not match "INCREMENT abcd
                // ...". Leading whitespace is ignored because of the trim.
                if (compareName.startsWith("INCREMENT " + featureName + ' ')) {
                    return i;
                }
            } catch (final Throwable e) {
                Installer.getInstance().exception(e, false);
            }
        }
        return arrayIndex;
    }

    /**
     * Write a line to the given BufferedWriter as a #-comment, optionally preceded by a timestamped header comment.
     *
     * @param out              a BufferedWriter to write to
     * @param logicalContent   the content to write after the #
     * @param convertToComment whether to write the timestamped header comment first
     */
    private static void writeCommentedLine(final BufferedWriter out, final String logicalContent, final boolean convertToComment) {
        try {
            final String enter = System.getProperty("line.separator");
            if (convertToComment) {
                //Timestamp with locale-specific output format.
                final String timestamp = new Date().toString();
                out.write("# Commented out by MATLAB installer - " + timestamp + enter);
            }
            // The right operand is a String, so the char is concatenated, not added numerically.
            out.write('#' + logicalContent + enter);
        } catch (final Throwable e) {
            Installer.getInstance().exception(e, false);
        }
    }

    @SuppressWarnings("unchecked")
    private static void commentOutlines(BufferedWriter out, ArrayList tempstorearray) {
        // Requires a non-empty list. The first line gets the timestamped header. Following lines
        // are commented out until one starts with INCREMENT, SERVER, USE_SERVER or #, which is
        // left in the list for the caller.
        writeCommentedLine(out, (String) tempstorearray.get(0), true);
        tempstorearray.remove(0);

        if (tempstorearray.isEmpty()) {
            return;
        }
        String line = (String) tempstorearray.get(0);
        line = line.trim();
        // Find the next INCREMENT line
        while (!line.startsWith("INCREMENT") && !line.startsWith(
                "SERVER") && !line.startsWith("USE_SERVER") && !line.startsWith("#")) {
            writeCommentedLine(out, line, false);

            tempstorearray.remove(0);
            if (tempstorearray.isEmpty()) {
                break;
            }
            line = (String) tempstorearray.get(0);
        }
    }

    @SuppressWarnings("unchecked")
    private static void replaceIncrementLinesInFile(File file, ArrayList storearray, ArrayList featureArray) {
        final File oldfile = file.getAbsoluteFile();
        // The new content goes to a sibling ".tmwnew" file. After the loop the original is deleted
        // and the new file is renamed over it.
        final File newfile = new File(oldfile + ".tmwnew");
        newfile.delete(); //Make sure that we write to a clean file
        BufferedWriter writer = null;
        try {
            // Append mode, but the delete above means the file starts empty.
            writer = new BufferedWriter(new FileWriter(newfile, true));
            // Header lines are copied first, so the loop always starts on an INCREMENT line or an
            // empty list.
            writeTopOfLicFile(storearray, writer);
            while (!storearray.isEmpty()) {
                // Get the index in the array and loop for match
                final String line = (String) storearray.get(0);
                final StringTokenizer tempread = new StringTokenizer(line);
                String tempword = tempread.nextToken();
                // Use the second word (the feature name) if there is one
                if (tempread.hasMoreTokens()) {
                    tempword = tempread.nextToken();
                }
                // Matches on the second token, the feature name. A line with a single token is
                // matched on that token.
                int matchindex = getFeatIndexInArray(featureArray, tempword);
                if (matchindex >= 0) {
                    // The new entry is written without adding a line separator.
                    writer.write(featureArray.get(matchindex).toString());
                    // Remove from the array after writing to the file
                    featureArray.remove(matchindex);
                    // Comment out the old lines
                    commentOutlines(writer, storearray);

                } else {
                    // Copy the line if not matched
                    final String enter = System.getProperty("line.separator");
                    writer.write(line + enter);
                    storearray.remove(0);

                    if (!storearray.isEmpty()) {
                        String tempread2 = (String) storearray.get(0);
                        // Find the next INCREMENT line
                        while (!tempread2.startsWith("INCREMENT")) {
                            writer.write(tempread2 + enter);
                            storearray.remove(0);
                            if (storearray.isEmpty()) {
                                break;
                            }
                            tempread2 = (String) storearray.get(0);
                        }
                    } // if (!storearray.isEmpty())
                }
            }
            // Closed before the delete and rename so the new file is complete and no longer held
            // open.
            writer.close();
            writer = null;
            // Made writable so it can be deleted. It is made read-only again only when
            // util.getReadOnly() is true.
            util.setFileWriteable(file, true);
            file.delete();
            newfile.renameTo(file);

            if (util.getReadOnly()) {
                util.setFileWriteable(file, false);
            }
        } catch (final Throwable e) {
            Installer.getInstance().exception(e, false);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (final IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            }
        }
    }

    private static void updateStudentLicenseFile(File file) {
        ArrayList<StringBuffer> featureArray = new ArrayList<>(32);
        ArrayList<String> storearray = new ArrayList<>(32);
        // No file to update
        if (!file.isFile()) {
            return;
        }
        // Order matters. The old lines are read before the rewrite, and entries with no old
        // counterpart are appended only after it, so they land at the end of the file.
        licenseFileToArray(file, storearray);
        generateIncrementLines(featureArray);
        // Remove older entries
        replaceIncrementLinesInFile(file, storearray, featureArray);
        // Add array of new lines
        if (!featureArray.isEmpty()) {
            BufferedWriter out = null;
            try {
                util.setFileWriteable(file, true);
                // Append mode adds the leftover entries after the rewritten content.
                out = new BufferedWriter(new FileWriter(file, true));
                for (final StringBuffer line : featureArray) {
                    out.write(line.toString());
                }
            } catch (final Throwable e) {
                Installer.getInstance().exception(e, false);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                        Installer.getInstance().exception(e, false);
                    }
                }
            }
        }
    }

    /**
     * Add the student toolboxes to the license file
     */
    static void addStudentToolboxtoLicense() {
        // Only student installs change the license file here.
        if (isStudent()) {
            final String strDest = util.getDestinationPath();
            final String licType = "student";

            final String locStr = LicenseLocationFactory.getMachineLicenseLocation(strDest,
                                                                                   myRes.getString("releasenum.text"),
                                                                                   licType).getLicenseLocation();
            final File file = new File(locStr, "license.dat");

            final File licDir = new File(locStr);

            // Make the Licensing Directory
            if (!licDir.exists()) { //Make it if it doesn't exist
                licDir.mkdirs();
            }
            updateStudentLicenseFile(file);
        }
    }

    static List<Integer> getPLPList() {
        return sFIKObj.getProdArray();
    }

    static boolean isInPLP(final int productNumber) {
        final List<Integer> plpArray = sFIKObj.getProdArray();
        for (Integer gotNum : plpArray) {
            if (productNumber == gotNum.intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value after a single "HostID:" marker in the file. Returns null if the file
     * cannot be read, if the marker is absent or appears more than once, or if the value cannot be
     * cut out.
     */
    static String getHostidFromComment(String filePath) {
        String strToReturn = "";
        String readStr = "";
        FileReader fr = null;
        BufferedReader bufr = null;
        try { //Put file into a string for processing

            final File bigFile = new File(filePath);
            // The file's byte length is used as the character count. With multi-byte text fewer
            // chars are read, and the rest of the array stays '\0'.
            final int length = (int) bigFile.length();
            char[] licComments = new char[length];
            fr = new FileReader(bigFile);
            bufr = new BufferedReader(fr);
            bufr.read(licComments, 0, length);
            bufr.close();
            readStr = new String(licComments);
        } catch (final Throwable e) {
            // null marks a read failure for the check below.
            strToReturn = null;
        } finally {
            if (bufr != null) {
                try {
                    bufr.close();
                } catch (final IOException ex) {
                    // no op
                }
            }
        }

        // if exception occurred, there will be no need to do the following process.
        if (strToReturn == null) {
            return strToReturn;
        }
        // if no exception occurred and data is retrieved as expected.
        try { //Process file string
            int posHostid = -1;
            String strTmp;
            int indexTmp = -1;
            int indexA = -1;
            int indexB = -1;
            int indexC = -1;
            int indexD = -1;
            // indexOf equals lastIndexOf only when "HostID:" occurs exactly once.
            if ((readStr.indexOf("HostID:") != -1) &&
                (readStr.indexOf("HostID:") == readStr.lastIndexOf("HostID:"))) {
                // The specific forms are tried before the generic "HostID: " branch, which would
                // match every one of them.
                if (readStr.indexOf("HostID: INTERNET=") > -1) {
                    posHostid = readStr.indexOf("HostID: INTERNET=");
                    // The search for the end starts 3 chars past the 17-char "HostID: INTERNET=",
                    // so the first characters of the value are never taken as its end.
                    indexA = readStr.indexOf(" ", posHostid + 17 + 3);
                    indexB = readStr.indexOf("\n", posHostid + 17 + 3);
                    indexC = readStr.indexOf("\r", posHostid + 17 + 3);
                    // The end is the earliest of space, LF and CR; any that was not found (-1) is
                    // ignored. For example, space at 40, LF at 35 and no CR gives 35.
                    if (indexA > -1 && indexB > -1) {
                        indexD = Math.min(indexA, indexB);
                    } else {
                        indexD = Math.max(indexA, indexB);
                    }
                    if (indexD > -1 && indexC > -1) {
                        indexTmp = Math.min(indexD, indexC);
                    } else {
                        if (indexD > -1 || indexC > -1) {
                            indexTmp = Math.max(indexD, indexC);
                        } else { //can't find any of space, newline or carriage return
                            // If none is found the end is posHostid + 32. If that runs past the
                            // text, substring throws and the catch below returns null.
                            indexTmp = posHostid + 8 + 24;
                        }
                    }

                    // Skips the 8 chars of "HostID: ", so the result keeps the "INTERNET=" prefix.
                    // For example, "HostID: INTERNET=abc\n" gives "INTERNET=abc".
                    strTmp = readStr.substring(posHostid + 8, indexTmp);
                    strToReturn = strTmp;
                } else if (readStr.indexOf("HostID: ANY") > -1) {
                    // this valid value doesn't have trailing spaces/returns.
                    strTmp = "ANY";
                    strToReturn = strTmp;
                } else if (readStr.indexOf("HostID: DEMO") > -1) {
                    // this valid value doesn't have trailing spaces/returns.
                    strTmp = "DEMO";
                    strToReturn = strTmp;
                } else if (readStr.indexOf("HostID: ID=") > -1) {
                    posHostid = readStr.indexOf("HostID: ID=");
                    indexA = readStr.indexOf(" ", posHostid + 7 + 3);
                    indexB = readStr.indexOf("\n", posHostid + 7 + 3);
                    indexC = readStr.indexOf("\r", posHostid + 7 + 3);
                    if (indexA > -1 && indexB > -1) {
                        indexD = Math.min(indexA, indexB);
                    } else {
                        indexD = Math.max(indexA, indexB);
                    }
                    if (indexD > -1 && indexC > -1) {
                        indexTmp = Math.min(indexD, indexC);
                    } else {
                        if (indexD > -1 || indexC > -1) {
                            indexTmp = Math.max(indexD, indexC);
                        } else { //can't find any of space, newline or carriage return
                            indexTmp = posHostid + 8 + 9;
                        }
                    }

                    // The result keeps the "ID=" prefix, which isHostIDMatch accepts without
                    // checking the machine.
                    strTmp = readStr.substring(readStr.indexOf("HostID:") + 8, indexTmp);
                    strToReturn = strTmp;
                } else if (readStr.indexOf("HostID: ") > -1) {
                    posHostid = readStr.indexOf("HostID: ");
                    // Generic form: "HostID: abc123\n" gives "abc123".
                    indexA = readStr.indexOf(" ", posHostid + 3 + 5);
                    indexB = readStr.indexOf("\n", posHostid + 3 + 5);
                    indexC = readStr.indexOf("\r", posHostid + 3 + 5);
                    if (indexA > -1 && indexB > -1) {
                        indexD = Math.min(indexA, indexB);
                    } else {
                        indexD = Math.max(indexA, indexB);
                    }
                    if (indexD > -1 && indexC > -1) {
                        indexTmp = Math.min(indexD, indexC);
                    } else {
                        if (indexD > -1 || indexC > -1) {
                            indexTmp = Math.max(indexD, indexC);
                        } else { //can't find any of space, newline or carriage return
                            indexTmp = posHostid + 8 + 13;
                        }
                    }

                    strTmp = readStr.substring(readStr.indexOf("HostID:") + 8, indexTmp);
                    strToReturn = strTmp;
                } else {
                    strToReturn = null;
                }
            } else { //there is no single hostid in the comments
                strToReturn = null;
            }
        } catch (final Throwable e) {
            strToReturn = null;
        }
        return strToReturn;
    }

    /**
     * Compare if the hostid from the given license file is matched with the hostid of current machine. Return false
     * otherwise.
     */
    static boolean isHostIDMatch(final String strHostID) {
        // null or empty never matches. A value containing ANY, DEMO, ID=, USER=, HOSTNAME= or none
        // matches without checking the machine, and so does INTERNET= with a "*". Because of the
        // "ID=" test, any value containing it, such as "HOSTID=x", also matches.
        boolean bMatch = false;
        boolean bValid = false;
        boolean bIP = false;
        if ((strHostID != null) && (strHostID.length() > 0)) {
            if ((strHostID.indexOf("ANY") == -1) &&
                (strHostID.indexOf("DEMO") == -1) &&
                (strHostID.indexOf("ID=") == -1) &&
                (strHostID.indexOf("USER=") == -1) &&
                (strHostID.indexOf("HOSTNAME=") == -1) &&
                (strHostID.indexOf("none") == -1)) {
                if (strHostID.indexOf("INTERNET=") == -1) { //only Ethernet address
                    bIP = false;
                    bValid = true;
                } else { //contains INTERNET
                    if (strHostID.indexOf("*") != -1) { //contains INTERNET=*
                        bValid = false;
                    } else { //contains valid INTERNET value
                        bIP = true;
                        bValid = true;
                    }
                }
            } else {
                bValid = false;
            }

            if (bValid) { //the case that needs validation
                final MachineInfo machine = util.getMachineInfo();
                if (!bIP) {
                    String strEthernetAddr = machine.getEthernetAddress();
                    strEthernetAddr = strEthernetAddr.replaceAll("\"", "");

                    // The machine value may list several addresses separated by spaces. Quotes are
                    // stripped, and any single address matches, ignoring case.
                    final String[] ethernetAddr = strEthernetAddr.split(" ");
                    for (final String anEthernetAddr : ethernetAddr) {
                        if ((strHostID.equalsIgnoreCase(anEthernetAddr))) {
                            return true;
                        }
                    }
                } else { //only check if strHostID contains the machine's IP address
                    final String ip = machine.getIpAddress();

                    // Substring test: it passes when the machine's IP appears anywhere in the
                    // value.
                    if (strHostID.contains(ip)) {
                        bMatch = true;
                    }
                }
            } else {
                bMatch = true;
            }
        } else {
            bMatch = false;
        }
        return bMatch;
    }

    /**
     * Check if the given License has server line.
     *
     * @param licenseFile The file to be checked.
     * @return true if a server line exists, otherwise false.
     */
    static boolean hasServerLine(final File licenseFile) {
        boolean bHasServerLine = false;
        BufferedReader in = null;

        try {
            String line;
            in = new BufferedReader(new FileReader(licenseFile));
            line = in.readLine();
            while (line != null) {
                line = line.trim();
                // Lines are trimmed before the check. An unreadable file gives false, the same as
                // a file with no server line.
                if (LicenseFileParserImpl.containsServerLine(line)) {
                    bHasServerLine = true;
                    break;
                }
                line = in.readLine();
            }
        } catch (final Throwable e) {
            bHasServerLine = false;
        } finally { //clean up resources
            if (in != null) { //it will be null if the file could not be opened
                try {
                    in.close();
                } catch (final IOException e) {
                    // no op
                }
            } // in not null
        } // finally
        return bHasServerLine;
    }
}
