/*
 * Default product implementation: it holds a product's identity and settings, and derives sizes,
 * downloads and installs by looking up each of its component ids in the shared ComponentContainer,
 * skipping ids that resolve to nothing. download fetches components, checkOverwrite asks the user
 * about replacing an installed copy, install removes any previous copy through preInstallAction
 * and then unpacks each component, and addToLicenseFile builds license lines once per instance.
 * Two static pieces of state are shared by every product: the checkOverwrite flag, which a MATLAB
 * prompt can switch off for later products, and the fixed priority list that compareTo uses.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.ComponentContainer;
import com.mathworks.installer.InstalledListIntf;
import com.mathworks.installer.Installer;
import com.mathworks.installer.InstallerComponent;
import com.mathworks.installer.ProductRelationship;
import com.mathworks.installer.ProgressUpdater;
import com.mathworks.installer.StatusPanelImpl;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.uninstallUtil;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.util.VersionUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MWProductDefault implements MWProduct, Serializable {
    private final int productNumber;
    private int productDataIndex;
    private String legalName;
    private String versionNumber;
    /**
     * Defaults to the creation time as Date.toString text; setInstallDate replaces it.
     */
    private String installDate = new Date().toString();
    private boolean selected = true;
    private boolean local = true;
    private String uniqueId;
    private boolean overwrite = true;
    private int diskNumber;
    private ArrayList<String> componentIds = new ArrayList();
    /**
     * Stays -1 until setDisplayTableRow assigns a row.
     */
    private int displayTableRow = -1;
    private String entitlementStatus;
    private String flexNetFeatureName;
    private ArrayList<ProductRelationship> relationships = new ArrayList();
    private String softwareType;
    private String release;
    private int encryptionKey;
    private String licenseNumber;
    private boolean student;
    /**
     * Set by install to the byte total from getInstallBytesRequired after each component is
     * unpacked.
     */
    private int fPreviousInstalledByteSize = 0;
    private int displayInUninstaller;
    /**
     * Nine zeroed slots by default; setSizes stores the caller's array itself, so later changes to
     * that array show through getSizes.
     */
    private int[] sizes = new int[9];
    /**
     * Guards addToLicenseFile so each instance contributes its license text at most once, however
     * often it is called.
     */
    private boolean writtenToLicenseFile = false;
    /**
     * Static, so shared by all products: once a MATLAB overwrite prompt ends with any response but
     * 2, checkOverwrite stops prompting for every later product.
     */
    private static boolean checkOverwrite = true;
    /**
     * Products whose numbers appear here sort ahead of all others in compareTo, in list order.
     */
    private static final ArrayList<Integer> sortedProductNumbers = new ArrayList();
    private static final long serialVersionUID = 1L;

    static {
        sortedProductNumbers.add(Integer.valueOf(0));
        sortedProductNumbers.add(Integer.valueOf(94));
        sortedProductNumbers.add(Integer.valueOf(1));
        sortedProductNumbers.add(Integer.valueOf(2));
    }

    public MWProductDefault() {
        this.productNumber = -1;
        this.legalName = "Put Name Here";
        this.versionNumber = "Put Version Here";
    }

    /**
     * Package-private, so only code in this package can create a product with a real product
     * number.
     */
    MWProductDefault(int productNumber) {
        this.productNumber = productNumber;
        this.legalName = "Put Name Here";
        this.versionNumber = "Put Version Here";
    }

    /**
     * Sums each found component's getSpace times 1024 and skips ids with no component. Example:
     * spaces of 2048 and 1024 give 3,145,728. The total is kept as an int and cast back after each
     * addition.
     */
    @Override
    public int getInstallBytesRequired() {
        List compIds = this.getComponentIds();
        ComponentContainer compCont = Installer.getComponentContainer();
        int totalBytes = 0;
        Iterator iterator = compIds.iterator();

        while(iterator.hasNext()) {
            String id = (String)iterator.next();
            InstallerComponent ic = compCont.getComponentById(id);
            if (ic == null) {
                continue;
            }
            long componentBytes = ic.getSpace() * 1024L;
            totalBytes = (int)((long)totalBytes + componentBytes);
        }

        return totalBytes;
    }

    @Override
    public int getInstallMBRequired() {
        // Integer division plus one, so exact multiples still gain a megabyte: 3,145,728 bytes
        // gives 3 + 1 = 4, and 0 bytes gives 1.
        return this.getInstallBytesRequired() / 1024 / 1024 + 1;
    }

    @Override
    public void setPreviousInstalledByteSize(int bytesK) {
        this.fPreviousInstalledByteSize = bytesK;
    }

    @Override
    public int getPreviousInstalledByteSize() {
        return this.fPreviousInstalledByteSize;
    }

    /**
     * Builds one license entry for a feature. Returns null when the feature is null, empty or NONE
     * (in any case), or when mwinstall.MakeIt throws. The text handed to MakeIt is INCREMENT, the
     * feature, MLM, the passcode version, featureVersion, 0 0, hostId, a PLATFORMS token, TS_OK,
     * an optional VENDOR_STRING and SN= followed by the serial number.
     */
    private static StringBuffer assembleLineForFeature(String feature, String featureVersion, String serialNumber, String installKey, boolean vendorDaemon, String hostId) {
        StringBuffer temp = null;
        if (feature != null && feature.length() > 0 && !"NONE".equalsIgnoreCase(feature)) {
            StringBuilder fixed = new StringBuilder("");
            StringBuffer committed = new StringBuffer("");
            StringBuffer platforms = new StringBuffer("");
            StringBuffer vendor = new StringBuffer("");
            StringBuffer serial = new StringBuffer("");
            fixed.append("INCREMENT ");
            fixed.append(feature);
            committed.append(" MLM ");
            committed.append(util.getPasscodeVersionString());
            committed.append(' ');
            committed.append(featureVersion);
            committed.append(" 0 0 ");
            platforms.append(hostId);
            // The platform token depends only on whether util.getArch reports win64; every other
            // architecture gets i86_n3.
            if ("win64".equalsIgnoreCase(util.getArch())) {
                platforms.append(" PLATFORMS=x64_n6 ");
            } else {
                platforms.append(" PLATFORMS=i86_n3 ");
            }

            platforms.append(" TS_OK ");
            if (vendorDaemon) {
                vendor.append(" VENDOR_STRING=\"classroom\" ");
            }

            serial.append(" SN=");
            serial.append(serialNumber);

            try {
                String extAtoms = fixed.toString() + committed + platforms + vendor + serial;
                StringBuffer license = new StringBuffer(32);
                mwinstall.MakeIt(extAtoms, license, installKey);
                // The text MakeIt writes is split on \n and rejoined with the platform line
                // separator, so every line, including the last, ends with that separator; the
                // limit of 0 drops trailing empty pieces.
                String[] lines = license.toString().split("\n", 0);
                StringBuffer key = new StringBuffer("");
                String LS = System.getProperty("line.separator");
                String[] allLines = lines;
                int lineCount = lines.length;

                for(int i = 0; i < lineCount; ++i) {
                    String line = allLines[i];
                    key.append(line);
                    key.append(LS);
                }

                temp = key;
            } catch (Throwable e) {
                // The failure goes to the installer's exception handler, and temp stays null, so
                // the caller adds nothing.
                Installer.getInstance().exception(e, false);
            }
        }

        return temp;
    }

    /**
     * Runs when the product is selected or a license file was specified, and only on the first
     * call for this instance.
     */
    @Override
    public void addToLicenseFile(List<StringBuffer> productLicenseLines, String serialNumber, String installKey, String hostname, boolean vendorDaemon, String hostId, boolean fileSpecified) {
        if ((fileSpecified || this.selected) && !this.writtenToLicenseFile) {
            StringBuffer temp = assembleLineForFeature(this.getFlexNetFeatureName(), hostname, serialNumber, installKey, vendorDaemon, hostId);
            if (temp != null) {
                productLicenseLines.add(temp);
            }

            // Set even when no line was produced, so a NONE or failed feature is not retried on
            // later calls.
            this.writtenToLicenseFile = true;

            // Process other components that might need to be written here
            i_addToLicenseFile(productLicenseLines, serialNumber, installKey, hostname, vendorDaemon, hostId);
        }

    }

    /**
     * Hook for subclasses to append extra license lines; it is called only from addToLicenseFile,
     * after this product's own line, and at most once per instance.
     */
    protected void i_addToLicenseFile(List<StringBuffer> productLicenseLines, String serialNumber, String installKey, String hostname, boolean vendorDaemon, String hostId) {
        // default is to do nothing -- most products don't need special processing here
    }

    /**
     * Converts each found component's size to MB as a double, sums them, and formats the total
     * with the default-locale DecimalFormat, so grouping and decimal marks follow the locale.
     * Example: 1,572,864 bytes gives 1.5.
     */
    @Override
    public String getDownloadSizeMB() {
        List compIds = this.getComponentIds();
        ComponentContainer compCont = Installer.getComponentContainer();
        double sizeTotal = 0.0D;
        Iterator iterator = compIds.iterator();

        while(iterator.hasNext()) {
            String id = (String)iterator.next();
            InstallerComponent ic = compCont.getComponentById(id);
            if (ic != null) {
                long componentSize = ic.getSize();
                double componentSizeMB = (double)componentSize / 1024.0D / 1024.0D;
                sizeTotal += componentSizeMB;
            }
        }

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        return df.format(sizeTotal);
    }

    /**
     * Numbers in sortedProductNumbers come first in list order (94 sorts before 1), and listed
     * products sort before unlisted ones. Unlisted products compare by equal product number, then
     * by case-insensitive filtered name. Ties in every case are broken by version with newer
     * first: compareVersionNumbers returning 1 gives -1, and any result other than -1 or 1 counts
     * as equal.
     */
    public int compareTo(MWProduct that) {
        MWProduct thisProd = this;
        String thisMWPName = this.getLegalNameFiltered();
        String thatMWPName = that.getLegalNameFiltered();
        int thisOrder = sortedProductNumbers.indexOf(thisProd.getProductNumber());
        int thatOrder = sortedProductNumbers.indexOf(that.getProductNumber());
        int index;
        int rtnCode;
        if (thisOrder > -1 && thatOrder == -1) {
            rtnCode = -1;
        } else if (thisOrder > -1 && thatOrder > -1) {
            if (thisOrder < thatOrder) {
                rtnCode = -1;
            } else if (thisOrder > thatOrder) {
                rtnCode = 1;
            } else {
                index = VersionUtils.compareVersionNumbers(thisProd.getVersionNumber(), that.getVersionNumber());
                if (index == -1) {
                    rtnCode = 1;
                } else if (index == 1) {
                    rtnCode = -1;
                } else {
                    rtnCode = 0;
                }
            }
        } else if (thisOrder == -1 && thatOrder == -1) {
            // Among unlisted products, an equal product number compares by version alone, whatever
            // the names are.
            if (thisProd.getProductNumber() == that.getProductNumber()) {
                index = VersionUtils.compareVersionNumbers(thisProd.getVersionNumber(), that.getVersionNumber());
                if (index == -1) {
                    rtnCode = 1;
                } else if (index == 1) {
                    rtnCode = -1;
                } else {
                    rtnCode = 0;
                }
            } else if (thisMWPName.compareToIgnoreCase(thatMWPName) < 0) {
                rtnCode = -1;
            } else if (thisMWPName.compareToIgnoreCase(thatMWPName) > 0) {
                rtnCode = 1;
            } else {
                index = VersionUtils.compareVersionNumbers(thisProd.getVersionNumber(), that.getVersionNumber());
                if (index == -1) {
                    rtnCode = 1;
                } else if (index == 1) {
                    rtnCode = -1;
                } else {
                    rtnCode = 0;
                }
            }
        } else {
            // The only case left is an unlisted product compared with a listed one, so this
            // product sorts after it.
            rtnCode = 1;
        }

        return rtnCode;
    }

    @Override
    public String getLegalName() {
        return this.legalName;
    }

    @Override
    public void setLegalName(String in) {
        // The given character is replaced with the text (TM), which getLegalNameFiltered later
        // strips again.
        this.legalName = in.replaceAll("\u0099", "(TM)");
        // Compares the raw input, not the replaced name, against the productname.flexlm resource
        // ignoring case, and clears selected on a match; it never sets selected back to true.
        if (in.equalsIgnoreCase(Installer.getInstance().getResources().getString("productname.flexlm"))) {
            this.selected = false;
        }

    }

    /**
     * Removes every (TM), then drops any character outside the range space to tilde. Example:
     * Foo(TM) Toolbox followed by a tab becomes Foo Toolbox.
     */
    @Override
    public String getLegalNameFiltered() {
        String name = this.getLegalName().replaceAll("\\(TM\\)", "");
        String filtered;
        int count;
        char[] kept;
        int length;
        int i;
        char c;
        if (name != null) {
            char[] chars = name.toCharArray();
            kept = new char[chars.length];
            count = 0;
            length = chars.length;

            // keep only printable ASCII characters
            for(i = 0; i < length; ++i) {
                c = chars[i];
                if (c >= ' ' && c <= '~') {
                    kept[count++] = c;
                }
            }

            filtered = new String(kept);
        } else {
            filtered = "";
        }

        return filtered.trim();
    }

    @Override
    public int getProductNumber() {
        return this.productNumber;
    }

    @Override
    public String getVersionNumber() {
        return this.versionNumber;
    }

    @Override
    public void setVersionNumber(String in) {
        this.versionNumber = in;
    }

    @Override
    public boolean preInstall() {
        return true;
    }

    @Override
    public boolean postInstall() {
        return true;
    }

    @Override
    public boolean finishInstall() {
        return true;
    }

    @Override
    public void preUninstall() {
    }

    @Override
    public void uninstall() {
        // Passes true to uninstallUtil.uninstallProduct, whereas preInstallAction passes false
        // when it removes a previous copy.
        uninstallUtil.uninstallProduct(this.getProductNumber(), true);
    }

    public void setSelection(boolean in) {
        this.selected = in;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setLocal(boolean in) {
        this.local = in;
    }

    public boolean isLocal() {
        return this.local;
    }

    public boolean isMatlab() {
        return false;
    }

    public boolean isLicenseManager() {
        return false;
    }

    public void setUniqueIdDefault() {
        // Example: product 7 named Foo(TM) with version 1.0 gives Local::7::Foo::1.0.
        this.uniqueId = "Local::" + this.getProductNumber() + "::" + this.getLegalNameFiltered() + "::" + this.getVersionNumber();
    }

    public void setUniqueId(String in) {
        this.uniqueId = in;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public boolean isLatestProductVersion() {
        // Returns false if any product in the product container with this product number has a
        // higher version; equal versions and an empty list give true.
        List listOfProducts = Installer.getProductContainer().getProductsByProductNumber(this.getProductNumber());
        String currentVersion = this.getVersionNumber();
        Iterator iterator = listOfProducts.iterator();

        while(iterator.hasNext()) {
            MWProduct prod = (MWProduct)iterator.next();
            int compareReturn = VersionUtils.compareVersionNumbers(prod.getVersionNumber(), currentVersion);
            if (compareReturn > 0) {
                return false;
            }
        }

        return true;
    }

    public boolean getOverwrite() {
        return this.overwrite;
    }

    public void setOverwrite(boolean in) {
        this.overwrite = in;
    }

    public boolean checkOverwrite(String overWriteWarningPattern) {
        // Resets overwrite to true first, so a product that is not installed keeps overwrite true
        // and returns true.
        InstUtilResourceBundle appResources = Installer.getInstance().getResources();
        this.setOverwrite(true);
        String legalName = this.getLegalName();
        String versionNumber = this.getVersionNumber();
        String titleLabel = appResources.getString("overwrite.warning.title");
        int productNumber = this.getProductNumber();
        InstalledListIntf installedList = Installer.getInstalledList();
        boolean returnValue = true;
        String str2;
        Object[] messageArguments;
        // Applies only to an installed MATLAB product for which compareVersion is positive.
        // Response 2 cancels; any other response clears the static checkOverwrite, so no later
        // product is asked about overwriting.
        if (this.isMatlab() && installedList.isInProductList(productNumber) && installedList.compareVersion(productNumber, versionNumber) > 0) {
            str2 = appResources.getString("overwrite.warning3");
            int n = WIOptionPane.show(Installer.getInstance(), str2, titleLabel, 3, 2);
            switch(n) {
                case 2:
                    returnValue = false;
                    break;
                default:
                    checkOverwrite = false;
            }
        } else if (checkOverwrite && installedList.isInProductList(this.getProductNumber())) {
            label90: {
                // Skipped once the user has chosen response 98, which also sets overwrite to true
                // for this product.
                if (!util.getOverwriteAll()) {
                    // Slot 0 is null, so the pattern's {1} receives the legal name.
                    messageArguments = new Object[]{null, legalName};
                    str2 = (new MessageFormat(overWriteWarningPattern)).format(messageArguments);
                    String overwriteTitle = appResources.getString("overwrite.title");
                    int n = WIOptionPane.show(Installer.getInstance(), str2, overwriteTitle, 3, 98);
                    switch(n) {
                        case 0:
                            this.setOverwrite(true);
                            break;
                        case 1:
                            this.setOverwrite(false);
                            break;
                        case 2:
                            returnValue = false;
                            // Cancel leaves the labeled block, so the version warning below is not
                            // shown.
                            break label90;
                        case 98:
                            this.setOverwrite(true);
                            util.setOverwriteAll(true);
                    }
                }

                // Second prompt, shown only while overwriting and when compareVersion is positive:
                // response 1 keeps the installed copy, response 2 cancels, and other responses
                // leave overwrite true.
                if (returnValue && this.getOverwrite() && installedList.compareVersion(productNumber, versionNumber) > 0) {
                    messageArguments = new Object[]{legalName};
                    str2 = appResources.getString("overwrite.warning");
                    str2 = (new MessageFormat(str2)).format(messageArguments);
                    int n = WIOptionPane.show(Installer.getInstance(), str2, titleLabel, 2, 1);
                    switch(n) {
                        case 1:
                            this.setOverwrite(false);
                            break;
                        case 2:
                            returnValue = false;
                    }
                }
            }
        }

        return returnValue;
    }

    public int getDiskNumber() {
        return this.diskNumber;
    }

    public List<String> getComponentIds() {
        // Returns the live list that addComponentID appends to, whereas setComponentIds stores a
        // copy of its argument.
        return this.componentIds;
    }

    public void setComponentIds(List<String> in) {
        this.componentIds = new ArrayList(in);
    }

    public void setDisplayTableRow(int row) {
        this.displayTableRow = row;
    }

    public int getDisplayTableRow() {
        return this.displayTableRow;
    }

    public String getEntitlementStatus() {
        return this.entitlementStatus;
    }

    public void setEntitlementStatus(String status) {
        this.entitlementStatus = status;
    }

    public String getFlexNetFeatureName() {
        return this.flexNetFeatureName;
    }

    public void setFlexNetFeatureName(String flexNetFeatureName) {
        this.flexNetFeatureName = flexNetFeatureName;
    }

    public List<ProductRelationship> getRelationships() {
        // Returns the live list that addRelationship appends to, whereas setRelationships stores a
        // copy of its argument.
        return this.relationships;
    }

    public void setRelationships(List<ProductRelationship> in) {
        this.relationships = new ArrayList(in);
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getSoftwareType() {
        return this.softwareType;
    }

    public void setRelease(String newRelease) {
        // Strips one trailing + and adds an R prefix unless the input already starts with R: 9+
        // becomes R9, and R9 stays R9.
        String cleanedRelease = newRelease;
        if (newRelease.endsWith("+")) {
            cleanedRelease = newRelease.substring(0, newRelease.length() - 1);
        }

        if (newRelease.startsWith("R")) {
            this.release = cleanedRelease;
        } else {
            this.release = 'R' + cleanedRelease;
        }

    }

    public String getRelease() {
        // Filled lazily from util.getExtendedRelease on first read, through setRelease so the same
        // cleanup applies.
        if (this.release == null) {
            this.setRelease(util.getExtendedRelease());
        }

        return this.release;
    }

    /**
     * Final, so subclasses customize the work through preInstallAction. Returns true when no
     * component id resolves, and returns false as soon as one component's installZipFile fails,
     * leaving later components unpacked.
     */
    public final boolean install(ProgressUpdater progressUpdater) {
        InstWizard installer = Installer.getInstance();
        InstUtilResourceBundle appResources = installer.getResources();
        boolean status = true;

        try {
            // Errors from removing a previous copy are reported, and installation continues
            // anyway.
            this.preInstallAction();
        } catch (Throwable e) {
            installer.exception(e, false);
        }

        progressUpdater.setInstallLabel((new MessageFormat(appResources.getString("label.install"))).format(new Object[]{this.getLegalName(), this.getVersionNumber()}));
        installer.logInfo((new MessageFormat(appResources.getString("silent.product"))).format(new Object[]{this.getLegalName()}));
        ComponentContainer compCont = Installer.getComponentContainer();
        Iterator iterator = this.getComponentIds().iterator();

        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            InstallerComponent ic = compCont.getComponentById(id);
            if (ic != null) {
                // The product is added to the installed list before each found component is
                // unpacked, once per component.
                Installer.getInstalledList().addProductToList(this);
                status = ic.installZipFile(this);
                // Recorded after every component, so it holds the full required byte count rather
                // than the bytes installed so far.
                this.setPreviousInstalledByteSize(this.getInstallBytesRequired());
                if (!status) {
                    break;
                }
            }
        }
        return status;
    }

    protected void preInstallAction() {
        // Pauses the shared progress display while an already installed copy of this product
        // number is uninstalled, then resumes it; an exception thrown here reaches install's
        // catch.
        ProgressUpdater pu = StatusPanelImpl.getInstance().getProgressUpdater();
        if (Installer.getInstalledList().isInProductList(this.getProductNumber())) {
            pu.pause();
            pu.setInstallLabel(Installer.getInstance().getResources().getString("uninstall.previous") + ' ' + this.getLegalName());
            uninstallUtil.uninstallProduct(this.getProductNumber(), false);
            pu.unpause();
        }
    }

    public boolean download(Installer installer, StatusPanelImpl statusPanel) {

        // Components are only downloaded for products on disk 0;
        // for any other disk number this returns true right away.
        if (this.getDiskNumber() == 0) {
            statusPanel.getProgressUpdater().setCurrent(this);
            ComponentContainer compCont = Installer.getComponentContainer();
            List compIds = this.getComponentIds();
            InstWizard installer2 = Installer.getInstance();
            InstUtilResourceBundle appResources = installer2.getResources();
            MessageFormat tempMF = new MessageFormat(appResources.getString("silent.download"));
            Object[] productName = new Object[]{this.getLegalName()};
            installer2.logInfo(tempMF.format(productName));
            Iterator iterator = compIds.iterator();

            while(iterator.hasNext()) {
                String id = (String)iterator.next();
                InstallerComponent ic = compCont.getComponentById(id);
                if (ic != null) {
                    // Each successfully downloaded component is marked local; the first failure
                    // returns false at once, so the end-of-download message is not logged.
                    boolean result = ic.download(installer, statusPanel);
                    if (result) {
                        ic.setLocal(true);
                    } else {
                        return false;
                    }
                }
            }

            tempMF = new MessageFormat(appResources.getString("silent.download.end"));
            installer2.logInfo(tempMF.format(productName));
        }

        return true;
    }

    public int getEncryptionKey() {
        return this.encryptionKey;
    }

    public void setEncryptionKey(int key) {
        this.encryptionKey = key;
    }

    public void addComponentID(String componentID) {
        // Duplicates are kept, so a repeated id is counted twice in the size totals and unpacked
        // twice by install.
        this.componentIds.add(componentID);
    }

    public boolean hasComponentID(String id) {
        return this.componentIds.contains(id);
    }

    public void addRelationship(ProductRelationship relationship) {
        this.relationships.add(relationship);
    }

    public void setProductDataIndex(int productDataIndex) {
        this.productDataIndex = productDataIndex;
    }

    public int getProductDataIndex() {
        return this.productDataIndex;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getInstallDate() {
        return this.installDate;
    }

    public void setStudent(boolean student) {
        this.student = student;
    }

    public boolean isStudent() {
        return this.student;
    }

    public int getDisplayInUninstaller() {
        return this.displayInUninstaller;
    }

    public void setDisplayInUninstaller(int value) {
        this.displayInUninstaller = value;
    }

    public void setDiskNumber(int in) {
        this.diskNumber = in;
    }

    public void setSizes(int[] in) {
        this.sizes = in;
    }

    public int[] getSizes() {
        return this.sizes;
    }
}
