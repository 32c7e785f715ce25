package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * InstalledList keeps track of all files and products installed on the machine. It is stored as a zip file in the
 * uninstall directory.
 * 
 */

final class InstalledList {

	// file to store list in
	private static File installedListTxt;
	private static File installedListZip;

	// contains product info
	private static Map productList = Collections.synchronizedMap(new HashMap());

	// highest product number read from file
	private static int largestInitialProductNumber = 0;

	private static Map fileList = Collections.synchronizedMap(new HashMap(20000));

	/**
	 * Captured once when the class loads, so every product added in this run gets the same date
	 * text.
	 */
	private static final String date = new Date().toString();
	private final ResourceBundle sRes = Installer.getResources();
	/**
	 * Static and never reset, so only the first successful updateFile in a run writes. Later calls
	 * do nothing even if the lists changed.
	 */
	private static boolean fileHasBeenUpdated = false;

	// default file version number of the current installer version
	private final String fileFormatVersion = "1.0";

	// current file version number of the product data file
	private String currentFileVersion = fileFormatVersion;

	/**
	 * Initialize the InstalledList. Reads from the existing - current - installed list when it is created.
	 */
	InstalledList() {
		BufferedReader br;
		ZipInputStream zis;
		ZipEntry entry;
		String curLine, version;
		boolean prods = false, files = false;

		try {
			// Every construction replaces the shared static maps, so all static helpers work on
			// the data read by the latest instance.
			productList = new HashMap();
			fileList = new HashMap(20000);
			installedListTxt = new File(util.getDestinationPath() + "uninstall\\productdata.dat");
			installedListZip = new File(util.getDestinationPath() + "uninstall\\productdata");

			// read contents of file for current data into memory
			if (installedListZip.isFile()) {

				zis = new ZipInputStream(new FileInputStream(installedListZip));

				while ((entry = zis.getNextEntry()) != null) {
					// do not process zip entry info
					if (entry.getName().equals("prodinfo")) {
						continue;
					}

					// A ZipInputStream reports end of stream at the end of each entry, so this
					// reader stops at the entry boundary. It is not closed because that would
					// close zis.
					br = new BufferedReader(new InputStreamReader(zis));

					while ((curLine = br.readLine()) != null) {
						// The version line is written as the resource text directly followed by
						// the number, so it is only recognised on reading if that resource text
						// contains a colon. Headers are matched with indexOf, so a data line
						// containing a header text switches sections.
						if (curLine.indexOf(sRes.getString("list.version")) != -1 && curLine.indexOf(":") != -1) {
							currentFileVersion = curLine.substring(curLine.indexOf(":") + 1);
						} else if (curLine.indexOf(sRes.getString("list.products")) != -1) {
							prods = true;
							files = false;
						} else if (curLine.indexOf(sRes.getString("list.files")) != -1) {
							files = true;
							prods = false;
						} else if (prods == true) {
							// A malformed product line throws. The catch below then ends reading,
							// leaving the lists partly filled.
							ProductObj temp = new ProductObj(curLine);
							int curProdNum = temp.getNumber();

							// Static and never lowered, so it keeps the highest number seen over
							// all reads in this run.
							if (curProdNum > largestInitialProductNumber) {
								largestInitialProductNumber = curProdNum;
							}

							productList.put(temp.getName(), temp);
						} else if (files == true && curLine.indexOf(",") != -1) {
							// The key is the text before the first comma, so file names must not
							// contain commas. Lines without a comma are ignored.
							String filename = curLine.substring(0, curLine.indexOf(","));
							FileListObj filelist = new FileListObj(curLine);
							fileList.put(filename, filelist);
						}
					}
				}
				zis.close();
			}
		} catch (Throwable e) {
			MessageBox.exception(e);
		}
	}

	/**
	 * Valid only after an InstalledList has been constructed; before that the field is null.
	 */
	static String getFilePath() {
		return installedListZip.getAbsolutePath();
	}

	/**
	 * Remove product from list when it is uninstalled.
	 * 
	 * @param productName
	 *            name of product that will be removed from list
	 */
	static void removeProductFromList(String productName) {
		// Product numbers are resolved through productList, so this pass must run before the
		// product is removed below; the other order throws on the first lookup.
		ArrayList files = new ArrayList(fileList.values());

		for (int i = 0; i < files.size(); i++) {
			FileListObj currentFile = (FileListObj) files.get(i);
			currentFile.removeProduct(productName);
		}

		productList.remove(productName);
	}

	/**
	 * Remove file and path information after it has been successfully deleted.
	 * 
	 * @param file
	 *            file that will be removed from list
	 */
	static void removeFileFromList(Object file) {
		fileList.remove(file);
	}

	/**
	 * Returns a list of all files associated with productName passed in. Looks at each entry in fileList and looks for
	 * those that are only part of the one product to be uninstalled. Only these files should be deleted.
	 * 
	 * @param productName
	 *            product to get associated file list of.
	 * @return only arraylist of names of files that will be removed from the machine (since there can be multiple paths
	 *         for each file, and another product could be associated with the file)
	 */
	ArrayList getFilesForProduct(String productName) {
		// For MATLAB with an empty file list, absolute paths from listFilesForDir are returned.
		// Otherwise the relative keys stored in fileList are returned.
		ArrayList fileNames = new ArrayList();
		ArrayList tempAll = new ArrayList(fileList.keySet());
		String destPath = util.getDestinationPath();

		// For MATLAB with an empty file list, everything below the destination folder is taken
		if (productName.equalsIgnoreCase("MATLAB") && fileList.isEmpty()) {
			// get all files and folders
			fileNames = listFilesForDir(destPath);
		} else {
			for (int i = 0; i < tempAll.size(); i++) {
				String currentKeyName = (String) tempAll.get(i);
				FileListObj temp = (FileListObj) fileList.get(currentKeyName);
				if (temp.isOnlyPartOfProduct(productName)) {
					fileNames.add(tempAll.get(i));
				}
			}

		}

		return fileNames;
	}

	/**
	 * Recurses through the MATLAB folder to get all sub-files and sub-directories. They are added to the arraylist of
	 * pathnames that is returned.
	 */
	private ArrayList listFilesForDir(String path) {
		ArrayList files = new ArrayList();

		File folder = new File(path);
		// listFiles returns null when path is not a readable directory, so path must be an
		// existing directory.
		File[] allFiles = folder.listFiles();

		for (int i = 0; i < allFiles.length; i++) {
			File f = allFiles[i];

			// The uninstall, flexlm and work folders are not entered; they fall to the else branch
			// and are listed as a single path. Other folders appear only through their contents.
			if (f.isDirectory()
					&& (!f.getName().equalsIgnoreCase("uninstall") && !f.getName().equalsIgnoreCase("flexlm") && !f
							.getName().equalsIgnoreCase("work"))) {
				files.addAll(listFilesForDir(f.getPath()));
			} else {
				files.add(f.getPath());
			}
		}

		return files;
	}

	/**
	 * Adds new entry to product list of product passed in.
	 * 
	 * @param productName
	 *            name of product to be added
	 * @param version
	 *            version of product to be added
	 */
	static void addProductToList(String productName, String version) {
		ProductObj newProd;

		try {
			// An existing product keeps its number and version; adding it again with another
			// version changes nothing.
			ProductObj current = (ProductObj) productList.get(productName);

			// Add product to list if it has not been added yet
			if (current == null) {
				// Takes the smallest unused number from 1 up. With numbers {1, 2, 4} in use this
				// gives 3, so numbers freed by removed products are reused.
				int curProdNum = getNextProductNumber();
				newProd = new ProductObj(curProdNum, productName, version, licenseUtil.getLicenseNo());
				productList.put(productName, newProd);
			}
		} catch (Throwable e) {
			MessageBox.exception(e);
		}
	}

	/**
	 * Returns arraylist of all current products in the list. This is displayed in the list of products in the GUI.
	 * 
	 * @return list of current products
	 */
	static ArrayList getProductNames() {
		ArrayList all = new ArrayList(productList.values());
		ArrayList myTemp = new ArrayList();

		// MATLAB and Simulink come first. The rest follow in HashMap order, which is unspecified.
		if (productList.get("MATLAB") != null) {
			myTemp.add("MATLAB");
		}

		if (productList.get("Simulink") != null) {
			myTemp.add("Simulink");
		}

		for (int i = 0; i < all.size(); i++) {
			ProductObj temp = (ProductObj) all.get(i);
			String curName = temp.getName();
			if (!curName.equalsIgnoreCase("MATLAB") && !curName.equalsIgnoreCase("Simulink")) {
				myTemp.add(curName);
			}
		}

		return myTemp;
	}

	/**
	 * Checks whether product is in productList ArrayList.
	 * 
	 * @param prodname
	 *            name of product to check for
	 * @return true if product is in ArrayList
	 */
	static boolean isInProductList(String prodname) {
		if (productList != null) {
			ArrayList temp = new ArrayList(productList.keySet());
			return temp.contains(prodname);
		} else {
			return false;
		}
	}

	/**
	 * Returns next available product number to use
	 */
	private static int getNextProductNumber() {
		boolean available = false;
		int num = 0;
		ArrayList prods = new ArrayList(productList.values());
		int count = 1;

		// look thru list for first available number
		while (!available) {
			boolean found = false;

			for (int i = 0; i < prods.size() && !found; i++) {
				ProductObj temp = (ProductObj) prods.get(i);
				if (temp.getNumber() == count) {
					found = true;
				}
			}

			if (!found) {
				available = true;
				num = count;
			}

			count++;
		}

		return num;
	}

	/**
	 * Adds file info to existing FileListObj. If no FileListObj exists yet, one is created.
	 * 
	 * @param fileName
	 *            name of file to be added
	 * @param prodName
	 *            name of product associated with fileName
	 */
	static void addFileToList(String fileName, String prodName) {
		try {
			String destPath = util.getDestinationPath();

			// temporary files do not count for uninstall
			if (fileName.startsWith("temp\\") == true) {
				return;
			}

			// Change absolute path name of file to relative path name if path name contains DEST_PATH
			if (fileName.startsWith(destPath)) {
				// Keys are kept relative to the destination path so that deleteAllFiles can prefix
				// it again.
				fileName = fileName.substring(destPath.length());
			}

			// If filename already in list, add this product to the fileList
			if (fileList.containsKey(fileName)) {
				FileListObj temp = (FileListObj) fileList.get(fileName);
				temp.addProduct(prodName);
			}
			// Otherwise, a new FileListObj must be created for this product/file combo
			else {
				// The product must already have been added with addProductToList; otherwise the
				// lookup yields null and the exception is reported.
				ProductObj tempProd = (ProductObj) productList.get(prodName);
				FileListObj tempFile = new FileListObj(tempProd.getNumber());
				fileList.put(fileName, tempFile);
			}
		} catch (Throwable e) {
			MessageBox.exception(e);
		}
	}

	/**
	 * Create zip file and out output product and file info to it.
	 */
	void updateFile() {
		ZipOutputStream zos;
		ZipEntry tempzip;
		StringWriter outString;
		FileListObj tempFile;

		if (fileHasBeenUpdated == false) {
			util.debugLevelOne(sRes.getString("install.list"));
			// When both lists are empty, the zip is deleted and fileHasBeenUpdated stays false.
			if (productList.isEmpty() && fileList.isEmpty()) {
				installedListZip.delete();
			}

			if (!productList.isEmpty() || !fileList.isEmpty()) {
				try {
					outString = new StringWriter();

					// output current file version
					outString.write(sRes.getString("list.version") + fileFormatVersion + "\r\n");

					// output product list entries
					outString.write(sRes.getString("list.products") + "\r\n");
					ArrayList prods = new ArrayList(productList.values());

					// Number the products
					int count = 1;
					// Products are written in ascending number order and gaps are skipped. With
					// numbers 1, 3 and 5 the loop runs 1 to 5 and writes three lines.
					int maxNumber = largestInitialProductNumber;
					for (int y = 0; y < prods.size(); ++y) {
						maxNumber = Math.max(maxNumber, ((ProductObj) prods.get(y)).getNumber());
					}

					while (count <= maxNumber) {
						ProductObj curProd = getProductForNumber(count, prods);
						if (curProd != null) {
							outString.write(curProd.getLine());
						}

						count++;
					}

					// output filelist info
					outString.write(sRes.getString("list.files") + "\r\n");

					ArrayList files = new ArrayList(fileList.keySet());

					for (int i = 0; i < files.size(); i++) {
						Object nxt = files.get(i);
						String currentKeyName = (String) nxt;

						tempFile = (FileListObj) fileList.get(nxt);
						// Each line is the relative name followed by ",n,m" per owning product,
						// the form FileListObj(String) parses. A file with no owners left is
						// written as a bare name, which the reader skips because it has no comma.
						outString.write(currentKeyName + tempFile.getProds() + "\r\n");
					}

					outString.close();

					// Read the collected text back in chunks
					char[] data = new char[4096];
					int count1;
					StringReader stringR = new StringReader(outString.getBuffer().toString());

					// Create output zip file
					File tempList = new File(installedListZip.getPath() + ".tmp");
					zos = new ZipOutputStream(new FileOutputStream(tempList));
					// Uses the default charset, as does the reader in the constructor; both must
					// stay the same for names to read back.
					OutputStreamWriter zipWriter = new OutputStreamWriter(zos);

					// Add file to zip with appropriate name
					tempzip = new ZipEntry(installedListTxt.getName());
					zos.putNextEntry(tempzip);

					// Write each chunk into the zip entry
					while ((count1 = stringR.read(data, 0, 4096)) != -1) {
						zipWriter.write(data, 0, count1);

					}

					// Close streams
					stringR.close();
					zipWriter.flush();
					zos.close();

					// The old zip is removed before the rename. If the rename fails, the new list
					// is left only in the .tmp file, and the IOException message is that file's
					// path.
					installedListZip.delete();
					if (!tempList.renameTo(installedListZip)) {
						throw new IOException(tempList.getPath());
					}

					fileHasBeenUpdated = true;
				} catch (Throwable e) {
					MessageBox.warningAlert(sRes.getString("list.error.title"), sRes.getString("list.error.msg2")
							+ e.getMessage(), 99);
				}
			}

			util.debugLevelOne(sRes.getString("install.list.end"));
		}
	}

	/**
	 * If a given int corresponds to a product, the appropriate ProductObj is returned.
	 * 
	 * @param number
	 *            number associated with product that is trying to find
	 * @param products
	 *            arraylist of all products in the fileList
	 * @return product associated with number. Null if no product exists with that number.
	 */
	private static ProductObj getProductForNumber(int number, ArrayList products) {
		ProductObj temp;

		for (int i = 0; i < products.size(); i++) {
			temp = (ProductObj) products.get(i);

			if (temp.getNumber() == number) {
				return temp;
			}
		}

		return null;
	}

	/**
	 * Checks whether productName is a later verision than version passed in.
	 * 
	 * @param productName
	 *            name of product to get current version of
	 * @param version
	 *            version to check currently installed version against
	 * @return returns 1 if current version is newer than the version passed in, 0 is they are equal, -1 if the
	 *         currently installed version is earlier than the one passed in
	 */
	protected static int compareVersion(String productName, String version) {
		ProductObj current = (ProductObj) productList.get(productName);
		// A product not in the list compares as version "0".
		String curProdVersion = (current == null) ? "0" : current.getVersion();

		return util.compareVersionNumbers(curProdVersion, version);
	}

	/**
	 * Returns the version of the product passed in.
	 * 
	 * @param productName
	 *            name of product to get version of
	 * @return the version of the product passed in or null is product is not found in the list
	 */
	protected static String getVersionOfProduct(String productName) {
		ArrayList prods = new ArrayList(productList.values());
		String version = null;
		ProductObj curProd;

		for (int i = 0; i < prods.size(); i++) {
			curProd = (ProductObj) prods.get(i);

			// Matches the name ignoring case, unlike the exact-case lookups in productList
			// elsewhere.
			if (curProd.getName().equalsIgnoreCase(productName)) {
				version = curProd.getVersion();
				break;
			}
		}

		return version;
	}

	/**
	 * Removes every file of the file list from the destination folder. A file whose deletion throws is reported in
	 * the debug log.
	 */
	static void deleteAllFiles() {
		File temp;
		String destPath = util.getDestinationPath();
		ArrayList files = new ArrayList(fileList.keySet()); // list of files to remove

		// remove all files in fileList
		for (int i = 0; i < files.size(); i++) {
			String curFile = (String) files.get(i);
			String path = destPath + curFile;
			temp = new File(path);

			try {
				// File.delete reports failure by returning false, so only thrown errors reach the
				// log line. Entries stay in fileList either way.
				temp.delete();
			} catch (Throwable e) {
				util.debugLevelZero("Unable to delete " + path);
			}
		}
	}

	/**
	 * Class to store the info for each product that is installed on the machine, and will be listed at the top of the
	 * uninstall list in Installer.
	 * 
	 */
	private static final class ProductObj implements Comparable {
		private String productName;
		private String version;
		private String date;
		private String licenseNumber;
		private int productNumber;
		/**
		 * New products always get 1; loaded products keep the value read from the file.
		 */
		private final int displayInUninstaller;

		/**
		 * Constructs new ProductObj object for product with name passed in as second parameter.
		 * 
		 * @param number
		 *            number of the product
		 * @param prodName
		 *            name of product
		 * @param version
		 *            version of the product being installed
		 * @param licenseNumber
		 *            the license number associated with this product
		 */
		private ProductObj(int number, String prodName, String version, String licenseNumber) {
			this.productNumber = number;
			this.productName = prodName;
			this.version = version;
			this.date = InstalledList.date;
			this.licenseNumber = licenseNumber;
			this.displayInUninstaller = 1;
		}

		/**
		 * Constructs ProductObj with info read from the productdata.dat file
		 * 
		 * @param fileInfo
		 *            line from productdata.dat with product info on it
		 */
		private ProductObj(String fileInfo) {
			// Fields are num,name,version,date,license,display. Each is taken only while a comma
			// remains, so "2,Simulink,7.1,D,L,1" fills all six. A missing field stays null and is
			// written back as "null".
			String strToProcess = fileInfo;
			int index;

			if (strToProcess.indexOf(",") != -1) {
				index = strToProcess.indexOf(",");
				String num = strToProcess.substring(0, index);
				productNumber = new Integer(num).intValue();
				strToProcess = strToProcess.substring(index + 1);
			}

			if (strToProcess.indexOf(",") != -1) {
				index = strToProcess.indexOf(",");
				productName = strToProcess.substring(0, index);
				strToProcess = strToProcess.substring(index + 1);
			}

			if (strToProcess.indexOf(",") != -1) {
				index = strToProcess.indexOf(",");
				version = strToProcess.substring(0, index);
				strToProcess = strToProcess.substring(index + 1);
			}

			if (strToProcess.indexOf(",") != -1) {
				index = strToProcess.indexOf(",");
				date = strToProcess.substring(0, index);
				strToProcess = strToProcess.substring(index + 1);
			}

			if (strToProcess.indexOf(",") != -1) {
				index = strToProcess.indexOf(",");
				licenseNumber = strToProcess.substring(0, index);
				strToProcess = strToProcess.substring(index + 1);
			}

			// The last segment must be an integer, or construction throws.
			Integer temp = new Integer(strToProcess);
			displayInUninstaller = temp.intValue();
		}

		public final String getName() {
			return productName;
		}

		public final int getNumber() {
			return productNumber;
		}

		private final String getVersion() {
			return version;
		}

		/**
		 * Create string to save with product info in the product data file
		 */
		private final String getLine() {
			// num,prodname,version,date,licensenumber,displayInUninstaller
			return (new Integer(productNumber).toString() + "," + productName + "," + version + "," + date + ","
					+ licenseNumber + "," + displayInUninstaller + "\r\n");
		}

		/**
		 * Compares ProductObjs by product name
		 * 
		 * @see Comparable#compareTo(Object)
		 */
		public final int compareTo(Object arg0) {
			ProductObj temp = (ProductObj) arg0;
			String name = this.getName();
			String testThis = temp.getName();
			return name.compareTo(testThis);
		}
	}

	/**
	 * Class to store file path and product info for the list of files at the end of the product data file.
	 */
	private static final class FileListObj {
		private final ArrayList productNumbers;

		/**
		 * Constructs new FileListObj for the product number passed in.
		 * 
		 * @param prodNum
		 *            number of the product that uses the file
		 */
		private FileListObj(int prodNum) {
			productNumbers = new ArrayList(1);
			productNumbers.add(new Integer(prodNum));
		}

		/**
		 * Constructs new FileListObj from file info passed in.
		 * 
		 * @param file
		 *            line of file information. NOTE: the file info passed in needs to include ",num,num" at the end
		 *            of it, or it will throw an error!!!!
		 */
		private FileListObj(String file) {
			// The numbers after the first comma become the owners, so "bin\a.dll,1,3" gives [1,
			// 3]. Any part that is not an integer throws, and repeated numbers are kept.
			String temp = file.substring(file.indexOf(",") + 1);
			productNumbers = new ArrayList(1);

			if (temp.indexOf(",") != -1) {
				while (temp.indexOf(",") != -1) {
					String num = temp.substring(0, temp.indexOf(","));
					productNumbers.add(new Integer(num));
					temp = temp.substring(temp.indexOf(",") + 1);
				}

				productNumbers.add(new Integer(temp));
			} else {
				productNumbers.add(new Integer(temp));
			}
		}

		/**
		 * Return string to save product numbers to file.
		 */
		private final String getProds() {
			StringBuffer prods = new StringBuffer();

			for (int i = 0; i < productNumbers.size(); i++) {
				prods.append("," + productNumbers.get(i).toString());
			}

			return prods.toString();
		}

		/**
		 * Adds product to existing fileListObj. If the product is already in the list for this fileListObj, this
		 * function has no effect.
		 * 
		 * @param newProdname
		 *            name of product to add
		 */
		private final void addProduct(String newProdname) {
			// check to see if already in list
			ProductObj current = (ProductObj) productList.get(newProdname);
			Integer newProdNum = new Integer(current.getNumber());

			// add product to list only if it has not been added yet
			if (!productNumbers.contains(newProdNum)) {
				productNumbers.add(newProdNum);
			}
		}

		/**
		 * Checks if file represented by this object belongs only to the given product.
		 * 
		 * @return true if the file related to this object only belongs to that one product
		 */
		private final boolean isOnlyPartOfProduct(String productName) {
			// Only files with exactly one owner qualify, so a file with no owners left is never
			// returned. The product must be in productList.
			if (productNumbers.size() == 1) {
				ProductObj tempProd = (ProductObj) productList.get(productName);
				return productNumbers.contains(new Integer(tempProd.getNumber()));
			}

			return false;
		}

		private final void removeProduct(String productToRemove) {
			ProductObj current = (ProductObj) productList.get(productToRemove);
			Integer productNum = new Integer(current.getNumber());
			// Removes only the first occurrence of the number.
			int index = productNumbers.indexOf(productNum);
			if (index != -1) {
				productNumbers.remove(index);
			}
		}

	}
}
