/*
 * Fetches the products, components, relationships and servers that the web service offers for the
 * current license and architecture, and loads them into the installer's shared containers. run
 * first gets a security context from the stored credentials, then requests the software for the
 * extended release and license number. Product ids are replaced by local ids, and relationships
 * are rewritten through an old-to-new id map so they point at those local ids. A missing context,
 * a login error, a fatal response error or any thrown exception shows a dialog and ends the run
 * through finish with success left false.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WebServiceThread;
import com.mathworks.mlwebservices.AvailableProductsService;
import com.mathworks.mlwebservices.productversions.Relationship;
import com.mathworks.mlwebservices.productversions.Server;
import com.mathworks.mlwebservices.productversions.SoftwareLicense;
import com.mathworks.mlwebservices.productversions.SoftwareProduct;
import com.mathworks.mlwebservices.productversions.SoftwareProductComponent;
import com.mathworks.mlwebservices.productversions.SoftwareProductInfoResponseContainer;
import com.mathworks.mlwebservices.productversions.WSSecurityContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend thread to retrieve the list of available products
 */
public class ProductDataRetrievalThread extends WebServiceThread {
    /**
     * Only the starting size of the product list; the list still grows past it.
     */
    private static final int INITIAL_CAPACITY = 128;

    /**
     * Severity value, compared ignoring case, that stops the run once its error has been shown.
     */
    private static final String FATAL = "FATAL";

    private AvailableProductsService binding;
    private final String username;
    private final String password;
    /**
     * Set true only at the end of run, after every step passed without an early return or
     * exception.
     */
    private boolean success = false;
    /**
     * Static, so it is shared by all instances; it starts as an empty array and is replaced by
     * whatever getServers returns near the end of a run.
     */
    private static Server[] serverArray = new Server[0];

    /**
     * Constructor
     *
     * @param binding  Access to service
     * @param username Username to service
     * @param password Password to service
     */
    ProductDataRetrievalThread(
            AvailableProductsService binding,
            String username,
            String password) {
        super(Installer.getInstance(), "dws.title", "dws.verify");
        this.binding = binding;
        this.username = username;
        this.password = password;
        this.setName("ProductDataRetrievalThread");
    }

    @Override
    public void run() {
        // The base class run is called before any service call is made.
        super.run();

        try {
            // The service takes an array of architectures, so a one-element array is used and only
            // the current architecture is requested.
            final String archs[] = new String[1];
            final ProductContainer productContainer = Installer.getProductContainer();
            final ComponentContainer componentContainer = Installer.getComponentContainer();
            final RelationshipContainer relationshipContainer = Installer.getRelationshipContainer();

            WSSecurityContext wssc;
            com.mathworks.mlwebservices.productversions.Error error;
            SoftwareProduct[] products;
            SoftwareProductComponent[] components;
            Relationship[] relationships;
            SoftwareProductInfoResponseContainer softprodinfo;

            final String client = "Installer";
            final Locale locale = Locale.getDefault();
            final String language = locale.toString();

            final AvailableProductsService binding = this.binding;

            // login
            wssc = binding.getSecurityContext(username, password, client, language);
            // A null context gets a generic error dialog, while a context that carries an error
            // gets that error's code and description; both paths call finish and leave success
            // false.
            if (wssc != null) {
                error = wssc.getError();
                if (error != null) {
                    displayError(error);
                    finish();
                    return;
                }
            } else {
                final InstWizard iw = Installer.getInstance();
                final WIResourceBundle res = iw.getResources();
                final String statusTitle = res.getString("dws.error.title");
                final String statusMsg = res.getString("dws.error.text");
                WIOptionPane.show(iw, statusMsg, statusTitle, 0, -1);
                finish();
                return;
            }

            archs[0] = util.getArch();
            String licenseNumber = licenseUtil.getLicenseNumber();

            // The release argument is 'R' joined to the extended release as a string, for example
            // an extended release of "X" is sent as "RX".
            softprodinfo = binding.getSoftwareFromLicenseandArch(wssc, 'R' + util.getExtendedRelease(),
                    licenseNumber, archs, client, language);

            com.mathworks.mlwebservices.productversions.Error[] errors = softprodinfo.getErrors();
            // Errors are checked in order, and the null test lets a response without errors pass.
            // Codes 5009 and 5008 are skipped with no dialog. Any other error is shown, and only
            // one with FATAL severity stops the run, so after non-fatal errors the data is still
            // loaded.
            for (int i = 0; (errors != null) && (i < errors.length); i++) {
                error = errors[i];
                String code = error.getCode();
                if (!"5009".equalsIgnoreCase(code) && !"5008".equalsIgnoreCase(code)) {
                    displayError(error);
                    if (FATAL.equalsIgnoreCase(error.getSeverity())) {
                        finish();
                        return;
                    }
                }
            }

            //----------------- Get the components ---------------
            components = softprodinfo.getAllComponents();
            // Components are all added, with no filtering, before any product is handled.
            if (components != null) {
                for (int i = 0; i < components.length; i++) {
                    componentContainer.addComponent(new InstallerComponent(components[i]));
                }
            }

            // Maps each product's original unique id to its new local id; exists even if no products are returned.
            Map pMap = new HashMap();

            products = softprodinfo.getAllSoftwareProducts();
            if (products != null) {

                // Initialize a list to hold all the software products obtained from the response
                List productList = new ArrayList(INITIAL_CAPACITY);

                // Convert the array into a List for ease of use
                for (SoftwareProduct product : products) {
                    productList.add(product);
                }

                // The group test is made once for the whole response, so every product takes the
                // same branch below.
                boolean forGroup = isGroup(softprodinfo);

                // For each product assign a local unique id and add it to the container
                // depending on the PLP
                Iterator iter = productList.iterator();
                while (iter.hasNext()) {

                    MWProduct product = MWProductFactory.createProduct((SoftwareProduct) iter.next());
                    String key = product.getUniqueId();

                    // The local id joins product number, filtered legal name and version with
                    // "::"; number 1, name "Alpha" and version "2.0" give "Local::1::Alpha::2.0".
                    // Products that share all three values get the same local id, and pMap maps
                    // each of their original ids to it.
                    String newKey = "Local::" +
                            product.getProductNumber() +
                            "::" +
                            product.getLegalNameFiltered() +
                            "::" +
                            product.getVersionNumber();
                    product.setUniqueId(newKey);
                    // The original id is mapped before any filtering, so relationships are
                    // remapped even for products kept out of the container.
                    pMap.put(key, newKey);

                    // Without a group license, the entitlement status in the response decides, and
                    // an entitled product is both recorded in the PLP array and added. With a
                    // group license, only the existing PLP list decides, and nothing is added to
                    // that list.
                    if (!forGroup) {
                        String entStatus = product.getEntitlementStatus();
                        // if entStatus == "0", the product is neither added to the PLP array
                        // nor to the product container
                        if (!"0".equalsIgnoreCase(entStatus)) {
                            licenseUtil.addToPLPArray(product.getProductNumber());
                            productContainer.addProduct(product);
                        }
                    } else {
                        if (licenseUtil.isInPLP(product.getProductNumber())) {
                            productContainer.addProduct(product);
                        }
                    }
                }

                // Reset product selections.
                productContainer.resetSelection();

                // -- check for dups and clear them if necessary
                productContainer.unSelectDuplicates();
            }

            // Get the relationships, pointing them to the local product ids
            relationships = softprodinfo.getAllRelationships();
            // Each relationship is added whether or not its related id was found in pMap; ids not
            // found are kept as they came.
            if (relationships != null) {
                for (int i = 0; i < relationships.length; i++) {
                    Relationship rel = relationships[i];
                    String relatedSoftwareProduct = rel.getRelatedSoftwareProduct();
                    if (pMap.containsKey(relatedSoftwareProduct)) {
                        rel.setRelatedSoftwareProduct((String) pMap.get(relatedSoftwareProduct));
                    }
                    relationshipContainer.addRelationship(rel);
                }
            }

            // Keep the server list
            serverArray = softprodinfo.getServers();

        } catch (Throwable ex) {
            // Anything thrown in the try block ends up here: a connect-error dialog is shown, the
            // stack trace goes to the debug log, and success stays false.
            final InstWizard iw = Installer.getInstance();
            final WIResourceBundle res = iw.getResources();
            final String statusTitle = res.getString("dws.error.title");
            final String statusMsg = res.getString("dws.error.connect");
            WIOptionPane.show(iw, statusMsg, statusTitle, 0, -1);
            util.debugLevelZero(util.getStackTrace(ex));
            finish();
            return;
        }

        // Reached only when the try block ran to its end without returning early.
        success = true;
        finish();
    }

    /**
     * Returns true as soon as any license in the response has type "GP", compared ignoring case; a
     * null or empty license array gives false.
     */
    private static boolean isGroup(final SoftwareProductInfoResponseContainer softprodinfo) {

        SoftwareLicense[] licenses = softprodinfo.getLicenses();

        if (licenses != null) {
            for (int i = 0; i < licenses.length; i++) {
                if ("GP".equalsIgnoreCase(licenses[i].getLicenseType())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * False until a run has completed every step, and it stays false after any error exit.
     */
    boolean success() {
        return success;
    }

    /**
     * Returns the static array shared by all instances, which is empty if no run has yet reached
     * the server step.
     */
    static Server[] getServerArray() {
        return serverArray;
    }

    /**
     * Fills the "error.msg" pattern with the error's code as argument 0 and description as
     * argument 1, then shows it in a dialog over the wizard. It does not stop the run; each caller
     * decides whether to call finish.
     */
    private static void displayError(final com.mathworks.mlwebservices.productversions.Error error) {

        final InstWizard iw = Installer.getInstance();
        final WIResourceBundle res = iw.getResources();

        final String statusTitle = res.getString("error.title");

        String statusMsg = new MessageFormat(res.getString("error.msg")).format(new Object[]{
                error.getCode(),
                error.getDescription()});
        WIOptionPane.show(iw, statusMsg, statusTitle, 0, -1);
    }
}
