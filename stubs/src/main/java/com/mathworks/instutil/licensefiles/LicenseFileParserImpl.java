/*
 * Stand-in for the maker's com.mathworks.instutil.licensefiles.LicenseFileParserImpl (not served by any registry):
 * reads licence file text: tells a SERVER line (the keyword SERVER, then the server's host name, host ID and port).
 */
package com.mathworks.instutil.licensefiles;

import java.util.regex.Pattern;

public class LicenseFileParserImpl implements LicenseFileParser {
    private static final Pattern SERVER_LINE = Pattern.compile("^\\s*SERVER(\\s.*)?$", Pattern.CASE_INSENSITIVE);

    public boolean containsServerLine(String line) {
        return line != null && SERVER_LINE.matcher(line).matches();
    }
}
