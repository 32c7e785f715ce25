/*
 * Installs and removes the .NET side of product 106. After installation, unless util.getBat() is
 * set, it requires .NET Framework 2.0. It then runs GACInstaller.exe on two assemblies, writes the
 * versioned bin folder into an HKLM AssemblyFolders registry key and registers mwcomutil.dll. On
 * any other framework version it shows an error and returns false. Uninstall deletes that registry
 * key only when its value lies inside the current install root, then unregisters mwcomutil.dll and
 * runs the base uninstall.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.installer.util;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;

/**
 * This class has all the methods that are needed to
 * install the DotNetBuilder product
 */
public final class DotNetBuilder extends MWProductDefault {
    // product number for DotNetBuilder
    
	public static final int PRODUCT_NUMBER    = 106;
    
    private static final String MWCOMUTIL_DLL = "mwcomutil.dll";
    
    public DotNetBuilder() {
        super(PRODUCT_NUMBER);
    }
    
    @Override
    public boolean postInstall() {
        
        if (util.getBat()) {
            // do not register OLE servers during a -bat install
            return true;
        }
        
        Installer installer = Installer.getInstance();
        String dotNetVersion = Win32.getSupportedDotNetFramework();
        // The comparison ignores only case, so a null result or any other version string such as
        // "4.0" takes the error branch.
        if ("2.0".equalsIgnoreCase(dotNetVersion)) {
            String targetRoot = util.getDestinationPath();
            String arch = util.getArch();
            // With root R\ and arch win32 on Windows this gives
            // R\toolbox\dotnetbuilder\bin\win32\v2.0\ with a trailing separator, to which the
            // three file names below are appended directly.
            String dotNetVerPath = targetRoot + "toolbox" + File.separator + 
                                   "dotnetbuilder" +  File.separator + "bin" +
                                   File.separator + arch + File.separator + 
                                   "v" + dotNetVersion + File.separator;
            
            String gacExe = dotNetVerPath + "GACInstaller.exe";
            String mwarrayDll = dotNetVerPath + "MWArray.dll";
            String webfiguresDll = dotNetVerPath + "WebFiguresService.dll";
            
            // update GAC
            String cmd1 = "\"" + gacExe + "\"" + " " + "\"" + mwarrayDll + "\"";
            String cmd2 = "\"" + gacExe + "\"" + " " + "\"" + webfiguresDll + "\"";
            try {
                // Each waitFor blocks until its process ends, so the second assembly is handled
                // only after the first; exit codes are not examined.
                ProcessBuilder pb1 = new ProcessBuilder(cmd1);
                Process proc1 = pb1.start();
                proc1.waitFor();

                ProcessBuilder pb2 = new ProcessBuilder(cmd2);
                Process proc2 = pb2.start();
                proc2.waitFor();
            } catch (Throwable e) {
                // A failure starting or waiting on either process is passed to
                // installer.exception, and the registry and COM steps still run; if the first
                // process throws, the second is never started.
                installer.exception(e, false);
            }
            
            // update Windows registry
            
            String subKey = "SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders\\DotNetBuilder";
            RegKey regKey = new RegKey(installer, "HKEY_LOCAL_MACHINE", subKey);
            // The stored value is the versioned bin folder; uninstall compares it with the install
            // root before deleting the key.
            regKey.setValue(dotNetVerPath);
            
            // update OLE objects
            util.registerOcxs(targetRoot + "bin" + File.separator + arch + File.separator + MWCOMUTIL_DLL);
            return true;
        } else {
            // display error message that DotNetBuilder isn't eligible on this platform
            WIResourceBundle res = installer.getResources();
            WIOptionPane.show(installer,
                              res.getString("netbuilder.error"),
                              res.getString("netbuilder.error.title"),
                              0,
                              -1);
            // tell wizard to not proceed
            return false;
        }
    }
    
    @Override
    public void uninstall() {
        String targRoot = util.getDestinationPath();

        // binPath has no trailing separator, so one is added before the DLL name below.
        String binPath = targRoot + "bin" + File.separator + util.getArch();

        // update Windows registry
        
        String subKey = "SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders\\DotNetBuilder";
        Installer installer = Installer.getInstance();
        RegKey regKey = new RegKey(installer, "HKEY_LOCAL_MACHINE", subKey);
        // When getValue returns null, the key is left untouched.
        String oldValue = regKey.getValue();
        if (null != oldValue) {
            // This is a case-insensitive prefix test. With root C:\A\, a value of c:\a\toolbox\...
            // is deleted, while a value under C:\B\ is kept.
            if (oldValue.toLowerCase().startsWith(targRoot.toLowerCase())) {
                regKey.delete();
            }
        }
        
        // unregister OLE objects
        util.unRegisterOcxs(binPath + File.separator + "mwcomutil.dll");        
        
        super.uninstall();
    }
}
