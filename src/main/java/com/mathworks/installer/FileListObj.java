/*
 * Holds a serializable list of product ID integers, built from one ID or from a comma-separated
 * string. getProds writes the list back in a form the string constructor reads again. addProduct
 * keeps IDs unique, isOnlyPartOfProduct tests for a sole matching entry, and removeProduct drops a
 * product's data index when the installed list maps it. The public no-argument constructor leaves
 * the list null until setProductIDs is called.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

import java.io.Serializable;
import java.util.ArrayList;

public class FileListObj implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the productIDs
	 */
	public ArrayList<Integer> getProductIDs() {
		return productIDs;
	}

	/**
	 * @param productIDs the productIDs to set
	 */
	public void setProductIDs(ArrayList<Integer> productIDs) {
		this.productIDs = productIDs;
	}
	
	public FileListObj() {}

	FileListObj(int pid) {
        super();
        final int DEFAULT_SIZE = 1;
        productIDs = new ArrayList<Integer>(DEFAULT_SIZE);
        productIDs.add(pid);
    }
    
    /**
     * Everything up to and including the first comma is skipped, and with no comma the whole
     * string is used. For example "x,1, 2,abc,3" gives [1, 2, 3]. Bad tokens are skipped only when
     * several are present; a lone token is parsed unguarded, so "x,abc" throws
     * NumberFormatException.
     */
    FileListObj(String pids) {
        super();
        int commaIndex = pids.indexOf(",");
        pids = pids.substring(commaIndex + 1).trim();
        final int DEFAULT_SIZE = 4;
        ArrayList<Integer> pidList = new ArrayList<Integer>(DEFAULT_SIZE);
        String pidString;
        commaIndex = pids.indexOf(",");
        if (commaIndex == -1) {
            pidList.add(new Integer(pids));
        }
        else {
            while ( (commaIndex != -1) && (commaIndex <= pids.length()) ) {
                pidString = pids.substring(0, commaIndex).trim();
                try {
                    pidList.add(new Integer(pidString));
                }
                catch (NumberFormatException nfe) {
                }
                pids = pids.substring(commaIndex + 1).trim();
                commaIndex = pids.indexOf(",");
            }
            if (pids.length() > 0) { 
                try {
                    pidList.add(new Integer(pids));
                }
                catch (NumberFormatException nfe) {
                }
            }
        }
        productIDs = pidList;
    }

    /**
     * Each ID gets a leading comma, so [1, 2] becomes ",1,2" and the empty text before the first
     * comma is what the string constructor skips; an empty list gives "".
     */
    String getProds() {
        StringBuffer prodStr = new StringBuffer(32);
        for (Integer currProd : productIDs) {
            prodStr.append(',');
            prodStr.append(currProd.toString());
        }
        return prodStr.toString();
    }

    void addProduct(int pid) {
        if (productIDs.contains(pid) == false) {
            productIDs.add(pid);
        }
    }

    /**
     * True only when the list holds exactly one ID and it equals the argument.
     */
    boolean isOnlyPartOfProduct(int productIDToRemove) {
        if (productIDs.size() == 1) {
            return productIDs.contains(new Integer(productIDToRemove));
        }
        else {
            return false;
        }
    }

    boolean removeProduct(MWProduct product) {
        InstalledListIntf iProducts = Installer.getInstalledList();
        Integer productDataIndex = product.getProductDataIndex();
        MWProduct currProduct = 
                  iProducts.getDataIndexToProductMap().get(productDataIndex);
        if (currProduct != null) {
            // indexOf compares by value, and the list is then shortened by position; the method
            // returns false when the installed list has no product for that index or the index is
            // absent here.
            int index = productIDs.indexOf(productDataIndex);
            if (index != -1) {
                productIDs.remove(index);
                return true;
            }
        }
        return false;
    }

    private ArrayList<Integer> productIDs;
}
