/*
 * Windows GUI support for the installer: it gives a native product-version lookup and a Path
 * editor built on the installer singleton.
 */
package com.mathworks.installer.arch;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.arch.ArchGuiWindows;
import com.mathworks.instwiz.arch.ProductVersionFinder;

public class ArchGuiInstallerWindows extends ArchGuiWindows {

    public void loadDotNetFrameworkNativeLibrary(String dotNetFrameworkLibPath) {
        // The native library is loaded only when the .NET Framework 2 check passes; otherwise the
        // call does nothing.
        if (Win32.isDotNetFrameworkVersionTwoInstalled())
            System.load(dotNetFrameworkLibPath);
    }
    
    public ProductVersionFinder getProductVersionFinder() {
        return new ProductVersionFinderInstallerWindows();
    }

    public SystemPath getSystemPath() {
        // Each call builds a new editor with its own new version finder.
        return new SystemPathWindows(Installer.getInstance(), getProductVersionFinder()); 
    }
}
