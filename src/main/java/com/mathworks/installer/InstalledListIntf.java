package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * This class holds and manages the product data information, etc.
 *
 */
public interface InstalledListIntf extends Serializable {
    /**
     * Deletes all files in the installed list.  Won't delete files that
     * aren't included in the list.
     */
    void deleteAllFiles();

    /**
     * Removes directory if it is empty, this must be run AFTER the files have been deleted.
     */
    void deleteEmptyDirs();

    /**
     * Starts serializing the database to file.
     */
    void updateFile();

    /**
     * Check if this product number is in there
     * @param productNumber product number
     * @return boolean whether product is in product list
     */
    boolean isInProductList(int productNumber);

    /**
    * Returns true if product matching product number and greater version is in list
    * @param productNumber product number
    * @param version product version
    * @param release  product release
    * @return boolean whether product is in product list
    */
    boolean isInProductList(final int productNumber,
                                    final String version,
                                    final String release);
    /**
     * Returns the List of installed products
     * @return List of products
     */
    List<MWProduct> getProductList();

    /**
     * Returns true if any of the currently installed products run on a
     * student license
     * @return boolean
     */
    boolean hasStudentLicenses();

    /**
     * Append directory to list of directories
     * @param filename String
     */
    void addDirToList(String filename);

    /**
     * Returns space taken by product
     * @param prodnum product number
     * @return integer size of product
     */
    int getSpaceTakenByProduct(int prodnum);

    /**
      * Add the files to the installedList.
      * @param filename The filename
      * @param productnumber The product number
      */
    void addFileToList(final String filename, final int productnumber);

    /**
     * Removes file from list of files
     * @param filename String
     */
    void removeFileFromList(String filename);

    /**
     * Return version number of a specific product
     * @param productnumber product number
     * @return String
     */
    String getVersionOfProduct(final int productnumber);

    /**
    * Returns Map of products
    * @return Map from data index to product
    */
    Map<Integer, MWProduct> getDataIndexToProductMap();

    /**
     * Returns the named product
     * @param productName The name of the product
     * @return MWProduct product found
     */
    MWProduct getProductByName(final String productName);

    /**
     * Finds the files used by this product.
     * <p>
     * This function returns only files associated specifically with
     * this product.
     *
     * @param prodnum Product number
     * @return List of files
     */
    List<String> getFilesForProduct(final int prodnum);

    /**
     * Adds the product to the list.
     *
     * @param prod
     */
    void addProductToList(final MWProduct prod);

    /**
     * Returns the release as a String. Nothing in this interface promises a non-null or non-empty
     * value, so callers should check it before comparing it with the release strings passed to
     * isInProductList.
     */
    String getRelease();

    /**
     * Returns the product based on product number
     * @param productnumber product number
     * @return the product
     */
    MWProduct getProductByProductNumber(final int productnumber);

     /**
     * Compares the version of the installed product with the given version
     * @param productnumber Product number
     * @param version Version number to compare
     * @return int result of comparing the version numbers
     */
    int compareVersion(final int productnumber, final String version);

    /**
     * Dependent products of product
     * @param productnumber product data index
     * @return List of relationships
     */
    List<ProductRelationship> getDependenciesByProductID(final int productnumber);

    /**
     * Tells the list that installing the given product was cancelled. This is a separate call from
     * removeProductFromList. What it undoes of the files and directories already recorded through
     * addFileToList and addDirToList is left to the implementation, so callers should not assume
     * the list is restored.
     */
    void productInstallCancelled(MWProduct prod);

    /**
    * Removes product from files and marks as removed from the corresponding
    * element in the hashmap
    * @param product Product to be removed
    */
    void removeProductFromList(final MWProduct product);

        /**
     * Returns the product based on its unique product id
     * @param prodID product id
     * @return the product
     */
    MWProduct getProductByID(String prodID);

    /**
    * Removes directory from list of directories
    * @param dir String
    */
    void removeDirFromList(String dir);
}
