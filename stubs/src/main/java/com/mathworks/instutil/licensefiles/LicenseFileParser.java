/*
 * Stand-in for the maker's com.mathworks.instutil.licensefiles.LicenseFileParser (not served by any registry):
 * reads the text of a licence file for what its callers ask of it; it checks no licence.
 */
package com.mathworks.instutil.licensefiles;

public interface LicenseFileParser {
    /** @return true if line is a SERVER line of a licence file */
    boolean containsServerLine(String line);
}
