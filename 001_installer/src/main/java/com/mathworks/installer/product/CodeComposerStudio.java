/*
 * Registers two COM binaries, a DLL under bin\win32 and an OCX control under
 * toolbox\ccslink\bin\win32, after installation. It unregisters the same two on uninstall, then
 * runs the default product uninstall. Both passes walk one shared static path list, so a file
 * added there is covered by both install and removal.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.util;

import java.io.File;

final class CodeComposerStudio extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 73;

    /**
     * Paths are relative and get appended straight to util.getDestinationPath() with no separator
     * in between.
     */
    private final static String[] listofFiles = {"bin" + File.separator +
                                                 "win32" + File.separator +
                                                 "LinkCCS.dll",
                                                 "toolbox" + File.separator +
                                                 "ccslink" + File.separator +
                                                 "bin" + File.separator +
                                                 "win32" + File.separator +
                                                 "MWCCSStu.ocx"};


    CodeComposerStudio() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean postInstall() {
        String destinationPath = util.getDestinationPath();

        for (int cnt = 0; cnt < listofFiles.length; cnt++) {
            util.registerOcxs(destinationPath + listofFiles[cnt]);
        }
        return true;
    }

    @Override
    public void uninstall() {
        String destinationPath = util.getDestinationPath();

        for (int cnt = 0; cnt < listofFiles.length; cnt++) {
            util.unRegisterOcxs(destinationPath + listofFiles[cnt]);
        }

        super.uninstall();
    }
}
