/*
 * Stand-in for the maker's com.mathworks.instutil.licensefiles.LicenseLocationFactoryImpl (not served by any registry):
 * keeps an installation's licence files in <root>/licenses/<release>/<licence type>.
 */
package com.mathworks.instutil.licensefiles;

import java.io.File;

public class LicenseLocationFactoryImpl implements LicenseLocationFactory {
    private static final String LICENSE_FOLDER = "licenses";

    public LicenseLocation getMachineLicenseLocation(String root, String release, String licenseType) {
        File folder = new File(new File(new File(root, LICENSE_FOLDER), release), licenseType);
        return new LicenseLocation(folder.getPath());
    }
}
