/* Stand-in for the maker's com.mathworks.mlwebservices.ActivationService (not served by any registry):
   the licensing service, bound with a timeout and disconnected by the installer. */
package com.mathworks.mlwebservices;

public interface ActivationService extends Service {

    void setBindTimeout(int timeout);

    void disconnect();
}
