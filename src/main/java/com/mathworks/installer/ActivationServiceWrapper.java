/*
 * Keeps one shared set of web service bindings for activation, login and downloads. Each remote
 * request runs on a service thread from the installer's factory, and the caller blocks until that
 * thread finishes. Results go into the installer's shared Account: login saves the security token
 * and the credentials, and the entitlement and account-creation calls read that token back. The
 * track and protocol setters change all three services together.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstallerUtilities;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.DefaultActivationService;
import com.mathworks.mlwebservices.DefaultLoginService;
import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

public class ActivationServiceWrapper {
  private final ActivationService mwaService;
  private final LoginService loginService;
  private final Service downloadService;

  /**
   * The instance is built when this holder is first used, which is the first getInstance call; JVM
   * class initialisation creates it only once, even across threads.
   */
  private static class LazyHolder {
    static final ActivationServiceWrapper instance = new ActivationServiceWrapper();
  }

  public static ActivationServiceWrapper getInstance() {
    return LazyHolder.instance;
  }

  /**
   * Installer.getInstance() and its resources must already be available, because the
   * "releasenum.text" release number and the OS version string are fixed into the activation
   * binding here.
   */
  private ActivationServiceWrapper() {
    final Installer i = Installer.getInstance();
    final String releaseNum = i.getResources().getString("releasenum.text");
    mwaService    = new DefaultActivationService(releaseNum, InstallerUtilities.getOsVersionString());
    loginService = new DefaultLoginService();
    downloadService = DownloadServiceWrapper.getDownloadsWebService();
  }

  public ActivationService getMwaBinding() { return mwaService; }
  public LoginService getLoginBinding() { return loginService; }

  public ServiceThreadState connectNow(final boolean isThreaded) {
    // Fast path: if both bindings already report connected, no thread is started. The download
    // service is not checked here.
    if (mwaService.isConnected() && loginService.isConnected())
      return ServiceThreadState.SUCCESS;

    final Installer installer = Installer.getInstance();
    int timeout = installer.getServiceTimeout();
    // The installer's timeout is set on the activation and login bindings only; the download
    // service is passed to the thread without a timeout change.
    mwaService.setBindTimeout(timeout);
    loginService.setBindTimeout(timeout);
    final Service[] services = {mwaService, loginService};
    final Service[] downloadServices = {downloadService};
    final ServiceThread serviceThread = installer.getServiceThreadFactory().createBindingThread(installer, services, downloadServices, isThreaded);
    serviceThread.startAndWait();
    return serviceThread.getStatus();
  }

  public void setMwaServiceLocation(final String endpoint) { mwaService.setEndpointURL(endpoint); }
  public String getServiceLocation() { return mwaService.getEndpointURL(); }
  public void setLoginServiceLocation(final String endpoint) { loginService.setEndpointURL(endpoint); }
  public String getLoginServiceLocation() { return loginService.getEndpointURL(); }

  /**
   * Returns SUCCESS without contacting the server when the email (compared ignoring case) and the
   * password match those already in the Account; otherwise it returns the login thread's status.
   * Both arguments must be non-null, because methods are called on them.
   */
  public ServiceThreadState login(final String email, final String password) {
    String securityToken = "";
    final ServiceThreadState status;

    final Installer installer = Installer.getInstance();
    final Account acct = installer.getAccount();
    final String lastemail = acct.getEmailAddress();
    final String lastpass = acct.getPassword();

    if(email.equalsIgnoreCase(lastemail) && password.equals(lastpass)) {
      securityToken = acct.getSecurityToken();
      status = ServiceThreadState.SUCCESS;
    } else {
      // New credentials make the old token and entitlement list stale, so both are cleared before
      // the new login attempt.
      acct.setSecurityToken("");
      acct.clearEntitlements();

      final ServiceThread serviceThread = installer.getServiceThreadFactory().createLoginThread(installer, loginService, email, password);
      serviceThread.startAndWait();
      status = serviceThread.getStatus();
      securityToken = (String)serviceThread.getResult();
    }

    // A null or empty token from either branch wipes the saved email and password, so the cache
    // check cannot match next time. The status is returned as is, whatever the token.
    if (securityToken == null || "".equalsIgnoreCase(securityToken)) {
      acct.setEmailAddress("");
      acct.setPassword("");
    } else {
      acct.setSecurityToken(securityToken);
      acct.setEmailAddress(email);
      acct.setPassword(password);
    }

    return status;
  }

  /**
   * Fetches entitlements for the Account's current token and adds them only on SUCCESS; a null
   * array adds nothing. They are added to any the Account already holds, because only a login with
   * changed credentials clears the list.
   */
  public ServiceThreadState getEntitlements() {
    ServiceThreadState status;

    final Installer installer = Installer.getInstance();
    final Account acct = installer.getAccount();
    final String securityToken = acct.getSecurityToken();

    final ServiceThread serviceThread = installer.getServiceThreadFactory().createEntitlementListRetrievalThread(installer, mwaService, securityToken);
    serviceThread.startAndWait();
    status = serviceThread.getStatus();
    if (status == ServiceThreadState.SUCCESS) {
      MWAEntitlement[] entitlements = (MWAEntitlement[])serviceThread.getResult();
      if (entitlements != null) {
        for (MWAEntitlement entitlement : entitlements)
          acct.addEntitlement(entitlement);
      }
    }

    return status;
  }

  /**
   * Returns null when the lookup thread yields no entitlement; the thread's status is not read. A
   * found entitlement is added, made the selected one, and its FIK is given to licenseUtil before
   * processFIK runs.
   */
  public MWAEntitlement getEntitlementByActivationKey(final String key) {
    MWAEntitlement entitlement = null;

    final Installer installer = Installer.getInstance();
    final Account acct = installer.getAccount();
    final String securityToken = acct.getSecurityToken();

    final ServiceThread serviceThread = installer.getServiceThreadFactory().createEntitlementByActivationKeyThread(installer, mwaService, securityToken, key);
    serviceThread.startAndWait();
    entitlement = (MWAEntitlement)serviceThread.getResult();
    if (entitlement != null) {
      acct.addEntitlement(entitlement);
      acct.setSelectedEntitlement(entitlement);
      licenseUtil.setFIKstr(entitlement.getFIK());
      licenseUtil.processFIK();
    }

    return entitlement;
  }

  /**
   * Uses the activation key already stored on the Account. The thread's result becomes the
   * security token whatever status is returned.
   */
  public ServiceThreadState createAccount(final String firstName, final String lastName, final String orgName) {
    final Installer installer = Installer.getInstance();
    final Account acct = installer.getAccount();
    final String key = acct.getActivationKey();

    final ServiceThread serviceThread = installer.getServiceThreadFactory().createCreateProfileForSelfThread(installer, mwaService, firstName, lastName, orgName, key);
    serviceThread.startAndWait();

    acct.setSecurityToken((String)serviceThread.getResult());
    return serviceThread.getStatus();
  }

  public void setWebServiceTrack(final String track) {
    mwaService.setTrack(track);
    loginService.setTrack(track);
    downloadService.setTrack(track);
  }

  public void setWebServiceProtocol(final String protocol) {
    mwaService.setProtocol(protocol);
    loginService.setProtocol(protocol);
    downloadService.setProtocol(protocol);
  }
}
