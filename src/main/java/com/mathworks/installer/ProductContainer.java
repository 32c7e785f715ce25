/*
 * Holds the installer's list of candidate products and answers selection, display, disk-space and
 * download questions about it. Products enter through addProduct, usually fed by
 * findProductItemsIn scanning directories for .zip archives, and same-number, same-version clashes
 * are settled as they arrive. getSoftwareProductsToDisplay filters the list by license and
 * entitlement and, as a side effect, hides and deselects the rest, so every method built on it
 * (the size totals, the has... checks, resetSelection) can change selection state. Size methods
 * that count the uninstaller wait on the calculation begun by startUninstallerCalculation, so that
 * call should come first.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.util.VersionUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class for adding, and handling collections of MWProducts
 */
public class ProductContainer
{
    /**
     * Backing list, kept in insertion order until getSoftwareProducts sorts it in place;
     * addProduct and refresh remove entries from it.
     */
    private List<MWProduct> fProductList = new ArrayList<MWProduct>();
    /**
     * Computes the uninstaller's size; getUninstallerSize waits on it with join before reading
     * either result.
     */
    private UninstallerSizeCalculator fUninstallerSizeCalculator = new UninstallerSizeCalculator();

    public List<MWProduct> getSoftwareProducts()
    {
        // Sorts the backing list itself by MWProduct's natural ordering and returns that same
        // list, not a copy, so callers see and can change the container's contents.
        Collections.sort(fProductList);
        return fProductList;
    }

    public int getProductCount()
    {
        return fProductList.size();
    }

    public void startUninstallerCalculation()
    {
        // Begins the uninstaller size calculation; getTotalBytes and getSpaceRequired later join
        // on it when a selected product has product number 1.
        fUninstallerSizeCalculator.start();
    }

    /**
     * Add a product to the container.
     *
     * @param product - the item to be added
     */
    public void addProduct(MWProduct product)
    {
        // Products whose legal name is Installer, in any case, are ignored entirely.
        if (!"Installer".equalsIgnoreCase(product.getLegalName())) {
            int thisProductNumber = product.getProductNumber();
            String thisVersionNumber = product.getVersionNumber();
            boolean addItem = true;
            List<MWProduct> itemsToReplace = new ArrayList<MWProduct>();

            for (MWProduct lProd : fProductList) {
                int itemProductNumber = lProd.getProductNumber();
                if (itemProductNumber == thisProductNumber) {
                    String itemVersionNumber = lProd.getVersionNumber();
                    int versionComparison =
                        VersionUtils.compareVersionNumbers(itemVersionNumber, thisVersionNumber);

                    // Same version: a non-local existing entry is queued for replacement and its
                    // selection carried over to the new product, while a local existing entry wins
                    // and the new product is dropped. If several non-local matches exist, the new
                    // product ends with the selection of the last one.
                    if (versionComparison == 0) {
                        if (!lProd.isLocal()) {
                            itemsToReplace.add(lProd);
                            //Pass on selection state
                            product.setSelection(lProd.isSelected());
                        }
                        else {
                            addItem = false;
                        }
                    }
                    else if (versionComparison > 0) {
                        product.setSelection(false);
                    }
                    else if (versionComparison < 0) {
                        lProd.setSelection(false);
                    }
                }
            }
            // Removal waits until the scan ends because removing from an ArrayList during a
            // for-each over it throws ConcurrentModificationException.
            for (MWProduct lProd : itemsToReplace) {
                fProductList.remove(lProd);
            }

            if (addItem) {
                fProductList.add(product);
            }
        }
    }

    /**
     * Retrieve a product from the container based on an id string.
     *
     * @param ID - The string to identify the product with
     * @return a reference to the product with ID given, or null if no such product present.
     */
    public MWProduct getProductByID(String ID)
    {
        String prodID;
        for (MWProduct prod : fProductList) {
            prodID = prod.getUniqueId();
            if (prodID != null && prodID.equalsIgnoreCase(ID)) {
                return prod;
            }
        }
        return null;
    }

    /**
     * Retrieve a product from the container based on an id string.
     *
     * @param ID - The string to identify the product with
     * @return a reference to the product with ID given, or null if no such product present.
     */
    MWProduct getDependencyByID(String ID)
    {
        // Expects at least four fields separated by "::": field 1 must parse as an int product
        // number and field 3 is the version, so "x::12::y::7.0" looks up product 12 at version
        // 7.0. Fewer fields throw ArrayIndexOutOfBoundsException and a non-numeric field 1 throws
        // NumberFormatException.
        String[] dependstring =  ID.split("::");
        int productNumber = Integer.parseInt(dependstring[1]);
        String version  = dependstring[3];
        for (MWProduct prod : fProductList) {
            // Versions are matched with compareVersionNumbers rather than string equality; the
            // first match in list order is returned.
            if (prod.getProductNumber() == productNumber &&
                VersionUtils.compareVersionNumbers(prod.getVersionNumber(), version) == 0) {
                return prod;
            }
        }
        return null;
    }

    /**
     * Get the version string for selected version of MATLAB
     *
     * @return the version of the selected MATLAB product, or "0" if none is selected
     */
    public String getSelectedMatlabVersion()
    {
        for (MWProduct lProd : fProductList) {
            // Returns the version of the first selected entry with product number 1, in list
            // order.
            if (lProd.getProductNumber() == 1 && lProd.isSelected()) {
                return lProd.getVersionNumber();
            }
        }
        return "0";
    }

    /**
     * Add Items from a specific directory.
     *
     * @param f is the directory to look in for products
     */
    static void findProductItemsIn(File f)
    {
        List<File> corruptfiles = new ArrayList<File>();

        // A path that is not a directory is skipped with no dialog.
        if (f.isDirectory()) {
            String names[] = f.list();
            int max = names.length;
            String dirname = f.getAbsolutePath() + File.separator;

            for (int i = 0; i < max; i++) {
                File temp = new File(dirname + names[i]);
                if (temp.isFile()) {
                    String currentFileName = temp.getName();
                    int nameLength = currentFileName.length();
                    // The length check keeps the substring start non-negative; the suffix test
                    // ignores case, so "A.ZIP" qualifies, and so does a file named exactly ".zip"
                    // (length 4, substring from 0).
                    if ((nameLength > 3) && ".zip".equalsIgnoreCase(currentFileName.substring(nameLength - 4))) {
                        MWProduct product = MWProductFactory.createProduct(temp);
                        // A null from the factory marks the archive as unreadable; it is collected
                        // for one combined dialog instead of stopping the scan.
                        if (product == null) {
                            corruptfiles.add(temp);
                        }
                        else {
                            String version = product.getRelease();
                            // Only products whose release string contains the extended release are
                            // kept, and they go into the shared container from Installer, not into
                            // any particular instance.
                            if (version.contains(util.getExtendedRelease())) {
                                Installer.getProductContainer().addProduct(product);
                            }
                        }
                    }
                }
            }
            // Each corrupt path is prefixed with an HTML <br> so the dialog shows one path per
            // line; the joined string fills the single argument of the extract.corruptlist
            // pattern.
            if (!corruptfiles.isEmpty()) {
                StringBuilder string = new StringBuilder(10);
                for (File file : corruptfiles) {
                    string.append("<br>");
                    string.append(file.getAbsolutePath());
                }
                InstWizard instance = Installer.getInstance();
                Object[] arguments = {string.toString()};
                MessageFormat msg = new MessageFormat(instance.getResources().getString("extract.corruptlist"));
                String titleText = instance.getResources().getString("extract.title");
                WIOptionPane.show(instance, msg.format(arguments), titleText, 2, -1);
            }
        }
    }

    /**
     * Find products from default installation directories
     */
    void addProductsFromArea()
    {
        String archivePath = util.getArchivePath();
        String sourcePath = util.getSourcePath();

        // Check possible sources of products (the destination is always checked for previously downloaded products).
        findProductItemsIn(new File(archivePath));
        // Student installs scan the parent of the source path instead of the source path itself,
        // and skip the destination archives folder.
        if (licenseUtil.isStudent()) {
            findProductItemsIn(new File(sourcePath + ".." + File.separator)); // The student source directory is a subdirectory
        }
        else {
            findProductItemsIn(new File(sourcePath));
            String destinationPath = util.getDestinationPath();
            // The folder name is appended directly to the destination path, with no separator
            // inserted.
            findProductItemsIn(new File(destinationPath + "archives"));
        }
    }

    /**
     * Compares every pair (i before j) with the same product number and deselects one of each
     * pair; nothing is removed. A result below 1 deselects the earlier entry, so equal versions
     * leave the later one selected; a positive result deselects the later entry. With three
     * entries of one product, each meets every later one, so several can end up deselected.
     */
    void unSelectDuplicates()
    {

        MWProduct lProd1, lProd2;
        int prodNumber1, prodNumber2;
        String version1, version2;
        int versionComparison;
        int max = fProductList.size();
        for (int i = 0; i < max; i++) {
            lProd1 = fProductList.get(i);

            if (lProd1 != null) {
                prodNumber1 = lProd1.getProductNumber();
                version1 = lProd1.getVersionNumber();

                for (int j = i + 1; j < max; j++) {
                    lProd2 = fProductList.get(j);

                    // Pairs that MWProduct.equals treats as equal are skipped, so they never
                    // deselect each other.
                    if (lProd2 != null && !lProd1.equals(lProd2)) {
                        prodNumber2 = lProd2.getProductNumber();
                        version2 = lProd2.getVersionNumber();
                        if (prodNumber1 == prodNumber2) {
                            versionComparison = VersionUtils.compareVersionNumbers(version1, version2);
                            if (versionComparison < 1) {
                                lProd1.setSelection(false);
                            }
                            else {
                                lProd2.setSelection(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Run pre install scripts for products
     *
     * @return true if every selected product's pre install succeeded
     */
    public boolean preInstall()
    {
        // Every selected product's preInstall runs even after a failure, because the call happens
        // before it is combined with the running result; with nothing selected the result is true.
        boolean returnValue = true;
        for (MWProduct prod : fProductList) {
            if (prod.isSelected()) {
                boolean success = prod.preInstall();
                returnValue = returnValue && success;
            }
        }
        return returnValue;
    }

    /**
     * Run Post install scripts
     *
     * @return true if every selected product's post install succeeded
     */
    public boolean postInstall()
    {
        // As in preInstall, every selected product runs postInstall regardless of earlier
        // failures.
        boolean status = true;
        for (MWProduct prod : fProductList) {
            if (prod.isSelected()) {
                boolean success = prod.postInstall();
                status = status && success;
            }
        }
        return status;
    }

    public List<MWProduct> getProductsByProductNumber(int aProductNumber)
    {
        // Returns a new list in container order, empty rather than null when nothing matches.
        List<MWProduct> matlabList = new ArrayList<MWProduct>(4);
        for (MWProduct prod : fProductList) {
            if (prod != null && prod.getProductNumber() == aProductNumber) {
                matlabList.add(prod);
            }
        }
        return matlabList;
    }

    /**
     * return reference to the latest Matlab Product in the list
     *
     * @return the latest MATLAB product, or null if none is present
     */
    public MWProduct getLatestMatlabInstallerProduct()
    {
        for (MWProduct lProd : fProductList) {
            // Returns the first entry in list order with product number 1 that reports itself as
            // the latest version.
            if (lProd != null && lProd.getProductNumber() == 1 && lProd.isLatestProductVersion()) {
                return lProd;
            }
        }
        return null;
    }

    /**
     * Return the total number of bytes needed for the selected collection.
     *
     * @return the bytes of all the items selected
     */
    public long getTotalBytes()
    {
        // Tracks components already counted so a component shared by several selected products
        // adds its size only once.
        List<InstallerComponent> componentList = new ArrayList<InstallerComponent>();
        long bytes = 0;
        ComponentContainer componentContainer = Installer.getComponentContainer();
        InstalledListIntf iSList = Installer.getInstalledList();

        // Works over the display list, so hidden products are deselected and left out before
        // counting.
        List<MWProduct> productList = getSoftwareProductsToDisplay();
        for (MWProduct prod : productList) {
            int prodNumber = prod.getProductNumber();

            if (prod.isSelected() && prod.getOverwrite()) {
                List<String> componentIds = prod.getComponentIds();
                for (String id : componentIds) {
                    InstallerComponent component = componentContainer.getComponentById(id);
                    if (component != null && !componentList.contains(component)) {
                        componentList.add(component);

                        // getBytes is scaled by 1024, so a component reporting 100 adds 102400;
                        // products on disk 0 also add the component's getSize.
                        bytes += (long) (component.getBytes() * 1024);
                        if (prod.getDiskNumber() == 0) { // nice to know earlier than a minute into the process that there is a space problem.
                            bytes += (long) component.getSize();
                        }

                    }
                }
                // Products already installed add a fifth of their installed space once per
                // product, not per component: 50,000,000 installed bytes add 10,000,000.
                if (iSList.isInProductList(prodNumber)) {
                    bytes += (long) (iSList.getSpaceTakenByProduct(prodNumber) * .20);
                }
                if (prod.getProductNumber() == 1) {
                    // Blocks until the uninstaller calculation ends and uses the size without
                    // cluster rounding, unlike getSpaceRequired.
                    bytes += getUninstallerSize(false);
                }
            }
        }
        if (bytes < 0) {
            bytes = 0;
        }
        return bytes;
    }

    /**
     * Returns the space required to install in megabytes; rounded up.
     *
     * @param installedList - the list of what is installed
     *
     * @return the space required
     */
    public long getSpaceRequired(InstalledListIntf installedList)
    {
        // Shared components are counted once, against the first selected product that lists them.
        List<InstallerComponent> componentList = new ArrayList<InstallerComponent>();
        ComponentContainer componentContainer = Installer.getComponentContainer();
        long spaceRequired = 0;
        List<MWProduct> productList = getSoftwareProductsToDisplay();
        for (MWProduct prod : productList) {
            if (prod.isSelected() && prod.getOverwrite()) {
                List<String> ids = prod.getComponentIds();
                int prodNumber = prod.getProductNumber();
                for (String id : ids) {
                    InstallerComponent component = componentContainer.getComponentById(id);
                    if (component != null && !componentList.contains(component)) {
                        componentList.add(component);
                        // calculated at 1KB = 1KiB

                        long spaceDifference = (component.getSpace()) - (installedList.getSpaceTakenByProduct(prodNumber) / 1024);
                        // Each new component needs its getSpace minus its product's installed
                        // bytes divided by 1024, and only positive differences count, scaled by
                        // 1024: space 5000 against 2,048,000 installed bytes gives 5000 - 2000 =
                        // 3000, adding 3,072,000 bytes.
                        if (spaceDifference > 0) {
                            spaceRequired += spaceDifference * 1024;
                        }
                        if (prod.getDiskNumber() == 0) { // nice to know earlier than a minute into the process that there is a space problem.
                            spaceRequired += (long) component.getSize();
                        }
                    } // spaceRequired is in Bytes - 1 KiB = 1024 Bytes
                }
                // The uninstaller, sized with cluster rounding, is counted only when product 1 is
                // selected and no product 1 is in the installed list.
                if (prodNumber == 1 && !installedList.isInProductList(1)) {
                    spaceRequired += getUninstallerSize(true);
                }

            }
        }

        if (spaceRequired < 0) {
            spaceRequired = 0;
        }
        // change bytes to megabytes (1 MB = 1024*1024 Bytes)
        long spaceInMB = spaceRequired / 1024 / 1024;
        // Any positive total gains one megabyte: 3,145,728 bytes is exactly 3 MB and returns 4,
        // while zero stays zero.
        if (spaceRequired > 0) {
            // always add 1 MB which will cover any discrepancy
            spaceInMB = spaceInMB + 1;
        }
        return spaceInMB;
    }

    /**
     * An interrupt while waiting is reported through the installer's exception handler, after
     * which the size is read anyway.
     */
    private long getUninstallerSize(boolean aWithClustersize)
    {
        try {
            fUninstallerSizeCalculator.join();
        }
        catch (InterruptedException e) {
            Installer.getInstance().exception(e, false);
        }

        if (aWithClustersize) {
            return fUninstallerSizeCalculator.getUninstallerSizeWithClusterSize();
        }

        return fUninstallerSizeCalculator.getUninstallerSizeWithoutClusterSize();
    }

    /**
     * Returns the download size in megabytes, using the same rounding as getSpaceRequired(): any partial
     * megabyte, even a single byte, rounds up.
     *
     * @return a rounded file size in increments of 1 megabyte.
     */
    public long getMegabytesToDownload()
    {
        long totalBytes = getBytesToDownload();
        // Example: exactly 1,048,576 bytes gives 1, then 2 after the increment; 1 byte gives 0,
        // then 1; 0 bytes gives 0.
        long megabytes = (totalBytes / 1024) / 1024;
        if (totalBytes > 0) {
            megabytes += 1;
        }
        return megabytes;
    }

    /**
     * @return total number of bytes to download
     */
    public long getBytesToDownload()
    {
        List<InstallerComponent> componentList = new ArrayList<InstallerComponent>();
        long totalBytes = 0;
        ComponentContainer componentContainer = Installer.getComponentContainer();
        // Scans the full backing list rather than the display list, counting selected,
        // overwrite-enabled products on disk 0 and each shared component once by getSize.
        for (MWProduct product : fProductList) {
            if (product.isSelected() && product.getOverwrite()) {
                // only count products we are actually downloading
                if (product.getDiskNumber() == 0) {
                    List<String> ids = product.getComponentIds();
                    for (String id : ids) {
                        InstallerComponent component = componentContainer.getComponentById(id);
                        if (component != null && !componentList.contains(component)) {
                            componentList.add(component);
                            totalBytes += (long) component.getSize();
                        }
                    }
                }
            }
        }
        return totalBytes;
    }

    /**
     * Check if anything is present that will be overwritten, within the selected installation stuff.
     *
     * @return true if all bases are covered
     */
    public boolean checkOverwrite()
    {
        // A null message means no selected product is installed, so nothing needs confirming.
        String overwrite = getOverwriteMessage();
        if (overwrite != null) {
            // The overwrite-all flag is cleared before the selected products are checked in turn;
            // the first refusal returns false and later products are not asked.
            util.setOverwriteAll(false);
            for (MWProduct product : fProductList) {
                if (product.isSelected() && !product.checkOverwrite(overwrite)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Get the overwrite message.
     *
     * @return a message, or null if no selected product is already installed
     */
    private String getOverwriteMessage()
    {
        int counter = 0;
        InstUtilResourceBundle instUtilResourceBundle = Installer.getInstance().getResources();
        String overwriteString = " ";
        String overwriteStringFormat;

        // Names up to five selected, already-installed products, joined by the comma resource plus
        // a space, after a leading space. A sixth match stops the loop and overwrite.etc is
        // appended, so seven matches give five names and that suffix.
        for (MWProduct product : fProductList) {
            if (product != null && product.isSelected()) {
                int prodNumber = product.getProductNumber();
                if (Installer.getInstalledList().isInProductList(prodNumber)) {
                    counter++;
                    if (counter > 5) {
                        break;
                    }
                    if (counter != 1) {
                        overwriteString = overwriteString.concat(instUtilResourceBundle.getString("comma") + ' ');
                    }
                    overwriteString = overwriteString.concat(product.getLegalName());
                }
            }
        }
        if (counter > 5) {
            overwriteString = overwriteString.concat(instUtilResourceBundle.getString("overwrite.etc"));
        }
        MessageFormat form = new MessageFormat(instUtilResourceBundle.getString("overwrite.text"));
        Object[] array = {overwriteString};
        overwriteStringFormat = form.format(array);

        // The message is formatted before this check, but null is returned when no selected
        // product is installed.
        if (counter == 0) {
            return null;
        }
        return overwriteStringFormat;
    }

    public MWProduct getItemAtRow(int row)
    {
        // Returns the first product whose stored row matches; products hidden by
        // getSoftwareProductsToDisplay carry row -1.
        for (MWProduct prod : fProductList) {
            if (prod.getDisplayTableRow() == row) {
                return prod;
            }
        }
        return null;
    }

    /**
     * Return the highest CD number.
     *
     * @return integer for highest CD number present. If nothing is present, or no product has a higher disk number, <br>
     * then 1 is returned.
     */
    public int getLastCD()
    {
        // Starts at 1, so an empty list or products only on disk 0 still give 1.
        int maxCD = 1;
        for (MWProduct prod : fProductList) {
            if (prod != null) {
                int thisCD = prod.getDiskNumber();
                if (thisCD > maxCD) {
                    maxCD = thisCD;
                }
            }
        }
        return maxCD;
    }

    /**
     * Gets a list of all selected items for a particular CD.
     *
     * @param CDNumber
     * @return the list of MWProduct items
     */
    public List<MWProduct> getSelectedItemsForCD(int CDNumber)
    {
        List<MWProduct> list = new ArrayList<MWProduct>();

        for (MWProduct prod : fProductList) {
            // Only selected products that will be overwritten are returned, in container order.
            if (prod != null && prod.getDiskNumber() == CDNumber && prod.isSelected() && prod.getOverwrite()) {
                list.add(prod);
            }
        }
        return list;
    }


    public List<MWProduct> getSoftwareProductsToDisplay()
    {
        InstUtilResourceBundle instUtilResourceBundle = Installer.getInstance().getResources();

        String flexlmName = instUtilResourceBundle.getString("productname.flexlm");

        List<MWProduct> productList = new ArrayList<MWProduct>(8);

        for (MWProduct prod : fProductList) {
            int prodNumber = prod.getProductNumber();
            String version = prod.getVersionNumber();

            // An entry matching an already chosen product number and case-insensitive version is
            // skipped without being hidden or deselected; only the first in list order is judged.
            boolean addIt = true;
            for (MWProduct lProd : productList) {
                int existingProdNumber = lProd.getProductNumber();
                String existingVersion = lProd.getVersionNumber();

                if (existingProdNumber == prodNumber && version.equalsIgnoreCase(existingVersion)) {
                    addIt = false; // already there
                }
            }

            if (addIt) {
                String legalName = prod.getLegalName();
                String status = prod.getEntitlementStatus();

                // The product named by the productname.flexlm resource is shown only for network
                // licenses; otherwise it is left as is, neither hidden nor deselected.
                if (legalName.equalsIgnoreCase(flexlmName)) {
                    if (licenseUtil.isNetwork()) {
                        productList.add(prod);
                    }
                }
                else if (licenseUtil.isInPLP(prodNumber) && !("0".equalsIgnoreCase(status))) {
                    productList.add(prod);
                }
                else {
                    // Any other product not passing licenseUtil.isInPLP with an entitlement status
                    // other than "0" gets row -1 and is deselected, which changes selection for
                    // every caller of this method.
                    prod.setDisplayTableRow(-1);
                    prod.setSelection(false);
                }
            }
        }
        // Sorts only the new list; the backing list keeps its order.
        Collections.sort(productList);
        return productList;
    }

    public boolean onlyLicenseManager()
    {
        // True when no product other than the license manager passes licenseUtil.isInPLP,
        // including for an empty list; the first such product ends the scan.
        boolean returnValue = true;

        for (MWProduct prod : fProductList) {
            String legalName = prod.getLegalName();
            String flexlmName = Installer.getInstance().getResources().getString("productname.flexlm");
            int prodNumber = prod.getProductNumber();
            if (!legalName.equalsIgnoreCase(flexlmName)) {
                if (licenseUtil.isInPLP(prodNumber)) {
                    returnValue = false;
                    break;
                }
            }
        }

        return returnValue;
    }

    public boolean onlyLicenseManagerSelected()
    {
        // True only when exactly one product is selected and it is a license manager: none
        // selected gives false, and a second selected license manager or any other selected
        // product returns false at once.
        boolean found = false;
        for (MWProduct prod : fProductList) {
            if (prod.isSelected()) {
                if (prod.isLicenseManager()) {
                    if (!found) {
                        found = true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
        }
        return found;
    }

    public boolean isLicenseManagerSelected()
    {
        for (MWProduct prod : fProductList) {
            if (prod.isLicenseManager()) {
                if (prod.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isMatlabSelected()
    {
        boolean returnValue = false;
        for (MWProduct lProd : fProductList) {
            // Requires the overwrite flag as well as selection.
            if (lProd.isMatlab() && lProd.isSelected() && lProd.getOverwrite()) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    void refresh()
    {
        // Drops disk-0 products from this container and non-local components from the list
        // getComponents returns; both removal sets are collected first so neither list changes
        // while it is iterated.
        List<MWProduct> removeItemsList = new ArrayList<MWProduct>();
        List<InstallerComponent> removeComponentList = new ArrayList<InstallerComponent>();
        List<InstallerComponent> componentList = Installer.getComponentContainer().getComponents();

        for (MWProduct lProd : fProductList) {
            if (lProd.getDiskNumber() == 0) {
                removeItemsList.add(lProd);
            }
        }

        for (InstallerComponent component : componentList) {
            if (!component.isLocal()) {
                removeComponentList.add(component);
            }
        }

        for (MWProduct lProd : removeItemsList) {
            fProductList.remove(lProd);
        }

        for (InstallerComponent component : removeComponentList) {
            componentList.remove(component);
        }

    }

    boolean isProductSelected(int aProductNumber)
    {
        boolean returnValue = false;
        for (MWProduct lProd : fProductList) {
            if (lProd.getProductNumber() == aProductNumber && lProd.isSelected() && lProd.getOverwrite()) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    boolean isDownloadingProducts()
    {
        boolean returnValue = false;
        for (MWProduct lProd : fProductList) {
            // Uses the same selected, overwrite-enabled, disk-0 test as getBytesToDownload.
            if (lProd.isSelected() && lProd.getOverwrite() && lProd.getDiskNumber() == 0) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    boolean hasDownloadableProductsAvailable()
    {
        // Built on the display list, so calling it also hides and deselects non-displayable
        // products; disk number 0 marks a download.
        List<MWProduct> products = getSoftwareProductsToDisplay();
        for (MWProduct lProd : products) {
            if (lProd.getDiskNumber() == 0) {
                return true;
            }
        }
        return false;
    }

    boolean hasLocalProductsAvailable()
    {
        List<MWProduct> products = getSoftwareProductsToDisplay();
        for (MWProduct lProd : products) {
            // A positive disk number marks a product available from local media.
            if (lProd.getDiskNumber() > 0) {
                return true;
            }
        }
        return false;
    }

    boolean hasProductsWithMultipleVersionsAvailable()
    {
        List<MWProduct> products = getSoftwareProductsToDisplay();
        for (MWProduct lProd : products) {
            // The first displayed product not flagged as the latest version returns true.
            if (!lProd.isLatestProductVersion()) {
                return true;
            }
        }
        return false;
    }

    boolean isMDCESelected()
    {
        boolean returnValue = false;
        // Ignores the overwrite flag, unlike isMatlabSelected and isProductSelected.
        List<MWProduct> mdceProductList = getProductsByProductNumber(94);

        for (MWProduct lProd : mdceProductList) {
            if (lProd != null && lProd.isSelected()) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    public int getNumberOfOverwrites()
    {
        int numberToOverWrite = 0;

        for (MWProduct product : fProductList) {
            // Counts selected products that also have overwrite set; getNumberOfSelected counts
            // selection alone.
            if (product.isSelected() && product.getOverwrite()) {
                numberToOverWrite++;
            }
        }
        return numberToOverWrite;
    }

    public int getNumberOfSelected()
    {
        int numberSelected = 0;

        for (MWProduct prod : fProductList) {
            if (prod.isSelected()) {
                numberSelected++;
            }
        }
        return numberSelected;
    }

    /**
     * Make sure that only the latest versions of displayed products are selected
     */
    public void resetSelection()
    {
        List<MWProduct> softwareProductsToDisplay = getSoftwareProductsToDisplay();
        for (MWProduct product : softwareProductsToDisplay) {
            boolean isLatestProductVersion = product.isLatestProductVersion();
            int productNumber = product.getProductNumber();
            // Selects each displayed product exactly when it is the latest version and its product
            // number is positive; products not displayed were already deselected by
            // getSoftwareProductsToDisplay.
            product.setSelection(isLatestProductVersion && productNumber > 0);
        }

    }

    /**
     * Reset all overwrite flags
     */
    public void resetOverwriteFlags()
    {
        for (MWProduct product : fProductList) {
            // Applies to every product, including those hidden from display.
            product.setOverwrite(true);
        }
    }
}
