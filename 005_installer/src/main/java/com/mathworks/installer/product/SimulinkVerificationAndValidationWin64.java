package com.mathworks.installer.product;

import com.mathworks.installer.util;

/**
 * 
 * General SimulinkVerificationAndValidationProduct.java implementation class
 *  
 */
public final class SimulinkVerificationAndValidationWin64 extends SimulinkVerificationAndValidation
{
	/**
	 * @param s - String representation of file to register
	 * 
	 * @return true on successful register, false otherwise
	 */
	@Override    
	protected final boolean i_registerOcx(String s)
	{
		// On 64-bit Windows the file is registered through the routine for 32-bit controls on a
		// 64-bit system.
		return util.register32bitOcxsOn64(s); 
	}
	
	/**
	 * @param s - String representation of file to unregister
	 */
	@Override
	protected final void i_unregisterOcx(String s)
	{
		util.unRegister32bitOcxsOn64(s);
	}
}
