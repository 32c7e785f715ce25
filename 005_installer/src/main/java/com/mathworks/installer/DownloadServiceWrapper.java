/*
 * Static holder for one download web-service connection and the data fetched through it.
 * connectInBackground builds a new service only when none exists or the current one is
 * disconnected, and binds it on a separate thread, so callers use couldNotConnect rather than
 * assume a connection. getWebData runs a product-data thread to completion and caches its server
 * list for getServerArray, which DownloadThread reads.
 */
package com.mathworks.installer;

import com.mathworks.instutil.services.BindingThread;
import com.mathworks.instutil.services.ServiceThreadView;
import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2;
import com.mathworks.mlwebservices.dws.v2.gen.Server;

final class DownloadServiceWrapper {
	private static DownloadWebServiceV2 theService;
	private static UpdateCheckThread updateCheckThread = new UpdateCheckThread();
	private static String serviceLocation;
	private static Server[] serverArray;

	private DownloadServiceWrapper() {
	}

	static void connectInBackground(ServiceThreadView view) {
		// An already connected service is reused. Otherwise a new one is built from the current
		// location and bound off the calling thread.
		if (theService == null || !theService.isConnected()) {
			String theURI = getServiceLocation();
			theService = new DownloadWebServiceV2(false, theURI);
			Service[] service = new Service[] { theService };
			BindingThread thread = new BindingThread(view, service, true);
			Thread t = new Thread(thread);
			t.start();
		}
	}

	static DownloadWebServiceV2 getDownloadsWebService() {
		return theService;
	}

	static boolean couldNotConnect() {
		return theService == null || !theService.isConnected();
	}

	private static UpdateCheckThread getUpdateCheckThread() {
		return updateCheckThread;
	}

	static void setServiceLocation(String location) {
		serviceLocation = location;
	}

	/**
	 * Once a service exists, its chosen endpoint overwrites any value set through
	 * setServiceLocation.
	 */
	static String getServiceLocation() {
		if (theService != null) {
			serviceLocation = theService.getServiceToUse();
		}
		return serviceLocation;
	}

	static boolean getWebData() {
		ProductDataRetrievalThread thread = new ProductDataRetrievalThread(theService);
		thread.startAndWait();
		serverArray = thread.getServerArray();
		return thread.success();
	}

	static void checkForUpdates() {
		// Each check replaces the stored thread, so the two query methods report the latest check.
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
