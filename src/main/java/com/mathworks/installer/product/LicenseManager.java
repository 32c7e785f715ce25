/*
 * Controls the license manager service around install and uninstall. Installation may proceed only
 * when stopping it reports a non-negative code. Uninstall looks for the service behind lmgrd.exe,
 * shows a dialog, stops and deletes the service, and shows a message when either step fails.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.licenseUtil;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.WIOptionPane;

public final class LicenseManager extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 0;
    public LicenseManager() {
        super(PRODUCT_NUMBER);
    }

    public boolean preInstall() { 
      // A negative result from findandStopFlex makes preInstall return false; zero and above allow
      // installation.
      return licenseUtil.findandStopFlex() >= 0 ? true : false;
    }
    
    public void uninstall(){
        InstUtilResourceBundle msgs = Installer.getInstance().getResources();
        // One buffer with capacity 260 is handed to FlexServiceExists, StopFlexService and
        // DeleteFlexService in turn. Its text is shown when deletion returns 0.
        StringBuffer arguments=new StringBuffer (260);
        if(mwinstall.FlexServiceExists(util.getFlexPath()+"lmgrd.exe",arguments)==1) {
            int result=WIOptionPane.show(Installer.getInstance(),
                  msgs.getString("uninstall.service"), 
                  msgs.getString("uninstall.lm"), 
                  3,
                  0);
        
            // When the installer is not interactive, the dialog result is ignored and the service
            // is stopped. Interactively, it goes ahead only when the dialog returned 0.
            if(!Installer.getInstance().isInteractive() || result==0) {
                if(mwinstall.StopFlexService(arguments)==1)
                          {
                          if(mwinstall.DeleteFlexService(arguments)==0)
                              WIOptionPane.show(Installer.getInstance(),   
                              arguments.toString(), 
                              msgs.getString("uninstall.lm"), 
                              1, 
                              2);
                          } 
                else
                       WIOptionPane.show(Installer.getInstance(),   
                          msgs.getString("serviceerroralert.notremoved"), 
                          msgs.getString("uninstall.lm"), 
                          1, 
                          2);
                
            }
        }
        // The default uninstall runs whether or not a service was found or removed.
        super.uninstall();
    }
    
    // In non-interactive mode, selected only when LM files are installed for a network license
    @Override
	public boolean isSelected(){
        if (!Installer.getInstance().isInteractive()){
			return util.getInstallLmFiles() && licenseUtil.isNetwork();
        } else {
            return super.isSelected();   
        }
    }
    
    public boolean isLicenseManager() {
    	return true;
    }
}
