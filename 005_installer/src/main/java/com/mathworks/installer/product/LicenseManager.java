package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.licenseUtil;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

/* -----------------------------------------------------------------------
 * MWProduct for LicenseManager, PRODUCT_NUMBER of 0
 * 
 */
public final class LicenseManager extends MWProductDefault {
    
    /**
     * Product number 0 marks the license manager, and isLicenseManager() is overridden to return
     * true.
     */
    public static final int PRODUCT_NUMBER = 0;
    public LicenseManager() {
		super(PRODUCT_NUMBER);
    }

    @Override
    public boolean isLicenseManager() {
        return true;
    }
    
    // 
    // For silent installs the LicenseManager counts as selected only
    // when LM files are requested and we are on a network; otherwise
    // the regular selection state is used.
    @Override
    public boolean isSelected() {
        boolean result = false;
        
        Installer installer = Installer.getInstance();
        // In silent mode super.isSelected() is never consulted, and both conditions must hold.
        if (!installer.isInteractive()) {
            // For silent installs use Install_LM property logic
            if (util.getInstallLmFiles() && licenseUtil.isNetwork()) {
                result = true; // only LM files are installed
            }
        } else {
            result = super.isSelected();
        }
        return result;
    }
    
    /* preInstall for LicenseManager to stop a running license
     * manager service.
    */
    @Override
    public boolean preInstall() {
    	// A negative result from findandStopFlex aborts the install. Zero or above lets it
    	// proceed.
    	return (licenseUtil.findandStopFlex() >= 0);
    }

    /* uninstall for LicenseManager to remove any running license
     * manager service
    */
    @Override
    public void uninstall() {
        
        // Find and remove the service for this license server
        WIResourceBundle res = Installer.getInstance().getResources();
        // This is only an initial capacity. The service calls below leave status text here, and a
        // later alert may show it.
        StringBuffer msgBuf = new StringBuffer(260);
        
	    // A result of 1 means the service exists. Any other value skips service removal entirely.
	    if (mwinstall.FlexServiceExists(util.getFlexPath() + "lmgrd.exe", msgBuf) == 1) {
            // The service has to be stopped before it can be removed.
            int returnValue = WIOptionPane.show(Installer.getInstance(),
                                   res.getString("uninstall.service"),
                                   res.getString("uninstall.lm"),
                                   3,
                                   0);
           // Without interaction the answer is ignored and removal always proceeds. Answer 0 means
           // the user agreed.
           if (!Installer.getInstance().isInteractive() || returnValue == 0){
               // silent mode or the user agreed, so remove the service
               int stopped = mwinstall.StopFlexService(msgBuf);
       		   // Deletion is only tried after a successful stop (1). A delete result of 0 shows
       		   // the text left in msgBuf.
       		   if (stopped == 1) {
                   int deleted = mwinstall.DeleteFlexService(msgBuf);
                   if (deleted == 0) {
                       WIOptionPane.show(Installer.getInstance(),
                                         msgBuf.toString(),
                                         res.getString("uninstall.lm"),
                                         1,
                                         2);
                   }
                } else {
                    WIOptionPane.show(Installer.getInstance(),
                			          res.getString("serviceerroralert.notremoved"),
                			          res.getString("uninstall.lm"),
                			          1,
                			          2);
                }
           }
       }
        // Runs whether or not the service was removed.
        super.uninstall();
    }
}
