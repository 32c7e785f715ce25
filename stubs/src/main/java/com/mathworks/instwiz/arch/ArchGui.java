/*
 * Stand-in for the maker's com.mathworks.instwiz.arch.ArchGui (not served by any registry):
 * the parts of the wizard that differ by platform: the system path, the reading of program versions
 * and the loading of the .NET helper library.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.SystemPath;

public interface ArchGui
{
    SystemPath getSystemPath();

    ProductVersionFinder getProductVersionFinder();

    /** Loads the native library at the given path that works with the .NET Framework. */
    void loadDotNetFrameworkNativeLibrary(String libraryPath);
}
