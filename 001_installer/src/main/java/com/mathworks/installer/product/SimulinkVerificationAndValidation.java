package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;

abstract class SimulinkVerificationAndValidation extends MWProductDefault
{
	public static final int PRODUCT_NUMBER = 93;

	private static final String sFileList;
	static
	{
		// This is a wildcard spec relative to the destination path, and the register and
		// unregister helpers receive it unexpanded.
		sFileList = "toolbox" + File.separator + "slvnv" + File.separator + "reqmgt" + File.separator + "private" + File.separator + "*.ocx";
	}

	/**
	 * Constructor.
	 */
	SimulinkVerificationAndValidation()
	{
		super( PRODUCT_NUMBER);
	}

	/**
	 * Registers the ocx pointed to by the given string, returning <code>true</code> if the operation succeeds
	 * or <code>false</code> if it fails.
	 *
	 * @param ocx Path for the ocx to be registered.
	 * @return Whether the operation succeeded.
	 */
	protected abstract boolean i_registerOcx(String ocx);

	/**
	 * Unregisters the ocx pointed to by the given string.
	 *
	 * @param ocx Path of the ocx to be unregistered.
	 */
	protected abstract void i_unregisterOcx(String ocx);

	/* (non-Javadoc)
	 * @see com.mathworks.installer.product.MWProduct#postInstall()
	 */
	public boolean postInstall()
	{
		// Construct the path for the ocx file
		String destPath = util.getDestinationPath();

		WIResourceBundle res = Installer.getInstance().getResources();
		// A failed registration shows an alert and still returns false to the caller.
		boolean ok = i_registerOcx( destPath + sFileList);
		if ( !ok)
		{
			WIOptionPane.show( Installer.getInstance(), res.getString( "slvnv.alertmsg"), res.getString( "ocx.title"), 2, -1);
		}
		return ok;
	}

	/* (non-Javadoc)
	 * @see com.mathworks.installer.product.MWProduct#uninstall()
	 */
	public void uninstall()
	{
		String destPath = util.getDestinationPath();
		// The unregistration result is not checked, and super.uninstall always runs afterwards.
		i_unregisterOcx( destPath + sFileList);
		super.uninstall();
	}
}
