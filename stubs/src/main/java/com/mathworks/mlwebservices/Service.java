/* Stand-in for the maker's com.mathworks.mlwebservices.Service (not served by any registry):
   a web service the installer binds to; its address, track and protocol can be set. */
package com.mathworks.mlwebservices;

import java.io.IOException;

public interface Service {

    /** Binds to the service; throws when it cannot be reached or refuses. */
    void connect() throws IOException;

    boolean isConnected();

    String getEndpointURL();

    void setEndpointURL(String endpoint);

    void setTrack(String track);

    void setProtocol(String protocol);
}
