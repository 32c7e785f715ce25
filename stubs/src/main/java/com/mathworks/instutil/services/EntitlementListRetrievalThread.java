/*
 * Stand-in for the maker's com.mathworks.instutil.services.EntitlementListRetrievalThread (not served by any registry):
 * fetches a signed-in user's entitlements from the activation service.
 * Sign-in and licensing are refused here: the work always ends FAIL with no entitlement list,
 * so the callers' own error paths run; no key or token is made or accepted. The wizard then tells the
 * user its text webservice.refused.entitlements.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;

public class EntitlementListRetrievalThread extends ServiceThread {

    /** The arguments are the caller's request; it is refused without being sent. */
    public EntitlementListRetrievalThread(ServiceThreadView view, ActivationService activationService, String securityToken) {
        super(view, false, "webservice.refused.entitlements");
    }

    protected ServiceThreadState work() {
        return ServiceThreadState.FAIL;
    }
}
