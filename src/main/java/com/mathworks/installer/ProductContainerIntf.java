package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

import java.util.List;

/**
 * This interface represents the part of the ProductContainer features
 * required for deciding what parts of the GUI to display, and what
 * parts are used by plugins.
 */
public interface ProductContainerIntf {

    /**
     * Determine whether any displayed product has to be downloaded.
     *
     * @return true if there are downloadable products.
     */
    boolean hasDownloadableProductsAvailable();


    /**
     * Gets a list of items to be displayed in the MatlabProduct table,
     * based on entitlements.
     *
     * @return the list of MWProduct items
     */
    public List<MWProduct> getSoftwareProductsToDisplay();

    /**
     * Determine whether there are products to be installed from a local
     * source, (as opposed to being downloaded).
     *
     * @return true if there are products available from a local resource.
     */
    public boolean hasLocalProductsAvailable();

    /**
     * Determine whether there are multiple versions available of any
     * of the products which have been provided.
     *
     * @return true if any displayed product is not the latest version.
     */
    public boolean hasProductsWithMultipleVersionsAvailable();


    /**
     * Count the number of product selections which are active.
     * @return the number of active selections.
     */
    public int getNumberOfSelected();

}
