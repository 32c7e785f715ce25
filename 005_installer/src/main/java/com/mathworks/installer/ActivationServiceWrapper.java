package com.mathworks.installer;

import com.mathworks.instutil.services.BindingThread;
import com.mathworks.instutil.services.CreateProfileForSelfThread;
import com.mathworks.instutil.services.EntitlementByActivationKeyThread;
import com.mathworks.instutil.services.EntitlementListRetrievalThread;
import com.mathworks.instutil.services.LoginThread;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.DefaultActivationService;
import com.mathworks.mlwebservices.DefaultLoginService;
import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * This class provides common access to the activation web service for all pieces of the installer.
 * 
 */
public class ActivationServiceWrapper {

    private ActivationService  mwaService;
    private LoginService       loginService;
    private String             mwaServiceLocation;
    private String             loginServiceLocation;

    /**
     * The JVM creates the single instance only when getInstance first loads this holder class, and
     * class initialization is thread-safe, so no locking is needed.
     */
    private static class LazyHolder {
        static final ActivationServiceWrapper instance = new ActivationServiceWrapper();
    }

    /**
     * Returns the single instance of the ActivationServiceWrapper. The binding must be established
     * separately, using connectNow().
     * 
     * @return an instance of the activation service wrapper
     */
    public static ActivationServiceWrapper getInstance() {
        return LazyHolder.instance;
    }

    private ActivationServiceWrapper() {
        // Activation service wrappers should only be instantiated here.

    }

    /**
     * @return the current binding to the mwa service
     */
    public ActivationService getMwaBinding() {
        return mwaService;
    }

    /**
     * @return the current binding to the login service
     */
    public LoginService getLoginBinding() {
        return loginService;
    }

    /**
     * Attempt to connect to the mwaService and login service. If either isn't connected already, bind to both the activation service and the
     * login service. Store them locally so that we don't attempt to rebind if already connected.
     * 
     * @return the ServiceStatus for the attempted connection to the server
     */
    public ServiceThreadState connectNow() {
        ServiceThreadState bindStatus = ServiceThreadState.SUCCESS;

        // Both services are rebuilt when either one is missing or disconnected, so a working
        // binding of one is replaced too. When both are connected, SUCCESS is returned without any
        // network call.
        if (mwaService == null || !mwaService.isConnected() || loginService == null || !loginService.isConnected()) {

            Installer installer = Installer.getInstance();
            WIResourceBundle res = installer.getResources();
            String releaseNum = res.getString("releasenum.text");

            // The locations given to the setters before this call are used here, and the release
            // number comes from the installer resources.
            mwaService = new DefaultActivationService(releaseNum, mwaServiceLocation);
            loginService = new DefaultLoginService(loginServiceLocation);

            mwaService.setBindTimeout(installer.getServiceTimeout());
            loginService.setBindTimeout(installer.getServiceTimeout());

            Service[] svcArray = new Service[] { mwaService, loginService };

            BindingThread bindThread = new BindingThread(installer, svcArray, false);
            // Blocks the caller until the bind attempt for both services has ended. The returned
            // status covers the pair, not each service.
            bindThread.startAndWait();

            bindStatus = bindThread.getStatus();

        }
        return bindStatus;
    }

    /**
     * Set the location of the webservice.
     * 
     * @param mwaServiceLocation
     *            string representation of activation webservice
     */
    public void setMwaServiceLocation(String mwaServiceLocation) {
        this.mwaServiceLocation = mwaServiceLocation;
    }

    /**
     * Get the location of the activation webservice.
     * 
     * @return string representation of activation webservice
     */
    public String getServiceLocation() {
        if (mwaService != null) {
            // Once a service object exists, the location it actually uses replaces the stored one,
            // so this getter can change the field.
            mwaServiceLocation = mwaService.getServiceToUse();
        }
        return mwaServiceLocation;
    }

    /**
     * Set the location of the web service.
     * 
     * @param loginServiceLocation
     *            string representation of login webservice
     */
    public void setLoginServiceLocation(String loginServiceLocation) {
        this.loginServiceLocation = loginServiceLocation;
    }

    /**
     * Get the location of the login webservice.
     * 
     * @return string representation of login webservice
     */
    public String getLoginServiceLocation() {
        // A throwaway service is built only to resolve the location. The current loginService
        // binding is neither used nor changed.
        return (new DefaultLoginService(loginServiceLocation)).getServiceToUse();
    }

    /**
     * Login to licensing web service using specified username and password. If login attempt is successful, will store credentials in the
     * account object.
     * 
     * @param name
     * @param pass
     * @return the ServiceStatus of the attempted login. If status is bad, you might want to consider disabling other activation related
     *         components in the user interface.
     */
    public ServiceThreadState login(String name, String pass) {
        Installer installer = Installer.getInstance();
        Account account = installer.getAccount();
        String sToken;

        String prevName = account.getEmailAddress();
        String prevPass = account.getPassword();

        ServiceThreadState retval;

        // if the user credentials haven't been changed
        // just reuse the previous token, not doing a new login attempt
        if (name.equalsIgnoreCase(prevName) && pass.equals(prevPass)) {
            sToken = account.getSecurityToken();
            retval = ServiceThreadState.SUCCESS;
        }
        else {
            // either the previous login attempt failed or the user has entered a
            // different name and/or pass. Clear out the account first.
            account.setSecurityToken("");
            account.clearEntitlements();

            // ... and try to get a valid token using the new credentials.
            LoginThread loginThread = new LoginThread(installer, loginService, name, pass);
            loginThread.startAndWait();
            retval = loginThread.getStatus();
            sToken = loginThread.getSecurityToken();
        }

        // if the security token is good, record the user's name
        // and password.
        if (sToken != null && !"".equalsIgnoreCase(sToken)) {
            account.setSecurityToken(sToken);
            account.setEmailAddress(name);
            account.setPassword(pass);
        }
        // otherwise, we'll have to wipe the credentials that were used.
        else {
            account.setEmailAddress("");
            account.setPassword("");
        }

        return retval;
    }

    /**
     * Retrieve all entitlements for a given user. Be sure that the security token has been set before calling this.
     * 
     * @return the ServiceStatus that can be used to update any activation GUI components
     */
    public ServiceThreadState getEntitlements() {
        Installer installer = Installer.getInstance();
        Account account = installer.getAccount();

        String sToken = account.getSecurityToken();

        // Uses whatever token the account holds at this moment, including an empty one after a
        // failed login.
        EntitlementListRetrievalThread entThread = new EntitlementListRetrievalThread(installer, mwaService, sToken);
        entThread.startAndWait();

        ServiceThreadState retval = entThread.getStatus();

        if (retval == ServiceThreadState.SUCCESS) {
            MWAEntitlement[] entList = entThread.getEntitlementList();

            // Entitlements are added, not replaced. The account list is only cleared in login when
            // the credentials change.
            if (entList != null) {
                for (MWAEntitlement ent : entList) {
                    account.addEntitlement(ent);
                }
            }
        }

        return retval;
    }

    /**
     * @param activationKey
     * 
     * @return the entitlement found for the given activation key
     */
    public MWAEntitlement getEntitlementByActivationKey(String activationKey) {

        MWAEntitlement entitlement = null;

        Installer installer = Installer.getInstance();
        Account account = installer.getAccount();

        String sToken = account.getSecurityToken();

        EntitlementByActivationKeyThread entThread = new EntitlementByActivationKeyThread(installer, mwaService, sToken, activationKey);
        entThread.startAndWait();

        entitlement = entThread.getEntitlement();

        // A null result leaves the account untouched. A found entitlement is added, made the
        // selected one, and its FIK is passed on.
        if (entitlement != null) {
            account.addEntitlement(entitlement);

            account.setSelectedEntitlement(entitlement);

            // We don't expect more than one entitlement when searching by
            // activation key.
            licenseUtil.setFIKstr(entitlement.getFIK());
            licenseUtil.processFIK();

        }

        return entitlement;
    }

    /**
     * Create an account identified by the provided first and last name and email strings.
     * 
     * @param firstName
     * @param lastName
     * @param email
     * @return the ServiceStatus that can be used to update any activation GUI components
     */
    public ServiceThreadState createAccount(String firstName, String lastName, String email) {
        Installer installer = Installer.getInstance();
        Account account = installer.getAccount();
        String actKey = account.getActivationKey();

        CreateProfileForSelfThread entThread = new CreateProfileForSelfThread(installer, mwaService, firstName, lastName, email, actKey);

        entThread.startAndWait();

        // The token is stored whatever the status, so a failed creation overwrites any earlier
        // token.
        account.setSecurityToken(entThread.getSecurityToken());

        return entThread.getStatus();
    }

    /**
     * Replaces the host part of the service URLs, i.e. the "xyz" part of "https://xyz.mathworks.com/"
     * 
     * @param track
     *            new value to insert to change from one track to another
     */
    public void setWebServiceTrack(String track) {
        // e.g. https://abc.mathworks.com(.*) => https://<track>.mathworks.com(.*)
        replaceServiceLocations("^(\\w+://)[^.]+(.mathworks.com/.*)$", "$1" + track + "$2");
    }

    /**
     * Modifies the protocol using which the services are being accessed using given protocol.
     * 
     * @param protocol
     */
    public void setWebServiceProtocol(String protocol) {
        // e.g. https://abc.mathworks.com(.*) => <protocol>://abc.mathworks.com(.*)
        replaceServiceLocations("^\\w+(://[^.]+.mathworks.com/.*)$", protocol + "$1");
    }

    private void replaceServiceLocations(String matchPattern, String replacement) {
        WIResourceBundle res = Installer.getInstance().getResources();
        String releaseNum = res.getString("releasenum.text");

        // Recreate the service objects to get the URLs currently in use.
        mwaService = new DefaultActivationService(releaseNum, mwaServiceLocation);
        loginService = new DefaultLoginService(loginServiceLocation);

        String activationRetval = mwaService.getServiceToUse();
        String loginRetval = loginService.getServiceToUse();

        // Apply the reg exp to the computed service locations.
        mwaServiceLocation = activationRetval.replaceAll(matchPattern, replacement);
        loginServiceLocation = loginRetval.replaceAll(matchPattern, replacement);
    }
}
