package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ResourceBundle;

/**
 * A Separate class to check for product updates via CGI rather then web service if needed
 */
final class UpdateCheck extends SwingWorker {
    /**
     * All state is static, so results are shared across instances and stay in place for later
     * checks.
     */
    private static boolean isValid = true;
    /**
     * Never cleared, so each CGI fetch appends to earlier content.
     */
    private static StringBuffer weblist = new StringBuffer(128);
    private static webItem[] webProds;
    private static String updatedProductSetupNote = "";
    private static String newProductSetupNote = "";
    private static String webUpdateScreenText = "";
    private static boolean noWebButNewProds = false;

    private static boolean done = false;

    // Called via SwingWorker for a background thread
    // Attempts to connect to the web service first, and if not available, uses CGI instead
    public Object construct() {
        // The constructor runs the whole web-service check. The CGI path is used only when that
        // check could not connect.
        WebServiceUpdateChecker wsuc = new WebServiceUpdateChecker();
        if (wsuc.couldNotConnect()) {
            checkForUpdatesViaCGI();
        } else {
            // Always true here, since this branch runs only after a successful connection.
            isValid = !wsuc.couldNotConnect();
            webUpdateScreenText = wsuc.getWebUpdateScreenText();
            updatedProductSetupNote = wsuc.getUpdatedProductSetupNote();
            newProductSetupNote = wsuc.getNewProductSetupNote();
            noWebButNewProds = wsuc.noWebButNewProds();
        }
        // Set only after all results are stored.
        done = true;

        return weblist;
    }
    
    static void checkForUpdatesViaCGI() {
        // getWebIndex scans until the first null slot, so unused slots must stay null. A list that
        // overruns the array throws, and checkForUpdatesViaCGI then marks the data invalid.
        webProds = new webItem[500];
        getWebData();

        if (isValid) {
            try {
                parseInfo();
            } catch (Exception e) {
                isValid = false;
            }
        }
        // These run even when the data is invalid, so noWebButNewProds can still be set.
        createLists();
        createMessage();
    }

    private static void getWebData() {
        char[] line = new char[4096];
        int read;

        // Set the timeout  for connection and read
        System.setProperty("sun.net.client.defaultConnectTimeout", "5000");
        System.setProperty("sun.net.client.defaultReadTimeout", "5000");
        try {
            InputStreamReader istream = new InputStreamReader((new URL(getURLstr())).openStream(), "Cp1252");

            while ((read = istream.read(line, 0, 4096)) != -1) {
                weblist.append(line, 0, read);
            }
        } catch (Exception e) {
            isValid = false;
        }

        // Validity depends only on whether any text arrived. Partial content read before an
        // exception still counts as valid.
        if (weblist.length() > 0) {
            isValid = true;
        } else {
            isValid = false;
        }
    }

    private static void parseInfo() throws Exception {
        StringReader sreader = new StringReader(weblist.toString());
        BufferedReader breader = new BufferedReader(sreader);
        int i = 0;
        String line = breader.readLine();

        while (line != null) {
            line = line.trim();
            // Lines starting with '#' and blank lines are skipped.
            if (!line.startsWith("#") && line.length() != 0) { // not a comment
                webProds[i] = new webItem(line);
                // A single bad line aborts the whole parse, and the caller then treats all web
                // data as invalid.
                if (webProds[i] != null && webProds[i].isValid) {
                    line = breader.readLine();
                    i++;
                } else {
                    breader.close();
                    throw new Exception("Could not create webProds array.");
                }
            } else {
                line = breader.readLine();   // junk
            }
        }

        breader.close();
    }

    private static void createLists() {
        int i=0;
        int bit;
        String newProds = new String();
        String updatedProds = new String();
        productItem cdProd;
        webItem item;
        int[] plpList = licenseUtil.getPLPList();

        // The list is read until the first entry that is not positive, so it must contain such an
        // entry.
        bit = plpList[i];
        while (bit > 0) {
            boolean isCDProduct = false;
            boolean isWebProduct = false;

            cdProd = getCDItem(bit);
            if (cdProd != null) {
                isCDProduct = true;
            }
            if (isValid) { /* web item exists */
                /* existing web products */
                item = getWebIndex(bit);
                if (item != null) {
                    isWebProduct = true;
                }
                if (isWebProduct) {
                    if (!isCDProduct) {
                        /* new products */
                        newProds = newProds.concat(item.getName() + "\r\n");
                    } else {
                        /* full and patch versions for updated products */
                        if (util.compareVersionNumbers(item.getVersion(), cdProd.getVersion()) > 0) {
                            updatedProds = updatedProds.concat(item.getName() + "\r\n");
                        }
                    }
                }
            } else {
                if (!isCDProduct) {
                    /* no web but new products for finished screen text */
                    noWebButNewProds = true;
                }
            }
            i++;
            bit = plpList[i];
        }
        // pass lists to the util class so they are available to the screens
        util.setNewProds(newProds);
        util.setUpdatedProds(updatedProds);
    }

    /**
     * Looks for a particular product on the CD. 
     * @param  bit  The bit number of the product that will be searched for.
     *
     * @return  A productItem with the same bit value as passed into the function if
     *          productArray contains a product of that number, null otherwise.
     */
    private static productItem getCDItem(final int bit) {
        productItem cdProd = null;
        boolean selected = false;
    
        productArray pa = productArray.getInstance();
        cdProd = pa.getProductItemByBitNumber(bit, "first"); //get an expanded disabled setup on CD, if it exists
    
        if (cdProd != null) {
            String disName = cdProd.getDisplayName(); // package / group name
            // Determine if that an expanded package group corresponds to the selected product for the installation.
            displayArray da = displayArray.getInstance();
            selected = da.isProductSelected(disName);
        }
    
        // A product on the CD that is not selected is returned as null, so it is treated as not on
        // the CD.
        if (selected) {
            return cdProd;
        } else {
            return null;
        }
    }

    private static webItem getWebIndex(final int bit) {
        int i = 0;
        webItem item = webProds[i];
        while (item != null) {
            if (item.getNumber() == bit) {
                return item;
            }
            i++;
            item = webProds[i];
        }
        return null;
    }

    private static void createMessage() {
        ResourceBundle resources = Installer.getResources();
        boolean newItems = false;
        boolean updatedItems = false;
        String message = new String("");

        String newProds = util.getNewProds();

        if (newProds.length() > 0) {
            newItems = true;
        }
        String updatedProds = util.getUpdatedProds();

        if (updatedProds.length() > 0) {
            updatedItems = true;
        }
        if (newItems) {
            //webUpdateScreenText screen text for info on the last screen of the installer
            webUpdateScreenText = message.concat(resources.getString("web.message.bottom1")).concat(util.getNewProds().toString());
            // newProductSetupNote for select products dialog message
            newProductSetupNote = new String(resources.getString("web.message.text1")).concat(util.getNewProds().toString());
        }
        // Demo licenses never get the updated-products note.
        if (updatedItems && !licenseUtil.isDemo()) {
            //updatedProductSetupNote for select products dialog message
            updatedProductSetupNote = new String(resources.getString("web.message.text3")).concat(util.getUpdatedProds().toString());
        }
    }

    private static String getURLstr() {
        String urlstr = new String("http://www.vendor.example/cgi-bin/get_products_by_release.cgi?14");
        // A registry value, when present and not empty, replaces the built-in URL.
        RegistryKey rk = new RegistryKey("HKEY_LOCAL_MACHINE", "", "updateTMWURL");
        String urlloc = rk.getValue();

        if ((urlloc != null) && (!urlloc.equals(""))) {
            urlstr = urlloc.toString();
        }

        return urlstr;
    }

    static boolean couldNotConnect() {
        return !isValid;
    }

    static String getWebUpdateScreenText() {
        return webUpdateScreenText;
    }

    static String getUpdatedProductSetupNote() {
        return updatedProductSetupNote;
    }

    static String getNewProductSetupNote() {
        return newProductSetupNote;
    }

    boolean isDone() {
        return done;
    }

    boolean noWebButNewProds() {
        return noWebButNewProds;
    }
}
