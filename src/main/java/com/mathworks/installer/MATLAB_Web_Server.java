/*
 * Install hooks for the web server component, which runs as a service managed through mwinstall.
 * Pre-install stops and deletes the existing service. Post-install installs the service from
 * matlabserver.exe when that file exists and patches four demo pages. Uninstall stops and deletes
 * it, and preMatlabInstall lets the main product stop it first.
 */
package com.mathworks.installer;

import java.io.File;
import java.text.MessageFormat;

public final class MATLAB_Web_Server implements MathworksProduct
{
	public boolean preInstall(final String productName)
	{
        // Proceeds only if stop returns 0 and delete returns zero or more; any other stop result
        // blocks the install without trying the delete.
        if (mwinstall.StopWebSrvService() == 0)
        {
            return (mwinstall.DeleteWebSrvService() >= 0);
        }

        return false;
	}

	public boolean postInstall(final String productName)
	{
		//MATLAB Web Server specific additional installation & cleanup
        String installPath = util.getDestinationPath();
    	String matlabServerPath = new StringBuffer().append(installPath).append("webserver\\bin\\win32\\matlabserver.exe").toString();
        File matlabServerFile = new File(matlabServerPath);

        if (matlabServerFile.exists())
        {
            mwinstall.InstallWebSrvService(matlabServerPath);
        }
        else
        {
            // The install path becomes argument 0 of the resource message pattern.
            Object[] patternArguments = {installPath};
            MessageBox.errorAlert(Installer.getInstance().getResources().getString("matlabserver.title"),
                                  new MessageFormat(Installer.getInstance().getResources().getString("matlabserver.message")).format(patternArguments),
                                  99);
        }

        // Runs whether or not the service was installed, and postInstall returns true in both
        // cases.
        fixMatweb(new StringBuffer().append(installPath).append("toolbox\\webserver\\wsdemos\\webmagic1.html").toString());
        fixMatweb(new StringBuffer().append(installPath).append("toolbox\\webserver\\wsdemos\\peaksplot.html").toString());
        fixMatweb(new StringBuffer().append(installPath).append("toolbox\\webserver\\wsdemos\\webstock.html").toString());
        fixMatweb(new StringBuffer().append(installPath).append("toolbox\\webserver\\wsdemos\\index.html").toString());

        return true;

	}

    static void preMatlabInstall()
    {
        // Stops the service only when the existence check returns 0, and unlike preInstall never
        // deletes it.
        if (mwinstall.WebSrvServiceExists() == 0)
        {
            mwinstall.StopWebSrvService();
        }
    }

    private static void fixMatweb(final String strFile)
    {
        File fileToFix = new File(strFile);

        // Missing files are skipped; existing ones are made writable before the text replacement.
        if (fileToFix.exists())
        {
			util.setFileWriteable(fileToFix, true);
            mwinstall.ReplaceFileText(strFile, "cgi-bin/matweb", "cgi-bin/matweb.exe");
        }
    }

    public void uninstall(final String productName)
    {
        // Return codes are ignored, so the delete is tried even if the stop fails.
        mwinstall.StopWebSrvService();
        mwinstall.DeleteWebSrvService();
	}
}
