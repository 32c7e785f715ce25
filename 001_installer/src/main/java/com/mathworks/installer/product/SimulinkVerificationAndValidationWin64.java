/*
 * Registers and unregisters the product's ocx files through the utilities for 32-bit ocx files on
 * a 64-bit system. The 64-bit Windows factory builds this variant for product number 93.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.util;

final class SimulinkVerificationAndValidationWin64 extends SimulinkVerificationAndValidation
{
	/* (non-Javadoc)
	 * @see com.mathworks.installer.product.SimulinkVerificationAndValidation#i_registerOcx(java.lang.String)
	 */
	protected final boolean i_registerOcx(String ocx)
	{
		return util.register32bitOcxsOn64( ocx);
	}

	/* (non-Javadoc)
	 * @see com.mathworks.installer.product.SimulinkVerificationAndValidation#i_unregisterOcx(java.lang.String)
	 */
	protected final void i_unregisterOcx(String ocx)
	{
		util.unRegister32bitOcxsOn64( ocx);
	}
}
