/*
 * After installation, registers every OCX control in toolbox\gauges\ocx, copies config.gms from
 * that folder into the Windows system directory and logs the copied path. Uninstall only
 * unregisters the controls before running the default uninstall.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.text.MessageFormat;

final class GaugesBlockset extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 46; // Gauges Blockset

    GaugesBlockset() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean postInstall() {
        Installer inst = Installer.getInstance();
        WIResourceBundle resources = inst.getResources();
        // register the gauges ocx controls

        String destPath = util.getDestinationPath();

        // A failed registration shows an alert dialog but does not stop the copy, and postInstall
        // still returns true.
        if (!util.registerOcxs(destPath + "toolbox" + File.separator +
                               "gauges" + File.separator + "ocx" + File.separator + "*.ocx")) {
            WIOptionPane.show(Installer.getInstance(),
                              resources.getString("gauges.alertmsg"),
                              resources.getString("gauges.alerttitle"),
                              2, -1);
        }

        String systemPath = util.getWinSystemPath();
        String configGms = systemPath + File.separator + "config.gms";
        File srcFile = new File(destPath + "toolbox" + File.separator +
                                "gauges" + File.separator + "ocx" + File.separator +
                                "config.gms");
        File destFile = new File(configGms);
        // The outcome of the copy is not checked. The log line below is written either way, with
        // the destination path filled into the install.system.copy resource pattern.
        util.copySingleFile(srcFile, destFile, PRODUCT_NUMBER);

        util.debugLevelTwo(new MessageFormat(resources.getString("install.system.copy")).format(new Object[] {configGms}));
        return true;
    }

    @Override
    public void uninstall() {
        // Uses the same wildcard pattern as postInstall, so every control registered there is
        // unregistered here.
        String defUnDirOCX = util.getDestinationPath() + "toolbox" + File.separator +
            "gauges" + File.separator + "ocx" + File.separator + "*.ocx";
        util.unRegisterOcxs(defUnDirOCX);

        super.uninstall();
    }
}
