package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class manages the list of everything that's installed
 * on the machine.
 */
final class InstalledList {

	private static File installedListTxt;
	private static File installedListZip;
	private static Map productList;
	private static int largestInitialProductNumber;
	/**
	 * List of the files that we've added. The key is the filename relative to
	 * the instdir, for example "bin\win32\MATLAB.exe". The values are FileListObj's. 
	 */
	private static Map fileList;
	private static ArrayList dirList;
	private static final String date = (new Date()).toString();
	private final ResourceBundle sRes = Installer.getResources();
	private static boolean fileHasBeenStarted = false;
	private static boolean fileHasBeenUpdated = false;
	private final String fileFormatVersion = "1.2"; // Value to be written into installed files
	private String currentFileVersion = "1.0"; // Version of installed_list file
	
	/**
	 * Constructor.
	 */
	InstalledList() {
		try {            
			// These are static and replaced on each construction, so every static method works on
			// whatever the latest instance loaded. The maps are synchronized because
			// FileListWriter reads them on a SwingWorker thread.
			productList = Collections.synchronizedMap(new HashMap());
			fileList = Collections.synchronizedMap(new HashMap(20000));
			dirList = new ArrayList();
			installedListTxt = new File(util.getDestinationPath() + "uninstall\\productdata.dat");
			installedListZip = new File(util.getDestinationPath() + "uninstall\\productdata");
			// Read in the installed zip file, if it exists.
			// If it exists, need to read it and set productList and fileList.
			// tmode =  0 if this line is a product line
			//       =  1 if this line is a file line
			//       =  2 if this line is a dir line
			int tmode = 0;
			if (installedListZip.isFile()){
				ZipInputStream zip = new ZipInputStream(new FileInputStream(installedListZip));
				ZipEntry zipEnt;
				while ((zipEnt = zip.getNextEntry()) != null) { 
					// Every entry except "prodinfo" is read as list text; tmode is not reset
					// between entries, so a section carries over into the next entry.
					if (!zipEnt.getName().equals("prodinfo")){
						BufferedReader buff = new BufferedReader(new InputStreamReader(zip));
						String line;
						while ((line = buff.readLine()) != null) {
							// The version and section header tests must come before the data
							// branches, or a header line would be parsed as a product, file or dir
							// line. The version is the text after the first colon.
							if (line.indexOf(sRes.getString("list.version")) != -1 && line.indexOf(":") != -1){
								currentFileVersion = line.substring(line.indexOf(":")+1);
							} else if (line.indexOf(sRes.getString("list.products")) != -1){
								tmode = 0;
							} else if (line.indexOf(sRes.getString("list.files")) != -1){
								tmode = 1;
							} else if (line.indexOf(sRes.getString("list.dirs")) != -1){
								tmode = 2;
							} else if (tmode == 0){
								final ProductObj temp = new ProductObj(line);
								final int fl = temp.getNumber();
								if (fl > InstalledList.largestInitialProductNumber){
									largestInitialProductNumber = fl;
								}
								productList.put(temp.getName(),temp);
							} else if (tmode == 1 && line.indexOf(",") != -1){
								final String tmpStr = line.substring(0,line.indexOf(","));
								final FileListObj tmpFile = new FileListObj(line);
								fileList.put(tmpStr,tmpFile);
							} else if (tmode == 2){
								dirList.add(line);
							}
						}//while
					}//if
				}
				zip.close();
				// check to make sure we're dealing with the right format.
				if (util.compareVersionNumbers(currentFileVersion, fileFormatVersion) > 0){
					MessageBox.warningAlert(sRes.getString("list.error.title"),sRes.getString("list.warning.version"),99);
				}
			} //if file exists.
		} catch(Throwable exc)	{
			MessageBox.exception(exc);
		}
	}
	
	/**
	 * Method to get the absolute file path of the installed_list file
	 * @return the file used to store installed_list data
	 */
	static String getFilePath() {
		return InstalledList.installedListZip.getAbsolutePath();
	}
	
	/**
	 * Removes a product from the list of installed products.
	 * @param prod The product to remove.
	 */
	static void removeProductFromList(final String prod) {
		final ArrayList temps = new ArrayList(fileList.values());
		for (int k = 0; k < temps.size(); ++k) {
			FileListObj temp = (FileListObj) temps.get(k);
			temp.removeProduct(prod);
		}
		// File entries must drop the product first, because FileListObj.removeProduct finds the
		// product number through productList; once the product is gone from the map, that lookup
		// returns null and the number stays on every file.
		productList.remove(prod);
	}
	
	/**
	 * Removes a file from the list of installed files.
	 * Expects the file path relative to the destination directory.
	 * @param keyValue The file to remove.
	 */
	static void removeFileFromList(final Object keyValue) {
		fileList.remove(keyValue);
	}
	
	/**
	 * Deletes empty directories and then removes them from the dir list.
	 */
	static void deleteEmptyDirs() {
		// Walks backwards so remove(i) never shifts an entry that has not been visited yet.
		for (int i = InstalledList.dirList.size() - 1; i > -1; i--) {
			final File tempDir = new File(util.getDestinationPath() + (String) dirList.get(i));
			if (tempDir.isDirectory()) {
				util.setFileWriteable(tempDir, true);
				// File.delete removes only an empty directory, so a directory that still holds
				// files stays on disk and in dirList.
				tempDir.delete();
			}
			// The entry is also dropped when the directory was already gone or was never created.
			if (!tempDir.isDirectory()) {
				dirList.remove(i);
			}		
		}
	}
	
	/**
	 * Finds files that are part of the product only and returns a list of them.
	 * The strings in the returned list are relative paths.
	 */
	static ArrayList getFilesForProduct(final String prodName) {
		final ArrayList toReturn = new ArrayList();
		final ArrayList temps = new ArrayList(fileList.keySet());
		for (int i = 0; i < temps.size(); ++i) {
			final Object keyobj = temps.get(i);
			final String tmpString = (String) keyobj;
			final FileListObj tmpFL = (FileListObj) fileList.get(tmpString);
			if (tmpFL.isOnlyPartOfProduct(prodName)) {
				toReturn.add(keyobj);
			}
		}
		return toReturn;
	}
	
	/**
	 * Adds a product to the list, replacing an existing entry of the same
	 * name and keeping its product number.
	 */
	static void addProductToList(final productItem inItem) {
		final String name = inItem.getDisplayName();
		try {
        	// Reusing the old number keeps the file entries that already point at this product
        	// valid.
        	final ProductObj tmpPO = (ProductObj) productList.get(name);
			int max;
        	if (tmpPO != null) {
				productList.remove(name);
				max = tmpPO.getNumber();
			} else {
				max = getNextProductNumber();
			}
			final ProductObj po = new ProductObj(max, inItem);
			productList.put(name, po);
		} catch (Throwable e) {
			MessageBox.exception(e);
		}
	}
	
	/**
	 * Returns the names of the installed products, with the license manager,
	 * MATLAB and Simulink first.
	 */
	static ArrayList getProductNames(){
		final ArrayList temps = new ArrayList(productList.values()); 
		final ArrayList names = new ArrayList();
		String lmRes = Installer.getResources().getString("productname.flexlm");
		String tmpProd;
		// The license manager, MATLAB and Simulink come first in that order; the rest follow in
		// HashMap order, which is unspecified.
		if (productList.get(lmRes) != null){
			names.add(lmRes);
		}
		if (productList.get("MATLAB") != null){
			names.add("MATLAB");
		}
		if (productList.get("Simulink") != null){
			names.add("Simulink");
		}
		for (int y = 0; y < temps.size(); ++y){
			final ProductObj tmpPo = (ProductObj) temps.get(y);
			tmpProd = tmpPo.getName();
			if (!tmpProd.equalsIgnoreCase(lmRes) && 
				!tmpProd.equalsIgnoreCase("MATLAB") &&
				!tmpProd.equalsIgnoreCase("Simulink") ){
					names.add(tmpProd);
			}
		}
		return names;
	}
		
	/**
	 * Report if a given product name is in the product list or not.
	 * 
	 * @param name The name of the product to check for.
	 * @return boolean The state of the product.
	 */
	static boolean isInProductList(final String name) {
		if (productList != null) {
			final Collection c = new ArrayList(productList.keySet());
			return c.contains(name);
		}
		return false;
	}

	/**
	 * Report if a given product name is in the product list or not.
	 * 
	 * @param name The name of the product to check for.
	 * @return boolean The state of the product.
	 */
	static boolean isInProductList(final String name, final int bit, final String ver, final String rel) {
		// Only counts as installed if the installed version is the same or later
		if (productList != null) {
			final Collection c = new ArrayList(productList.keySet());
			if (c.contains(name)){
				final ProductObj p = (ProductObj) productList.get(name);
				final String version = p.getVersion();
				final String release = p.getRelease();
				final int bitNum = p.getBitNumber();
				// A bit of -1 matches any bit number. The version matches when the installed
				// version is the same or later (compare result 0 or 1), and the release must match
				// ignoring case.
				boolean bitMatch = (bit == -1 || bitNum == bit);
				boolean verMatch = (util.compareVersionNumbers(version,ver) > -1);
				boolean relMatch = (rel.equalsIgnoreCase(release)); 
				return (bitMatch && verMatch && relMatch);
			} 
		}
		return false;
	}
	
	/**
	 *  Returns the next available positive integer for a product number.
	 *  
	 * @return int minimum positive integer not taken as a product number
	 */
	private static int getNextProductNumber(){
		// Returns the smallest positive number not in use. For example, with numbers {1, 2, 4} it
		// returns 3, and with none it returns 1. The loop ends because the product set is finite.
		int toReturn = 0;
		final ArrayList temps = new ArrayList(productList.values());
		int i = 1;
		while (toReturn == 0){
			// does prods contain i?
			boolean inIt = false;
			for (int j = 0; j < temps.size() && inIt == false; j++){
				ProductObj tmpO = (ProductObj) temps.get(j);
				if (tmpO.getNumber() == i){
					inIt = true;	
				}
			}	
			if (!inIt){
				toReturn = i;
			}
			i++;
		}
		return toReturn;
	}
	
	/**
	 * Adds a file to the list of files that have been installed.
	 * The file is stored relative to the destination directory. Will add
	 * to list or append dependency info as needed. The product must already
	 * be in the product list. Paths starting with 'temp\' are ignored.
	 */
	static void addFileToList(String absFile, final String product) {
		
		try { 			
			final String instDir = util.getDestinationPath();
			
			// The "temp\" test is applied to the path as passed in, before the destination prefix
			// is stripped.
			if (!absFile.startsWith("temp\\")) {
				
				final String file;
				if (absFile.startsWith(instDir)) {
					file = absFile.substring(instDir.length());
				} else {
					file = absFile;
				}
				
		   		final FileListObj tmpFileListObj;
				if (fileList.containsKey(file)) {
					tmpFileListObj = (FileListObj) fileList.get(file);
					tmpFileListObj.addProduct(product);
				} else {
					final ProductObj po = (ProductObj) productList.get(product);
					tmpFileListObj = new FileListObj(po.getNumber());
					fileList.put(file, tmpFileListObj);
				}
			}
		} catch (Throwable e) {
			MessageBox.exception(e);
		}
	}
	
	/**
	 * Adds a dir to the list of dirs that have been installed.
	 * Expects a full file path.
	 */
	static void addDirToList(final String absDir) {
		String dir;
		// Dirs whose path does not contain the destination path are ignored, and duplicates are
		// added only once.
		if (absDir.indexOf(util.getDestinationPath()) > -1) {
			dir = absDir.substring(util.getDestinationPath().length());	
			if (!dirList.contains(dir)) {
				dirList.add(dir);
			}
		}
	}
	
	private class FileListWriter extends SwingWorker {
		public Object construct() {
			
			// fileHasBeenUpdated is static and never cleared, so after one successful or empty
			// write, later calls do nothing. After a failed write it stays false and isWriting
			// keeps returning true.
			if (fileHasBeenUpdated) {
				return null;
			}
			
			util.debugLevelOne(sRes.getString("install.list"));
			
			// The old zip is removed first, so when both lists are empty no list file remains on
			// disk.
			installedListZip.delete();
			if (fileList.isEmpty() && dirList.isEmpty()){
				//nothing to write
				fileHasBeenUpdated = true;
			} else {
				
				try {
					
					// Make sure directory exists
					installedListZip.getParentFile().mkdirs(); 

					final StringWriter buff = new StringWriter();
					buff.write(sRes.getString("list.version") + fileFormatVersion + "\r\n");
					buff.write(sRes.getString("list.products") + "\r\n");

					final ArrayList temps = new ArrayList(productList.values());

					// Products are written out in numerical order
					int maxNumber = largestInitialProductNumber;
					for (int y = 0; y < temps.size(); ++y) {
						maxNumber = Math.max(maxNumber, ((ProductObj) temps.get(y)).getNumber());
					}
					for (int x = 1; x <= maxNumber; ++x) {
						ProductObj po = getProductForNumber(x, temps);
						if (po != null) {
							buff.write(po.getLine());
						}
					}
					
					buff.write(sRes.getString("list.files") + "\r\n");

					final ArrayList arrStr = new ArrayList(fileList.keySet());
					for (int xx = 0; xx < arrStr.size(); xx++) {
						Object temp = arrStr.get(xx);
						// Each line is the key followed by ",n,m" from getProds, which is the form
						// FileListObj(String) parses back.
						buff.write(temp + ((FileListObj) fileList.get(temp)).getProds() + "\r\n");

					}
					buff.write(sRes.getString("list.dirs") + "\r\n");
					for (int xx = 0; xx < dirList.size(); xx++) {
						buff.write((String) dirList.get(xx) + "\r\n");
					}
					buff.close();
					// Copy the text in 4096-char chunks into the zip file
					final char[] bitBucket = new char[4096];
					final StringReader sfr = new StringReader(buff.getBuffer().toString());
					int bytesRead;
					final ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(installedListZip));
					// There is a single entry named after productdata.dat; the reader accepts any
					// entry name other than "prodinfo".
					zout.putNextEntry(new ZipEntry(installedListTxt.getName()));

					while ((bytesRead = sfr.read(bitBucket, 0, bitBucket.length)) != -1) {
						// getBytes uses the platform default charset, the same one the reader's
						// InputStreamReader decodes with.
						zout.write((new String(bitBucket, 0, bytesRead)).getBytes());
					}

					sfr.close();
					zout.close();
				
					fileHasBeenUpdated = true;
				} catch (Throwable e) {
					MessageBox.warningAlert(sRes.getString("list.error.title"), sRes
							.getString("list.error.msg2")
							+ e.getMessage(), 99);
				}
				
			}
			
			util.debugLevelOne(sRes.getString("install.list.end"));
			
			return null;
		}
	}
	
	/**
	 * Writes the installed list to a file.
	 */
	void updateFile() {
		// Set before start so that isWriting reports true as soon as the worker is launched.
		fileHasBeenStarted = true;
		final FileListWriter flw = new FileListWriter();
		flw.start();
	}
	
	private static ProductObj getProductForNumber(final int num, final ArrayList temps) {
		for (int x = 0; x < temps.size(); ++x) {
			final ProductObj po = (ProductObj) temps.get(x);
			if (po.getNumber() == num) {
				return po;
			}
		}
		return null;
	}
	
	/**
	 * Compares the version of the given productItem with the given value.
	 * This method assumes that the version numbers have the same format.
	 * @param productItem item to compare with
	 * @param verNum to compare against
	 * @return < 0 if the verNum is greater.
	 */	
	protected static int compareVersion(final String productItem, final String verNum){
		final String ver;
		if (InstalledList.productList.containsKey(productItem)) {
			ver = ((ProductObj) productList.get(productItem)).getVersion();
		} else {
			// A product that is not listed compares as version "0".
			ver = "0";
		}
		int comp = util.compareVersionNumbers(ver, verNum);
		return (comp);
	}
	/**
	 * Gets a version number for the given products name or returns null
	 * @param String product name
	 * @return String version number or null if product not found
	 */	
	protected static String getVersionOfProduct(final String productName){
		String toReturn = null;
		final ArrayList temps = new ArrayList(productList.values());
		for (int x = 0; x < temps.size(); ++x) {
			final ProductObj po = (ProductObj) temps.get(x);
			// The name match ignores case here, unlike the exact map lookups in the other methods.
			if (po.getName().equalsIgnoreCase(productName)){
				toReturn = po.getVersion();	
				break;	
			}
		}
		return toReturn;
	}

	static void deleteAllFiles(){
		final String instDir = util.getDestinationPath();
		String delPath;
		
		final ArrayList arrStr = new ArrayList(fileList.keySet());
		
		for (int xx = 0; xx < arrStr.size(); xx++) {
			delPath = instDir + ((String) arrStr.get(xx));
			
			try {
				final File tmp = new File(delPath);
				// A failed delete only returns false; the catch logs only exceptions thrown along
				// the way.
				tmp.delete();
			} catch (Throwable exc)	{
				util.debugLevelZero(Installer.getResources().getString("install.delete") + " " + delPath);
			}						
		}
	}
	
	/**
	 * Gets the dependencies for the given product.
	 * @param String product name, which must be in the product list
	 * @return ArrayList with product dependencies
	 */		
	ArrayList getDependenciesForProduct(String productName){
		ProductObj tempProd = (ProductObj) (productList.get(productName));
		return tempProd.getDependencies();
	}
	
	/**
	 * 
	 * @return boolean on if we are in the process or writing the installedList
	 */
	boolean isWriting(){
		if (fileHasBeenStarted){
			return !fileHasBeenUpdated;	
		} else {
		 return false;
		}
	}

	/**
	 * 
	 * @return int for the space taken for the given product
	 */
	int getSpaceTakenByProduct(final String product){
		ProductObj tempProd = (ProductObj) (productList.get(product));
		return tempProd.getSpace();	
	}

	/**
	 * Method to update the license number of the given product if it exists.
	 * @param String product name to be updated
	 * @param String the new license number 
	 */
	void updateProductsLicenseNumber(final String thisProduct, final String licenseNo){
		final ProductObj tempProd = (ProductObj) (productList.get(thisProduct));
		if (tempProd != null){
			tempProd.setLicenseNumber(licenseNo);
		}
	}
	/**
	 * A little object to hold the information we need to store for a product.
	 */
	private static final class ProductObj implements Comparable {
		
		private String productName;
		private String version;

		private String date;

		private String licenseNumber;
		private int productNumber;
		private int bitNumber = -1;
		private String release = "";
		private String dependencyString = "";
		private ArrayList dependencies = new ArrayList();
		private int space = 0;

		private int displayInUninstaller = 1;
		
		/**
		 * Constructor for creating new product object from
		 * an installed product.
		 */
		private ProductObj (final int n, final productItem pi){
			productNumber = n;
			productName = pi.getDisplayName();
			version = pi.getVersion();
			date = InstalledList.date;
			licenseNumber = licenseUtil.getLicenseNo();
			bitNumber = pi.getBitNumber();
			release = pi.getRelease();
			dependencyString = pi.getDependencyString();
			space = pi.getSpace();
		}
		
		/**
		 * Constructor to create product list from existing string.
		 */
		private ProductObj (final String n){
			// Fields are comma separated in this order: number, name, version, date, license,
			// display flag, bit, release, dependency string, space. Missing trailing fields keep
			// their defaults, fields past the tenth are ignored, and no field may contain a comma.
			String tmpLine = n;
			int i = 0;
			while (tmpLine != ""){
				String tmpS;
				if (tmpLine.indexOf(",") != -1){
					final int in = tmpLine.indexOf(",");
					tmpS = tmpLine.substring(0,in);
					tmpLine = tmpLine.substring(in+1);	
				} else {
				    tmpS = tmpLine;
					tmpLine = "";		
				}
				if (i == 0) {
					// A non-numeric number field throws, which stops the load in the InstalledList
					// constructor and shows the exception box.
					productNumber = new Integer(tmpS).intValue();
				} else if (i == 1){
					productName = tmpS;
				} else if (i == 2){
					version = tmpS;
				} else if (i == 3){
					date = tmpS;
				} else if (i == 4){
					licenseNumber = tmpS;
				} else if (i == 5){
					displayInUninstaller = new Integer(tmpS).intValue();	
				} else if (i == 6){
					bitNumber = new Integer(tmpS).intValue();	
				} else if (i == 7){
					release = tmpS;
				} else if (i == 8){
					dependencyString = tmpS;	
				} else if (i == 9){
					space = new Integer(tmpS).intValue();	
				} 
				
				i++;		
			}//wend
		}//end constructor.
		
		/**
		 * Returns the name of the product.
		 */
		public final String getName() {
			return productName;
		}
				
		/**
		 * Returns the product number.
		 */		
		public final int getNumber() {
			return productNumber;
		}


		/**
		 * Returns the version of the product.
		 */	
		private final String getVersion(){
			return version;	
		}
		
		/**
		 * Returns the release of the product.
		 */	
		private final String getRelease(){
			return release;	
		}
		
		/**
		 * Returns the dependencies of the product if they exists
		 */	
		ArrayList getDependencies(){
			// The list is parsed once and then cached. Items are separated by ';' and each has the
			// form "bit:name:ver", with '_' in the name standing for a space. For example,
			// "0:Some_Tool:2.1" gives bit 0, name "Some Tool" and version "2.1".
			if (dependencies.isEmpty() && !dependencyString.equals("")){
				//populate dependencies;
				final String[] tempDeps = dependencyString.split(";");
				for (int x = 0; x < tempDeps.length; x++){
					final String toParse = tempDeps[x];
					final String[] parseParts = toParse.split(":");
					final int bit = (new Integer(parseParts[0])).intValue();
					final String name = parseParts[1].replace('_',' ');
					
					final String ver = parseParts[2];
					
					Dependency tempDep = DependencyArray.getInstance().getDependency(name, bit, ver);
					dependencies.add(tempDep);	
				}//end for loop
			}
			return dependencies;	
		}
		
		/**
		 * Returns the space the product takes up
		 * @return int number of bytes
		 */	
		int getSpace(){
			return space;	
		}
		
		/**
		 * Returns a line to be written to the file.
		 */		
		private final String getLine(){
			// The field order must stay the same as the order the string constructor parses.
			return new StringBuffer()
				.append(new Integer(productNumber).toString())
				.append(",")
				.append(productName)
				.append(",")
				.append(version)
				.append(",")
				.append(date)
				.append(",")
				.append(licenseNumber)
				.append(",")
				.append(new Integer(displayInUninstaller).toString())
				.append(",")
				.append(new Integer(bitNumber).toString())
				.append(",")
				.append(release)
				.append(",")
				.append(dependencyString)
				.append(",")
				.append(space)
				.append("\r\n")
				.toString();
		}
		
		/**
		 * Implementation of comparable.
		 */		
		public final int compareTo(final Object o) {
			final ProductObj p2 = (ProductObj) o;
			return this.getName().compareTo(p2.getName());
		}
		
		/**
		 * Method to retrieve the bitNumber of the product in the product list.
		 * @return int bitNumber
		 */
		int getBitNumber(){
			return this.bitNumber;
		}

		/**
		 * Method to set the license number of the product in the product list.
		 * @param inlicense the new license number
		 */
		void setLicenseNumber(final String inlicense){
			this.licenseNumber = inlicense;
		}

		
	}
	
	/**
	 * A little object to hold the information we need to store for a file.
	 */
	private static final class FileListObj {
		
		private final ArrayList productNumbers;
		
		/**
		 * Constructor.
		 */
		private FileListObj(final int prodNum){
			productNumbers = new ArrayList(1);
			productNumbers.add(new Integer(prodNum));
		}
		
		private FileListObj(final String orgLine) {
			// Everything before the first comma is the path; the rest is a list of comma-separated
			// product numbers. For example, "bin\x.exe,1,4" gives [1, 4].
			String tmpLine = orgLine.substring(orgLine.indexOf(",") + 1);
			productNumbers = new ArrayList(1);
			int in;
			String prod;
			if (tmpLine.indexOf(",") != -1) {
				while (tmpLine.indexOf(",") != -1) {
					in = tmpLine.indexOf(",");
					prod = tmpLine.substring(0, in);
					productNumbers.add(new Integer(prod));
					tmpLine = tmpLine.substring(tmpLine.indexOf(",") + 1);
				}
				productNumbers.add(new Integer(tmpLine));
			} else {
				productNumbers.add(new Integer(tmpLine));
			}
		}
		
		private final String getProds() {
			StringBuffer toReturn = new StringBuffer();
			for (int i = 0; i < productNumbers.size(); ++i){
				toReturn.append("," + ((Integer) productNumbers.get(i)).toString());
			}
			return toReturn.toString();
		}
		
		private final void addProduct(final String prodName) {
			final ProductObj temp = (ProductObj) productList.get(prodName);
			final Integer pn = new Integer(temp.getNumber());
			// A file never lists the same product number twice.
			if (!productNumbers.contains(pn)) {
				productNumbers.add(pn);
			}
		}
		
		private final boolean isOnlyPartOfProduct(final String prodName) {
			final ProductObj temp = (ProductObj) productList.get(prodName);
			// True only when exactly one product uses the file and that product is prodName.
			if (productNumbers.size() == 1 && temp != null) {
				final Integer pn = new Integer(temp.getNumber());
				return productNumbers.contains(pn);
			} else {
				return false;
			}
		}
		
		/**
		 * Removes a product from the list of products that have the
		 * pointer to a certain file.
		 * @param prodName
		 */		
		private final void removeProduct(final String prodName) {
			final ProductObj temp = (ProductObj) InstalledList.productList.get(prodName);
			if (temp != null) {
				final Integer pn = new Integer(temp.getNumber());
				final int indloc = productNumbers.indexOf(pn);
				if (indloc != -1){
					// This is remove(int), which removes by position, so the Integer is first
					// turned into an index with indexOf; passing pn directly would treat it as an
					// index.
					productNumbers.remove(indloc);
				}
			}
		}
	}
}
