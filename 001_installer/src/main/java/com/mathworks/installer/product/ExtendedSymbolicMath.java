package com.mathworks.installer.product;

import com.mathworks.installer.Installer;

import java.util.ArrayList;

final class ExtendedSymbolicMath extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 16; // Extended Symbolic Math Toolbox

    ExtendedSymbolicMath() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public void setOverwrite(boolean overwrite) {
        super.setOverwrite(overwrite);    
        MWProduct[] products = 
            Installer.getProductContainer().getSoftwareProducts();
        // Set overwrite on the Symbolic Math Toolbox if the product
        // exists.
        for (MWProduct product: products) {
            if (product instanceof SymbolicMath) { 
                product.setOverwrite(overwrite);
            }
        }           
    }

    @Override
    protected void i_addToLicenseFile(ArrayList<StringBuffer> linesToLicense,
                                      String addToCurrentLicense,
                                      String extraCode,
                                      String expiration,
                                      boolean isedu,
                                      boolean product_trial,
                                      String all_feats) {
        // Add the Symbolic Math Toolbox license feature line instead,
        // through the listed product if present, otherwise through
        // a default instance.
        MWProduct[] products = 
            Installer.getProductContainer().getSoftwareProducts();
        for(MWProduct product: products) {
            if (product instanceof SymbolicMath) {
                product.addToLicenseFile(linesToLicense, 
                                         addToCurrentLicense,
                                         extraCode,
                                         expiration,
                                         isedu,
                                         product_trial,
                                         all_feats,
                                         true);
                return;
            }
        }

        SymbolicMath symMath = new SymbolicMath();
        symMath.addToLicenseFile(linesToLicense, 
                                 addToCurrentLicense,
                                 extraCode,
                                 expiration,
                                 isedu,
                                 product_trial,
                                 all_feats,
                                 true);
    }
}
