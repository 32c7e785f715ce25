/*
 * Stand-in for the maker's com.mathworks.instwiz.LicenseFileWriter (not served by any registry):
 * what LicenseUtility asks of the application installing a licence file.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.licensefiles.LicenseFileParser;

public interface LicenseFileWriter
{
    /** @return the installation folder */
    String getRootDir();

    /** @return true if this installation runs the network licence manager */
    boolean isNetworkServer(LicenseFileParser parser);

    /** @return true if this installation's products get their licences from a licence server */
    boolean isNetworkClient(LicenseFileParser parser);

    FilePermissions getFilePermissionsUtility();

    void exception(Throwable t, boolean fatal);
}
