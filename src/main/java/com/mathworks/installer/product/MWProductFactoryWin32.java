/*
 * Checks three 32-bit-specific product numbers before the shared Windows mapping. The singleton
 * holder picks this factory when the architecture string is win32.
 */
package com.mathworks.installer.product;

/**
 * MWProductFactoryWin32. 
 * 
 * Handles win32-specific products from com.mathworks.installer.product.
 *
 */
final class MWProductFactoryWin32 extends MWProductFactoryWin {
    
    protected MWProduct i_createProduct(final int productNumber) {
        
        // Numbers 80, 93 and 94 stop here. Any other number, such as 1, falls through to
        // MWProductFactoryWin.
        switch (productNumber) {
        case 80:
            return new DistributedComputingToolboxWin32();
        case SimulinkVerificationAndValidationWin32.PRODUCT_NUMBER:
            return new SimulinkVerificationAndValidationWin32();   
        case 94:
            return new MATLABDistributedComputingEngineWin32();     
        default:    
            return super.i_createProduct(productNumber);

        } 
    }
    
}
