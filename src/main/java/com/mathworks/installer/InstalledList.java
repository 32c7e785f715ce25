package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.util.VersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class holds and manages the product data information.
 */
public final class InstalledList implements InstalledListIntf {

    // Hashmap for all products installed (or to be installed).
    private Map<Integer, MWProduct> fDataIndexToProductMap;

    // Hashmap for all files (presorted against product). The HashMap is
    // full of FileListObj and implicitly takes care of the case where a
    // file is installed by more than one product.
    private Map<String, FileListObj> fPathToFileListObjMap;

    // List of all the directories (not presorted)
    private List<String> fDirectoryList;

    // variables to manage writing out the data file.
    // is this instance of InstalledList one that has changed re the database?
    private transient boolean fUpdated;
    // Has the file already been started writing out
    private transient boolean fFileHasBeenStarted;
    // tells if the data file was read in successfully.
    private static transient boolean sReadFailed;

    private static final long serialVersionUID = 1;

    private static InstalledListHandler app;

    /**
     * Empty Constructor
     */
    public InstalledList() {
        this.fDataIndexToProductMap = new HashMap<Integer, MWProduct>(100);

        this.fPathToFileListObjMap = new HashMap<String, FileListObj>(20000);

        // list of all directories (not just empty ones)
        this.fDirectoryList = new ArrayList<String>(1000);
    }

    /**
     * Constructor
     */
    private InstalledList(final InstalledListHandler h) {
        this();
        app = h;
    }

    /**
     * Reads a file containing an InstalledList object from disk
     * @param h handler used to report exceptions
     * @param installdir directory containing the file to read
     * @return Deserialised InstalledList
     */
    public static InstalledList readIn(final InstalledListHandler h,
                                       final String installdir) {
        InstalledList list = new InstalledList(h);
        final File file = new File(installdir, "uninstall"
                                   + File.separator
                                   + "productdata");
        if (file.isFile()) {
            ObjectInputStream is = null;
            try {
                is = new ObjectInputStream(
                                          new BufferedInputStream(
                                                                 new FileInputStream(file)));
                list = (InstalledList)is.readObject();
                sReadFailed = false;
            } catch (Throwable t) {
                // catch the case where data may have been written and is corrupt
                sReadFailed = true;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ioe) {
                    app.exception(ioe, false);
                }
            }

        } else {
            // no data file
            sReadFailed = true;
        }

        return list;
    }// readIn

    /** Did the read fail or was command earlier unsuccessful?
      * @return boolean
      */
    public static boolean readFailed() {
        return sReadFailed;
    }

    /**
    * Removes product from files and marks as removed from the corresponding
    * element in the hashmap
    * @param product Product to be removed
    */
    public void removeProductFromList(final MWProduct product) {

        final Collection<FileListObj> listOfFileObjs = fPathToFileListObjMap.values();
        final Iterator<FileListObj> itt = new ArrayList<FileListObj>(listOfFileObjs).iterator();
        while (itt.hasNext()) {
            final FileListObj next = itt.next();
            next.removeProduct(product);
        }

        // Remove the ProductData from the fDataIndexToProductMap
        final int dataIndex = product.getProductDataIndex();
        fDataIndexToProductMap.remove(Integer.valueOf(dataIndex));

        fUpdated = true;

    } // removeProductFromList

    /**
    * Removes the specified file from the list (uninst rather than deregister)
    * @param filename String
    */
    public void removeFileFromList(final String filename) {
        fPathToFileListObjMap.remove(filename);
    }

    /**
    * Removes directory from list of directories
    * @param dir String
    */
    public void removeDirFromList(final String dir) {
        final int index = fDirectoryList.indexOf(dir);
        if (index != -1) {
            fDirectoryList.remove(index);
        }
    }

    /**
    * Deletes all empty directories in the directory list.
    */
    public void deleteEmptyDirs() {
        for (int i = fDirectoryList.size() - 1; i > -1; i--) {
            final String ifolder = util.getDestinationPath();
            String folder = fDirectoryList.get(i);
            // record name has no installation path info, so try and add it back in.
            if (folder.length() < 2 || folder.charAt(1) != ':') {
                folder = ifolder + folder;
            }
            final File dir = new File(folder);
            if (dir.isDirectory()) {
                util.setFileWriteable(dir, true);
                dir.delete();
            }
            if (!dir.isDirectory()) {
                // If it's not a directory remove the record
                // from the list.
                fDirectoryList.remove(i);
            }
        }
    }

    /**
    * Returns the named product
    * @param productName The name of the product
    * @return MWProduct product found, or null
    */
    public MWProduct getProductByName(final String productName) {
        final Collection<MWProduct> col = fDataIndexToProductMap.values();
        final Iterator<MWProduct> itt = col.iterator();
        while (itt.hasNext()) {
            final MWProduct thisProd = itt.next();
            if (thisProd.getLegalName().equalsIgnoreCase(productName)) {
                return thisProd;
            }
        }
        return null;
    } // getProductByName

    /**
    * Returns the product based on product number
    * @param productnumber int
    * @return the product, or null
    */
    public MWProduct getProductByProductNumber(final int productnumber) {
        final Collection<MWProduct> col = fDataIndexToProductMap.values();
        final Iterator<MWProduct> itt = col.iterator();
        while (itt.hasNext()) {
            final MWProduct thisProd = itt.next();
            if (thisProd.getProductNumber() == productnumber) {
                return thisProd;
            }
        }
        return null;
    } // getProductByProductNumber

    /**
     * Finds the files used by this product.
     * <p>
     * This function returns only files associated specifically with
     * this product.
     *
     * @param prodnum Product number
     * @return List of files
     */
    public List<String> getFilesForProduct(final int prodnum) {
        List<String> fileList = new ArrayList<String>(1000);

        final Set filenames = fPathToFileListObjMap.keySet();
        final Iterator<Object> itt = new ArrayList<Object>(filenames).iterator();
        while (itt.hasNext()) {
            final String name = (String)itt.next();
            FileListObj fileListObj = fPathToFileListObjMap.get(name);
            if (fileListObj.isOnlyPartOfProduct(prodnum)) {
                fileList.add(name);
            }
        }
        return fileList;
    } // getFilesForProduct

    /**
     * Adds the product to the list, giving it a new data index and
     * filling in its student flag and release.
     *
     * @param prod
     */
    public void addProductToList(final MWProduct prod) {
        fUpdated = true;
        // fill in extra info
        try {
            int index = getNextProductID();
            prod.setProductDataIndex(index);
            prod.setStudent(licenseUtil.isStudent());
            prod.setRelease(util.getExtendedRelease());
            fDataIndexToProductMap.put(Integer.valueOf(index), prod);
        } catch (Throwable t) {
            app.exception(t, false);
        }
    } // addProductToList

    /**
    * Returns a List of the products
    * @return List The List of products
    */
    public List<MWProduct> getProductList() {
        final Collection<MWProduct> col = fDataIndexToProductMap.values();
        return new ArrayList<MWProduct>(col);
    }

    /**
    * Returns the product with the given unique id
    * @param productID The unique id of the product
    * @return MWProduct product found, or null
    */
    public MWProduct getProductByID(final String productID) {
        final Collection<MWProduct> col = fDataIndexToProductMap.values();
        final Iterator<MWProduct> itt = col.iterator();
        while (itt.hasNext()) {
            final MWProduct thisProd = itt.next();
            final String id = thisProd.getUniqueId();
            if (id != null) {
                if (id.equalsIgnoreCase(productID)) {
                    return thisProd;
                }
            }
        }
        return null;
    } // getProduct by id

    /**
    * Returns true if product matching product number is in list
    * @param productNumber product number
    * @return boolean whether product is in product list
    */
    public boolean isInProductList(final int productNumber) {
        if (fDataIndexToProductMap != null) {
            final Set s = fDataIndexToProductMap.entrySet();
            final Iterator<Object> itt = new ArrayList<Object>(s).iterator();
            while (itt.hasNext()) {
                final Map.Entry me = (Map.Entry) itt.next();
                final MWProduct data = (MWProduct) me.getValue();
                final int thisPN = data.getProductNumber();
                if (thisPN == productNumber) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if product matching product number and matching or
     * greater version number is in list. A product number of -1 matches
     * any product.
     *
     * @param pn product number
     * @param pv product version
     * @param rel product release
     * @return boolean whether product is in product list
     */
    public boolean isInProductList(final int pn, final String pv, final String rel) {
        boolean inThere;
        if (fDataIndexToProductMap != null) {
            final Set s = fDataIndexToProductMap.entrySet();
            final Iterator<Object> itt = new ArrayList<Object>(s).iterator();
            while (itt.hasNext()) {
                final Map.Entry me = (Map.Entry) itt.next();
                final MWProduct data = (MWProduct) me.getValue();
                final String ver = data.getVersionNumber();
                final String comparisonrel = data.getRelease();
                inThere = (pn == -1) || (data.getProductNumber() == pn);

                final boolean sameOrNewer = VersionUtils.compareVersionNumbers(ver, pv) > -1;
                final boolean sameRelease = rel.equalsIgnoreCase(comparisonrel);
                if (inThere && sameOrNewer && sameRelease) {
                    return true;
                }
            }
        }
        return false;
    }

    // Returns the lowest data index (starting at 1) not yet used by a product.
    private int getNextProductID() {
        int counter = 0;
        int id = 0;

        Collection<MWProduct> col = fDataIndexToProductMap.values();
        List<MWProduct> al = new ArrayList<MWProduct>(col);

        while (id == 0) {
            counter++;
            boolean takenFlag = false;
            for (int i = 0; i < al.size() && !takenFlag; i++) {
                MWProduct prod = al.get(i);
                int index = prod.getProductDataIndex();
                if (index == counter) {
                    takenFlag = true;
                }
            }

            if (!takenFlag) {
                id = counter;
            }
        }
        return id;
    }

    /**
    * Adds files to the installedList
    * For each file, a new FileListObj is created and added or appended to.  FileListObj
    * only stores the dataIndex of the product.
    * @param inputFilename The filename
    * @param productnumber The product number
    */
    public void addFileToList(String inputFilename, final int productnumber) {
        fUpdated = true;
        final MWProduct prodData = getProductByProductNumber(productnumber);
        final int thisDataIndex = prodData.getProductDataIndex();
        try {
            final String instalDir = util.getDestinationPath();
            String filename = inputFilename;

            // Making the filenames relative to the installation directory.

            // we are filtering out any files under the temp directory.
            final String temp = "temp" + File.separator;
            if ((!inputFilename.startsWith(temp))) {

                if (filename.startsWith(instalDir)) {
                    filename = filename.substring(instalDir.length());
                }


                if (fPathToFileListObjMap.containsKey(filename)) {
                    final FileListObj fileListObj = fPathToFileListObjMap.get(filename);
                    fileListObj.addProduct(thisDataIndex);
                } else {
                    final FileListObj fileListObj = new FileListObj(thisDataIndex);
                    fPathToFileListObjMap.put(filename, fileListObj);
                }
            }
        } catch (Throwable t) {
            app.exception(t, false);
        } // try catch
    } // addFileToList

    /**
    * Appends directory to list of directories
    * @param inputDirname String
    */
    public void addDirToList(final String inputDirname) {

        // Making the filenames relative to the installation directory.
        final String instalDir = util.getDestinationPath();
        String filename = inputDirname;
        if (filename.startsWith(instalDir)) {
            filename = filename.substring(instalDir.length());
        }

        if (!fDirectoryList.contains(filename)) {
            fDirectoryList.add(filename);
        }
    }

    /**
     * Starts writing the list out to file if it has changed, without
     * waiting for the write to finish.
     */
    public void updateFile() {
        this.updateFile(false);
    }

    /**
     * Starts writing the list out to file if it has changed and the
     * write has not been started yet.
     *
     * @param join <code>true</code> if method should not return until the serialization has completely finished; otherwise <code>false</code>
     */
    public void updateFile(final boolean join) {
        if ((!fFileHasBeenStarted) && (fUpdated)) {
            fFileHasBeenStarted = true;
            final SerializationThread st = SerializationThread.getInstance();
            st.start();
            if (join) {
                // wait for serialization to be completed
                try {
                    st.join();
                } catch (InterruptedException e) {
                    app.exception(e, false);
                }
            }
        }
    } // updateFile

    /**
    * Compares the version of the installed product with the given version
    * @param productNumber Product number
    * @param version Version number to compare
    * @return int result of comparing the version numbers
    */
    public int compareVersion(final int productNumber, final String version) {
        String vers;
        final MWProduct product = getProductByProductNumber(productNumber);

        if (product != null && fDataIndexToProductMap.containsKey(product.getProductDataIndex())) {
            vers = fDataIndexToProductMap.get(product.getProductDataIndex()).getVersionNumber();
        } else {
            vers = "0";
        }
        return VersionUtils.compareVersionNumbers(vers, version);
    }

    /**
    * Gets the version number of the specified product
    * @param productnumber Product number
    * @return String
    */
    public String getVersionOfProduct(final int productnumber) {
        final Collection<MWProduct> col = fDataIndexToProductMap.values();
        final Iterator<MWProduct> itt = new ArrayList<MWProduct>(col).iterator();
        while (itt.hasNext()) {
            final MWProduct pd = itt.next();
            if (pd.getProductNumber() == productnumber) {
                return pd.getVersionNumber();
            }
        }
        return null;
    }

    /**
    * Deletes all files in the installed list.  Won't delete files that
    * aren't included in the list.
    */
    public void deleteAllFiles() {
        final String instalDir = util.getDestinationPath();
        final Set filenames = fPathToFileListObjMap.keySet();
        final Iterator<Object> itt = new ArrayList<Object>(filenames).iterator();
        while (itt.hasNext()) {
            final String thisFile =
                new StringBuffer(instalDir).append((String) itt.next()).toString();
            try {
                final File file = new File(thisFile);
                file.delete();
            } catch (Throwable t) {
                app.exception(t, true);
            }
        }
    } // deleteAllFiles

    /**
     * Returns dependent products needed for this product to run.
     *
     * @param dataIndex the product data index
     *
     * @return List<ProductRelationship>
     */
    public List<ProductRelationship> getDependenciesByProductID(final int dataIndex) {
        final MWProduct thisProduct = fDataIndexToProductMap.get(dataIndex);
        return thisProduct.getRelationships();
    }


    /**
     * Wait for the serialization thread to complete
     */
    static void join() {
        SerializationThread st = SerializationThread.getInstance();
        try {
            st.join();
        } catch (InterruptedException e) {
            app.exception(e, false);
        }
    }

    /**
    * Returns space taken by product
    * @param prodnum product number
    * @return integer size of product
    */
    public int getSpaceTakenByProduct(final int prodnum) {
        final MWProduct pd = getProductByProductNumber(prodnum);
        if (pd == null) {
            return 0;
        } else {
            return pd.getPreviousInstalledByteSize();
        }
    }

    /**
     * Update license information, unnecessary with the ILKScheme.
     *
     * The ILKScheme only needs to set the changed flag to true.
     *
     * @param productNumber the product number
     * @param licFile the licFile
     */
    public void updateProductsLicenseNumber(final int productNumber,
                                            final String licFile) {
        final MWProduct pd = getProductByProductNumber(productNumber);
        if (pd != null) {
            fUpdated = true;
        }
    }

    /**
     * Returns true if any of the currently installed products run on a
     * student license
     * @return boolean
     */
    public boolean hasStudentLicenses() {
        final Collection<MWProduct> col = fDataIndexToProductMap.values();
        final Iterator<MWProduct> itt = new ArrayList<MWProduct>(col).iterator();

        while (itt.hasNext()) {
            final MWProduct pd = itt.next();
            final boolean student = pd.isStudent();
            if (student) {
                return true;
            }
        }
        return false;
    }

    public String getRelease() {
        int index = getProductByProductNumber(1).getProductDataIndex();
        MWProduct product = fDataIndexToProductMap.get(index);
        return product.getRelease();
    }

    public Map<Integer, MWProduct> getDataIndexToProductMap() {
        return fDataIndexToProductMap;
    }

    public void setDataIndexToProductMap(Map<Integer, MWProduct> dataIndexToProductMap) {
        fDataIndexToProductMap = dataIndexToProductMap;
    }

    public Map<String, FileListObj> getPathToFileListObjMap() {
        return fPathToFileListObjMap;
    }

    public void setPathToFileListObjMap(Map<String, FileListObj> pathToFileListObjMap) {
        fPathToFileListObjMap = pathToFileListObjMap;
    }

    public List<String> getDirList() {
        return fDirectoryList;
    }

    public void setDirList(List<String> dirList) {
        fDirectoryList = dirList;
    }

    public void setUpdated(boolean updated) {
        fUpdated = updated;
    }

    public void productInstallCancelled(MWProduct prod) {
        final Collection<FileListObj> listOfFileObjs = fPathToFileListObjMap.values();
        final Iterator<FileListObj> itt = new ArrayList<FileListObj>(listOfFileObjs).iterator();
        while (itt.hasNext()) {
            final FileListObj next = itt.next();
            if (next.removeProduct(prod)) {
                // hand the file over to data index 1
                next.addProduct(1);
            }
        }

        // remove product from map
        final Iterator<Integer> it = fDataIndexToProductMap.keySet().iterator();
        while (it.hasNext()) {
            final int index = it.next();
            MWProduct p = fDataIndexToProductMap.get(index);
            if (p.getProductNumber() == prod.getProductNumber()) {
                it.remove();
            }
        }

        fUpdated = true;
    }
} // InstalledList
