/*
 * Registers mwcomutil.dll and mwcommgr.dll from the architecture-specific bin folder of the
 * install root after installation, and unregisters the same two files on uninstall before calling
 * the base implementation. Both methods rebuild the folder from util.getArch(), so they reach the
 * same files only if that value is unchanged between the calls.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.util;

import java.io.File;

public final class ExcelBuilder extends MWProductDefault {
	// product number for ExcelBuilder
	public static final int PRODUCT_NUMBER    = 67;
    /**
     * File names only; each is joined to bin plus the arch folder, giving bin\win32\mwcommgr.dll
     * when arch is win32.
     */
    private static final String binArchDlls[] = {"mwcomutil.dll", "mwcommgr.dll"};

    public ExcelBuilder() {
		super(PRODUCT_NUMBER);
    }


    @Override
    public boolean postInstall() {
	    // register our OLE servers
	    // ------------------------------------------------------------
		String targRoot = util.getDestinationPath();
		String binArchPath = targRoot + "bin" + File.separator + util.getArch();
		for (String dll : binArchDlls) {
            util.registerOcxs(binArchPath + File.separator + dll);
        }
	    return true;
    }

    @Override
    public void uninstall() {
		String targRoot = util.getDestinationPath();
		String binArchPath = targRoot + "bin" + File.separator + util.getArch();

        for (String dll : binArchDlls) {
            util.unRegisterOcxs(binArchPath + File.separator + dll);
        }
        super.uninstall();
    }
}
