/*
 * Clears the mpich2_smpd Windows service around install and uninstall. preInstall removes it if
 * present and does not report problems. uninstall removes it, shows an error dialog with the
 * service's own message if removal fails, and then runs the default uninstall.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.WindowsService;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

final class DistributedComputingToolbox extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 80; // Distributed Computing Toolbox
    private final static String[] SERVICE_NAMES = {"mpich2_smpd"};

    DistributedComputingToolbox() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean preInstall() {
        // The removal result is ignored here, so a service that cannot be removed never blocks the
        // install; preInstall returns true in every case.
        for (int i = 0; i < SERVICE_NAMES.length; ++i) {
            WindowsService service = new WindowsService(SERVICE_NAMES[i]);
            service.FindandRemoveService();
        }

        return true;
    }

    @Override
    public void uninstall() {
        for (int i = 0; i < SERVICE_NAMES.length; ++i) {
            WindowsService service = new WindowsService(SERVICE_NAMES[i]);
    
            if (!service.FindandRemoveService()) {
                // Each failed service gets its own dialog, and super.uninstall runs afterward
                // whether or not removal succeeded.
                StringBuffer tmpssbuf = service.getServiceErrMsg();
                WIResourceBundle resources = Installer.getInstance().getResources();
                WIOptionPane.show(Installer.getInstance(), tmpssbuf.toString(),
                                  resources.getString("serviceerroralert.title"),
                                  2, -1);
            }
        }
        super.uninstall();
    }
}
