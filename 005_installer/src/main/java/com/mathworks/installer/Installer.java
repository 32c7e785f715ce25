package com.mathworks.installer;

import com.mathworks.activation.StartActivator;
import com.mathworks.activationclient.ActivationApplication;
import com.mathworks.installer.command.InstallerCommand;
import com.mathworks.installer.command.InstallerCommandFactory;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.EscapeHandler;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.LicenseFileWriter;
import com.mathworks.instwiz.LicenseUtility;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WIUtilities;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.util.NativeJavaSwitch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Main class of the installer wizard.
 */
public final class Installer extends InstWizard implements LicenseFileWriter, InstalledListHandler {

  // Product, components and relationships containers
  private static final ProductContainer productContainer = new ProductContainer();
  private static final ComponentContainer componentContainer = new ComponentContainer();
  private static final RelationshipContainer relContainer = new RelationshipContainer();
  private static InstalledList installedFileList;
  
  private static boolean webEnabled = true;
  private static boolean webSelected = true;
  private static int exitStatus;

  private Account fAccount = new Account();
  private boolean preLoggedIn;
  private boolean startCommercialActivation;
  private InstallerCommand fCommandAfterUninstall = InstallerCommandFactory.createNoOpCommand();
  private FilePermissionsUtil filePermUtility;
  private boolean fprodFileStudentUninstall = false;

  /**
   * Helper class to create the singleton object lazily.
   */
  private static class LazyHolder {
    /**
     * The JVM runs this initializer once, on first access to LazyHolder (from getInstance or
     * main), and class initialization is thread-safe.
     */
    private static final Installer instance = new Installer();
  }

  /**
   * Get singleton object.
   */
  public static synchronized Installer getInstance () {
    return LazyHolder.instance;
  }

  /**
   * Private constructor.
   */
  private Installer() {
  }

  /**
   * @return         Whether the web services are enabled to use at all
   */
  public static boolean webServicesEnabled() {
    // Both flags must hold. The -noweb flag clears webEnabled, and selectWebServices cannot bring
    // web services back while it is false.
    return (webEnabled && webSelected);
  }

  /**
   * Enables/disables web services.  If 'enabled' is false, ensures
   * that web services are never used no matter how the installer is
   * configured.
   */
  public static void enableWebServices(boolean enabled) {
    webEnabled = enabled;
  }

  /**
   * Enables/disables use of web services.
   */
  public static void selectWebServices(boolean enabled) {
    webSelected = enabled;
  }

  /**
   * @param status       Installer integer exit status
   */
  public static void setExitStatus(int status) {
    exitStatus = status;
  }

  /**
   * @return         Installer integer exit status
   */
  public static int getExitStatus() {
    return exitStatus;
  }

  /**
   * Entry point.  Makes the Escape key close all windows and runs the
   * installer with the given command-line arguments.
   */
  public static void main(final String[] args) {
    EscapeHandler.makeEscapeCloseAllWindows();
    // main and getInstance share the same LazyHolder instance, so panels that call
    // Installer.getInstance() see this running object.
    LazyHolder.instance.run(args);
  }

  /**
   * Runs the GUI
   * @param  args    Command-line arguments
   */
  private void run(final String[] args) {
    // Tell NativeJavaSwitch to never decompress any of the code.
    NativeJavaSwitch.setLoadingEnabled(false);

    final String resource = "com.mathworks.installer.resources.RES_Installer";
    final String noTranslationResource = "com.mathworks.installer.resources.RES_Installer_notranslation";

    // Resources must be set before setUpIcon and before any panel is built, because panel
    // constructors read getResources(). The no-translation bundle joins the same WIResourceBundle
    // as an extra source.
    final WIResourceBundle resources = new WIResourceBundle(resource, this);
    resources.addResource(noTranslationResource);
    setResources(resources);

    setUpIcon();

    // Slots past the real arguments stay null. Both parsing loops stop at the first null slot,
    // which marks the end of the command line.
    String[] argsCopy = new String[100];
    System.arraycopy(args, 0, argsCopy, 0, args.length);
    // Parse the argument list
    // Set the properties for the application/get parameters
    util.setSourcePath(System.getProperty("user.dir") + File.separator);

    setLogger(new WILogger("com.mathworks.installer.Installer", "mathworks.log"));

    // MWTOKEN only sets the starting token. A later -token flag is parsed afterwards and replaces
    // it.
    String token = System.getenv("MWTOKEN");
    if(token != null && !"".equalsIgnoreCase(token)) {
      preLoggedIn = true;
      fAccount.setSecurityToken(token);
    }
    String email = System.getenv("MWEMAIL");
    if (email != null && !"".equalsIgnoreCase(email)) {
      fAccount.setEmailAddress(email);
    }

    // Scan for environment variables in all arguments
    for (int iArgs = 0; (iArgs < argsCopy.length) && (argsCopy[iArgs] != null); iArgs++) {
      argsCopy[iArgs] = WIUtilities.replaceEnvVarsWithValues(argsCopy[iArgs]);
    }

    // Each flag that takes a value reads the next slot and advances iArgs past it. Unrecognised
    // flags fall through to the final else and are ignored.
    for (int iArgs = 0; (iArgs < argsCopy.length) && (argsCopy[iArgs] != null); iArgs++) {
      if ("-archives".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setArchivePath(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-srcdir".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setSourcePath(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-tmpdir".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setTempSource(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-fik".equalsIgnoreCase(argsCopy[iArgs])) {
        licenseUtil.setFIKstr(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-plp".equalsIgnoreCase(argsCopy[iArgs])) {
        licenseUtil.setFIKstr(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-destdir".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setDestinationPath(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-lfile".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setLicenseFileName(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-debug".equalsIgnoreCase(argsCopy[iArgs])) {
        getLogger().setLevel(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-if".equalsIgnoreCase(argsCopy[iArgs])) {
        // -if turns off interactive mode. The -invisible check below depends on it, so -if must
        // come before -invisible to take effect there.
        setInteractive(false);
        silent.setInputFile(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-of".equalsIgnoreCase(argsCopy[iArgs])) {
        silent.setLogFile(argsCopy[iArgs + 1]);
        iArgs++;
      } else if ("-prefs".equalsIgnoreCase(argsCopy[iArgs])) {
        uninstallUtil.setPrefsUninstall(true);
      } else if ("-t".equalsIgnoreCase(argsCopy[iArgs])) {
        iArgs++;

        setTimeout(args[iArgs]);
      } else if ("-uninstall".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setUninstalling();
      } else if ("-license".equalsIgnoreCase(argsCopy[iArgs])) {
        iArgs++;

        if ("yes".equalsIgnoreCase(args[iArgs])) {
          util.setAgreeToLicense(true);
        } else {
          util.setAgreeToLicense(false);
        }
      } else if ("-prod".equalsIgnoreCase(argsCopy[iArgs])) {
        // Consumes every following token up to the next one starting with "-". For "-prod A;x.zip
        // B", the product list becomes [A, B] and archive 0 is "x.zip". Text after the first ';'
        // is the archive name, trimmed. "all" stops the scan. Afterwards iArgs is stepped back one
        // so the outer loop's increment lands on the next flag.
        int i = 0;
        iArgs++;

        for (; (iArgs < argsCopy.length)
               && (argsCopy[iArgs] != null)
               && !argsCopy[iArgs].startsWith("-"); iArgs++) {
          int index = argsCopy[iArgs].indexOf(";");

          if (index != -1) {
            int len = argsCopy[iArgs].length();
            String archiveName = argsCopy[iArgs].substring(index + 1, len).trim();

            argsCopy[iArgs] = argsCopy[iArgs].substring(0, index);
            util.setArchive(i, archiveName);
          }

          if ("all".equalsIgnoreCase(argsCopy[iArgs])) {
            silent.setAllProducts(true);

            break;
          }

          silent.setAllProducts(false);
          silent.getProductList()[i] = argsCopy[iArgs];
          i++;
        }

        // Adjust the value of iArgs so it points to the next unread flag
        iArgs--;
      } else if ("-readonly".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setReadOnly(true);
      } else if ("-bat".equalsIgnoreCase(argsCopy[iArgs])) {
        util.areInBat();
      } else if ("-update".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setUpdate(true);
      } else if (argsCopy[iArgs].indexOf("-cd") == 0) {
        int index = Integer.parseInt(argsCopy[iArgs].substring(3));

        // Parse off -cdx where x=index of cd path to come.
        iArgs++;
        util.setCDPath(index, argsCopy[iArgs]);
      } else if ("-invisible".equalsIgnoreCase(argsCopy[iArgs])) {
        // An interactive uninstaller stays visible
        if (!util.isUninstaller() || !isInteractive()) {
          setVisibleFlag(false);
        }
      } else if ("-wait".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setWait(true);
      } else if ("-nodeps".equalsIgnoreCase(argsCopy[iArgs])) {
        util.setDependencyCheck(false);
      } else if ("-dws".equalsIgnoreCase(argsCopy[iArgs])) {
        iArgs++;

        DownloadServiceWrapper.setServiceLocation(argsCopy[iArgs]);
      } else if ("-noweb".equalsIgnoreCase(argsCopy[iArgs])) {
        webEnabled = false;
      } else if ("-token".equalsIgnoreCase(argsCopy[iArgs])) {
        preLoggedIn = true;
        iArgs++;
        fAccount.setSecurityToken(argsCopy[iArgs]);
      } else if ("-proxyHost".equalsIgnoreCase(argsCopy[iArgs])) {
        iArgs++;
        getTransportClientProperties().setProxyHost(argsCopy[iArgs]);
      } else if ("-proxyPort".equalsIgnoreCase(argsCopy[iArgs])) {
        iArgs++;
        getTransportClientProperties().setProxyPort(argsCopy[iArgs]);
      } else if ("-proxyUser".equalsIgnoreCase(argsCopy[iArgs])) {
        iArgs++;
        getTransportClientProperties().setProxyUser(argsCopy[iArgs]);
      } else if ("-proxyPassword".equalsIgnoreCase(argsCopy[iArgs])) {
        iArgs++;
        getTransportClientProperties().setProxyPassword(argsCopy[iArgs]);
      } else if ("-wsTimeout".equalsIgnoreCase(argsCopy[iArgs])) {
        iArgs++;

        setServiceTimeout(argsCopy[iArgs]);
      } else if ("-track".equalsIgnoreCase(args[iArgs])) {
        iArgs++;

        ActivationServiceWrapper.getInstance().setWebServiceTrack(args[iArgs]);
      } else if ("-protocol".equalsIgnoreCase(args[iArgs])) {
        iArgs++;

        ActivationServiceWrapper.getInstance().setWebServiceProtocol(args[iArgs]);
      } else {
        ActivationServiceWrapper wrapper = ActivationServiceWrapper.getInstance();
        if ("-aws".equalsIgnoreCase(argsCopy[iArgs])) {
          iArgs++;
          wrapper.setMwaServiceLocation(argsCopy[iArgs]);
        } else if ("-lws".equalsIgnoreCase(argsCopy[iArgs])) {
          iArgs++;
          wrapper.setLoginServiceLocation(argsCopy[iArgs]);
        }
      }
    }

    // In silent mode, explicit product names take precedence over "all". For example, "-prod A
    // all" leaves all-products off.
    if (!isInteractive() && (silent.getProductList()[0] != null)) {
      silent.setAllProducts(false);
    }

    // If an architecture-specific mwinstall.dll exists under srcdir, this is
    // a student install and that directory becomes the source path.
    final String sourcePath = util.getSourcePath();
    final String separator = File.separator;
    // With srcdir S, the probe is S<arch>/bin/<arch>/mwinstall.dll. When found, the install is
    // treated as a student install and the source path becomes S<arch>.
    final String studentBinDir = sourcePath + util.getArch() + separator + "bin"
                                 + separator + util.getArch() + separator
                                 + "mwinstall.dll";
    final File studentBinFile = new File(studentBinDir);
    if (studentBinFile.isFile()) {
      licenseUtil.setStudent(true);
      util.setSourcePath(sourcePath + util.getArch());
    }
    // The required DLL is looked up under the temp source, not the source path; without it the run
    // ends as a fatal error.
    if (checkforMwinstall()) {
      setupGUI();

      // Products must be loaded before validateProducts checks the silent product list against
      // them.
      productContainer.startUninstallerCalculation();
      productContainer.addProductsFromArea();

      silent.validateProducts(productContainer);

      addWindowListener(new DefaultCancelAction(this));

      // In silent mode, nothing runs unless the input file is present and opens. Otherwise control
      // goes straight to exit() with the exit status unchanged.
      if (isInteractive() || (silent.checkforInputFile() && silent.openArgInputFile())) {
        if (silent.initializeOutputFile(args)) {
          // Have to check if we are uninstalling
          if (util.isUninstaller()) {
            // Only called for its side effect of creating the uninstaller singleton.
            Uninstaller.getInstance();
          } else {
            util.setWebInstall();

            if (util.isWebInstall()) {
              setClientKey("client.string.web");
            }
          }

          if (!isCancelled()) {
            // If installing show the welcome panel
            if (!util.isUninstaller()) {
              WelcomePanel.getInstance().flipForwardTo(null);
            }

            showGUI();
          }

          waitUntilDone();
        }
      }
    } else {
      fatalError();
    }

    // Reached on every path: normal end, cancellation, failed silent setup and fatal error.
    exit();
  }

  /**
  * Consolidate the actions to take in the case of fatal error.
  * 
  */
  public void fatalError() {
    // exit() skips the post-install steps when the fatal flag is set, and status 1 becomes the
    // process exit status.
    super.setFatalError(true);
    setExitStatus(1);
  }

  /**
   * Perform any exit actions.
   */
  protected void exit() {
    dispose();

    boolean fatalError = isFatalError();
    String destinationPath = util.getDestinationPath();

    // The temp folder under the destination is removed only when it exists and is empty.
    File file = new File(destinationPath + "temp");
    String[] files = file.list();

    if (file.isDirectory() && (files.length == 0)) {
      file.delete();
    }

    
    InstalledList installedFileList = Installer.installedFileList;
    final StatusPanel statusPanel = StatusPanel.getInstance();
    // A suspended fresh install is rolled back by deleting every listed file and then the empty
    // directories. This branch is checked before the fatal-error flag.
    if (!util.getMLAlreadyInstalled() && statusPanel.isSuspended()) {
      installedFileList.deleteAllFiles();
      installedFileList.deleteEmptyDirs();
    } 
    else if (!fatalError) {
      // Update the installed file list
      if (installedFileList != null) {
        installedFileList.updateFile();

        InstalledList.join();
      }

      // Start commercial activation if necessary.
      if (startCommercialActivation) {
        // Example of the arguments passed: "-root D -lws L -aws A -token T -email E -key K".
        // Locations are added only when non-empty. The key takes precedence over the entitlement
        // id, and the token and email are sent only together with one of them.
        final ActivationServiceWrapper service = ActivationServiceWrapper.getInstance();
        final List<String> args = new ArrayList<String>();
        args.add("-root");
        args.add(destinationPath);
        final String loginLocn = service.getLoginServiceLocation();
        if (loginLocn != null && !"".equalsIgnoreCase(loginLocn)) {
          args.add("-lws");
          args.add(loginLocn);
        }
        final String activationLocn = service.getServiceLocation();
        if (activationLocn != null && !"".equalsIgnoreCase(activationLocn)) {
          args.add("-aws");
          args.add(activationLocn);
        }
        if (webServicesEnabled()) {
          final Account account = getAccount();
          final MWAEntitlement mwae = account.getSelectedEntitlement();
          final String activationKey = account.getActivationKey();
          final String id = mwae.getId();
          // Pass the activation key, or else the entitlement ID, together
          // with the login token to the activation application.
          if (activationKey != null && !"".equalsIgnoreCase(activationKey)) {
            addToken(args);
            args.add("-key");
            args.add(activationKey);
          } else if (id != null && !"".equalsIgnoreCase(id)) {
            addToken(args);
            args.add("-id");
            args.add(id);
          }
        }

        final String[] argsArray = args.toArray(new String[0]);
        ActivationApplication.main(argsArray);
      } else if (licenseUtil.isStudent() 
                 && productContainer.isMatlabSelected()
                 && !isCancelled()) {
        // Attempt to register for a student license.
        final String[] args = { "-root", destinationPath };
        StartActivator.main(args);
      }
      // Specified uninstallation command
      else if (util.isUninstaller()) {
        // The post-uninstall command is skipped when setProdStudentUninstall(true) was called.
        if(!isProdStudentUninstall())
        	fCommandAfterUninstall.execute();
      } else {
        // shutdown() is called again unconditionally below, so it must tolerate repeated calls.
        ServiceThread.shutdown();
      }
    }

    // Make sure the service thread is shutdown if we have not done so already.
    ServiceThread.shutdown();

    disposeAndCloseLog(getExitStatus());
  }

  /**
   * Adds token-related arguments to the specified list.
   *
   * @param args        List to add the arguments to
   */
  private static void addToken(final List<String> args) {
    // The token is required. The email is passed only together with a non-empty token.
    final Installer installer = getInstance();
    final Account account = installer.getAccount();
    final String token = account.getSecurityToken();
    if (token != null && !"".equalsIgnoreCase(token)) {
      args.add("-token");
      args.add(token);
      final String email = account.getEmailAddress();
      if (email != null && !"".equalsIgnoreCase(email)) {
        args.add("-email");
        args.add(email);
      }
    }
  }

  /**
   * Specifies whether commercial activation should started upon exit.
   *
   * @param start     Whether activation should be started
   */
  public void setStartCommercialActivation(final boolean start) {
    startCommercialActivation = start;
  }

  /**
   * Set the command to be executed after uninstall completes.
   *
   * @param command Command to execute
   */
  public void setPostUninstallCommand(final InstallerCommand command) {
    fCommandAfterUninstall = command;
  }

  /**
   * Check if mwinstall.dll is in place.
   * @return               true iff mwinstall.dll exists
   */
  private boolean checkforMwinstall() {
    final String fileSep = File.separator;
    // Example: with temp source T, the path checked is T + "bin/<arch>/mwinstall.dll".
    final String installerDLLPath = util.getTempSource() + "bin" + fileSep
      + util.getArch() + fileSep + "mwinstall.dll";
    final File fileTest = new File(installerDLLPath);
    boolean returnval;

    if (fileTest.exists()) {

      //file exists.
      returnval = true;
    } else {

      //did not find it.
      returnval = false;

      final WIResourceBundle resources = getResources();
      final String title = resources.getString("installalert.title");
      final String message = resources.getString("installalert.mwinstall");

      WIOptionPane.show(this, message, title, 0, -1);
    }

    return (returnval);
  }

  /**
   * Lazily reads in the list of installed files for the destination
   * directory.
   */
  public static InstalledList getInstalledList() {
    if (installedFileList == null) {
      // Read once and cached. Later calls return the same list until resetInstalledList or
      // setInstalledList replaces it.
      installedFileList = InstalledList.readIn(getInstance(), util.getDestinationPath());
    }

    return installedFileList;
  }

  /**
   * A setter for the Installer class installed list.  This is used so that uninstall 
   * has the same list as the original installer.
   * 
   * @param installedlist     the InstalledList being used by the Installer
   */
  public static void setInstalledList(InstalledList installedlist) {
    installedFileList = installedlist;
  }

  /**
   * Re-reads the installed list and resets the products' overwrite flags.
   */
  static void resetInstalledList() {
    installedFileList = null;
    // Forces a fresh read from the current destination path. The overwrite flags are then reset so
    // they are recomputed against the new list.
    installedFileList = InstalledList.readIn(getInstance(), util.getDestinationPath());
    productContainer.resetOverwriteFlags();
  }

  /**
   * Getter for the product container. 
   * 
   * @return     the ProductContainer.
   */
  public static ProductContainer getProductContainer() {
    return productContainer;
  }

  /**
   * Getter for the component container.
   * 
   * @return     the ComponentContainer.
   */
  public static ComponentContainer getComponentContainer() {
    return componentContainer;
  }

  /**
   * Getter for the relationship container.
   * 
   * @return     the RelationshipContainer.
   */
  public static RelationshipContainer getRelationshipContainer() {
    return relContainer;
  }

  /**
   * @return         Account object representing the current user
   */
  public Account getAccount() {
    return fAccount;
  }

  /**
   * Returns whether the specified string has as many non-space characters
   * as the activation key mask (without checking its contents).
   *
   * @param key       Activation key to validate
   * @return          True if the length matches the mask,
   *                  false otherwise.
   */
  public static boolean isActivationKeyValid(final String key) {
    // key must not be null. Only spaces are removed, so the dashes count: the mask gives 25
    // letters + 4 dashes = 29 characters. A key matches when it has 29 characters once spaces are
    // removed.
    final int count = key.replaceAll(" ", "").length();
    final int mask  = getActivationKeyMask().replaceAll(" ", "").length();
    return (count == mask);
  }

  /**
   * @return         Masked activation key text field
   */
  public static String getActivationKeyMask() {
    // This layout fixes the accepted key length and the shape of the key entry field, so changing
    // it changes both.
    return "AAAAA - AAAAA - AAAAA - AAAAA - AAAAA";
  }

  /**
   * @return         Whether the user was automatically logged in
   */
  public boolean isPreLoggedIn() {
    return preLoggedIn;
  }
  
  public void setPreLoggedIn(boolean preLoggedIn) {
    this.preLoggedIn = preLoggedIn;
  }

  public String getRootDir() {
    return util.getDestinationPath();
  }

  public MachineInfo getMachineInfo() {
    return util.getMachineInfo();
  }

  public void setMachineInfo(MachineInfo machineInfo) {
    util.setMachineInfo(machineInfo);
  }

  public FilePermissionsUtil getFilePermissionsUtility() {
    if (filePermUtility == null) {
      // Built lazily from <source>/bin/<arch>. On JNIException the error is reported and null is
      // returned, and the next call tries again.
      final String localDir = util.getSourcePath() + "bin" + File.separator
          + MachineInfo.getArch();
      try {
        filePermUtility = new FilePermissionsUtil(localDir);
      } catch (JNIException e) {
        exception(e, false);
      }
    }
    return filePermUtility;
  }

  public void setFilePermissionsUtility(FilePermissionsUtil filePermUtility) {
    this.filePermUtility = filePermUtility;
  }

  public boolean isNetworkBased() {
    return licenseUtil.isNetwork();
  }

  public boolean isNetworkClient() {
    return licenseUtil.isNetworkClient();
  }

  public boolean isNetworkServer() {
    return licenseUtil.isNetworkServer();
  }

  // Display message to user that something has been completed.
  // Something that the user may need to know but does not need to act upon.
  public void sendMessage(String title, String message) {
    WIOptionPane.show(this, message, title, 1, -1);
  }
 
  void installLicense() {
    final StringBuffer sb = new StringBuffer();

    final String licenseFileName = util.getLicenseFileName();
    final File licenseFile = new File(licenseFileName);
    BufferedReader br = null;
    try {
      // Lines are rejoined with the platform line separator, whatever line endings the file used.
      br = new BufferedReader(new FileReader(licenseFile));
      StringWriter outSW = new StringWriter();
      String str;
      while ((str = br.readLine()) != null) {
        outSW.write(str + System.getProperty("line.separator"));
      }
      // The text is appended only after the whole file has been read. If reading fails,
      // LicenseUtility still runs, with an empty string.
      sb.append(outSW.toString());
    } catch (Throwable e) {
      exception(e, false);
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          exception(e, false);
        }
      }
    }
    // install license
    final String licenseString = sb.toString();
    // This installer acts as the LicenseFileWriter that LicenseUtility uses to write the license.
    final LicenseFileWriter fileman = this;
    new LicenseUtility(fileman, licenseString).installLicense();
  }

  /**
   * Sets the student uninstall boolean
   */
  public void setProdStudentUninstall(boolean prodFileStudentUninstall){
    fprodFileStudentUninstall = prodFileStudentUninstall;
  }

   /**
   * @return the is the studentUninstall boolean
   */
  public boolean isProdStudentUninstall() {
    return fprodFileStudentUninstall;
  }
}
