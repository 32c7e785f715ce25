/*
 * Stand-in for the maker's service-thread factory of com.mathworks.instutil.services (not served by any registry):
 * makes the service threads the installer's activation-service wrapper runs.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.Service;

public class ServiceThreadFactory {

    public ServiceThread createBindingThread(ServiceThreadView view, Service[] services, Service[] downloadServices,
                                             boolean onCallersThread) {
        return new BindingThread(view, services, downloadServices, onCallersThread);
    }

    public ServiceThread createLoginThread(ServiceThreadView view, LoginService loginService, String email,
                                           String password) {
        return new LoginThread(view, loginService, email, password);
    }

    public ServiceThread createEntitlementListRetrievalThread(ServiceThreadView view,
                                                              ActivationService activationService,
                                                              String securityToken) {
        return new EntitlementListRetrievalThread(view, activationService, securityToken);
    }

    public ServiceThread createEntitlementByActivationKeyThread(ServiceThreadView view,
                                                                ActivationService activationService,
                                                                String securityToken, String activationKey) {
        return new EntitlementByActivationKeyThread(view, activationService, securityToken, activationKey);
    }

    public ServiceThread createCreateProfileForSelfThread(ServiceThreadView view, ActivationService activationService,
                                                          String firstName, String lastName, String email,
                                                          String activationKey) {
        return new CreateProfileForSelfThread(view, activationService, firstName, lastName, email, activationKey);
    }
}
