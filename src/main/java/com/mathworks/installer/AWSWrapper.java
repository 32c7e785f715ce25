package com.mathworks.installer;

import com.mathworks.mlwebservices.AWSService;

public class AWSWrapper {

    private AWSWrapper() {}

    private static String serviceLocation;

    private static AWSService thread;

    static AWSService getBinding() {
        if (thread==null) {
            thread = AWSService.bindToWebServiceNow(getServiceLocation());
        }
        return thread;
    }

    static void connectInBackground() {
        thread = new AWSService(false, serviceLocation);
    }

    static void setServiceLocation(String location) {
        serviceLocation = location;
    }

    static String getServiceLocation() {
        if (thread != null) {
            serviceLocation = thread.getServiceToUse();
        }
        return serviceLocation;
    }

    private static LicenseRetrievalThread lrt;

    static void startLicenseRetrieval() {
        lrt = new LicenseRetrievalThread();
        lrt.startInBackground();
    }

    static String getLicenseString() {
        String result = "";
        if (lrt != null) {
            result = lrt.getLicenseString();
        }
        return result;
    }
}
