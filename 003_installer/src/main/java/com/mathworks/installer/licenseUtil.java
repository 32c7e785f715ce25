/*
 * Keeps the installer's license state in static fields and turns a passcode into license files.
 * processPLP (or processStudent for student installs) decodes the passcode through native
 * mwinstall calls, sets the license-type flags and fills the displayArray product list. Later,
 * updateLicenseFiles writes either an individual license file or, for concurrent passcodes, a
 * server file and a client file. Individual files are rebuilt by generating INCREMENT lines for
 * the selected products, merging them into the existing license.dat and demo.lic through temporary
 * .tmwnew files, and appending any lines left over. All state is static and shared, so the flag
 * queries and file writers only give meaningful results after processPLP has run, and resetPLP
 * clears the flags between passcodes.
 */
package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * The class is package-private and final, and every member is static, so all callers share the
 * single copy of the license state held in the fields below.
 */
final class licenseUtil {

    private static final ResourceBundle myRes = Installer.getResources();
    private static final int ReleaseNr = 14;
    /**
     * Product numbers decoded from the passcode, read up to the first entry that is not greater
     * than zero; processPLP and processStudent allocate 250 slots, and the field stays null until
     * one of them runs.
     */
    private static int[] PLPArray = null;
    /**
     * The passcode text as entered; processPLP treats an empty string as a missing passcode.
     */
    private static String PLP = new String();
    /**
     * Cache for getLicenseNo, where an empty string means not yet computed; resetPLP empties it so
     * the next passcode recomputes it.
     */
    private static String LicenseNo = new String();
    /**
     * Records whether the user asked for the license manager service; installFlexService reads it.
     */
    private static boolean installLmService = false;
    /**
     * Outcome of the last installFlexService attempt, separate from the request flag above.
     */
    private static boolean serviceInstalled = false;
    private static final String serviceName = "MATLAB License Server";
    /**
     * Set by updateIndividualLicenseFile before createIndividualLicenseFile reads them, and null
     * before that.
     */
    private static File licenseDat = null;
    private static File demoLic = null;
    /**
     * processPLP sets these license-type flags from the native decoder and resetPLP clears them;
     * Student is set only by setToStudent and resetPLP leaves it untouched.
     */
    private static boolean Classkit = false;
    private static boolean Concurrent = false;
    private static boolean Demo = false;
    private static boolean Dated = false;
    private static boolean Dongle = false;
    private static boolean Student = false;

    /**
     * Does nothing unless the passcode is concurrent, the license manager product is selected and
     * the install flag was set. The native call returns 0 on failure and fills err with the text
     * shown in the alert, and serviceInstalled records the outcome for getServiceInstalled.
     */
    static void installFlexService() {

	StringBuffer err = new StringBuffer(260);

        if (isConcurrentServer()) {
            if (getInstallLmFlag()) {
                util.debugLevelOne(myRes.getString("install.flexlm"));
                if (mwinstall.InstallFlexService(util.getFlexPath(), err) == 0) {
                    licenseUtil.setServiceInstalled(false);                   
                    MessageBox.errorAlert(myRes.getString("lutil.err1.title"), err.toString(), 99);
                } else {
                    licenseUtil.setServiceInstalled(true);
                }
            }
        }
    }

    static String getServiceName() {
        return serviceName;

    }

    private static boolean isClasskit() {
        return Classkit;
    }

    static boolean isConcurrent() {
        return Concurrent;
    }

    /**
     * True for a concurrent passcode when the selection holds anything besides the license
     * manager, so one concurrent install can be both a client and a server.
     */
    static boolean isConcurrentClient() {

	if (isConcurrent()) {
	    // The returned instance is discarded; the check that follows is a static call on
	    // displayArray.
	    displayArray.getInstance();
	    if (!displayArray.onlyLicenseManager()) 
		return true;
	}

	return false;

    }

    /**
     * True for a concurrent passcode whose product selection includes the license manager.
     */
    static boolean isConcurrentServer() {

	if (isConcurrent()) {
	    displayArray.getInstance();
	    if (displayArray.isLicenseManagerSelected()) 
		return true;
	}

	return false;

    }

    /**
     * Any passcode that processPLP did not mark as concurrent counts as individual, and so does
     * the state before processPLP runs.
     */
    static boolean isIndividual() {
        return !Concurrent;
    }

    static boolean isDemo() {
        return Demo;
    }

    private static boolean isDated() {
        return Dated;
    }

    static boolean isDongle() {
        return Dongle;
    }

    //
    // Methods for setting student status & processing PLP accordingly
    //
    static void setToStudent() {
        Student = true;
    }

    static boolean isStudent() {
        return Student;
    }

    //
    // Process the student PLP by storing all products except LM in arraylist
    //
    static boolean processStudent() {
        // Student installs have no passcode to decode, so product numbers 1 to 125 go into the
        // first 125 slots and the rest stay zero. The method alerts and returns false when
        // displayArray ends up empty.
        PLPArray = new int[250];
        for (int i = 0; i < 125; i++) {
            PLPArray[i] = i+1;
        }
        displayArray.getInstance();
        // Stops at index 125, the first zero slot, after adding products 1 through 125.
        for (int i = 0; PLPArray[i] > 0; i++) {
            displayArray.AddPLPProduct(PLPArray[i]);
        }
        displayArray.getInstance();
        if (displayArray.length() == 0) {
            MessageBox.errorAlert(myRes.getString("noproductsalert.title"), myRes.getString("noproductsalert.message"),
                    99);
            return false;
        }
        return true;
    }
    //end student specific methods

    static String getPLP() {
        return PLP;
    }

    static void setPLP(String str) {
        PLP = str;
    }
    
    /**
     * Must be called before installFlexService, which reads this flag.
     */
    static void setInstallLmFlag(boolean flag) {
        installLmService = flag;
    }

    static boolean getInstallLmFlag() {
        return installLmService;
    }

    private static void setServiceInstalled(boolean flag) {
        serviceInstalled = flag;
    }
    
    static boolean getServiceInstalled() {
        return serviceInstalled;
    }

    /**
     * Clears the product count and the passcode-derived flags so a new passcode can be processed;
     * PLP, PLPArray, Student and the two service flags keep their values.
     */
    static void resetPLP() {
        displayArray.getInstance();
        // Empties the list by setting the static size field directly rather than by removing
        // items.
        displayArray.size = 0;
        LicenseNo = new String();
        Classkit = false;
        Concurrent = false;
        Demo = false;
        Dated = false;
        Dongle = false;
    }

    //
    // Validate the PLP and perform sanity checks on it for CD number,
    // license expiration.
    //
    static boolean processPLP() {

        // An empty passcode is rejected before any native call is made.
        if (getPLP().length() == 0) {
            MessageBox.errorAlert(myRes.getString("plpalert.title"), myRes.getString("plpalert.message"),
                    99);
            return false;
        } else {
            // Every unused slot is zero, and the product loop further down relies on that zero as
            // its terminator.
            PLPArray = new int[250];
            for (int i =0; i < 250; i++)
                PLPArray[i] = 0;
            // DecipherPLP returns non-zero for a passcode it cannot read; otherwise it fills
            // PLPArray with product numbers.
            if (mwinstall.DecipherPLP(PLP, PLPArray) != 0) {
                MessageBox.errorAlert(myRes.getString("plperroralert.title"), myRes.getString("plperroralert.incorrect"),
                                      99);
                return false;
            }
        }
        
        // Find out whether it is a Concurrent, Demo, Dated or Dongle license
        if (mwinstall.isConcurrent() == 1)  // 1 = true . 0 = false
            Concurrent = true;
        // These flags are only ever set to true here, so true values from an earlier passcode
        // survive unless resetPLP ran first.
        if (mwinstall.isDemo() == 1)
            Demo = true;
        if (mwinstall.isDongle() == 1)
            Dongle = true;
        if (mwinstall.isClasskit() == 1)
            Classkit = true;
        if (mwinstall.isDated() == 1)
            Dated = true;

        // Get CD Volume Number from PLP
        int nCD = mwinstall.getCDVolNbr();
        // With nRel at 14, CD volume 13 fails for every passcode, 14 passes, and 15 passes only
        // when the passcode is not a demo; a volume that passes goes on to the expiry check.
        final int nRel = ReleaseNr;
        
        // If current CD is less than 14 OR it is greater than 14 and a demo then exit...
        if ((nCD < nRel) || ((nCD != nRel) && (isDemo()))) {
            MessageBox.errorAlert(myRes.getString("plperroralert.title"), myRes.getString("plperroralert.release"),
                    99);
            return false;
        }

        // ... otherwise check for expiration date
        else if (mwinstall.CheckExpDate() != 0) { 
            // Reached when CheckExpDate returns non-zero, which the alert reports as an expired
            // passcode.
            MessageBox.errorAlert(myRes.getString("plperroralert.title"), myRes.getString("plperroralert.expired"),
                    99);
            return false;
        } else {
            int i = 0;

            // Add License Manager to the list
            displayArray.getInstance();
            // The license manager entry is added first, ahead of the decoded products, on every
            // passcode that gets this far.
            displayArray.addLicenseManager();

            // Relies on the decoder leaving a zero after the last product number it wrote.
            while (PLPArray[i] > 0) {
                displayArray.AddPLPProduct(PLPArray[i]);
                i++;
            }
    
	    displayArray.unSelectDuplicates();
	    
            //start checking for updates if possible
            if(!util.isWebInstall() && util.getCheckUpdate()) 
                util.getWebUpdateChecker().start();
            // The passcode fails if the list is still empty after products were added; the alert
            // wording depends on whether the web update checker has produced screen text.
            if (displayArray.length() == 0) {
		util.getWebUpdateChecker();
		if (UpdateCheck.getWebUpdateScreenText() != "") {
		    MessageBox.errorAlert(myRes.getString("noproductsalert.title"),
                                          myRes.getString("noproductsalert.webmessage"), 99);
		}
		else {
		    MessageBox.errorAlert(myRes.getString("noproductsalert.title"),
                                          myRes.getString("noproductsalert.message"), 99);
		}
                return false;
            }
            // Sorting happens only on success, after the emptiness test.
            displayArray.sortArray();
        }
        return true;
    }

    /**
     * Returns 1 when an existing service was found and stopped, and -1 when it was found but
     * StopFlexService returned 0. When the lookup itself failed, it shows an alert and returns the
     * negative FlexServiceExists code. Any other lookup result is returned unchanged.
     */
    static int FindandStopFlex() { 
        StringBuffer err = new StringBuffer(260);
        // The service is looked up by the executable path built from util.getFlexPath().
        int retval = mwinstall.FlexServiceExists(util.getFlexPath() + "lmgrd.exe", err);
        if (retval == 1) {
            retval = mwinstall.StopFlexService(err);
            if (retval == 0) {
                MessageBox.errorAlert(myRes.getString("serviceerroralert.title"),
                                      err.toString() + "\r\n"
				      + myRes.getString("serviceerroralert.notremoved"), 99);             
                retval = -1;
            }
        } else if (retval < 0) {
            MessageBox.errorAlert(myRes.getString("serviceerroralert.title"),
				  myRes.getString("serviceerroralert.occurred") + "\r\n" 
                                  + err.toString() + "\r\n"
				  + myRes.getString("serviceerroralert.manual"), 99);
        }
        return retval;
    }

    /**
     * Computed once and cached in LicenseNo. A demo passcode gives DEMO even for a student
     * install, a student install gives STUDENT, and anything else gives the decoder's number as
     * text.
     */
    static String getLicenseNo() {
        if (LicenseNo.length() == 0) {
            if (Demo) {
                LicenseNo = new String("DEMO");
            } else if (Student) {
                LicenseNo = new String("STUDENT");
            } else {
                LicenseNo = new String(String.valueOf(mwinstall.getLicenseNo()));
            }
        }
        return LicenseNo;
    }

    /**
     * Individual passcodes rewrite the local license.dat or demo.lic. Concurrent passcodes write
     * the server file only when the license manager is selected, and the client file only when the
     * installed list contains the named product.
     */
    static void updateLicenseFiles() {

        if (isIndividual()) {
            updateIndividualLicenseFile();
        } else {
            // Create the server license.dat
            if (isConcurrentServer()) {
                CreateServerLicense();
            }
            
            // The result is discarded; isInProductList below is a static call.
            Installer.getInstalledList();
		
            // If Matlab is installed we create the client license.dat 
            // but if Matlab is not installed do not create the client license.dat
	    if (InstalledList.isInProductList("MATLAB")) { 
                CreateClientLicense();
            }
        }
    }

    private static boolean checkForValidCDrive() {
	return (Win32.GetDriveType("C:\\") == 3);
    }

    /**
     * Returns the HOSTID= field used in INCREMENT lines and sets no state. Without a dongle it
     * prefers the host-specific id and falls back to the general one when that id is empty or
     * checkForValidCDrive fails. With a dongle it asks the native layer for the dongle id tied to
     * the license number.
     */
    private static String setHostID() {

	String hostID;

        if (!Dongle) {

	    StringBuffer hostIDRet = new StringBuffer(260);
	    StringBuffer hostNameRet = new StringBuffer(260);
	    StringBuffer displayNameRet = new StringBuffer(260);
	    StringBuffer hostIDHostSpecificRet = new StringBuffer(260);
	    
	    boolean cDriveAvailable = checkForValidCDrive();
	    
	    mwinstall.GetHostId( hostIDRet, hostNameRet, displayNameRet, hostIDHostSpecificRet);

	    if (hostIDHostSpecificRet.toString().equals("") || !cDriveAvailable) 
		hostID = new String("HOSTID=" + hostIDRet);
	    else 
		hostID = new String("HOSTID=" + hostIDHostSpecificRet);

        } else {

	    StringBuffer dongleIDRet = new StringBuffer(64);
            
            mwinstall.GetDongleID(dongleIDRet, getLicenseNo());

            // The dongle id is written after a fixed prefix inside the HOSTID field.
            hostID = new String("HOSTID=MATLAB_HOSTID=" + dongleIDRet.toString());
        }
	
	return hostID;
    }

    /**
     * Copies the helper executable from the temp directory into bin\win32 and deletes the temp
     * copy before installing the drivers. Here InstallHASPDrivers returning 0 means success,
     * whereas InstallFlexService returning 0 means failure.
     */
    static boolean InstallDongles() {

	StringBuffer sbErr = new StringBuffer(260);
        File src = new File(util.getTempDir() + "dongleutil.exe");
        File dest = new File(util.getDestinationPath() + "bin\\win32\\dongleutil.exe");

        util.CopySingleFile(src, dest, "MATLAB");
        util.DeleteSingleFile(src);
        
	if (mwinstall.InstallHASPDrivers(sbErr) == 0) {
            return true;
        } else {
            MessageBox.errorAlert(myRes.getString("driveralert.title"), myRes.getString("driveralert.message"),
                    99);
            return false;
        }
    }

    /**
     * The order matters. editFileIfNeeded writes the temporary license.dat, moveLicenseFileToDir
     * then copies it, and only after that is the temporary file deleted. The return value of
     * editFileIfNeeded decides whether an existing copy of the selected file may be overwritten.
     */
    private static void CreateServerLicense() {

        boolean overwriteExistingFile = licenseUtil.editFileIfNeeded();
        licenseUtil.moveLicenseFileToDir(util.getFlexPath(), overwriteExistingFile, myRes.getString("productname.flexlm"));
	util.DeleteSingleFile(new File(util.getTempDir() + "license.dat"));

    }// end of method

    /**
     * Copies the temporary license.dat into destPath, and a missing target is simply created. If
     * the target exists and is not the user's selected license file, the user is asked: reply 0
     * overwrites license.dat and any other reply writes license.new beside it. If the target is
     * the selected file itself, it is replaced only when overwrite is true.
     */
    private static void moveLicenseFileToDir(String destPath, boolean overwrite, String prodName) {

        String tempDir = util.getTempDir();
	int YesNo;

        File DestDir = new File(destPath);
        // Creates destPath and any missing parent directories so the copy has a place to land.
        DestDir.mkdirs();

        File dest = new File(destPath + "\\license.dat");

	if (!dest.exists()) {
            util.CopySingleFile(new File(tempDir + "license.dat"), dest, prodName);
        }
	else {
            // A case-insensitive string comparison of paths, so two different spellings of the
            // same file count as different files.
            if (!(destPath + "\\license.dat").equalsIgnoreCase(util.getLicenseFileName())) {
		
                Object[] arguments = { destPath, util.getLicenseFileName() };
	        MessageFormat messageFormatter = new MessageFormat(myRes.getString("licensequestion.message"));
                String copyMessage = messageFormatter.format(arguments);
                MessageBox copyQuestion = MessageBox.questionAlert(myRes.getString("licensequestion.title"), copyMessage, 0);
                
                // Unattended runs take reply 0, so in this branch they overwrite license.dat.
                if (util.isInteractive())
                    YesNo = copyQuestion.getReply();
                else 
                    YesNo = 0;

                if (YesNo == 0) {
		    util.CopySingleFile(new File(tempDir + "license.dat"),new File(destPath + "\\license.dat"), myRes.getString("productname.flexlm"));
                } else {
                    util.CopySingleFile(new File(tempDir + "license.dat"),new File(destPath + "\\license.new"), myRes.getString("productname.flexlm"));
                }
            } else {
                if (overwrite) 
                    util.CopySingleFile(new File(tempDir + "license.dat"),new File(destPath + "\\license.dat"), myRes.getString("productname.flexlm"));
                else
                    return; // not overwrite
            }
        }
    } // end of method

    /**
     * Builds the temporary license.dat from the selected license file, adding a SERVER line and a
     * DAEMON line in front when the text lacks them, and returns true when either was added. If
     * reading fails, the text stays empty, so both lines are added and the result is true.
     */
    private static boolean editFileIfNeeded() {

	int hasSERVER = 0;
	int hasDAEMON = 0;
	boolean bFileChanged = false;

	StringBuffer hostID_Ret = new StringBuffer(260);
	StringBuffer hostName_Ret = new StringBuffer(260);
	StringBuffer hostIDData_Ret = new StringBuffer(260);
	StringBuffer hostIDHostSpecific_Ret = new StringBuffer(260);
        String fileText = new String();

	try {
            File selectedFile = new File(util.getLicenseFileName());
            BufferedReader inLicense = new BufferedReader(new FileReader(selectedFile));
            // The file length in bytes sizes the char buffer, and read fills at most that many
            // characters.
            int fileLen = (int)selectedFile.length(); 
            char[] cbuf = new char[fileLen];

            inLicense.read(cbuf, 0, fileLen);
            fileText = new String(cbuf);
            inLicense.close();

	    // Test for presence of SERVER & DAEMON lines
	    if (fileText.indexOf("SERVER") > -1) {
		// This is a plain substring search, so SERVER anywhere in the text counts as present,
		// including inside USE_SERVER.
		hasSERVER = 1;
	    }
	    // Either the DAEMON or the VENDOR form of the MLM line counts as an existing daemon line.
	    if (fileText.indexOf("DAEMON MLM") > -1 || fileText.indexOf("VENDOR MLM") > -1) {
		hasDAEMON = 1;
	    }
	} catch (Throwable t) {
	    MessageBox.exception(t);
	}

	//Get the Network ID and Computer Name
	mwinstall.GetHostId(hostID_Ret, hostName_Ret, hostIDData_Ret, hostIDHostSpecific_Ret);

	// hostIDData_Ret must hold at least nine characters, or substring throws; what remains fills
	// the server_name position of the generated SERVER line.
	String HOSTID = new String(hostIDData_Ret);
	HOSTID = HOSTID.substring(9);  // strip the 9-character prefix
	File newFile = new File(util.getTempDir() + "license.dat");

	try {
	     BufferedWriter outLicense = new BufferedWriter(new FileWriter(newFile));
	     if (hasSERVER == 0) {
                 String hostid = "";
                 // The host id comes from the file's own HostID comment when one exists. The
                 // INTERNET, ANY, DEMO and ID forms are tried in that order, and the native host
                 // id is the fallback.
                 if (fileText.indexOf("HostID: INTERNET=") > -1) {
                     int index1 = fileText.indexOf("HostID: INTERNET=");
                     // The value ends at the earliest space, line feed or carriage return found
                     // from 20 characters past the marker; if none is found, the end is fixed at
                     // 32 characters past it.
                     int index2 = fileText.indexOf(" ", index1 + 20);
                     int index3 = fileText.indexOf("\n", index1 + 20);
                     int index4 = fileText.indexOf("\r", index1 + 20);
                     
                     if (index2 > -1 && index3 > -1) {
                         index2 = Math.min(index2, index3);
                     } else if (index2 <= -1 && index3 > -1) {
                         index2 = index3;
                     }
                     if (index2 > -1 && index4 > -1) {
                         index2 = Math.min(index2, index4);
                     } else if (index2 <= -1 && index4 > -1) {
                         index2 = index4;
                     }
                     if (index2 <= -1) {
                         index2 = index1 + 32;
                     }

                     hostid = fileText.substring(index1 + 8, index2);
                 }
                 else if (fileText.indexOf("HostID: ANY") > -1) {
                     hostid = "ANY";
		  }
		  else if (fileText.indexOf("HostID: DEMO") > -1) {
                     hostid = "DEMO";
                 }
                 else if (fileText.indexOf("HostID: ID=") > -1) {
                     int index1 = fileText.indexOf("HostID: ID=");
                     // The same end search starts 10 characters past the marker. For "HostID:
                     // ID=12345\r\n" the carriage return at 16 beats the line feed at 17, so the
                     // value is ID=12345.
                     int index2 = fileText.indexOf(" ", index1 + 10);
                     int index3 = fileText.indexOf("\n", index1 + 10);
                     int index4 = fileText.indexOf("\r", index1 + 10);
                     
                     if (index2 > -1 && index3 > -1) {
                         index2 = Math.min(index2, index3);
                     } else if (index2 <= -1 && index3 > -1) {
                         index2 = index3;
                     }
                     if (index2 > -1 && index4 > -1) {
                         index2 = Math.min(index2, index4);
                     } else if (index2 <= -1 && index4 > -1) {
                         index2 = index4;
                     }
                     if (index2 <= -1) {
                         index2 = index1 + 17;
                     }

                     hostid = fileText.substring(fileText.indexOf("HostID:") + 8, index2);
                 }
                 else {
                     // With no HostID comment in the file, the plain native host id is used.
                     hostid = hostID_Ret.toString();
                 }

                 // If either id is empty, the alert and a placeholder SERVER line are written
                 // instead of a usable one.
                 if (hostid.length() > 0 && HOSTID.length() > 0) {
                     outLicense.write("SERVER " + HOSTID + " " + hostid + " 27000 \r\n");
                 }
                 else {
                     MessageBox.errorAlert(myRes.getString("hostid.title"),
                                           myRes.getString("hostid.message") + " " + util.getFlexPath() + "license.dat",
                                           99);
                     outLicense.write("# You must fill in the server_name and hostid fields\r\n");
                     outLicense.write("# below using the values from the license server.\r\n");
                     outLicense.write("SERVER server_name hostid 27000\r\n");
                 }
                 // The file counts as changed even when only the placeholder lines were written.
                 bFileChanged = true;
            }
            
	    if (hasDAEMON == 0) {
                String opts = "";
                // For USER_BASED licenses, the native helper writes MLM.opt from the selected
                // license file and returns the named-user count; options= is added only when that
                // count is positive.
                if (fileText.indexOf("USER_BASED") > -1) {
                    String optFileName = util.getFlexPath() + "MLM.opt";
                    String licenseFileName = util.getLicenseFileName();
                    int namedusers = mwinstall.createOptsFile(licenseFileName, optFileName);
                    if (namedusers > 0) {
                        opts = "options=" + optFileName;
                    }
                }
		outLicense.write("DAEMON MLM " + util.getFlexPath() + "mlm.exe " + opts + "\r\n");
                bFileChanged = true;
            }
            
	    // The original text follows the added lines unchanged.
	    outLicense.write(fileText);
	    outLicense.flush();
	    outLicense.close();
	} catch (Throwable t) {
	    MessageBox.exception(t);
	}

	return bFileChanged;
    }

    /**
     * Appends each line of the file to al without its line terminator. A missing path or a
     * directory leaves al untouched, and callers read that as an empty license file.
     */
    private static void LicFileToArray(File file, ArrayList al ) {
        try {
            if (file.isFile()) {
		String strLine = new String();
                BufferedReader br = new BufferedReader(new FileReader(file));
                while ( (strLine = br.readLine()) != null ) {
                    al.add(strLine);
                }
                br.close();
            }
        } catch (Throwable t) {
            MessageBox.exception(t);
	}
	
	return;
    }
    
    /**
     * Returns the index of the first entry whose trimmed text starts with INCREMENT, a space, the
     * feature name and a space, or -1 if none does; toString lets entries be Strings or
     * StringBuffers.
     */
    private static int getFeatIndexInArray(ArrayList al, String searchString) {
        int featIndex = -1; // default if not found
        
        for (int i =0; i < al.size(); i++) {
            try {
                if (al.get(i).toString().trim().startsWith("INCREMENT " + searchString +" "))  {
                    featIndex = i;
                    break;
                }
            } catch (Exception e) {
                MessageBox.exception(e);
            }
        }
		
	return featIndex;
    }

    /**
     * Rewrites mainFile through mainFile.tmwnew. The top lines are copied first. Each INCREMENT
     * block then either stays as it was or, when incLines holds a line for the same feature, is
     * replaced by that new line followed by the old block commented out. New lines that are used
     * are removed from incLines, so whatever remains had no match.
     */
    private static void replaceIncrementLinesInOneFile(File mainFile, ArrayList mainFileText, ArrayList incLines) {

        BufferedWriter mainStream = null;        
        // The .tmwnew file is opened in append mode, which is why any stale copy is deleted first.
        File mainTmpFile = new File(mainFile.getAbsoluteFile() + ".tmwnew");
        
        mainTmpFile.delete(); // in case there is junk in there
        
        try {
            mainStream = new BufferedWriter(new FileWriter(mainTmpFile, true));
        } catch (Throwable t) {
            MessageBox.exception(t);
        }

	//copy TOP of file until first increment line
	writeTopOfLicFile(mainFileText, mainStream);
	
	//copy increment lines to main license, replacing those matched by new increment lines
        String increment;
        String feat;
        String searchString;
        StringTokenizer token;
        int featIndex;
	// Blocks are consumed from the front of mainFileText until the list is empty.
	while  (!mainFileText.isEmpty()) {
	    increment = (String)mainFileText.get(0);
	    
	    // The feature name is the second whitespace token, for example Foo in "INCREMENT Foo MLM
	    // 14 ..."; a line with a single token uses that token.
	    token = new StringTokenizer(increment);
	    feat = token.nextToken();
	    if (token.hasMoreTokens()) { // LM feature line make feat = second token
		feat = token.nextToken();
	    }
	    searchString = feat;

	    // match against the new increment lines of the installation
	    featIndex = getFeatIndexInArray(incLines, searchString);	    
	    if (featIndex >= 0) {
	        try {
                    // The generated text already ends in CRLF, so no line ending is added here.
                    mainStream.write(incLines.get(featIndex).toString());		    
                    incLines.remove(featIndex);
		
                    //now comment out the replaced lines
                    commentOutlines(mainStream, mainFileText);
                } catch (Exception e) {
                    MessageBox.exception(e);
		}
	    } else {
	        // no replacement: keep this line and the lines following it
                // up to the next increment line
                try {
                    // Lines up to the next one starting with INCREMENT belong to this block and
                    // are copied along with it.
                    mainStream.write(increment+ "\r\n");
                    mainFileText.remove(0);
                    
                    if (!mainFileText.isEmpty()) {
                        increment = (String)mainFileText.get(0);
                        while (!increment.startsWith("INCREMENT")) {
                            mainStream.write(increment+ "\r\n");
                            mainFileText.remove(0);
                            if (mainFileText.isEmpty())
                                break;
                            increment = (String)mainFileText.get(0);
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    MessageBox.exception(e);
                }
            }
	}

	// Only now does the rewritten temporary file replace mainFile.
	cleanupTmpLicfiles(mainStream, mainFile, mainTmpFile);	    
    }

    /**
     * Merges the new lines into two license files at once, each rewritten through its own .tmwnew
     * file. The main file is handled as in replaceIncrementLinesInOneFile, and the first line of
     * each of its blocks is remembered in lookup. Each secondFile block is then kept only when its
     * feature appears neither in lookup nor in incLines; otherwise it is commented out, and if
     * only incLines had the feature, the new line is written to the main file.
     */
    private static void replaceIncrementLinesInTwoFiles(File mainFile, File secondFile, ArrayList mainFileText, ArrayList secondFileText, ArrayList incLines) {

        ArrayList lookup = new ArrayList(32);
        
        BufferedWriter mainStream = null;
        BufferedWriter secondStream = null;
        
        File mainTmpFile = new File(mainFile.getAbsoluteFile() + ".tmwnew");
        File secondTmpFile = new File(secondFile.getAbsoluteFile() + ".tmwnew");

        mainTmpFile.delete(); // in case there is junk in there
        secondTmpFile.delete(); // in case there is junk in there

        try {
            mainStream = new BufferedWriter(new FileWriter(mainTmpFile, true));
            secondStream = new BufferedWriter(new FileWriter(secondTmpFile, true));
        } catch (Throwable t) {
            MessageBox.exception(t);
        }
	
	// First time use Header
	if (mainFileText.isEmpty()) {
	    writeLicHeader(mainStream);
	}
	
	//copy top of PC & demo file until first increment
	writeTopOfLicFile(mainFileText, mainStream);
	writeTopOfLicFile(secondFileText, secondStream);
	
	//copy increment lines to main license, and comment out replaced increments
        String increment;
        String feat;
        String searchString;
        StringTokenizer token;
        int featIndex;
        int featIndex1;
	while  (!mainFileText.isEmpty()) {
	    increment = (String)mainFileText.get(0);
	    
	    token = new StringTokenizer(increment);
	    feat = token.nextToken();
	    if (token.hasMoreTokens()) { // LM feature line make feat = second token
		feat = token.nextToken();
	    }
	    searchString = feat;
	    // Recorded before branching, so secondFile blocks are tested against every main-file
	    // block, whether replaced or kept.
	    lookup.add(increment);
	    
	    // FIRST chance to match is against installation
	    featIndex = getFeatIndexInArray(incLines, searchString);
	    
	    if (featIndex >= 0) {
	        try {
                    mainStream.write(incLines.get(featIndex).toString());
		    
                    incLines.remove(featIndex);
		
                    //now comment out the replaced lines
                    commentOutlines(mainStream, mainFileText);
                } catch (Exception e) {
                    MessageBox.exception(e);
		}
	    } else {
	        // no replacement: keep this line and the lines following it
                // up to the next increment line
                try {
                    mainStream.write(increment+ "\r\n");
                    mainFileText.remove(0);
                    
                    if (!mainFileText.isEmpty()) {
                        increment = (String)mainFileText.get(0);
                        while (!increment.startsWith("INCREMENT")) {
                            mainStream.write(increment+ "\r\n");
                            mainFileText.remove(0);
                            if (mainFileText.isEmpty())
                                break;
                            increment = (String)mainFileText.get(0);
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    MessageBox.exception(e);
                }
            }
	}

	//handle secondFile lines
	while  (!secondFileText.isEmpty()) {
	    increment = (String)secondFileText.get(0);
	    
	    token = new StringTokenizer(increment);
	    feat = token.nextToken();
	    if (token.hasMoreTokens()) { // LM feature line make feat = second token
		feat = token.nextToken();
	    }
	    searchString = feat;
	    
            // For example, a secondFile block for Foo is commented out with nothing added when the
            // main file already had Foo. When only incLines has Foo, the new line goes to the main
            // file and the block is commented out.
            featIndex = getFeatIndexInArray(lookup, searchString);
            featIndex1 = getFeatIndexInArray(incLines, searchString);

            if (featIndex < 0 && featIndex1 < 0) {
                // neither in the main file nor in the new increment lines:
                // keep this line and the lines following it in the second file
                try {
                    secondStream.write(increment+ "\r\n");
                    secondFileText.remove(0);
                    
                    if (!secondFileText.isEmpty()) {
                        increment = (String)secondFileText.get(0);
                        while (!increment.startsWith("INCREMENT")) {
                            secondStream.write(increment+ "\r\n");
                            secondFileText.remove(0);
                            if (secondFileText.isEmpty())
                                break;
                            increment = (String)secondFileText.get(0);
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    MessageBox.exception(e);
                }
	    } else  {
                try {               
		    //still could be an increment listed in installation list via summary screen
                    if (featIndex1 >= 0 && featIndex < 0) {
                        mainStream.write(incLines.get(featIndex1).toString());
                        incLines.remove(featIndex1);
                    }
		    //now comment out the replaced lines in the second file
                    commentOutlines(secondStream, secondFileText);
                } catch (Exception e) {
                    MessageBox.exception(e);
                }
	    }
	}

        //now that files have been read and written, clean up
        cleanupTmpLicfiles(mainStream, mainFile, mainTmpFile);	    
        cleanupTmpLicfiles(secondStream, secondFile, secondTmpFile);
    }
        
    /**
     * Appends generated lines to incList for each selected product whose feature name is real,
     * walking getSelectedIndex from 0 until it returns null. Names that are null, empty or NONE
     * get no line. When the evl product was selected without tbx, one extra pass adds the tbx
     * feature.
     */
    private static void IncLines(ArrayList incList, String expDate, String hasDongle) {
        
        int hastbx = 0;
        int isEVL = 0;
        String evl = new String("Extended Symbolic Math");
        String tbx = new String("Symbolic Math Toolbox");
        String tbxFlexName = new String("Symbolic_Toolbox");        
        displayItem sPItem;
        String sP = null;
        String FlexProduct = null;

        // Create HOSTID
        String HostID = setHostID();
        int count = 0;

        // Create Array of Increment Lines;
        displayArray.getInstance();
        sPItem = displayArray.getSelectedIndex(count);

        if (sPItem == null) {
            sP = null;
            FlexProduct = null;

        } else {
            sP = sPItem.getName();
            FlexProduct = sPItem.getProductItem().getFlexName();
        }

        while (sP != null) {
            if (sP.equalsIgnoreCase(evl)) {
                isEVL = 1;
            } else if (sP.equalsIgnoreCase(tbx)) {
                hastbx = 1;
            }
	
	    if (util.getUpdate()) {
		// During updates, the installed list records the current license number for every selected
		// product, including products that get no feature line.
		Installer.getInstalledList().updateProductsLicenseNumber(sP, getLicenseNo());
	    }

            if (FlexProduct == null || FlexProduct.length() == 0 || FlexProduct.equalsIgnoreCase("NONE")) {
                // no flexproduct to put in license.dat
            } else {
                StringBuffer increment = new StringBuffer("");
                StringBuffer version = new StringBuffer("");
                StringBuffer host = new StringBuffer("");
                StringBuffer vendor = new StringBuffer("");
                StringBuffer SN = new StringBuffer("");

                increment.append("INCREMENT\t" + FlexProduct);
                // For a permanent license and feature Foo, the text passed to the native generator
                // starts "INCREMENT\tFoo MLM 14\t01-jan-0000  \t0 0\tHOSTID=" and ends with " SN="
                // followed by the license number.
                version.append(" MLM " + ReleaseNr + "\t" + expDate + "\t0 0\t");
                host.append(HostID + " PLATFORMS=i86_n3 ");

                // Classkit passcodes add a VENDOR_STRING field between the host part and the
                // serial number.
                if (isClasskit()) {
                    vendor.append(" VENDOR_STRING=\"classroom\" ");
                }

                SN.append(" SN=" + getLicenseNo());

                try {
                    String mkitValue = increment.toString() + version.toString() + host.toString() + vendor.toString() + SN.toString();

                    StringBuffer outputMessage = new StringBuffer();
                        
		    // Dongle passcodes go through IntMakeIt; all others go through MakeIt, which also
		    // receives the hasDongle text.
		    if (isDongle()) {
                        mwinstall.IntMakeIt(mkitValue, outputMessage);
                    } else {
                        mwinstall.MakeIt(mkitValue, outputMessage, hasDongle);
                    }
                    
                    // The output is split on line feeds, which drops trailing empty pieces, and
                    // rejoined with CRLF so every generated line ends the same way.
                    String[] mkitString = outputMessage.toString().split("\n", 0);

                    StringBuffer makeitOut = new StringBuffer("");

                    for (int j = 0; j < mkitString.length; j++) {
                        String mkitNewLine = mkitString[j];
                        makeitOut.append(mkitNewLine + "\r\n");
                    }
                    // The StringBuffer itself is stored, and later code reads it through toString.
                    incList.add(makeitOut);

                } catch (Throwable t) {
                    MessageBox.exception(t);
                }
            }


            count++;
            displayArray.getInstance();
            sPItem = displayArray.getSelectedIndex(count);
	    
            // The substitute tbx entry is handled on the next pass, where hastbx becomes 1, so it
            // is added only once.
            if (sPItem == null) {
                // Extended Symbolic Math also needs the Symbolic Math Toolbox line
                if (isEVL == 1 && hastbx == 0) {
                    sP = tbx;
                    FlexProduct = tbxFlexName;
                } else {
                    sP = null;
                    FlexProduct = null;

                }
            } else {
                sP = sPItem.getName();
                FlexProduct = sPItem.getProductItem().getFlexName();
            }
        }

    }

    /**
     * Needs licenseDat and demoLic to be set by updateIndividualLicenseFile. Reads both files,
     * generates the new lines, and merges them into the files that exist for this license type.
     * Unless an update is running, it then appends to mainFile any new lines that no existing
     * block consumed.
     */
    private static void createIndividualLicenseFile(String expDate, File mainFile) {

        String LMhostid = "nodongle";          
	ArrayList newLines = new ArrayList(32);
        ArrayList licFileText = new ArrayList(32);
        ArrayList demoFileText = new ArrayList(32);

        // This text is passed to IncLines as the hasDongle argument for MakeIt.
        if (isDongle()) {
            LMhostid = "dongle";
        }
        
	// Read in pc license file and demo.lic.  license is mainfile
        LicFileToArray(licenseDat, licFileText);
        LicFileToArray(demoLic, demoFileText);

        // Get the INCREMENT lines
	IncLines(newLines, expDate, LMhostid);

	// Cases:
	// demo, pc and demo
	// demo
	// pc
	if (isDemo()) {	    
	    // A demo passcode touches only demo.lic; if that file is empty or missing, nothing is
	    // merged and every new line is appended below.
	    if (!demoFileText.isEmpty()) {
		replaceIncrementLinesInOneFile(demoLic, demoFileText, newLines);
	    } 
	} 
	else if (!licFileText.isEmpty() && demoFileText.isEmpty()) {
	    replaceIncrementLinesInOneFile(licenseDat, licFileText, newLines);	      
	} 
	else if (!demoFileText.isEmpty()) {
            replaceIncrementLinesInTwoFiles (licenseDat, demoLic, licFileText, demoFileText, newLines);  
	}  
	
	// Only append the leftover new lines when not updating
	if (!newLines.isEmpty() && !util.getUpdate()) {
	    try {
                boolean headerNeeded = false;
                
                // The header goes only into a file being created; an existing file receives the
                // lines after its current end.
                if (!mainFile.exists())
                    headerNeeded = true;
                
                // The file is made writable for the append and made read-only again afterwards
                // only when util.getReadOnly is set.
                util.setFileWriteable(mainFile, true);
                BufferedWriter OutLicense = new BufferedWriter(new FileWriter(mainFile, true));
                
                // Print nice license header
                if (headerNeeded)
                    writeLicHeader(OutLicense);                
                
                Iterator i = newLines.iterator();
                while (i.hasNext()) {      
                    OutLicense.write(i.next().toString());
                }
                OutLicense.close();
                if (util.getReadOnly()) {
                    util.setFileWriteable(mainFile, false);
                }
            } catch (Exception e) {
                MessageBox.exception(e);
            }
        }
        
	Installer.getInstalledList();
        // The file is registered with the installed list, whether or not any lines were appended.
        InstalledList.addFileToList(mainFile.getPath(), "MATLAB");

    }
    
    /**
     * Sets the paths the merge uses under bin\win32 of the destination, picks the target file and
     * the expiry text, makes sure the directory exists, and then runs the merge.
     */
    static void updateIndividualLicenseFile() {

        String productPath = util.getDestinationPath();
        licenseDat = new File(productPath + "bin\\win32\\license.dat");
        demoLic = new File(productPath + "bin\\win32\\demo.lic");
        String expDate = new String ("01-jan-0000  "); // non-dated, non-demo licenses

        File mainFile;

        // What we write to....  demo.lic for demos, license.dat otherwise
        if (isDemo()) {
            mainFile = demoLic;
        } else {
            mainFile = licenseDat;
        }
            
        // Dated licenses and demos get the real expiration date
        if (isDated() || isDemo()) {
            // For dated and demo passcodes, the native expiry date replaces the fixed text.
            expDate = mwinstall.getExpDate();
        }

        // Create bin/win32 directory if it doesn't exist
        File mwDest = new File(productPath + "bin\\win32");
        if (mwDest.exists() == false) {
            mwDest.mkdirs();
        }
        createIndividualLicenseFile(expDate, mainFile);
    }
    
    /**
     * Writes a client license.dat that holds only the SERVER lines of a source file, followed by
     * USE_SERVER. The source is the file under flexlm when this machine is the server, and the
     * user's selected file otherwise. Nothing is written when bin\win32 is missing or a client
     * file already exists.
     */
    private static void CreateClientLicense() {
  
        String productPath = util.getDestinationPath();

        // Set up the directories and file variables
        File mlbindir = new File(productPath + "bin\\win32\\");
        File client_lic = new File(productPath + "bin\\win32\\license.dat");
	
        // If bin/win32 exists
        // and if client license file does NOT exist
        // then write to client license file
        if (mlbindir.isDirectory() && !client_lic.isFile()) {
            try {
                // Set up the input and output streams 
                BufferedReader InLicense = null;
                boolean foundServ = false;
		
                // If we're doing a server, we know where the srv license.dat is
                // and use that to create the client license...
                if (isConcurrentServer()) {
		    
                    File serv_lic = new File(productPath + "flexlm\\license.dat");
		    InLicense = new BufferedReader(new FileReader(serv_lic) );
                }
                // client without server involved, use the selected license file
                else {
                    File serv_lic = new File(util.getLicenseFileName());
		    InLicense = new BufferedReader(new FileReader(serv_lic) );
                }
                // Loop, reading in the server name lines, adding
                // the use_server instruction
                BufferedWriter OutLicense = new BufferedWriter(new FileWriter(client_lic));
                
		String line = InLicense.readLine();
                while (line != null) {
		    
                    // Only lines starting with SERVER at the first column are copied; all other
                    // lines are dropped.
                    if (line.startsWith("SERVER")) {
                        line.trim();
                        OutLicense.write(line);
                        OutLicense.newLine();
                        foundServ = true;
                    }

                    line = InLicense.readLine();
                }                                     

                InLicense.close();
                                       
                // With no SERVER line found, an alert is shown and placeholder lines are written
                // for the user to fill in.
                if (!foundServ) {
                    MessageBox.errorAlert(myRes.getString("server.title"),
                                          myRes.getString("server.message") + " " + productPath + "bin\\win32\\license.dat.",
                                          99);
                    OutLicense.write("# You must fill in the server_name, hostid, and port_number");
                    OutLicense.newLine();
                    OutLicense.write("# fields below using the values from the license server.");
                    OutLicense.newLine();
                    OutLicense.write("SERVER server_name hostid port_number");
                    OutLicense.newLine();
                }

                // USE_SERVER is written in every case, after the real or the placeholder SERVER
                // lines.
                OutLicense.write("USE_SERVER");
                OutLicense.newLine();
                OutLicense.flush();
                OutLicense.close();
		
		Installer.getInstalledList();
                InstalledList.addFileToList(client_lic.getPath(), "MATLAB");

                                        
            } catch (Throwable t) {
                MessageBox.exception(t);
	    }
        }
        return;
    }

    static int[] getPLPList() {
        return PLPArray;
    }
    
    //
    // Cleanup closes stream and moves temp file to final license file
    private static void cleanupTmpLicfiles(BufferedWriter writeStream, File finalLicfile, File tmpLicFile) {
                                        
        // Closing flushes the buffered text into the temporary file before the rename. The old
        // file is deleted first so the rename does not meet an existing target, and read-only is
        // restored only when util.getReadOnly is set.
        try {	    
            writeStream.close();
	    	    
	    //make the final file writable so it can be replaced
            util.setFileWriteable(finalLicfile, true);
	    
            finalLicfile.delete();
            tmpLicFile.renameTo(finalLicfile);
            
	    if (util.getReadOnly())
                util.setFileWriteable(finalLicfile, false);
        } catch (Exception e) {
            MessageBox.exception(e);
        }
    }

    /**
     * Copies and removes leading lines up to the first one starting with INCREMENT, so the
     * callers' loops begin at an INCREMENT block. The test is not trimmed, so an indented
     * INCREMENT line counts as top text. An empty list writes nothing.
     */
    private static void writeTopOfLicFile(ArrayList copyLines, BufferedWriter lic) {
        
        if (!copyLines.isEmpty()) {
        
            String increment = (String)copyLines.get(0);
            
            while (!increment.startsWith("INCREMENT")) {
	    
                try {
                    lic.write(increment + "\r\n");
                    copyLines.remove(0); 
                    if (copyLines.isEmpty())
                        break;
		
                    increment = (String)copyLines.get(0);
                } catch (Exception e) {
                    MessageBox.exception(e);
                    break;
                }
            }
        }
    }

    /**
     * Prefixes the line with # and, when writeDate is true, writes a marker line with the current
     * time above it.
     */
    private static void writeCommentedLine(BufferedWriter comment, String line, boolean writeDate) {
        try {
            if (writeDate)
                comment.write("# Commented out by MATLAB installer - " + new Date().toString() + "\r\n");
            
            comment.write("#" +  line+ "\r\n");
        } catch (Exception e) {
            MessageBox.exception(e);
        }
    }

    /**
     * Requires copyLines to be non-empty. The first line is always commented out under a dated
     * marker. Following lines are commented out without a marker until one whose trimmed text
     * starts with INCREMENT, SERVER, USE_SERVER or #, and that line is left for the caller.
     */
    private static void commentOutlines(BufferedWriter comment, ArrayList copyLines) {
                
	// ensure we at least write one
        writeCommentedLine(comment, (String)copyLines.get(0), true);
        copyLines.remove(0);
        if (copyLines.isEmpty()) {
            return;
        }
        
        String increment = (String)copyLines.get(0);
       
        while (!increment.trim().startsWith("INCREMENT") && !increment.trim().startsWith("SERVER")  && !increment.trim().startsWith("USE_SERVER")
	       && !increment.trim().startsWith("#")) {
	    
            writeCommentedLine(comment, increment, false);
            copyLines.remove(0);              
            if (copyLines.isEmpty())
                break;
	    
            increment = (String)copyLines.get(0);
        }
    }
    
    /**
     * Writes three comment lines; calling getLicenseNo here also fills its cache.
     */
    private static void writeLicHeader(BufferedWriter lic) {
        try {
            lic.write("# MathWorks license passcode file for use with FLEXlm.\r\n");
            lic.write("# LicenseNo: " + getLicenseNo() + "\r\n");
            lic.write("# " + new java.util.Date().toString() + "\r\n");
        } catch (Throwable t) {
            MessageBox.exception(t);
        }
    }
}// end licenseUtil class
