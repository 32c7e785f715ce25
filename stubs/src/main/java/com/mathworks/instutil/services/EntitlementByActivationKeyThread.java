/*
 * Stand-in for the maker's com.mathworks.instutil.services.EntitlementByActivationKeyThread (not served by any registry):
 * fetches the entitlement of an activation key from the activation service.
 * Sign-in and licensing are refused here: the work always ends FAIL with no entitlement,
 * so the callers' own error paths run; no key or token is made or accepted. The wizard then tells the
 * user its text webservice.refused.activationkey.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;

public class EntitlementByActivationKeyThread extends ServiceThread {

    /** The arguments are the caller's request; it is refused without being sent. */
    public EntitlementByActivationKeyThread(ServiceThreadView view, ActivationService activationService,
                                            String securityToken, String activationKey) {
        super(view, false, "webservice.refused.activationkey");
    }

    protected ServiceThreadState work() {
        return ServiceThreadState.FAIL;
    }
}
