/*
 * Registers one DLL from the installed toolbox tree after installation, and unregisters it before
 * the default uninstall steps run. Both hooks build the same path from util.getDestinationPath(),
 * so they stay paired only while the hard-coded folder names in each match.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DllRegisterer;
import com.mathworks.installer.DllRegistererImpl;
import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;

import java.io.File;

public final class DataAcquisitionToolbox extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 47;
    public DataAcquisitionToolbox() {
	super(PRODUCT_NUMBER);
    }
    
    public boolean postInstall() {
        InstWizard installer = Installer.getInstance();
        InstUtilResourceBundle resources =
            installer.getResources();
        DllRegisterer dllReg = new DllRegistererImpl(installer, resources);
        // The destination path is joined to "toolbox" with no separator, so it must already end in
        // one. On Windows, a destination of C:\T\ gives
        // C:\T\toolbox\daq\daq\private\mwwinsound.dll.
        String toolboxDir = util.getDestinationPath() + "toolbox";
        String winsoundDLL = toolboxDir + File.separator + "daq" +
                             File.separator + "daq" + File.separator +
                             "private" + File.separator + "mwwinsound.dll";
        // The result of registerOcxs is not consulted, and this hook reports true.
        dllReg.registerOcxs(winsoundDLL);
        return true;
    }

    public void uninstall() {
        InstWizard installer = Installer.getInstance();
        InstUtilResourceBundle resources =
            installer.getResources();
        DllRegisterer dllReg = new DllRegistererImpl(installer, resources);
        String toolboxDir = util.getDestinationPath() + "toolbox";
        String winsoundDLL = toolboxDir + File.separator + "daq" +
                             File.separator + "daq" + File.separator +
                             "private" + File.separator + "mwwinsound.dll";
        // Unregistration happens before the default uninstall steps run.
        dllReg.unRegisterOcxs(winsoundDLL);
        super.uninstall();
    }
}
