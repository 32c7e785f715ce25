/*
 * Puts the install's runtime folder for the current architecture on the system path after
 * installation, and takes it off before uninstall. The entry is placed ahead of entries from older
 * or same product versions, judged by the version resource of the installed MATLAB.exe under bin.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.arch.ArchGui;
import com.mathworks.instwiz.arch.ProductVersionFinder;

import java.io.File;

public class MATLABCompiler extends MWProductDefault {
    private static final long serialVersionUID = 1L;
    
    public static final int PRODUCT_NUMBER = 28;

    public MATLABCompiler() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean postInstall() {
        String dirPath = getDirPath();

        ArchGui archGui = Installer.getInstance().getArchGui();

        SystemPath systemPath = archGui.getSystemPath();
        ProductVersionFinder productVersionFinder = archGui.getProductVersionFinder();

        String arch = util.getArch();
        String destDir = util.getDestinationPath();

        systemPath.addElementBeforeOlderAndSameProductVersions(dirPath, productVersionFinder.getVerResource(destDir
                + "bin" + File.separator + arch + File.separator + "MATLAB.exe"));

        return true;
    }

    public void preUninstall() {
        preUninstall(getDirPath(), Installer.getInstance().getArchGui());
    }

    /**
     * Removal depends on getDirPath returning the same string as at install, so the destination
     * and architecture must not change in between.
     */
    public void preUninstall(String dirpath, ArchGui archGui) 
    {
        SystemPath systemPath = archGui.getSystemPath();
        systemPath.removeElement(dirpath);
    }

    private String getDirPath() {
        String destDir = util.getDestinationPath();
        String arch = util.getArch();
        // destDir must end in a separator; C:\M\ with win64 gives C:\M\runtime\win64.
        String dirPath = destDir + "runtime" + File.separator + arch;
        return dirPath;
    }

}
