package com.mathworks.installer.product;

import com.mathworks.installer.ComponentContainer;
import com.mathworks.installer.InstalledList;
import com.mathworks.installer.Installer;
import com.mathworks.installer.InstallerComponent;
import com.mathworks.installer.ProductRelationship;
import com.mathworks.installer.ProgressUpdater;
import com.mathworks.installer.StatusPanel;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.uninstallUtil;
import com.mathworks.installer.util;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.util.VersionUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a default implementation for the MWProduct interface, using generic
 * routines shared by most products.
 * 
 * <p>
 * Properties that are common to all products (name, version number, etc.) are
 * implemented here. Class-specific installation code should be
 * implemented by subclasses of this class.
 * 
 */
public class MWProductDefault implements MWProduct, Serializable {

    private final int productNumber;
    private int productDataIndex;
    private String legalName;
    private String versionNumber;
    /**
     * Defaults to the time this object was created, in Date.toString() form, until setInstallDate
     * replaces it.
     */
    private String installDate = new Date().toString();
    private boolean selected = true;
    private boolean local = true;
    private String uniqueId;
    private boolean overwrite = true;
    private int diskNumber;
    private ArrayList<String> componentIds = new ArrayList<String>();
    /**
     * -1 means no table row has been assigned.
     */
    private int displayTableRow = -1;
    private String entitlementStatus;
    private String flexNetFeatureName;
    private ArrayList<ProductRelationship> relationships = new ArrayList<ProductRelationship>();
    private String softwareType;
    private String release;
    private int encryptionKey;
    private String licenseNumber;
    private boolean student;
    private int fPreviousInstalledByteSize = 0;
	private int displayInUninstaller;
	private int[] sizes = new int[9];
	
	// Used to determine whether we have already written this one into our license file
	private boolean writtenToLicenseFile = false; 
	
    // Static flag initialized to true, then cleared once the user accepts
    // installing an older MATLAB over a newer one; after that, already
    // installed products are no longer checked for overwriting.
    private static boolean checkOverwrite = true;
    /**
     * Order matters: compareTo ranks listed products by their position here, ahead of every
     * unlisted product.
     */
    private static final ArrayList<Integer> sortedProductNumbers = new ArrayList<Integer>();
    
    static {
    	// these product numbers sort first, in this order, so that
    	// the list is ordered in the GUI
    	sortedProductNumbers.add(0);
    	sortedProductNumbers.add(94);
    	sortedProductNumbers.add(1);
    	sortedProductNumbers.add(2);
    }
    
    
    private static final long serialVersionUID = 1;
    
    /**
     * Default constructor.  Sets date to current date.
     */
    public MWProductDefault() {
        // -1 marks a product built without a number; it is never in the priority list.
        productNumber = -1;
        legalName = "Put Name Here";
        versionNumber = "Put Version Here";
    }

    /**
     * Constructor
     * @param productNumber - product number
     */
    MWProductDefault(int productNumber) {
    	this.productNumber = productNumber;
    	legalName = "Put Name Here";
    	versionNumber = "Put Version Here";
    }

    public int getInstallBytesRequired() {
        List componentIds = getComponentIds();
        ComponentContainer componentContainer = Installer.getComponentContainer();
        int ii = 0;
        for (Iterator it = componentIds.iterator(); it.hasNext();) {
            String id = (String) it.next();
            InstallerComponent component = componentContainer.getComponentById(id);
            if (null != component) {
                // Each counted component adds getSpace() * 1024 to an int total; for example, a
                // space of 2048 adds 2,097,152. Ids with no component in the container add
                // nothing.
                ii += component.getSpace() * 1024;
            }
        }
        return ii;
    }

    public int getInstallMBRequired() {
        // Integer division floors and 1 is always added, so an exact multiple still gains a
        // megabyte and zero bytes reports 1. For example, 3,145,728 bytes gives 3 + 1 = 4, and
        // 1,500,000 bytes gives 1 + 1 = 2.
        return getInstallBytesRequired() / 1024 / 1024 + 1;
    }

    public void setPreviousInstalledByteSize(int size) {
        fPreviousInstalledByteSize = size;
    }

    public int getPreviousInstalledByteSize() {
        return fPreviousInstalledByteSize;
    }

    /**
     * Returns null when the feature name is null, empty or "NONE" in any case, or when building
     * the line throws. The failure is reported through the installer as non-fatal and is not
     * rethrown.
     */
    private static StringBuffer assembleLineForFeature(String featureName,
    														 String version, 
    														 String license, 
    														 String product_dir, 
    														 boolean useClassroom, 
    														 String hostid)
    {
    	StringBuffer theSB = null; 

		if (featureName != null && featureName.length() > 0 && !"NONE".equalsIgnoreCase(featureName)) {

    		StringBuffer increment = new StringBuffer(""); 
        	StringBuffer mlm = new StringBuffer("");	
        	StringBuffer platforms = new StringBuffer(""); 
        	StringBuffer vendorString = new StringBuffer(""); 
        	StringBuffer serial = new StringBuffer(""); 

        	increment.append("INCREMENT "); 
        	increment.append(featureName);

        	mlm.append(" MLM ");
        	mlm.append(util.getPasscodeVersionString());
        	mlm.append(' ');
        	mlm.append(version);
        	mlm.append(" 0 0 "); // don't need start or end dates
        	
        	platforms.append(hostid);
        	
        	if ("win64".equalsIgnoreCase(util.getArch())) {
        		platforms.append(" PLATFORMS=x64_n6 ");
        	}
        	else {
        		platforms.append(" PLATFORMS=i86_n3 ");        		
        	}
        	
        	platforms.append(" TS_OK ");
        	
        	if (useClassroom)
        		vendorString.append(" VENDOR_STRING=\"classroom\" ");
        	
        	serial.append(" SN=");
        	serial.append(license);
        	
        	try {
        		
        		// The input line has the form "INCREMENT <feature> MLM <passcode version>
        		// <version> 0 0 <hostid> PLATFORMS=... TS_OK [VENDOR_STRING="classroom"]
        		// SN=<license>". The fragments carry their own spaces, so they are joined with no
        		// separator.
        		String newLine = increment.toString() + mlm + platforms + vendorString + serial;
        		StringBuffer result = new StringBuffer(32); 
        		mwinstall.MakeIt(newLine, result, product_dir);
        		
        		// With limit 0, trailing empty strings are dropped. Every kept line, including the
        		// last, then ends with the platform separator.
        		String[] lines = result.toString().split("\n",0);
        		
        		// Separate the lines with the platform line separator.
        		StringBuffer lineout = new StringBuffer("");
        		String separator = System.getProperty("line.separator");
        		
            	for (String l : lines) {
            		lineout.append(l);
            		lineout.append(separator);  	}        	
            	
            	theSB = lineout;
        	}
        	catch (Throwable t) {
        		Installer.getInstance().exception(t, false);
        	}
    	}
    	
    	return theSB; 
    }
    
    
    public void addToLicenseFile(ArrayList<StringBuffer> license_file, String license_number, String product_dir, String version, boolean useClassroom, String hostId, boolean force)
    {
        // force only bypasses the selection test; a product already written is skipped either way.
        if ((true == force || true == selected)  && false == writtenToLicenseFile) {
        	
            if (true == util.getUpdate())
            {    
              Installer.getInstalledList().updateProductsLicenseNumber(productNumber, license_number);
            }
            
            StringBuffer addlines = assembleLineForFeature(this.getFlexNetFeatureName(), version, license_number, product_dir, useClassroom, hostId);
            
            if (null != addlines)
            {
                license_file.add(addlines);        
            } 
           // Set even when no line was produced (no feature name, "NONE", or a failure in MakeIt),
           // so this product is never retried for the license file, even with force.
           writtenToLicenseFile = true;
        }
    }

    public String getDownloadSizeMB() {
        List componentIds = getComponentIds();
        ComponentContainer componentContainer = Installer.getComponentContainer();
        double ii = 0;
        for (Iterator it = componentIds.iterator(); it.hasNext();) {
            String componentId = (String) it.next();
            InstallerComponent component = componentContainer.getComponentById(componentId);
            if (null != component) {
                // Bytes to megabytes, summed as a double and shown with at most one decimal in the
                // default locale's format. For example, 1,572,864 bytes gives "1.5".
                ii += (component.getSize() / 1024.0) / 1024.0;
            }
        }
        DecimalFormat mbFormat = new DecimalFormat();
        mbFormat.setMaximumFractionDigits(1);
        return mbFormat.format(ii);
    }

    /**
     * Compares this MWProduct to another (specified) MWProduct. Is used
     * by ProductContainer to sort MWProducts, determining the order
     * of the display in the table. Products in the fixed priority list sort
     * first, in list order; the rest sort by name. Versions of the same
     * title are sorted such that the most recent version comes first.
     */
    public int compareTo(MWProduct mwproduct) {
        int sortPos = 0;
        MWProduct thisProduct = this;
        MWProduct other = mwproduct;
        String a_name = thisProduct.getLegalNameFiltered();
        String b_name = other.getLegalNameFiltered();

    	// The position in sortedProductNumbers is the sort priority. Products in that list come
    	// before all others, and -1 means the product is not in the list.
    	int a_index = sortedProductNumbers.indexOf(thisProduct.getProductNumber());
    	int b_index = sortedProductNumbers.indexOf(other.getProductNumber());
    	
    	if (a_index > -1 && b_index == -1)
    		sortPos = -1; 
    	else if (a_index > -1 && b_index > -1) {
    		if (a_index < b_index)
    			sortPos = -1;
    		else if (a_index > b_index)
    			sortPos = 1; 
    		else {
                int VerCompared = VersionUtils.compareVersionNumbers(thisProduct.getVersionNumber(), other.getVersionNumber());
                // Only a result of exactly -1 or 1 reorders, giving the newer version first; any
                // other result leaves 0.
                if (VerCompared == -1) sortPos = 1;
                else if (VerCompared == 1) sortPos = -1;
    		}
    	}
        // otherwise, we just go ahead and do the standard compare.
    	else if (a_index == -1 && b_index == -1) {
	        if (thisProduct.getProductNumber() == other.getProductNumber()) {
	            int VerCompared = VersionUtils.compareVersionNumbers(thisProduct.getVersionNumber(), other.getVersionNumber());
	            if (VerCompared == -1) sortPos = 1;
	            else if (VerCompared == 1) sortPos = -1;
	        } else {
	            // Names are the filtered legal names compared without regard to case. Equal names
	            // fall back to the version, newest first.
	            if (a_name.compareToIgnoreCase(b_name) < 0) sortPos = -1;
	            else if (a_name.compareToIgnoreCase(b_name) > 0) sortPos = 1;
	            // same name, sort by version number
	            else {
	                int VerCompared = VersionUtils.compareVersionNumbers(thisProduct.getVersionNumber(), other.getVersionNumber());
	                if (VerCompared == -1) sortPos = 1;
	                else if (VerCompared == 1) sortPos = -1;
	            }
	        }
    	}
    	else
    		// a_index == -1 && b_index > -1
    		sortPos = 1; 
        return sortPos;
    }

    /**
     * Return the full platform-specific name of the product (i.e., legal and
     * trademark stuff appended).
     * 
     * @return String Full legal name with legal stuff.
     */
    public String getLegalName() {
        return legalName;
    }

    /**
     * Sets the product legal name; the FlexLM product gets deselected.
     * @param name - product legal name
     */
    public void setLegalName(String name) {
        // The name must not be null. The deselection test uses the argument as given, before the
        // replacement, compared without regard to case.
        legalName = name.replaceAll("\u0099", "(TM)");
        if (name.equalsIgnoreCase(Installer.getInstance().getResources().getString("productname.flexlm"))) {
            selected = false;
        }
    }

    /**
     * Return the full platform-specific name of the product, but filtered such that
     * the trademark, non-printable characters and surrounding whitespace are removed.
     * 
     * @return String Plain simple product name.
     */
    public String getLegalNameFiltered() {
        String name = getLegalName();
        name = name.replaceAll("\\(TM\\)", "");
        char[] carray;
        int count;
        if (name != null) {
            carray = name.toCharArray();
            char[] cfiltered = new char[carray.length];
            count = 0;
            for (char c : carray) {
                if ((c >= 0x20) && (c <= 0x7e)) {
                    cfiltered[count++] = c;
                }
            }
            name = new String(cfiltered);
        } else {
            name = "";
        }
        return name.trim();
    }

    public int getProductNumber() {
        return productNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String version) {
        versionNumber = version;
    }

    public boolean preInstall() {
        return true;
    }

    public boolean postInstall() {
        return true;
    }

    public boolean finishInstall() {
        return true;
    }

    public void uninstall() {
        uninstallUtil.uninstallProduct(getProductNumber(), true);
    }

    public void setSelection(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public void setUniqueIdDefault() {
        // For example, product 12 named "Example(TM)" at version "2.0" gives
        // "Local::12::Example::2.0".
        uniqueId = "Local::" + getProductNumber() + "::" + getLegalNameFiltered() + "::" + getVersionNumber();
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public boolean isLatestProductVersion() {
        // Only a strictly newer version with the same product number makes this false. Equal
        // versions, including this product itself, count as latest.
        for (MWProduct prod : Installer.getProductContainer().getProductsByProductNumber(getProductNumber())) {
            if (VersionUtils.compareVersionNumbers(prod.getVersionNumber(), getVersionNumber()) > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isLicenseManager() {
        return false;
    }

    public boolean isMatlab() {
        return false;
    }

    /**
     * Gets the overwrite status for this MWProduct.
     * 
     * @return boolean value - true if the product is to be overwritten
     */
    public boolean getOverwrite() {
        return overwrite;
    }

    /**
     * Sets the overwrite status for this MWProduct.
     * 
     * @param overwrite - true if the product is to be overwritten
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Determines whether the state should be such that this product can be
     * overwritten.
     * 
     * @return true if installation may proceed
     */
    public boolean checkOverwrite(String warn_on_overwrite) {
        WIResourceBundle res = Installer.getInstance().getResources();
        boolean check_result = true;
        int button = 0;
        // Overwrite is reset to true on every call, so any path that returns without asking leaves
        // the product marked for overwriting.
        setOverwrite(true);
        final String legalname = getLegalName();
        final String versionNumber = getVersionNumber();
        String title = res.getString("overwrite.warning.title");

        int pn = getProductNumber();
        InstalledList theInstalledList = Installer.getInstalledList();

        // check to see if MATLAB was installed  --  the only thing we check here is if we
        // are trying to install an older MATLAB over a newer MATLAB. if this next condition is true,
        // there is really nothing more we need to do.
        if ((isMatlab()) && (theInstalledList.isInProductList(pn))
                && (theInstalledList.compareVersion(pn, versionNumber) > 0)) {
            // trying to install older MATLAB over a newer MATLAB
            String warning3 = res.getString("overwrite.warning3");
            // Pressing 2 cancels; any other button continues and clears the shared checkOverwrite
            // flag.
            button = WIOptionPane.show(Installer.getInstance(), warning3, title, 3, 2);
            if (button == 2) {
                check_result = false;
            } else {
                // Static and shared by all products. After the user continues past the
                // older-MATLAB warning, later calls skip the already-installed prompts for every
                // product.
                checkOverwrite = false;
            }
            return check_result;
        }
        // end of MATLAB check

        // test if already installed
        if (checkOverwrite && theInstalledList.isInProductList(getProductNumber())) {
            // stop asking if "overwriteAll" was clicked
            if (!util.getOverwriteAll()) {
                // warn that product is already installed
                MessageFormat form = new MessageFormat(warn_on_overwrite);
                // The legal name fills placeholder {1} of the caller's pattern; {0} is passed
                // null.
                final String overwrite_message = form.format(new Object[] { null, legalname });
                String buttonTitle = res.getString("overwrite.title");
                button = WIOptionPane.show(Installer.getInstance(), overwrite_message, buttonTitle, 3, 98);
                // 0 overwrites this product, 98 overwrites all products,
                // 1 keeps the installed product and 2 cancels
                if (button == 0) {
                    setOverwrite(true);
                } else if (button == 98) {
                    setOverwrite(true);
                    util.setOverwriteAll(true);
                } else if (button == 1) {
                    setOverwrite(false);
                } else if (button == 2) {
                    check_result = false;
                }
            }
            // Reached whether or not the prompt was shown, so after "overwrite all" an older
            // version still gets its own warning. It is skipped once the user chose to keep the
            // installed product.
            if (check_result) {
                // further check for whether the requested product is an OLDER version - warn just in case
                if (getOverwrite() && theInstalledList.compareVersion(pn, versionNumber) > 0) {
                    Object[] o = { legalname };
                    // older version of this product, warn before proceeding anyway
                    String warning = res.getString("overwrite.warning");
                    MessageFormat messageFormatter = new MessageFormat(warning);
                    final String warningMessage = messageFormatter.format(o);
                    button = WIOptionPane.show(Installer.getInstance(), warningMessage, title, 2, 1);
                    // Pressing 1 keeps the installed product and 2 cancels the installation; any
                    // other button leaves overwrite on.
                    if (button == 1) {
                        setOverwrite(false);
                    } else if (button == 2) {
                        check_result = false;
                    }
                }
            }
        }
        return check_result;
    }

    /**
     * @return diskNumber
     */
    public int getDiskNumber() {
        return diskNumber;
    }

    /**
     * Returns a list of InstallerComponent names.
     * 
     * @return an Array List of Strings, each String representing an
     *         InstallerComponent name
     */
    public ArrayList<String> getComponentIds() {
        // Returns the live list, so changes by the caller or through addComponentID are seen by
        // every size, install and download routine.
        return componentIds;
    }

    /**
     * Sets the list of component IDs that composite this product
     * @param componentIdList - list of component IDs
     */
    public void setComponentIds(ArrayList<String> componentIdList) {
        // Copies the caller's list, so later changes to that list do not affect this product.
        componentIds = new ArrayList<String>(componentIdList);
    }

    /**
     * Stores the ProductsTable line number of the row where this product displays.
     * 
     * @param value - the table row number in the products table for this product.
     */
    public void setDisplayTableRow(int value) {
        displayTableRow = value;
    }

    /**
     * Retrieves the row number in the ProductsTable where this product displays.
     * 
     * @return int value indicating the row number in the table, or -1 if the value was not set
     */
    public int getDisplayTableRow() {
        return displayTableRow;
    }

    public String getEntitlementStatus() {
        return entitlementStatus;
    }

    public void setEntitlementStatus(String entitlementStatus) {
        this.entitlementStatus = entitlementStatus;
    }

    public String getFlexNetFeatureName() {
        return flexNetFeatureName;
    }

    public void setFlexNetFeatureName(String flexNetFeatureName) {
        this.flexNetFeatureName = flexNetFeatureName;
    }

    public ArrayList<ProductRelationship> getRelationships() {
        return relationships;
    }

    public void setRelationships(ArrayList<ProductRelationship> relationships) {
        // Copies the caller's list; the live list from getRelationships is still shared.
        this.relationships = new ArrayList<ProductRelationship>(relationships);
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public void setRelease(String inputString) {
        String workString = inputString;
        // strip off + if present
        if (workString.endsWith("+")) {
            workString = workString.substring(0, workString.length() - 1);
        }
        // The prefix test uses the original input while the "+" is stripped from the copy. So
        // "R12+" becomes "R12" and "12" becomes "R12". A null input throws.
        if (inputString.startsWith("R")) {
            this.release = workString;
        } else {
            this.release = "R" + workString;
        }
    }

    public String getRelease() {
        // if the release has not been set yet, pick up default values
        if (this.release == null) {
            // Filled in lazily on first read from the extended release, and kept for later calls.
            this.setRelease(util.getExtendedRelease());
        }

        return release;
    }

    /**
     * Installs a product by decompressing the components.
     * 
     * @return true if successful.
     */
    public final boolean install(ProgressUpdater progressUpdater) {
        InstWizard wiz = Installer.getInstance();
        WIResourceBundle resources = wiz.getResources();

        try {
            // A failure while removing a previous install is reported as non-fatal, and extraction
            // still goes ahead.
            preInstallAction();
        } catch (Throwable t) {
            wiz.exception(t, false);
        }

        // indicate next component in installation
        progressUpdater.setInstallLabel(new MessageFormat(resources.getString("label.install")).format(new Object[] {
                getLegalName(), getVersionNumber() }));
        MessageFormat form = new MessageFormat(resources.getString("silent.product"));
        final String silentInstallLine = form.format(new Object[] { getLegalName() });
        wiz.logInfo(silentInstallLine);

        ComponentContainer componentContainer = Installer.getComponentContainer();
        // decompress components in a loop
        for (Iterator it = getComponentIds().iterator(); it.hasNext();) {
            String compId = (String) it.next();
            InstallerComponent comp = componentContainer.getComponentById(compId);
            if (comp != null) {
                boolean status = comp.installZipFile(this);

                // keep the byte size used for the install dir display in line
                // with the space needed for all components of this product
                setPreviousInstalledByteSize(getInstallBytesRequired());
                if (!status) {
                    // Stops at the first failed component. Components extracted earlier stay on
                    // disk.
                    return status;
                }
            }
        }
        return true;
    }

    protected void preInstallAction() {
        ProgressUpdater progressUpdater = StatusPanel.getInstance().getProgressUpdater();
        // An already installed copy of this product number is uninstalled first. Progress is
        // paused while that runs.
        if (Installer.getInstalledList().isInProductList(getProductNumber())) {
            progressUpdater.pause();
            progressUpdater.setInstallLabel(Installer.getInstance().getResources().getString("uninstall.previous")
                    + ' ' + getLegalName());
            uninstallUtil.uninstallProduct(getProductNumber(), false);
            progressUpdater.unpause();
        }
    }

    /**
     * Downloads each component of this product and marks it as local.
     */
    public boolean download(ProgressUpdater progress) {
        // download the components starting on the first disk
        if (getDiskNumber() == 0) {
            progress.setCurrent(this);
            ComponentContainer componentContainer = Installer.getComponentContainer();
            List compIds = getComponentIds();
            InstWizard wiz = Installer.getInstance();
            WIResourceBundle resources = wiz.getResources();
            MessageFormat form = new MessageFormat(resources.getString("silent.download"));
            Object[] o = { getLegalName() };
            String silentDownloadLine = form.format(o);
            wiz.logInfo(silentDownloadLine);
            for (Iterator it = compIds.iterator(); it.hasNext();) {
                String compId = (String) it.next();
                InstallerComponent comp = componentContainer.getComponentById(compId);
                if (comp != null) {
                    boolean status = comp.download();
                    if (status) {
                        // A component is marked local only after its own download succeeds. On a
                        // failure, those done before it stay marked.
                        comp.setLocal(true);
                    } else {
                        return false;
                    }
                }
            }

            // now we are done downloading.
            form = new MessageFormat(resources.getString("silent.download.end"));
            o = new Object[] { getLegalName() };
            silentDownloadLine = form.format(o);
            wiz.logInfo(silentDownloadLine);
        }
        return true;
    }

    public int getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(int encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    /**
     * Adds a componentID to the list of component IDs referenced by this product.
     * 
     * @param componentId -  the component ID
     */
    public void addComponentID(String componentId) {
        componentIds.add(componentId);
    }

    /**
     * Tests whether this product references the component ID
     * specified by <i>componentId</i>.
     * 
     * @param componentId a component ID
     * 
     * @return <code>true</code> if <i>componentId</i> is found
     */
    public boolean hasComponentID(String componentId) {
        return componentIds.contains(componentId);
    }
    
    public void addRelationship(ProductRelationship relationship) {
        relationships.add(relationship);
    }

    public void setProductDataIndex(int productDataIndex) {
        this.productDataIndex = productDataIndex;
    }

    public int getProductDataIndex() {
        return productDataIndex;
    }

    public void setInstallDate(String date) {
        installDate = date;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setStudent(boolean isStudent) {
        student = isStudent;
    }

    public boolean isStudent() {
        return student;
    }

	public int getDisplayInUninstaller() {
		return displayInUninstaller;
	}

	public void setDisplayInUninstaller(int displayInUninstaller) {
		this.displayInUninstaller = displayInUninstaller;
	}

    public void setDiskNumber(int diskNumber) {
        this.diskNumber = diskNumber;
    }

    public void setSizes(int sizes[]) {
       // Stores the caller's array itself, and getSizes returns the same array.
       this.sizes = sizes;
    }

    public int[] getSizes() {
        return sizes;
    }

}
