/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.SoftwareLicense (not served by any registry):
   a data bean for a licence known to the download service: its type (GP = group licence). */
package com.mathworks.mlwebservices.dws.v2.gen;

public class SoftwareLicense {
    private String fLicenseType;

    public String getLicenseType() {
        return fLicenseType;
    }

    public void setLicenseType(String licenseType) {
        fLicenseType = licenseType;
    }
}
