/*
 * Product 73 keeps the default product behaviour: its post-install and uninstall hooks only hand
 * over to MWProductDefault and add no steps of their own.
 */
package com.mathworks.installer.product;

public final class CodeComposerStudio extends MWProductDefault
{
    private static final long serialVersionUID = 7857810802348360044L;
    public static final int PRODUCT_NUMBER = 73;
    public CodeComposerStudio() {
        super(PRODUCT_NUMBER);
    }
    
    /**
     * Post Installation actions 
     * @return boolean 
     */
    public boolean postInstall() {
        return super.postInstall();
    }
    
    /**
     * Uninstall actions
     */
    public void uninstall(){
        super.uninstall();
    }
}
