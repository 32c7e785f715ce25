package com.mathworks.installer;

import java.util.ResourceBundle;

final class Data_Acquisition_Toolbox implements MathworksProduct {
    
    /**
     * Method to perform any prerequisite processing before copying files for
     * this product.
     * 
     * @return True if success; False if failure.
     */
    public boolean preInstall(String initialMessageString) {
        return true;
    }
    
    /**
     * Method to perform any post-install processing: registers the
     * sound DLL of the toolbox.
     * 
     * @return True if success; False if failure.
     */
    public boolean postInstall(String initialMessageString) {
        ResourceBundle res = Installer.getInstance().getResources();
        final String FullDllPath = util.getDestinationPath() +
                "toolbox\\daq\\daq\\private\\mwwinsound.dll";
        if (!util.RegisterOcxs(FullDllPath)) {
            MessageBox.warningAlert( res.getString("daq.alerttitle"),
                    res.getString("daq.alertmsg2"), 99);
            return(false);
        }
        return(true);
    }
    
    /**
     * Method to uninstall this MathWorks Product.
     */
    public void uninstall(String targetPath) {
        final String FullDllPath = util.getDestinationPath() +
        "toolbox\\daq\\daq\\private\\mwwinsound.dll*" ;
        util.UnRegisterOcxs(FullDllPath);
    }
}
