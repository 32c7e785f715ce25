/*
 * Compiler product hooks; only postInstall does work, writing the install root into mbuild.bat
 * while keeping the file's read-only setting.
 */
package com.mathworks.installer;

import java.io.File;

// === MATLAB Compiler ===

final class MATLAB_Compiler implements MathworksProduct
{
    public boolean preInstall(final String productName)
    {
        return true;
    }

    public boolean postInstall(final String productName)
    {
        String destinationPath = util.getDestinationPath();
        String insertText = "set MATLAB=";
        String finalText = insertText + destinationPath;

        File mbuild = new File(destinationPath + "bin\\win32\\" + "mbuild.bat");  
        
        // The file is made writable first so the replacement can succeed even on a read-only copy.
        util.setFileWriteable(mbuild, true);

        // The replacement turns "set MATLAB=%MATLAB%" into the literal path, e.g. "set
        // MATLAB=C:\matlab\".
        mwinstall.ReplaceFileText(mbuild.getAbsolutePath(), "set MATLAB=%MATLAB%", finalText);

        // Read-only is put back only when util reports read-only mode and the file exists.
        if (util.getReadOnly() && mbuild.exists())
			util.setFileWriteable(mbuild, false);
        
        return true;
    }

    public void uninstall(final String productName) {}

}
