/* Stand-in for the maker's com.mathworks.mlwebservices.LoginService (not served by any registry):
   the sign-in service, bound with a timeout and disconnected by the installer. */
package com.mathworks.mlwebservices;

public interface LoginService extends Service {

    void setBindTimeout(int timeout);

    void disconnect();
}
