/* Part of the stand-in for the maker's com.mathworks.mlwebservices (not served by any registry):
   the common ground of the sign-in and licensing services. Binding makes the local client only: nothing
   is sent anywhere, whatever address was set. Every request (log-in, account, entitlements, activation)
   is then refused by the service threads of com.mathworks.instutil.services. */
package com.mathworks.mlwebservices;

import java.io.IOException;

abstract class RefusingService implements Service {
    private final String fName;
    private String fEndpointURL;
    private volatile boolean fBound;

    RefusingService(String name) {
        fName = name;
    }

    /** Binds the local client of the service; no connection is made. */
    public void connect() throws IOException {
        fBound = true;
    }

    public boolean isConnected() {
        return fBound;
    }

    public void disconnect() {
        fBound = false;
    }

    @Override
    public String toString() {
        return "the " + fName;
    }

    public String getEndpointURL() {
        return fEndpointURL;
    }

    public void setEndpointURL(String endpoint) {
        fEndpointURL = endpoint;
    }

    public void setTrack(String track) {
        // no server to choose: the service refuses
    }

    public void setProtocol(String protocol) {
        // no server to choose: the service refuses
    }

    public void setBindTimeout(int timeout) {
        // binding is local and at once
    }
}
