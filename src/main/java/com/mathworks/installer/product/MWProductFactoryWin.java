/*
 * Maps the product numbers that both Windows factories share to their product classes. Numbers not
 * listed here go to the inherited factory method. The Win32 and Win64 subclasses check their own
 * numbers first and reach this method through super.
 */
package com.mathworks.installer.product;

/** 
 * MWProductFactoryWin. 
 * 
 * Handles products from com.mathworks.installer.product for Windows platforms.
 * 
 */
abstract class MWProductFactoryWin extends MWProductFactoryDefault {
    
    protected MWProduct i_createProduct(final int productNumber) {
        
        // This switch runs after any subclass override. A number matched here never reaches the
        // parent factory. An unlisted number, such as 3, falls through to super.i_createProduct.
        switch (productNumber) {
            case 0:
                return new LicenseManager();                
            case 1:
                return new MATLAB();
            case 2:
                return new Simulink();         
            case 28:
                return new MATLABCompiler();
            case 46:
                return new GaugesBlockset();
            case 47:
                return new DataAcquisitionToolbox();
            case XPCTarget.PRODUCT_NUMBER:
                return new XPCTarget();
            case 67:
                return new ExcelBuilder();
            case 68:
                return new ModelBasedCalibrationToolbox();
            case 73:
        	    return new CodeComposerStudio();       
        	case 15:
        	    return new SymbolicMathToolbox();
            case 106:
                return new DotNetBuilder();
            case 104:
                return new Simscape();
            default:    
                return super.i_createProduct(productNumber);

            } 
        }
}
