package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.WIOptionPane;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * SimulinkVerificationAndValidation.  Includes the behavior for product 93
 * on windows; Platforms should extend this class and implement
 * the i_registerOcx and i_unregisterOcx methods to add platform-specific details.
 * 
 * Subclasses of this class:
 * <ul><li> SimulinkVerificationAndValidationWin32 -- handles the 32-bit windows case.</li> 
 * 		   <li> SimulinkVerificationAndValidationWin64 -- handles the 64-bit windows case.</li></ul>.
 * 
 * For any new arch, there should be an accompanying MWProductFactoryNewArch, 
 * which inherits from MWProductFactoryDefault or one of its children, and 
 * creates this product if requested.  
 * 
 * For any new platform, there should be an accompanying MWProductFactoryNewPlatform,
 * which handles the non-arch-specific creation of this and other products
 * from com.mathworks.installer.product
 *
 * 
 */
abstract class SimulinkVerificationAndValidation extends MWProductDefault {
	
	/**
	 * Both platform subclasses share this, and their factories use it as a case label, so it must
	 * stay a constant expression.
	 */
	public static final int PRODUCT_NUMBER = 93;

	/**
	 * This relative wildcard is appended directly to the destination path, which must end in a
	 * separator. For C:\X\ the pattern is C:\X\toolbox\slvnv\reqmgt\private\*.ocx.
	 */
	private static final String sFileList =
        "toolbox" + File.separator + "slvnv" + File.separator + "reqmgt" +
        File.separator +  "private" + File.separator + "*.ocx";
        
	SimulinkVerificationAndValidation() {
		super(PRODUCT_NUMBER);
	}
    
    /** Implemented in the Win32 and Win64 subclasses */
    protected abstract boolean i_registerOcx(final String location);
    
    /** Implemented in the Win32 and Win64 subclasses */
    protected abstract void i_unregisterOcx(final String location);
    
	/** {@inheritDoc} */
    public boolean postInstall() {
    	final String location = util.getDestinationPath();
        final InstUtilResourceBundle resBund = Installer.getInstance().getResources();
        
        // A failed registration warns the user and makes postInstall return false. Success returns
        // true without any message.
        if (!i_registerOcx(location + sFileList)) {
            WIOptionPane.show(Installer.getInstance(), resBund.getString("slvnv.alertmsg"), resBund.getString("ocx.title"), JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
            return false;
        }
        
        return true;
    }
    
    /** {@inheritDoc} */
    public void uninstall() {
    	final String location = util.getDestinationPath();
    	// The unregister result is not checked, so super.uninstall() always runs after it.
    	i_unregisterOcx(location + sFileList);
        super.uninstall();
    }
    
}
