/*
 * Asks a SOAP download service which software is updated for the licensed product bits, then
 * builds lists of new and updated product names and the texts that the installer screens show. The
 * constructor runs three steps in order: getWebData fills softwareMap, or clears isValid if any
 * exception is thrown. createLists then checks each license PLP entry against the service results
 * and the selected CD products, and stores the name lists in util. Last, createMessage reads those
 * lists back from util to build the notes. Callers read the results through the getters after
 * construction; a prior setServiceLocation call redirects the endpoint.
 */
package com.mathworks.installer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A class to check for product updates via a web service
 */
final class WebServiceUpdateChecker {
    /**
     * Starts true and is cleared only by a failed service call; createLists uses it to choose
     * between comparing versions and setting noWebButNewProds.
     */
    private boolean isValid = true;
    private String updatedProductSetupNote = "";
    private String newProductSetupNote = "";
    private String webUpdateScreenText = "";
    private boolean noWebButNewProds = false;

    private static final int INITIAL_CAPACITY = 128;
    /**
     * Keyed by the Integer bit number, with the returned Software as the value.
     */
    private final Map softwareMap = Collections.synchronizedMap(new HashMap(INITIAL_CAPACITY));

    private BitVer[] bitVers;
    private static final int TIME_OUT = 10000;
    /**
     * Static, so it is shared by every later instance; null makes the locator use its default
     * endpoint.
     */
    private static String serviceLocation = null;

    WebServiceUpdateChecker() {
        // The order matters: createMessage reads the lists that createLists stores in util, so
        // swapping them would build messages from stale lists.
        getWebData();
        createLists();
        createMessage();
    }

    private void getWebData() {
        try {
            DownloadServiceServiceLocator donwloadServiceServiceLocator = new DownloadServiceServiceLocator();
            final DownloadServiceSoapBindingStub downloadService;
            if (null == serviceLocation) {
                downloadService = (DownloadServiceSoapBindingStub) donwloadServiceServiceLocator.getDownloadService();
            } else {
                downloadService = (DownloadServiceSoapBindingStub) donwloadServiceServiceLocator.getDownloadService(new URL(serviceLocation));
            }
            downloadService.setTimeout(TIME_OUT);
            // bitVers must be built before the request because it is the request argument.
            setUpBitVers();

            final Software[] softwares = downloadService.getUpdatedSoftwareWithinPasscode(bitVers);
            // If the service returns two entries with the same bit number, the later one replaces
            // the earlier in the map.
            for (int i = 0; i < softwares.length; i++) {
                final Software software = softwares[i];
                final int bitNumber = software.getBitNumber();
                Integer key = new Integer(bitNumber);
                softwareMap.put(key, software);
            }
        } catch (Exception e) {
            // Any failure, including a malformed serviceLocation URL, ends here. softwareMap may
            // then be empty or only partly filled, and the resource texts and stack trace are
            // written to the debug log.
            isValid = false;
            ResourceBundle resources = Installer.getResources();
            String s = resources.getString("web.services.error");
            util.debugLevelZero(s);
            String noConnectionMessage = resources.getString("web.services.infomessage");
            util.debugLevelZero(noConnectionMessage);
            String begin = resources.getString("web.infobegin");
            util.debugLevelZero(begin);
            util.debugLevelZero(e.toString());
            util.debugLevelZero(MessageBox.getStackTrace(e));
            String end = resources.getString("web.infoend");
            util.debugLevelZero(end);
            s = "\r\n";
            util.debugLevelZero(s);
        }
    }

    private void createLists() {
        int i = 0;
        StringBuffer newProdsBuffer= new StringBuffer(INITIAL_CAPACITY);
        StringBuffer updatedProdsBuffer = new StringBuffer(INITIAL_CAPACITY);

        int[] plpList = licenseUtil.getPLPList();
        int bit = plpList[i];
        // Reads PLP entries in order and stops at the first value that is not positive.
        while (bit > 0) {
            boolean isCDProduct = false;
            productItem cdProd = getCDItem(bit);
            if (cdProd != null) {
                isCDProduct = true;
            }
            if (isValid) { /* web item exists */
                // A licensed bit that the service did not return adds nothing to either list.
                final Software software = getSoftwareByBit(bit);
                if (software != null) {
                    String name = software.getLegalName();
                    final String lineSeparator = System.getProperty("line.separator");
                    if (isCDProduct) { /* full and patch versions for updated products */
                        final String version = software.getVersion();
                        final String version1 = cdProd.getVersion();
                        // A product is listed as updated only when compareVersionNumbers gives a
                        // positive result for the service version against the CD version; equal
                        // versions are not listed.
                        if (util.compareVersionNumbers(version, version1) > 0) {
                            updatedProdsBuffer = updatedProdsBuffer.append(name).append(lineSeparator);
                        }
                    } else { /* new products */
                        // A bit that the service returned but that has no selected CD product
                        // counts as a new product.
                        newProdsBuffer = newProdsBuffer.append(name).append(lineSeparator);
                    }
                }
            } else {
                // Without the service, any licensed bit that lacks a selected CD product sets the
                // flag used for the finished screen text.
                if (!isCDProduct) {
                     /* no web but new products for finished screen text */
                    noWebButNewProds = true;
                }
            }
            i++;
            bit = plpList[i];
        }

        // pass lists to the util class so they are available to the screens
        util.setNewProds(newProdsBuffer.toString());
        util.setUpdatedProds(updatedProdsBuffer.toString());
    }

    private Software getSoftwareByBit(final int bit) {
        // Scans the keys linearly and stops at the first key equal to bit; null means the service
        // returned nothing for that bit.
        final Iterator iterator = softwareMap.keySet().iterator();
        Software returnSoftware = null;
        while (null == returnSoftware && iterator.hasNext()) {
            final Integer key = (Integer) iterator.next();
            if (key.intValue() == bit) {
                returnSoftware = (Software) softwareMap.get(key);
            }
        }
        return returnSoftware;
    }

    /**
     * Looks for a particular product on the CD.
     *
     * @param bit The bit number of the product that will be searched for.
     * @return A productItem with the same bit value as passed into the function if
     *         productArray contains a product of that number, null otherwise.
     */
    private static productItem getCDItem(final int bit) {
        productItem cdProd = null;
        boolean selected = false;
        final productArray pa = productArray.getInstance();
        //get an expanded disabled setup on CD, if it exists
        cdProd = pa.getProductItemByBitNumber(bit, "first");

        // A CD product whose display name is not selected is treated as absent, so createLists may
        // then list it as new.
        if (cdProd != null) {
            final String disName = cdProd.getDisplayName(); // package / group name

            // Determine if that an expanded package group corresponds to the selected product for the installation.
            displayArray.getInstance();
            selected = displayArray.isProductSelected(disName);
        }

        return selected ? cdProd : null;
    }

    private void createMessage() {
        ResourceBundle resources = Installer.getResources();
        // These are the strings createLists just passed to util, so this method must run after it.
        final String newProdsString = util.getNewProds();
        boolean newItems = newProdsString.length() > 0;

        final String updatedProdsString = util.getUpdatedProds();
        boolean updatedItems = updatedProdsString.length() > 0;

        String message = "";

        // With no new items, webUpdateScreenText and newProductSetupNote keep their initial empty
        // strings.
        if (newItems) {
            //webUpdateScreenText screen text for info on the last screen of the installer
            webUpdateScreenText = message.concat(resources.getString("web.message.bottom1")).concat(newProdsString);
            // newProductSetupNote for select products dialog message
            newProductSetupNote = resources.getString("web.message.text1").concat(newProdsString);
        }

        // The updated-products note is left empty under a demo license, even when updates exist.
        if (updatedItems && !licenseUtil.isDemo()) {
            //updatedProductSetupNote for select products dialog message
            updatedProductSetupNote = resources.getString("web.message.text3").concat(updatedProdsString);
        }
    }

    boolean couldNotConnect() {
        return !isValid;
    }

    String getWebUpdateScreenText() {
        return webUpdateScreenText;
    }

    String getUpdatedProductSetupNote() {
        return updatedProductSetupNote;
    }

    String getNewProductSetupNote() {
        return newProductSetupNote;
    }

    /**
     * Builds one BitVer for each nonzero PLP entry, with the version of the latest available
     * product item, or "" if there is none. For example, a PLP list of {5, 0, 9} gives two
     * BitVers, for bits 5 and 9.
     */
    private void setUpBitVers() {
        final List l = new ArrayList(INITIAL_CAPACITY);
        final productArray productArray = com.mathworks.installer.productArray.getInstance();
        int[] plpList = licenseUtil.getPLPList();

        for (int i = 0; i < plpList.length; i++) {
            final BitVer bitVer = new BitVer();
            final int bit = plpList[i];
            if (0 != bit) {
                bitVer.setBitNumber(bit);

                final productItem productItem = productArray.getLatestAvailableProductItemByBitNumber(bit);
                String version = "";
                if (null != productItem) {
                    version = productItem.getVersion();
                }
                bitVer.setVersion(version);
                l.add(bitVer);
            }
        }

        bitVers = (BitVer[]) l.toArray(new BitVer[l.size()]);
    }

    boolean noWebButNewProds() {
        return noWebButNewProds;
    }


    /**
     * Takes effect only for checkers constructed after the call, since the constructor reads it in
     * getWebData.
     */
    static void setServiceLocation(String serviceLocation) {
        WebServiceUpdateChecker.serviceLocation = serviceLocation;
    }
}
