/*
 * Removes two named Windows services before installing and again on uninstall. Install ignores
 * whether each removal worked. Uninstall shows the service's own error text for each one that
 * could not be removed, then carries on with the next name and the default uninstall.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.WindowsService;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.WIOptionPane;

public class DistributedComputingToolbox extends MWProductDefault{
    private static final long serialVersionUID = 4817331894140541997L;
    public static final int PRODUCT_NUMBER = 80;

    private static final String[] SERVICE_NAMES = {"mpich2_smpd", "mdced"};
    
	public DistributedComputingToolbox () {
        super(PRODUCT_NUMBER);
    }
    
	@Override
	public boolean preInstall() {
		for (String serviceName: SERVICE_NAMES) {
			WindowsService eWS = new WindowsService (serviceName);
			eWS.FindandRemoveService();
		}
		// The default preInstall result is dropped, and this hook always reports true.
		super.preInstall();
		return true;
	}

    public void uninstall() {
        for (String serviceName: SERVICE_NAMES) {
    		WindowsService eWS = new WindowsService (serviceName);
            // A failure on the first service does not stop the attempt on the second.
            if (!eWS.FindandRemoveService()) {
                StringBuffer message = eWS.getServiceErrMsg();
                InstUtilResourceBundle resources =
                    Installer.getInstance().getResources();
                WIOptionPane.show(Installer.getInstance(),  message.toString(), 
                                resources.getString("serviceerroralert.title"), 
                                2, 
                                -1);
            }
        }
        super.uninstall();
    }
}
