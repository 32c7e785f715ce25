/*
 * Stand-in for the maker's com.mathworks.instutil.services.LoginThread (not served by any registry):
 * signs in to the login service with an email address and password.
 * Sign-in and licensing are refused here: the work always ends FAIL with no security token,
 * so the callers' own error paths run; no key or token is made or accepted. The wizard then tells the
 * user its text webservice.refused.login.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.LoginService;

public class LoginThread extends ServiceThread {

    /** The arguments are the caller's request; it is refused without being sent. */
    public LoginThread(ServiceThreadView view, LoginService loginService, String email, String password) {
        super(view, false, "webservice.refused.login");
    }

    protected ServiceThreadState work() {
        return ServiceThreadState.FAIL;
    }
}
