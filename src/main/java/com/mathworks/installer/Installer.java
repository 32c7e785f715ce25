/*
 * Drives the installer or uninstaller from launch to exit as one wizard instance. main obtains the
 * lazily created singleton, and run loads resources, merges the command-line arguments with extra
 * ones read from the parent of the working directory, expands environment variables, and parses
 * each flag into the shared util, licenseUtil, silent and web-service settings. It then checks for
 * the native mwinstall.dll, builds the GUI and product data, and starts either the uninstaller or
 * component initialization before blocking in waitUntilDone. exit then cleans up the temp
 * directory, deletes or saves the installed-file list, may hand off to activation or a
 * post-uninstall command, and closes the log with the static exit status.
 */
package com.mathworks.installer;

import com.mathworks.activation.StartActivator;
import com.mathworks.activationclient.ActivationApplication;
import com.mathworks.installer.arch.ArchGuiFactoryInstaller;
import com.mathworks.installer.command.InstallerCommand;
import com.mathworks.installer.command.InstallerCommandFactory;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.args.ArgumentsUtility;
import com.mathworks.instutil.args.ArgumentsUtilityFactory;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.licensefiles.LicenseLocationFactoryImpl;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.LicenseFileWriter;
import com.mathworks.instwiz.LicenseUtility;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WIUtilities;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.util.NativeJavaSwitch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Installer class: This is the main class for the installer. This class extends
 * InstWizard, which supports functionality like logging, storing consts etc.
 */
public final class Installer extends InstWizard implements LicenseFileWriter, InstalledListHandler
{
    /**
     * Product, component and relationship containers are static and built at class load, so every
     * caller of the static getters sees the same instances for the whole process.
     */
    private static final ProductContainer productContainer= new ProductContainer();
    private static final ComponentContainer componentContainer = new ComponentContainer();
    private static final RelationshipContainer relContainer = new RelationshipContainer();

    /**
     * Filled lazily by getInstalledList from the destination path, or replaced by
     * setInstalledList; exit reads it to delete recorded files after a cancelled install or to
     * save it after a successful one.
     */
    private static InstalledListIntf installedFileList; // List of installed Files
    /**
     * Holds the security token and email, set from MWTOKEN/MWEMAIL or -token; exit reads its key,
     * entitlement and token to build activation arguments.
     */
    private Account fAccount = new AccountFactoryImpl().createAccount();
    /**
     * Set when a token came from the MWTOKEN variable or the -token flag.
     */
    private boolean preLoggedIn;
    /**
     * Starts as a no-op so exit can run it after an uninstall even when nothing was registered
     * through setPostUninstallCommand.
     */
    private InstallerCommand fCommandAfterUninstall = InstallerCommandFactory.createNoOpCommand();
    /**
     * Created on the first call to getFilePermissionsUtility and reused afterwards.
     */
    private FilePermissionsUtil filePermUtility;
    /**
     * Two separate flags: webEnabled is cleared by -noweb or enableWebServices, webSelected by
     * selectWebServices; webServicesEnabled reports true only when both are true.
     */
    private static boolean webEnabled = true;
    private static boolean webSelected = true;
    /**
     * Process exit code passed to disposeAndCloseLog; it starts at 0 and setFatalError(true) sets
     * it to 1.
     */
    private static int exitStatus;

    public static boolean webServicesEnabled()
    {
        return webEnabled && webSelected;
    }

    public static void enableWebServices(boolean webServicesEnabled)
    {
        webEnabled = webServicesEnabled;
    }

    public static void selectWebServices(boolean webServicesSelected)
    {
        webSelected = webServicesSelected;
    }

    public static void setExitStatus(int status)
    {
        exitStatus = status;
    }

    public static int getExitStatus()
    {
        return exitStatus;
    }

    private boolean fprodFileStudentUninstall = false;//when set, the post-uninstall command is skipped.
    /**
     * One factory instance held for the installer's lifetime and handed out by
     * getLicenseLocationFactory.
     */
    private final LicenseLocationFactory licenseLocationFactory = new LicenseLocationFactoryImpl();

    /**
     * Holder idiom: the Installer is constructed only when getInstance first touches LazyHolder,
     * and JVM class initialization makes that construction happen exactly once.
     */
    private static class LazyHolder
    {
        private static final Installer instance = new Installer();
    }

    public synchronized static Installer getInstance()
    {
        return LazyHolder.instance;
    }

    /**
     * Constructor for MAIN class for the app.
     */
    private Installer()
    {
        // Hands the architecture GUI built by ArchGuiFactoryInstaller to the wizard superclass,
        // which getArchGui later returns for the resource bundle in run.
        super(new ArchGuiFactoryInstaller().create());
    }

    public static void main(String[] args)
    {
        getInstance().run(args);
    }

    private void run(String[] argv)
    {
        // Native library loading through NativeJavaSwitch is switched off before any other setup.
        NativeJavaSwitch.setLoadingEnabled(false);
        WIResourceBundle res =
                new WIResourceBundle(
                        "com.mathworks.installer.resources.RES_Installer", this,
                        getArchGui());
        // The untranslated bundle is layered onto the translated one before setResources, so
        // lookups can find keys from both.
        res.addResource("com.mathworks.installer.resources.RES_Installer_notranslation");
        setResources(res);

        setUpIcon();

        // Fixed array of 100 slots: the original arguments are copied to the front, arguments read
        // from the parent directory are appended after them, and the first null slot marks the end
        // of the list in the loops below.
        String[] args = new String[100];
        System.arraycopy(argv, 0, args, 0, argv.length);

        String sourcePath, destPath, tempSource;

        String currentDir = System.getProperty("user.dir");

        // The default source path is the working directory with a trailing separator; -srcdir can
        // replace it during parsing.
        sourcePath = currentDir + File.separator;
        util.setSourcePath(sourcePath);

        WILogger installLogger = getLogger();

        //Read in extra arguments stored in the parent directory if available
        try
        {
            // Arguments read from the parent of the source directory are appended after the
            // command-line ones, so they are parsed after them; argLength tracks the next free
            // slot.
            ArgumentsUtility argsUtility = ArgumentsUtilityFactory.createArgumentsUtility(installLogger,getResources());

            File sourceDir = new File(sourcePath);
            String parent = sourceDir.getParent();

            int argLength = argv.length;

            if (parent!=null)
            {
                List<String> mpmArgs = argsUtility.read(parent);

                if (mpmArgs != null && !mpmArgs.isEmpty())
                {
                    for (String arg: mpmArgs)
                    {
                        args[argLength++] = arg;
                    }
                }
            }
        }
        catch (IOException | ClassNotFoundException | InterruptedException e)
        {
            //Do nothing. Eat exception.
        }

        // The logger is replaced only after argument reading, which used the logger obtained
        // earlier from getLogger.
        setLogger(new WILogger("com.mathworks.installer.Installer"));

        // A non-empty MWTOKEN marks the user as pre-logged-in; a -token flag parsed later
        // overwrites the token.
        String mwToken = System.getenv("MWTOKEN");
        if (mwToken != null && !"".equalsIgnoreCase(mwToken))
        {
            preLoggedIn = true;
            fAccount.setSecurityToken(mwToken);
        }
        String mwEmail = System.getenv("MWEMAIL");
        if (mwEmail != null && !"".equalsIgnoreCase(mwEmail))
        {
            fAccount.setEmailAddress(mwEmail);
        }

        // Expands environment-variable references in each argument up to the first null slot,
        // before any flag is matched.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i] == null)
            {
                break;
            }
            else
                args[i] = WIUtilities.replaceEnvVarsWithValues(args[i]);
        }

        // Flags are matched case-insensitively. Each flag that takes a value advances i to consume
        // it and the loop increment moves past it; for example -destdir /opt/x leaves i on /opt/x,
        // so the next iteration starts at the token after it. Flags without a value, such as
        // -prefs, leave i alone.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i] == null)
                break;

            if ("-archives".equalsIgnoreCase(args[i]))
            {
                ++i;
                tempSource = args[i]; // get archive path
                util.setArchivePath(tempSource);
            }
            else if ("-srcdir".equalsIgnoreCase(args[i]))
            {
                ++i;
                sourcePath = args[i]; // get source data path
                util.setSourcePath(sourcePath);
            }
            else if ("-tmpdir".equalsIgnoreCase(args[i]))
            {
                ++i;
                tempSource = args[i]; // get temp path
                util.setTempSource(tempSource);
            }
            else if ("-fik".equalsIgnoreCase(args[i]))
            {
                // Both -fik and -plp store their value through setFIKstr.
                ++i;
                licenseUtil.setFIKstr(args[i]);
            }
            else if ("-plp".equalsIgnoreCase(args[i]))
            {
                ++i;
                licenseUtil.setFIKstr(args[i]);
            }
            else if ("-destdir".equalsIgnoreCase(args[i]))
            {
                ++i;
                destPath = args[i]; //get destination path
                util.cleanAndSetDestinationPath(destPath);
            }
            else if ("-lfile".equalsIgnoreCase(args[i]))
            {
                ++i;
                destPath = args[i]; //get license file name
                util.setLicenseFileName(destPath);

            }
            else if ("-debug".equalsIgnoreCase(args[i]))
            {
                ++i;
                getLogger().setLevel(args[i]);
            }
            else if ("-if".equalsIgnoreCase(args[i]))
            {
                // An input file switches the run to non-interactive mode before its path is
                // stored.
                setInteractive(false);
                ++i;
                silent.setInputFile(args[i]);
            }
            else if ("-of".equalsIgnoreCase(args[i]))
            {
                ++i;
                silent.setLogFile(args[i]);
            }
            else if ("-prefs".equalsIgnoreCase(args[i]))
            {
                uninstallUtil.setPrefsUninstall(true);
            }
            else if ("-t".equalsIgnoreCase(args[i]))
            {
                ++i;
                setTimeout(args[i]);
            }
            else if ("-uninstall".equalsIgnoreCase(args[i]))
            {
                util.setUninstalling();
            }
            else if ("-license".equalsIgnoreCase(args[i]))
            {
                ++i;
                if ("yes".equalsIgnoreCase(args[i]))
                    util.setAgreeToLicense(true);
                else
                    util.setAgreeToLicense(false);
            }
            else if ("-prod".equalsIgnoreCase(args[i]))
            {
                // Collects the following tokens until a null slot or one starting with '-'. A
                // token "name;archive" is split so the archive goes to setArchive at the product's
                // index j, and "all" stops collection and marks all products. For example -prod
                // a;x.zip b yields product list [a, b] with archive x.zip at index 0.
                ++i;
                for (int j = 0; i < args.length; ++i)
                {
                    if (args[i] == null || args[i].startsWith("-"))
                        break;
                    else
                    {
                        int archLocation = args[i].indexOf(';');
                        if (archLocation != -1)
                        {
                            String p_subStr = args[i].substring(archLocation + 1, args[i].length()).trim();
                            args[i] = args[i].substring(0, archLocation);
                            util.setArchive(j, p_subStr);
                        }

                        //If user selects to install all products do not initialize
                        //package installer list
                        if ("all".equalsIgnoreCase(args[i]))
                        {
                            silent.setAllProducts(true);
                            break;
                        }
                        // Inputting a product list implies not all are to be installed
                        silent.setAllProducts(false);
                        silent.getProductList()[j] = args[i];
                        ++j;
                    }
                }
                // Steps back one so the outer loop's increment lands on the token that ended the
                // list, letting a following flag be parsed normally.
                --i;
            }
            else if ("-readonly".equalsIgnoreCase(args[i]))
            {
                util.setReadOnly(true);
            }
            else if ("-bat".equalsIgnoreCase(args[i]))
            {
                util.areInBat();
            }
            else if (args[i].indexOf("-cd") == 0)
            {
                // Flags of the form -cdN carry the index in the flag itself, so -cd2 path calls
                // setCDPath(2, path); a non-numeric suffix makes parseInt throw
                // NumberFormatException.
                int idx = Integer.parseInt(args[i].substring(3));
                util.setCDPath(idx, args[++i]);
            }
            else if ("-invisible".equalsIgnoreCase(args[i]))
            {
                // The window is hidden unless this is an interactive uninstall.
                if (!util.isUninstaller() || !isInteractive())
                {
                    setVisibleFlag(false);
                }
            }
            else if ("-wait".equalsIgnoreCase(args[i])) {
                util.setWait(true);
            }
            else if ("-nodeps".equalsIgnoreCase(args[i]))
            {
        	util.setDependencyCheck(false);
            }
            else if ("-dws".equalsIgnoreCase(args[i]))
            {
                i++;
                DownloadServiceWrapper.setServiceLocation(args[i]);
            }
            else if ("-noweb".equalsIgnoreCase(args[i]))
            {
                webEnabled = false;
            }
            else if ("-token".equalsIgnoreCase(args[i]))
            {
                preLoggedIn = true;
                i++;
                fAccount.setSecurityToken(args[i]);
            }
            else if ("-proxyHost".equalsIgnoreCase(args[i]))
            {
                i++;
                getTransportClientProperties().setProxyHost(args[i]);
            }
            else if ("-proxyPort".equalsIgnoreCase(args[i]))
            {
                i++;
                getTransportClientProperties().setProxyPort(args[i]);
            }
            else if ("-proxyUser".equalsIgnoreCase(args[i]))
            {
                i++;
                getTransportClientProperties().setProxyUser(
                        args[i]);
            }
            else if ("-proxyPassword".equalsIgnoreCase(args[i]))
            {
                i++;
                getTransportClientProperties()
                        .setProxyPassword(args[i]);
            }
            else if ("-wsTimeout".equalsIgnoreCase(args[i]))
            {
                i++;
                setServiceTimeout(args[i]);
            }
            else if ("-track".equalsIgnoreCase(args[i]))
            {
                i++;
                ActivationServiceWrapper.getInstance().setWebServiceTrack(args[i]);
            }
            else if ("-protocol".equalsIgnoreCase(args[i]))
            {
                i++;
                ActivationServiceWrapper.getInstance().setWebServiceProtocol(args[i]);
            }
            else if ("-activationPropertiesFile".equalsIgnoreCase(args[i]))
            {
                i++;
                util.setActivationPropertiesFile(args[i]);
            }
            else
            {
                // Remaining tokens are checked only for the -aws and -lws service locations; any
                // other unrecognised token is ignored.
                ActivationServiceWrapper instance = ActivationServiceWrapper.getInstance();
                if ("-aws".equalsIgnoreCase(args[i]))
                {
                    i++;
                    instance.setMwaServiceLocation(args[i]);
                }
                else if ("-lws".equalsIgnoreCase(args[i]))
                {
                    i++;
                    instance.setLoginServiceLocation(args[i]);
                }
            }
        }

        //Do not set silent.allProducts flag if no product list was given
        if (!isInteractive() && silent.getProductList()[0] != null)
        {
            silent.setAllProducts(false);
        }

        String sourceDir = util.getSourcePath();
        String sep = File.separator;
        // If mwinstall.dll exists under <source><arch>/bin/<arch>, the run is treated as a student
        // install and the source path moves into the arch subdirectory.
        String sourceCheck = sourceDir + util.getArch() + sep + "bin" + sep + util.getArch() + sep
                + "mwinstall.dll";
        if ((new File(sourceCheck)).isFile()) // check for student version
        {
            licenseUtil.setStudent(true);
            util.setSourcePath(sourceDir + util.getArch());
        }

        // Everything below runs only when checkforMwinstall finds the native library in the temp
        // source; otherwise a fatal error sets exit status 1 and control goes straight to exit.
        if (checkforMwinstall())
        {
            setupGUI();
            // Products are gathered before silent.validateProducts checks the requested list
            // against them.
            productContainer.startUninstallerCalculation();
            productContainer.addProductsFromArea();
            silent.validateProducts(productContainer);
            addWindowListener(new DefaultCancelAction(this));

            // check for parse/validate errors
            if (isInteractive()
                    || silent.checkforInputFile()
                    && silent.openArgInputFile())
            {
                // The output file is initialized with the original argv, not the merged argument
                // list.
                if (silent.initializeOutputFile(argv))
                {
                    if (util.isUninstaller())
                    {
                        Uninstaller.getInstance();
                    }
                    else
                    {
                        // setWebInstall settles the web-install state first; only then is the web
                        // client key applied.
                        util.setWebInstall();
                        if (util.isWebInstall())
                        {
                            setClientKey("client.string.web");
                        }
                    }
                    // Cancellation during the steps above skips showing the GUI, but the run still
                    // waits and exits.
                    if (!isCancelled())
                    {
                        if (!util.isUninstaller())
                        {
                            // Background initialization starts before the welcome panel flips
                            // forward, so the activation wrapper and license-agreement panel can
                            // be built while the GUI is shown.
                            startComponentInitialization();
                            WelcomePanel.getInstance().flipForwardTo(null);
                        }
                        showGUI();
                    }
                    // Blocks until the wizard finishes; exit is reached only afterwards or when
                    // one of the checks above failed.
                    waitUntilDone();
                }
            }
        }
        else
        {
            setFatalError(true);
        }

        exit();
    }

    private void startComponentInitialization()
    {
        // Touching the two singletons forces their creation on the executor's thread rather than
        // the calling thread.
        getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ActivationServiceWrapper.getInstance();
                LicenseAgreementPanel.getInstance();
            }
        });
    }

    /**
     * Set fatal error if workflow fails. 
     */
    @Override
    public void setFatalError(boolean newError)
    {
        // The exit status is raised to 1 on a fatal error and is not reset when the flag is later
        // set to false.
        super.setFatalError(newError);
        if (newError)
        {
            setExitStatus(1);
        }
    }

    /**
     * Final exit of program is handled here.
     */
    protected void exit()
    {
        // The window is disposed first; the remaining cleanup and hand-off steps run without the
        // wizard GUI.
        dispose();

        boolean fatalErrorFlag = isFatalError();

        String destPath = util.getDestinationPath();
        // The temp directory is the destination path plus "temp" with no separator added, and it
        // is deleted only when it exists and is empty.
        File tempDirectory = new File(destPath + "temp");
        String tempDirFiles[] = tempDirectory.list();

        if (tempDirectory.isDirectory())
        {
            if (tempDirFiles.length == 0)
            {
                tempDirectory.delete();
            }
        }

        InstalledListIntf local = Installer.installedFileList;
        StatusPanelImpl tempStatPanel = StatusPanelImpl.getInstance();
        // With no prior installation and a suspended status panel the install counts as cancelled,
        // so every recorded file and empty directory is removed. Otherwise, only on success, the
        // list is saved and its writer joined before any activation starts.
        if(!util.getMLAlreadyInstalled() && tempStatPanel.isSuspended()) {
            //installation cancelled. delete all files installed so far.
            Installer.installedFileList.deleteAllFiles();
            Installer.installedFileList.deleteEmptyDirs();
        } else if (!fatalErrorFlag)
        {
            if (local != null)
            {
                local.updateFile();
                InstalledList.join();
            }

            // Three mutually exclusive follow-ups: commercial activation; student activation when
            // the student flag is set, isMatlabSelected holds and the run was not cancelled; or
            // the post-uninstall command unless the student-uninstall flag is set.
            if (util.isStartCommercialActivation())
            {
                ActivationServiceWrapper instance = ActivationServiceWrapper.getInstance();
                // Arguments are built as flag/value pairs, and each optional pair is added only
                // when its value is non-null and non-empty. For example, with destPath /opt/x and
                // only a login service L, the list is -root /opt/x -lws L.
                List<String> commercialActivationArgs = new ArrayList<String>();
                commercialActivationArgs.add("-root");
                commercialActivationArgs.add(destPath);

                String loginService = instance.getLoginServiceLocation();
                if (loginService != null && !"".equalsIgnoreCase(loginService))
                {
                    commercialActivationArgs.add("-lws");
                    commercialActivationArgs.add(loginService);
                }

                String wsURL = instance.getServiceLocation();
                if (wsURL != null && !"".equalsIgnoreCase(wsURL))
                {
                    commercialActivationArgs.add("-aws");
                    commercialActivationArgs.add(wsURL);
                }
                String propertiesFileName = util.getActivationPropertiesFile();
                if (null != propertiesFileName && !"".equalsIgnoreCase(propertiesFileName)) {
                    commercialActivationArgs.add("-propertiesFile");
                    commercialActivationArgs.add(propertiesFileName);
                }
                // With web services on, an activation key takes precedence over an entitlement id,
                // and either one is preceded by the token pair from addToken when a token exists;
                // for key K and token T this appends -token T -key K.
                if (webServicesEnabled())
                {
                    Account account = getAccount();
                    MWAEntitlement entitlement = account.getSelectedEntitlement();
                    String key = account.getActivationKey();
                    String entitlementId = entitlement.getId();
                    if (key != null && !"".equalsIgnoreCase(key))
                    {
                        addToken(commercialActivationArgs);
                        commercialActivationArgs.add("-key");
                        commercialActivationArgs.add(key);
                    }
                    else if (entitlementId != null && !"".equalsIgnoreCase(entitlementId))
                    {
                        addToken(commercialActivationArgs);
                        commercialActivationArgs.add("-id");
                        commercialActivationArgs.add(entitlementId);
                    }
                }

                // The activation application runs through its main method inside this process,
                // before the log is closed.
                ActivationApplication.main(commercialActivationArgs.toArray(new String[0]));
            }
            else if (licenseUtil.isStudent() && productContainer.isMatlabSelected()
                    && !isCancelled())
            {
                String[] argv = {
                        "-root",
                        destPath
                };
                // Student activation gets only the install root.
                StartActivator.main(argv);
            }
            else if (util.isUninstaller() && !isProdStudentUninstall())
            {
                fCommandAfterUninstall.execute();
            }
        }
        // Reached on every path, passing the static exit status.
        disposeAndCloseLog(getExitStatus());
    }

    /**
     * Adds -token and, only together with a token, -email; with no token nothing is added, so the
     * key or id that follows carries no credentials.
     */
    private static void addToken(List<String> commercialActivationArgs)
    {
        Account account = Installer.getInstance().getAccount();
        String securityToken = account.getSecurityToken();

        if (securityToken != null && !"".equalsIgnoreCase(securityToken))
        {
            commercialActivationArgs.add("-token");
            commercialActivationArgs.add(securityToken);

            String emailAddress = account.getEmailAddress();
            if (emailAddress != null && !"".equalsIgnoreCase(emailAddress))
            {
                commercialActivationArgs.add("-email");
                commercialActivationArgs.add(emailAddress);
            }
        }
    }

    /**
     * Stores the command to run after the uninstaller has finished executing.
     */
    public void setPostUninstallCommand(final InstallerCommand command)
    {
        fCommandAfterUninstall = command;
    }

    /**
     * Looks for bin/<arch>/mwinstall.dll under the temp source; if it is missing, an alert dialog
     * is shown and false makes run abort with a fatal error.
     */
    private boolean checkforMwinstall()
    {
        String sep = File.separator;
        String mwinstallFile = util.getTempSource() + "bin" + sep
                + util.getArch() + sep + "mwinstall.dll";
        File test = new File(mwinstallFile);
        if (!test.exists())
        {
            InstUtilResourceBundle resourceBundle = getResources();
            String title = resourceBundle.getString("installalert.title");
            WIOptionPane.show(this, resourceBundle.getString("installalert.mwinstall"), title,
                    JOptionPane.OK_OPTION, -1);
            return false;
        }
        return true;
    }

    public static InstalledListIntf getInstalledList()
    {
        // Reads the list from the destination path on first use; later calls return the cached
        // object until resetInstalledList or setInstalledList replaces it.
        if (installedFileList == null)
            installedFileList = InstalledList.readIn(getInstance(),
                    util.getDestinationPath());
        return installedFileList;
    }

    public static void setInstalledList(InstalledListIntf list)
    {
        installedFileList = list;
    }

    static void resetInstalledList()
    {
        // Forces a fresh read from the current destination path, then resets the overwrite flags
        // held by the product container.
        installedFileList = null;
        installedFileList = InstalledList.readIn(getInstance(), util.getDestinationPath());
        productContainer.resetOverwriteFlags();
    }

    public static ProductContainer getProductContainer()
    {
        return productContainer;
    }

    public static ComponentContainer getComponentContainer()
    {
        return componentContainer;
    }

    public static RelationshipContainer getRelationshipContainer()
    {
        return relContainer;
    }

    public Account getAccount()
    {
        return fAccount;
    }

    public static String getActivationKeyMask()
    {
        // Only the mask's length without spaces is used, by isActivationKeyValid.
        return "AAAAA - AAAAA - AAAAA - AAAAA - AAAAA";
    }

    public static boolean isActivationKeyValid(String activationKey)
    {
        // Checks length only: spaces are stripped from both the key and the mask and the counts
        // compared, so any 25 non-space characters pass, for example "ABCDE FGHIJ KLMNO PQRST
        // UVWXY". The key must be non-null.
        return activationKey.replaceAll(" ", "").length() == getActivationKeyMask().replaceAll(" ",
                "").length();
    }

    public boolean isPreLoggedIn()
    {
        return preLoggedIn;
    }

    public void setPreLoggedIn(boolean preLoggedIn)
    {
        this.preLoggedIn = preLoggedIn;
    }

    public String getLibDirPath()
    {
        // The library directory is the source path plus bin/<arch>, taking the arch from
        // MachineInfo rather than from util.
        return util.getSourcePath() + "bin" + File.separator + MachineInfo.getArch();
    }

    public String getRootDir()
    {
        return util.getDestinationPath();
    }

    public Machine getMachineInfo()
    {
        return util.getMachineInfo();
    }

    public void setMachineInfo(Machine machine)
    {
        util.setMachineInfo(machine);
    }

    public FilePermissions getFilePermissionsUtility()
    {
        // Returns the Permissions Utility.  By default it uses the
        // utility from the MATLAB library.
        String libDirPath;
        // If construction throws JNIException, the exception is reported without stopping and null
        // is returned; the field stays null, so the next call tries again.
        if (filePermUtility == null)
        {
            libDirPath = getLibDirPath();
            try
            {
                filePermUtility = new FilePermissionsUtil(libDirPath);
            }
            catch (JNIException e)
            {
                exception(e, false);
            }
        }
        return filePermUtility;
    }

    public void setFilePermissionsUtility(FilePermissionsUtil filePermUtil)
    {
        // to overwrite the permissions utility
        filePermUtility = filePermUtil;
    }

    public boolean isNetworkBased()
    {
        return licenseUtil.isNetwork();
    }

    /**
     * Returns true if we are installing on a network client machine.
     */
    public boolean isNetworkClient(LicenseFileParser fileLfp)
    {
        // The answer comes from licenseUtil's stored state.
        return licenseUtil.isNetworkClient();
    }

    /**
     * Returns true if we are installing on a network server machine.
     */
    public boolean isNetworkServer(LicenseFileParser fileLfp)
    {
        return licenseUtil.isNetworkServer();
    }

    public void sendMessage(String title, String message)
    {
        WIOptionPane.show(this, message, title, JOptionPane.INFORMATION_MESSAGE, -1);
    }

    /**
     * Installs the license file.
     */
    void installLicense()
    {
        // The license text comes from util, and this installer acts as the LicenseFileWriter for
        // the LicenseUtility, which installs it using a new parser.
        String newlicensefile = util.getLicenseString();
        LicenseUtility utility = new LicenseUtility(this, newlicensefile);
        utility.installLicense(new LicenseFileParserImpl());
    }

    public void setProdStudentUninstall(boolean isProdStudent)
    {
        fprodFileStudentUninstall = isProdStudent;
    }

    public boolean isProdStudentUninstall()
    {
        return fprodFileStudentUninstall;
    }

    public ProxyTester getProxyTester()
    {
        // Each call returns a fresh tester; run disconnects both the login and activation bindings
        // so that connectNow(true) connects again, and success records whether that returned
        // SUCCESS.
        return new ProxyTester()
        {
            private boolean success;

            public boolean isSuccess()
            {
                return success;
            }

            public void run()
            {
                ActivationServiceWrapper activator = ActivationServiceWrapper.getInstance();

                activator.getLoginBinding().disconnect();
                activator.getMwaBinding().disconnect();
                success = activator.connectNow(true) == ServiceThreadState.SUCCESS;

            }
        };
    }

    public LicenseLocationFactory getLicenseLocationFactory()
    {
        return licenseLocationFactory;
    }
}
