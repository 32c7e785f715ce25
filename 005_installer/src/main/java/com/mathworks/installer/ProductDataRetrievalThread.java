/*
 * Background web-service thread that fetches the product, component, relationship and server data
 * for the current license, release and architecture, and loads it into the installer's shared
 * containers. run makes one request, stops if displayErrors finds a fatal error, then processes
 * components, products and relationships in that order. processProducts gives each product a local
 * ID and records old-to-new IDs in idMap, which processRelationships then uses to rewrite
 * relationship targets, so products must be handled first. success and the server array are set
 * only when every step completes.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WebServiceThread;
import com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2;
import com.mathworks.mlwebservices.dws.v2.gen.Relationship;
import com.mathworks.mlwebservices.dws.v2.gen.Server;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareLicense;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProduct;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProductComponent;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProductInfoResponseContainer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers read success() and getServerArray() once the thread has called finish().
 */
public class ProductDataRetrievalThread extends WebServiceThread {
    // the initial size of the number of the SoftwareProducts in softwareList
    private static final int INITIAL_CAPACITY = 128;

    private static final String FATAL = "FATAL";
    /**
     * Stays null unless the request and every processing step succeed.
     */
    private Server[] serverArray;

    private DownloadWebServiceV2 binding;
    private boolean success;
    /**
     * Maps the product IDs from the web-service response to the local IDs set in processProducts;
     * it is rebuilt on each call.
     */
    private Map<String, String> idMap;

    ProductDataRetrievalThread(DownloadWebServiceV2 dws){
        super(Installer.getInstance(), "dws.title", "dws.verify");
        this.binding = dws;
        setName("ProductDataRetrievalThread");
    }

    @Override
    public void run(){
        // Base-class run executes first, before the request is made.
        super.run();

        final Installer inst = Installer.getInstance();
        final String authToken = inst.getAccount().getSecurityToken();
        final String extendedRelease = util.getExtendedRelease();
        final String licenseNumber = licenseUtil.getLicenseNumber();
        // A single-element array holding only the current architecture.
        final String[] archs = {util.getArch()};
        final WIResourceBundle resources = inst.getResources();
        final String clientString = inst.getClientString();

        try{
            final SoftwareProductInfoResponseContainer productResponse =
                binding.getSoftwareFromLicenseandArch(authToken, extendedRelease, licenseNumber, archs, clientString);

            //Something went wrong or user information is incorrect
            if(!displayErrors(productResponse)){
                // finish() has already been called by displayErrors when a fatal error was found,
                // so this path simply leaves with success false.
                return;
            }

            // Order matters: relationships are rewritten through idMap, which processProducts
            // fills, so products must be processed before relationships.
            processComponents(productResponse);

            processProducts(productResponse);

            processRelationships(productResponse);

            serverArray = productResponse.getServers();

        }catch(Throwable ex){
            final String dialogTitle = resources.getString("dws.error.title");
            WIOptionPane.show(inst,
                              resources.getString("dws.error.connect"),
                              dialogTitle,
                              0,
                              -1);

            // add the stack trace to the log info
            inst.logInfo(util.getStackTrace(ex));

            finish();

            return;
        }
        // Set only on the path where all processing steps returned normally.
        success = true;
        finish();
    }

    private void processComponents(final SoftwareProductInfoResponseContainer productResponse) {
        final SoftwareProductComponent[] componentArray = productResponse.getAllComponents();
        final ComponentContainer componentContainer = Installer.getComponentContainer();

        if(componentArray != null){
            for(SoftwareProductComponent currComp : componentArray){
                final InstallerComponent newComp = new InstallerComponent(currComp);
                // Every component in the response is added; a null component array adds nothing.
                componentContainer.addComponent(newComp);
            }
        }
    }

    private void processProducts(final SoftwareProductInfoResponseContainer productResponse) {
        final SoftwareProduct[] softwareProdArray = productResponse.getAllSoftwareProducts();
        final ProductContainer prodContainer = Installer.getProductContainer();
        // Recreated here so that an earlier run's mappings do not carry over.
        idMap = new HashMap<>();

        if(softwareProdArray != null){
            final List<SoftwareProduct> softwareList = new ArrayList<>(INITIAL_CAPACITY);
            for(SoftwareProduct sw : softwareProdArray){
                softwareList.add(sw);
            }
            
            final boolean isGroup = isGroup(productResponse);

            for(SoftwareProduct currProd : softwareList){
                final MWProduct newProduct = MWProductFactory.createProduct(currProd);
                final String oldID = newProduct.getUniqueId();
                final int productNumber = newProduct.getProductNumber();
                // Example: product 5 with filtered legal name "Foo" and version "2.0" becomes
                // "Local::5::Foo::2.0", the layout that ProductContainer.getDependencyByID splits
                // on "::".
                final String newID = "Local::" + productNumber + "::" + newProduct.getLegalNameFiltered() + "::" +
                    newProduct.getVersionNumber();
                newProduct.setUniqueId(newID);
                idMap.put(oldID, newID);

                // For a license whose type is "GP", a product is added only if it is already in
                // the PLP; otherwise any product whose entitlement is not "0" is first added to
                // the PLP and then to the container.
                if(isGroup){
                    //Check the PLP, if it's contained, then add product to the container
                    final boolean isInPLP = licenseUtil.isInPLP(productNumber);
                    if(isInPLP){
                        prodContainer.addProduct(newProduct);
                    }
                }else{
                    //Products with an entitlement status of 0 are not added
                    final String entitlementStatus = newProduct.getEntitlementStatus();
                    if(!"0".equalsIgnoreCase(entitlementStatus)){
                        licenseUtil.addToPLPArray(productNumber);
                        prodContainer.addProduct(newProduct);
                    }
                }
            }
            // Runs after every product is added: resetSelection selects the latest displayed
            // versions, and unSelectDuplicates then leaves at most one selected entry per product
            // number.
            prodContainer.resetSelection();
            prodContainer.unSelectDuplicates();
        }
    }

    private void processRelationships(final SoftwareProductInfoResponseContainer productResponse) {
        final Relationship[] relationshipArray = productResponse.getAllRelationships();
        final RelationshipContainer relContainer = Installer.getRelationshipContainer();

        if(relationshipArray != null){
            for(Relationship currRel : relationshipArray){
                final String oldProdID = currRel.getRelatedSoftwareProduct();
                // Relationships whose target has no mapping are still added, with the ID they came
                // with.
                if(idMap.containsKey(oldProdID)){
                    final String newProdID = idMap.get(oldProdID);
                    currRel.setRelatedSoftwareProduct(newProdID);
                }
                relContainer.addRelationship(currRel);
            }
        }
    }

    /**
     * True if any license has type "GP", ignoring case; a null license array gives false.
     */
    private static boolean isGroup(final SoftwareProductInfoResponseContainer productResponse) {
        boolean isGroup = false;

        final SoftwareLicense[] licenses = productResponse.getLicenses();
        if (licenses != null) {
            for (SoftwareLicense l : licenses) {
                if ("GP".equalsIgnoreCase(l.getLicenseType())) {
                    isGroup = true;
                }
            }
        }
        return isGroup;
    }

    boolean success() { return success; }

    Server[] getServerArray(){ return serverArray; }

    /**
     * Shows every error except codes 5008 and 5009. A fatal one calls finish() and makes the
     * result false, but any errors after it are still shown.
     */
    private boolean displayErrors(final SoftwareProductInfoResponseContainer productResponse){
        boolean willContinue = true;
        final com.mathworks.mlwebservices.dws.v2.gen.Error[] errorArray = productResponse.getErrors();

        for(int i=0; (errorArray != null && i < errorArray.length); i++){
            final com.mathworks.mlwebservices.dws.v2.gen.Error currError = errorArray[i];
            final String errorCode = currError.getCode();
            //Error codes 5009 and 5008 are not reported; continue as normal
            if("5009".equalsIgnoreCase(errorCode) || "5008".equalsIgnoreCase(errorCode)){
                continue;
            }else{ //Other errors - display them to the user, stop if fatal
                displayError(currError);
                final String severity = currError.getSeverity();
                if(FATAL.equalsIgnoreCase(severity)){
                    finish();
                    willContinue = false;
                }
            }
        }
        return willContinue;
    }

    /**
     * Fills the "error.msg" pattern with the code as {0} and the description as {1}.
     */
    private void displayError(final com.mathworks.mlwebservices.dws.v2.gen.Error error) {
        final InstWizard inst = Installer.getInstance();
        final WIResourceBundle resources = inst.getResources();

        final String messageTemplate = resources.getString("error.msg");
        final MessageFormat format = new MessageFormat(messageTemplate);
        final String message = format.format(new Object[] { error.getCode(), error.getDescription() });

        final String caption = resources.getString("error.title");
        WIOptionPane.show(inst, message, caption, 0, -1);
    }
}
