/*
 * Install hooks for the main product: stop a running web server service before install, set up
 * dongles when needed and register OCX controls and two audio-video DLLs afterwards, and on
 * uninstall unregister them plus the OLE server and remove bin from the system path.
 */
package com.mathworks.installer;

final class MATLAB implements MathworksProduct
{
	public boolean preInstall(final String productName)
	{
        MATLAB_Web_Server.preMatlabInstall();
		return true;
	}

	public boolean postInstall(final String productName)
	{
		//Install dongles if needed, then register ocx's and DLLs.
		String installPath = util.getDestinationPath();

		if (licenseUtil.isDongle())
		{
			licenseUtil.InstallDongles();
		}

        // Paths are joined without a separator; a destination of C:\M\ gives C:\M\bin\win32\*.ocx.
        util.RegisterOcxs(new StringBuffer().append(installPath).append("bin\\win32\\*.ocx").toString());
    	util.RegisterOcxs(new StringBuffer().append(installPath).append("toolbox\\matlab\\audiovideo\\private\\MatlabDataSink.dll").toString());
    	util.RegisterOcxs(new StringBuffer().append(installPath).append("toolbox\\matlab\\audiovideo\\private\\MatlabDataSource.dll").toString());

		return true;
	}

	public void uninstall(final String productName)
	{
		String matlabDir = util.getDestinationPath();

    	util.unRegOLEServer();
        util.UnRegisterOcxs(new StringBuffer().append(matlabDir).append("bin\\win32\\*.ocx").toString());
        util.UnRegisterOcxs(new StringBuffer().append(matlabDir).append("toolbox\\matlab\\audiovideo\\private\\MatlabDataSink.dll").toString());
        util.UnRegisterOcxs(new StringBuffer().append(matlabDir).append("toolbox\\matlab\\audiovideo\\private\\MatlabDataSource.dll").toString());

		util.removeBinFromSystemPath();

	}
}
