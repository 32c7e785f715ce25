/*
 * Builds one lazily created registry of installable product items and answers lookups over it. The
 * private constructor fills a static array in a fixed order: zip archives in the archive path
 * first, then either the encoded XML listing or the encoded matinfo listing in the source path
 * (XML wins when both exist), then zip archives in the source path, or in its parent for student
 * installs. Each addition is skipped when an item with the same display name and version, compared
 * case-insensitively, is already present. Lookups walk the array with static cursors, so a "first"
 * call must come before "next" calls, and searches that share a cursor also share its position.
 */
package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

final class productArray
{

  private static productArray ourInstance;

  /**
   * Synchronized so that concurrent first calls create only one instance. The constructor does all
   * of the file reading, so the first call carries all the loading cost.
   */
  public static synchronized productArray getInstance()
  {
     if (ourInstance == null)
        ourInstance = new productArray();

     return ourInstance;
  }

  // MEMBER FIELDS ====================================================

  private static productItem[] products = new productItem[750]; // constrained resource, here we should expand the array
  /**
   * Count of filled slots: every add writes products[size] and then increments size, so slots 0 to
   * size-1 hold items and the rest stay null.
   */
  private static int size = 0;
  /**
   * Shared cursor for getProductItemByBitNumber, holding the next slot to examine. Both
   * getLatestAvailableProductItemByBitNumber and getLatestMatlabVersionAvailable move it.
   */
  private static int index = 0;
  /**
   * Cursor for FindNextProduct, holding the slot that call last returned.
   */
  private static int nextProd = 0;

  static final int CreateStatus = 0;

  private productArray()
  {
   // constructor
   String cMCT = util.getArchivePath();
   String cSrc = util.getSourcePath();
   
   // create base product from files in common location on installer
   findProductItemsIn(new File(cMCT));

   // create additional products
   if (new File(cSrc + "matinfoxml.enc").isFile())
   {
      // matinfo.enc is read only when matinfoxml.enc is absent.
      createProductItemsFromXML();
   }
   else if (new File(cSrc + "matinfo.enc").isFile())
   {
      createProductItemsFromMatinfo();
   }
   if (licenseUtil.isStudent()) {
      findProductItemsIn(new File(cSrc + "..\\"));
   }
   else {
      findProductItemsIn(new File(cSrc));
   }
  }

  // get the product items from the product MCTs

  private void findProductItemsIn(File Folder)
  {
     if (Folder.isDirectory())
     {
        String[] fileList = Folder.list();

        for (int i = 0; i < fileList.length; i++)
        {
           File cFile = new File(Folder.getAbsolutePath() + File.separator + fileList[i]);

           if (cFile.isFile() && cFile.getName().endsWith(".zip")) // use this section to get .zip files
           {
              // Each zip is parsed into a productItem, and one whose Successful() is false is
              // dropped without any report.
              productItem pProduct = new productItem(cFile);
              if (pProduct.Successful())
              {
                 // The first item found wins, so a product from the archive path shadows a later
                 // one with the same name and version.
                 if (!alreadyHaveProductVersion(pProduct.getDisplayName(), pProduct.getVersion()))
                 {
                    products[size] = pProduct;
                    size++;
                 }
              }
           }
        }
     } // isDirectory()   
  } // findProductItemsInFolder

  // get the product items from the matinfo file

  private void createProductItemsFromMatinfo()
  {
     StringBuffer matinfoBuffer = new StringBuffer(500);

     try
     {
        // The int result of DecodeBuffer is not checked. An empty buffer simply adds no products.
        mwinstall.DecodeBuffer(util.getSourcePath() + "matinfo" + ".enc", matinfoBuffer);

        BufferedReader brFile = new BufferedReader(new CharArrayReader((matinfoBuffer.toString()).toCharArray()));

        String cInfoLine;

        while ((cInfoLine = brFile.readLine()) != null)
        {
           cInfoLine = cInfoLine.trim();

           if (cInfoLine.length() > 0)
           {
              char firstChar = cInfoLine.charAt(0);
              if ((firstChar >= '0') && (firstChar <= '9'))
              {
                 // only lines starting with a digit describe a product
                 productItem pProduct = new productItem();
                 pProduct.setUpData(cInfoLine);

                 if (pProduct.Successful())
                 {
                    if (!alreadyHaveProductVersion(pProduct.getDisplayName(), pProduct.getVersion()))
                    {
                       products[size] = pProduct;
                       size++;
                    }
                 }
              }
           }
        }
        brFile.close();
     }
     catch (Throwable t)
     {
        MessageBox.exception(t);
     }

  } // createProductItemsFromMatinfo

  // get the product items from the matinfoxml file

  private void createProductItemsFromXML()
  {
     try
     {
        StringBuffer key = new StringBuffer(50);
        // The key read at index 4 is passed to DecodeInputStream along with that same index.
        mwinstall.getKey(4, key);
        String input = util.getSourcePath() + "matinfoxml.enc";
        FileInputStream fis = new FileInputStream(input);
        DecodeInputStream dis = new DecodeInputStream(fis, key, 4);
        ByteArrayOutputStream bucket = new ByteArrayOutputStream(16384);
        int buffsize = 4096;
        byte[] buff = new byte[buffsize];
        int bytesRead = 0;

        // Copies every decoded byte into memory, 4096 bytes per read. The output stream grows past
        // its initial 16384 as needed.
        while((bytesRead = dis.read(buff,0,buffsize)) !=-1 )
        {
           bucket.write(buff, 0, bytesRead);
        }
        dis.close();
        bucket.close();
        byte[] source;
        source = bucket.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        XMLParser parser = new XMLParser();
        Iterator pis = parser.read(bais);
        bais.close();
        // Unlike the other two sources, items from the XML parser are not checked with
        // Successful() before the duplicate test.
        while (pis.hasNext())
        {
           productItem pProduct = (productItem)pis.next();
           if (!alreadyHaveProductVersion(pProduct.getDisplayName(), pProduct.getVersion()))
           {
              products[size] = pProduct;
              size++;
           }
        }

     } catch (Throwable t)
     {
        // Any failure, even partway through, keeps the items already added and reports the error
        // through MessageBox.
        MessageBox.exception(t);
     }
  } // createProductItemsFromXML

  //--- make sure we dont have this product+version already

  private boolean alreadyHaveProductVersion(String Name, String Version)
  {
     // Linear scan over the filled slots only, so loading n items costs on the order of n²
     // comparisons.
     for (int i = 0; i < size; i++)
     {
        productItem pProduct = products[i];

        if (pProduct.getDisplayName().equalsIgnoreCase(Name) && pProduct.getVersion().equalsIgnoreCase(Version))
        {
           return true;
        }
     }

     return false;

  } // alreadyHaveProductVersion

  // find the first product item whose product number corresponds to the bit number

  productItem getProductItemByBitNumber(int BitNumber, String StartSearch)
  {

     productItem pItem = null;

     try
     {
        // "first" resets the shared cursor, and any other value resumes just after the last match.
        // With bit numbers [1,2,1] and a search for 1, the first call returns slot 0 and leaves
        // index at 1. The "next" call returns slot 2 and leaves index at 3, and the one after
        // returns null.
        if (StartSearch.equals("first"))
        {
           index = 0;
        }

        while (index < size)
        {
           if (BitNumber == products[index].getBitNumber())
           {
              pItem = products[index];
              index++;
              break;
           }
           index++;
        }
     }
     catch (Throwable t)
     {
        MessageBox.exception(t);
     }

     return pItem;

  }


  productItem getLatestAvailableProductItemByBitNumber(int BitNumber)
  {
     String startSearch = "first";

     // Keeps the highest version according to util.compareVersionNumbers. On a tie the earlier
     // item is kept, because only a result greater than zero replaces it.
     productItem pItem = getProductItemByBitNumber(BitNumber,startSearch);
     productItem latestPItem = null;

     if (pItem != null)
     {
        latestPItem = pItem;
        startSearch = "next";

        while (pItem != null)
        {
           if (util.compareVersionNumbers(pItem.getVersion(), latestPItem.getVersion()) > 0)
              latestPItem = pItem;
           pItem = getProductItemByBitNumber(BitNumber,startSearch);
        }
     }
     return latestPItem;
  }

  // find the License Manager product item

  static productItem FindLicenseManagerProductItem()
  {
     productItem pItem = null;

     for (int i = 0; i < size; i++)
     {
        // Case-sensitive exact match. Returns null when no item has that name.
        if (products[i].getDisplayName().equals("License Manager"))
        {
           pItem = products[i];
           break;
        }
     }

     return pItem;
  }

  static productItem FindNextProduct(String StartSearch)
  {
     // Returns slot 0 without checking size, so with no products it returns null and callers stop.
     if (StartSearch.equals("first"))
     {
        nextProd = 0;
        return products[nextProd];
     }

     // Increments before it reads. From slot size-1 it returns products[size], which is still
     // null, so loops over all items stop on that null.
     if (nextProd < size)
     {
        nextProd++;
        return products[nextProd];
     }

     return null;
  }

  // find largest MCT volume (source disk) =============

  static int getLastCD()
  {
     productItem pItem;
     int largestCD = 0;

     // Returns 0 when there are no products or when every CD number is 0 or less.
     for (pItem = FindNextProduct("first"); (pItem != null); pItem = FindNextProduct("next"))
     {
        int cdNum = pItem.getCDNum();
        if (cdNum > largestCD)
        {
           largestCD = cdNum;
        }
     }

     return largestCD;

  }

  String getLatestMatlabVersionAvailable()
  {
     productItem pBaseItem = null;
     String startSearch = "first";
     // Acts as a floor: the result is "7.0.4" unless an item with bit number 1 has a higher
     // version.
     String cLatestVersionAvailable = "7.0.4"; // assume 7.0.4 at least available
     String cCurrentVersion = null;

     for (pBaseItem = getProductItemByBitNumber(1,startSearch); (pBaseItem != null); pBaseItem = getProductItemByBitNumber(1,"next"))
     {
        cCurrentVersion = pBaseItem.getVersion();
        if (util.compareVersionNumbers(cCurrentVersion, cLatestVersionAvailable) > 0)
        {
           cLatestVersionAvailable = cCurrentVersion;
        }
     }

     return cLatestVersionAvailable;
  }

} // productArray class
