package com.mathworks.installer.product;

import com.mathworks.installer.ComponentContainer;
import com.mathworks.installer.InstalledList;
import com.mathworks.installer.Installer;
import com.mathworks.installer.InstallerComponent;
import com.mathworks.installer.ProductContainer;
import com.mathworks.installer.ProgressUpdater;
import com.mathworks.installer.RelationshipContainer;
import com.mathworks.installer.StatusPanel;
import com.mathworks.installer.licenseUtil;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.uninstallUtil;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.productversions.Relationship;
import com.mathworks.util.VersionUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MWProductDefault implements MWProduct {

    private final int productNumber; // product number for upgrades and downloading the product
    private String productName;
    private String versionNumber;
    private String installDate = new Date().toString();
    private int diskNumber;
    private boolean selected = true;  // Should the product be displayed in file chooser
    private boolean local = true;
    private String uniqueId;
    private boolean overwrite = true;  // overwrite files in the components
    private ArrayList<String> componentIds = new ArrayList<String>(); // IDs of the installer components
    private int displayTableRow = -1;
    private String entitlementStatus;
    private String flexNetFeatureName;
    private int encryptionKey;
    private ArrayList<String> relationshipIds = new ArrayList<String>();
    private String softwareType;
    private String licenseNumber = licenseUtil.getLicenseNumber();
    private String release = 'R' + util.getExtendedRelease();  // ie R14
    private int productDataIndex;
    private static final ArrayList<Integer> sortedProductNumbers = new ArrayList<Integer>();
    private int displayInUninstaller;
    private boolean patch;
    private int[] sizes = new int[9];
    private int previousInstallSizeMB = 0;
    private boolean writtenToLicenseFile = false;

    // Product numbers that are always sorted to the head of the list, in this order
    static {
        sortedProductNumbers.add(0);
        sortedProductNumbers.add(94);
        sortedProductNumbers.add(1);
        sortedProductNumbers.add(2);
    }

    // static variable to track across products if we should be checking for a product's previous existence
    private static boolean checkOverwrite = true;

    MWProductDefault(int productNum)  // assign the product number for matlab/symphony/etc
    {
        productNumber = productNum;
        productName = "Put Name Here";
        versionNumber = "Put Version Here";
    }

    public boolean isLicenseManager() {
        return false;
    }

    public boolean isMatlab() {
        return false;
    }

    /**
     * Get the amount of bytes required to install this product Product can consist of n components,
     * each component has a variable space requirement
     *
     * @return bytes
     */
    public int getInstallBytesRequired() {
        int i = 0;
        List<String> ids = getComponentIds();
        ComponentContainer cmpContainer = Installer.getComponentContainer();

        for (String id : ids) {
            InstallerComponent component = cmpContainer.getComponentById(id);
            if (component != null) {
                i += (component.getSpace()) * 1024;
            }
        }

        return i;
    } // end of getInstallBytesRequired

    /**
     * Get the Mb required to install this product
     *
     * @return integer - Mb required to install
     */
    public int getInstallMBRequired() {
        return ((getInstallBytesRequired() / 1024) / 1024);
    }

    public void setPreviousInstallSizeMB(int value) {
        previousInstallSizeMB = value;
    }

    public int getPreviousInstallSizeMB() {
        return previousInstallSizeMB;
    }

    // Create the required license line for this product, in this order:
    // INCREMENT <feature> MLM <version> <expiration> 0 0 <platforms>
    //            PLATFORMS=<platform> TS_OK [VENDOR_STRING="classroom"] SN=<serialNumber>
    // Returns null if there is no feature or the line could not be generated.
    private static StringBuffer assembleLineForFeature(String feature,
                                                       String expiration,
                                                       String serialNumber,
                                                       String fileDir,
                                                       boolean classroom,
                                                       boolean internal,
                                                       String platforms) {
        StringBuffer expAsDate = null;

        if (feature != null && feature.length() > 0 && !("NONE".equalsIgnoreCase(feature))) {
            StringBuffer incrementLine = new StringBuffer("");
            StringBuffer classExp = new StringBuffer("");
            StringBuffer classPlatforms = new StringBuffer("");
            StringBuffer classVendor = new StringBuffer("");
            StringBuffer classSn = new StringBuffer("");

            incrementLine.append("INCREMENT ").append(feature);
            classExp.append(" MLM ").append(util.getPasscodeVersionString()).
                    append(' ').append(expiration).append(" 0 0 ");
            classPlatforms.append(platforms);

            if (("win64".equalsIgnoreCase(util.getArch()))) {
                classPlatforms.append(" PLATFORMS=x64_n6 ");
            } else {
                classPlatforms.append(" PLATFORMS=i86_n3 ");
            }

            classPlatforms.append(" TS_OK ");

            // Add the VENDOR_STRING=\"classroom\" option for class licenses
            if (classroom) {
                classVendor.append(" VENDOR_STRING=\"classroom\" ");
            }

            // Append the SN however it was read in
            classSn.append(" SN=").append(serialNumber);

            try {
                String lineToConvert = incrementLine.toString() + classExp + classPlatforms +
                        classVendor + classSn;

                StringBuffer passcodeOut = new StringBuffer(32);

                if (internal) {
                    mwinstall.IntMakeIt(lineToConvert, passcodeOut);
                } else {
                    mwinstall.MakeIt(lineToConvert, passcodeOut, fileDir);
                }

                // Split on newlines
                String[] buffers = passcodeOut.toString().split("\n", 0);
                StringBuffer modOut = new StringBuffer("");
                String newLine = System.getProperty("line.separator");

                for (int i = 0; i < buffers.length; i++) {
                    modOut.append(buffers[i]);
                    modOut.append(newLine);
                }

                expAsDate = modOut;
            } catch (Throwable ex) {
                Installer.getInstance().exception(ex, false);
            }
        }
        return expAsDate;
    }

    /**
     * Write the license info for this product to the license file. Each implementation should override this
     * method and do product specific tasks.
     *
     * @param licenseLines   the ArrayList of license lines
     * @param serialNumber   the serial number
     * @param fileDir        the passcode file directory
     * @param expirationYear the expiration year/date
     * @param classroom      whether or not the class generator should be run instead
     * @param internalOnly   whether or not it's only for internal use
     * @param platforms      the platforms for which the product is valid (generally a string of passcode
     *                       platforms like "I86_W1" or "SUN4_S5"
     */
    protected void i_addToLicenseFile(ArrayList<StringBuffer> licenseLines, String serialNumber,
                                      String
            fileDir, String expirationYear, boolean //CHECKSTYLE.OFF: BooleanExpressionComplexity
            classroom, boolean
            internalOnly, String platforms) { //CHECKSTYLE.ON

        // default is to do nothing -- most products don't need special processing here
    }

    /**
     * Write the license info for this product to the license file.
     * <p/>
     * Only writes when writeAll is set or the product is selected, and only once per product.
     *
     * @param licenseLines   the list the license lines are added to
     * @param serialNumber   the serial number
     * @param fileDir        the passcode file directory
     * @param expirationDate the expiration year/date
     * @param classroom      whether or not this is a classroom license
     * @param internalOnly   whether the internal passcode generator is used
     * @param platforms      the platforms for which the product is valid (generally a string of passcode
     *                       platforms like "I86_W1" or "SUN4_S5"
     * @param writeAll       write even if the product is not selected
     */
    public void addToLicenseFile(ArrayList<StringBuffer> licenseLines, String serialNumber, String fileDir,
                                 String expirationDate, boolean
            classroom, boolean //CHECKSTYLE.OFF: BooleanExpressionComplexity
            internalOnly, String platforms, boolean writeAll) { //CHECKSTYLE.ON

        // products should not be written into the license file multiple times
        // so don't process anything unless writing all
        // or if selected which corresponds to being written to disk
        if ((true == writeAll || true == selected) && false == writtenToLicenseFile) {
            if (util.getUpdate()) {
                InstalledList.updateProductsLicenseNumber(productNumber, serialNumber);
            }

            // Assemble the basic license line needed for this product
            StringBuffer lineReturned = assembleLineForFeature(getFlexNetFeatureName(),
                    expirationDate,
                    serialNumber,
                    fileDir,
                    classroom,
                    internalOnly,
                    platforms);

            if (lineReturned != null) {
                licenseLines.add(lineReturned);  // Can be null if there is no feature or on error
            }

            // write only once per product
            writtenToLicenseFile = true;

            // Process other components that might need to be written here
            i_addToLicenseFile(licenseLines, serialNumber, fileDir, expirationDate,
                    classroom, internalOnly, platforms);
        }
    } // end of addToLicenseFile

    /**
     * Get the Mb required to download this product
     *
     * @return string - Mb required to download
     */
    public String getDownloadSizeMB() {
        List<String> ids = getComponentIds();
        ComponentContainer compRepo = Installer.getComponentContainer();
        double i = 0;

        for (final String componentID : ids) {
            InstallerComponent component = compRepo.getComponentById(componentID);
            if (component != null) {
                i += ((double) component.getSize() / 1024) / 1024;
            }
        }

        DecimalFormat df = new DecimalFormat();

        df.setMaximumFractionDigits(1);
        return (df.format(i));
    } // end of getDownloadSizeMB

    /**
     * Routine for ordering the products in the standard way A negative value indicates that the
     * current product is less than the product passed in to compare against. A positive value
     * indicates that the current product is greater than the product passed in to compare
     * against. And, zero indicates that the this product is equal to the product passed in to
     * compare against.
     *
     * @param mwProduct
     * @return int
     */
    public int compareTo(MWProduct mwProduct) {
        MWProduct product1 = this;
        MWProduct product2 = mwProduct;
        int result = 0;
        String product1Name = product1.getLegalNameFiltered();
        String product2Name = product2.getLegalNameFiltered();
        int product1Pos = sortedProductNumbers.indexOf(product1.getProductNumber());
        int product2Pos = sortedProductNumbers.indexOf(product2.getProductNumber());

        if ((product1Pos > -1) &&
                (product2Pos == -1)) { // product1 is one of the standard products, but not product2

            result = -1;
        } else {
            if ((product1Pos > -1) &&
                    (product2Pos > -1)) { // both product1 and product2 are one of the standard
                // products
                if (product1Pos < product2Pos) { // product1 is assign an earlier position
                    result = -1;
                } else {
                    if (product1Pos > product2Pos) { // product1 is assign a later position
                        result = 1;
                    } else { // product1 and product2 are assign the same position
                        result =
                                VersionUtils.
                                        compareVersionNumbers(product1.getVersionNumber(),
                                                product2.getVersionNumber());
                        if (result == -1) {
                            result = 1;
                        } else {
                            if (result == 1) {
                                result = -1;
                            } else {
                                result = 0;
                            }
                        }
                    }
                }
            } // end of both products are one of the standard products
            else {
                if ((product1Pos == -1) &&
                        (product2Pos ==
                                -1)) { //product1 and product2 are not one of the standard products
                    if (product1.getProductNumber() == product2.getProductNumber()) {
                        result =
                                VersionUtils.
                                        compareVersionNumbers(product1.getVersionNumber(),
                                                product2.getVersionNumber());
                        if (result == -1) {
                            result = 1;
                        } else {
                            if (result == 1) {
                                result = -1;
                            } else {
                                result = 0;
                            }
                        }
                    } else {
                        if (product1Name.compareToIgnoreCase(product2Name) < 0) {
                            result = -1;
                        } else {
                            if (product1Name.compareToIgnoreCase(product2Name) > 0) {
                                result = 1;
                            } else {
                                result =
                                        VersionUtils.
                                                compareVersionNumbers(product1.getVersionNumber(),
                                                        product2.getVersionNumber());
                                if (result == -1) {
                                    result = 1;
                                } else {
                                    if (result == 1) {
                                        result = -1;
                                    } else {
                                        result = 0;
                                    }
                                }
                            }
                        }
                    }
                } // end of product1 and product2 are not one of the standard products
                else { // product2 is one of the standard products
                    result = 1;
                }
            }
        }
        return result;
    } // end of compareTo

    /**
     * Get the legal name for this product.
     *
     * @return
     */
    public String getLegalName() {
        return (productName);
    }

    /**
     * Set the legal name for this product -- if the product is FlexLM, deselect it
     */
    public void setLegalName(String name) {
        // the trademark symbol sometimes gets encoded into the XML as \u0099,
        // so change those to (TM)
        productName = name.replaceAll("\u0099", "(TM)");
        final WIResourceBundle resourceBundle = Installer.getInstance().getResources();
        final String FLEXLM =
                resourceBundle.getString("productname.flexlm");

        if (name.equalsIgnoreCase(FLEXLM)) {
            selected = false;
        }
    } // end of setLegalName()

    /**
     * Get the filtered name of this product.
     *
     * @return s - String : result
     */
    public String getLegalNameFiltered() {
        String filteredName;
        String nameUntrimmed = getLegalName().replaceAll("\\(TM\\)", "");

        if (nameUntrimmed != null) {
            char[] sourceString = nameUntrimmed.toCharArray();
            char[] workString = new char[sourceString.length];
            char unicodeChar;
            int index = 0;

            for (int i = 0; i < sourceString.length; i++) {
                unicodeChar = sourceString[i];
                if (unicodeChar >= 0x20 && unicodeChar <= 0x7e) {
                    workString[index] = unicodeChar;
                    index++;
                }
            }

            filteredName = new String(workString);
        } else {
            filteredName = "";
        }
        return (filteredName.trim());
    } // end of getLegalNameFiltered

    /**
     * Get the currently selected product number
     *
     * @return int
     */
    public int getProductNumber() {
        return (productNumber);
    }

    /**
     * Get the versionNumber for this product
     *
     * @return s - String : result
     */
    public String getVersionNumber() {
        return (versionNumber);
    }

    /**
     * Set the version number
     */
    public void setVersionNumber(String newVersion) {
        versionNumber = newVersion;
    }

    /**
     * Method for customizing product actions before actual installation of the product.
     *
     * @return boolean
     */
    public boolean preInstall() {
        return true;
    }

    /**
     * Method for customizing product actions after installation of the product.
     *
     * @return boolean
     */
    public boolean postInstall() {
        return true;
    }

    /**
     * Method for performing selected end product actions. This method is used to display errors to
     * the user at the end of the installation.
     *
     * @return boolean
     */
    public boolean finishInstall() {
        return true;
    }

    /**
     * Uninstall the product.
     */
    public void uninstall() {
        boolean halt = true;
        uninstallUtil.uninstallProduct(getLegalNameFiltered(), halt);
    }

    /**
     * Set whether or not the product should be displayed in the file chooser
     */
    public void setSelection(boolean value) {
        selected = value;
    }

    /**
     * Should the install file be displayed in the file chooser -- should the files be installed --
     * should a checkbox be dislayed?
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set that the product is local
     */
    public void setLocal(boolean value) {
        local = value;
    }

    /**
     * Is the product local?
     */
    public boolean isLocal() {
        return local;
    }

    public void setUniqueIdDefault() {
        String uniqueIdString = "Local" + "::" +
                getProductNumber()
                + "::" +
                getLegalNameFiltered()
                + "::" +
                getVersionNumber();
        uniqueId = uniqueIdString;
    }

    public void setUniqueId(String id) {
        uniqueId = id;
    }

    public String getUniqueId() {
        return (uniqueId);
    }

    /**
     * Is there no known version of this product that is newer than this one?
     */
    public boolean isLatestProductVersion() {
        for (MWProduct product : Installer.getProductContainer().getProductsByProductNumber(getProductNumber())) {
            if (VersionUtils.compareVersionNumbers(product.getVersionNumber(), getVersionNumber()) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Should the products be overwritten, prompt user -- do not install the files if files exist
     */
    public boolean checkOverwrite(String product_name) {
        final WIResourceBundle bundle = Installer.getInstance().getResources();
        boolean result = true;
        setOverwrite(true);

        String productNameFull = getLegalName();
        String productVersion = getVersionNumber();
        String title = bundle.getString("overwrite.warning.title");

        int productNumberCheck = getProductNumber();
        if (isMatlab()
                && InstalledList.isInProductList(productNumberCheck)
                && InstalledList.compareVersion(productNumberCheck, productVersion) > 0) {
            String subText = bundle.getString("overwrite.warning3");
            String warnText = subText;
            int yesNo = WIOptionPane
                    .show(Installer.getInstance(), warnText, title, 3,
                            2);
            if (yesNo == 2) {
                result = false;
            } else {
                checkOverwrite = false;
            }
        } else if (checkOverwrite &&
                InstalledList.isInProductList(getProductNumber())) { // product currently installed on system
            if (!util.getOverwriteAll()) {
                String message = new MessageFormat(product_name).format(new Object[]{null,
                        productNameFull});
                String overwriteTitle = bundle.getString("overwrite.title");
                int button;
                button = WIOptionPane
                        .show(Installer.getInstance(), message, overwriteTitle,
                                3,
                                98);

                if (button == 0) {
                    setOverwrite(true);
                } else {
                    if (button == 98) { // overwrite all products
                        setOverwrite(true);
                        util.setOverwriteAll(true);
                    } else {
                        if (button == 1) {
                            setOverwrite(false);
                        } else {
                            if (button == 2) {
                                result = false;
                            }
                        }
                    }
                }
            }
            if (result && getOverwrite()) { // if overwrite is true, check if user wants to install an
                // older version

                if (InstalledList.compareVersion(productNumberCheck, productVersion) > 0) {
                    Object[] params = {productNameFull};
                    String text = bundle.getString("overwrite.warning");
                    MessageFormat format = new MessageFormat(text);
                    String warnText = format.format(params);
                    int yesNo = WIOptionPane
                            .show(Installer.getInstance(), warnText, title, 2,
                                    1);
                    if (yesNo == 1) {
                        setOverwrite(false);
                    } else if (yesNo == 2) {
                        result = false;
                    }
                }
            }
        } // end of product currently installed on system
        return result;
    } // end of checkOverwrite (String)

    /**
     * Set whether or not the product files will be overwritten
     */
    public void setOverwrite(boolean b) {
        overwrite = b;
    }

    /**
     * Should the product be overwritten
     */
    public boolean getOverwrite() {
        return (overwrite);
    }

    /**
     * Return the DiskNumber needed to install the files for this Product
     */
    public int getDiskNumber() {
        return (diskNumber);
    }

    /**
     * Return an ArrayList containing the components associated with this product
     */
    public List<String> getComponentIds() {
        return componentIds;
    }

    /**
     * Sets the components associated with this product
     */
    public void setComponentIds(List<String> components) {
        componentIds = new ArrayList<String>(components);
    }

    /**
     * Adds the component to the component set.
     *
     * @param compID
     */
    public void addComponentID(String compID) {
        componentIds.add(compID);
    }

    /**
     * Checks if this product contains the component in its component set.
     *
     * @param compID
     * @return
     */
    public boolean hasComponentID(String compID) {
        return componentIds.contains(compID);
    }

    /**
     * Set the display row within the JTable
     */
    public void setDisplayTableRow(int row) {
        displayTableRow = row;
    }

    /**
     * Get the display row within the JTable
     */
    public int getDisplayTableRow() {
        return (displayTableRow);
    }

    /**
     * Get the entitlement status
     */
    public String getEntitlementStatus() {
        return entitlementStatus;
    }

    /**
     * Set entitlement status
     */
    public void setEntitlementStatus(String status) {
        entitlementStatus = status;
    }

    /**
     * Get the flex net feature name
     */
    public String getFlexNetFeatureName() {
        return flexNetFeatureName;
    }

    /**
     * Set flex net feature name
     */
    public void setFlexNetFeatureName(String name) {
        flexNetFeatureName = name;
    }

    /**
     * Get a list of relationships associated with this product
     */
    public List<String> getRelationshipIds() {
        return relationshipIds;
    }

    /**
     * Set list of relationships associated with this product
     */
    public void setRelationshipIds(List<String> relationships) {
        relationshipIds = new ArrayList<String>(relationships);
    }

    /**
     * Set the type of software - General, Case Specific, etc
     */
    public void setSoftwareType(String stype) {
        softwareType = stype;
    }

    /**
     * Gets the type of software - General, Case Specific, etc
     */
    public String getSoftwareType() {
        return softwareType;
    }

    /**
     * Set the release this product is associated with Set into the object as RXX or RXXx or
     * RXXPRE
     */
    public void setRelease(String v) {
        String releaseFull;
        if (v.endsWith("+")) {
            releaseFull = v.substring(0, v.length() - 1);
        } else {
            releaseFull = v;
        }

        if (v.startsWith("R")) {
            release = releaseFull;
        } else {
            release = 'R' + releaseFull;
        }
    }

    /**
     * Get the properly formatted release string of this product
     *
     * @return String
     */
    public String getRelease() {
        return (release);
    }

    public final boolean install(ProgressUpdater updater) {

        boolean rc = true;
        final WIResourceBundle bundle = Installer.getInstance().getResources();

        try {
            // call pre-install action
            // if a previous installation exists and this is not a patch, uninstall it
            preInstallAction();
        } catch (Throwable t) {
            Installer.getInstance().exception(t, false);
        }

        // setInstallLabel *after* we call preInstallAction since preInstallAction might reset it
        String message = new MessageFormat(bundle.getString("label.install"))
                .format(new Object[]{getLegalName(), getVersionNumber()});
        updater.setInstallLabel(message);

        // Let the user know what product we are installing
        Object[] params = {getLegalName()};
        MessageFormat format = new MessageFormat(
                bundle.getString("silent.product"));
        util.debugLevelZero(format.format(params));

        // Loop over and install all the zip files contained in this product
        ComponentContainer compRepository = Installer.getComponentContainer();
        List<String> compIds = getComponentIds();
        for (final String compID : compIds) {
            InstallerComponent comp = compRepository.getComponentById(compID);
            // skip components that are not known to the container
            if (comp != null) {
                rc = comp.installZipFile(this);
                if (!rc) {
                    break;
                }
            }
        }

        return rc;
    } // end of install()

    /**
     * This is a place to put actions that need to be performed before installation.
     */
    protected void preInstallAction() {
        // Unless this is a patch, remove a previous installation first

        ProgressUpdater impl = StatusPanel.getInstance().getProgressUpdater();
        if (InstalledList.isInProductList(getProductNumber()) && !getPatch()) {
            impl.pause();
            impl.setInstallLabel(Installer.getInstance().
                    getResources().
                    getString("uninstall.previous") +
                    ' ' +
                    getLegalName());
            uninstallUtil.uninstallProduct(getLegalNameFiltered(), false);
            impl.unpause();
        }
    }

    /**
     * Download the specified product Loop over and download all the components defined for this
     * product
     *
     * @param updater
     * @return
     */
    public boolean download(ProgressUpdater updater) {

        boolean rc = true;

        // Don't download disks that are on CD;
        // only attempt to download if the files reside on
        // one of the Internet disks

        if (getDiskNumber() == 0) {
            updater.setCurrent(this);

            ComponentContainer compRepository = Installer.getComponentContainer();
            List<String> compIds = getComponentIds();

            // First, let the user know we are downloading this product
            final WIResourceBundle bundle = Installer.getInstance().getResources();
            Object params[] = {getLegalName()};
            MessageFormat format = new MessageFormat(
                    bundle.getString("silent.download"));
            util.debugLevelZero(format.format(params));

            // Loop over the components and download them.
            for (final String compID : compIds) {
                InstallerComponent comp = compRepository.getComponentById(compID);
                // skip components that are not known to the container
                if (comp == null) {
                    continue;
                }
                rc = comp.download();
                if (!rc) {
                    return rc;
                }
                comp.setLocal(true);
            } // end of looping over the component

            format = new MessageFormat(bundle.getString("silent.download.end"));
            util.debugLevelZero(format.format(params));

        } // end of don't download files since no more disks to download

        return rc;
    } // end of download()

    public int getEncryptionKey() {
        return (encryptionKey);
    }

    public void setEncryptionKey(int value) {
        encryptionKey = value;
    }

    public void addRelationshipID(String id) {
        relationshipIds.add(id);
    }

    public void setProductDataIndex(int ndx) {
        productDataIndex = ndx;
    }

    public int getProductDataIndex() {
        return (productDataIndex);
    }

    public String getProductDataLine() {
        String separator = System.getProperty("line.separator");

        String result;
        result = Integer.toString(productDataIndex);
        result += ',' + getLegalNameFiltered();
        result += ',' + versionNumber;
        result += ',' + installDate;
        result += ',' + licenseNumber;
        result += "," + displayInUninstaller;
        result += "," + productNumber;
        result += ',' + release;
        result += ',' + getDependencyString();
        result += "," + getInstallMBRequired();
        result += separator;

        return (result);
    }

    public void setInstallDate(String date) {
        installDate = date;
    }

    public String getInstallDate() {
        return (installDate);
    }

    public void setLicenseNumber(String license) {
        licenseNumber = license;
    }

    public String getLicenseNumber() {
        return (licenseNumber);
    }

    public void setDependencyString(String depStr) {
        if (!(depStr.equalsIgnoreCase(""))) {
            String[] depList = depStr.split(";");
            RelationshipContainer relContainer = Installer.getRelationshipContainer();

            for (String dep : depList) {
                String[] depComponents = dep.split(":");
                int prodNum = Integer.parseInt(depComponents[0]);
                // turn underscores in the stored name back into spaces
                String prodName = depComponents[1].replace('_', ' ');
                String prodVersion = depComponents[2];

                Relationship reln = new Relationship();
                reln.setUniqueId
                        ("Local" + "::" + "REQ" + "::" +
                                prodNum +
                                "::" + prodVersion);
                reln.setRelationshipType("REQ");
                reln.setRelatedSoftwareProduct
                        ("Local" + "::" + prodNum +
                                "::" + prodName + "::" +
                                prodVersion);
                relContainer.addRelationship(reln);
                addRelationshipID(reln.getUniqueId());
            }
        }
    }

    public String getDependencyString() {
        String dependencyString = "";
        ArrayList<Relationship> dependencies = getDependencies();

        for (Relationship dependency : dependencies) {
            if (!("".equalsIgnoreCase(dependencyString)) && !(dependencyString.endsWith(";"))) {
                dependencyString = dependencyString.concat(";");
            }

            if ((dependency.getRelationshipType()).equalsIgnoreCase("REQ")) {
                ProductContainer prodContainer = Installer.getProductContainer();
                String dependentProduct = dependency.getRelatedSoftwareProduct();

                MWProduct depProduct;

                if (util.isUninstaller()) {
                    depProduct = InstalledList.getProductByID(dependentProduct);
                } else {
                    depProduct = prodContainer.getProductByID(dependentProduct);
                }
                if (depProduct != null) {
                    int prodNum = depProduct.getProductNumber();
                    String prodName = depProduct.getLegalNameFiltered();
                    String prodVersion = depProduct.getVersionNumber();

                    dependencyString =
                            dependencyString.
                                    concat(prodNum + ":" + prodName + ":" + prodVersion);
                }
            }
        }

        return (dependencyString);
    }

    public int getDisplayInUninstaller() {
        return (displayInUninstaller);
    }

    public void setDisplayInUninstaller(int value) {
        displayInUninstaller = value;

    }

    public ArrayList<Relationship> getDependencies() {
        ArrayList<Relationship> output;

        output = new ArrayList<Relationship>();

        for (String relationshipId : relationshipIds) {
            Relationship reln =
                    Installer.getRelationshipContainer().getRelationshipByID(relationshipId);

            output.add(reln);
        }

        return (output);
    }

    public void setDiskNumber(int newDiskNum) {
        diskNumber = newDiskNum;
    }

    public void setPatch(boolean value) {
        patch = value;
    }

    public boolean getPatch() {
        return (patch);
    }

    public void setSizes(int[] values) {
        sizes = values;
    }

    public int[] getSizes() {
        return (sizes);
    }
}
