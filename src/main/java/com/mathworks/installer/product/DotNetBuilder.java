/*
 * Sets up the .NET builder after install and reverses part of that before uninstall. When the
 * framework version two check passes, post-install puts two assemblies into the global assembly
 * cache, records their folder under a registry key and registers a COM utility DLL from the
 * runtime directory. Pre-uninstall deletes that key only when it points inside this destination,
 * then unregisters the same DLL. The public hooks collect the real installer, .NET helper, paths
 * and factories and pass them to package-private overloads that take every collaborator as a
 * parameter.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DllRegisterer;
import com.mathworks.installer.DllRegistererImpl;
import com.mathworks.installer.DotNetUtility;
import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.JNIException;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegistryKeyFactory;
import com.mathworks.instwiz.RegistryKeyFactoryImpl;

import java.io.File;

public final class DotNetBuilder extends MWProductDefault {
    private static final long serialVersionUID = -3858578162196647642L;
    public static final int PRODUCT_NUMBER = 106;
    
    private static final String MWCOMUTIL_DLL = "mwcomutil.dll";
    private static final String RUNTIME = "runtime";
    
    public DotNetBuilder() {
        super(PRODUCT_NUMBER);
    }
    
    public boolean postInstall() {
        boolean bat = util.getBat();
        return postInstall(bat,
                           Installer.getInstance(),
                           util.getDotNetUtility(),
                           util.getDestinationPath(),
                           util.getArch(),
                           new DllRegistererImpl(Installer.getInstance(),
                                                 Installer.getInstance().getResources()),
                           new RegistryKeyFactoryImpl());
    }

    /**
     * Returns false only when the framework check fails, after showing an error panel. Every other
     * path returns true, including failed assembly installs, which are reported to app and
     * skipped.
     */
    boolean postInstall(boolean bat,
                        InstWizardIntf app,
                        DotNetUtility dotnetUtlity,
                        String destDir,
                        String arch,
                        DllRegisterer dllreg,
                        RegistryKeyFactory regKeyFactory) {
        // When bat is true, nothing is installed or registered and the hook still reports success.
        if (bat) return true;
        if (dotnetUtlity.isDotNetFrameworkVersionTwoInstalled()) {
            // Built from destDir with no separator before "toolbox", so destDir must end in one.
            // With C:\M\ and arch win64 it is C:\M\toolbox\dotnetbuilder\bin\win64\v2.0\, ending
            // in a separator so file names can be appended.
            String bindir = destDir + "toolbox"
                                + File.separator + "dotnetbuilder"
                                + File.separator + "bin"
                                + File.separator + arch
                                + File.separator + "v"
                                + "2.0"
                                + File.separator;
            try {
                dotnetUtlity.installAssemblyIntoGAC(bindir + "MWArray.dll");
            }  catch (JNIException e) {
                app.exception(e);
            }

            // Each assembly has its own try, so a failure with MWArray.dll still lets
            // WebFiguresService.dll be attempted.
            try {
                dotnetUtlity.installAssemblyIntoGAC(bindir + "WebFiguresService.dll");
            }  catch (JNIException e) {
                app.exception(e);
            }

            // preUninstall builds the same key string, so both must change together or the key
            // written here is never found and deleted.
            String regkeyString = "SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders\\DotNetBuilder";

            RegKey regkey = regKeyFactory.createRegKey (app,
                "HKEY_LOCAL_MACHINE", regkeyString);

            regkey.setValue(bindir);
            
            dllreg.registerOcxs(destDir + RUNTIME + File.separator +
                                arch + File.separator +
                                MWCOMUTIL_DLL);
            return true;
        } else {
            InstUtilResourceBundle resources = app.getResources();
            app.showPanel(resources.getString("netbuilder.error"),
                resources.getString("netbuilder.error.title"),
                0,
                -1);
            return false;
        }
    }
    
    @Override
    public void preUninstall() {
        String destDir = util.getDestinationPath();
        String arch = util.getArch();
        InstWizardIntf installer = Installer.getInstance();
        InstUtilResourceBundle resources =
            installer.getResources();
        preUninstall(destDir,
                     arch,
                     installer,
                     new DllRegistererImpl(installer, resources),
                     new RegistryKeyFactoryImpl());
    }
    
    void preUninstall(String destDir,
                      String arch,
                      InstWizardIntf app,
                      DllRegisterer dllreg,
                      RegistryKeyFactory regKeyFactory){
        String runtimeDir = destDir + RUNTIME + File.separator + arch;
        String regkeyString = "SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders\\DotNetBuilder";

        RegKey regkey = regKeyFactory.createRegKey(app,
                                                   "HKEY_LOCAL_MACHINE",
                                                   regkeyString);
        String value = regkey.getValue();
        // The comparison ignores case, so a value of c:\m\toolbox\... matches a destDir of C:\M\.
        // A null value, or a value under another destination, leaves the key in place.
        if (value != null && 
            value.toLowerCase().startsWith(destDir.toLowerCase())) { // make sure the registration is for us
            regkey.delete();
        }
        // The DLL is unregistered whether or not the key was deleted.
        dllreg.unRegisterOcxs(runtimeDir + File.separator + MWCOMUTIL_DLL);
    }
}
