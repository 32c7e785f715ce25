package com.mathworks.installer;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

// Methods that are for use in removing MATLAB

final class uninstallUtil
{
    /**
     * Set from the "prefs" key in the uninstall input file; false unless that key sets it.
     */
    private static boolean PrefsUninstall = false;

    // resource bundle for localized strings
    private static final ResourceBundle sRes = Installer.getResources();

    // Flag set from the "prefs" entry of the uninstall input file
    static void setPrefsUninstall(boolean prefsFlag)
    {
        PrefsUninstall = prefsFlag;
    } // end setPrefsUninstall()

    static boolean isPrefsUninstall()
    {
        return PrefsUninstall;
    } // end isPrefsUninstall()

    /* *****************************************************************
      * Method to uninstall a Product
      * ***************************************************************** */
    static void uninstallProduct(String obj, boolean isUninstaller)
    {
        // Now lets also delete all of the files and directories associated with this product
        ArrayList tempFileList = Installer.getInstalledList().getFilesForProduct(obj);
        // Installer mode removes every listed file. Uninstaller mode skips the files of the FLEXlm
        // product and moves the status bar once per file.
        int FileNum = tempFileList.size();

        util.debugLevelZero(sRes.getString("uninstall.delete") + " " + obj);

        if (!isUninstaller)
        {
            // installer status panel, used to wait while suspended
            StatusPanel status = StatusPanel.getInstance();

            // relative file paths are resolved against this directory
            String currDir = util.getDestinationPath();

            for (int i = 0; i < FileNum; i++)
            {
                // While the panel is suspended, this thread waits on the panel and needs a notify
                // on the same object to go on. A failure during the wait is shown, and the file is
                // still processed.
                if (status.isSuspended())
                {
                    synchronized (status)
                    {
                        try
                        {
                            status.wait();
                        } // end try ()
                        catch (Throwable t)
                        {
                            MessageBox.exception(t);
                        } // end catch ()
                    }  // end synchronized(status)
                } // end if()

                String filePath = (String) tempFileList.get(i);

                // Paths without the destination in them are joined to it unless they start with a
                // drive letter or "\\". For example, "bin\matlab.exe" with "C:\MATLAB\" gives
                // "C:\MATLAB\bin\matlab.exe", so the destination needs its trailing separator.
                if (filePath.indexOf(currDir) < 0)
                {
                    // if the returned file does not have the currdir as a direct substring, and
                    // the path is relative (not starting with a drive letter such as
                    // 'C:' or with '\\' for UNC paths) then we need append the relative path to the
                    // current directory to remove this file
                    if ((filePath.charAt(1) != ':') && (!filePath.startsWith("\\\\")))
                    {
                        filePath = currDir + filePath;
                    } // end if ()

                } // end if ()

                File fileForRemoval = new File(filePath);
                util.DeleteSingleFile(fileForRemoval);
                // The original list entry is removed, not the joined path.
                InstalledList.removeFileFromList(tempFileList.get(i));

            } // end for()

        } // end if()

        // else... see if its the flexlm product
        else if (!obj.equalsIgnoreCase((sRes.getString("productname.flexlm"))))
        {
            UninstallerStatusPanel status = UninstallerStatusPanel.getInstance();

            String currDir = util.getDestinationPath();

            for (int i = 0; i < FileNum; i++)
            {
                if (status.isSuspended())
                {
                    synchronized (status)
                    {
                        try
                        {
                            status.wait();
                        } // end try ()
                        catch (Throwable t)
                        {
                            MessageBox.exception(t);
                        } // end catch ()
                    }  // end synchronized(status)
                } // end if()

                String filePath = (String) tempFileList.get(i);

                if (filePath.indexOf(currDir) < 0)
                {
                    // if the returned file does not have the currdir as a direct substring, and
                    // the path is relative (not starting with a drive letter such as
                    // 'C:' or with '\\' for UNC paths) then we need append the relative path to the
                    // current directory to remove this file
                    if ((filePath.charAt(1) != ':') && (!filePath.startsWith("\\\\")))
                    {
                        filePath = currDir + filePath;

                    } // end if ()
                } // end if ()

                File fileForRemoval = new File(filePath);
                util.DeleteSingleFile(fileForRemoval);
                InstalledList.removeFileFromList(tempFileList.get(i));

                // Whether the file existed or not, we need to update the status bar
                // because it was in our list of installed items
                status.incrementStatusBar();
            } // end for
        } // end else {flexlm}

        // we need to change the installed list here so on next boot,
        // the user will not get a "You are uninstalling ..."
        if (!obj.equalsIgnoreCase((sRes.getString("productname.flexlm"))))
        {
            // The FLEXlm product always stays in the installed list.
            InstalledList.removeProductFromList(obj);
        } // end if ()

        // if the product being officially removed is MATLAB, then remove the matlab x from the start menu
        if (obj.equalsIgnoreCase("MATLAB"))
        {

            StringBuffer regKey = new StringBuffer(256);

            // Removes the "MATLAB <selected version>" folder under the start menu path.
            Win32.GetSpecialFolderPath("startmenu", regKey);

            // append matlab x and create path object for deletion
            String tempDir = regKey + "\\" +
                             "MATLAB " + displayArray.getInstance().getSelectedMatlabVersion() + "\\";

            File startMenuFile = new File(tempDir);
            util.DeleteDirectory(startMenuFile);
        } // end if ()

    } // uninstallProduct ()

} // end class uninstallUtil()
