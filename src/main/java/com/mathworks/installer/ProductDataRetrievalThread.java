/*
 * Fetches the products, components, relationships and servers available for the current license
 * and machine architecture from a download web service, on a background thread, and loads them
 * into the installer's shared containers. run() calls the service and stops if displayErrors
 * reports a fatal error. It then processes components, products and relationships in that order,
 * because relationship ids are rewritten through the id map that processProducts fills. success()
 * and getServerArray() report the outcome once the thread has finished; they stay false and null
 * if any step fails.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WebServiceThread;
import com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfError;
import com.mathworks.mlwebservices.dws.v2.gen.GetSoftwareProductInfoByLicenseAndArchitecturesReturn;
import com.mathworks.mlwebservices.dws.v2.gen.Relationship;
import com.mathworks.mlwebservices.dws.v2.gen.Server;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareLicense;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProduct;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProductComponent;

import javax.swing.JOptionPane;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDataRetrievalThread extends WebServiceThread {
    private static final int INITIAL_CAPACITY = 128;
    private static final String FATAL = "FATAL";
    private Server[] serverArray;
    private DownloadWebServiceV2 binding;
    private boolean success;
    /**
     * Maps each product id sent by the service to the local id built in processProducts;
     * processRelationships reads it, so products must be processed first.
     */
    private Map<String, String> idMap;

    ProductDataRetrievalThread(DownloadWebServiceV2 bind) {
        super(Installer.getInstance(), "dws.title", "dws.verify");
        binding = bind;
        setName("ProductDataRetrievalThread");
    }

    public void run() {
        super.run();
        Installer installer = Installer.getInstance();
        String securityToken = installer.getAccount().getSecurityToken();
        String release = util.getExtendedRelease();
        String licenseNumber = licenseUtil.getLicenseNumber();
        String architecture = util.getArch();
        // The service accepts several architectures, but only the current machine's is requested.
        String[] architectures = new String[]{architecture};
        InstUtilResourceBundle rb = installer.getResources();
        String clientString = installer.getClientString();
        GetSoftwareProductInfoByLicenseAndArchitecturesReturn retVal;
        try {
            retVal = binding.getSoftwareFromLicenseandArch(securityToken, release, licenseNumber, architectures, clientString);
            // A false result means a FATAL error was reported; displayErrors has already called
            // finish(), so returning here leaves success false.
            if (!displayErrors(retVal)) {
                return;
            }

            processComponents(retVal);

            processProducts(retVal);

            processRelationships(retVal);

            // The server list is stored only after all three processing steps succeed.
            serverArray = retVal.getServers().getItem();

        } catch (Throwable e) {
            String title = rb.getString("dws.error.title");
            WIOptionPane.show(installer, rb.getString("dws.error.connect"), title, JOptionPane.ERROR_MESSAGE, -1);
            installer.logInfo(util.getStackTrace(e));
            finish();
            return;
        }
        success = true;
        finish();
    }

    private static void processComponents(GetSoftwareProductInfoByLicenseAndArchitecturesReturn retVal) {
        // Update internal list of Components.
        SoftwareProductComponent[] components = retVal.getAllComponents().getItem();
        ComponentContainer componentContainer = Installer.getComponentContainer();
        // A null item array adds nothing and is not an error.
        if (components != null) {
            for (SoftwareProductComponent component : components) {
                InstallerComponent product = new InstallerComponent(component);
                componentContainer.addComponent(product);
            }
        }
    }

    private void processProducts(GetSoftwareProductInfoByLicenseAndArchitecturesReturn retVal) {
        // Update internal list of Products.
        SoftwareProduct[] products = retVal.getAllSoftwareProducts().getItem();
        ProductContainer productContainer = Installer.getProductContainer();
        // Recreated on every call, so mappings from an earlier run are discarded.
        idMap = new HashMap<String, String>();
        if (products != null) {
            List<SoftwareProduct> productList = new ArrayList<SoftwareProduct>(INITIAL_CAPACITY);
            productList.addAll(Arrays.asList(products));
            boolean isGroup = isGroup(retVal);
            for (SoftwareProduct product : productList) {
                MWProduct p = MWProductFactory.createProduct(product);
                String origId = p.getUniqueId();
                int productNumber = p.getProductNumber();
                // For example, product number 12 with filtered legal name Foo and version 2.1
                // becomes "Local::12::Foo::2.1". Products sharing all three values get the same
                // local id.
                String newId = "Local::" + String.valueOf(productNumber) + "::" +
                        p.getLegalNameFiltered() + "::" + p.getVersionNumber();
                p.setUniqueId(newId);
                idMap.put(origId, newId);

                // The id is mapped before this filter, so products left out of the container can
                // still be resolved in relationships.
                if (isGroup) {
                    // Group Licenses
                    if (licenseUtil.isInPLP(productNumber))
                        // Make sure product is part of plp
                        productContainer.addProduct(p);
                } else {
                    // Individual Licenses
                    if (!"0".equalsIgnoreCase(p.getEntitlementStatus())) {
                        // For individual licenses, every entitled product is recorded in the PLP
                        // array; for group licenses, the existing PLP decides membership instead.
                        licenseUtil.addToPLPArray(productNumber);
                        productContainer.addProduct(p);
                    }
                }
            }
            // Runs once, after every product has been added, so the selection and duplicate pass
            // sees the whole list.
            productContainer.resetSelection();
            productContainer.unSelectDuplicates();
        }
    }

    private void processRelationships(GetSoftwareProductInfoByLicenseAndArchitecturesReturn retVal) {
        // Update internal list of Relationships.
        // Retrieve related products.
        Relationship[] relationships = retVal.getAllRelationships().getItem();
        RelationshipContainer relationshipContainer = Installer.getRelationshipContainer();
        if (relationships != null) {
            for (Relationship relationship : relationships) {
                String relatedProductID = relationship.getRelatedSoftwareProduct();
                // Related ids with no mapping are kept as sent, and the relationship is added
                // either way.
                if (idMap.containsKey(relatedProductID)) {
                    relationship.setRelatedSoftwareProduct(idMap.get(relatedProductID));
                }
                relationshipContainer.addRelationship(relationship);
            }
        }
    }

    /**
     * Returns true if any license has type "GP", compared case-insensitively; the loop does not
     * stop at the first match, and a null license array gives false.
     */
    private static boolean isGroup(GetSoftwareProductInfoByLicenseAndArchitecturesReturn retVal) {
        boolean isGroup = false;
        SoftwareLicense[] softwareLicenses = retVal.getLicenses().getItem();
        if (softwareLicenses != null) {
            for (SoftwareLicense softwareLicense : softwareLicenses) {
                String licType = softwareLicense.getLicenseType();
                if ("GP".equalsIgnoreCase(licType)) {
                    isGroup = true;
                }
            }
        }
        return isGroup;
    }

    boolean success() {
        return success;
    }

    Server[] getServerArray() {
        return serverArray;
    }

    private boolean displayErrors(GetSoftwareProductInfoByLicenseAndArchitecturesReturn componentDetailsReturn) {
        // This local variable shadows the field of the same name, which this method never changes.
        boolean success = true;
        ArrayOfError arrayOfError = componentDetailsReturn.getErrors();
        if (arrayOfError != null) {
            com.mathworks.mlwebservices.dws.v2.gen.Error[] errors = arrayOfError.getError();
            for (int i = 0; errors != null && i < errors.length; i++) {
                com.mathworks.mlwebservices.dws.v2.gen.Error error = errors[i];
                String code = error.getCode();
                // Errors with codes 5008 and 5009 are skipped entirely: no dialog is shown and
                // they never count as fatal.
                if (!"5009".equalsIgnoreCase(code) && !"5008".equalsIgnoreCase(code)) {
                    displayError(error);
                    // Non-fatal errors are shown, but processing continues; each fatal error calls
                    // finish() again and forces a false result.
                    if ("FATAL".equalsIgnoreCase(error.getSeverity())) {
                        finish();
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    private static void displayError(com.mathworks.mlwebservices.dws.v2.gen.Error error) {
        InstWizard installer = Installer.getInstance();
        InstUtilResourceBundle rb = installer.getResources();
        String message = rb.getString("error.msg");
        // The message pattern receives the error code as argument 0 and the description as
        // argument 1.
        WIOptionPane.show(installer, new MessageFormat(message).format(new Object[]{error.getCode(), error.getDescription()}), rb.getString("error.title"), JOptionPane.ERROR_MESSAGE, -1);
    }
}
