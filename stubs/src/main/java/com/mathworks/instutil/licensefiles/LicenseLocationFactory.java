/*
 * Stand-in for the maker's com.mathworks.instutil.licensefiles.LicenseLocationFactory (not served by any registry):
 * tells where the licence files of an installation are kept.
 */
package com.mathworks.instutil.licensefiles;

public interface LicenseLocationFactory {
    /**
     * @param root        the installation folder
     * @param release     the release, e.g. "R2008a"
     * @param licenseType the kind of licence, e.g. "student"
     * @return the folder that holds this machine's licence file of that kind
     */
    LicenseLocation getMachineLicenseLocation(String root, String release, String licenseType);
}
