/* Stand-in for the maker's com.mathworks.mlwebservices.mwaws.MWAEntitlement (not served by any registry):
   a data bean for one licence entitlement (id, licence number, File Installation Key) as the licensing
   service would list it; that service always refuses, so the installer gets none. */
package com.mathworks.mlwebservices.mwaws;

public class MWAEntitlement {
    private String fId;
    private String fLicenseNumber;
    private String fFIK;

    public String getId() {
        return fId;
    }

    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    public String getFIK() {
        return fFIK;
    }
}
