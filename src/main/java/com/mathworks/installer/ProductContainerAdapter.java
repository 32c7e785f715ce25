/*
 * Forwards each ProductContainerIntf query to the shared container returned by
 * Installer.getProductContainer(), looked up on every call, so the answers, and any selection
 * changes made by getSoftwareProductsToDisplay, belong to that container.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

import java.util.List;

public class ProductContainerAdapter implements ProductContainerIntf
{

    public boolean hasDownloadableProductsAvailable()
    {
        return Installer.getProductContainer().hasDownloadableProductsAvailable();
    }

    public List<MWProduct> getSoftwareProductsToDisplay()
    {
       return Installer.getProductContainer().getSoftwareProductsToDisplay();
    }

    public boolean hasLocalProductsAvailable()
    {
       return Installer.getProductContainer().hasLocalProductsAvailable();
    }

    public boolean hasProductsWithMultipleVersionsAvailable()
    {
       return Installer.getProductContainer().hasProductsWithMultipleVersionsAvailable();
    }

    public int getNumberOfSelected() {
        return Installer.getProductContainer().getNumberOfSelected();
    }

}
