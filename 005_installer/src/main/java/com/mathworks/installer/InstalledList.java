package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.util.VersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Container class for a list of files added during a product installation.  Also contains
 * methods to write and read this list to disk.
 */
public final class InstalledList implements Serializable {

  	// contains dataIndex => product mappings
	private HashMap<Integer, MWProduct> fDataIndexToProductMap = new HashMap<Integer, MWProduct>(100);

	// contains path => prodid mappings
	private HashMap<String, FileListObj> fPathToFileListObjMap = new HashMap<String, FileListObj>(20000);

	// contains a list of directory paths
    	// the reason it's not a hash set is because directories get written in a specific order
	private ArrayList<String> fDirectoryList = new ArrayList<String>(1000);

	// Marks that something changed in the file.
	private transient boolean fUpdated;

	// Marker so we handle fUpdated correctly in case of multiple updates.
	private transient boolean fFileHasBeenStarted;

	// Marks if a past 'productdata' file failed to open.  This is a class static so it gets set at
	// some distance from the place that reads the data in: InstalledList.readIn()
	private static transient boolean sReadFailed = false;

  private static final long serialVersionUID = 1L;
  /**
   * Static, so every instance, including deserialized ones, reports through the handler given to
   * the latest readIn call.
   */
  private static InstalledListHandler app;

   /**
   * Need a default ctor for serialization to work.
   **/
  public InstalledList() {
    // Leaves the static handler as it is.
    super();
  }

  /**
   * Instantiate an InstalledList and remember the handler used for reporting exceptions.
   */
  private InstalledList(final InstalledListHandler handler) {
    app = handler;
  }

  /**
   * Read the productdata file in from disk.  If the file is missing or can't be read,
   * the read is marked as failed and an empty list is returned.
   */
  public static InstalledList readIn(final InstalledListHandler handler, final String installDirPath) {

    // Starts as an empty list so a missing or unreadable file still yields a usable object. The
    // handler is recorded either way.
    InstalledList rv = new InstalledList(handler);

    final File inprodData = new File(installDirPath, "uninstall" + File.separator + "productdata");
    if (inprodData.isFile()) {
      ObjectInputStream in = null;
      try {
        final FileInputStream fin = new FileInputStream(inprodData);
        final BufferedInputStream bin = new BufferedInputStream(fin);
        in = new ObjectInputStream(bin) {
          @Override
          protected Class<?> resolveClass(final ObjectStreamClass desc)
                  throws IOException, ClassNotFoundException {
            // Only classes accepted by isProductDataClass are loaded. Any other class aborts the
            // read with InvalidClassException, which the catch below turns into a failed read.
            if (!isProductDataClass(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "Unexpected class in productdata");
            }
            return super.resolveClass(desc);
          }
        };
        rv = (InstalledList)in.readObject();
        sReadFailed = false;
      } catch (final Throwable t) {
        // Any failure, including a corrupt file or a rejected class, leaves rv as the empty list.
        sReadFailed = true;
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (final IOException ioe) {
            // A failed close is reported non-fatally; the read result stands.
            app.exception(ioe, false);
          }
        }
      }
    } else {
      sReadFailed = true;
    }

    return rv;
  }

  public static boolean readFailed() {
    return sReadFailed;
  }

  // Classes that make up a productdata file: the installer's own types and the JDK types they hold.
  private static boolean isProductDataClass(final String className) {
    // Examples: "[[I" strips to "I" and is accepted. "[Ljava.util.HashMap;" reduces to
    // "java.util.HashMap" and is accepted. "java.io.File" is rejected.
    String name = className;
    while (name.startsWith("[")) {
      name = name.substring(1);
    }
    if (name.length() == 1) {
      return true; // primitive array component
    }
    if (name.startsWith("L") && name.endsWith(";")) {
      name = name.substring(1, name.length() - 1);
    }
    return name.startsWith("com.mathworks.")
        || name.startsWith("java.lang.")
        || name.startsWith("java.util.")
        || name.startsWith("java.math.");
  }

  /**
   * We must remove the product from the product's file that we want to uninstall.
   */
  void removeProductFromList(final MWProduct prod) {
    final Collection<FileListObj> fileSet = fPathToFileListObjMap.values();

    // Mutable copy
    final ArrayList<FileListObj> list = new ArrayList<FileListObj>(fileSet);
    // Entries keep their map slot even when this leaves them with no owner.
    for (final FileListObj o : list) {
      o.removeProduct(prod);
    }

    // Removing product from list of InstallPathToProductMap
    final Integer currProdIndex = prod.getProductDataIndex();
    fDataIndexToProductMap.remove(currProdIndex);  // delete the product

    // mark as updated so it gets written
    fUpdated = true;
  }

  /**
   * Remove a file from our list of files when deleted.
   */
  public void removeFileFromList(final String fileName) {
    fPathToFileListObjMap.remove(fileName);
  }

  /**
   * Remove a directory from the directory list when deleted.
   */
  public void removeDirFromList(final String dirName) {
    // Removes only one entry; addDirToList keeps the list free of duplicates.
    final int index = fDirectoryList.indexOf(dirName);
    if (index != -1) // make sure it's in the list
    {
      fDirectoryList.remove(index);
    }
  }

  /**
   * Deletes the empty directories in the directory list and removes the deleted ones from the list.
   */
  void deleteEmptyDirs() {
    // Must work from last index, otherwise list is shifted up, possibly changing the index of
    //  an object gone through and examined already by a later point
    for (int i = fDirectoryList.size() - 1; i > -1; i--) {
      final String instPath = util.getDestinationPath();
      String dir = fDirectoryList.get(i);
      // Example: "C:\dir" is used as is, while "\bin" becomes the destination path followed by
      // "\bin".
      if (dir.length() < 2 || dir.charAt(1) != ':') { // check for windows absolute path
        dir = instPath + dir;
      }
      final File dirFile = new File(dir);
      if (dirFile.isDirectory()) {
        util.setFileWriteable(dirFile, true);
        // File.delete removes only empty directories, so non-empty ones stay on disk and in the
        // list.
        dirFile.delete();
      }
      // Entries are dropped once the directory is gone, whether it was deleted here or was already
      // missing.
      if (!dirFile.isDirectory()) {
        fDirectoryList.remove(i);
      }
    }
  }

  // this will return the first product installed with this legal name
  // @returns MWProduct object corresponding to the product with this name
  MWProduct getProductByName(final String productName) {
    // HashMap order is unspecified, so with several matches any one of them may be returned.
    for (final MWProduct prod : fDataIndexToProductMap.values()) {
      if (prod.getLegalName().equalsIgnoreCase(productName)) {
        return prod;
      }
    }
    return null;
  }

  /**
   * We can get a MWProduct object using the product number.  Since we could have multiple product
   * versions, you should only do this when all you have is the product number.
   */
  // this will return the first product installed with this product number
  MWProduct getProductByProductNumber(final int productNumber) {
    // With several versions of one product number, which one is returned is unspecified.
    for (final MWProduct prod : fDataIndexToProductMap.values()) {
      if (prod.getProductNumber() == productNumber) {
        return prod;
      }
    }
    return null;
  }

  /**
   * Gets the files that belong only to the given product data index.
   * @param productNumberKey
   * @return ArrayList of files
   */
  ArrayList<String> getFilesForProduct(final int productNumberKey) {
    final ArrayList<String> list = new ArrayList<String>(1000);// guess

    final Set<String> fileSet = fPathToFileListObjMap.keySet();
    final ArrayList<String> list2 = new ArrayList<String>(fileSet);
    for (final String file : list2) {
      final FileListObj currObj = fPathToFileListObjMap.get(file);
      // Compares against the data indexes stored in each FileListObj; files shared with another
      // product are left out.
      if (currObj.isOnlyPartOfProduct(productNumberKey)) list.add(file);
    }
    return list;
  }

    // addProductToList
    // assigns a data index and adds product to the list
    void addProductToList(final MWProduct prod) {
        // Set before the try, so the list counts as changed even if the assignment fails.
        fUpdated = true;

        try {
            // Smallest positive index not yet in use: with indexes 1, 2 and 4 taken, this gives 3.
            int dataIndex = getNextProductID();
            prod.setProductDataIndex(dataIndex);  // make sure product knows which index it is
            prod.setStudent(licenseUtil.isStudent());  // set student status
            prod.setRelease(util.getExtendedRelease()); // Set the extended release
            fDataIndexToProductMap.put(dataIndex, prod); // add it to the map
        } catch (Throwable t) {
            app.exception(t, false);  // Should never happen on product instantiations.
        }
    }
    
    /**
     * Get the product list
     * @return an ArrayList of form MWProduct.
     */
    public List<MWProduct> getProductList() {
      final Collection<MWProduct> coll = fDataIndexToProductMap.values();
      return new ArrayList<MWProduct>(coll);
    }

    /**
     * Get a certain MWProduct object out of list using its unique id.
     * @param prodId - product id.
     * @return The appropriate product or null.
     */
    public MWProduct getProductByID(final String prodId) {
      for (final MWProduct mwp : fDataIndexToProductMap.values()) {
        final String myId = mwp.getUniqueId();
        if((myId != null) && (myId.equalsIgnoreCase(prodId))) {
          return mwp;
        }
      }
      return null;
    }

  /**
   * Does InstalledList contain particular product? Only information known about the product is the
   * product number.
   * @param productNumber
   */
  public boolean isInProductList(final int productNumber) {
    if (fDataIndexToProductMap != null) {
      final Collection<MWProduct> prodList = fDataIndexToProductMap.values();
      for (final MWProduct currProduct : prodList) {
        if (currProduct.getProductNumber() == productNumber) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * This version of isInProductList also checks the release and the earliest acceptable
   * version of an installed product.  A product number of -1 matches any product.
   * @param productNumber
   * @param earlyestVersion
   * @param releaseToLookFor
   * @return True if the critera of this method is satisfied.
   */
  boolean isInProductList(final int productNumber, final String earlyestVersion, final String releaseToLookFor) {
    if (fDataIndexToProductMap != null) {
      final Collection<MWProduct> prodList = fDataIndexToProductMap.values();
      for (final MWProduct currProduct : prodList) {
        final String foundVersion = currProduct.getVersionNumber();
        final String foundRelease = currProduct.getRelease();
        final boolean isProductNumberUnknownOrMatch = (productNumber == -1) ||
          (currProduct.getProductNumber() == productNumber);
        final boolean isVersionNaturallyLargerOrEqual = VersionUtils.compareVersionNumbers(foundVersion, earlyestVersion) > -1;
        final boolean doesReleaseMatch = releaseToLookFor.equalsIgnoreCase(foundRelease);
        if (isProductNumberUnknownOrMatch && isVersionNaturallyLargerOrEqual && doesReleaseMatch) {
          return true;
        }
      }
    }
    return false;
  }

  // unique product id generation
  private int getNextProductID() {
    int nextID = 0;

    // Make mutable copy.
    final Collection<MWProduct> prodList = fDataIndexToProductMap.values();
    final ArrayList<MWProduct> copyList = new ArrayList<MWProduct>(prodList);

    // Take a unique id starting at 1
    int guess = 1;
    boolean unique = false;

    boolean haveManyToSearch;  // set when guess is already taken
    while (!unique) {
      haveManyToSearch = false;
      for (int i = 0; i < copyList.size() && !haveManyToSearch; i++) {
        final MWProduct prod = copyList.get(i);
        if (prod.getProductDataIndex() == guess) haveManyToSearch = true;
      }
      if (!haveManyToSearch) {
        unique = true;
        nextID = guess;  // return id associated with the product
      }
      guess++;
    }
    return guess - 1;
  }

  /**
   * Add a file to the list of files... associating a file with a given product is the primary
   * reason this list here exists.  Files shared by different products are collapsed into one entry.
   * @param filepath Full path of the file to be added  (/matlab/docs/index.htm)
   */
  void addFileToList(String filepath, final int productNumber) {
    fUpdated = true;  // modified a file

    // We search through the linked list and grab the appropriate product.
    final MWProduct prod = getProductByProductNumber(productNumber);
    // The product number must already be in the list via addProductToList; otherwise prod is null
    // here.
    final int productDataIndex = prod.getProductDataIndex();

    try {
      // substring off the destination path; temp files are not added
      final String instPath = util.getDestinationPath();
      if (!filepath.startsWith("temp" + File.separator)) // don't add temp files!
      {
        // Paths are stored relative to the destination: with destination "/opt/m", "/opt/m/bin/x"
        // is stored as "/bin/x".
        if (filepath.startsWith(instPath)) {
          filepath = filepath.substring(instPath.length());
        }

        // A file shared by products keeps one entry that lists each owner once.
        if (fPathToFileListObjMap.containsKey(filepath)) { // add to a preexisting file entry
          final FileListObj currObj = fPathToFileListObjMap.get(filepath);
          currObj.addProduct(productDataIndex);
        } else // add a file entry
        {
          final FileListObj obj = new FileListObj(productDataIndex);
          fPathToFileListObjMap.put(filepath, obj);
        }
      }
    } catch (final Throwable t) {
      app.exception(t, false);  // should never happen
    }
  }

  /**
   * Method to add a directory to the directory list.  Removes the destination path prefix so entries are relative.
   * @param dirPath - the full path of the directory
   */
  void addDirToList(String dirPath) {
    final String instPath = util.getDestinationPath();
    if (dirPath.startsWith(instPath)) {
      dirPath = dirPath.substring(instPath.length());
    }

    // Duplicates are ignored, so the list keeps first-insertion order.
    if (!fDirectoryList.contains(dirPath)) {
      fDirectoryList.add(dirPath);
    }
  }

  /**
   * Write the file to disk asynchronously on a thread when the file has been updated
   */
  void updateFile() {
    updateFile(false);
  }

  /**
   * Write the file to disk asynchronously on a thread when the file has been updated.
   * If called with waitForWriting set to true, we'll block until
   * the file is written to disk.
   */
  public void updateFile(final boolean waitForWriting) {
    // If the file hasn't been written or modified, don't bother writing it
    if (!fFileHasBeenStarted && fUpdated) {
      // Never cleared in this class, so only the first call with pending changes starts the
      // writer. Later calls do nothing, and start() is not reached twice.
      fFileHasBeenStarted = true; // general writing of the file

      final SerializationThread st = SerializationThread.getInstance();

      // Now we do the write.
      try {
        st.start();
        if (waitForWriting) {
          // Blocks until the writer thread finishes.
          st.join();
        }
      } catch (final InterruptedException ex) {
        app.exception(ex, false);  // should never happen
      }
    }
  }

  /**
   * Compare the version of the product represented by productNumber
   * with the versionNumber passed in
   * @return -1 if < | +1 if > | 0 if equal
   */
  public int compareVersion(final int productNumber, final String versionNumber) {
    String instPackVer;
    // Get the product ID of the thing we want.
    final MWProduct prod = getProductByProductNumber(productNumber);
    if(prod != null && fDataIndexToProductMap.containsKey(prod.getProductDataIndex())) {
      instPackVer = fDataIndexToProductMap.get(prod.getProductDataIndex()).getVersionNumber();
    } else {
      // A missing product compares as "0", so any real version counts as newer.
      instPackVer = "0";  // every product gets "newer"
    }
    return VersionUtils.compareVersionNumbers(instPackVer, versionNumber);
  }

  // Return product's version number for given product number
  String getVersionOfProduct(final int productNumber) {
    final Collection<MWProduct> cl = fDataIndexToProductMap.values();
    final ArrayList<MWProduct> copy = new ArrayList<MWProduct>(cl);
    for (final MWProduct prod : copy) {
      if (prod.getProductNumber() == productNumber) {
        return prod.getVersionNumber();
      }
    }
    return null;
  }

  /**
   * Delete all files written by Installer in the default product installation path.
   */
  void deleteAllFiles() {
    final String instPath = util.getDestinationPath();
    final Set<String> set = fPathToFileListObjMap.keySet();
    final ArrayList<String> copy = new ArrayList<String>(set);
    for (final String currFile : copy) {
      // Stored paths are relative, so the destination path is prepended. A false return from
      // delete is ignored, and the map keeps its entries.
      final StringBuffer filename = new StringBuffer(instPath);
      filename.append(currFile);

      // Delete the file without checking whether it is a file
      // or an empty directory.
      try {
        final File df = new File(filename.toString());
        df.delete();
      } catch (final Throwable t) {
        // The only place in this class that reports an exception as very fatal.
        app.exception(t, true);
      }
    }
  }

  // Returns the relationships of the product with the given data index.
  ArrayList<ProductRelationship> getDependenciesByProductID(final int currentProductDataIndex) {
    // The index must be present; otherwise get returns null and this throws.
    return (fDataIndexToProductMap.get(currentProductDataIndex)).getRelationships();
  }

  /**
   * Join with the thread used in writing back productdata to the disk.
   */
  static void join() {
    final SerializationThread st = SerializationThread.getInstance();
    try {
      st.join();
    } catch (final InterruptedException ex) {
      app.exception(ex, false);  // should never happen
    }
  }

  int getSpaceTakenByProduct(final int pn) {
    final MWProduct foundProd = getProductByProductNumber(pn);
    // Returns 0 for a product that is not installed.
    if (foundProd == null) {
      return 0;
    }
    return foundProd.getPreviousInstalledByteSize();
  }

  // Marks the list as updated if the product is installed; the license number is not stored.
  public void updateProductsLicenseNumber(final int productNumber, final String licenseNumber) {
    final MWProduct foundProduct = getProductByProductNumber(productNumber);
    if (foundProduct != null) {
      fUpdated = true;
    }
  }

  boolean hasStudentLicenses() {
    for (final MWProduct prod : fDataIndexToProductMap.values()) {
      if (prod.isStudent()) return true;
    }
    return false;
  }

  // Pull out the "extended" release of product number 1
  String getRelease() {
    // Requires product number 1 in the list; otherwise the lookup returns null and this throws.
    final int prodDataIndex = getProductByProductNumber(1).getProductDataIndex();
    final MWProduct matlabProd = fDataIndexToProductMap.get(prodDataIndex);
    final String release = matlabProd.getRelease();
    return release;
  }

    /**
     * Returns the live map; changes made through it do not set fUpdated.
     */
    public HashMap<Integer, MWProduct> getDataIndexToProductMap() {
        return fDataIndexToProductMap;
    }

    public void setDataIndexToProductMap(HashMap<Integer, MWProduct> dataIndexToProductMap) {
        this.fDataIndexToProductMap = dataIndexToProductMap;
    }
    
    public HashMap<String, FileListObj> getPathToFileListObjMap() {
        return fPathToFileListObjMap;
    }

    public void setPathToFileListObjMap(HashMap<String, FileListObj> pathToFileListObjMap) {
        this.fPathToFileListObjMap = pathToFileListObjMap;
    }

    public ArrayList<String> getDirList() {
        return fDirectoryList;
    }

    public void setDirList(ArrayList<String> dirList) {
        this.fDirectoryList = dirList;
    }
    
    public void setUpdated(boolean updated) {
        this.fUpdated = updated;
    }

    public void productInstallCancelled(MWProduct p) {
        final Collection<FileListObj> fileSet = fPathToFileListObjMap.values();


        // Mutable copy
        final ArrayList<FileListObj> list = new ArrayList<FileListObj>(fileSet);
        for (final FileListObj o : list) {
            // removeProduct checks p's index against Installer.getInstalledList(). When that is
            // this list, this loop must run before the map entries below are removed.
            if (o.removeProduct(p)) {
                // Hand the file over to data index 1
                o.addProduct(1);
            }
        }

        // Removing product from list of InstallPathToProductMap
        final Iterator iter = fDataIndexToProductMap.keySet().iterator();
        while(iter.hasNext()){
          final int currProdIndex = (Integer)iter.next();

          // If the product number matches, we need to remove the product
          if (fDataIndexToProductMap.get(currProdIndex).getProductNumber() == p.getProductNumber()){
              // Removes every entry with p's product number, whatever its version. Iterator
              // removal avoids ConcurrentModificationException.
              iter.remove();  // delete the product
          }

        }

        // mark as updated so it gets written
        fUpdated = true;
    }
}
