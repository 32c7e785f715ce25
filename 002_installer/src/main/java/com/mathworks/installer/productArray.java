package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class encapsulates the products array.
 * It also has global static variables related to products.
 */
final class productArray {
    // This class is a singleton class:
    private static  productArray ourInstance = null;

    /**
     * Fixed capacity of 750. Only the first size slots hold accepted items, and the slot at size
     * may hold a rejected item until the next one overwrites it.
     */
    private static final productItem products[] = new productItem[750];
    private static  int    size = 0;
    /**
     * These cursors are static and shared. index drives FindProductByNumber and nextProd drives
     * FindNextProduct, so a search of one kind started inside another of the same kind moves its
     * position.
     */
    private static  int    index = 0;
    private static  int    nextProd = 0;
    static final int CreateStatus = 0;
    static   String  errTitle;
    static   String errMsg;


    // This class is part of a singleton pattern.
    // The instance variable will be a 'productArray'
    // object when the first object calls 'getInstance()'
    public static synchronized productArray getInstance() {
        if (ourInstance == null) {
            ourInstance = new productArray();
        }
        return ourInstance;
    }

    // Fills in products[] when the single instance is created.
    private productArray() {
        if (util.isWebInstall()) {
            if (licenseUtil.isStudent()) {
                // Student installs look for product zips in the parent of the source directory.
                // Every web install also scans the archive path.
                findProductItemsIn(new File(util.getSourcePath() + "..\\"));
            } else {
                findProductItemsIn(new File(util.getSourcePath()));
            }
            findProductItemsIn(new File(util.getArchivePath()));
        } else { // CD or disk install
            createProductItemsFromMatinfo();
        }
    }

    /** findProductItemsIn
     * Searches the location given by directory
     * to find products which should be represented by this installer.
     * Products found in this location are added to the array of product items.
     */
    private static void findProductItemsIn(final File directory) {
        if (directory.isDirectory()) {
        	//find all products in the directory
            String[] list = directory.list();
            for (int i=0; i<list.length; i++) {
                File next = new File(
                		directory.getAbsolutePath() + File.separator + list[i]);
                // If the entry is a zip file, continue
                if (next.isFile() && next.getName().endsWith(".zip")) {
                    try {
                        ZipInputStream zip =
                          new ZipInputStream (new FileInputStream(next));
                        ZipEntry ze;

                        while ((ze = zip.getNextEntry()) != null) {
                        	//if this zipped product contains prodinfo.enc save the 'next' File
                            if (ze.getName().equalsIgnoreCase("prodinfo.enc")) {
                            	products[size] = new productItem(next);

                                //only set this if we actually have something
                                //in the array - Successful() checks validity
                                if(products[size].Successful()) {
                                    size++;
                                }
                                break;
                            }
                        }//end while read zipped files
                        zip.close();
                    } catch (Throwable ex) {
                        // An error in one zip is reported, and the scan continues with the next
                        // file.
                        MessageBox.exception(ex);
                    }
                }
            }//end for i
        }
    }//end findProductItemsIn(File directory)


    /**
     * Construct an array of products from the encoded matinfo file
     */
    private static void createProductItemsFromMatinfo() {
        StringBuffer matinfo = new StringBuffer();
        try {
            String filePath = util.getSourcePath() + "matinfo.enc";
            mwinstall.DecodeBuffer(filePath, matinfo);
            BufferedReader buf = new BufferedReader(
                new CharArrayReader(matinfo.toString().toCharArray()));
            String line;
            while ((line = buf.readLine()) != null) {
                // trim the whitespaces from the ends
                // A line that is all whitespace should be ignored.
                // A line that starts with a letter should be ignored.
                line = line.trim();
                if (line.length() > 0) {
                    // The first non-whitespace character must be a digit.
                    char leadChar = line.charAt(0);
                    // Only lines starting with a digit are product records. A decode or read error
                    // stops the scan but keeps products already added.
                    if (leadChar >= '0' && leadChar <= '9') {
                        products[size] = new productItem();
                        products[size].setUpData(line);
                        if (products[size].Successful()) {
                            size++;
                        }
                    }
                }
            } //end while has more lines in matinfo
            buf.close();
        } catch (Throwable ex) {
            MessageBox.exception(ex);
        }
    }



    static productItem FindProductByNumber(int productNo, String command) {
        productItem  printItem = null;
        try {
            // Any command other than "first" resumes after the previous match. Example with
            // product 1 in slots 0 and 3: "first" returns slot 0, the next call slot 3, and the
            // one after that null.
            if (command.equals("first")) {
            	// Start at beginning of the array
                index = 0;
            }

            while(index < size){
                if (productNo == products[index].bitNo) {
                    printItem = products[index];
                    ++index;
                	break;
                }
                ++index; // advance for next search
            }
            return printItem;
        } catch (Throwable ex) {
            MessageBox.exception(ex);
        }
        return printItem;
    }


    static productItem FindLicenseManagerProductItem() {
		for(int index=0;index<size;index++) {
			// Matched by exact display name.
			if (products[index].displayName.equals("License Manager")){
				return products[index];
			}
		}
        return null;
	}


	static productItem FindNextProduct(String command){
		// Find the next product in the set
        // of products found in the source directory
		// If there are no more products, return null.
		if (command.equals("first")) {
			// "first" returns slot 0 without advancing, so the following "next" returns slot 0
			// again. getLastCD only takes a maximum, so the repeat does not change its result.
			nextProd = 0;
            return products[nextProd];
        } else if (nextProd < size) {
            return products[nextProd++];
        } else {
            return null;
        }
	}


    static int getLastCD() {
        int    lastCD = 0;
        int    cdNum;
        for(productItem item = FindNextProduct("first");
            item != null;
            item = FindNextProduct("next") ) {
            cdNum = item.getCDNum() ;
            if(cdNum > lastCD) {
                lastCD = cdNum;
            }
        }
        return(lastCD);
    }

    /**
     * Finds the most recent Matlab version among the available products.
     * @return The latest found version, or "7.0" if none is newer.
     */
    String getLatestMatlabVersionAvailable() {
    	// This is the lower bound: a product-1 version that is not greater than 7.0 is never
    	// returned.
    	String latestFound = "7.0";

        // Walks every item with bitNo 1 through the shared index cursor.
        productItem currentMatlabProduct = FindProductByNumber(1, "first");
        while (currentMatlabProduct != null) {
            String currentVersion = currentMatlabProduct.getVersion();
            if (util.compareVersionNumbers(currentVersion, latestFound) > 0) {
                latestFound = currentVersion;
            }
            currentMatlabProduct = FindProductByNumber(1, "next");
        }

        return latestFound;
    }
}
