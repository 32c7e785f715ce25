/*
 * Removes the mdced and mpich2_smpd Windows services before product 94 is installed, ignoring
 * failures. On uninstall it removes them again, and each failed removal shows that service's error
 * text in a dialog before the next service is tried; the base uninstall runs last.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.WindowsService;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

public final class MATLABDistributedComputingEngine extends MWProductDefault {

    // product number for MDCE
    public static final int PRODUCT_NUMBER                    = 94;
    /**
     * Handled in array order, mdced first; the Distributed Computing Toolbox lists the same two
     * services in the opposite order.
     */
    private static final String[] SERVICE_NAMES = { "mdced", "mpich2_smpd" };

    public MATLABDistributedComputingEngine() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean preInstall() {
        // Find and remove any existing services before installing
        
        for (String serviceName : SERVICE_NAMES) {
    		WindowsService service = new WindowsService(serviceName);
    		service.FindandRemoveService();
        }
    	
    	// Returns true even when a removal fails, so an existing service does not block
    	// installation.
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
                                  2);
            }
    	}
        super.uninstall();
    }
}
