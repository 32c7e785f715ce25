/*
 * Web server product hooks: the Windows service is stopped and deleted before install, installed
 * from the copied executable afterwards, and stopped and deleted on uninstall. After install, the
 * demo pages also get their cgi-bin links patched to point at matweb.exe.
 */
package com.mathworks.installer;

import java.io.File;

// === MATLAB Web Server ===

public final class MATLAB_Web_Server implements MathworksProduct
{
    public boolean preInstall()
    {
        int result = mwinstall.StopWebSrvService();

        // Install goes on only when the stop returns 0 and the delete does not return a negative
        // value; a non-zero stop aborts.
        if (result == 0)
        {
            if (mwinstall.DeleteWebSrvService() < 0)
                return false;
            else
                return true;
        }
        else
        {
            return false;
        }
    }

    public boolean postInstall()
    {
        String destinationPath = util.getDestinationPath();
        String serverExe = destinationPath + "webserver\\bin\\win32\\matlabserver.exe";

        // A missing executable only shows an error alert; the demo pages are still patched and the
        // method still returns true.
        if (new File(serverExe).exists())
            // install web server
            mwinstall.InstallWebSrvService(serverExe);
        else
            MessageBox.errorAlert(Installer.getResources().getString("matlabserver.title"),
                                  Installer.getResources().getString("matlabserver.message1") + " " +
                                  destinationPath + Installer.getResources().getString("matlabserver.message2"),
                                  99);

        // make the demo pages' cgi-bin references point to matweb.exe
        fixMatweb(destinationPath + "toolbox\\webserver\\wsdemos\\webmagic1.html");
        fixMatweb(destinationPath + "toolbox\\webserver\\wsdemos\\peaksplot.html");
        fixMatweb(destinationPath + "toolbox\\webserver\\wsdemos\\webstock.html");
        fixMatweb(destinationPath + "toolbox\\webserver\\wsdemos\\index.html");

        return true;
    }

    /**
     * Called from MATLAB's preInstall; it stops the service only when the existence check returns
     * 0, and never deletes it.
     */
    static void preMatlabInstall()
    {
        if (mwinstall.WebSrvServiceExists() == 0)
        {
            mwinstall.StopWebSrvService();
        }
    }

    /**
     * Files that do not exist are skipped; existing ones are made writable before the text
     * replacement so a read-only copy can be edited.
     */
    private static void fixMatweb(String filePath)
    {
        File fileToFix = new File(filePath);

        if (fileToFix.exists())
        {
            util.setFileWriteable(fileToFix, true);
            mwinstall.ReplaceFileText(filePath, "cgi-bin/matweb", "cgi-bin/matweb.exe");
        }
    }

    public void uninstall()
    {
        mwinstall.StopWebSrvService();
        mwinstall.DeleteWebSrvService();
    }
}
