package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public final class licenseUtil {

    /**
     * Resources
     */
    private static final InstUtilResourceBundle myRes = Installer.getInstance().getResources();

    /**
     * class variables
     */
    private static FIK sFIKObj = new FIK();

    private static boolean sInstallLmServiceFlag = false;
    private static boolean sServiceInstalled = false;

    private static final String LICENSE_SERVICE_NAME = "MATLAB License Server";

    private static boolean sStudent = false;

    private static String processedFik = null;

    // -----------------------------------------------------------------------

    /**
     * Prevents instantiation.
     */
    private licenseUtil() {
    }

    // -----------------------------------------------------------------------

    /**
     * Installs the Flex service if requested.
     */
    static void installFlexService() {
        StringBuffer tempOldstr = new StringBuffer(260);

        // Only install Flex if:
        // User selects user and/or machine locked network license on
        // Install lmgrd (setInstallLmFlag) chkbox on the install lm screen.
        if (isNetworkServer() && getInstallLmFlag()) {
            // User has chosen to install FLEX service.
            String tempStr = myRes.getString("install.flexlm");
            ((InstWizard) Installer.getInstance()).logFine(tempStr);
            String path = util.getFlexPath();
            int result = mwinstall.InstallFlexService(path, tempOldstr);
            if (result == 0) {
                setServiceInstalled(false);
                WIOptionPane.show(Installer.getInstance(),
                        tempOldstr.toString(),
                        myRes.getString("lutil.err1.title"),
                        0,
                        -1);
            } else {
                setServiceInstalled(true);
            }
        }
    }

    // -----------------------------------------------------------------------

    static String getServiceName() {
       return LICENSE_SERVICE_NAME;
    }

    /**
     * True if either Floating or Node locked feature is configured
     * from the FIK
     */
    public static boolean isNetwork() {
        return sFIKObj.isNetwork();
    }

    /**
     * The earlier name of isNetwork (a concurrent license is a network license).
     */
    static boolean isConcurrent() {
        return isNetwork();
    }

    // -----------------------------------------------------------------------

    /**
     * True if a network license is used and not only the license manager is selected.
     */
    static boolean isNetworkClient() {
        ProductContainer prodSet = Installer.getProductContainer();
        return isNetwork() && !prodSet.onlyLicenseManagerSelected();
    }

    // -----------------------------------------------------------------------

    /**
     * True if "Network License Manager" chosen
     */
    static boolean isNetworkServer() {
        ProductContainer prodSet = Installer.getProductContainer();
        return isNetwork() && prodSet.isLicenseManagerSelected();
    }

    // -----------------------------------------------------------------------

    /**
     * True if a single user license is configured for this installation.
     */
    static boolean isIndividual() {
        return !isNetwork();
    }

    // -----------------------------------------------------------------------

    /**
     * True if a demo license is used.
     */
    static boolean isDemo() {
        return sFIKObj.isDemo();
    }

    // -----------------------------------------------------------------------

    /**
     * True if a dongle license is used.
     */
    public static boolean isDongle() {
        return (mwinstall.isDongle() == 1);
    }

    /**
     * Copies the dongle utility into bin\win32 and installs the dongle drivers.
     */
    static boolean InstallDongles() {

        StringBuffer sbErr = new StringBuffer(260);
        File src = new File(util.getTempDir() + "dongleutil.exe");
        File dest = new File(util.getDestinationPath() + "bin\\win32\\dongleutil.exe");

        util.CopySingleFile(src, dest, "MATLAB");
        util.deleteSingleFile(src);

        if (mwinstall.InstallHASPDrivers(sbErr) == 0) {
            return true;
        } else {
            MessageBox.errorAlert(myRes.getString("driveralert.title"), myRes.getString("driveralert.message"),
                    99);
            return false;
        }
    }

    // -----------------------------------------------------------------------

    /**
     * set if a student license is used.
     */
    static void setStudent(boolean student) {
	sStudent = student;
    }

    // -----------------------------------------------------------------------

    /**
     * True if a student license is used.
     */
    public static boolean isStudent() {
	return sStudent;
    }

    // -----------------------------------------------------------------------

    /**
     * If a student licence has been selected,
     *   Add all products to PLP Array
     */
    static void processStudent() {
	for (int i = 0; i < 250; i++) {
	    sFIKObj.addProduct(i + 1);
	}
    }

    // -----------------------------------------------------------------------

    /**
     * Return the FIK string used for the install.
     */
    static String getFIK() {
        return sFIKObj.getFIKStr();
    }

    // -----------------------------------------------------------------------

    /**
     * Sets the FIK called by the silent installer.
     */
    static void setFIKstr(final String FIKstr) {
        sFIKObj.setFIKStr(FIKstr);
    }

    // -----------------------------------------------------------------------

    /**
     * Set boolean to install Flex.
     */
    static void setInstallLmFlag(boolean b) {
        sInstallLmServiceFlag = b;
    }

    // -----------------------------------------------------------------------

    /**
     * Get boolean for Flex installation.
     */
    static boolean getInstallLmFlag() {
        return(sInstallLmServiceFlag);
    }

    private static void setServiceInstalled(boolean b) {
        sServiceInstalled = b;
    }

    // -----------------------------------------------------------------------

    /**
     * Get boolean for Flex installation.
     */
    static boolean getServiceInstalled() {
        return(sServiceInstalled);
    }

    // -----------------------------------------------------------------------

    /**
     * Validate the FIK and set the flag as required.
     */
    static boolean processFIK() {
        final String fik = getFIK();

        // skip processing if called multiple times for same FIK.
        if (fik.equalsIgnoreCase(processedFik)) {
            return true;
        }

        String tempErr = "";
        // check for empty string
        if ((fik == null) || (fik.length() == 0)) {
            Installer installer = Installer.getInstance();
            tempErr = myRes.getString("plpalert.title");
            WIOptionPane.show(installer,
                    myRes.getString("plpalert.message"),
                    tempErr,
                    0,
                    -1);
            return false;
        } else {
            final int secFIKDecRet = sFIKObj.decodeFik();
            Installer installer = Installer.getInstance();

            if (secFIKDecRet != 0) {
                tempErr = myRes.getString("plperroralert.title");
                String errDetails =
                    (Pattern.compile("^\\s*1[0-8]\\s*-.+").matcher(fik).matches()
                       ? myRes.getString("plperroralert.plp")
                       : myRes.getString("plperroralert.incorrect"));

                WIOptionPane.show(installer,
                        errDetails,
                        tempErr,
                        0,
                        -1);
                return false;
            }
            if (sFIKObj.getPasscodever() < util.getPasscodeVersionNumber()) {
                WIOptionPane.show(installer,
                        myRes.getString("plperroralert.release"),
                        myRes.getString("plperroralert.title"),
                        0,
                        -1);
                return false;
            }

            // The FIK was correct and the security version is correct.  Now we'll mark
            // the products in the list.  Reset everything first.  Use the product
            // number, in case the number of products changes some time in the
            // future.

            ProductContainer prodSet = Installer.getProductContainer();
            prodSet.resetSelection();
            {
                Iterator iter = sFIKObj.getProdArray().iterator();
                while   (iter.hasNext()) {
                    int prodNum = ((Integer) iter.next()).intValue();
                    Iterator<MWProduct> productSetIter = prodSet.getProductsByProductNumber(prodNum).iterator();
                    while (productSetIter.hasNext()) {
                        productSetIter.next().setStudent(licenseUtil.isStudent());

                    }
                }

            }

            if (Installer.webServicesEnabled() && !sFIKObj.isDemo() && !licenseUtil.isStudent() && !installer.isPreLoggedIn()) {

                // Check for updates to products in FIK and notify user
                DownloadServiceWrapper.checkForUpdates();
                if (DownloadServiceWrapper.newOrUpdatedProductsAvailable()) {
                    int downloadProductChoice = WIOptionPane.show
                            (installer,
                            myRes.getString("dws.question"),
                            myRes.getString("dws.question.title"),
                            3,
                            0);

                    if (downloadProductChoice == 0) {

                        // Download user's entitled products from network
                        DownloadServiceWrapper.getWebData();
                    }
                    else if (downloadProductChoice == -1) {
                        return false;
                    }
                }
            }

            processedFik = fik;
        }

        return true;
    }

    // -----------------------------------------------------------------------

    /**
     * Add item to PLP Array.  Used by silent install in clone mode.
     */
    static void addToPLPArray(final int prodNum) {
        sFIKObj.addProduct(prodNum);
    }

    // -----------------------------------------------------------------------

    /**
     * From the products list, set 'selected' for each product used
     */
    static void setup() {
        final List array = sFIKObj.getProdArray();
        final ProductContainer prodSet = Installer.getProductContainer();
        // Check what is allowed and selected everything that's left:
        Iterator iter = array.iterator();
        while   (iter.hasNext()) {
            int prodNum = ((Integer) iter.next()).intValue();

            // negative PLP values are for user questions and not products
            if (prodNum > 0) {
                Iterator<MWProduct> productSetIter = prodSet.getProductsByProductNumber(prodNum).iterator();
                while (productSetIter.hasNext()) {
                    productSetIter.next().setSelection(true);
                }
            }
        } // end while (iter.hasNext())
    }

    // -----------------------------------------------------------------------

    /**
     * Find the MATLAB license service (flexservice).   If it exists, stop it.
     * Return -1 if stopping failed or an error occurred.  Do not return an error
     * (-1:fail, 0:no prev svc) if Install_lm (Set_flag) is not checked.
     */

    public static int findandStopFlex() {
        StringBuffer tempRet = new StringBuffer(260);
        String path = util.getFlexPath();
        int ret = mwinstall.FlexServiceExists(path + "lmgrd.exe", tempRet);
        Installer installer = Installer.getInstance();

        if (ret == 1) {          // service exists
            ret = mwinstall.StopFlexService(tempRet);
            if (ret == 0) {
                // The stop failed.
                ret = -1;
                final String crlf = System.getProperty("line.separator");
                final String msgtitle = myRes.getString("serviceerroralert.title");
                final String msg = tempRet.toString() + crlf
                                   + myRes.getString("serviceerroralert.notremoved");
                WIOptionPane.show(installer, msg, msgtitle,
                        0, -1);
            }
        } else if (ret == -1) {
            if (getInstallLmFlag()) {
                final String crlf = System.getProperty("line.separator");
                final String msgtitle = myRes.getString("serviceerroralert.title");
                final String msg = myRes.getString("serviceerroralert.occurred")
                                   + crlf + tempRet + crlf
                                   + myRes.getString("serviceerroralert.manual");
                WIOptionPane.show(installer, msg, msgtitle,
                        0, -1);
            } else {
                // installing license manager is not configured.  Don't return error code
                ret = 0;
            }
        } else if (ret < 0) {             // error on FlexServiceExists()
            final String crlf = System.getProperty("line.separator");
            final String msgtitle = myRes.getString("serviceerroralert.title");
            final String msg = myRes.getString("serviceerroralert.occurred") + crlf
                               + tempRet + crlf + myRes.getString("serviceerroralert.manual");
            WIOptionPane.show(installer, msg, msgtitle,
                    0, -1);
        }

        return(ret);
    }

    // -----------------------------------------------------------------------

    /**
     * Return the appropriate license number
     */
    public static String getLicenseNumber() {
	String licNumber = "UNKNOWN";

	if (sStudent) {
	    licNumber = "STUDENT";
	} else if (sFIKObj.isDemo()) {
	    licNumber = "DEMO";
	} else {
	    MWAEntitlement ent = Installer.getInstance().getAccount().getSelectedEntitlement();
	    if (ent !=null) {
		licNumber = ent.getLicenseNumber();
	    }
	}
	return(licNumber);
    }

    private static void licenseFileToArray(final File licfilepath, ArrayList<String> v) {
        // read file into memory
        BufferedReader infile = null;
        try {
            if (licfilepath.isFile()) {
                infile = new BufferedReader(new FileReader(licfilepath));
                String inline = "";
                inline = infile.readLine();
                while (inline != null) {
                    v.add(inline);
                    inline = infile.readLine();
                }
            } // end if file-exists
        } catch (Throwable e) {
            Installer.getInstance().exception(e, false);
        } finally {
            // Read to the end, or we've had an exception...close the file.
            try {
                if (infile != null) {
                    infile.close();
                }
            } catch (java.io.IOException e) {
                Installer.getInstance().exception(e, false);
            }
        }
    }

    private static String getHostID() {
        Machine tempmachine = util.getMachineInfo();
        final String sHostID = "HOSTID=" + tempmachine.getLockingString();
        return sHostID;
    }

    private static void generateIncrementLines(ArrayList<StringBuffer> incarr) {
        final ProductContainer prodSet = Installer.getProductContainer();
        final String szHostID = getHostID();
        final String sLicState = "nodongle";
        final String endDate = "01-jan-0000  ";
        // make sure this array is in numerical order (binary search below)
        final int [] MLfeatures = {1, 2, 3, 6, 8, 15, 17, 19, 24};

        Iterator<MWProduct> iter = prodSet.getSoftwareProductsToDisplay().iterator();
        MWProduct p;
        while (iter.hasNext()) {
            p = iter.next();
            // If this binary search failed, we want to add it
            if (Arrays.binarySearch(MLfeatures, p.getProductNumber()) < 0) {
                p.addToLicenseFile(incarr, "STUDENT", sLicState, endDate, false, szHostID, false);
            }
        }
    }

    private static void writeTopOfLicFile(ArrayList v, BufferedWriter os) {
        if (!v.isEmpty()) {
            String s = (String) v.get(0);
            final String eolseq = System.getProperty("line.separator");
            while (!s.startsWith("INCREMENT")) {
                try {
                    os.write(s + eolseq);
                    v.remove(0);

                    // if v is now empty
                    if (v.isEmpty()) {
                        break;
                    }
                    s = (String) v.get(0);
                } catch (Throwable e) {
                    Installer.getInstance().exception(e, false);
                    break;
                }
            } // end while (!s.startsWith("INCREMENT"))
        } // end if v not empty
     }

    private static int getFeatIndexInArray(ArrayList a, final String fname) {
        int index = -1;

        for (int i = 0; i < a.size(); i++) {
            try {
                // an increment line
                if (a.get(i).toString().trim()
                        .startsWith("INCREMENT " + fname + ' ')) {
                    index = i;
                    break;
                }
            } catch (Throwable e) {
                Installer.getInstance().exception(e, false);
            }
        }
        return index;
    }

    private static void writeCommentedLine(BufferedWriter os, String s, boolean bLineComment) {
        try {
            final String eolseq = System.getProperty("line.separator");

            if (bLineComment) {
                Date date = new Date();
                os.write(
                    "# Commented out by MATLAB installer - " + date.toString() + eolseq);
            }

            os.write('#' + s + eolseq);
        } catch (Throwable e) {
            Installer.getInstance().exception(e, false);
        } // end try - catch()
    }


    private static void commentOutlines(BufferedWriter os, ArrayList v) {
        String s;

        // The first (INCREMENT) line gets a dated comment; its continuation
        // lines are commented out without a date.
        writeCommentedLine(os, (String) v.get(0), true /* forcibly true */);
        v.remove(0);
        if (v.isEmpty()) {
            return;
        }

        s = (String) v.get(0);
        s = s.trim();
        while (!s.startsWith("INCREMENT") && !s.startsWith("SERVER")
                && !s.startsWith("USE_SERVER") && !s.startsWith("#")) {
            writeCommentedLine(os, s, false);
            v.remove(0);
            if (v.isEmpty()) {
                break;
            }
            s = (String) v.get(0);
        } // end while (!s.startsWith("INCREMENT")) && ...)
    }

    private static void replaceIncrementLinesInFile
            (final File licfilepath,
             ArrayList fv,
             ArrayList iv) {

        File licfile = licfilepath.getAbsoluteFile();

        File newlicfile = new File(licfile + ".tmwnew");
        BufferedWriter outfile = null;
        newlicfile.delete();
        try {
            // Looking for lines from the target install.
            // Search the increment array.
            // 'i' is the index of the line.
            int i;
            outfile = new BufferedWriter(new FileWriter(newlicfile, true));
            writeTopOfLicFile(fv, outfile);
            while (!fv.isEmpty()) {
                final String s = (String) fv.get(0);
                final StringTokenizer lineToken = new StringTokenizer(s);
                String fname = lineToken.nextToken();
                if (lineToken.hasMoreTokens()) {
                    fname = lineToken.nextToken();
                }

                i = getFeatIndexInArray(iv, fname);
                if (i >= 0) {
                    // Replace it.
                    outfile.write(iv.get(i).toString());
                    // And erase the incline
                    iv.remove(i);
                    // And comment the file lines out.
                    // 'fv' is the licence file vector
                    commentOutlines(outfile, fv);
                } else {
                    // The line is a non-increment line, or an increment line that
                    // we don't already have.
                    final String eolseq = System.getProperty("line.separator");
                    outfile.write(s + eolseq);
                    fv.remove(0);

                    // write out lines until the next INCREMENT statement or fv is
                    // empty
                    if (!fv.isEmpty()) {
                        String s2 = (String) fv.get(0);
                        while (!s2.startsWith("INCREMENT")) {
                            outfile.write(s2 + eolseq);
                            fv.remove(0);

                            // if fv is empty
                            if (fv.isEmpty()) {
                                break;
                            }
                            s2 = (String) fv.get(0);
                        }
                    }
                } // end else block
            } // end while !fv.isEmpty()

            // Replacing what we could, added the rest, it's time to close everything up.
            outfile.close();
            outfile = null;

            // - make the old license file writeable
            // - delete old and rename new license file
            // - if necessary, set file back to read-only
            util.setFileWriteable(licfilepath, true);
            licfilepath.delete();
            newlicfile.renameTo(licfilepath);
            if (util.getReadOnly()) {
                util.setFileWriteable(licfilepath, false);
            }
        } catch (Throwable e) {
            Installer.getInstance().exception(e, false);
        } finally {
            // If we did it all, or got an exception, close the file.
            try {
                if (outfile != null) {
                    outfile.close();
                }
            } catch (java.io.IOException e) {
                Installer.getInstance().exception(e, false);
            }
        }
    }

    private static void updateStudentLicenseFile(final File lf) {
        final ArrayList incarr = new ArrayList(32);   // INCREMENT lines are generated on the fly
        final ArrayList fv = new ArrayList(32);  // lines read from the FlexLM License file

        if (!lf.isFile()) {
            return;
        }

        licenseFileToArray(lf, fv);
        generateIncrementLines(incarr);
        replaceIncrementLinesInFile(lf, fv, incarr);

        //==========================================================
        // Lines that did not replace an existing INCREMENT line
        // are appended to the file
        //==========================================================
        if (!incarr.isEmpty()) {
            // now incarr contains only lines we need to add
            BufferedWriter outfile2 = null;
            try {
                util.setFileWriteable(lf, true);
                outfile2 = new BufferedWriter(new FileWriter(lf, true));

                Iterator iter = incarr.iterator();
                while (iter.hasNext()) {
                    StringBuffer tempS = (StringBuffer) iter.next();
                    outfile2.write(tempS.toString());
                }
            } catch (Throwable e) {
                Installer.getInstance().exception(e, false);
            } finally {
                // We were either done with the try block, or had an exception.
                // Either way, try to close the file
                try {
                    if (outfile2 != null) {
                        outfile2.close();
                    }
                } catch (java.io.IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            }
        }
    }

    static void addStudentToolboxtoLicense(final LicenseLocationFactory licLocFact) {

        if (licenseUtil.isStudent()) {
            final String tempPath = licLocFact.getMachineLicenseLocation
                                    (util.getDestinationPath(), 
				     myRes.getString("releasenum.text"), "student").getLicenseLocation();
            final File newlic = new File(tempPath, "license.dat");
            File dir = new File(tempPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Now we need to update the license file.
            updateStudentLicenseFile(newlic);
        }
        return;
    }

    /**
     * Return the PLP list that corresponds to the FIK
     */
    
    static List<Integer> getPLPList() {
    	return sFIKObj.getProdArray();
    }
    
    
    /**
     * Return whether a product is in the PLP / FIK
     */
    static boolean isInPLP(int aProductID) {
        for (Integer current : sFIKObj.getProdArray()) {
            if (aProductID == current) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a hostid from a "HostID:" comment in the license file
     */
    static String getHostidFromComment(final String licFileName) {
	String aTempStr;
	String hostidStr = "";
	char[] buf;
	
	BufferedReader myReader = null;	
	try {
	    File myFile = new File(licFileName);
	    int charlen = (int) myFile.length();
	    buf = new char[charlen];
	    myReader = new BufferedReader(new FileReader(myFile));
	    myReader.read(buf, 0, charlen);
            myReader.close();            
	    myReader = null;	    
	    aTempStr = new String(buf);
	}
        catch (Throwable e) {
	    hostidStr = null;
	    aTempStr = "";
	}
        finally {    
            if(myReader != null) {
                try {
                    myReader.close();
                } catch (java.io.IOException e) {
                }
            }       
        }

	if (hostidStr == null) {
	    return hostidStr;
	}
        
        try {
            int firstindex = aTempStr.indexOf("HostID:");
            // search starting from the end to make sure it matches with the first one
            int lastindex = aTempStr.lastIndexOf("HostID:");

            // search for HostID: then iterate up to a space/cr/lf		            
            if (firstindex != -1 && firstindex == lastindex) {
                final int stringBufferSize = 32; // so we have room for HostID in a line
                if (aTempStr.indexOf("HostID: INTERNET=") > -1) {
                    final int startIndex = aTempStr.indexOf("HostID: INTERNET=");		
                    final int SPACE = aTempStr.indexOf(" ", startIndex + 20);
                    final int LF = aTempStr.indexOf('\n', startIndex + 20);
                    final int CR = aTempStr.indexOf('\r', startIndex + 20);
                    int endlineord = -1;       
                    if ((SPACE > -1) && (LF > -1))
                        endlineord = Math.min(SPACE , LF);
                    else
                        endlineord = Math.max(SPACE , LF);

                    if ((endlineord > -1) && (CR > -1))
                        endlineord = Math.min(endlineord, CR);
                    else
                        if ((!(endlineord > -1)) && !(CR > -1)) 
                            endlineord = startIndex + stringBufferSize;
                        else
                            endlineord = Math.max(endlineord, CR);

                    hostidStr = aTempStr.substring(startIndex + 8, endlineord);
                } // end if HostID: INTERNET=
                else {
                    if (aTempStr.indexOf("HostID: ANY") > -1) {
                        hostidStr = "ANY";
                    } // end if HostID: ANY
                    else {
                        if (aTempStr.indexOf("HostID: DEMO") > -1) {
                            hostidStr = "DEMO";
                        }
                        else {
                            if (aTempStr.indexOf("HostID: ID=") > -1) {
                                final int startIndex = aTempStr.indexOf("HostID: ID=");		    
                                final int SPACE = aTempStr.indexOf(" ", startIndex + 10);
                                final int LF = aTempStr.indexOf('\n', startIndex + 10);		
                                final int CR = aTempStr.indexOf('\r', startIndex + 10);
                                int endlineord = -1;

                                if ((SPACE > -1) && (LF > -1))
                                    endlineord = Math.min(SPACE , LF);
                                else
                                    endlineord = Math.max(SPACE , LF);

                                if ((endlineord > -1) && (CR > -1))
                                    endlineord = Math.min(endlineord, CR);
                                else
                                    if ((!(endlineord > -1)) && !(CR > -1)) 
                                        endlineord = startIndex + 17;
                                    else
                                        endlineord = Math.max(endlineord, CR);

                                hostidStr = aTempStr.substring(aTempStr.indexOf("HostID:") + 8, endlineord);
                            }
                            else {
                                if (aTempStr.indexOf("HostID: ") > -1) {
                                    final int startIndex = aTempStr.indexOf("HostID: ");    
                                    final int SPACE = aTempStr.indexOf(" ", startIndex + 8);
                                    final int LF = aTempStr.indexOf('\n', startIndex + 8);
                                    final int CR = aTempStr.indexOf('\r', startIndex + 8);
                                    int endlineord = -1;

                                    if ((SPACE > -1) && (LF > -1))
                                        endlineord = Math.min(SPACE , LF);
                                    else
                                        endlineord = Math.max(SPACE , LF);

                                    if ((endlineord > -1) && (CR > -1))
                                        endlineord = Math.min(endlineord, CR);
                                    else
                                        if ((!(endlineord > -1)) && !(CR > -1)) 
                                            endlineord = startIndex + 21;
                                        else
                                            endlineord = Math.max(endlineord, CR);

                                    hostidStr = aTempStr.substring(aTempStr.indexOf("HostID:") + 8, endlineord);
                                }                                               
                                else
                                    hostidStr = null;
                            }
                        } // end if HostID: DEMO
                    } // end if HostID: ANY
                } // end if HostID: INTERNET=
            }
            else
                hostidStr = null;
        } catch (Throwable e1) {
            hostidStr = null;
        } // end try - catch
	return hostidStr;
    }
    
    static boolean isHostIDMatch(String hostIDFromCommentStr) {
	boolean bHostIDMatchOrNotCheck = false;

	if (hostIDFromCommentStr != null && hostIDFromCommentStr.length() > 0) {

	    boolean bNeedToCheck = false;
	    boolean bNeedEthernetID = false;

	    if (hostIDFromCommentStr.indexOf("ANY") == -1 
                && hostIDFromCommentStr.indexOf("DEMO") == -1 
                && hostIDFromCommentStr.indexOf("ID=") == -1 
                && hostIDFromCommentStr.indexOf("USER=") == -1
		&& hostIDFromCommentStr.indexOf("HOSTNAME=") == -1 
                && hostIDFromCommentStr.indexOf("none") == -1) {

		if (hostIDFromCommentStr.indexOf("INTERNET=") == -1) {
		    // It doesn't have any of those flags, we'll assume it's Ethernet
		    bNeedToCheck = true;
		    bNeedEthernetID = true;
		}
                else {
		    // Search for a wildcard, if it doesn't exist, we need to do the check
		    if (hostIDFromCommentStr.indexOf("*") == -1) {
			bNeedToCheck = true;
			bNeedEthernetID = false;
		    }
                    else
			bNeedToCheck = false;
		} // end if INTERNET=
	    } // end if ANY
            else
		bNeedToCheck = false;

    	    if (bNeedToCheck) {
		Machine localmachine = util.getMachineInfo();
	
		// We're going to search the hostid for a match to ethernet or IP
		if (bNeedEthernetID) {
		    String LocalEthernetID = localmachine.getEthernetAddress();   
		    String HostIDArray[] = LocalEthernetID.replaceAll("\"", "").split(" ");

		    // For each of the HostID's retrieved, compare to hostIDFromCommentStr, return if we found it.
		    for (int i = 0; i < HostIDArray.length; i++) {
			String aTempStr2 = HostIDArray[i];
				
			if (hostIDFromCommentStr.equalsIgnoreCase(aTempStr2)) {
			    bHostIDMatchOrNotCheck = true;
			    break;
			}
		    } // end for()	
		}
                else {   // Need IPAddress
	    		String LocalIPID = localmachine.getIpAddress();
	    
			if (hostIDFromCommentStr.contains(LocalIPID)) {
	    		    bHostIDMatchOrNotCheck = true;
	    		}
            	}                
	    } // end if bNeedToCheck
            else
		bHostIDMatchOrNotCheck = true;
	} // end '== blank string / empty' check
	return (bHostIDMatchOrNotCheck);
    }
    
    static boolean hasServerLine(File licfilepath) {
	BufferedReader infile = null;
	boolean bHasServerLine = false;

	try {
	    infile = new BufferedReader(new FileReader(licfilepath));
	    String inline = "";
	    inline = infile.readLine();

	    while (inline != null) {
		// strip whitespace from the front of the line
		String myLine = inline.trim();
		LicenseFileParser myParser;
		myParser = new LicenseFileParserImpl();
		
		if (myParser.containsServerLine(myLine)) {
		    bHasServerLine = true;
		    break;
		}
		else {
		    inline = infile.readLine ();
		}
	    } // end while inline != null
	} // end try
	catch (Throwable e) {
	    bHasServerLine = false;
	}
        finally {
            if (infile != null) {
                try {
                    infile.close();
                }
                catch (java.io.IOException e) {
                }
            }
        }
	return (bHasServerLine);
    }	
}
