/* Stand-in for the maker's com.mathworks.mlwebservices.AWSService (not served by any registry):
   the licence-retrieval service; it never binds and hands out no licence. */
package com.mathworks.mlwebservices;

public class AWSService {
    private final String fServiceLocation;

    /** Would bind in the background; this service never binds. */
    public AWSService(boolean bindNow, String serviceLocation) {
        fServiceLocation = serviceLocation;
    }

    /** Binds at once; the service answered is never connected. */
    public static AWSService bindToWebServiceNow(String serviceLocation) {
        return new AWSService(true, serviceLocation);
    }

    public String getServiceToUse() {
        return fServiceLocation;
    }

    public boolean isConnected() {
        return false;
    }

    /** Refuses: answers the empty string, which the callers take as "no licence". */
    public String getLicenseString(String licenseNumber, int[] productList, String serviceKey, String arch) {
        return "";
    }
}
