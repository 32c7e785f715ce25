/*
 * License-manager product hooks: before install a running FLEXlm service is found and stopped, and
 * failure aborts; on uninstall an existing service is optionally stopped and deleted after asking
 * the user.
 */
package com.mathworks.installer;

import java.util.ResourceBundle;

// === License Manager ===

final class License_Manager implements MathworksProduct
{
    public boolean preInstall()
    {
        final int stopResult = licenseUtil.FindandStopFlex();

        // Only a negative result counts as failure, so zero and positive results let installation
        // continue.
        if (stopResult < 0)
            // Error from FindandStopFlex
            return false;

        return true;
    }

    public boolean postInstall()
    {
        return true;
    }

    public void uninstall()
    {
        FindandRemoveFlex();
    }

    private static void FindandRemoveFlex()
    {
        ResourceBundle res = Installer.getResources();
        // Buffer of capacity 260 handed to the native check and then passed as the service
        // identifier to the stop and delete calls.
        StringBuffer myLicenseServer = new StringBuffer(260);
        
        int result = mwinstall.FlexServiceExists(util.getFlexPath() + "lmgrd.exe", myLicenseServer);

        // Only a result of exactly 1 leads on to removal.
        if (result == 1)
        {
            MessageBox removeServiceAlert = MessageBox.questionAlert(res.getString("uninstall.lm"), res
                                                                     .getString("uninstall.service"), 0);
            // Non-interactive runs skip the user's answer; interactively only reply 0 goes ahead.
            if (!util.isInteractive() || removeServiceAlert.getReply() == 0)
            {
                int stopresult = mwinstall.StopFlexService(myLicenseServer);

                // Deletion is tried only after a stop returning 1; any other stop result shows the
                // not-removed alert.
                if (stopresult == 1)
                {
                    int deleteresult = mwinstall.DeleteFlexService(myLicenseServer);

                    if (deleteresult == 0) // alert user service could not be removed
                        MessageBox.infoAlert(myLicenseServer.toString(), res.getString("uninstall.lm"), 2);
                }
                else
                {
                    MessageBox.infoAlert(res.getString("uninstall.lm"), res.getString("serviceerroralert.notremoved"),
                                         2);

                }

            }
        }
    }
}
