/*
 * Stand-in for the maker's com.mathworks.instutil.services.BindingThread (not served by any registry):
 * binds to web services on a service thread; SUCCESS when every service the caller needs is connected.
 * When one is not, the wizard tells the user its text webservice.error.bind.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Service;

public class BindingThread extends ServiceThread {
    private final Service[] fServices;
    private final Service[] fDownloadServices;

    /**
     * @param services         the services that must all connect for SUCCESS
     * @param downloadServices download services bound as well; their callers check their
     *                         connection themselves, so they do not change the state
     * @param onCallersThread  see ServiceThread
     */
    public BindingThread(ServiceThreadView view, Service[] services, Service[] downloadServices,
                         boolean onCallersThread) {
        super(view, onCallersThread, "webservice.error.bind");
        fServices = services.clone();
        fDownloadServices = downloadServices.clone();
    }

    protected ServiceThreadState work() {
        for (Service service : fDownloadServices) {
            bind(service);
        }
        boolean allConnected = true;
        for (Service service : fServices) {
            allConnected &= bind(service);
        }
        return allConnected ? ServiceThreadState.SUCCESS : ServiceThreadState.FAIL;
    }

    private static boolean bind(Service service) {
        if (service == null) {
            return false;
        }
        if (!service.isConnected()) {
            try {
                service.connect();
            } catch (Exception e) {
                return false;
            }
        }
        return service.isConnected();
    }
}
