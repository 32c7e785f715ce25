/*
 * Connects the license manager to the product install hooks. Before install it stops a running
 * license service through licenseUtil. On uninstall it looks up the service for lmgrd.exe under
 * the license path and, unless an interactive user declines, stops and deletes it.
 */
package com.mathworks.installer;

import java.util.ResourceBundle;

final class License_Manager implements MathworksProduct
{
	public boolean preInstall(String productName)
	{
		// Install proceeds when findandStopFlex returns zero or more; a negative result stops it.
		if (licenseUtil.findandStopFlex() >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean postInstall(final String productName)
	{
		//Nothing to do after license manager is installed
		return true;
	}

	public void uninstall(final String productName)
	{
		FindandRemoveFlex();
	}

	private static void FindandRemoveFlex()
	{
		ResourceBundle myRes = Installer.getInstance().getResources();
		// Filled by FlexServiceExists with the service's display name, which the stop and delete
		// calls then use.
		StringBuffer flex_display_name = new StringBuffer(260);
		String licPath = util.getFlexPath();

		String lmgrd_pathname =  licPath + "lmgrd.exe";

		int nStatus = mwinstall.FlexServiceExists(lmgrd_pathname, flex_display_name);

		if (nStatus == 1)
		{
    		MessageBox mb= MessageBox.questionAlert(myRes.getString("uninstall.lm"), myRes.getString("uninstall.service"), 0);

    		// In a non-interactive run the reply is ignored and removal goes ahead; interactively
    		// any reply other than 0 keeps the service.
    		if (util.isInteractive())
    		{
    			if (mb.getReply() != 0)
    				return;
    		}

			int Status = mwinstall.StopFlexService(flex_display_name);

			// Delete is tried only after stop returns 1; any other stop result shows the
			// not-removed alert instead.
			if (Status == 1)
			{
				Status = mwinstall.DeleteFlexService(flex_display_name);

				if (Status == 0)
					MessageBox.infoAlert(flex_display_name.toString(),
												myRes.getString("uninstall.lm"),
												2);
			}
			else
			{
				MessageBox.infoAlert(myRes.getString("uninstall.lm"),
											myRes.getString("serviceerroralert.notremoved"),
											2);
			}
		}
		return;
	}
}
