/*
 * Registers two COM DLLs from the runtime directory for the current architecture after install,
 * and unregisters the same two before uninstall. Both directions read the one binArchDlls list, so
 * adding a name there covers install and removal alike. The public hooks only gather the
 * destination, architecture and a DllRegistererImpl for the package-private overloads.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DllRegisterer;
import com.mathworks.installer.DllRegistererImpl;
import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;

import java.io.File;

public final class ExcelBuilder extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 67;
    
    private static final String[] binArchDlls = {"mwcomutil.dll", "mwcommgr.dll"};
    private static final String RUNTIME = "runtime";

    public ExcelBuilder() {
        super(PRODUCT_NUMBER);
    }

    public boolean postInstall(){
        String destDir = util.getDestinationPath();
        String arch = util.getArch();
        InstWizardIntf installer = Installer.getInstance();
        InstUtilResourceBundle resources =
            installer.getResources();
        return postInstall(destDir,
                           arch,
                           new DllRegistererImpl(installer, resources));
    }
    
    boolean postInstall(String destDir,
                        String arch,
                        DllRegisterer dllReg){
        // destDir must end in a separator. On Windows, C:\M\ with arch win64 gives
        // C:\M\runtime\win64\mwcomutil.dll and then C:\M\runtime\win64\mwcommgr.dll, registered in
        // list order.
        String runtimeBinDir = destDir + RUNTIME + File.separator +
                               arch;
        int archDllPathLength = binArchDlls.length;
        for (int i=0; i < archDllPathLength; i++){
            dllReg.registerOcxs(runtimeBinDir + File.separator +
                                binArchDlls[i]);
        }
        // Registration results are not consulted, and this hook reports true.
        return true;
    }
    
    public void preUninstall(){
        String destDir = util.getDestinationPath();
        String arch = util.getArch();
        InstWizardIntf installer = Installer.getInstance();
        InstUtilResourceBundle resources =
            installer.getResources();
        preUninstall(destDir,
                     arch,
                     new DllRegistererImpl(installer, resources));
    }

    void preUninstall(String destDir,
                      String arch,
                      DllRegisterer dllReg){
        String runtimeBinDir = destDir + RUNTIME + File.separator +
                               arch;
        int archDllPathLength = binArchDlls.length;
        // Unregistration walks the list in the same order as registration.
        for (int i=0; i < archDllPathLength; i++){
            dllReg.unRegisterOcxs(runtimeBinDir + File.separator +
                                  binArchDlls[i]);
        }
    }
}
