/*
 * Stand-in for the maker's licence-location type of com.mathworks.instutil.licensefiles (not served by any registry):
 * the folder a licence file of this machine is kept in.
 */
package com.mathworks.instutil.licensefiles;

public final class LicenseLocation {
    private final String fLocation;

    public LicenseLocation(String location) {
        fLocation = location;
    }

    /** @return the path of the folder that holds the licence file */
    public String getLicenseLocation() {
        return fLocation;
    }
}
