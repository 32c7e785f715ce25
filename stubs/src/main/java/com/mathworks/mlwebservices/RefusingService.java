/* Part of the stand-in for the maker's com.mathworks.mlwebservices (not served by any registry):
   the common ground of the sign-in and licensing services, which always refuse to bind. */
package com.mathworks.mlwebservices;

import java.io.IOException;

abstract class RefusingService implements Service {
    private final String fName;
    private String fEndpointURL;

    RefusingService(String name) {
        fName = name;
    }

    public void connect() throws IOException {
        throw new IOException("The " + fName + " is not available in this build: the connection is refused.");
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
        // never connected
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
        // never binds
    }
}
