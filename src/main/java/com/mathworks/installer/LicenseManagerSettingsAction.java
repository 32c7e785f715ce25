/*
 * Opens an information dialog listing the license manager service settings: the service name from
 * the license utility, plus the lmgrd.exe, license.dat and lmlog.txt paths under
 * util.getFlexPath(). The values are read each time the action runs, not when it is constructed.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class LicenseManagerSettingsAction extends AbstractAction {
    private final InstWizardIntf fApp;
    private final UtilIntf fUtilIntf;
    private final LicenseUtilIntf fLicenseUtilIntf;

    public LicenseManagerSettingsAction(InstWizardIntf app, UtilIntf util, LicenseUtilIntf licenseUtil) {
        fApp = app;
        fUtilIntf = util;
        fLicenseUtilIntf = licenseUtil;
    }

    public void actionPerformed(final ActionEvent evt) {
        final String flexPath = fUtilIntf.getFlexPath();
        final String serviceName = fLicenseUtilIntf.getServiceName();

        final InstWizardIntf app = fApp;
        final SwingComponentFactory swingFactory = app.getSwingComponentFactory();
        final InstUtilResourceBundle res = app.getResources();

        // No separator is added, so a flex path of C:\flex\ gives C:\flex\lmgrd.exe, and one
        // without a trailing separator runs the names together.
        String lmgrdCmdLine = flexPath + "lmgrd.exe";
        String licenseFile = flexPath + "license.dat";
        String flexLogFile = flexPath + "lmlog.txt";

        app.showPanel(new LicenseManagerSettingsPanel(swingFactory, res, serviceName, lmgrdCmdLine, licenseFile, flexLogFile),
                res.getString("service.dialog.title"),
                JOptionPane.INFORMATION_MESSAGE,
                -1);
    }
}
