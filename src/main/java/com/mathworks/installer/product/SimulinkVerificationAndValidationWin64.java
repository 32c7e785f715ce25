package com.mathworks.installer.product;

import com.mathworks.installer.DllRegistererImpl;
import com.mathworks.installer.Installer;

/**
 * SimulinkVerificationAndValidationWin64.  Includes the behavior for product 93
 * on 64-bit windows.
 * 
 * For 32-bit windows, there is a twin class named SimulinkVerificationAndValidationWin32.
 * That class and this one both extend the same superclass, 
 * {@link com.mathworks.installer.product.SimulinkVerificationAndValidation};
 * the superclass contains the bulk of the behavior.
 *
 * 
 */
public final class SimulinkVerificationAndValidationWin64 extends SimulinkVerificationAndValidation {
	
	/**
	 * An arbitrary number (only this class uses it)
	 */
	private static final long serialVersionUID = -326767604827985982L;

	/**{@inheritDoc} */
    protected final boolean i_registerOcx(final String location) {
        final DllRegistererImpl dRegisterer = new DllRegistererImpl(Installer.getInstance(), Installer.getInstance().getResources());
        // Uses register32bitOcxsOn64 instead of the registerOcxs used on Win32. i_unregisterOcx
        // must stay paired with unRegister32bitOcxsOn64.
        return dRegisterer.register32bitOcxsOn64(location);
    }
	
	/**{@inheritDoc} */
    protected final void i_unregisterOcx(final String location) {
    	final DllRegistererImpl dRegisterer = new DllRegistererImpl(Installer.getInstance(), Installer.getInstance().getResources());
        // The result is discarded, so the shared uninstall goes on whether or not unregistering
        // succeeds.
        dRegisterer.unRegister32bitOcxsOn64(location); 	
    }
}
