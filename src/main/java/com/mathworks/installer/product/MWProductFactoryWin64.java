/*
 * Checks the 64-bit variants of products 80, 93 and 94 before the shared Windows mapping. The
 * singleton holder picks this factory when the architecture string is win64.
 */
package com.mathworks.installer.product;

/** 
 * MWProductFactoryWin64. 
 * 
 * Handles win64-specific products from com.mathworks.installer.product.
 * 
 */
final class MWProductFactoryWin64 extends MWProductFactoryWin {
    
    /** {@inheritDoc} */
    protected MWProduct i_createProduct(final int productNumber) {
        
        // Any number not matched here passes through super to MWProductFactoryWin, and from there
        // to its parent.
        switch (productNumber) {
            case 80:
                return new DistributedComputingToolboxWin64();   
            case SimulinkVerificationAndValidationWin64.PRODUCT_NUMBER:
                return new SimulinkVerificationAndValidationWin64();   
            case 94:
                return new MATLABDistributedComputingEngineWin64();     
            default:    
                return super.i_createProduct(productNumber);

        } 
    }    
}
