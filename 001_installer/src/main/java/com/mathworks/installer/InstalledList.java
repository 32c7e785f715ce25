package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.productversions.Relationship;
import com.mathworks.util.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class keeps a list (in memory) of the installed products, files and directories, so that when the program is finished we can write them out to the hard disk.
 * In addition, this class contains methods to:
 * <ul>
 * <li> Find out whether or not a product is already in the list that is in memory.
 * <li> Delete a file or directory from the list.
 * <li> Find all of the files in the list that were part of a particular product, so that they can be deleted in an uninstall.
 * </ul>
 */
public final class InstalledList
{
  /**
   * The name of the data entry written inside the zipped list, and the zipped list file itself.
   */
  private static File installedListTxt, installedListZip = null;
  /**
   * This <code>Map</code> associates the indexes of products in the data file with a <code>MWProduct</code> object representing a product. It is synchronized and contains
   * all of the product entries for every product installed.
   */
  private static Map<Integer, MWProduct> dataIndexToProductMap;
  /** The largest product data index read from the existing list. */
  private static int largestInitialProductID;
  /** A reference to a synchronized hash map that is keyed to the path of the file, and contains the FileListObj objects. */
  private static Map<String, FileListObj> pathToFileListObjMap;
  /** The list of directories that is kept for reference in raw format. */
  private static List<String> dirList;
  /** A date created when the class is loaded. */
  private static final Date DATE = new Date();
  /** The installer resources, used throughout. */
  private static final WIResourceBundle sRes = Installer.getInstance().getResources();
  /** Keeps track of whether or not we have started to write out the file, and whether it has been written. This is so we don't write the file to the disk more than once. */
  private static boolean fileHasBeenStarted = false, fileHasBeenUpdated = false;
  /** The version of the list format written by this class. */
  private static final String FORMAT_VERSION = "1.2";
  /** This value will be read from the file and compared to the FORMAT_VERSION for making sure that the format is supported. */
  private String currentFileVersion = "1.0";
  /** Set if the initial internal data structures could not be read from the existing file. */
  private boolean failed = false;
  /** Keeps a reference to the thread. */
  private FileListWriter fileListWriter = new FileListWriter();
  /** Whether or not there might be anything that needs updating. */
  private static boolean updated = false;

  /** A <code>List</code> of <code>Throwable</code>s and <code>String</code>s that will be displayed later. */
  private List fErrorList = new ArrayList();

  /**
   * The following constructor reads the existing list of installed products, files and directories into memory.
   */
  InstalledList()
  {
    this.fErrorList = new ArrayList();
    ZipInputStream zipIn = null;
    BufferedReader reader = null;

    try
    {
      // Each construction replaces the shared static maps, but largestInitialProductID, updated
      // and the write flags keep their values. The product map is keyed by product data index, the
      // slot in the list file, not by product number.
      dataIndexToProductMap = Collections.synchronizedMap(new HashMap<Integer, MWProduct>(100));
      pathToFileListObjMap = Collections.synchronizedMap(new HashMap<String, FileListObj>(20000));
      dirList = new ArrayList<String>(1000);

      String fPath = util.getDestinationPath();
      // Only the name of this file is used, as the entry name inside the zip.
      installedListTxt = new File(fPath + "uninstall" + File.separator + "productdata.dat");
      installedListZip = new File(fPath + "uninstall" + File.separator + "productdata");
      if (installedListZip.isFile())
      {
        // the section headers of the list
        String versionS = sRes.getString("list.version");
        String productsS = sRes.getString("list.products");
        String filesS = sRes.getString("list.files");
        String dirsS = sRes.getString("list.dirs");
        // This toggles between whether we are reading the products, files, or dirs.
        // 0 = products, 1 = files, 2 = directories
        int toggle = 0;

        String temp = null;

        zipIn = new ZipInputStream(new FileInputStream(installedListZip));
        // get the first entry in the archive
        ZipEntry entry = zipIn.getNextEntry();
        // Every entry except "prodinfo" is parsed. The section toggle is not reset between
        // entries, so an entry without a header continues the section the previous entry ended in.
        while (entry != null)
        {
          // skip the prodinfo entry
          if (!("prodinfo".equals(entry.getName())))
          {
            // open the entry for reading
            reader = new BufferedReader(new InputStreamReader(zipIn));

            temp = reader.readLine();
            while (temp != null)
            {
              temp = temp.trim();
              // If temp contains the version header, we know the file version.
              if ((temp.indexOf(versionS) != -1) && (temp.indexOf(":") != -1))
              {
                currentFileVersion = temp.substring(temp.indexOf(":")+1);
              }
              else if (temp.indexOf(productsS) != -1)
                toggle = 0;
              else if (temp.indexOf(filesS) != -1)
                toggle = 1;
              else if (temp.indexOf(dirsS) != -1)
                toggle = 2;
              // Otherwise, process the data.
              else
              {
                // Blank lines are skipped in every section.
                if (temp.length() != 0)
                {
                  // if we're reading in the products, we must first create a MWProduct object and put it in the table
                  if (toggle == 0)
                  {
                    MWProduct product = MWProductFactory.createProduct(temp);
                    int productNumber = product.getProductDataIndex();
                    // largestInitialProductID is static and only grows; the writer uses it as the
                    // lower bound of the highest index to write.
                    if (productNumber > largestInitialProductID)
                      largestInitialProductID = productNumber;
                    dataIndexToProductMap.put(new Integer(product.getProductDataIndex()), product);
                  }
                  // otherwise, deal with the files
                  else if (toggle == 1 && temp.indexOf(",") != -1)
                  {
                    String key = temp.substring(0, temp.indexOf(","));
                    FileListObj obj = new FileListObj(temp);
                    pathToFileListObjMap.put(key, obj);
                  }
                  else if (toggle == 2)
                  {
                    dirList.add(temp);
                  }
                }
              }
              temp = reader.readLine();
            }
          }
          entry = zipIn.getNextEntry();
        }
        // Only a newer format raises a warning; older and equal versions are read silently, and
        // the data read is kept either way.
        if (VersionUtils.compareVersionNumbers(currentFileVersion, FORMAT_VERSION) > 0)
        {
          String itemString = sRes.getString("list.warning.version");
          fErrorList.add(itemString);
        }
      }
    }
    catch (Throwable t)
    {
      // Whatever was read before the error stays in the maps; failed() then stops the writer from
      // replacing the existing file.
      failed = true;
    }
    finally
    {
      // Closing zipIn also closes the stream under reader, so the second close acts on an already
      // closed stream. Close errors are only queued for displayErrors.
      if (zipIn != null)
        try { zipIn.close(); }
        catch (IOException e) { fErrorList.add(e); }
      if (reader != null)
        try { reader.close(); }
        catch (IOException e) { fErrorList.add(e); }
    }
  } // constructor

  /**
   * This method returns whether or not the existing list could not be read.
   *
   * @return  A boolean telling whether or not reading the existing list failed.
   * @see  #failed
   */
  public boolean failed()
  {
    return failed;
  }

  /**
   * Returns a String containing the file path of the list that this class keeps,
   * or an empty String if no path has been set.
   *
   * @return  The path to the list in a <code>String</code> representation.
   * @see	#installedListZip
   */
  static String getFilePath()
  {
    String filePath;
    if (installedListZip == null)
      filePath = "";
    else
      filePath = installedListZip.getAbsolutePath();
    return filePath;
  }

  /**
   * Removes a product from the list: it is taken out of every file entry and out of the
   * map of products.
   *
   * @param product	The name of the product in the list to be removed.
   */
  static void removeProductFromList(String product)
  {
    Collection coll = pathToFileListObjMap.values();
    // The values are copied before the loop. Each file is cleared before the product leaves
    // dataIndexToProductMap below, because FileListObj.removeProduct finds the product by name and
    // acts only while it is still in that map.
    Collection coll2 = new ArrayList(coll);
    Iterator iter = coll2.iterator();
    while (iter.hasNext())
    {
      FileListObj nextObj = (FileListObj)iter.next();
      // remove this product from the obj, if it is a part of it
      nextObj.removeProduct(product);
    }
    // take this product out of the map of product #'s to products
    MWProduct theProduct = getProductByName(product);
    // The name must belong to a listed product, or getProductByName returns null and this line
    // throws NullPointerException. Files left with no product stay in the file map.
    dataIndexToProductMap.remove(Integer.valueOf(theProduct.getProductDataIndex()));
    // make sure that the old file is updated, even if no other product is installed.
    updated = true;
  }

  /**
   * This method removes a file from the list (but does not delete the
   * file itself).
   *
   * @param  path	  An entry to be removed (if it exists), relative to the
   *			  destination path.
   */
  public static void removeFileFromList(String path)
  {
    pathToFileListObjMap.remove(path);
  }

  /**
   * This method removes a directory from the list (but does not delete the
   * directory itself).
   *
   * @param  path	An entry to be removed (if it exists), relative to the
   *			destination path. So, for instance, on Windows:
   *			<pre>C:\MATLAB707\bin\win32</pre>
   *			would be represented as:
   *			<pre>\bin\win32</pre>
   */
  public static void removeDirFromList(String path)
  {
    int index = dirList.indexOf(path);
    if (index != -1)
    {
      dirList.remove(index);
    }
  }

  /**
   * This method will go through the list of directories in reverse order and delete each directory that is empty.
   * Directories that are gone afterwards are removed from the list; a directory still found was not empty.
   */
  static void deleteEmptyDirs()
  {
    int initVal = dirList.size() - 1;
    // traverse in reverse order
    for (int i = initVal; i > -1; i--)
    {
      String fPath = util.getDestinationPath();
      String path = (String)dirList.get(i);
      // relative entries get the destination path prepended
      if (path.length() < 2 || path.charAt(1) != ':')
        path = fPath + path;
      File testFile = new File(path);
      if (testFile.isDirectory())
      {
        util.setFileWriteable(testFile, true);
        testFile.delete();
      }
      if (!testFile.isDirectory())
        dirList.remove(i);
    }
  }

  /**
   * This method gets the MWProduct object (if one exists), given the legal name of a product.
   *
   * @param  name	  The legal name of the product, compared ignoring case.
   * @return  A <code>MWProduct</code> object for that product,
   *	      or <code>null</code> if no product can be found with that name.
   */
  static MWProduct getProductByName(String name)
  {
    Iterator iter = dataIndexToProductMap.values().iterator();
    while (iter.hasNext())
    {
      MWProduct product = (MWProduct)iter.next();
      if (product.getLegalName().equalsIgnoreCase(name))
        return product;
    }
    return null;
  }

  /**
   * This method gets the MWProduct object (if one exists), given a product number.
   *
   * @param  product	The product number of the product.
   * @return  A <code>MWProduct</code> object for that product,
   *	      or <code>null</code> if no product can be found with that number.
   */
  private static MWProduct getProductByProductNumber(int product)
  {
    Iterator iter = dataIndexToProductMap.values().iterator();
    while (iter.hasNext())
    {
      MWProduct prod = (MWProduct)iter.next();
      if (prod.getProductNumber() == product)
        return prod;
    }
    return null;
  }

  /**
   * Gets the list of files that are to be deleted when a specific product is removed,
   * i.e. the files that belong to that product only.
   * <p>
   * This method never returns null; it returns an empty ArrayList if no files match.
   *
   * @param   product	The product data index of the product.
   * @return  An <code>ArrayList</code> of files that belong only to the given product.
   */
  static ArrayList<String> getFilesForProduct(int product)
  {
    ArrayList<String> retList = new ArrayList<String>(1000);
    Set s = pathToFileListObjMap.keySet();
    // iterate over a copy of the keys
    ArrayList<String> newKeys = new ArrayList<String>(s);
    Iterator iter = newKeys.iterator();
    while (iter.hasNext())
    {
      String nextPath = (String)iter.next();
      FileListObj obj = (FileListObj)pathToFileListObjMap.get(nextPath);
      // Only files owned by this product alone are returned; shared files are left out.
      if (obj.isOnlyPartOfProduct(product))
        retList.add(nextPath);
    }
    return retList;
  }

  /**
   * This will add a product to the list, giving it the lowest free product data index.
   * @param  theMWProduct The product that you want to add.
   * @see  MWProduct
   */
  static void addProductToList(MWProduct theMWProduct)
  {
    // make sure that the old file is updated
    updated = true;
    try
    {
      // Gaps left by removed products are reused. If anything throws, the error is reported and
      // the product is not put in the map, though updated is already set.
      int initializingIndex = getNextProductID();
      theMWProduct.setProductDataIndex(initializingIndex);
      dataIndexToProductMap.put(Integer.valueOf(initializingIndex), theMWProduct);
    }
    catch (Throwable t)
    {
      Installer.getInstance().exception(t, false);
    }
  } // addProductToList

  /**
   * This is a method that returns all of the products in the list, in no particular order.
   * @see  MWProduct
   */
  public static List<MWProduct> getProductList()
  {
    return new ArrayList<MWProduct>(dataIndexToProductMap.values());
  }

  /**
   * This is a method that returns a MWProduct with a matching uniqueID (ignoring case), or <code>null</code> if
   * none exists.
   *
   * @param  id  The unique identifier of the product that you are looking for.
   * @see  MWProduct
   * @return  A <code>MWProduct</code> object that has the given UniqueID.
   */
  public static MWProduct getProductByID(String id)
  {
    Iterator iter = dataIndexToProductMap.values().iterator();
    while (iter.hasNext())
    {
      MWProduct nextProd = (MWProduct)iter.next();
      String uniqueID = nextProd.getUniqueId();
      if (uniqueID != null)
      {
        if (uniqueID.equalsIgnoreCase(id))
          return nextProd;
      }
    }
    return null;
  }

  /**
   * This is a method that checks to see if a product is found in the list of current installed
   * products.
   *
   * @param  product  The product number of the product that you are looking for. Releases
   *		      and versions are not considered here.
   * @return  Returns whether or not any given product exists in the list of installed products.
   */
  public static boolean isInProductList(int product)
  {
    if (dataIndexToProductMap !=  null)
    {
      Iterator iter = dataIndexToProductMap.values().iterator();
      while (iter.hasNext())
      {
        MWProduct nextProd = (MWProduct)iter.next();
        if (nextProd.getProductNumber() == product)
          return true;
      }
    }
    return false;
  }

  /**
   * This method determines whether or not a given product with an equal or greater version number and the given release is installed.
   *
   * @param  product	    The product number to find. Use -1 if you are looking for any product with the required specifications.
   * @param  version	    The minimum acceptable version number.
   * @param  release	    The specific release required.
   * @return A boolean telling whether or not a product can be found matching those criteria.
   */
  static boolean isInProductList(int product, String version, String release)
  {
    if (dataIndexToProductMap !=  null)
    {
      Iterator iter = dataIndexToProductMap.values().iterator();
      while (iter.hasNext())
      {
        MWProduct nextProd = (MWProduct)iter.next();
        String nextVersion = nextProd.getVersionNumber();
        String nextRelease = nextProd.getRelease();
        // first check if either the product number is not required, or if this product # matches
        boolean productOk = (product == -1 || nextProd.getProductNumber() == product);
        // require that the version number is equal to or greater than the version required.
        boolean versionOk = VersionUtils.compareVersionNumbers(nextVersion, version) > -1;
        // require that the release matches
        boolean releaseOk = release.equalsIgnoreCase(nextRelease);
        if (productOk && versionOk && releaseOk)
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * This method will get the lowest product data index, greater than 0, that is not used by any product in the map.
   * @return  The lowest available product ID, that is also greater than 0.
   * @see  #dataIndexToProductMap
   * @see  #addProductToList
   */
  private static int getNextProductID()
  {
    int product = 0;
    // get a collection containing our MWProduct
    Collection coll = dataIndexToProductMap.values();
    ArrayList testList = new ArrayList(coll);
    int index = 1;
    // Tries 1, 2, 3 and so on until one is unused, so indexes {1, 2, 4} give 3 and an empty map
    // gives 1. With n products the result is at most n + 1, which ends the loop.
    while (product == 0)
    {
      boolean isDiff = false;
      for (int i = 0; i < testList.size()  && !isDiff; i++)
      {
        int theProductIndex = ((MWProduct)testList.get(i)).getProductDataIndex();
        if (theProductIndex == index)
        {
          isDiff = true;
        }
      }
      if (!isDiff)
        product = index;
      else
        index++;
    }
    return product;
  } // getNextProductID

  /**
   * This method puts a path that installed properly into the list so that it can
   * be removed at a future time by the uninstaller. Paths under "temp" are ignored.
   *
   * @param  fullPathString  The path to whatever is being added; the destination path is stripped
   *			     from its start if present.
   * @param  product	     The product number of the product that we are adding a file for. The product must be
   *			     in the list of products.
   */
  static void addFileToList(String fullPathString, int product)
  {
    // make sure that the old file is updated
    updated = true;
    // The lookup sits outside the try, so a product number not in the list reaches the caller as a
    // NullPointerException.
    int uniqueIdentifier = getProductByProductNumber(product).getProductDataIndex();
    try
    {
      String thePath = new String(util.getDestinationPath());
      // Only the given string is tested, before the destination prefix is stripped, so only
      // relative paths starting with "temp" and the separator are skipped.
      if (!fullPathString.startsWith("temp" + File.separator))
      {
        int initLength = thePath.length();
        String s = "";
        // With a destination of "/opt/ml/", "/opt/ml/bin/x" becomes the key "bin/x"; paths outside
        // the destination are kept whole.
        if (fullPathString.startsWith(thePath))
          s = fullPathString.substring(initLength);
        else
          s = fullPathString;
        // A file installed by several products keeps one entry listing every owner; addProduct
        // ignores repeats.
        if (pathToFileListObjMap.containsKey(s))
        {
          FileListObj tempObj = (FileListObj)pathToFileListObjMap.get(s);
          tempObj.addProduct(uniqueIdentifier);
        }
        else
        {
          FileListObj newObj = new FileListObj(uniqueIdentifier);
          pathToFileListObjMap.put(s, newObj);
        }
      }
    }
    catch (Throwable t)
    {
      Installer.getInstance().exception(t, false);
    }
  } // addFileToList

  /**
   * This method puts a directory that installed properly into the list so that it can
   * be removed at a future time by the uninstaller. Directories already in the list are not added again.
   * @param  fullPathString	The path to whatever is being added; the destination path is stripped
   *				from its start if present.
   */
  static void addDirToList(String fullPathString)
  {
    String thePath = new String(util.getDestinationPath());
    int initLength = thePath.length();
    String s = "";
    if (fullPathString.startsWith(thePath))
      s = fullPathString.substring(initLength);
    else
      s = fullPathString;
    // Insertion order is kept, which deleteEmptyDirs relies on when it walks the list backwards.
    if (!dirList.contains(s))
      dirList.add(s);
  } // addDirToList

  /**
   * This thread writes the list to the disk as a zip file.
   */
  private final class FileListWriter extends Thread
  {
    /**
     * The writer is an inner class so run can call failed() of the owning list.
     */
    private FileListWriter()
    {
      setName("FileListWriter"); // NOI18N
    }

    public void run()
    {
      // Once a write has succeeded, a later run does nothing.
      boolean tempFileOk = fileHasBeenUpdated;
      // local references to the shared data
      WIResourceBundle ourRes = sRes;
      List ourDirList = dirList;
      Map ourPathToFileListObjMap = pathToFileListObjMap;
      File zipFile = installedListZip;

      if (!tempFileOk)
      {
        String ourStr = ourRes.getString("install.list");
        util.debugLevelOne(ourStr);
        // remember that the existing list could not be written
        if (!zipFile.canWrite() && util.getUpdate())
          util.setReadOnly(true);

        // A list that could not be read is left untouched and fileHasBeenUpdated keeps its value,
        // so the existing file is not replaced by the partial data read into memory.
        if (failed())
          return;
        // remove the old list
        util.setFileWriteable(zipFile, true);
        // From here the old list no longer exists on disk. If writing below fails there is no list
        // file at all, and an empty list simply leaves it deleted.
        zipFile.delete();
        if (ourPathToFileListObjMap.isEmpty() && ourDirList.isEmpty())
        {
          // there is no file to write because we have nothing to write!
          tempFileOk = true;
        }
        else
        {
          ZipOutputStream zipOut = null;
          try
          {
            zipFile.getParentFile().mkdirs();
            zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
            String productstxtName = installedListTxt.getName();
            zipOut.putNextEntry(new ZipEntry(productstxtName));
            // define the newline character for this platform
            String lineSep = System.getProperty("line.separator"); // NOI18N
            // The reader takes the version from the text after the first colon of the version
            // line, so the version resource must contain that colon for the version to be read
            // back.
            zipOut.write((ourRes.getString("list.version") + FORMAT_VERSION + lineSep + ourRes.getString("list.products") + lineSep).getBytes());
            // write the products in order of their data index
            ArrayList productList = new ArrayList(dataIndexToProductMap.values());
            int largestID = largestInitialProductID;
            for (Object product : productList)
              largestID = Math.max(largestID, ((MWProduct)product).getProductDataIndex());
            // Products are written in data-index order, from 1 up to the largest index seen in the
            // old file or in memory; unused indexes in between are skipped.
            for (int i = 1; i <= largestID; i++)
            {
              MWProduct nextProd = getProductByID(i, productList);
              if (nextProd != null)
                zipOut.write(((MWProduct)nextProd).getProductDataLine().getBytes());
            }
            zipOut.write((ourRes.getString("list.files") + lineSep).getBytes());
            Iterator iter = ourPathToFileListObjMap.keySet().iterator();
            while (iter.hasNext())
            {
              Object nextObj = iter.next();
              FileListObj currentObj = (FileListObj)ourPathToFileListObjMap.get(nextObj);
              // Each file line is the path followed by ",index" for each owning product, e.g.
              // "bin/x,3,5". The reader splits at the first comma, so a path containing a comma is
              // read back with a shortened key.
              String theCurrentProductsConverted = currentObj.getProds();
              StringBuffer sb = new StringBuffer(20);
              sb.append(nextObj);
              sb.append(theCurrentProductsConverted);
              sb.append(lineSep);
              // Text is encoded with the platform default charset, the same one the reader's
              // InputStreamReader decodes with.
              zipOut.write(sb.toString().getBytes());
            }
            zipOut.write((ourRes.getString("list.dirs") + lineSep).getBytes());
            iter = ourDirList.iterator();
            while (iter.hasNext())
            {
              Object nextObj = iter.next();
              StringBuffer sb = new StringBuffer(20);
              sb.append(nextObj);
              sb.append(lineSep);
              zipOut.write(sb.toString().getBytes());
            }
            // Restores the read-only state recorded above when the old file could not be written
            // during an update.
            if (util.getReadOnly())
              util.setFileWriteable(installedListZip, false);
            // Everything was done gracefully.
            tempFileOk = true;
          }
          catch (Throwable t)
          {
            String title = ourRes.getString("list.error.title");
            String pat = ourRes.getString("list.error.msg2");
            MessageFormat mf = new MessageFormat(pat);
            Object[] args = new Object[1];
            args[0] = t.getMessage();
            String message = mf.format(args);
            Installer inst = Installer.getInstance();
            // After a failed write tempFileOk stays false, so fileHasBeenUpdated records the
            // failure.
            WIOptionPane.show(inst, message, title, 2, -1);
          }
          finally
          {
            if (zipOut != null)
              try { zipOut.close(); } catch (IOException e) {}
          }
        }
        util.debugLevelOne(ourRes.getString("install.list.end")); // NOI18N
      }
      fileHasBeenUpdated = tempFileOk;
    }


    /** Gets a product of a given data index, used to write out the product information in index order. */
    private MWProduct getProductByID(int index, ArrayList tempList)
    {
      Iterator iter = tempList.iterator();
      while (iter.hasNext())
      {
        MWProduct prod = (MWProduct)iter.next();
        if (prod.getProductDataIndex() == index)
          return prod;
      }
      return null;
    }
  } // class FileListWriter

  /**
   * Starts writing the list to disk, at most once and only if something has changed.
   */
  void updateFile()
  {
    // A Thread can be started only once, hence fileHasBeenStarted. When nothing changed no thread
    // starts, and join() returns at once.
    if (!fileHasBeenStarted && updated)
    {
      fileHasBeenStarted = true;
      fileListWriter.start();
    }
  }

  /**
   * This method takes the product number of a particular product and a version number,
   * and it compares it to the version number in the list.
   *
   * @param  prodIndex  The product number of the <code>MWProduct</code> that you are looking for.
   * @param  version	  The version that you are comparing to.
   * @return  The same values as a compareTo() method, i.e. -1 if the version
   *		passed in is higher, 0 if they're equal, and 1 if the version
   *		passed in is less than the version on the file list.
   */
  public static int compareVersion(int prodIndex, String version)
  {
    String fileListVersion = "0";
    MWProduct listedProduct = getProductByProductNumber(prodIndex);
    // An unlisted product is compared against version "0".
    Integer tempInt = (listedProduct == null) ? null : new Integer(listedProduct.getProductDataIndex());
    if (dataIndexToProductMap.containsKey(tempInt))
      fileListVersion = ((MWProduct)dataIndexToProductMap.get(tempInt)).getVersionNumber();
    return VersionUtils.compareVersionNumbers(fileListVersion, version);
  }

  /**
   * This method returns the version of a product, given its product number.
   *
   * @param  prodIndex The product number of the product that you
   *		  are getting the version number for.
   * @return A string representing the version number, or <code>null</code>
   *	     if a product of that number does not exist.
   */
  static String getVersionOfProduct(int prodIndex)
  {
    Collection coll = dataIndexToProductMap.values();
    ArrayList newList = new ArrayList (coll);
    Iterator iter = newList.iterator();
    while (iter.hasNext())
    {
      MWProduct theProd = (MWProduct)iter.next();
      if (theProd.getProductNumber() == prodIndex)
        return theProd.getVersionNumber();
    }
    return null;
  }

  /**
   * This is a method that is only used to delete the files cataloged in
   * the list. Files that fail to be deleted are reported in the debug output.
   */
  static void deleteAllFiles()
  {
    String fPath = util.getDestinationPath();
    Set s = pathToFileListObjMap.keySet();
    // iterate over a copy of the keys
    ArrayList<String> newKeys = new ArrayList<String>(s);
    for (String nextPath : newKeys)
    {
      StringBuffer sb = new StringBuffer(fPath);
      sb.append(nextPath);
      String nextString = sb.toString();
      try
      {
        File file = new File(nextString);
        file.delete();
      }
      catch (Throwable t)
      {
        Installer inst = Installer.getInstance();
        WIResourceBundle resources = inst.getResources();
        String format = resources.getString("install.delete");
        MessageFormat mf = new MessageFormat(format);
        Object[] args = new Object[1];
        Object arg = nextString;
        args[0] = arg;
        String ourStr = mf.format(args);
        util.debugLevelZero(ourStr);
      }
    }// for -- delete
  } // deleteAllFiles

  /**
   * Returns the dependencies of the product with the given data index.
   *
   * @param prodID The product data index of the product.
   * @return  An <code>ArrayList</code> containing the dependencies for the
   *	      given product.
   */
  static ArrayList<Relationship> getDependenciesByProductID(int prodID)
  {
    // An unknown data index throws NullPointerException here.
    MWProduct item = dataIndexToProductMap.get(prodID);
    return item.getDependencies();
  }

  /**
   * This method waits for the writer thread to finish its write operation
   * before continuing.
   */
  void join()
  {
    try
    {
      fileListWriter.join();
    }
    catch (InterruptedException e)
    {
      Installer.getInstance().exception(e, false);
    }
  } // join

  /**
   * Gets how much space was taken by any given product when it was installed.
   * @param prodIndex  The product data index of the product.
   * @return  The number of megabytes taken by the given product, or 0 if the product is not in the list.
   */
  static int getSpaceTakenByProduct(int prodIndex)
  {
    MWProduct nextProd = dataIndexToProductMap.get(prodIndex);
    if (nextProd == null)
      return 0;
    return nextProd.getPreviousInstallSizeMB();
  }

  /** Updates the entry for the license number of the product with the given product number. */
  public static void updateProductsLicenseNumber(int productNumber, String licenseNumber)
  {
    MWProduct product = getProductByProductNumber(productNumber);
    if (product != null)
    {
      product.setLicenseNumber(licenseNumber);
      updated = true;
    }
  }

  /** This is a method to check if the installed list contains any student licenses. */
  static boolean hasStudentLicenses()
  {
    Iterator iter = dataIndexToProductMap.values().iterator();
    while (iter.hasNext())
    {
      MWProduct product = (MWProduct)iter.next();
      // The constant is on the left so a product with no license number does not throw.
      if ("STUDENT".equalsIgnoreCase(product.getLicenseNumber()))
        return true;
    }
    return false;
  }

  /** Returns the release of the installed product with product number 1. */
  static String getRelease()
  {
    // Product number 1 must be in the list, or this throws NullPointerException.
    return dataIndexToProductMap.get(getProductByProductNumber(1).getProductDataIndex()).getRelease();
  } // InstalledList.getRelease

  /**
   * Display any error messages caught during the construction of the
   * installed list.
   */
  void displayErrors()
  {
    Iterator i = this.fErrorList.iterator();

    while (i.hasNext())
    {
      Object item = i.next();
      Installer inst = Installer.getInstance();

      // Queued exceptions go to the installer's handler and strings are shown as dialogs, in the
      // order they were queued.
      if (item instanceof Throwable)
      {
        inst.exception((Throwable)item, false);
      }
      else if (item instanceof String)
      {
        WIResourceBundle resources = sRes;
        String title = resources.getString("list.error.title");
        WIOptionPane.show(inst, (String)item, title, 0, -1);
      }
    }
  }

  /**
   * This private inner class holds the product data indexes of the products
   * that a file belongs to.
   */
  private static final class FileListObj
  {
    private final ArrayList<Integer> productIDs;

    /** Generate a FileListObj belonging to a single product. */
    private FileListObj(int product)
    {
      this.productIDs = new ArrayList<Integer>(1);
      this.productIDs.add(new Integer(product));
    }

    /** Generate a FileListObj out of one of the lines of the file list. */
    private FileListObj(String readFromFile)
    {
      // expect four ints, but the list can grow
      int index = readFromFile.indexOf(",");
      String substring = readFromFile.substring(index+1);
      substring = substring.trim();
      ArrayList<Integer> tempList = new ArrayList<Integer>(4);
      index = substring.indexOf(",");
      if (index == -1)
      {
        // A single owner that is not a number, or an empty one from a line ending in a comma,
        // throws NumberFormatException here, which makes the whole read fail in the constructor.
        tempList.add(new Integer(substring));
      }
      else
      {
        int oldPosition = 0;
        // The length check always holds while index is not -1. Non-numeric pieces are dropped, so
        // "3, x, 5" gives [3, 5].
        while ((index != -1) && index <= substring.length())
        {
          String nextNumber = substring.substring(0, index);
          nextNumber = nextNumber.trim();
          try
          {
            Integer nextInt = new Integer(nextNumber);
            tempList.add(nextInt);
          }
          // entries that are not numbers are skipped
          catch (NumberFormatException nfe)
          {
            ;
          }
          oldPosition = index;
          substring = substring.substring(oldPosition+1);
          substring = substring.trim();
          index = substring.indexOf(",");
        }
        // pick up the last number after the final comma
        if (substring.length() > 0)
        {
          try
          {
            Integer nextInt = new Integer(substring);
            tempList.add(nextInt);
          }
          // entries that are not numbers are skipped
          catch (NumberFormatException nfe)
          {
            ;
          }
        }
      } // if there are multiple products
      this.productIDs = tempList;
    }

    /** Get the list of products as a string, each preceded by a comma. */
    private String getProds()
    {
      StringBuffer buf = new StringBuffer(32);
      Integer nextInt;
      Iterator i = this.productIDs.iterator();

      while (i.hasNext())
      {
        nextInt = (Integer)i.next();
        buf.append(',');
        buf.append(nextInt.toString());
      }
      return buf.toString();
    }

    /** Add one product to the list. */
    private void addProduct(int product)
    {
      Integer productIntegerWrapper = Integer.valueOf(product);
      if (!this.productIDs.contains(productIntegerWrapper))
      {
        this.productIDs.add(productIntegerWrapper);
      }
    }

    /** Check if the file belongs to the given product only. */
    private boolean isOnlyPartOfProduct(int product)
    {
      // A file shared with other products, or left with no owner after removals, never matches.
      if (this.productIDs.size() == 1)
      {
        return this.productIDs.contains(new Integer(product));
      }
      else
        return false;
    }

    /** Remove a product from the list. */
    private void removeProduct(String prod)
    {
      // The product name must be listed, or this throws NullPointerException; only the first
      // occurrence of the index is removed.
      Integer MWProductIndex = new Integer(getProductByName(prod).getProductDataIndex());
      Object test = dataIndexToProductMap.get(MWProductIndex);
      if (test != null)
      {
        int loc = this.productIDs.indexOf(MWProductIndex);
        if (loc != -1)
        {
          this.productIDs.remove(loc);
        }
      }
    }
  } // class FileListObj
} // class InstalledList
