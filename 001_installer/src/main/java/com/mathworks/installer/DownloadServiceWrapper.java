/*
 * Static holder for one shared web service binding and one update-check thread. The two binding
 * methods create the binding on first use and cache it. couldNotConnect dereferences the binding
 * and getWebData hands it to a worker, so one of the binding methods has to run first. The update
 * getters create a checker lazily, while checkForUpdates always replaces it.
 */
package com.mathworks.installer;

import com.mathworks.mlwebservices.AvailableProductsService;
import com.mathworks.mlwebservices.productversions.Server;

final class DownloadServiceWrapper
{
    private static AvailableProductsService theService = null;
    private static  UpdateCheckThread updateCheckThread = null;
    private static  String serviceLocation = null;
    private DownloadServiceWrapper()
    {
    }

    static AvailableProductsService connectInBackground()
    {
        // Binding in the background lets the caller continue while the connection is made, and
        // later calls return the same object.
        if (theService == null)
            theService = AvailableProductsService.bindToWebServiceInBackground(DownloadServiceWrapper.getServiceLocation());
        return theService;
    }

    static AvailableProductsService getBinding()
    {
        if (theService == null)
        {
            // Unlike connectInBackground, this binds before returning.
            theService = AvailableProductsService.bindToWebServiceNow(DownloadServiceWrapper.getServiceLocation());
        }
        return theService;
    }

    static boolean couldNotConnect()
    {
        return !theService.isConnected();
    }

    private static  UpdateCheckThread getUpdateCheckThread()
    {
        if (updateCheckThread == null)
            updateCheckThread = new UpdateCheckThread();
        return updateCheckThread;
    }

    static void setServiceLocation(String newServiceLocation)
    {
        serviceLocation = newServiceLocation;
    }

    static String getServiceLocation()
    {
        if (theService != null)
        {
            // Once bound, the binding's chosen service replaces any location set through
            // setServiceLocation.
            serviceLocation = theService.getServiceToUse();
        }
        return serviceLocation;
    }


    static boolean getWebData(String locale, String email)
    {
        ProductDataRetrievalThread productDataRetrievalThread = new ProductDataRetrievalThread(theService, locale, email);
        // Blocks until the retrieval thread finishes, then reports whether it succeeded.
        productDataRetrievalThread.startAndWait();
        return productDataRetrievalThread.success();
    }

    static void checkForUpdates()
    {
        // Always starts a fresh checker, so the getters below read this run's results rather than
        // an earlier one's.
        updateCheckThread = new UpdateCheckThread();
        updateCheckThread.checkForUpdates();
    }

    static boolean newOrUpdatedProductsAvailable()
    {
        return getUpdateCheckThread().newOrUpdatedProductsAvailable();
    }

    static Server[] getServerArray()
    {
        return ProductDataRetrievalThread.getServerArray();
    }

    static String getWebUpdateScreenText()
    {
        return getUpdateCheckThread().getWebUpdateScreenText();
    }

    static String getUpdatedProductSetupNote()
    {
        return getUpdateCheckThread().getUpdatedProductSetupNote();
    }

    static String getNewProductSetupNote()
    {
        return getUpdateCheckThread().getNewProductSetupNote();
    }

    static boolean noWebButNewProds()
    {
        return getUpdateCheckThread().noWebButNewProds();
    }
}
