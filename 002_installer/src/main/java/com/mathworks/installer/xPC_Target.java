package com.mathworks.installer;

import java.util.ResourceBundle;

// Implementation of xPC_Target specific methods
final class xPC_Target implements MathworksProduct
{
    // Do nothing for preInstall
    public boolean preInstall()
    {
        return true;
    } // End preInstall

    /**
     * Registers the three sets in order and stops at the first failure, so later sets are not
     * registered. Paths are appended directly to the destination path, so it must end with a
     * separator.
     */
    public boolean postInstall()
    {
        // Register the COM dll and the ocx/dll files for xPC target

        String CurrDir = util.getDestinationPath();

        String InstalledFile = CurrDir + "toolbox\\rtw\\targets\\xpc\\api\\xpcapiCOM.dll";

        if (!util.RegisterOcxs(InstalledFile))
        {
            return registrationFailed();
        } // end if ()

        InstalledFile = CurrDir + "toolbox\\rtw\\targets\\xpc\\xpc\\xpcmngr\\ocx\\*.dll";

        if (!util.RegisterOcxs(InstalledFile))
        {
            return registrationFailed();
        } // end if ()

        InstalledFile = CurrDir + "toolbox\\rtw\\targets\\xpc\\xpc\\xpcmngr\\ocx\\*.ocx";

        if (!util.RegisterOcxs(InstalledFile))
        {
            return registrationFailed();
        } // end if ()

        return true;
    } // end postInstall

    // Alert the user that registration failed
    private static boolean registrationFailed()
    {
        ResourceBundle resources = Installer.getResources();
        MessageBox.errorAlert(resources.getString("dials.alerttitle"), resources.getString("xpc.alertmsg"), 99);
        return false;
    } // end registrationFailed

    // Uninstall for xPC_Target
    public void uninstall()
    {
        // Results are not checked, so every set is attempted whatever happens to the earlier ones.
        String CurrDir = util.getDestinationPath();

        // Unregister the COM dll
        String InstalledFile = CurrDir + "\\toolbox\\rtw\\targets\\xpc\\api\\xpcapiCOM.dll";
        util.UnRegisterOcxs(InstalledFile);

        // Unregister the ocx and dll files
        InstalledFile = CurrDir + "toolbox\\rtw\\targets\\xpc\\xpc\\xpcmngr\\ocx\\*.ocx";
        util.UnRegisterOcxs(InstalledFile);

        InstalledFile = CurrDir + "toolbox\\rtw\\targets\\xpc\\xpc\\xpcmngr\\ocx\\*.dll";
        util.UnRegisterOcxs(InstalledFile);

    } // end uninstall
} // end class xPC_Target
