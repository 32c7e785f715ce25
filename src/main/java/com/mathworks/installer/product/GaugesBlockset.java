/*
 * After installation, registers every .ocx file in the gauges ocx folder through a wildcard path
 * and warns the user if that fails. It then copies config.gms from the same folder into the
 * directory given by util.getWinSystemPath and logs the copy. Uninstall unregisters the same
 * wildcard before the default uninstall steps.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DllRegisterer;
import com.mathworks.installer.DllRegistererImpl;
import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;

import java.io.File;
import java.text.MessageFormat;

/**
 * Setup code for the GaugesBlockset.
 * These are the actions:
 * 1. Register the ocx files.
 * 2. Copies config.gms to system directory.
 */
public final class GaugesBlockset extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 46;
    public GaugesBlockset() {
        super(PRODUCT_NUMBER);
    }

    public boolean postInstall() {
        InstWizard app = Installer.getInstance();
        InstUtilResourceBundle resources = app.getResources();
        String destDir = util.getDestinationPath();
        // The path ends in *.ocx, so registerOcxs is handed a wildcard rather than a single file
        // name. destDir must end in a separator for the joins to be valid.
        String ocxPath = destDir + "toolbox"
            + File.separator + "gauges"
            + File.separator + "ocx"
            + File.separator + "*.ocx";
        DllRegisterer dllreg =
            new DllRegistererImpl(Installer.getInstance(),
                                  Installer.getInstance().getResources());
        
        // A registration failure only raises an alert; the copy below still runs and the hook
        // still returns true.
        if (!dllreg.registerOcxs(ocxPath)) {
            WIOptionPane.show(app,
                              resources.getString("gauges.alertmsg"),
                              resources.getString("gauges.alerttitle"),
                              2,
                              -1);
        }
        
        String sysDir = util.getWinSystemPath();
        //Copy the config.gms file.
        String srcPath = destDir + "toolbox" +
                         File.separator + "gauges" +
                         File.separator + "ocx" +
                         File.separator + "config.gms";
        // Source and target share the file name config.gms; only the directory changes, from the
        // install tree to the system directory.
        String destPath = sysDir + File.separator + "config.gms";
        File sourceFile = new File(srcPath);
        File destFile = new File(destPath);
        util.copySingleFile(sourceFile, destFile, PRODUCT_NUMBER);
        // The destination path becomes argument 0 of the install.system.copy pattern, and the
        // formatted text is logged through logFiner.
        Object[] dargs = {destPath};
        MessageFormat dfmt =
            new MessageFormat(resources.getString("install.system.copy"));
        app.logFiner(dfmt.format(dargs));
        
        return true;
    }

    public void uninstall(){
        DllRegisterer dllreg =
            new DllRegistererImpl(Installer.getInstance(),
                                  Installer.getInstance().getResources());
        // This pattern must match the one registered in postInstall, so both change together.
        dllreg.unRegisterOcxs(util.getDestinationPath() +
                              "toolbox" + File.separator +
                              "gauges" + File.separator +
                              "ocx" + File.separator + "*.ocx");
        super.uninstall();
    }
    
}
