package com.mathworks.installer;

import java.io.File;
import java.util.ResourceBundle;

/**
 * Register the OCX for the Dials and Gauges Blockset
 * 
 */
final class Dials_and_Gauges_Blockset implements MathworksProduct {
	Dials_and_Gauges_Blockset() {
	}

	/**
	 * Add steps to be done before the installation of the toolbox starts.
	 * 
	 * @return true if there were no problems, or false if an error occurred
	 */
	public boolean preInstall(final String productName) {
		return true;
	}

	/**
	 * Register the OCXs so they can be used. Copies the config.gms file to the system folder.
	 * 
	 * @return true if there were no problems, or false if an error occurred
	 */

	public boolean postInstall(final String productName) {
		ResourceBundle sRes = Installer.getInstance().getResources();
		String destFolder = util.getDestinationPath();
		
		// register all the ocx and dll files the product needs
		if (!util.RegisterOcxs(destFolder + "toolbox\\dials\\ocx\\*.ocx")) {
			MessageBox.warningAlert(sRes.getString("dials.alerttitle"), sRes.getString("dials.alertmsg"), 99);
		}
				
		// copy config.gms file to system folder
		String systemConfigFile = util.getWinSystemPath() + "\\config.gms";
		util.CopySingleFile(new File(destFolder + "toolbox\\dials\\ocx\\config.gms"), new File(systemConfigFile),
				"Dials and Gauges Blockset");
		
		util.debugLevelTwo(sRes.getString("install.system.copy") + systemConfigFile);

		return true;
	}

	/**
	 * Unregister the OCXs
	 */
	public void uninstall(final String productName) {
		util.UnRegisterOcxs(util.getDestinationPath() + "toolbox\\dials\\ocx\\*.ocx");
	}
}
