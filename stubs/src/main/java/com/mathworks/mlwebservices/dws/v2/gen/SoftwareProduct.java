/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.SoftwareProduct (not served by any registry):
   a data bean for a product the download service offers, with the ids of its components and relationships. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class SoftwareProduct {
    private String fUniqueId;
    private int fProductNumber;
    private String fLegalName;
    private String fVersionNumber;
    private String fFeatureName;
    private String fSoftwareType;
    private String fEntitlementStatus;
    private ArrayOfString fComponentIds;
    private ArrayOfString fRelationshipIds;

    public String getUniqueId() {
        return fUniqueId;
    }

    public void setUniqueId(String uniqueId) {
        fUniqueId = uniqueId;
    }

    public int getProductNumber() {
        return fProductNumber;
    }

    public void setProductNumber(int productNumber) {
        fProductNumber = productNumber;
    }

    public String getLegalName() {
        return fLegalName;
    }

    public void setLegalName(String legalName) {
        fLegalName = legalName;
    }

    public String getVersionNumber() {
        return fVersionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        fVersionNumber = versionNumber;
    }

    public String getFeatureName() {
        return fFeatureName;
    }

    public void setFeatureName(String featureName) {
        fFeatureName = featureName;
    }

    public String getSoftwareType() {
        return fSoftwareType;
    }

    public void setSoftwareType(String softwareType) {
        fSoftwareType = softwareType;
    }

    public String getEntitlementStatus() {
        return fEntitlementStatus;
    }

    public void setEntitlementStatus(String entitlementStatus) {
        fEntitlementStatus = entitlementStatus;
    }

    public ArrayOfString getComponentIds() {
        return fComponentIds;
    }

    public void setComponentIds(ArrayOfString componentIds) {
        fComponentIds = componentIds;
    }

    public ArrayOfString getRelationshipIds() {
        return fRelationshipIds;
    }

    public void setRelationshipIds(ArrayOfString relationshipIds) {
        fRelationshipIds = relationshipIds;
    }
}
