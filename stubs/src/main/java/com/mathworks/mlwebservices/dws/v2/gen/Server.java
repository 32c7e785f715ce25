/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.Server (not served by any registry):
   a data bean for a download server: the transport (URL scheme with its colon) and the server part of
   the URL that a component path is appended to. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class Server {
    private String fTransport;
    private String fServer;

    public String getTransport() {
        return fTransport;
    }

    public void setTransport(String transport) {
        fTransport = transport;
    }

    public String getServer() {
        return fServer;
    }

    public void setServer(String server) {
        fServer = server;
    }
}
