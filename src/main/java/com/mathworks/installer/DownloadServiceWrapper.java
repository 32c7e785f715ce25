/*
 * Holds one shared download web service client and the data fetched through it in static fields.
 * The client is created on the first call to getDownloadsWebService and then reused. The endpoint
 * location set before that call is used to build the client; a location set later is pushed to the
 * existing client. getWebData runs a retrieval thread, waits for it, and keeps its server array
 * for getServerArray.
 */
package com.mathworks.installer;

import com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2;
import com.mathworks.mlwebservices.dws.v2.gen.Server;

/**
 * Class wraps most calls into the DownloadWebService, to enable getting the
 * service and getting web data in one thread and doing other things in other threads.
 */
final class DownloadServiceWrapper {

    /**
     * Null until getDownloadsWebService runs; while it is null, couldNotConnect returns true.
     */
    private static DownloadWebServiceV2 theService = null;
    
    private static UpdateCheckThread updateCheckThread = null;
    
    private static String serviceLocation = null;
    private static Server[] serverArray = null;
    
    private DownloadServiceWrapper() {
        // private constructor so others can't create instances
    }
    
    static DownloadWebServiceV2 getDownloadsWebService() {
        if (null == theService) {
            final String userDefinedLocation = getServiceLocation();
            theService = new DownloadWebServiceV2(userDefinedLocation);
        }
        return theService;
    }
    
    static boolean couldNotConnect() {
        return (theService == null || !theService.isConnected());
    }
    
    private static UpdateCheckThread getUpdateCheckThread() {
        if (null == updateCheckThread) {
            updateCheckThread = new UpdateCheckThread();
        }
        return updateCheckThread;
    }
    
    static void setServiceLocation(String serviceLocation) {
        DownloadServiceWrapper.serviceLocation = serviceLocation;
        if (theService != null) {
            theService.setEndpointURL(serviceLocation);
        }
    }
    
    static String getServiceLocation() {
        if (theService != null) {
            // Once the client exists, its own endpoint is read back and replaces the stored value.
            serviceLocation = theService.getEndpointURL();
        }
        return serviceLocation;
    }
    
    static boolean getWebData() {
        // Passes theService as it is now, which is null until getDownloadsWebService has run.
        final ProductDataRetrievalThread productWebDataThread = new ProductDataRetrievalThread(theService);
        productWebDataThread.startAndWait();
        
        serverArray = productWebDataThread.getServerArray();
        
        return productWebDataThread.success();
    }
    
    static void checkForUpdates() {
        // Each call replaces the thread, so the two product queries read the latest check; without
        // any call they use a thread on which checkForUpdates was never run.
        updateCheckThread = new UpdateCheckThread();
        updateCheckThread.checkForUpdates();
    }
    
    static boolean newOrUpdatedProductsAvailable() {
        return getUpdateCheckThread().newOrUpdatedProductsAvailable();
    }
    
    static Server[] getServerArray() {
        return serverArray;
    }
    
    static boolean noWebButNewProds() {
        return getUpdateCheckThread().noWebButNewProds();
    }
}
