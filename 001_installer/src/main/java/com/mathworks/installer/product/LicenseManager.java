package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.licenseUtil;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

final class LicenseManager extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 0;

    LicenseManager() {
        super(PRODUCT_NUMBER);
    }

    /**
     * Install proceeds only when findandStopFlex returns zero or more. A negative result makes
     * preInstall fail.
     */
    @Override
    public boolean preInstall() {
        // Check to see that lmgrd is not running.
        return (licenseUtil.findandStopFlex() >= 0);
    }

    @Override
    public void uninstall() {
        Installer inst = Installer.getInstance();
        WIResourceBundle resources = inst.getResources();

        // FlexServiceExists fills this buffer, and StopFlexService and DeleteFlexService then
        // reuse it. If deletion fails, its contents are shown as the message.
        StringBuffer tmpLMBuf = new StringBuffer(260);

        int serviceExists = mwinstall.FlexServiceExists(util.getFlexPath() + "lmgrd.exe", tmpLMBuf);
        // Check if flex is running a service
        if (serviceExists == 1) {
            // The answer is only consulted when interactive. In silent mode the service is always
            // stopped and deleted.
            int value = WIOptionPane.show(Installer.getInstance(),
                                          resources.getString("uninstall.service"),
                                          resources.getString("uninstall.lm"),
                                          3, 0);
            // if we are interactive and they say yes, or if we are silent and we
            // decided we wanted to uninstall
            if ((!Installer.getInstance().isInteractive()) || (value == 0)) {
                // close and delete the FLEX service
                if (mwinstall.StopFlexService(tmpLMBuf) == 1) {
                    // Deletion is attempted only after StopFlexService returns 1. A return of 0
                    // from DeleteFlexService shows the buffer text.
                    if (mwinstall.DeleteFlexService(tmpLMBuf) == 0)
                        WIOptionPane.show(Installer.getInstance(),
                                          tmpLMBuf.toString(),
                                          resources.getString("uninstall.lm"),
                                          1, 2);
                } else {
                    WIOptionPane.show(Installer.getInstance(),
                                      resources.getString("serviceerroralert.notremoved"),
                                      resources.getString("uninstall.lm"),
                                      1, 2);
                }
            }
        }
        // This runs whether or not the service was found, stopped or removed.
        super.uninstall();
    }

    /** When the installer is not interactive, selection follows the
     *  install-license-manager-files setting.
     */
    @Override
    public boolean isSelected() {
        // Non-interactive runs ignore the stored selection and follow util.getInstallLmFiles().
        if (!Installer.getInstance().isInteractive()) {
            return util.getInstallLmFiles();
        }
        return super.isSelected();
    }

    @Override
    public boolean isLicenseManager() {
        return true;
    }
}
