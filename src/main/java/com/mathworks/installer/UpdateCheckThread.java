/*
 * Asks the download web service which licensed products have newer or extra software, and turns
 * the answer into two name lists stored through util. checkForUpdates calls startAndWait. run then
 * builds the request from the license product list (setUpBitVers), fetches and sorts the results
 * (getWebData), sorts them into new and updated (createLists) and calls finish. Callers read the
 * outcome through couldNotConnect, noWebButNewProds and newOrUpdatedProductsAvailable.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.WebServiceThread;
import com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2;
import com.mathworks.mlwebservices.dws.v2.gen.BitVer;
import com.mathworks.mlwebservices.dws.v2.gen.Software;
import com.mathworks.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class UpdateCheckThread extends WebServiceThread {
    /**
     * Starts true. It is cleared when no connected service exists or getWebData fails, and
     * createLists then only looks for products that are missing locally.
     */
    private boolean fIsValid = true;
    private List<MWProduct> fSoftwareList = 
    	new ArrayList<MWProduct>(INITIAL_CAPACITY);
    private BitVer[] fBitVers;
    private boolean fNoWebButNewProds, fNewOrUpdatedProductsAvailable;
    private static final int INITIAL_CAPACITY = 128;

    /**
     * Create and name the thread.
     */
    UpdateCheckThread() {
        super(Installer.getInstance(), "dws.title", "dws.check");
        setName("UpdateCheckThread"); //$NON-NLS-1$
    }

    void checkForUpdates() {
        startAndWait();
    }

    @Override
    public void run() {
        super.run();

        setUpBitVers();
        DownloadWebServiceV2 ds =
            DownloadServiceWrapper.getDownloadsWebService();
        
        // Without a connected service createLists is skipped, so util's new and updated lists are
        // left untouched.
        if (ds != null && ds.isConnected()) {

            // Ask the web service for updated software and build the product lists
            getWebData(ds);
            createLists();
        } else {
            fIsValid = false;
        }
        
        finish();
    }

    private void getWebData(DownloadWebServiceV2 downloadWebService) {
        try {
            Collection<Software> data = null;
            int size = 0;

            if (downloadWebService != null) {
                String arch = util.getArch();
                String language = getApp().getClientString();

                data = downloadWebService.getUpdatedSoftwareFromListandArch(fBitVers, 
                                                                            arch, language);
            }

            if (data != null)
                size = data.size();

            List<MWProduct> products = new ArrayList<MWProduct>(size);

            // A non-empty answer marks products as available. An empty or missing answer, when no
            // MATLAB installer product is present, still yields one entry: product number 1, named
            // MATLAB, at the current MATLAB version.
            if (data != null && size > 0) {
                fNewOrUpdatedProductsAvailable = true;
                for (Software software : data) {
                    products.add(MWProductFactory.createProduct(software));
                }

                // No updates returned: if no MATLAB product is present,
                // add MATLAB to the list.
            } else if (Installer.getProductContainer().getLatestMatlabInstallerProduct() == null) {
                fNewOrUpdatedProductsAvailable = true;
                MWProduct product =
                    MWProductFactory.createProduct(1);

                product.setLegalName("MATLAB");  //$NON-NLS-1$
                product.setVersionNumber(util.getMATLABVersionString());
                products.add(product);
            }
            
            // Sort software list.
            java.util.Collections.sort(products);
            
            fSoftwareList = products;
        } catch (Throwable ex) {
            fIsValid = false;
        }
    }

    /**
     * Each fetched product is compared with the selected licensed product of the same number. For
     * example, web version 2.1 against local 2.0 compares positive, so the name goes into the
     * updated list. Equal or lower versions are dropped, and a product with no local match goes
     * into the new list. Each name is followed by the platform line separator.
     */
    private void createLists() {
        StringBuffer prodNameStr = new StringBuffer(INITIAL_CAPACITY);
        StringBuffer updateProdNameStr = new StringBuffer(INITIAL_CAPACITY);
        for (MWProduct prod : fSoftwareList) {
            MWProduct cdItem = getCDItem(prod.getProductNumber());
            boolean isProdInPLP = (cdItem != null);
            if (fIsValid) {
                String name = prod.getLegalName();
                String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
                if (isProdInPLP) {
                    int cmp = VersionUtils.compareVersionNumbers(
                        prod.getVersionNumber(), cdItem.getVersionNumber());
                    if (cmp > 0) {
                        updateProdNameStr =
                            updateProdNameStr.append(name).append(newLine);
                    }
                } else {
                    prodNameStr = prodNameStr.append(name).append(newLine);
                }
            } else if (!isProdInPLP) {
                // Reached only when fIsValid is false. The first product with no local match sets
                // the flag and ends the scan.
                fNoWebButNewProds = true;
                break;
            }
        }
        util.setNewProds(prodNameStr.toString());
        util.setUpdatedProds(updateProdNameStr.toString());
    }

    /**
     * Returns the first product with this number that is both selected and in the license list, or
     * null if there is none.
     */
    private static MWProduct getCDItem(int prodNum) {
        MWProduct cdItem = null;
        List<MWProduct> list =
            Installer.getProductContainer().getProductsByProductNumber(prodNum);

        for (MWProduct prod : list) {
            int prodNumber = prod.getProductNumber();
            if (prod.isSelected() && licenseUtil.isInPLP(prodNumber)) {
                cdItem = prod;
                break;
            }
        }

        return cdItem;
    }

    boolean couldNotConnect() {
        return !fIsValid;
    }

    /**
     * Builds one request entry for each nonzero product number in the license list. The version is
     * the highest among that number's disk-1 products, starting from "0". For example, disk-1
     * versions 1.2 and 1.4 plus a disk-2 version 2.0 give 1.4. A null list, or an empty list for
     * product 1, uses the MATLAB version string instead, while other empty lists keep "0".
     */
    private void setUpBitVers() {
        List<BitVer> bitVers = new ArrayList<BitVer>(INITIAL_CAPACITY);
        ProductContainer cont = Installer.getProductContainer();
        for (Integer prodNum : licenseUtil.getPLPList()) {
            int product = prodNum.intValue();
            BitVer bitVer = new BitVer();
            if (product != 0) {
                bitVer.setBitNumber(product);
                String version = "0";
                List<MWProduct> products = cont.getProductsByProductNumber(product);
                if (products != null &&
                        (!products.isEmpty() || product != 1)) {
                    // Get max version number
                    for (MWProduct prod : products) {
                        String newVersion = prod.getVersionNumber();
                        int cmp = VersionUtils.compareVersionNumbers(newVersion, version);
                        // Ensure that the version of the first disk is used
                        if ((cmp > 0) && (prod.getDiskNumber() == 1)) {
                            version = newVersion;
                        }
                    }
                } else {
                    version = util.getMATLABVersionString();
                }
                bitVer.setVersion(version);
                bitVers.add(bitVer);
            }
        }
        fBitVers = bitVers.toArray(new BitVer[bitVers.size()]);
    }

    /**
     * Whether the web data could not be retrieved while products not
     * in the license were found.
     *
     * @return boolean
     */
    boolean noWebButNewProds() {
        return fNoWebButNewProds;
    }

    boolean newOrUpdatedProductsAvailable() {
        return fNewOrUpdatedProductsAvailable;
    }
}
