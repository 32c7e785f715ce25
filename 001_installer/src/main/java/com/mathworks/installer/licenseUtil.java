/*
 * Works out what kind of license an install has by asking the native mwinstall layer, checks a
 * passcode (PLP) and turns it into a product-number array, and writes the license files the
 * install needs. On the passcode path, setPLP stores the text and processPLP deciphers it into
 * PLPArray, stamping the license number on each matching product. setup later selects those
 * products, and addToPLPArray and isInPLP extend or search the same array. updateLicenseFiles
 * either merges new INCREMENT lines into an individual license.dat and demo.lic, commenting out
 * the lines they replace, or, for concurrent installs, builds a server file and a client file. All
 * state is static and shared, so PLPArray must be filled by processPLP or processStudent before
 * setup, addToPLPArray or isInPLP run.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 *   -----------------------------------------------------
 *   Centre contents:  A class used for License Checking
 *   -----------------------------------------------------
 */

public final class licenseUtil {

    /**
     * Taken from the Installer singleton when the class loads, so Installer.getInstance() must
     * already work the first time this class is used; every dialog title and message below is
     * looked up by key here.
     */
    private static final WIResourceBundle myRes = Installer.getInstance().getResources();

    /**
     * Product numbers from the deciphered passcode or the student list, where zero marks a free
     * slot that setup skips and addToPLPArray fills; null until processPLP succeeds or
     * processStudent runs.
     */
    private static int[] PLPArray;
    /**
     * Raw passcode text set by setPLP; processPLP calls length() on it without a null check, so
     * setPLP must run first.
     */
    private static String plp;
    /**
     * Only when this is true does installFlexService register the service, and findandStopFlex
     * then reports a -1 existence check instead of turning it into 0.
     */
    private static boolean installLmService = false;
    /**
     * Outcome of the last installFlexService attempt; it stays false if that method never ran or
     * was skipped.
     */
    private static boolean serviceInstalled = false;
	private static final String LICENSE_SERVICE_NAME = "MATLAB License Server";
	/**
	 * License and demo file paths under bin/<arch>, assigned by updateIndividualLicenseFile just
	 * before createIndividualLicenseFile reads them.
	 */
	private static File licenseDat;
	private static File demoLic;
	/**
	 * When true, getLicenseNumber returns "STUDENT" ahead of the demo check, and
	 * updateIndividualLicenseFile keeps the permanent expiry date.
	 */
	private static boolean student = false;

    private licenseUtil() {
    }

	/**
	 * Does something only for a concurrent server with the install flag set; the native call's 0
	 * result counts as failure, and the text it left in mwiErrBuf becomes the dialog message.
	 */
	static void installFlexService() {
		StringBuffer mwiErrBuf = new StringBuffer(260);
		if (licenseUtil.isConcurrentServer() &&
		    licenseUtil.getInstallLmFlag()) {
			util.debugLevelOne(myRes.getString("install.flexlm"));
			if (mwinstall.InstallFlexService(util.getFlexPath(),
												  mwiErrBuf) == 0){
				// The failure is recorded in serviceInstalled as well as shown, so later steps can
				// query getServiceInstalled.
				licenseUtil.setServiceInstalled(false);
				String title = myRes.getString("lutil.err1.title");
				String msg = mwiErrBuf.toString();
				WIOptionPane.show(Installer.getInstance(),
								  msg,
								  title,
								  0,
								  -1);
			} else {
				licenseUtil.setServiceInstalled(true);
			}
		}
	}
        
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	getServiceName
	 *   Description:  Accessor for LICENSE_SERVICE_NAME string.
	 *   --------------------------------------------------------------------------
	 */
	
	static String getServiceName() {
		return LICENSE_SERVICE_NAME;
	}
	
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	isClasskit
	 *   Description:  Is this a classkit?
	 *   --------------------------------------------------------------------------
	 */
	
	private static boolean isClasskit() {
		return (mwinstall.isClasskit() == 1);
	}
	
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	isConcurrent
	 *   Description:  Is this concurrent license?
	 *   --------------------------------------------------------------------------
	 */
	
	static boolean isConcurrent() {
		return (mwinstall.isConcurrent() == 1);
	}
	
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:		isConcurrentClient 
	 *   Description:  Is this concurrent client license?
	 *   --------------------------------------------------------------------------
	 */
	
	static boolean isConcurrentClient() {
		ProductContainer productContainer = Installer.getProductContainer();
		// A concurrent install counts as a client unless the license manager is the only
		// selection, so selecting the manager together with other products makes it both client
		// and server.
		return (isConcurrent() && (!productContainer.onlyLicenseManagerSelected()));
	}

	/**
	 *   --------------------------------------------------------------------------
	 *   Name:		isConcurrentServer 
	 *   Description:  Is this concurrent server license?
	 *   --------------------------------------------------------------------------
	 */
	
	static boolean isConcurrentServer() {
		ProductContainer productContainer = Installer.getProductContainer();
		// Tests whether the license manager is selected at all, so it can be true at the same time
		// as isConcurrentClient.
		return (isConcurrent() && (productContainer.isLicenseManagerSelected()));
	}

	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	isIndividual 
	 *   Description:  Is this individual license?
	 *   --------------------------------------------------------------------------
	 */
	
	static boolean isIndividual() {
		return !isConcurrent();
	}
	
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	isDemo
	 *   Description:  Is this DEMO license?
	 *   --------------------------------------------------------------------------
	 */
	
	static boolean isDemo() {
		// A license number of 0 also counts as demo, even when the native demo flag is not 1.
		return (mwinstall.isDemo() == 1 || mwinstall.getLicenseNo() == 0);
	}
	
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	isDated 
	 *   Description:  Is this time restricted license?
	 *   --------------------------------------------------------------------------
	 */
	
	private static boolean isDated() {
		return (mwinstall.isDated() == 1);
	}
	
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	isDongle
	 *   Description:  Is this dongle license?
	 *   --------------------------------------------------------------------------
	 */
	
	public static boolean isDongle() {
		return (mwinstall.isDongle() == 1);
	}
	
	static void	setStudent (boolean val){
		student = val;
	}		
	
	public static boolean isStudent (){
		return student;
	}

	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	processStudent 
	 *   Description:  creates a PLPArray for student use
	 *   --------------------------------------------------------------------------
	 */
	
	static void processStudent () {
		// Fills slots 0 to 124 with product numbers 1 to 125 and leaves slots 125 to 249 zero;
		// setup therefore selects products 1 to 125, and addToPLPArray can still append up to 125
		// more numbers.
		int[] PLPArrayTemp;
		PLPArrayTemp = new int [250];
		for (int i = 0; i< 125; i++){
			PLPArrayTemp[i] = (i+1);
		}
		PLPArray = PLPArrayTemp;
	}

	static String getPLP() {
		return plp;
	}

	static void setPLP(String plp) {
		licenseUtil.plp = plp;
	}
	
	static void setInstallLmFlag(boolean flag) {
		installLmService = flag;
	}

	static boolean getInstallLmFlag() {
		return installLmService;
	}

	private static void setServiceInstalled(boolean installed) {
		serviceInstalled = installed;
	}

	static boolean getServiceInstalled() {
		return serviceInstalled;
	}

	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	processPLP 
	 *   Description:  Validates the PLP and marks the products it contains
	 *   --------------------------------------------------------------------------
	 */
	
	static boolean processPLP() {
		
		// An empty passcode shows an alert and is rejected before any deciphering happens.
		if (getPLP().length() == 0) {
			String msg = myRes.getString("plpalert.title");
			String title = myRes.getString("plpalert.message");
			WIOptionPane.show(Installer.getInstance(), 
							  title, 
							  msg, 
							  0, 
							  -1);
			return false;
		}
		
		// Zero-filled buffer that DecipherPLP fills with product numbers; unused slots stay 0 and
		// read as free later.
		int[] PLP= new int[250];
		for (int i = 0; i< 250; i++){
			PLP[i] = 0;
		}		
		// Checks run in order (decipher result, release against CD volume, expiry date); the first
		// failure shows its own message and returns false, leaving PLPArray as it was.
		int licChk = mwinstall.DecipherPLP(plp, PLP);
		String msg = myRes.getString("plperroralert.title");
		if (licChk != 0) {
			String title = myRes.getString("plperroralert.incorrect");
			WIOptionPane.show(Installer.getInstance(), 
							  title, 
							  msg, 
							  0, 
							  -1);
			return false;
		} else if (mwinstall.getCDVolNbr() < util.getPasscodeVersionNumber()) {
			String title = myRes.getString("plperroralert.release");
			WIOptionPane.show(Installer.getInstance(), 
							  title, 
							  msg, 
							  0, 
							  -1);
			return false;
		} else if (mwinstall.CheckExpDate() != 0) {
			String title = myRes.getString("plperroralert.expired");
			WIOptionPane.show(Installer.getInstance(), 
							  title, 
							  msg, 
							  0, 
							  -1);
			return false;
		}
		// Update product list
		PLPArray = PLP;
		ProductContainer productContainer = Installer.getProductContainer();
		// Deselect everything that's currently selected (original install)
		productContainer.resetSelection();
		// Only try and select the products that are in the PLP
		for (final int element : PLPArray) {
			for (final MWProduct product : productContainer.getProductsByProductNumber(element)) {
                product.setLicenseNumber(getLicenseNumber());
            }
        }	    
        // If we are in Download mode, then check for updates to
        // products in the PLP
        if (Installer.isDws() && !isDemo() && !isStudent()) {
            if (!util.getUpdate()) {
                DownloadServiceWrapper.checkForUpdates();
            }
        }
        return true;
    }

	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	addToPLPArray
	 *   Description:  Puts a product number into the first free slot of the PLPArray
	 *   --------------------------------------------------------------------------
	 */
	
	static void addToPLPArray(int prodNum) {
		// tempArray is the same array object as PLPArray, so the number goes straight into the
		// shared array at the first zero slot. If no slot is free the number is dropped, and
		// duplicates are not checked; after processStudent the first added number lands at index
		// 125.
		int[] tempArray = null;
		tempArray = PLPArray;
		for (int j = 0; j < tempArray.length; j++){
			if (tempArray[j] == 0){
				tempArray[j] = prodNum;
				break;
			}
		}
	}
	
	/**
	 * Selects every product matching a non-zero entry of PLPArray; zero slots are skipped, and
	 * PLPArray must not be null.
	 */
	static void setup() {
		ProductContainer productContainer = Installer.getProductContainer();
		for (int i = 0; i < PLPArray.length; i++) {
			int prodNumber = PLPArray[i];
			if (prodNumber>0){
                for (MWProduct product : productContainer.getProductsByProductNumber(prodNumber)) {
                    product.setSelection(true);
                }
			}
		}
	}
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	findandStopFlex 
	 *   Description:  Stops FlexLM service during upgrading of license files.
	 *   --------------------------------------------------------------------------
	 */
	
	public static int findandStopFlex() {
		// Result codes: when the service exists (1) it is stopped, and a failed stop becomes -1
		// with an error dialog. A -1 existence check shows an error only when the install flag is
		// set and otherwise becomes 0. Other negative codes show an error and are returned as they
		// are.
		StringBuffer mwiErrBuf = new StringBuffer(260);
		String errString="";
		int flexCheck=0;
		String flexPath=util.getFlexPath();
		
		flexCheck = mwinstall.FlexServiceExists(flexPath+"lmgrd.exe", mwiErrBuf);
		if (flexCheck == 1) {
			// IF FLEXLIC is installed, then stop it.
			flexCheck = mwinstall.StopFlexService(mwiErrBuf);
			if (flexCheck == 0) {
				// Abort if FLEXLIM service is unable to be stopped
				flexCheck = -1;
				// The platform line separator splits the native error text from the localized
				// advice in the dialog.
				errString = System.getProperty("line.separator");
				String title = myRes.getString("serviceerroralert.title");
				String msg = mwiErrBuf.toString()+errString+myRes.getString("serviceerroralert.notremoved");
				WIOptionPane.show(Installer.getInstance(), 
								  msg, 
								  title, 
								  0, 
								  -1);
			}
		} else if (flexCheck == -1) {
			if (licenseUtil.getInstallLmFlag()) {
				errString = System.getProperty("line.separator");
				String title = myRes.getString("serviceerroralert.title");
				String msg = myRes.getString("serviceerroralert.occurred")+
				  errString+ mwiErrBuf + errString +myRes.getString("serviceerroralert.manual");
				WIOptionPane.show(Installer.getInstance(),
								  msg,
								  title,
								  0,
								  -1);
			} else {
				// Without the install flag a -1 existence result is quietly treated as success.
				flexCheck = 0;
			}
		} else if (flexCheck < 0) {
			errString = System.getProperty("line.separator");
			String title = myRes.getString("serviceerroralert.title");
			String msg = myRes.getString("serviceerroralert.occurred")+
			  errString +mwiErrBuf + errString +myRes.getString("serviceerroralert.manual");
			WIOptionPane.show(Installer.getInstance(), 
							  msg, 
							  title, 
							  0, 
							  -1);
		}
		return flexCheck;
	}
	
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	getLicenseNumber 
	 *   Description:  Returns a String representaion of the License Number
	 *   --------------------------------------------------------------------------
	 */
	
	public static String getLicenseNumber() {
		// Student is checked first, so a student install reports "STUDENT" even when the license
		// also counts as demo.
		if (student) {
			return "STUDENT";
		}
		if (isDemo()) {
			return "DEMO";
		}
		return (String.valueOf(mwinstall.getLicenseNo()));
	}
	
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	updateLicenseFiles
	 *   Description:  Create/Update License.dat file
	 *   --------------------------------------------------------------------------
	 */
	
	static void updateLicenseFiles() {
		// Concurrent installs may do both steps: a server file when the manager is selected, and a
		// client file when product 1 is in the installed list.
		if (isIndividual()) {
			updateIndividualLicenseFile();
		} else {
			// Concurrent server will create the license.dat in FLEX dir.
			if (licenseUtil.isConcurrentServer()) {
				createServerLicense();
			}
			// Create a license.dat pointing to server for client
			if (InstalledList.isInProductList(1)) {
				createClientLicense();
			}
		}
	}
	
	
        /**
         *   ----------------------------------------------------------------------
         *   Name:   installDongles
         *   Description:  Copies the driver installer into the bin directory and
         *   installs the drivers; returns true if installation succeeds, false if it fails.
         *   ---------------------------------------------------------------------
         */
        
	    public static boolean installDongles() {
            // Copies the driver installer from the temp directory into bin/<arch>, deletes the
            // temp copy, then runs the native driver install, where 0 means success.
            StringBuffer mwiErrBuf = new StringBuffer(260);
            String finalDirPath = "";
            String destinationPath = "";
            String loc = util.getTempDir();
            File src = new File(loc + "haspdinst.exe");
            destinationPath = util.getDestinationPath();
            finalDirPath = destinationPath + "bin" + File.separator + util.getArch();
            File toFile = new File(finalDirPath + File.separator + "haspdinst.exe");
            util.copySingleFile(src, toFile, 1);
            util.deleteSingleFile(src);
            if (mwinstall.InstallHASPDrivers(mwiErrBuf) == 0) {
                return true;
            }
            String msg = myRes.getString("driveralert.title");
            Object[] args = new Object[1];
            // The bin directory path fills placeholder {0} of the failure message, so the user
            // knows where the driver installer was left.
            args[0] = finalDirPath;
            String title = myRes.getString("driveralert.message");
            MessageFormat formatter = new MessageFormat(title);
            title = formatter.format(args);
            WIOptionPane.show(Installer.getInstance(), 
                              title, 
                              msg, 
                              0, 
                              -1);
            util.debugLevelOne(mwiErrBuf.toString());
            return false;
	}
	        
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	createServerLicense()
	 *   Description:  Create server license
	 *   --------------------------------------------------------------------------
	 */
	
	private static void createServerLicense(){
            
               // editFileIfNeeded writes an augmented copy to the temp license.dat and reports
               // whether it added lines; that flag decides whether an existing destination that is
               // also the user's license file gets overwritten.
               boolean changed = editFileIfNeeded();     

               // Move license file to FLEX dir
               String flexPath = util.getFlexPath();
               moveLicenseFileToDir(flexPath, changed);
               // Runs after the copy, since moveLicenseFileToDir reads this temp file.
               String tmpDir = util.getTempDir();
               // Remove license file from temp dir
               util.deleteSingleFile(new File(tmpDir + "license.dat"));
               
	}
	
	private static void moveLicenseFileToDir(String dir, boolean force_copy) {
		File destFile;
		File fromFile;
		int choice=0;
		String tmpDir = util.getTempDir();
		File dirFile = new File(dir);
		// Creates the destination directory so the copy has a place to write.
		dirFile.mkdirs();
		
		// Move license file
		String destFilePath = dir + File.separator + "license.dat";
		destFile = new File(destFilePath);
		if (destFile.exists()) {
			String title;
			String msg;
			String tmpPath = destFilePath;
			// Case-insensitive test of whether the destination is the very file the user supplied;
			// only a different existing file triggers the question.
			if (!tmpPath.equalsIgnoreCase(util.getLicenseFileName())) {
				Object[] args = new Object[2];
				args[0] = dir;
				args[1] = util.getLicenseFileName();
				title = myRes.getString("licensequestion.title");
				msg = myRes.getString("licensequestion.message");
				MessageFormat formatter = new MessageFormat(msg);
				msg = formatter.format(args);
			// Without interaction the choice stays 0 and the existing file is replaced
			if (Installer.getInstance().isInteractive()) {
				// A dialog answer of 0 replaces license.dat, and any other answer keeps it and
				// writes the new content to license.new beside it.
				choice = WIOptionPane.show(Installer.getInstance(), 
										   msg, 
										   title, 
										   3, 
										   0);
			}
			if (choice == 0) {
					/* Replace the existing license file. */
					util.copySingleFile(new File(tmpDir + "license.dat"), 
											new File(dir + File.separator + "license.dat"),
											0);
				} else {
						/* Write to license migration file. */
					util.copySingleFile(new File(tmpDir + "license.dat"), 
											new File(dir + File.separator + "license.new"),
											0);
				}
			} else {
				// When the destination is the user's own file, it is rewritten only if
				// editFileIfNeeded added lines; otherwise it is left as it is.
				if (force_copy) {
					util.copySingleFile(new File(tmpDir + "license.dat"), 
										new File(dir + File.separator + "license.dat"),
										0);
				}
			}
			
		} else {
			util.copySingleFile(new File(tmpDir + "license.dat"), destFile, 0);
		}
	}
		
	/**
	 *   --------------------------------------------------------------------------
	 *   Name:	editFileIfNeeded
	 *   Description:  See if SERVER or DAEMON lines need to be added
	 *   --------------------------------------------------------------------------
	 */
	private static boolean editFileIfNeeded() {
		// Reads the user's whole license file and looks for "SERVER" and "DAEMON MLM" or "VENDOR
		// MLM" anywhere in the text, comments included. It writes to the temp license.dat any
		// missing SERVER line, then any missing DAEMON line, then the original text, and returns
		// true if anything was added before the original text.
		String tmpFileName;
		String tmpFlexPath;
        String contents;
		File migrateFile;
		boolean serverPresent = false;
		boolean daemonPresent = false;
		boolean retVal = false;
        BufferedReader reader = null;
        
        contents = "";
        tmpFileName = util.getLicenseFileName();
        
        try {
        	File file = new File(tmpFileName);
            reader = new BufferedReader(new FileReader(file));
            // The buffer is sized from the file length and filled by one read call.
            int len = (int) file.length();
            char[] cbuf = new char [len];
            reader.read(cbuf, 0, len);
            contents = new String(cbuf);
            if (contents.indexOf("SERVER") > -1) {
                serverPresent = true;
            } 
            if ( contents.indexOf("DAEMON MLM") > -1 ||
                 contents.indexOf("VENDOR MLM") > -1) {
                daemonPresent = true;
            }
        } catch (Throwable t) {
        	Installer.getInstance().exception(t, false);
        } finally {
        	if (reader != null) {
        		try {
        			reader.close();
				} catch (IOException e) {
					Installer.getInstance().exception(e, false);
				}
        	}
        }
            
        // Compute a new file name to add configuration info to - 
        // since we do not want to alter the original, just copying
        // everything from the original
        
        tmpFlexPath = util.getTempDir();
        migrateFile = new File(tmpFlexPath + "license.dat");
        BufferedWriter destin = null;
        try {
        	destin = new BufferedWriter(new FileWriter(migrateFile));
        	String newline = System.getProperty("line.separator");
        	if (! serverPresent){
        		StringBuffer mwiErrBuf = new StringBuffer(260);
        		StringBuffer mwiErrBuf2 = new StringBuffer(260);
        		StringBuffer mwiErrBuf3 = new StringBuffer(260);
        		StringBuffer mwiErrBuf4 = new StringBuffer(260);
        		// GetHostId fills four buffers: the first serves as the fallback host name, and
        		// the host ID is the third buffer's text after its first nine characters.
        		mwinstall.GetHostId(mwiErrBuf, mwiErrBuf2, mwiErrBuf3, mwiErrBuf4);
        		String hostID = new String(mwiErrBuf3);
        		hostID = hostID.substring(9);
        		// A host name taken from a HostID comment in the license file wins over the one
        		// reported by the native layer.
        		String hostName = getHostidFromComment(tmpFileName);
        		if (hostName == null) {
        			hostName = mwiErrBuf.toString();
        		}
        		// Produces a line of the form "SERVER <hostid> <hostname> 27000" ending with the
        		// platform line separator.
        		String dAddrString = "SERVER "+hostID + ' ' + hostName+" 27000 "+newline;
        		destin.write(dAddrString);		
        		retVal = true;
        	}
            
        	if (! daemonPresent) {
        		String options = "";
        		// For USER_BASED licenses the native layer creates MLM.opt in the service
        		// directory, and options= is added only when that call returns a positive value.
        		if (contents.indexOf("USER_BASED") > -1) {
        			String optPath = util.getFlexPath()+"MLM.opt";
        			if (mwinstall.createOptsFile(tmpFileName, optPath) > 0 ) {
        				options = "options=\""+optPath+'"';
        			}
        		}
        		String flex_dir = util.getFlexPath();
        		destin.write("DAEMON MLM \"" + flex_dir + "mlm.exe\" " + options + newline);
        		retVal = true;
        	}
        	// The original text goes after the added lines, so its own lines keep their order.
        	destin.write(contents);
        } catch (Throwable t) {
        	Installer.getInstance().exception(t, false);
        } finally {
        	if (destin != null) {
        		try {
        			destin.close();
        		} catch (IOException e) {
        			Installer.getInstance().exception(e, false);
        		}
        	}
        }
        return retVal;
	}
	
	/**
	 * Adds each line of the file to lines; a path that is not a regular file leaves the list
	 * unchanged, and createIndividualLicenseFile reads that empty list as an absent file.
	 */
	private static void licenseFileToArray(File licFileToCheck, ArrayList<String> lines) {
		BufferedReader reader = null;
		try {
			if (licFileToCheck.isFile()) {
				reader = new BufferedReader(new FileReader(licFileToCheck));
				String str = reader.readLine();
				while (str != null) {
					lines.add(str);
					str = reader.readLine();
				}
			}
		} catch (Throwable t) {
			Installer.getInstance().exception(t, false);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Installer.getInstance().exception(e, false);
				}
			}
		}
	}

	/**
	 * Returns the index of the first element whose trimmed text starts with "INCREMENT <feat> ",
	 * or -1. The trailing space stops prefix matches, so feat X does not match "INCREMENT X_Y
	 * ...". Elements may be Strings or StringBuffers, because only toString is used.
	 */
	private static int getFeatIndexInArray(ArrayList newIncrements, String feat) {
		int i = -1;
        for (int q = 0; q < newIncrements.size(); q++ ) {
            try {
		        String increment = newIncrements.get(q).toString().trim();
        	    if (increment.startsWith("INCREMENT " + feat + ' ')) {
    	            i = q;
					break;
				}
			} catch (Throwable t) {
				Installer.getInstance().exception(t, false);
			}
		}
        return i;
	}

	/**
	 * Rewrites one license file through a ".tmwnew" sibling and uses up both oldLines and
	 * newIncrements as it goes. Header lines are copied first. For each block, a matching new
	 * INCREMENT line is written and the old block is commented out, while an unmatched block is
	 * copied unchanged. The new lines that matched nothing stay in newIncrements for the caller.
	 */
	private static void replaceIncrementLinesInOneFile(File oldLicense, 
		ArrayList oldLines, 
		ArrayList newIncrements) {
		
		BufferedWriter licenseFilewriter = null;
		File licenseFileTmp = null;

		licenseFileTmp = oldLicense.getAbsoluteFile();
		licenseFileTmp = new File(licenseFileTmp + ".tmwnew");
		// Get rid of any obsolete ".tmwnew" files from before
		licenseFileTmp.delete();
		try {
        	// Opened for appending, but the temp file was just deleted, so writing starts from an
        	// empty file.
        	licenseFilewriter = new BufferedWriter(new FileWriter(licenseFileTmp, true));
        	writeTopOfLicFile(oldLines, licenseFilewriter);
		
			// walk through the old license lines
			while (! oldLines.isEmpty()) {
            	String line = (String) oldLines.get(0);
            	StringTokenizer st = new StringTokenizer(line);
            	// The feature name is the second token, such as X in "INCREMENT X ..."; a
            	// one-token line uses its only token.
            	String feat = st.nextToken();
            	if (st.hasMoreTokens()) {
            	    feat = st.nextToken();
            	}
			
            	int i;
            	i = getFeatIndexInArray(newIncrements, feat);
			
            	if (i >= 0) {
                	// write the new INCREMENT line that replaces the old one
                	licenseFilewriter.write(newIncrements.get(i).toString());
                	// now remove new INCREMENT from array, so it won't be written out again
                	newIncrements.remove(i);
                	// comment out old INCREMENT lines
                	commentOutlines(licenseFilewriter, oldLines);
            	} else {
                	// keep unmatched lines as they are
                	String eol = System.getProperty("line.separator");
                	// An unmatched head line is copied together with every following line up to
                	// the next INCREMENT, so its continuation lines go with it.
                	licenseFilewriter.write(line + eol);
                	oldLines.remove(0);
                	if (! oldLines.isEmpty()) {
                	    line = (String) oldLines.get(0);
                    	while (! line.startsWith("INCREMENT")) {
                	    	licenseFilewriter.write(line + eol);
                	    	oldLines.remove(0);
                	    	if (oldLines.isEmpty()) {
								break;
                    	    } else {
                        		line = (String) oldLines.get(0);
                    	    }
                		}
					}
				}
			}
		
            //Cleanup: replace old license file with the rewritten one.
			cleanupTmpLicfiles(licenseFilewriter, oldLicense, licenseFileTmp);
		} catch (Throwable t) {
			Installer.getInstance().exception(t, false);
		} finally {
			if (licenseFilewriter != null) {
				try {
					licenseFilewriter.close();
				} catch (IOException e) {
					Installer.getInstance().exception(e, false);
				}
			}
		}
	} 
	
	
	/**
	 * Rewrites license.dat first, as in the one-file case, and records each block's head line in
	 * licFileFeatures. It then walks demo.lic: blocks whose feature is already in license.dat or
	 * among the new lines are commented out there, and a new line not yet in license.dat is
	 * written into license.dat. Other demo blocks stay in demo.lic.
	 */
	private static void replaceIncrementLinesInTwoFiles(File oldLicense, 
		File oldDemoLic, 
		ArrayList oldLines, 
		ArrayList oldDemoLines, 
		ArrayList newIncrements) {
		
		BufferedWriter licenseFilewriter = null;
		BufferedWriter demoFilewriter = null;
		File licenseFileTmp = null;
		File demoFileTmp = null;
		ArrayList licFileFeatures = new ArrayList(32);

		licenseFileTmp = oldLicense.getAbsoluteFile();
		licenseFileTmp = new File(licenseFileTmp + ".tmwnew");
		demoFileTmp = oldDemoLic.getAbsoluteFile();
		demoFileTmp = new File(demoFileTmp + ".tmwnew");
		// Get rid of any obsolete ".tmwnew" files from before
		licenseFileTmp.delete();
		demoFileTmp.delete();
		try {
        	licenseFilewriter = new BufferedWriter(new FileWriter(licenseFileTmp, true));
        	demoFilewriter = new BufferedWriter(new FileWriter(demoFileTmp, true));
        	// An empty oldLines means license.dat has no content yet, so it starts with the
        	// standard header.
        	if (oldLines.isEmpty()) {
				// this won't run unless there's no real license file, only a demo.lic file
				writeLicHeader(licenseFilewriter);
			}
        	writeTopOfLicFile(oldLines, licenseFilewriter);
        	writeTopOfLicFile(oldDemoLines, demoFilewriter);
		
			while (! oldLines.isEmpty()) {
            	String line = (String) oldLines.get(0);
            	StringTokenizer st = new StringTokenizer(line);
            	String feat = st.nextToken();
            	if (st.hasMoreTokens()) {
            	    feat = st.nextToken();
            	}
            	// Holds raw head lines; getFeatIndexInArray later matches only the ones that start
            	// with INCREMENT.
            	licFileFeatures.add(line);

            	int i;
            	i = getFeatIndexInArray(newIncrements, feat);
			
            	if (i >= 0) {
                	// write the new INCREMENT line that replaces the old one
                	licenseFilewriter.write(newIncrements.get(i).toString());
                	// now remove new INCREMENT from array, so it won't be written out again
                	newIncrements.remove(i);
                	// comment out old INCREMENT lines
                	commentOutlines(licenseFilewriter, oldLines);
            	} else {
                	// keep unmatched lines as they are
                	String eol = System.getProperty("line.separator");
                	licenseFilewriter.write(line + eol);
                	oldLines.remove(0);
                	if (! oldLines.isEmpty()) {
                	    line = (String) oldLines.get(0);
                    	while (! line.startsWith("INCREMENT")) {
                	    	licenseFilewriter.write(line + eol);
                	    	oldLines.remove(0);
                	    	if (oldLines.isEmpty()) {
								break;
                    	    } else {
                        		line = (String) oldLines.get(0);
                    	    }
                		}
					}
				}
			}

            while (! oldDemoLines.isEmpty()) {
            	// here we have more than just a dongle inc. to worry about
            	String line = (String) oldDemoLines.get(0);
            	StringTokenizer st = new StringTokenizer(line);
            	String feat = st.nextToken();
            	if (st.hasMoreTokens()) {
            	    feat = st.nextToken();
            	}

            	int i = getFeatIndexInArray(licFileFeatures, feat);
           		int j = getFeatIndexInArray(newIncrements, feat);
			
            	// if not already added, just add line to demo file
            	// if in the other file already, then don't add to demo file
            	// if in list of new INCREMENT lines, then write it to license.dat file,
            	// unless it's already in license.dat file, of course.
           		if (i >= 0 || j >= 0) {
    	            // Example: demo feature F with a pending new line and no license.dat entry has
    	            // that line written to license.dat and its demo block commented out; if F was
    	            // already in license.dat, the demo block is only commented out.
    	            if (j >= 0 &&  i == -1) {
                    	// write the new INCREMENT line to the license file
                    	licenseFilewriter.write(newIncrements.get(j).toString());
                    	// now remove new INCREMENT from array, so it won't be written out again
                    	newIncrements.remove(j);
                	}
                	commentOutlines(demoFilewriter, oldDemoLines);
            	} else {
                	// keep unmatched lines as they are
                	String eol = System.getProperty("line.separator");
                	demoFilewriter.write(line + eol);
                	oldDemoLines.remove(0);
                	if (! oldDemoLines.isEmpty()) {
                	    line = (String) oldDemoLines.get(0);
                    	while (! line.startsWith("INCREMENT")) {
                	    	demoFilewriter.write(line + eol);
                	    	oldDemoLines.remove(0);
                	    	if (oldDemoLines.isEmpty()) {
								break;
                    	    } else {
    	                    	line = (String) oldDemoLines.get(0);
                    	    }
                		}
					}
				}
			}
            //Cleanup: replace old files with the rewritten ones
			cleanupTmpLicfiles(licenseFilewriter, oldLicense, licenseFileTmp);
			cleanupTmpLicfiles(demoFilewriter, oldDemoLic, demoFileTmp);
		} catch (Throwable t) {
			Installer.getInstance().exception(t, false);
		} finally {
			if (licenseFilewriter != null) {
				try {
					licenseFilewriter.close();
				} catch (IOException e) {
					Installer.getInstance().exception(e, false);
				}
			}
			if (demoFilewriter != null) {
				try {
					demoFilewriter.close();
				} catch (IOException e) {
					Installer.getInstance().exception(e, false);
				}
			}
		}
	} 

	
        /** Check for valid C:\ drive to see if HOSTID is expected to work */
	
	private static boolean checkForValidCDrive () {
		// True only when GetDriveType returns 3 for the C drive root; getHostID uses it to decide
		// whether the alternate ID may be used.
		String directory = "C:\\";
		int drive_type = Win32.GetDriveType(directory);
		return !(drive_type != 3);
	}
		
		
	/**
	 * Uses the current license number and dongle state.
	 */
	static String getHostID() {
		return getHostID(getLicenseNumber(), isDongle());
	}
        
        /** Builds the HOSTID= value used in the INCREMENT lines */	     
	private static String getHostID(String licenseNo, boolean dongle) {	
            // Dongle licenses use the ID read from the dongle for this license number. Otherwise
            // the alternate host ID is used only when it is non-empty and the C drive check
            // passes, and the primary host ID is used in every other case.
            String hostid = "";
            if (dongle) {
                StringBuffer mwiDataBuf = new StringBuffer(64);
                mwinstall.GetDongleID(mwiDataBuf, licenseNo);
                hostid = "HOSTID=MATLAB_HOSTID="+mwiDataBuf;
            } else {
                StringBuffer mwiHostIdBuf = new StringBuffer(260);
                StringBuffer mwiInternetBuf = new StringBuffer(260);
                StringBuffer mwiHostNameBuf = new StringBuffer(260);
                StringBuffer mwiAltIdBuf = new StringBuffer(260);
                boolean cDriveOK;
                cDriveOK = checkForValidCDrive();
                mwinstall.GetHostId(mwiHostIdBuf, mwiInternetBuf, mwiHostNameBuf, mwiAltIdBuf);
                if (!"".equals(mwiAltIdBuf.toString()) &&  cDriveOK) {
                    hostid  = "HOSTID="+mwiAltIdBuf;
                } else {
                    hostid  = "HOSTID="+mwiHostIdBuf;
                }
            }
            return hostid;
	}
		
	/**
	 * Works out the license number and host ID once, then lets each displayed software product add
	 * its own INCREMENT lines to linesArray.
	 */
	private static void generateIncrementLines (ArrayList<StringBuffer> linesArray,String expDate, String nodongle) {
                String licNum = getLicenseNumber();
		ProductContainer productContainer = Installer.getProductContainer();
                String hostid = getHostID(licNum, isDongle());
		for (final MWProduct product : productContainer.getSoftwareProductsToDisplay()) {
			product.addToLicenseFile(linesArray, licNum, nodongle, expDate, isClasskit(), isDongle(), hostid, false);
		}
	}
        
        /**
         * Merges freshly generated INCREMENT lines into the existing license.dat and demo.lic; any
         * new lines left over are appended to file, unless this is an update.
         */
        private static void createIndividualLicenseFile(String expDate, File file) {
		String nodongle;
		nodongle = "dongle";
		ArrayList newIncrements = new ArrayList(32);
		ArrayList oldLines = new ArrayList(32);
		ArrayList oldDemoLines = new ArrayList(32);
		File licenseDat = licenseUtil.licenseDat;
		File demoLic = licenseUtil.demoLic;
		boolean lic_isFile = licenseDat.isFile();
		boolean dem_isFile = demoLic.isFile();
		boolean lic_chmod = false;
		boolean dem_chmod = false;
		
		// Records which existing files are read-only, so that after an update they can be set
		// read-only again.
		if ((lic_isFile && !licenseDat.canWrite())) {
			lic_chmod = true;
		}
		if ((dem_isFile && !demoLic.canWrite())) {
			dem_chmod = true;
		}
		
		/*
		 * If only one of the two files exists and it is read-only, mark both
		 * to be set read-only again after an update.
		 */
		if (lic_isFile != dem_isFile) {
			if (lic_chmod || dem_chmod) {
				lic_chmod = true;
				dem_chmod = true;
			}
		}
		if (!isDongle()) {
			nodongle = "nodongle";
		}
		licenseFileToArray(licenseDat, oldLines);
		licenseFileToArray(demoLic, oldDemoLines);
		generateIncrementLines(newIncrements,expDate, nodongle);
		// Demo installs touch only demo.lic. Otherwise license.dat alone is rewritten when
		// demo.lic is empty, and both files are rewritten when demo.lic has lines. When both files
		// are empty nothing is rewritten, and every new line falls through to the append below.
		if (isDemo()) {
			if (!oldDemoLines.isEmpty()) {
				replaceIncrementLinesInOneFile(demoLic, oldDemoLines, newIncrements);
			}
		} else if (!oldLines.isEmpty() && oldDemoLines.isEmpty()) {
			replaceIncrementLinesInOneFile(licenseDat, oldLines, newIncrements);
		} else if (!oldDemoLines.isEmpty()) {
			replaceIncrementLinesInTwoFiles(licenseDat, demoLic, oldLines, oldDemoLines, newIncrements);
		}

		/*
		 * If there's anything left in newIncrements, i.e. we've expended all the
		 * old increments in the various files but there are still some more, then
		 * write remaining increment lines to license file.
		 */
		if (!newIncrements.isEmpty() && !util.getUpdate()) {
			BufferedWriter destin = null;
			try {
				boolean file_exists = file.exists();
				util.setFileWriteable(file, true);
				destin = new BufferedWriter(new FileWriter(file, true));
				// Only a file created here gets the header; an existing file just has lines
				// appended.
				if (!file_exists) {
					writeLicHeader(destin);
				}
				for (Object increment : newIncrements) {
					destin.write(increment.toString());
				}
			} catch (Throwable t) {
		    	Installer.getInstance().exception(t, false);
		    } finally {
		    	if (destin != null) {
		    		try {
		    			destin.close();
					} catch (IOException e) {
						Installer.getInstance().exception(e, false);
					}
		    	}
		    }
		}
		// Read-only flags are restored only in update mode, since only then were the files
		// rewritten in place instead of appended to.
		if (util.getUpdate()) {
			if (lic_chmod) {
				util.setFileWriteable(licenseDat, false);
			}
			if (dem_chmod) {
				util.setFileWriteable(demoLic, false);
			}
		}
	}
    
        static void updateIndividualLicenseFile () {
            if(Installer.isDws()) {
                // Runs first in download mode, before any native license query below.
                AWSWrapper.getLicenseString();
            }
            String destinationPath = util.getDestinationPath();
            String finalDirPath = destinationPath + "bin" + File.separator + util.getArch();
            licenseDat = new File(finalDirPath+File.separator + "license.dat");
            demoLic = new File(finalDirPath+File.separator + "demo.lic");
            // Demo licenses go to demo.lic and all others, students included, to license.dat;
            // dated or demo non-student licenses replace the default date with the native expiry
            // date.
            String expDate = "01-jan-0000  ";  // Permanent as default
            File file;
            if (isStudent()) {
                file = licenseDat;
            } else if (isDemo()) {
                file = demoLic;
            } else {
                file = licenseDat;
            }
            if (!isStudent() && (isDated() || isDemo())) {
                expDate = mwinstall.getExpDate();
            }
            File finalDir = new File(finalDirPath);
            if (!finalDir.exists()) {
                // Creates bin/<arch> so the later writes have a directory.
                finalDir.mkdirs();
            }
            createIndividualLicenseFile(expDate, file);
        
	}
        
        /**
	 *   --------------------------------------------------------------------------
	 *   Name:	createClientLicense 
	 *   Description:  create a license.dat pointing to server for client
	 *   --------------------------------------------------------------------------
	 */
	
	private static void createClientLicense() {

		String destinationPath = util.getDestinationPath();
		boolean server_found = false;
		String binDirPath = util.getDestinationPath() + "bin" + File.separator + util.getArch();
		File binDir = new File(binDirPath);
		File CLFile = new File(binDirPath + File.separator + "license.dat");
		
		if (binDir.isDirectory() && !CLFile.isFile()) {
			String msg;
			String title;
			BufferedReader reader = null;
			BufferedWriter writer = null;
			try {
				if (licenseUtil.isConcurrentServer()) {
					// A concurrent server reads the file that createServerLicense placed in flexlm
					// under the destination, so server creation must come first, as
					// updateLicenseFiles does.
					reader = new BufferedReader(new FileReader(new File(destinationPath + "flexlm" + File.separator + "license.dat")));
				} else {
					reader = new BufferedReader(new FileReader(new File(util.getLicenseFileName())));				}
				writer = new BufferedWriter(new FileWriter(CLFile));
				String licNum = getLicenseNumber();
				String licComment = "# LicenseNo: "+licNum;
				writer.write(licComment);
				writer.newLine();
				String line = reader.readLine();
				while (line != null) {
					if (line.startsWith("SERVER")) {
						line.trim();
						writer.write(line);
						writer.newLine();
						server_found = true;
					}
					line = reader.readLine();
				}
				// When no SERVER line was found, the user is warned and a placeholder SERVER line
				// with instructions is written for hand editing.
				if (!server_found) {
					title = myRes.getString("server.title");
					msg = myRes.getString("server.message")+' '+binDirPath+File.separator+"license.dat.";
					WIOptionPane.show(Installer.getInstance(), 
									  msg, 
									  title, 
									  0, 
									  -1);
					writer.write("# You must fill in the server_name, hostid, and port_number");
					writer.newLine();
					writer.write("# fields below using the values from the license server.");
					writer.newLine();
					writer.write("SERVER server_name hostid port_number");
					writer.newLine();
				}
				writer.write("USE_SERVER");
				writer.newLine();
			
				InstalledList.addFileToList(CLFile.getPath(), 1);
			} catch (Throwable t) {
				Installer.getInstance().exception(t, false);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Installer.getInstance().exception(e, false);
					}
				}
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						Installer.getInstance().exception(e, false);
					}
				}
			}
		}
	}

	static int[] getPLPList() {
		return PLPArray;
	}	


        /**
         * Closes the writer first so buffered text reaches the temp file, then makes the old file
         * writable, deletes it and renames the temp file into its place; the result is made
         * read-only again when util reports read-only mode.
         */
        private static void cleanupTmpLicfiles(BufferedWriter writer, File oldLicense, File temp) {
        	try {
        		writer.close();
        		util.setFileWriteable(oldLicense, true);
        		oldLicense.delete();
        		temp.renameTo(oldLicense);
        		if (util.getReadOnly()) {
        			util.setFileWriteable(oldLicense, false);
        		}
        	} catch (Throwable t) {
        		Installer.getInstance().exception(t, false);
        	}
	}
	
	/**
	 * Copies and removes lines from the list until the first INCREMENT line, leaving the list
	 * empty or starting at an INCREMENT; a write failure stops the copy with the remaining lines
	 * left in the list.
	 */
	private static void writeTopOfLicFile(ArrayList lines, BufferedWriter out) {
		if (!lines.isEmpty()) {
		
			String line = (String) lines.get(0);
			// Write all lines at top of file, before first INCREMENT line
			String eol = System.getProperty("line.separator");
			while (!line.startsWith("INCREMENT")) {
				try {
					out.write(line + eol);
					lines.remove(0);
					if (lines.isEmpty()) {
						break;
					} else {
						line = (String) lines.get(0);
					}
				} catch (Throwable t) {
					Installer.getInstance().exception(t, false);
					break;
				}
			}
		}
	}

	/**
	 * Prefixes the text with '#'; when asked, it first writes a tag line with the current date.
	 */
	private static void writeCommentedLine(BufferedWriter writer, String text, boolean writeCommentedTag) {
    	try {
    		String newline = System.getProperty("line.separator");
			if (writeCommentedTag) {
				String commentedString = new Date().toString();
				writer.write("# Commented out by MATLAB installer - "+commentedString+newline);
			}
			writer.write('#'+text+newline);
		} catch (Throwable t) {
			Installer.getInstance().exception(t, false);
		}
	}

	/**
	 * Comments out the head line of a block with a tag, then comments its continuation lines until
	 * reaching a line that starts with INCREMENT, SERVER, USE_SERVER or '#', so the next block,
	 * server lines and existing comments are kept.
	 */
	private static void commentOutlines(BufferedWriter writer, ArrayList lines) {
		writeCommentedLine(writer, (String) lines.get(0), true);
		lines.remove(0);
		if (!lines.isEmpty()) {
			String line = ((String) lines.get(0)).trim();
			while (!line.startsWith("INCREMENT") && !line.startsWith("SERVER")
				&& !line.startsWith("USE_SERVER") && !line.startsWith("#")) {
				writeCommentedLine(writer, line, false);
				lines.remove(0);
				if (lines.isEmpty()) {
					break;
				} else {
					line = (String) lines.get(0);
				}
			}
		}
	}
	
	/**
	 * Writes a three-line comment header: a description, the license number, and the current date
	 * and time.
	 */
	private static void writeLicHeader(BufferedWriter writer) {
    	try {
			String eol = System.getProperty("line.separator");
			/* Write a license header */
			writer.write("# MathWorks license passcode file for use with FLEXnet."+eol);
			String licNo = getLicenseNumber();
			writer.write("# LicenseNo: "+licNo+eol);
			String expDate = new Date().toString();
			writer.write("# "+expDate+eol);
		} catch (Throwable t) {
			Installer.getInstance().exception(t, false);
		}
	}

	/**
	 * Linear scan of PLPArray; since free slots hold 0, isInPLP(0) is true whenever a slot is
	 * still free.
	 */
	static	boolean isInPLP(int ProductNo){
		int[] tempPLPArray = PLPArray;
		for (int j = 0; j < tempPLPArray.length; j++) {
			if (ProductNo == tempPLPArray[j]){
				return true;
			}
		}
		return false;
	}
        
	/**
	 * Reads the whole file and returns the value after "HostID: " in its comment, or null when the
	 * file cannot be read, the marker appears other than exactly once, or parsing throws.
	 */
	static String getHostidFromComment(String licFile) {
		String hostName = null;
		String comment = "";
		String errorMsg = "";
		BufferedReader reader = null;
		int itemp = 0;
		try {
            final File file = new File(licFile);
            char[] cbuf = new char[(int) file.length()];
            reader = new BufferedReader(new FileReader(file));
            reader.read(cbuf, 0, cbuf.length);
			reader.close();
            comment = new String(cbuf);
		} catch (Throwable t) {
			errorMsg = null;
		}
        
		// errorMsg is set to null only by a read failure, so this returns null only in that case.
		if (errorMsg == null) {
			return errorMsg;
		}
	    
		try {
		    if (comment.indexOf("HostID:") != -1 &&
			    comment.indexOf("HostID:") == 
				comment.lastIndexOf("HostID:")) {
				int spaceIndex = 0;
				int nlIndex = 0;
				int crIndex = 0;
				int stopIndex = 0;
				int nlSpaceIndex = 0;
		    	// The INTERNET= and ID= forms keep their prefix in the result because the
		    	// substring starts eight characters after "HostID:", just past "HostID: "; ANY and
		    	// DEMO return fixed words.
		    	if (comment.indexOf("HostID: INTERNET=") > -1) {
					spaceIndex = comment.indexOf("HostID: INTERNET=");
					stopIndex = comment.indexOf(" ", (spaceIndex + 20));
					nlIndex = comment.indexOf('\n', (spaceIndex + 20));
					crIndex = comment.indexOf('\r', (spaceIndex + 20));
					nlSpaceIndex = -1;
					// The value ends at the earliest space, '\n' or '\r' found after the search
					// start; max is used when only one of a pair was found, so -1 for "not found"
					// never wins.
					if (stopIndex > -1 && nlIndex > -1) {
						nlSpaceIndex = Math.min(stopIndex, nlIndex);
					} else {
						nlSpaceIndex = Math.max(stopIndex, nlIndex);
					}
					stopIndex = -1;
					if (nlSpaceIndex > -1 && crIndex > -1) {
						stopIndex = Math.min(nlSpaceIndex, crIndex);
					} else if (nlSpaceIndex > -1 || crIndex > -1) {
						stopIndex = Math.max(nlSpaceIndex, crIndex);
					} else {
						// With no terminator found, a fixed-length end is used; if that passes the
						// end of the text, substring throws and the method returns null.
						stopIndex =spaceIndex+32;
					}
					if (stopIndex > -1) {
						itemp = comment.indexOf("HostID:");
						hostName = comment.substring(spaceIndex+8, stopIndex);
					}
				} else if (comment.indexOf("HostID: ANY") > -1) {
					hostName = "ANY";
				} else if (comment.indexOf("HostID: DEMO") > -1) {
					hostName = "DEMO";
		    	} else if (comment.indexOf("HostID: ID=") > -1) {
					spaceIndex = comment.indexOf("HostID: ID=");
					stopIndex = comment.indexOf(" ", spaceIndex+10);
					nlIndex = comment.indexOf('\n', spaceIndex+10);
					crIndex = comment.indexOf('\r', spaceIndex+10);
					nlSpaceIndex = -1;
					if (stopIndex > -1 && nlIndex > -1) {
						nlSpaceIndex = Math.min(stopIndex, nlIndex);
					} else {
						nlSpaceIndex = Math.max(stopIndex, nlIndex);
					}
					stopIndex = -1;
					if (nlSpaceIndex > -1 && crIndex > -1) {
						stopIndex = Math.min(nlSpaceIndex, crIndex);
					} else if (nlSpaceIndex > -1 || crIndex > -1) {
						stopIndex = Math.max(nlSpaceIndex, crIndex);
					} else {
						stopIndex =spaceIndex+17;
					}
					if (stopIndex > -1) {
						itemp = comment.indexOf("HostID:");
						hostName = comment.substring(itemp + 8, stopIndex);
					}
				} else if (comment.indexOf("HostID: ") > -1) {
					// Example: "# HostID: abc123\r\n" has no space after the value, and '\r' comes
					// before '\n', so the result is "abc123".
					spaceIndex = comment.indexOf("HostID: ");
					stopIndex = comment.indexOf(" ", spaceIndex+8);
					nlIndex = comment.indexOf('\n', spaceIndex+8);
					crIndex = comment.indexOf('\r', spaceIndex+8);
					nlSpaceIndex = -1;
					if (stopIndex > -1 && nlIndex > -1) {
						nlSpaceIndex = Math.min(stopIndex, nlIndex);
					} else {
						nlSpaceIndex = Math.max(stopIndex, nlIndex);
					}
					stopIndex = -1;
					if (nlSpaceIndex > -1 && crIndex > -1) {
						stopIndex = Math.min(nlSpaceIndex, crIndex);
					} else if (nlSpaceIndex > -1 || crIndex > -1) {
						stopIndex = Math.max(nlSpaceIndex, crIndex);
					} else {
						stopIndex =spaceIndex+21;
					}
					if (stopIndex > -1) {
						itemp = comment.indexOf("HostID:");
						hostName = comment.substring(itemp + 8, stopIndex);
					}
				}
			}
		} catch (Throwable t) {
		hostName = null;
	    }
		return hostName;
	} // End of getHostidFromComment
	
	/**
	 * Null or empty input gives false. Values containing ANY, DEMO, ID=, USER=, HOSTNAME= or none,
	 * and INTERNET= values with a '*', pass without querying the host. A plain value is compared
	 * with the primary host ID, and any other INTERNET= value with the internet ID.
	 */
	static boolean isHostIDMatch (String hostName) {
		boolean retVal = false;
		int stopIndex = 0;
		boolean do_alt = false;
		if (hostName != null && hostName.length() > 0) {
			/* Check up front for hostnames we know can't be the right format
			   and save ourselves the trouble of querying windows. */
			if (!(hostName.indexOf("ANY") > -1)
					&& !(hostName.indexOf("DEMO") > -1)
					&& !(hostName.indexOf("ID=") > -1)
					&& !(hostName.indexOf("USER=") > -1)
					&& !(hostName.indexOf("HOSTNAME=") > -1)
					&& !(hostName.indexOf("none") > -1)
					) {
					if (!(hostName.indexOf("INTERNET=") > -1)) {
					do_alt = true;
					// stopIndex serves here only as a mode switch: 0 means primary host ID
					// comparison and 1 means internet ID comparison.
					stopIndex = 0;
					} else if (hostName.indexOf("*") > -1) {
					do_alt = false;
					} else {
					do_alt = true;
					stopIndex = 1;
					}
				}
			if (do_alt) {
				StringBuffer mwiHostIdBuf = new StringBuffer(260);
				StringBuffer mwiInternetBuf = new StringBuffer(260);
				StringBuffer mwiHostNameBuf = new StringBuffer(260);
				StringBuffer mwiAltIdBuf = new StringBuffer(260);
				mwinstall.GetHostId(mwiHostIdBuf, mwiInternetBuf, mwiHostNameBuf, mwiAltIdBuf);
				if (stopIndex == 0) { 
					// Quotes are removed and the primary ID is split on spaces; for example,
					// "abc123" matches a buffer holding "\"abc123 def456\"" on its first token,
					// ignoring case.
					String[] myString = mwiHostIdBuf.toString().replaceAll("\"", "").split(" ");				
					for (String temp : myString) {
						if (hostName.equalsIgnoreCase(temp)) {
							retVal = true;
							break;
						}
					}
				} else {
					// try for INTERNET id match
					if (hostName.equalsIgnoreCase(mwiInternetBuf.toString())) {
						retVal = true;
					}
				}
			} else {
			// Allow hostnames we cannot validate to pass
				retVal = true;
			}//end do_alt
		}//end hostname length check
		return retVal;
	} // End of isHostIDMatch
}
