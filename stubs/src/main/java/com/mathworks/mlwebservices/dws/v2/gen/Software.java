/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.Software (not served by any registry):
   a data bean for a product release the download service offers as new or updated. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class Software {
    private int fBitNumber;
    private String fFlexName;
    private String fLegalName;
    private String fSoftwareType;
    private String fVersion;

    public int getBitNumber() {
        return fBitNumber;
    }

    public void setBitNumber(int bitNumber) {
        fBitNumber = bitNumber;
    }

    public String getFlexName() {
        return fFlexName;
    }

    public void setFlexName(String flexName) {
        fFlexName = flexName;
    }

    public String getLegalName() {
        return fLegalName;
    }

    public void setLegalName(String legalName) {
        fLegalName = legalName;
    }

    public String getSoftwareType() {
        return fSoftwareType;
    }

    public void setSoftwareType(String softwareType) {
        fSoftwareType = softwareType;
    }

    public String getVersion() {
        return fVersion;
    }

    public void setVersion(String version) {
        fVersion = version;
    }
}
