/*
 * After installation, checks for a supported .NET Framework and installs MWArray.dll into the
 * global assembly cache with the bundled GACInstaller.exe. It then records the assembly folder
 * under an HKLM .NETFramework AssemblyFolders key and registers mwcomutil.dll. Uninstall reverses
 * the registry key and the registration. When no supported framework is found, the user sees an
 * error dialog and the method returns false.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.RegistryKey;
import com.mathworks.installer.Win32;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;

final class DotNetBuilder extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 106; // DotNetBuilder

    private static final String MWCOMUTIL_DLL = "mwcomutil.dll";

    DotNetBuilder() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean postInstall() {
        boolean retVal = true;
        // When util.getBat() is true, every step is skipped and the method still returns true.
        if (!util.getBat()) {
            Installer installer = Installer.getInstance();
            String dotnet2 = Win32.getSupportedDotNetFramework();
            // alert the user if no supported DotNet framework is found
            boolean failure = ("2.0".equalsIgnoreCase(dotnet2) ||
                               "1.1".equalsIgnoreCase(dotnet2)) ? false : true;
            if (failure) {
                WIResourceBundle resources = installer.getResources();
                WIOptionPane.show(installer, resources.getString("netbuilder.error"),
                                  resources.getString("netbuilder.error.title"),
                                  0, -1);
                retVal = false;
            } else {
                // Install MWArray.dll with GACInstaller.exe
                String destPath = util.getDestinationPath();
                String arch = util.getArch();
                // The framework version picks the folder: with 2.0 the path ends in
                // toolbox\dotnetbuilder\bin\<arch>\v2.0\, including the trailing separator that
                // the file names below rely on.
                String assemblyFolderValue =
                    destPath + "toolbox" + File.separator + "dotnetbuilder" +
                    File.separator + "bin" + File.separator + arch + 
                    File.separator + "v" + dotnet2 + File.separator;
                String gacinstallerPath = assemblyFolderValue +  "GACInstaller.exe";
                String mwarrayPath = assemblyFolderValue +  "MWArray.dll";

                // Only the DLL path is quoted. waitFor blocks until GACInstaller exits and its
                // exit code is not checked. Any exception goes to installer.exception, and the
                // registry and registration steps still run.
                String command = gacinstallerPath + " " + "\"" + mwarrayPath + "\"";
                try {
                    final Process process = Runtime.getRuntime().exec(command);
                    process.waitFor();
                } catch (Throwable th) {
                    installer.exception(th, false);
                }

                // add the assembly folder registry key
                RegistryKey assemblyFolder =
                    new RegistryKey(installer, "HKEY_LOCAL_MACHINE", "SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders\\DotNetBuilder");
                assemblyFolder.setValue(assemblyFolderValue);
                String binPath = destPath + "bin" + File.separator + arch;
                util.registerOcxs(binPath + File.separator + MWCOMUTIL_DLL); 
            }
        }
        return retVal;
    }

    @Override
    public void uninstall() {
        String destPath = util.getDestinationPath();
        String binPath = destPath + "bin" + File.separator + util.getArch();
        Installer installer = Installer.getInstance();

        // remove the .NETFramework assembly folders
        RegistryKey assemblyFolder =
            new RegistryKey(installer, "HKEY_LOCAL_MACHINE", "SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders\\DotNetBuilder");
        // Both strings are lowercased before the prefix test, so differences in letter case still
        // match. A key that points at another installation is left alone.
        String keyValue = assemblyFolder.getValue();
        // only remove the key if it points into this installation
        if (keyValue != null && 
            keyValue.toLowerCase().startsWith(destPath.toLowerCase())) {
            assemblyFolder.delete();
        }
        util.unRegisterOcxs(binPath + File.separator + MWCOMUTIL_DLL); 
        super.uninstall();
    }
}
