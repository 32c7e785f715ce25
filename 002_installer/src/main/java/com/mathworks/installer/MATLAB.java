/*
 * MATLAB product hooks: before install the web server service is stopped. After install, dongle
 * drivers are set up when needed, COM components are registered and mex.bat gets the real install
 * path. Uninstall undoes the registrations and the system path entry.
 */
package com.mathworks.installer;

final class MATLAB implements MathworksProduct
{
    public boolean preInstall()
    {
        MATLAB_Web_Server.preMatlabInstall();
        return true;
    }

    public boolean postInstall()
    {
        String destinationDirectory = util.getDestinationPath();

        if (licenseUtil.isDongle())
        {
			// A failed dongle install returns false before any component is registered.
			if (!licenseUtil.InstallDongles())
				return false;
        }

        // The destination path is joined straight onto "bin\\...", so it must end with a
        // backslash.
        util.RegisterOcxs(destinationDirectory + "bin\\win32\\" + "*.ocx");
        util.RegisterOcxs(destinationDirectory + "toolbox\\matlab\\audiovideo\\private\\MatlabDataSink.dll");
        util.RegisterOcxs(destinationDirectory + "toolbox\\matlab\\audiovideo\\private\\MatlabDataSource.dll");

        // Hard-codes the install root in place of the variable, e.g. destination "C:\matlab\"
        // gives "set MATLAB=C:\matlab\".
        mwinstall.ReplaceFileText(destinationDirectory + "bin\\win32\\mex.bat", "set MATLAB=%MATLAB%",
                                  "set MATLAB=" + destinationDirectory);

        return true;
    }

    public void uninstall()
    {
        final String MAIN_DIRECTORY = util.getDestinationPath();

        util.unRegOLEServer();

        util.UnRegisterOcxs(MAIN_DIRECTORY + "bin\\win32\\" + "*.ocx");
        util.UnRegisterOcxs(MAIN_DIRECTORY + "toolbox\\matlab\\audiovideo\\private\\MatlabDataSink.dll");
        util.UnRegisterOcxs(MAIN_DIRECTORY + "toolbox\\matlab\\audiovideo\\private\\MatlabDataSource.dll");
        util.removeBinFromSystemPath();
    }
}
