/*
 * Declares what the installer needs from each product: size and version data, selection and
 * overwrite state, licensing and entitlement data, relationships, and the install and uninstall
 * steps. Because it extends Comparable, products can be sorted, with the order defined by each
 * implementation. The products in this package extend MWProductDefault and override only the steps
 * they need. Each shown uninstall override ends with a call to super.uninstall().
 */
package com.mathworks.installer.product;

import com.mathworks.installer.ProductRelationship;
import com.mathworks.installer.ProgressUpdater;

import java.util.ArrayList;

/**
 * The MWProduct interface describes the methods that
 * must be supported by a product. Examples products are MATLAB,
 * LicenseManager, and Aerospace Blockset.
 *
 */
public interface MWProduct extends Comparable<MWProduct> {

    String getDownloadSizeMB();

    /**
     * Sizes are int, so values above 2,147,483,647 bytes cannot be represented.
     */
    int getInstallBytesRequired();
    int getInstallMBRequired();

    /**
     * 
     * Support for previously installed bytes required for install
     */
    void setPreviousInstalledByteSize(final int byteSize);
    int getPreviousInstalledByteSize();

    int getProductNumber();
    String getLegalName();
    void setLegalName(final String legalName);
    
    // This is the file-system-name safe version name of the given product.
    String getLegalNameFiltered(); 


    void setFlexNetFeatureName(String featureName);
    String getFlexNetFeatureName();
    String getVersionNumber();
    void setVersionNumber(final String versionNumber);
    
    /**
     * A step reports failure through its boolean. DotNetBuilder.postInstall returns false when
     * .NET 2.0 is missing, and LicenseManager.preInstall returns false when findandStopFlex gives
     * a negative value.
     */
    boolean preInstall();
    boolean install( final ProgressUpdater progressInstall);	
    boolean postInstall();
    boolean finishInstall();
    
    /**
     * There is no result; the overrides shown report problems through dialogs instead.
     */
    void uninstall();
    
    void addToLicenseFile(  ArrayList<StringBuffer> sb,
                            String licNumber,
                            String modeStr,
                            String version,
                            boolean encryption,
                            String macAddress,
                            boolean instHasLM );

    void setSelection(final boolean state);
    /**
     * LicenseManager overrides this so that, in non-interactive installs, selection depends on
     * util.getInstallLmFiles() and licenseUtil.isNetwork() rather than on setSelection.
     */
    boolean isSelected();
    /**
     * MATLAB overrides isMatlab and LicenseManager overrides isLicenseManager to return true; the
     * default implementation answers for all other products.
     */
    boolean isMatlab();
    boolean isLicenseManager();
    boolean isLocal();

    String getUniqueId();
    void setUniqueIdDefault();
    void setUniqueId( String id );
    
    boolean isLatestProductVersion();
    
    boolean getOverwrite();
    void setOverwrite(final boolean overwrite);
    boolean checkOverwrite(String targRoot);
    
    void setDiskNumber(final int number);
    int getDiskNumber();

    ArrayList<String> getComponentIds();
    void setComponentIds(final ArrayList<String> g);
    
    int getDisplayTableRow();
    void setDisplayTableRow(final int row);

    // entitlement support
    String getEntitlementStatus();
    void setEntitlementStatus(final String entStatus);
    

    ArrayList<ProductRelationship> getRelationships();
    void setRelationships( final ArrayList<ProductRelationship> relList );
    
    String getSoftwareType();
    void setSoftwareType(final String swt);
    
    void setRelease(final String rel);
    String getRelease();
    
    int getEncryptionKey();
    void setEncryptionKey(final int n);

    void addComponentID(final String comp);
    boolean hasComponentID(final String comp);
    void addRelationship(final ProductRelationship pr);
    void setProductDataIndex(final int n);
    int getProductDataIndex();

    void setDisplayInUninstaller(final int n);
    int getDisplayInUninstaller();
    void setInstallDate(final String d);
    String getInstallDate();
    void setStudent(final boolean isStudent);
    boolean isStudent();
    boolean download(final ProgressUpdater pi);

    void setSizes(final int[] n);
    int[] getSizes();

}
