/*
 * Removes two named Windows services before product 80 is installed and again on uninstall, where
 * each failed removal is reported to the user in a dialog. Each service gets a fresh
 * WindowsService object, and after a failed call the error text is read from that same object.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.WindowsService;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

public final class DistributedComputingToolbox extends MWProductDefault {
	// product number for DistributedComputingToolbox
	public static final int PRODUCT_NUMBER    = 80;

    /**
     * Processed in array order, smpd before mdced; the MDCE product lists the same services the
     * other way round.
     */
    private static final String[] SERVICE_NAMES = { "mpich2_smpd", "mdced" };

    public DistributedComputingToolbox() {
		super(PRODUCT_NUMBER);
    }



    @Override
    public boolean preInstall() {
        for (String serviceName : SERVICE_NAMES) {
    		WindowsService service = new WindowsService(serviceName);
    		service.FindandRemoveService();
        }

        // Removal failures are ignored here, so the install proceeds even if a service could not
        // be removed.
        return true;
    }

    @Override
    public void uninstall() {
        for (String serviceName : SERVICE_NAMES) {
    		WindowsService service = new WindowsService(serviceName);
    		if (!service.FindandRemoveService()) {
    			StringBuffer msg = service.getServiceErrMsg();
                WIResourceBundle res = Installer.getInstance().getResources();
                WIOptionPane.show(Installer.getInstance(),
                                  msg.toString(),
                                  res.getString("serviceerroralert.title"),
                			      2,
                			      -1);
    		}
	    }
        // Runs after every service has been processed, whether or not any removal failed.
        super.uninstall();
    }
}
