/*
 * Defines the contract for an installable product: sizes, identity and version data, license-file
 * output, selection and overwrite flags, and a lifecycle of preInstall, install, postInstall,
 * finishInstall and uninstall. Products can be ordered through Comparable<MWProduct>. The product
 * classes shown extend MWProductDefault and override only the hooks and flags they need. Their
 * uninstall overrides do their own cleanup and then call super.uninstall().
 */
package com.mathworks.installer.product;

import com.mathworks.installer.ProgressUpdater;
import com.mathworks.mlwebservices.productversions.Relationship;

import java.util.ArrayList;
import java.util.List;

public interface MWProduct extends Comparable<MWProduct> {
    // Download size in MB
    String getDownloadSizeMB();
    int getInstallBytesRequired();
    int getInstallMBRequired();

    void setPreviousInstallSizeMB(int mb);
    int getPreviousInstallSizeMB();

    int getProductNumber();

    String getLegalName();
    void setLegalName(String legalName);
    String getLegalNameFiltered();

    void setFlexNetFeatureName(String flexFeatureName);
    String getFlexNetFeatureName();

    String getVersionNumber();
    void setVersionNumber(String tmpVersionnumber);

    /**
     * A false result signals failure. For example, LicenseManager returns false when
     * licenseUtil.findandStopFlex() gives a negative value, and DotNetBuilder's postInstall
     * returns false when no supported .NET Framework is found.
     */
    boolean preInstall();
    boolean install(ProgressUpdater progressUpdater);
    boolean postInstall();
    boolean finishInstall();
    void uninstall();

    void addToLicenseFile(ArrayList<StringBuffer> lines,
                          String release,
                          String installKey,
                          String expiration,
                          boolean isNetwork,
                          boolean justTrial,
                          String allProducts,
                          boolean forceAddToLic);
    void setSelection(boolean b);
    boolean isSelected();
    /**
     * Among the shown classes, MATLAB overrides isMatlab and LicenseManager overrides
     * isLicenseManager to return true.
     */
    boolean isMatlab();
    boolean isLicenseManager();
    boolean isLocal();

    String getUniqueId();
    void setUniqueIdDefault();
    void setUniqueId(String id);

    boolean isLatestProductVersion();

    boolean getOverwrite();
    /**
     * ExtendedSymbolicMath overrides this to pass the same flag on to every SymbolicMath product
     * in the container.
     */
    void setOverwrite(boolean b);
    boolean checkOverwrite(String dir);

    void setDiskNumber(int diskNumber);
    int getDiskNumber();
    
    List<String> getComponentIds();
    void setComponentIds(List<String> componentIds);

    int getDisplayTableRow();

    void setDisplayTableRow(int row);
    String getEntitlementStatus();
    void setEntitlementStatus(String status);

    List<String> getRelationshipIds();
    void setRelationshipIds(List<String> ids);
    String getSoftwareType();
    void setSoftwareType(String type);
    void setRelease(String rel);
    String getRelease();
    int getEncryptionKey();
    void setEncryptionKey(int val);
    void addComponentID(String id);
    boolean hasComponentID(String id);
    void addRelationshipID(String id);

    void setProductDataIndex(int idx);
    int getProductDataIndex();
    String getProductDataLine();
    void setDisplayInUninstaller(int value);
    int getDisplayInUninstaller();
    void setInstallDate(String date);
    String getInstallDate();
    void setLicenseNumber(String license);
    String getLicenseNumber();
    void setDependencyString(String newDependencies);
    String getDependencyString();
    ArrayList<Relationship> getDependencies();
    boolean download(ProgressUpdater progressUpdater);
    void setPatch(boolean b);
    void setSizes(int[] newSizes);
    int[] getSizes();
}
