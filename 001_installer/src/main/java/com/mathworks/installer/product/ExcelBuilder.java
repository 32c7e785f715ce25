/*
 * Registers mwcomutil.dll and mwcommgr.dll from the architecture-specific bin folder after
 * installation. It unregisters the same two on uninstall before the default uninstall runs.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.util;

import java.io.File;

final class ExcelBuilder extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 67; // ExcelBuilder
    private final static String[] binArchDlls = {"mwcomutil.dll",
                                                 "mwcommgr.dll"};

    ExcelBuilder() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean postInstall() {
        // util.getArch() names the folder, giving for example bin\<arch>\mwcomutil.dll. Both
        // methods build this path the same way, so they act on identical files.
        String binPath = util.getDestinationPath() + "bin" + File.separator + util.getArch();
        for (int cnt = 0; cnt < binArchDlls.length; ++cnt) {
            util.registerOcxs(binPath + File.separator + binArchDlls[cnt]);
        }
        return true;
    }

    @Override
    public void uninstall() {
        String binPath = util.getDestinationPath() + "bin" + File.separator + util.getArch();
        for (int cnt = 0; cnt < binArchDlls.length; ++cnt) {
            util.unRegisterOcxs(binPath + File.separator + binArchDlls[cnt]);
        }   
        super.uninstall();
    }
}
