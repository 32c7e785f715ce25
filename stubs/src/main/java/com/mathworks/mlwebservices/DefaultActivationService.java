/* Stand-in for the maker's com.mathworks.mlwebservices.DefaultActivationService (not served by any registry):
   a licensing service that binds locally and refuses every request: it lists no entitlement, takes no
   activation key, creates no account. */
package com.mathworks.mlwebservices;

public class DefaultActivationService extends RefusingService implements ActivationService {

    public DefaultActivationService(String release, String osVersion) {
        super("activation service");
    }
}
