/*
 * Holds the installer's list of MWProduct entries and answers questions about it: which products
 * are selected, how much disk or download space the selection needs, and whether installation may
 * go ahead. Products enter through addProduct, which compares each new entry with listed ones of
 * the same product number. A remote entry of equal version gives way to the new one, a listed
 * local copy blocks it, and older versions are deselected. addProductsFromArea scans archive and
 * source directories and hands each zip found to MWProductFactory.createProduct. Many methods read
 * and write the selection and overwrite flags on the shared product objects, so
 * getSoftwareProductsToDisplay and resetSelection change what later size, download and overwrite
 * checks count.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.util.VersionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Container for products
 *
 */
public class ProductContainer {
    // list containing product objects to install and uninstall
    private ArrayList<MWProduct> product = new ArrayList<MWProduct>();
    
    /**
     * Static caches shared by all instances, filled by getUninstallerSize: uninstallerSize holds
     * the cluster-rounded disk space and uninstallerBytes the raw byte count. Zero means not yet
     * measured, so a measured total of zero is computed again on every call.
     */
    private static long uninstallerSize = 0;
    private static long uninstallerBytes = 0;


    /** Returns a list of products added to the container. */
    public List<MWProduct> getSoftwareProducts() {
        // Sorts the live list in place by MWProduct's natural order and returns the field itself,
        // not a copy, so callers can change the container and every later loop over it sees the
        // new order.
        Collections.sort(product);
        return product;
    }
    
    /** Returns the total count of products in the container. */
    public int getProductCount() {
        return product.size();
    }


    /**
     * Add software product to the container.
     * @param p instance to an MWProduct 
     */
    public void addProduct (MWProduct p) {
        // An entry whose legal name is Installer, in any letter case, is dropped before any
        // comparison.
        if ("Installer".equalsIgnoreCase(p.getLegalName())) return;
        
        int pn = p.getProductNumber();
        String version = p.getVersionNumber();
        boolean addToList = true;   // flag denoting whether new product should be added
        
        // Compare version number to products in list. Only one
        // version of a product can be downloaded at a time.
        ArrayList<MWProduct> aProduct = new ArrayList<MWProduct>();
        // Each listed entry with the same product number is compared by version. For example,
        // adding a local 7.4 while a remote 7.4 is listed copies the remote's selection onto the
        // new one and marks the remote for removal. Adding 7.2 while 7.4 is listed leaves the new
        // one deselected.
        for(MWProduct item : product) {
            // Compare existing product to the one we are about
            // to add by first comparing the product numbers.
            if (item.getProductNumber() == pn) {
                // Product number matches so now compare the version.
                String itemVer = item.getVersionNumber();                
                int result = VersionUtils.compareVersionNumbers(itemVer, version);
                if (result == 0) {  // same version.
                    // A remote entry of equal version gives way to the incoming product, whether
                    // that product is local or remote, and passes its selection state on to it.
                    if (!item.isLocal()) {
                        aProduct.add(item);   // remove remote product
                        // set the value of the local to the remote 
                        p.setSelection(item.isSelected());
                    } else {
                        // A listed local copy always wins, so the incoming product is discarded
                        // even if it is also local. Selection changes already made to it in
                        // earlier iterations remain.
                        addToList = false;  // only one copy (local) allowed
                    }    
                } else if (result > 0) {
                    // new product is older than the product on the list
                    // so do not select the new product.
                    p.setSelection(false);  // set the selection flag to false.
                } else if (result < 0) {
                    // new product is newer so unselect older on the list
                    item.setSelection(false);
                }
            }            
        }        
        
        // remove any remote products that match the new product
        for (MWProduct toRemoveItem : aProduct) {
            // Removal happens after the loop because removing from product while the for-each
            // walks it would throw ConcurrentModificationException.
            product.remove(toRemoveItem);
        }
        
        if (addToList) {
            product.add(p);
        }
    }
    
    
    /**
     * getProductByID
     * @param   id  product identifier
     * @return  MWProduct with the specified identifier
     */
    public MWProduct getProductByID(String id) {
        // Case-insensitive linear search on the unique id. A null id, or an entry with no id,
        // never matches, and the first match in the current list order is returned.
        for (MWProduct item : product) {
            if (id != null) {
                String prodId = item.getUniqueId();
                if (prodId != null) {
                    if (prodId.equalsIgnoreCase(id)) { 
                        return item; 
                    }
                }
            }
        }
        return null;    
    }    
    
    
    /**
     * getDependencyByID
     * @param   dependency  "::" separated string containing product number and version
     * @return  MWProduct with the specified dependency
     */
    MWProduct getDependencyByID(String dependency) {
        // The string is split on "::" and only tokens 1 and 3 are read, as product number and
        // version. For example, tokens [a, 12, b, 2.0] look up product 12 at version 2.0. Fewer
        // than four tokens throw ArrayIndexOutOfBoundsException, and a non-numeric token 1 throws
        // NumberFormatException; neither is caught here.
        String [] tokens = dependency.split("::");
        int pn = Integer.parseInt(tokens[1]);
        String ver = tokens[3];
                
        for (MWProduct item : product) {
            int tmpPn = item.getProductNumber();
            if (tmpPn == pn) {
                // product number matches, check version
                String prodVer = item.getVersionNumber();
                // Versions match when compareVersionNumbers returns 0, not by string equality. The
                // first matching entry in list order is returned, and null if none matches.
                int result = VersionUtils.compareVersionNumbers(prodVer, ver);
                if (result == 0) {  // same version.
                    return item;
                }
            }
        }        
        
        return null;    
    }      
    
    
    /**
     * getSelectedMatlabVersion
     * @return String matlab version
     */
    public String getSelectedMatlabVersion() {
        // "0" is returned when no selected entry has product number 1. Otherwise the first
        // selected one in list order supplies the version.
        String matlabVer = "0";
        
        for(MWProduct item : product) {
            if (item.getProductNumber() == 1 && item.isSelected()) {            
                matlabVer = item.getVersionNumber();
                break;
            }
        }    
        
        return matlabVer;
    }       

    /**
     * Creates a product for each zip file found in the given directory.
     * @param dir
     */
    void findProductItemsIn(File dir) {
        // A path that is not a directory, including one that does not exist, is ignored.
        // Subdirectories are not descended into, because only entries that are plain files are
        // considered.
        if (dir.isDirectory()) {
            String [] filenames =  dir.list();
            int k = filenames.length;
            // The absolute path plus a separator lets each bare name from list() be turned back
            // into a full path.
            String path = dir.getAbsolutePath() + File.separator;
            
            for (int i = 0; i < k; i++) {
                File tracefile = new File (path + filenames[i]);
                if (tracefile.isFile()) {
                    String fname = tracefile.getName();
                    int length = fname.length();
                    // The length check guards substring(length-4), which would throw on names
                    // shorter than four characters. The suffix test ignores case, so "A.ZIP" and a
                    // file named exactly ".zip" both qualify.
                    if ((length > 3) && (".zip".equalsIgnoreCase(fname.substring(length-4)))) {
                        // create an instance of each zip file
                        MWProductFactory.createProduct(tracefile); 
                    }
                }
            }
        }
    }
    
    
    /**
     * Get software products from legacy and all previous locations
     * where installer may have stored files
     */
    void addProductsFromArea() {
        String src;
        String dest;
        File tFile;
        
        // The scan order is fixed: the archive path first, then the encoded XML listing if
        // present, then source locations chosen by licence type. The source path is joined
        // directly to file names, so it is expected to end with a separator.
        dest = util.getArchivePath();
        src = util.getSourcePath();
        
        // *** Let installer know about all products in the archive directory.
        findProductItemsIn(new File(dest));
        
        // *** Let installer know about all products in matinfoxml.
        tFile = new File(src + "matinfoxml.enc");
        // The XML step runs only when matinfoxml.enc exists as a regular file.
        // createProductItemsFromXML rebuilds the same path from util.getSourcePath() by itself.
        if(tFile.isFile()) {
            createProductItemsFromXML();
        }        
        
        // *** Let installer know about all of the products in all src/*.zip dirs
        if (licenseUtil.isStudent()) {
            // For a student licence the parent of the source path is scanned instead of the source
            // path, and the destination archives directory is not scanned.
            findProductItemsIn(new File(src + ".." + File.separator));
        } else {
            findProductItemsIn(new File(src));
            dest = util.getDestinationPath();
            findProductItemsIn(new File(dest + "archives"));
        }
    }       
    
    
    /**
     * Let installer know about all of the products in matinfoxml 
     */
    private void createProductItemsFromXML() {
        // decrypt and parse the xml 
        DecodeInputStream dis = null;
        // Both streams are declared outside the try so the finally block can close them, and baos
        // is still read by the parsing stage below.
        ByteArrayOutputStream baos = null;

        StringBuffer key = new StringBuffer(50);
        // The key buffer is filled by mwinstall.getKey with selector 4, the same selector passed
        // to DecodeInputStream as its third argument.
        mwinstall.getKey(4, key);
        String path = util.getSourcePath() + "matinfoxml.enc";

        try {
            FileInputStream fis = new FileInputStream(path);
            dis = new DecodeInputStream(fis, key, 4);
            
            // The whole decoded content is held in memory, starting at 16 KB capacity, and read in
            // 4 KB chunks until read returns -1.
            baos = new ByteArrayOutputStream(16384);
            byte[] buffer = new byte[4096];
            int n;
            while((n = dis.read(buffer, 0, buffer.length)) != -1)
                baos.write(buffer, 0, n);
        } catch (Throwable t) {
            // Any Throwable, Errors included, is reported to the installer with false as its
            // second argument and not rethrown, so execution continues into the parsing stage.
            Installer.getInstance().exception(t, false);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    Installer.getInstance().exception(e, false);
                }                
            }
            if (baos != null) {
                // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray
                // below still returns everything written.
                try {
                    baos.close();
                } catch (IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            }
        }
        XMLParser parser = new XMLParser();
        ByteArrayInputStream bais = null;
        Iterator iter;
        try {            
            byte[] buff = baos.toByteArray();
            bais = new ByteArrayInputStream(buff);
            // XMLParser.read consumes the decoded bytes and returns an iterator whose elements are
            // cast to MWProduct. An element of another type throws ClassCastException, which is
            // reported by the catch below.
            iter = parser.read(bais);
            bais.close(); //close stream
            while (iter.hasNext()) {
                MWProduct prod = (MWProduct)iter.next();
                if(prod.getDiskNumber() > 1) {
                }
            }
        } catch (Throwable t) {
            Installer.getInstance().exception(t, false);
        }  finally {
            if (bais != null) {
                try {
                    // ByteArrayInputStream.close has no effect, so closing it a second time here
                    // changes nothing.
                    bais.close();
                } catch (IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            }
        }
    }          
    
    
    /**
     * unSelectDuplicates
     * Select only the latest version.
     */
    void unSelectDuplicates() {
        MWProduct aProduct;
        int productNumber;
        String version;
        int productNumberToCompare;
        String versionToCompare;
        // The size is read once. The loops only change selection flags and never the list, so the
        // indices stay valid.
        int k = product.size();
        
        // Unselect the older of any two products with the same product number.
        for(int i = 0; i < k; i++) {
            // Each pair of positions i < j is visited once, and null slots are skipped on both
            // sides.
            aProduct = product.get(i);
            if (aProduct == null) continue;
            
            productNumber = aProduct.getProductNumber();
            version = aProduct.getVersionNumber();
            
            for (int j = i + 1; j < k; j++) {
                MWProduct mwp = product.get(j);
                // Entries that MWProduct.equals considers equal are not treated as duplicates of
                // each other.
                if (mwp == null || aProduct.equals(mwp)) {
                    continue;
                }
                
                productNumberToCompare = mwp.getProductNumber();
                versionToCompare = mwp.getVersionNumber();
                
                // product numbers match so compare version
                if (productNumber == productNumberToCompare) {
                    // A result below 1, meaning 0 or less, deselects the earlier entry, so for
                    // equal versions only the later entry in the list keeps its flag. For versions
                    // A 7.2, B 7.4, C 7.3 in that order: the pair A,B clears A, the pair A,C
                    // clears A, and the pair B,C clears C, leaving B. Flags are only ever cleared
                    // here, never set.
                    if (VersionUtils.compareVersionNumbers(version, versionToCompare) < 1) {
                        // the first version is not newer
                        aProduct.setSelection(false);
                    } else {
                        // the second version is older
                        mwp.setSelection(false);
                    }
                }
            }
        }
    }      
    
     
    /**
     * preInstall
     * @return  boolean false to stop installer, true otherwise
     */
    public boolean preInstall() {
        boolean success = true;
        
        for (MWProduct item : product) {
            if (item.isSelected()) {
                // Only selected products run preInstall. The && short-circuits, so after the first
                // false no further preInstall is called and false is returned. With nothing
                // selected the result is true.
                success = success && item.preInstall();
            }
        }
        
        return success;
    }

     
    /**
     * postInstall
     * @return  boolean false to stop installer, true otherwise
     */
    public boolean postInstall() {
        boolean success = true;
        
        for (MWProduct item : product) {
            if (item.isSelected()) {
                // Same short-circuit rule as preInstall: the first false skips the remaining
                // postInstall calls.
                success = success && item.postInstall();
            }
        }
        
        return success;        
    }     
      
    
    /** 
     * getProductsByProductNumber
     * @param  productNumber  product number
     * @return ArrayList of MWProducts with the specified product number
     */
    public ArrayList<MWProduct> getProductsByProductNumber(int productNumber) {
        // Returns a new list on each call, possibly empty and never null, in the container's
        // current order. Null slots are skipped.
        ArrayList<MWProduct> list = new ArrayList<MWProduct>(4);
        
        for (MWProduct item : product) {
            if (item != null) {
                if (item.getProductNumber() == productNumber) {
                    list.add(item);
                }
            }
        }
        return list;
    }    
    
    
    /**
     * getLatestMatlabInstallerProduct
     * @return  MWProduct
     */
    public MWProduct getLatestMatlabInstallerProduct() {
        MWProduct mwp;
        
        for (MWProduct item : product) {
            // Returns the first entry with product number 1, in list order, whose
            // isLatestProductVersion is true, or null if there is none.
            if (item == null || item.getProductNumber() != 1)  continue;            
            
            if (item.isLatestProductVersion()) {
                mwp = item;                
                return mwp;
            }
        }
        
        return null;
    }     
    
    
    /**
     * getTotalBytes 
     * @return  long (bytes)
     */
    public long getTotalBytes() {
        // Only products returned by getSoftwareProductsToDisplay are counted. That call also
        // deselects and hides entries outside the PLP as a side effect.
        ArrayList<MWProduct> aProduct = this.getSoftwareProductsToDisplay();
        // aComponent records the components already counted, so a component shared by several
        // selected products adds its size once.
        ArrayList<InstallerComponent> aComponent = new ArrayList<InstallerComponent>();
        ComponentContainer cc = Installer.getComponentContainer();
        long totalBytesToInstall = 0;
        InstallerComponent component;
        
        for (MWProduct product : aProduct) {
            if (product.isSelected() && product.getOverwrite()) {
                ArrayList<String> archIds = product.getComponentIds();
                
                for (String id : archIds) {                   
                    component = cc.getComponentById(id);

                    if (component != null && !aComponent.contains(component)) {
                        aComponent.add(component);
                        // getBytes is multiplied by 1024, while getSize is added unscaled only for
                        // disk 0 products. For example, a component with getBytes 500 and getSize
                        // 2,000,000 on a disk 0 product adds 512,000 + 2,000,000 bytes.
                        totalBytesToInstall += (component.getBytes() * 1024);
                        
                        if (product.getDiskNumber() == 0) {
                            // product is a download asset
                            totalBytesToInstall += component.getSize();
                        }
                    }
                }
                
                // The raw-byte uninstaller size is added for each selected, overwrite-enabled
                // product number 1 entry among the displayed products.
                if (product.getProductNumber() == 1) {
                    totalBytesToInstall += getUninstallerSize(false);
                }
            }
        }
        
        // A negative total is reported as 0.
        if (totalBytesToInstall < 0) {
            totalBytesToInstall = 0;
        }
        
        return totalBytesToInstall;
    }     
    
     
    /**
     * getSpaceRequired 
     * @return  long (mb)
     */
    public long getSpaceRequired() {
        // In update mode 0 is returned at once, before getSoftwareProductsToDisplay can change any
        // selection.
        if(util.getUpdate()) {
            return 0;
        }
        
        ArrayList<MWProduct> aProduct = this.getSoftwareProductsToDisplay();
        ArrayList<InstallerComponent> aComponent = new ArrayList<InstallerComponent>();
        ComponentContainer cc = Installer.getComponentContainer();
        long totalBytesToInstall = 0;
        InstallerComponent component;
        
        for (MWProduct product : aProduct) {
            if (product.isSelected() && product.getOverwrite()) {
                ArrayList<String> archIds = product.getComponentIds();
                
                for (String id : archIds) {                   
                    component = cc.getComponentById(id);

                    if (component != null && !aComponent.contains(component)) {
                        aComponent.add(component);
                        // The resident space of the installed product with this number is
                        // subtracted from each of that product's components separately. The
                        // difference is scaled by 1024, and only growth counts. For example,
                        // component space 300 against resident 100 adds 204,800 bytes, while
                        // resident 400 adds nothing.
                        long sizeOfCompResident = InstalledList.getSpaceTakenByProduct(product.getProductNumber());
                        long componentSpaceValue = component.getSpace();
                        long netChange = (componentSpaceValue - sizeOfCompResident) * 1024;
                        
                        if (netChange > 0) {
                            totalBytesToInstall += netChange;
                        }

                        if (product.getDiskNumber() == 0) {
                            totalBytesToInstall += component.getSize();
                        }
                    }
                }
                
                if (product.getProductNumber() == 1) {
                    // Uninstaller space, cluster-rounded, is added only when product 1 is not
                    // already in the installed product list.
                    if (!InstalledList.isInProductList(1)) {
                        totalBytesToInstall += getUninstallerSize(true);
                    }
                }
            }
        }
        
        if (totalBytesToInstall < 0) {
            totalBytesToInstall = 0;
        }
        
        // Division discards the remainder, then any positive total adds one. So 1 byte gives 1,
        // 1,048,576 bytes gives 2, and 0 gives 0.
        long megabytes = totalBytesToInstall/1024/1024;
        if(totalBytesToInstall > 0)
            megabytes++;
        
        return megabytes;
    }
    
    
    /**
     * getUninstallerSize
     * @return  long
     */
    private static long getUninstallerSize(boolean space) {
        long size;
        
        // space true selects the cluster-rounded cache and false the raw-byte cache.
        if (space) {
            size = uninstallerSize;
        } else {
            size = uninstallerBytes;
        }
        
        // On a cache miss, the sizes of the uninstall directory under the source path and the bin
        // and java directories under the temp source are summed and stored in the static cache for
        // that mode. Later calls return the stored figure even if those paths change.
        if(size == 0) {
            File[] paths = { new File(util.getSourcePath() + "uninstall"),
                             new File(util.getTempSource() + File.separator + "bin"),
                             new File(util.getTempSource() + File.separator + "java") };
            for(int i = 0; i < paths.length; i++)
                size += getSizeOfDir(paths[i], space);

            if(space)
                uninstallerSize = size;
            else
                uninstallerBytes = size;
        }
        
        return size;
    }     

    
    /**
     * Recursively sums the file sizes in a tree. A path that is not a directory yields its own
     * File.length, which is 0 for a path that does not exist.
     */
    private static long getSizeOfDir(File dir, boolean space) {
        long size = 0;
        
        if(dir.isDirectory()) {
            File[] paths = dir.listFiles();
            for(int i = 0; i < paths.length; i++) {
                File file = paths[i];
                if(file.isDirectory())
                    size += getSizeOfDir(file, space);
                else {
                    long fileSize;
                    
                    int clusterSize;
                    long length = file.length();
                    if (space) {
                        // The cluster size is fetched for each file. A cluster size of 0 falls
                        // back to the raw length.
                        clusterSize = util.getClusterSize();
                        
                        if (clusterSize == 0) {
                            fileSize = length;
                        } else {
                            // Rounds up to whole clusters. With cluster 4096, a length of 5000
                            // gives 4096 and then 8192, a length of 8192 stays 8192, and 0 stays
                            // 0.
                            fileSize = (length/clusterSize) * clusterSize;
                            
                            if (length != fileSize) {
                                fileSize += clusterSize;
                            }
                        }
                    } else {
                        fileSize = length;
                    }
                    
                    size += fileSize;
                }
            }
        } else
            size = dir.length();
        
        return size;
    }    

    
    /**
    * getMegabytesToDownload
    * Gets the megabytes the download manager will check for space.
    */
    public int getMegabytesToDownload() {
        long bytesToDownload = getBytesToDownload();
        // Uses the same round-up rule as getSpaceRequired. The cast to int happens after dividing
        // down to megabytes, so only the megabyte count must fit in an int.
        int megabytes = (int) (bytesToDownload/1024/1024);
        
        if(bytesToDownload > 0)
            megabytes++;
        
        return megabytes;
    }     
     
    
    /**
    * getBytesToDownload
    * Gets the number of bytes you would need to download
    * if downloading all selected items.
    */
    public long getBytesToDownload() {
        long numberDownloadBytes = 0;
        
        ArrayList<InstallerComponent> aComponent = new ArrayList<InstallerComponent>();
        ComponentContainer cc = Installer.getComponentContainer();
        InstallerComponent c;
        
        // Walks the full list, not just the displayed products. It sums getSize for components of
        // selected, overwrite-enabled, disk 0 products, counts each component once and applies no
        // 1024 scaling.
        for (MWProduct p : product) {
            if (!p.isSelected() || !p.getOverwrite() || 
                p.getDiskNumber() != 0) continue;                
                
            ArrayList<String> archIds = p.getComponentIds();  
            for (String id : archIds) {
                c = cc.getComponentById(id);
                if (c != null && !aComponent.contains(c)) {
                    aComponent.add(c);
                    numberDownloadBytes += c.getSize();
                }                
            }
        }
        
        return numberDownloadBytes;
    }    
     
    
    /**
    * checkOverwrite 
    */
    public boolean checkOverwrite() {        
        boolean continueInstall = true;
        
        // Builds the path to matlab.exe under the destination's bin and arch directories. Its
        // existence is checked below against the installed product list.
        String matlabPath = util.getDestinationPath() + "bin" + File.separator + util.getArch();
        File matlabExe = new File(matlabPath + File.separator + "matlab.exe");
        String overwriteMessage = getOverwriteMessage();
        
        // A null message, which getOverwriteMessage returns when nothing is selected, skips every
        // check and returns true. Update mode skips them too.
        if (overwriteMessage != null && !util.getUpdate()) {
            InstalledList installedList = Installer.getInstalledList();
            WIResourceBundle resources = Installer.getInstance().getResources();
            String title;
            String message;
            
            // There are three outcomes. A failed installed list shows an error and stops. An
            // existing executable while product 1 is not in the list shows an error and stops.
            // Otherwise each selected product is handed the message, and the first one that
            // refuses stops the loop.
            if (installedList.failed()) {
                title = resources.getString("list.error.title");
                message = resources.getString("list.error.msg1");
                WIOptionPane.show(Installer.getInstance(), message, title, 0, -1);
                continueInstall = false;
            } else if (!InstalledList.isInProductList(1) && matlabExe.exists()) {
                message = resources.getString("install.error");
                title = resources.getString("install.error.title");
                WIOptionPane.show(Installer.getInstance(), message, title, 0, -1);
                continueInstall = false;
            } else {
                // The overwrite-all flag is cleared before the per-product checks begin.
                util.setOverwriteAll(false);
                
                for(MWProduct item : product) {
                    if (!item.isSelected()) continue;
                    if(!item.checkOverwrite(overwriteMessage)) {
                        continueInstall = false;
                        break;
                    }
                }
            }
        }
        
        return continueInstall;
    }     
    
     
    /**
    * getOverwriteMessage 
    * @return  String
    */
    private String getOverwriteMessage() {
        String message;
        String productName = null;
        int total = 0;
        
        WIResourceBundle resources = Installer.getInstance().getResources();
        
        productName = " ";
        for(MWProduct item : product) {
            if (item == null || !item.isSelected()) continue;

            // Every selected product increments total, installed or not, but only installed ones
            // add their names. Names are appended while total is at most 5, and the loop stops at
            // the first installed product after that. For example, selected installed products B
            // then C give " B", then " B" plus the comma resource, a space and "C".
            if(!InstalledList.isInProductList(item.getProductNumber())) {
                total++;
            } else {
                total++;
                if(total <= 5) {
                    if(total != 1)
                        productName = productName.concat(resources.getString("comma") + ' ');
                    productName = productName.concat(item.getLegalName());
                } else
                    break;
            }
        }
        
        // A count above five appends the overwrite.etc text after the names.
        if(total > 5)
            productName = productName.concat(resources.getString("overwrite.etc"));
        
        // productName is argument 0 of the overwrite.text pattern.
        message = new MessageFormat(resources.getString("overwrite.text")).format(new Object[] { productName });
        
        // total counts every selected product, so null comes back only when no product is
        // selected.
        if(total == 0)
            return null;
        
        return message;
    }          
    
       
    /**
     * getItemAtRow
     * @param   rowNumber  row number
     * @return  MWProduct at the specified row number
     */
    public MWProduct getItemAtRow(int rowNumber) {
        for(MWProduct item : product) {
            if (item != null) {
                // Only products whose number is in the PLP are searched, and the first one whose
                // display row equals rowNumber is returned.
                if (licenseUtil.isInPLP(item.getProductNumber())) {
                    if (item.getDisplayTableRow() == rowNumber) {
                        return item;
                    }
                }
            }
        }   
         
        return null;    
    }
               

    /** Returns the number of the last CD at the time of calling. */    
    public int getLastCD() {
        // The result starts at 1, so it is at least 1 even for an empty list or a list of only
        // disk 0 products.
        int diskNumber = 1;
        for(MWProduct p : product) {
            if(p != null) {
                int tempCD = p.getDiskNumber();
                if(tempCD > diskNumber)
                    diskNumber = tempCD;
            }
        }
        return diskNumber;
    }    
    
    
    /** Returns a list of products selected from the 
     *  CD specified by parameter.
     */
    public List<MWProduct> getSelectedItemsForCD(int cdnum) {
        List<MWProduct> list = new ArrayList<MWProduct>();
        
        for(MWProduct item : product) {
            // Selection and the overwrite flag are both required. Disk 0 products are returned
            // only when cdnum is 0.
            if ((item != null) && (item.getDiskNumber() == cdnum) && item.isSelected() && item.getOverwrite()) {
                list.add(item);
            }
        }
        
        return list;
    }    
                    
    
    /**
     * getSoftwareProductsToDisplay
     * @return List of software products displayed in the PLP
     */
    public ArrayList<MWProduct> getSoftwareProductsToDisplay() {
        // The localized license manager name is compared by legal name below.
        String s = Installer.getInstance().getResources().getString("productname.flexlm");
        ArrayList<MWProduct> listP = new ArrayList<MWProduct>(8);
                
        for (MWProduct item : product) {
            // first check for duplicates
            int pn = item.getProductNumber();
            String ver = item.getVersionNumber();
                     
            // loop through the products collected so far to check for duplicates
            boolean isDup = false;
            // The duplicate test compares version text ignoring case, unlike addProduct's version
            // comparison, and keeps the first occurrence in list order.
            for (MWProduct p : listP) {
                int pn2 = p.getProductNumber();
                String ver2 = p.getVersionNumber();
                
                if (pn2 == pn && ver.equalsIgnoreCase(ver2)) {
                    isDup = true;
                }
            }
            
            if (isDup) continue;
                         
            // now check for allowable products (PLP only)
            String name = item.getLegalName();
            String entitle = item.getEntitlementStatus();
                            
            // There are three outcomes. The license manager is listed only under a concurrent
            // licence, and otherwise it is left untouched. A PLP product whose entitlement status
            // is not "0" is listed. Every other product is hidden and deselected.
            if(name.equalsIgnoreCase(s)) {
                if(licenseUtil.isConcurrent())
                    listP.add(item);
            } else if(licenseUtil.isInPLP(pn) && !"0".equalsIgnoreCase(entitle)) {
                // pn is a product in PLP and its entitlement status is not 0
                listP.add(item);
            } else {
                // product is not in PLP
                item.setDisplayTableRow(-1);
                // Hiding and deselecting change the shared product objects, so each call affects
                // later totals, overwrite checks and row lookups.
                item.setSelection(false);
            }
        }
        
        // listP is a new list, so sorting it does not reorder the container.
        Collections.sort(listP);
        return listP;
    }              


    /**
     * onlyLicenseManager 
     * @return boolean
     */
    public boolean onlyLicenseManager() {
        // returns true if the license manager is the only product in the PLP
        boolean onlyLicenseManagerSelected = true;
        
        // Returns true unless a product other than the license manager, matched by localized name,
        // has a number in the PLP. Selection is ignored, and an empty list gives true.
        for(MWProduct item : product) {
            String name = item.getLegalName();
            String s = Installer.getInstance().getResources().getString("productname.flexlm");
            int pn = item.getProductNumber();
                
            if(!name.equalsIgnoreCase(s) && licenseUtil.isInPLP(pn)) {
                onlyLicenseManagerSelected = false;
                break;
            }
        }            
        
        return onlyLicenseManagerSelected;
    }    
    
    
    /**
     * onlyLicenseManagerSelected 
     * @return boolean
     */
    public boolean onlyLicenseManagerSelected() {
        boolean onlyLM = false;
        
        // Returns true only when exactly one product is selected and it is a license manager. A
        // selected non-license-manager, or a second selected license manager, returns false at
        // once, and no selection gives false.
        for(MWProduct item : product) {
            if (item.isSelected()) {
                if (item.isLicenseManager()) {
                    if (true == onlyLM) {
                        return false;
                    } else {
                        onlyLM = true;
                    }
                } else {
                    return false;
                }
            }
        } 
        
        return onlyLM;
    }        
    
    
    
    /**
     * isLicenseManagerSelected 
     * @return boolean
     */
    public boolean isLicenseManagerSelected() {
        boolean selected = false;
        
        for (MWProduct item : product) {
            if (item.isLicenseManager() && item.isSelected()) {
                selected = true;
                break;
            }
        }
        
        return selected;
    }        
    
    
    /**
     * isMatlabSelected 
     * @return boolean
     */
    boolean isMatlabSelected() {
        boolean matlabIsSelected = false;
        
        for(MWProduct item : product) {
            // Uses isMatlab rather than the product number and also requires the overwrite flag,
            // which isLicenseManagerSelected does not.
            if (item.isMatlab() && item.isSelected() && item.getOverwrite()) {
                matlabIsSelected = true;
                break;
            }
        }
        
        return matlabIsSelected;
    }     

    
    /**
     * refresh 
     */
    void refresh() {
        ArrayList<MWProduct> remotes = new ArrayList<MWProduct>();
        ArrayList<InstallerComponent> comps = new ArrayList<InstallerComponent>();
        ArrayList<InstallerComponent> components = Installer.getComponentContainer().getComponents();
        
        for(MWProduct item : product) {
            // Disk 0 entries are dropped from this container and non-local components from the
            // list getComponents returned. Both are gathered first and removed afterwards, so
            // neither list changes while it is being iterated.
            if (item.getDiskNumber() == 0) { // assume remote if == 0
                remotes.add(item);
            }
        }
        
        for(InstallerComponent item : components) {
            if(!item.isLocal())
                comps.add(item);
        }
        
        for(MWProduct item : remotes)
            product.remove(item);
        
        for(InstallerComponent item : comps)
            components.remove(item);
    }    
     
    
    /**
     * isProductSelected 
     * @param pn product number
     * @return boolean
     */
    boolean isProductSelected(int pn) {
        boolean result = false;
        
        for (MWProduct item : product) {
            // A product counts only when it is selected with the overwrite flag set, and any entry
            // with the number suffices.
            if (item.getProductNumber() == pn && item.isSelected() && item.getOverwrite()) {
                result = true;
                break;
            }
        }        
        
        return result;
    }        
    
    /**
     * isDownloadingProducts 
     * @return boolean
     */
    boolean isDownloadingProducts() {
        boolean result = false;
        
        for(MWProduct item : product) {
            // True when any product is selected, overwrite-enabled and on disk 0.
            if (item.isSelected() && item.getOverwrite() && item.getDiskNumber() == 0) {
                result = true;
                break;
            }
        }
        
        return result;
    }           
    
      
    /**
     * hasDownloadableProductsAvailable 
     * @return boolean
     */
    boolean hasDownloadableProductsAvailable() {
        boolean foundDownloadable = false;
        
        for(MWProduct item : product) {
            // Selection is ignored here: any disk 0 entry counts.
            if (item.getDiskNumber() == 0) { // 0 = download.
                foundDownloadable = true;
                break;
            }
        }
        
        return foundDownloadable;
    }            
    
    
    /**
     * isMDCESelected 
     * @return boolean
     */
    boolean isMDCESelected() {
        boolean selected = false;
        
        // Looks up every entry with product number 94. The result is true if any of them is
        // selected.
        ArrayList<MWProduct> mdceProducts = getProductsByProductNumber(94);
        
        for(MWProduct item : mdceProducts) {
            if (item != null && item.isSelected()) {
                selected = true;
                // no break
            }
        }
        
        return selected;        
    }           
    
           
    /**
     * getNumberOfOverwrites 
     * @return int
     */
    public int getNumberOfOverwrites() {
        int numOverwrites = 0;
        
        for(MWProduct item : product) {
            // Counts the products that are both selected and overwrite-enabled.
            if(item.isSelected() && item.getOverwrite())
                numOverwrites++;
        }
        
        return numOverwrites;
    }        
                

    /**
     * resetSelection
     */
    public void resetSelection() {
        ArrayList<MWProduct> aProduct = this.getSoftwareProductsToDisplay();
        
        for (MWProduct product : aProduct) {
            // Each displayed product is selected exactly when it is the latest version and has a
            // positive product number; all others are deselected. Products that are not displayed
            // were already deselected by getSoftwareProductsToDisplay.
            boolean puntSelection = (product.isLatestProductVersion() && 
                                     product.getProductNumber() > 0);
            product.setSelection(puntSelection);
        }
    }        

    
    /**
     * resetOverwriteFlags
     */
    public void resetOverwriteFlags() {
        for (MWProduct product : product) {
            // Sets the overwrite flag back to true on every product, displayed or not, so all
            // selected products count again in the size, download and CD queries.
            product.setOverwrite(true);
        }
        
    }     
}
