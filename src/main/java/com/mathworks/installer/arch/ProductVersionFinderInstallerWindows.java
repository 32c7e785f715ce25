/*
 * Reads a file's product version through a native call and keeps only digits and dots, so "R 7.1.0
 * beta" becomes "7.1.0".
 */
package com.mathworks.installer.arch;

import com.mathworks.installer.Win32;
import com.mathworks.instwiz.arch.ProductVersionFinder;

public class ProductVersionFinderInstallerWindows implements ProductVersionFinder {

    public String getVerResource(String fileName) {
        StringBuffer versionString = new StringBuffer("");
        boolean gotfvi = Win32.GetProductVersion(fileName, versionString);
        String versionStr = versionString.toString().replaceAll("[^\\d.]", "");
        // When the native read succeeded but nothing numeric is left, "0" is returned; a failed
        // read with no digits gives "".
        if (gotfvi && "".equalsIgnoreCase(versionStr))
            versionStr = "0";
        return versionStr;
    }
}
