package com.mathworks.installer;

import java.util.ResourceBundle;

/**
 * Register the OCX for the DAQ Toolbox
 * 
 */
final class Data_Acquisition_Toolbox implements MathworksProduct {
	Data_Acquisition_Toolbox() {
	}

	/**
	 * Add steps to be done before the installation of the toolbox starts.
	 * 
	 * @return true if there were no problems, or false if an error occurred
	 */
	public boolean preInstall() {
		return true;
	}

	/**
	 * Register the DAQ OCXs so they can be used.
	 * 
	 * @return true if there were no problems, or false if an error occurred
	 */

	public boolean postInstall() {

		ResourceBundle sRes = Installer.getResources();

		// The path is built by plain concatenation, so it relies on getDestinationPath() ending
		// with a separator.
		if (!util.RegisterOcxs(util.getDestinationPath() + "toolbox\\daq\\daq\\private\\mwwinsound.dll")) {
			MessageBox.warningAlert(sRes.getString("daq.alerttitle"), sRes.getString("daq.alertmsg2"), 99);
			return false;
		}
		return true;
	}

	/**
	 * Unregister the OCXs
	 */
	public void uninstall() {
		// Unlike the path registered in postInstall, this path ends in "*"; it is passed on to
		// UnRegisterOcxs as it stands.
		util.UnRegisterOcxs(util.getDestinationPath() + "toolbox\\daq\\daq\\private\\mwwinsound.dll*");
	}
}
