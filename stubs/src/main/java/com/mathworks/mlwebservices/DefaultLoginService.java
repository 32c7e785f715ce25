/* Stand-in for the maker's com.mathworks.mlwebservices.DefaultLoginService (not served by any registry):
   a sign-in service that binds locally and refuses every log-in (LoginThread), so that the installer's own
   sign-in error paths run. */
package com.mathworks.mlwebservices;

public class DefaultLoginService extends RefusingService implements LoginService {

    public DefaultLoginService() {
        super("sign-in service");
    }
}
