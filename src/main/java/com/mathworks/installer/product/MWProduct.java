/*
 * Declares the contract for one installable product: its identity (number, legal name, version,
 * release, unique id), size figures derived from its components, selection and overwrite flags,
 * its contribution to the license file, and the download, install and uninstall hooks the
 * installer calls. It extends Comparable so product lists can be sorted. The shown implementation
 * puts a fixed set of product numbers first, then orders by name, with newer versions first.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.ProductRelationship;
import com.mathworks.installer.ProgressUpdater;
import com.mathworks.installer.StatusPanelImpl;

import java.util.List;

public interface MWProduct extends Comparable<MWProduct> {

    /**
     * In the shown implementation, returns the summed component sizes in MB as text with at most
     * one decimal place.
     */
    public String getDownloadSizeMB();

    public int getInstallBytesRequired();

    /**
     * In the shown implementation, this is the byte total after integer division, plus one.
     */
    public int getInstallMBRequired();

    public void setPreviousInstalledByteSize(int bytesK);

    public int getPreviousInstalledByteSize();

    public int getProductNumber();

    public String getLegalName();

    public void setLegalName(String legalName);

    public String getLegalNameFiltered();

    public void setFlexNetFeatureName(String flexNetFeatureName);

    public String getFlexNetFeatureName();

    public String getVersionNumber();

    public void setVersionNumber(String versionNumber);

    public boolean preInstall();

    /**
     * Returns false when a component fails to install; the shown implementation stops at that
     * component.
     */
    public boolean install(ProgressUpdater progressUpdater);

    public boolean postInstall();

    public boolean finishInstall();

    public void preUninstall();

    public void uninstall();

    /**
     * Appends this product's license text to productLicenseLines; the shown implementation does
     * this at most once per instance, and only when fileSpecified is true or the product is
     * selected.
     */
    public void addToLicenseFile(List<StringBuffer> productLicenseLines, String serialNumber, String installKey, String hostname, boolean vendorDaemon, String hostId, boolean fileSpecified);

    public void setSelection(boolean select);

    public boolean isSelected();

    public boolean isMatlab();

    public boolean isLicenseManager();

    public boolean isLocal();

    public String getUniqueId();

    public void setUniqueIdDefault();

    public void setUniqueId(String uniqueId);

    public boolean isLatestProductVersion();

    public boolean getOverwrite();

    public void setOverwrite(boolean overwrite);

    /**
     * Returns false when the user cancels, and as a side effect sets the flag read by
     * getOverwrite.
     */
    public boolean checkOverwrite(String str);

    public void setDiskNumber(int diskNo);

    public int getDiskNumber();

    public List<String> getComponentIds();

    public void setComponentIds(List<String> componentIds);

    public int getDisplayTableRow();

    public void setDisplayTableRow(int row);

    public String getEntitlementStatus();

    public void setEntitlementStatus(String entitlementStatus);

    public List<ProductRelationship> getRelationships();

    public void setRelationships(List<ProductRelationship> relationships);

    public String getSoftwareType();

    public void setSoftwareType(String softwareType);

    public void setRelease(String productRelease);

    public String getRelease();

    public int getEncryptionKey();

    public void setEncryptionKey(int encryptionKey);

    public void addComponentID(String componentID);

    public boolean hasComponentID(String id);

    public void addRelationship(ProductRelationship relationship);

    public void setProductDataIndex(int productDataIndex);

    public int getProductDataIndex();

    public void setDisplayInUninstaller(int displayInUninstaller);

    public int getDisplayInUninstaller();

    public void setInstallDate(String installDate);

    public String getInstallDate();

    public void setStudent(boolean isStudent);

    public boolean isStudent();

    /**
     * Returns false at the first component download failure.
     */
    public boolean download(Installer installer, StatusPanelImpl statusPanel);

    public void setSizes(int[] sizes);

    public int[] getSizes();
}
