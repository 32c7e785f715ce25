/*
 * Registers two Windows COM binaries shipped with product 73 after installation, and unregisters
 * the same two on uninstall before the base uninstall runs. Both methods build absolute paths by
 * prefixing each relative entry of listofFiles with the destination root, so that root must end
 * with a separator for the paths to be well formed.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.util;

import java.io.File;

public final class CodeComposerStudio extends MWProductDefault {
	// product number for CodeComposerStudio
	public static final int PRODUCT_NUMBER    = 73;

    public CodeComposerStudio() {
		super(PRODUCT_NUMBER);
    }

    /**
     * Paths are relative to the install root and built with File.separator; an entry added here is
     * handled by both postInstall and uninstall.
     */
    private static final String listofFiles[] = {"bin" + File.separator + "win32" + File.separator + "LinkCCS.dll",
                                                 "toolbox" + File.separator + "ccslink" + File.separator + "bin" + File.separator + "win32" + File.separator + "MWCCSStu.ocx"};

    /** Overrides MWProductDefault.postInstall().
     * @return Boolean that says success or failure of the install.
     */
    @Override
    public boolean postInstall() {
	    String targRoot = util.getDestinationPath();
        for (String file : listofFiles) {
            util.registerOcxs(targRoot + file);
        }
        // Returns true whatever registerOcxs reports, so a failed registration does not stop the
        // install.
        return true;
    }

    /** Overrides MWProductDefault.uninstall().
     */
    @Override
    public void uninstall() {
	    String targRoot = util.getDestinationPath();
        for (String file : listofFiles) {
            util.unRegisterOcxs(targRoot + file);
        }
        super.uninstall();
    }
}
