/*
 * Stand-in for the maker's com.mathworks.instutil.services.CreateProfileForSelfThread (not served by any registry):
 * creates an account through the activation service.
 * Sign-in and licensing are refused here: the work always ends FAIL with no security token,
 * so the callers' own error paths run; no key or token is made or accepted. The wizard then tells the
 * user its text webservice.refused.account.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;

public class CreateProfileForSelfThread extends ServiceThread {

    /** The arguments are the caller's request; it is refused without being sent. */
    public CreateProfileForSelfThread(ServiceThreadView view, ActivationService activationService,
                                      String firstName, String lastName, String email, String activationKey) {
        super(view, false, "webservice.refused.account");
    }

    protected ServiceThreadState work() {
        return ServiceThreadState.FAIL;
    }
}
