/*
 * Keeps the installer's in-memory list of products and answers the wizard's questions about it:
 * which products to show, which are selected, how much disk space and download they need, and
 * whether they would overwrite installed products. Products come in through addProduct, mostly fed
 * by findProductItemsIn as it scans folders for .zip archives, and addProduct settles same-number
 * entries by version. getSoftwareProductsToDisplay filters by license and entitlement and also
 * deselects and hides the products it filters out, so every method that calls it changes product
 * state. A background uninstaller size calculation is started by startUninstallerCalculation, and
 * the sizing methods wait on it.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.util.VersionUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductContainer {
    /**
     * Shared product list. It can hold several versions of one product number, and its order only
     * becomes sorted when getSoftwareProducts sorts it in place.
     */
    private List<MWProduct> fProductList = new ArrayList<>();
    /**
     * Runs the uninstaller size calculation in the background; getUninstallerSize joins it before
     * reading either size figure.
     */
    private UninstallerSizeCalculator fUninstallerSizeCalculator =
        new UninstallerSizeCalculator();

    /**
     * Sorts the field itself using MWProduct's natural ordering and returns that same list, so
     * changes a caller makes show up in the container.
     */
    public List<MWProduct> getSoftwareProducts(){
        Collections.sort(fProductList);
        return fProductList;
    }

    public int getProductCount(){
        return fProductList.size();
    }

    public void startUninstallerCalculation() {
        fUninstallerSizeCalculator.start();
    }

    /**
     * Drops any product whose legal name is "Installer", ignoring case. Each existing entry with
     * the same product number is compared by version: if the existing one is newer the new product
     * is still added but deselected; if it is older the existing one is deselected and the new one
     * keeps its selection. With equal versions, a local existing entry blocks the add, while a
     * non-local one is replaced and passes its selection on.
     */
    public void addProduct(MWProduct prod){
        if(!"Installer".equalsIgnoreCase(prod.getLegalName())){
            final int newProdNumber = prod.getProductNumber();
            final String newVersionNumber = prod.getVersionNumber();
            boolean addProduct = true;

            // Removals are collected and applied after the loop because removing from fProductList
            // inside its for-each would throw ConcurrentModificationException.
            final List<MWProduct> productsForRemoval = new ArrayList<>();
            for(MWProduct product : fProductList){
                if(product.getProductNumber() == newProdNumber){
                    final int result =
                        VersionUtils.compareVersionNumbers(product.getVersionNumber(), newVersionNumber);

                    if(result == 0){
                        //old and new have same version number
                        //existing product is a local one
                        if(product.isLocal()){
                            //Don't add the duplicate (to ensure we add only once)
                            addProduct = false;
                        }else{
                            //Replace the existing non-local instance with the new one
                            productsForRemoval.add(product);

                            //Carry over selection state
                            prod.setSelection(product.isSelected());
                        }
                    }else if(result > 0){
                        //if the version in the loop is newer than the version of the new product,
                        //deselect the new product, keep the one in the loop selected
                        prod.setSelection(false);
                    }else if (result < 0){
                        //if the version in the loop is older than the version of the new product,
                        //use the version of the new product, not the older one
                        product.setSelection(false);
                    }
                }
            }

            for(MWProduct remove : productsForRemoval){
                fProductList.remove(remove);
            }

            // Only an equal-version local entry blocks the add, so products with the same number
            // but a different version stay side by side in the list.
            if (addProduct) {
                fProductList.add(prod);
            }
        }
    }

    /**
     * Case-insensitive match on the unique id. The first match wins, products with a null id are
     * skipped, and null is returned when nothing matches.
     */
    public MWProduct getProductByID(String id){
        for(MWProduct prod : fProductList){
            String prodID = prod.getUniqueId();
            if(prodID != null && prodID.equalsIgnoreCase(id)){
                return prod;
            }
        }
        return null;
    }

    /**
     * The id is split on "::"; field 1 is parsed as the product number and field 3 is the version,
     * so "a::12::b::8.1" looks up product 12 at version 8.1. Fewer than four fields throws
     * ArrayIndexOutOfBoundsException and a non-numeric field 1 throws NumberFormatException.
     * Versions are matched with VersionUtils rather than string equality.
     */
    MWProduct getDependencyByID(String id){
        final String[] idArray = id.split("::");
        final int prodNumber = Integer.parseInt(idArray[1]);
        final String prodVersion = idArray[3];

        for(MWProduct prod : fProductList){
            final int currProdNumber = prod.getProductNumber();
            if(currProdNumber == prodNumber){
                final String currProdVersion = prod.getVersionNumber();
                final int result = VersionUtils.compareVersionNumbers(currProdVersion, prodVersion);
                if(result == 0){
                    return prod;
                }
            }
        }

        return null;
    }

    /**
     * Returns the version of the first selected product numbered 1, or the string "0" when none is
     * selected.
     */
    public String getSelectedMatlabVersion(){
        for(MWProduct prod : fProductList){
            if(prod.getProductNumber() == 1 && prod.isSelected()){
                return prod.getVersionNumber();
            }
        }
        return "0";
    }

    /** Create MWProduct instances for each .zip product file in the directory.
     *
     * Files that cannot be read as products are reported to the user.
     *
     * @param folder the directory to search
     */
    static void findProductItemsIn(File folder){
        // Static, so products are added to the container from Installer.getProductContainer()
        // rather than to an instance. Nothing happens when folder is not a directory.
        final List<File> unreadables = new ArrayList<>();
        if(folder.isDirectory()){
            // get list of products procedurally
            final String[] children = folder.list();
            final String absPath = folder.getAbsolutePath() + File.separator;
            for(String child : children){
                final File childFile = new File(absPath + child);
                if(childFile.isFile()){
                    final String childName = childFile.getName();
                    final int childNameLength = childName.length();
                    // The length check keeps substring from getting a negative index on names
                    // shorter than four characters; a file named just ".zip" still qualifies.
                    if(childNameLength > 3 && ".zip".equalsIgnoreCase(childName.substring(childNameLength - 4))){
                        final MWProduct prod = MWProductFactory.createProduct(childFile);
                        if(prod == null){
                            unreadables.add(childFile);
                        }else{
                            final String extendedRelease = prod.getRelease();
                            // Products whose release string does not contain the extended release
                            // are skipped silently, unlike unreadable archives, which are
                            // reported.
                            if(extendedRelease.contains(util.getExtendedRelease())){
                                Installer.getProductContainer().addProduct(prod);
                            }
                        }
                    }
                }
            }

            // notify user of unreadable files
            if(!unreadables.isEmpty()){
                // build message
                final StringBuilder filelist = new StringBuilder(10);
                // Each path is preceded by a "<br>" tag, and the joined string is passed as the
                // format's single argument.
                for(File f : unreadables){
                    filelist.append("<br>").append(f.getAbsolutePath());
                }
                final InstWizard wiz = Installer.getInstance();
                final Object[] args = new Object[] { filelist.toString() };
                final MessageFormat mf = new MessageFormat(wiz.getResources().getString("extract.corruptlist"));
                final String caption = wiz.getResources().getString("extract.title");
                final String message = mf.format(args);
                WIOptionPane.show(wiz, message, caption, 2, -1);
            }
        }
    }

    /**
     * Find product items archived in the Archive Area
     */
    void addProductsFromArea(){
        // The archive area is always scanned first. Because addProduct keeps the first local copy
        // of an equal version, the scan order decides which instance survives.
        final String archiveArea = util.getArchivePath();
        final String sourceArea = util.getSourcePath();
        findProductItemsIn(new File(archiveArea));
        if(licenseUtil.isStudent()){
            //Add student products
            findProductItemsIn(new File(sourceArea + ".." + File.separator));
        }else{
            //Add commercial products
            findProductItemsIn(new File(sourceArea));
            // The destination path is joined directly with "archives", so it has to end with a
            // separator already for the folder to be found.
            final String destination = util.getDestinationPath();
            findProductItemsIn(new File(destination + "archives"));
        }
    }

    /**
     * Compares every pair i < j with the same product number and deselects the older one; on equal
     * versions the earlier entry is deselected. For example, 7.0 at i and 8.0 at j gives a
     * negative result, so 7.0 is deselected. It never selects anything, so a newest version that
     * was already deselected stays deselected.
     */
    void unSelectDuplicates(){
        final int prodListSize = fProductList.size();
        for(int i=0; i<prodListSize; i++){
            final MWProduct baseProd = fProductList.get(i);
            if(baseProd != null){
                final int baseProdNumber = baseProd.getProductNumber();
                final String baseProdVersion = baseProd.getVersionNumber();
                for(int j=i+1; j<prodListSize; j++){
                    final MWProduct prod= fProductList.get(j);
                    // The equals check skips a pair that is the same product, so an entry is never
                    // compared with itself.
                    if(prod != null && !baseProd.equals(prod)){
                        final int prodNumber = prod.getProductNumber();
                        final String prodVersion = prod.getVersionNumber();
                        if(baseProdNumber == prodNumber){
                            final int result = VersionUtils.compareVersionNumbers(baseProdVersion, prodVersion);
                            //if result is less than 1, the base version is not newer, so deselect it
                            if(result < 1){
                                baseProd.setSelection(false);
                            }else{
                                prod.setSelection(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * preInstall is called before the && on every selected product, so each one runs its step even
     * after an earlier failure. With no selected products the result is true.
     */
    public boolean preInstall(){
        boolean returnVal = true;
        for(MWProduct curProd : fProductList){
            if(curProd.isSelected()){
                final boolean preResult = curProd.preInstall();
                //if we passed all previous steps, keep passing, otherwise set to false
                returnVal = returnVal && preResult;
            }
        }
        //returnVal will be true if all products selected true, false if at least one product failed
        return returnVal;
    }

    /**
     * Same pattern as preInstall: every selected product runs postInstall, and any single failure
     * makes the result false.
     */
    public boolean postInstall(){
        boolean returnVal = true;
        for(MWProduct curProd : fProductList){
            if(curProd.isSelected()){
                final boolean postResult = curProd.postInstall();
                //if we passed all previous steps, keep passing, otherwise set to false
                returnVal = returnVal && postResult;
            }
        }
        //returnVal will be true if all products selected true, false if at least one product failed
        return returnVal;
    }

    /**
     * Builds a new list, skipping null entries and keeping container order; the result is empty
     * when nothing matches.
     */
    public List<MWProduct> getProductsByProductNumber(int productNum){
        final List<MWProduct> list = new ArrayList<>(4); // a safe size for most products
        for(MWProduct prod : fProductList){
            if(prod != null){
                final int prodNumber = prod.getProductNumber();
                if(prodNumber == productNum){
                    list.add(prod);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first product numbered 1 flagged as the latest version, or null if there is
     * none.
     */
    public MWProduct getLatestMatlabInstallerProduct(){
        for(MWProduct prod : fProductList){
            if(prod != null){
                final int prodNumber = prod.getProductNumber();
                if(prodNumber == 1 && prod.isLatestProductVersion()){
                    return prod;
                }
            }
        }
        return null;
    }

    /**
     * @return the total number of bytes required. This is the size of the selected
     *         products, uninstaller and overwriting products
     */
    public long getTotalBytes() {
        final List<InstallerComponent> componentList = new ArrayList<>();
        long totalBytes = 0;

        final ComponentContainer componentContainer = Installer.getComponentContainer();
        final InstalledList installedList = Installer.getInstalledList();

        final List<MWProduct> prodList = getSoftwareProductsToDisplay();
        for (MWProduct prod : prodList) {
            final int productNumber = prod.getProductNumber();
            if (prod.isSelected() && prod.getOverwrite()) {
                final List<String> componentIds = prod.getComponentIds();
                for (String compId : componentIds) {
                    final InstallerComponent component = componentContainer.getComponentById(compId);
                    // componentList makes a component shared by several products count once. Its
                    // getBytes value is multiplied by 1024, and download products (disk 0) also
                    // add the component's size.
                    if (component != null && !componentList.contains(component)) {
                        componentList.add(component);
                        totalBytes += component.getBytes() * 1024;
                        if (prod.getDiskNumber() == 0) {
                            totalBytes += component.getSize();// add download product
                        }
                    }
                }
                // Example: an installed product taking 500,000 bytes adds 100,000 bytes of backup.
                if(installedList.isInProductList(productNumber)){
                    // estimate backup size to be 20% of the existing product's size
                    totalBytes += (long) (installedList.getSpaceTakenByProduct(productNumber) * 0.2);
                }

                // The uninstaller size without cluster rounding is added once for each selected
                // product numbered 1. This waits for the background calculation.
                if (prod.getProductNumber() == 1) {
                    // only fetch the uninstaller size for MATLAB Installer product
                    totalBytes += getUninstallerSize(false);
                }
            }
        }
        if(totalBytes < 0){
            totalBytes = 0;
        }

        return totalBytes;
    }

    /**
     * Returns megabytes, not bytes, and returns 0 at once for an update install.
     */
    public long getSpaceRequired() {
        if (util.getUpdate()) {
            return 0;
        }

        final List<InstallerComponent> componentList = new ArrayList<>();

        long totalBytes = 0;

        final ComponentContainer componentContainer = Installer.getComponentContainer();
        final InstalledList installedList = Installer.getInstalledList();

        final List<MWProduct> prodList = getSoftwareProductsToDisplay();
        for (MWProduct prod : prodList) {
            if (prod.isSelected() && prod.getOverwrite()) {
                final List<String> componentIds = prod.getComponentIds();
                final int productNumber = prod.getProductNumber();

                for (String compId : componentIds) {
                    final InstallerComponent component = componentContainer.getComponentById(compId);
                    if (component != null) {
                        if (!componentList.contains(component)) {
                            componentList.add(component);
                            // determine change in product size as your add/remove components from the product
                            final long differentialAmount =
                                ((long) component.getSpace() - installedList.getSpaceTakenByProduct(productNumber) / 1024) * 1024L;
                            if (differentialAmount > 0) {
                                totalBytes += differentialAmount;
                            }
                            if (prod.getDiskNumber() == 0) {
                                totalBytes += component.getSize();// add download product
                            }
                        }
                    }
                }

                // The cluster-rounded uninstaller size is used here, while getTotalBytes uses the
                // unrounded one.
                if (productNumber == 1 && (!installedList.isInProductList(1))) {
                    // we only install the uninstaller on the first install,
                    // so don't double-count this in the case of update installs
                    totalBytes += getUninstallerSize(true);
                }
            }
        }

        if(totalBytes < 0){
            totalBytes = 0;
        }

        //Integer division rounds down; add one megabyte if there are any bytes
        //so that the remainder is not disregarded.
        long megabytesRequired = (totalBytes / 1024 / 1024);
        if(totalBytes > 0){
            megabytesRequired++;
        }

        return megabytesRequired;
    }

    /**
     * Blocks until the calculator finishes. If the wait is interrupted, the exception is passed to
     * the installer and the size is read anyway. inClusters selects the figure rounded to cluster
     * size.
     */
    private long getUninstallerSize(final boolean inClusters) {
        try {
            fUninstallerSizeCalculator.join();
        } catch (InterruptedException e) {
            Installer.getInstance().exception(e, false);// should never get here
        }
        final long sizeOfUninstaller;
        if (inClusters) {
            sizeOfUninstaller = fUninstallerSizeCalculator.getUninstallerSizeWithClusterSize();
        } else {
            sizeOfUninstaller = fUninstallerSizeCalculator.getUninstallerSizeWithoutClusterSize();
        }
        return sizeOfUninstaller;
    }

    /**
     * Divides in long before casting to int, then adds one megabyte when there are any bytes, the
     * same rounding as getSpaceRequired.
     */
    public int getMegabytesToDownload() {
        long bytesToDownload = getBytesToDownload();

        int megabytesToDownload = (int) (bytesToDownload / 1024 / 1024);
        if(bytesToDownload > 0){
            megabytesToDownload++;
        }

        return megabytesToDownload;
    }

    /**
     * Walks the full product list, not the display list, and counts each component only once even
     * when several selected download products share it.
     */
    public long getBytesToDownload(){
        final ComponentContainer componentContainer = Installer.getComponentContainer();
        final List<InstallerComponent> componentList = new ArrayList<>();
        long bytesToDownload = 0;
        for(MWProduct prod : fProductList){
            final boolean isDownload = prod.getDiskNumber() == 0;
            if(prod.isSelected() && prod.getOverwrite() && isDownload){
                final List<String> componentIds = prod.getComponentIds();
                for(String id : componentIds){
                    final InstallerComponent component = componentContainer.getComponentById(id);
                    if(component != null && !componentList.contains(component)){
                        componentList.add(component);
                        bytesToDownload += component.getSize();
                    }
                }
            }
        }
        return bytesToDownload;
    }

    /**
     * Returns true without prompting when no selected product is already installed or when this is
     * an update. Otherwise it clears the overwrite-all flag and asks each selected product in
     * turn; the first refusal returns false, and later products are not asked.
     */
    public boolean checkOverwrite(){
        final String overwriteMessage = getOverwriteMessage();
        if(overwriteMessage != null && !util.getUpdate()){
            util.setOverwriteAll(false);
            for(MWProduct prod : fProductList){
                if(prod.isSelected()){
                    final boolean result = prod.checkOverwrite(overwriteMessage);
                    if(!result){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Lists up to five selected products that are already installed, joined with the localized
     * comma. A sixth stops the loop and adds the "etc" text, so with seven such products the
     * message names five. The name string starts with a space. Returns null when none are
     * installed.
     */
    private String getOverwriteMessage(){
        int fiveCount = 0;
        final WIResourceBundle resources = Installer.getInstance().getResources();
        String prodNames = " ";
        for(MWProduct prod : fProductList){
            if(prod != null){
                if(prod.isSelected()){
                    if(Installer.getInstalledList().isInProductList(prod.getProductNumber())){
                        fiveCount++;
                        if(fiveCount > 5){
                            // list limited to 5 items
                            break;
                        }else{
                            if(fiveCount != 1){
                                prodNames = prodNames.concat(resources.getString("comma") + ' ');
                            }
                            prodNames = prodNames.concat(prod.getLegalName());
                        }
                    }
                }
            }
        }
        if(fiveCount > 5){
            prodNames = prodNames.concat(resources.getString("overwrite.etc"));
        }

        final MessageFormat format = new MessageFormat(resources.getString("overwrite.text"));
        final Object[] args = new Object[]{prodNames};
        final String message = format.format(args);

        return (fiveCount == 0) ? null : message;
    }

    /** Get the MWProduct corresponding to the specified row number
     *
     * @param row
     * @return The MWProduct at row or null if it can't be found
     */
    public MWProduct getItemAtRow(final int row) {
        // Hidden products carry row -1 after getSoftwareProductsToDisplay, so looking up -1 can
        // return one of them.
        for (MWProduct prod : fProductList) {
            final int prodRow = prod.getDisplayTableRow();
            if (prodRow == row) {
                return prod;
            }
        }
        return null; // something went wrong
    }

    /**
     * Highest disk number in the list, but never below 1, even when the list is empty or holds
     * only download products (disk 0).
     */
    public int getLastCD(){
        int lastCD = 1;
        for(MWProduct prod : fProductList){
            if(prod != null){
                final int currCD = prod.getDiskNumber();
                if(currCD > lastCD){
                    lastCD = currCD;
                }
            }
        }
        return lastCD;
    }

    /**
     * Keeps only products on that disk that are both selected and set to overwrite.
     */
    public List<MWProduct> getSelectedItemsForCD(int cd){
        final List<MWProduct> list = new ArrayList<>();
        for(MWProduct prod : fProductList){
            if(prod != null && prod.getDiskNumber() == cd && prod.isSelected()){
                if(prod.getOverwrite()){
                    list.add(prod);
                }
            }
        }
        return list;
    }

    /**
     * Builds a new sorted list. A product is skipped when an already accepted product has the same
     * number and a case-insensitively equal version string. The license manager, matched by its
     * localized name, is shown only for network licenses; any other product needs to be in the PLP
     * with an entitlement status other than "0".
     */
    public List<MWProduct> getSoftwareProductsToDisplay(){
        final String flexName = Installer.getInstance().getResources().getString("productname.flexlm");
        final List<MWProduct> products = new ArrayList<>(8); // initial size chosen arbitrarily, will expand if needed

        for(MWProduct prod : fProductList){
            final int prodNumber = prod.getProductNumber();
            final String prodVersion = prod.getVersionNumber();
            boolean dupVersion = false;

            for(MWProduct sofProd : products){
                final int currProdNumber = sofProd.getProductNumber();
                final String currProdVersion = sofProd.getVersionNumber();
                // This compares version strings, not VersionUtils results, and only against
                // products already accepted, so a hidden entry never blocks a later one.
                if((currProdNumber == prodNumber) && prodVersion.equalsIgnoreCase(currProdVersion)){
                    //Two products have the same version number...one
                    //of them needs to be filtered from the list.
                    dupVersion = true;
                }
            }
            // Skipped duplicates are left untouched; only products rejected by the license checks
            // below are hidden and deselected.
            if(!dupVersion){
                final String prodName = prod.getLegalName();
                final String prodEntitlementStatus = prod.getEntitlementStatus();

                if(prodName.equalsIgnoreCase(flexName)){
                    if(licenseUtil.isNetwork()){
                        products.add(prod);
                    }
                }else if(licenseUtil.isInPLP(prodNumber) && !"0".equalsIgnoreCase(prodEntitlementStatus)){
                    //products with entitlement status "0" are not displayed
                    products.add(prod);
                }else{
                    //Make sure product is not displayed
                    prod.setDisplayTableRow(-1);

                    //Make sure product is not selected
                    prod.setSelection(false);
                }
            }
        }
        Collections.sort(products);
        return products;
    }

    /**
     * True when no product other than the license manager is in the PLP, which includes an empty
     * list. The product name is compared with the localized license manager name.
     */
    public boolean onlyLicenseManager(){
        boolean onlyLM = true;
        for(MWProduct prod : fProductList){
            final String prodName = prod.getLegalName();
            final WIResourceBundle resources = Installer.getInstance().getResources();
            final String flexName = resources.getString("productname.flexlm");
            final int prodNumber = prod.getProductNumber();
            if(!prodName.equalsIgnoreCase(flexName) && licenseUtil.isInPLP(prodNumber)){
                onlyLM = false;
                break;
            }
        }
        return onlyLM;
    }

    /**
     * True only when exactly one product is selected and it is a license manager; no selection, a
     * second license manager, or any other selected product gives false.
     */
    public boolean onlyLicenseManagerSelected(){
        boolean onlyLM = false;
        for(MWProduct sofProd : fProductList){
            if(sofProd.isSelected()){
                if(sofProd.isLicenseManager()){
                    if(!onlyLM){
                        onlyLM = true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
        }
        return onlyLM;
    }

    /**
     * Returns true as soon as any selected product reports being a license manager.
     */
    public boolean isLicenseManagerSelected(){
        for(MWProduct sofProd : fProductList){
            if(sofProd.isLicenseManager() && sofProd.isSelected()){
                return true;
            }
        }
        return false;
    }

    /**
     * A selected MATLAB product counts only if its overwrite flag is also set.
     */
    boolean isMatlabSelected(){
        boolean isSelected = false;
        for(MWProduct prod : fProductList){
            if(prod.isMatlab() && prod.isSelected()){
                if(prod.getOverwrite()){
                    isSelected = true;
                    break;
                }
            }
        }
        return isSelected;
    }

    /**
     * Removes every download product (disk 0) from the product list and every non-local component
     * from the list returned by getComponents. Both are collected first so that no list is changed
     * while it is being iterated.
     */
    void refresh(){
        final List<MWProduct> productsToDelete = new ArrayList<>();
        final List<InstallerComponent> componentsToRemove = new ArrayList<>();
        final List<InstallerComponent> components = Installer.getComponentContainer().getComponents();

        for(MWProduct curProd : fProductList){
            final int diskNumber = curProd.getDiskNumber();
            if(diskNumber == 0){
                productsToDelete.add(curProd);
            }
        }

        for(InstallerComponent comp : components){
            if(!comp.isLocal()){
                componentsToRemove.add(comp);
            }
        }
        for(MWProduct prod : productsToDelete){
            fProductList.remove(prod);
        }
        for(InstallerComponent comp: componentsToRemove){
            components.remove(comp);
        }
    }

    /**
     * True when any product with this number is selected and set to overwrite.
     */
    boolean isProductSelected(final int productNumber){
        boolean isSelected = false;
        for(MWProduct prod : fProductList){
            if(prod.getProductNumber() == productNumber){
                if(prod.isSelected() && prod.getOverwrite()){
                    isSelected = true;
                    break;
                }
            }
        }
        return isSelected;
    }

    /**
     * True when any selected product with the overwrite flag comes from download (disk 0).
     */
    boolean isDownloadingProducts(){
        for(MWProduct prod : fProductList){
            final boolean isDownload = prod.getDiskNumber() == 0;
            if(prod.isSelected() && prod.getOverwrite() && isDownload){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks what is available rather than what is selected, and calling the display list
     * deselects hidden products as a side effect.
     */
    boolean hasDownloadableProductsAvailable(){
        final List<MWProduct> products = getSoftwareProductsToDisplay();
        for(MWProduct prod : products){
            if(prod.getDiskNumber() == 0){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Any displayed product on a disk numbered above 0 counts as local.
     */
    boolean hasLocalProductsAvailable(){
        final List<MWProduct> products = getSoftwareProductsToDisplay();
        for(MWProduct prod : products){
            if(prod.getDiskNumber() > 0){
                return true;
            }
        }
        return false;
    }
    
    /**
     * @return true if any available products are not the latest versions; false otherwise
     */
    boolean hasProductsWithMultipleVersionsAvailable() {
        final List<MWProduct> products = getSoftwareProductsToDisplay();
        for (MWProduct prod : products) {
            if (!prod.isLatestProductVersion()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return boolean to determine whether MDCE is selected.
     */
    boolean isMDCESelected(){
        // Looks up product number 94 and, unlike isProductSelected, does not require the overwrite
        // flag.
        boolean selected = false;
        List<MWProduct> prods = getProductsByProductNumber(94);
        for(MWProduct prod : prods){
            if(prod != null && prod.isSelected()){
                selected = true;
            }
        }
        return selected;
    }

    /**
     * @return the number of selected products that will overwrite existing products
     */
    public int getNumberOfOverwrites() {
        // Counts products in the full list that are selected and set to overwrite, whether or not
        // they are displayed.
        int count = 0;
        for(MWProduct prod : fProductList) {
            if(prod.isSelected() && prod.getOverwrite()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selects each displayed product that is the latest version and has a positive product number,
     * and deselects the rest. Hidden products are already deselected by the display list call.
     */
    public void resetSelection() {
        final List<MWProduct> products = getSoftwareProductsToDisplay();
        for (MWProduct p : products) {
            // Select latest product versions by default
            final boolean isLatestVersion = p.isLatestProductVersion();
            final int productNumber = p.getProductNumber();
            p.setSelection((isLatestVersion && productNumber > 0));
        }
    }

    /**
     * Sets overwrite on every product, including hidden ones and products not selected.
     */
    public void resetOverwriteFlags(){
        for(MWProduct prod : fProductList){
            prod.setOverwrite(true);
        }
    }
}
