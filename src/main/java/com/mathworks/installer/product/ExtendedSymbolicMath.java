/*
 * Ties the Extended Symbolic Math Toolbox to the Symbolic Math Toolbox. Setting this product's
 * overwrite flag also sets it on each SymbolicMath among the container's software products. Its
 * license-file step writes the Symbolic Math lines instead of its own, through a listed
 * SymbolicMath or a new instance.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;

import java.util.List;

final class ExtendedSymbolicMath extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 16; // Extended Symbolic Math Toolbox

    ExtendedSymbolicMath() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public void setOverwrite(boolean overwrite) {
        super.setOverwrite(overwrite);    
        // The loop has no break, so every SymbolicMath entry is updated. If there are none, only
        // this product's flag changes.
        List<MWProduct> products = 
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
    protected void i_addToLicenseFile(List<StringBuffer> linesToLicense,
                                      String serialNumber,
                                      String installKey,
                                      String hostname,
                                      boolean vendorDaemon,
                                      String hostId) {
        // Add the Symbolic Math Toolbox license feature line instead,
        // through the listed product if present, otherwise through
        // a default instance.
        List<MWProduct> products = 
            Installer.getProductContainer().getSoftwareProducts();
        for(MWProduct product: products) {
            if (product instanceof SymbolicMath) {
                product.addToLicenseFile(linesToLicense, 
                                         serialNumber,
                                         installKey,
                                         hostname,
                                         vendorDaemon,
                                         hostId,
                                         true);
                // Returning after the first match means the lines are added only once, even when
                // the list holds several SymbolicMath entries.
                return;
            }
        }

        // With no SymbolicMath in the list, a newly constructed one writes the lines using the
        // same arguments and the same true flag.
        SymbolicMath symMath = new SymbolicMath();
        symMath.addToLicenseFile(linesToLicense, 
                                 serialNumber,
                                 installKey,
                                 hostname,
                                 vendorDaemon,
                                 hostId,
                                 true);
    }
}
