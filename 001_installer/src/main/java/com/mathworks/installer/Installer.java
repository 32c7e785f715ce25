package com.mathworks.installer;

import com.mathworks.activation.StudentActivator;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.util.NativeJavaSwitch;

import java.io.File;

/**
 * Singleton wizard that parses the command line, loads the products, runs either the GUI or a
 * silent install, and always ends in exit().
 */
public final class Installer extends InstWizard {
    // Save all installable components and relationships.
    private static final ProductContainer productContainer = new ProductContainer();

    /**
     * Created when the class loads, before the singleton exists, and shared through the static
     * getters.
     */
    private static final ComponentContainer componentContainer = new ComponentContainer();
    private static final RelationshipContainer relContainer = new RelationshipContainer();

    /**
     * The singleton instance. The Initialization-on-demand holder idiom is used
     * for lazy instantiation of the singleton as well as thread safety.
     */
    private static class LazyHolder {
        private static final Installer instance = new Installer();
    }

    /**
     * Get the singleton instance.
     *
     * @return the global Installer.
     */
    public synchronized static Installer getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Private Default Constructor to avoid more than one instance of Installer.
     */
    private Installer() {
        super();
    }

    /** Switch for web download service support. */
    private static boolean dws = true;

    /**
     * Get whether WebServices is to be used for downloading the installer.
     *
     * @return Whether download services are enabled.
     */
    public static boolean isDws() {
        return dws;
    }

    /**
     * Set whether WebServices is to be used for downloading the installer.
     *
     * @param whether
     *             True to enable download services.
     */
    public static void setDws(boolean whether) {
        dws = whether;
    }

    // Exit status code to return:
    //   0 - Success
    //   1 - Fatal error occurred
    //
    private static int sExitStat = 0;

    /**
     * Set the exit status for when the installer exits.
     *
     * @param statusCode
     *            The system exit code to return.
     */
    public static void setExitStatus(int statusCode) {
        sExitStat = statusCode;
    }

    /**
     * Get the currently set exit status code.
     *
     * @return The currently set exit status.
     */
    public static int getExitStatus() {
        return sExitStat;
    }

    // List of installed files, created on demand
    private static InstalledList fInstalledListTxt;

    // ******************************************************************
    // main
    // ******************************************************************

    /**
     * Main method.
     *
     * @param arg
     *            All the command line arguments.
     */
    public static void main(final String[] arg) {
        // Configure the app.
        getInstance().run(arg);
    }

    /**
     * Configure based on command line options and run.
     *
     * @param arg The command line options.
     */
    private void run(final String[] arg) {
        //  Set the arch path.
        String archPath;

        // Disable native library loading
        NativeJavaSwitch.setLoadingEnabled(false);

        // Resources must be set before any dialog can appear, since checkforMwinstall reads its
        // alert texts from them.
        setResources(new WIResourceBundle(
                "com.mathworks.installer.resources.RES_Installer", this));

        setUpIcon();

        int i;
        int num;
        int numOfProducts;

        // The parse loop stops at the first null slot, so the unused tail of this array marks the
        // end of the arguments.
        final String[] args = new String[100];

        System.arraycopy(arg, 0, args, 0, arg.length);

        //  Set default source path.
        util.setSourcePath(System.getProperty("user.dir") + File.separator);

        // Option names match case-insensitively, and options that take a value consume the next
        // argument through ++i.
        for (i = 0; (i < args.length) && (args[i] != null); ++i) {
            if ("-archives".equalsIgnoreCase(args[i]))
                util.setArchivePath(args[++i]);
            else if ("-srcdir".equalsIgnoreCase(args[i]))
                util.setSourcePath(args[++i]);
            else if ("-tmpdir".equalsIgnoreCase(args[i]))
                util.setTempSource(args[++i]);
            else if ("-plp".equalsIgnoreCase(args[i]))
                licenseUtil.setPLP(args[++i]);
            else if ("-name".equalsIgnoreCase(args[i]))
                util.setName(args[++i]);
            else if ("-company".equalsIgnoreCase(args[i]))
                util.setCompany(args[++i]);
            else if ("-destdir".equalsIgnoreCase(args[i]))
                util.setDestinationPath(args[++i]);
            else if ("-lfile".equalsIgnoreCase(args[i]))
                util.setLicenseFileName(args[++i]);
            else if ("-debug".equalsIgnoreCase(args[i])) // If debug present,
                                                         // turn on
                // debugging
                util.setDebugMode(args[++i]);
            else if ("-if".equalsIgnoreCase(args[i])) {
                // An input file means a silent install
                setInteractive(false);
                silent.setInputFile(args[++i]);
            } else if ("-of".equalsIgnoreCase(args[i]))
                silent.setLogFile(args[++i]);
            else if ("-prefs".equalsIgnoreCase(args[i]))
                uninstallUtil.setPrefsUninstall(true);
            else if ("-t".equalsIgnoreCase(args[i]))
                setTimeout(Integer.parseInt(arg[++i]));
            else if ("-uninstall".equalsIgnoreCase(args[i]))
                util.setUninstalling();
            else if ("-license".equalsIgnoreCase(args[i])) {
                if ("yes".equalsIgnoreCase(arg[++i]))
                    util.setAgreeToLicense(true);
                else
                    util.setAgreeToLicense(false);
            } else if ("-prod".equalsIgnoreCase(args[i])) {
                // Each -prod run fills the product list and archive slots from index 0.
                numOfProducts = 0;

                // Product names are collected until the next argument that starts with "-" or the
                // end of the arguments.
                while ((++i < args.length) && (args[i] != null)
                        && (!(args[i].startsWith("-")))) {
                    //  See if the user has specified an alternate archive
                    //  source for this product.
                    num = args[i].indexOf(";");

                    // "name;archive" gives the product an alternate archive under its list
                    // position, e.g. "p;/a" keeps "p" as the name and stores "/a".
                    if (num != -1) {
                        final String archive = args[i].substring(num + 1,
                                args[i].length()).trim();
                        args[i] = args[i].substring(0, num);
                        util.setArchive(numOfProducts, archive);
                    }

                    // Check for all term
                    if ("all".equalsIgnoreCase(args[i])) {
                        // Once "all" is seen, no later names in this run are added to the list,
                        // but names read before it stay there.
                        silent.setAllProducts(true);

                        // Break out of while
                        break;
                    }
                    silent.setAllProducts(false);
                    silent.getProductList()[numOfProducts] = args[i];
                    numOfProducts++;
                }
                // The loop leaves i on the first argument that is not a product name, so stepping
                // back lets the for loop parse that argument as an option. After a break on "all",
                // i returns to "all", which matches no option and is skipped.
                --i; // Move back
            } else if ("-readonly".equalsIgnoreCase(args[i]))
                util.setReadOnly(true);
            else if ("-bat".equalsIgnoreCase(args[i]))
                util.areInBat();
            else if ("-update".equalsIgnoreCase(args[i]))
                util.setUpdate(true);
            else if (args[i].indexOf("-cd") == 0) {
                // Unlike the other options, this is a case-sensitive prefix match, and the disc
                // number is part of the option: "-cd2 path" sets the path for disc 2.
                final int cdNumber = Integer.parseInt(args[i].substring(3));
                util.setCDPath(cdNumber, args[++i]);
            }

            // Check if command line set to supress GUI
            else if ("-invisible".equalsIgnoreCase(args[i])) {
                // -invisible is ignored for an interactive uninstall. It only sees -uninstall and
                // -if when those come earlier on the command line.
                if (!(util.isUninstaller() && isInteractive())) {
                    setVisibleFlag(false);
                }
            } else if ("-wait".equalsIgnoreCase(args[i]))
                util.setWait(true);
            else if ("-nodeps".equalsIgnoreCase(args[i]))
                util.setDependencyCheck(false);

            else if ("-service".equalsIgnoreCase(args[i])) {
                DownloadServiceWrapper.setServiceLocation(args[++i]);
            }
            // Turn off the web download service.
            else if ("-noweb".equalsIgnoreCase(args[i])) {
                dws = false;
            }
            // Set the location of the AWS service.
            else if ("-aws".equalsIgnoreCase(args[i])) {
                final String envVarName = args[++i];
                AWSWrapper.setServiceLocation(envVarName);
            }
        }

        // A silent install that names products clears the all-products flag, even when "all" was
        // also given.
        if (!isInteractive() && !(silent.getProductList()[0] == null)) {
            silent.setAllProducts(false);
        }

        //  If mwinstall.dll is found under the arch directory of the source
        //  path, this is a student install from that directory.
        archPath = util.getSourcePath() + util.getArch() + File.separator
                + "bin" + File.separator	+ util.getArch() + File.separator
                + "mwinstall.dll";

        // For a student install, the source path then points into the arch directory: "<src>/"
        // becomes "<src>/<arch>".
        if ((new File(archPath)).isFile()) {
            licenseUtil.setStudent(true);
            util.setSourcePath(util.getSourcePath() + util.getArch());
        }

        // Read all products from the install area.
        productContainer.addProductsFromArea();
        // Check the products requested for a silent install.
        silent.validateProducts(productContainer);

        addWindowListener(new DefaultCancelAction(this));

        // A missing mwinstall.dll or invalid silent files skip the GUI entirely and go straight to
        // exit().
        if (checkforMwinstall()) {
            // If all files needed by silent install are good ,
            // go on only when input file is valid
            if (handleInandOutFiles()) {
                if (util.isUninstaller()) {
                    // The uninstaller singleton must exist before the GUI is shown.
                    Uninstaller.getInstance(); // create instance if it's
                    // not already created
                } else {
                    util.setWebInstall();
                }

                if (!isCancelled()) {
                    // If we are doing an uninstall, the welcome panel
                    // should not be shown
                    if (!util.isUninstaller()) {
                        WelcomePanel.getInstance().activatePanel();
                    }

                    showGUI();
                }

                // Blocks until the wizard finishes, so exit() runs only after the install.
                waitUntilDone();
            }
        }

        // Reached on every path, including failed checks, so cleanup and the exit status always
        // apply.
        exit();
    }

    /**
     * Marks the run as failed. exit() then skips writing the installed list and student
     * activation, and the exit status becomes 1.
     */
    public void fatalError() {
        super.setFatalError(true);
        setExitStatus(1);
    }

    /*
     * Cleans up anything that needs cleaning up, then exits.
     */
    protected final void exit() {
        dispose();

        final boolean hasFailed = isFatalError();

        // Delete the temp dir if it is empty.
        final File tempFile = new File(util.getDestinationPath() + "temp");

        final String[] tempFiles = tempFile.list();

        // The temp directory under the destination is removed only when it holds nothing.
        if (tempFile.isDirectory() && tempFiles.length == 0) {
            tempFile.delete();
        }

        final InstalledList log = fInstalledListTxt;

        final StatusPanel sp = StatusPanel.getInstance();

        // If MATLAB did not already exist and the install was suspended,
        // delete the installed files and the directories left empty.

        if (!util.getMLAlreadyExists() && sp.isSuspended()) {
            // A suspended install into a fresh location is rolled back: first the installed files,
            // then the directories left empty.
            InstalledList.deleteAllFiles();
            InstalledList.deleteEmptyDirs();
        } else if (!hasFailed) {
            // The installed list is written only when there is no rollback and no fatal error, and
            // only if it was ever created.
            if (log != null) {
                log.updateFile();
                log.join();
            }

            // For a student install with MATLAB selected, run the
            // student activation.
            if (licenseUtil.isStudent() && productContainer.isMatlabSelected()
                    && !isCancelled()) {
                // Activation runs in this process, and only after the installed list has been
                // written.
                StudentActivator.main(new String[] { "-root",
                        util.getDestinationPath() });
            }
        }
        //  Dispose and close the log file.
        disposeAndCloseLog(getExitStatus());
    }

    /**
     * Checks for mwinstall.dll validity.
     *
     * @return True if the dll is ok.
     */
    private boolean checkforMwinstall() {
        // Check for the existence of mwinstall.dll file
        final String path = util.getTempSource() + "bin" + File.separator
                + util.getArch() + File.separator + "mwinstall.dll";
        final File dll = new File(path);

        // This looks under the temp source, not under the source path used for the student check.
        if (!dll.exists()) // need mwinstall.dll
        {
            final WIResourceBundle res = getInstance().getResources();
            final String title = res.getString("installalert.title");
            WIOptionPane.show(this, res
                    .getString("installalert.mwinstall"), title,
                    0, -1);

            return false;
        }
        return true;
    }

    /**
     * Checks validity of an input file for silent operations.
     *
     * @return True if the input file is ok.
     */
    private boolean handleInandOutFiles() {
        // This if block ensures that all files needed by
        // silent install are good. If there is a problem
        // with any of those files,don't show GUI.
        if (!isInteractive() && silent.checkforInputFile()
                && silent.openArgInputFile()
                && silent.initializeOutputFile()) { // make sure output
            // file has a name
            return true;
        } else if (isInteractive()) // for interactive mode
        {
            // Interactive runs need no input file. A silent run passes only if the input file is
            // found, opens, and the output file initializes, in that order.
            return true;
        }
        return false;
    }

    /**
     * Get the Installed List for this application.
     * @return the Installed List, created if there is none yet.
     */
    static InstalledList getInstalledList() {
        // Created on first use. exit() writes whichever instance is current when it runs.
        if (fInstalledListTxt == null) {
            fInstalledListTxt = new InstalledList();
        }
        return fInstalledListTxt;
    }

    /**
     * Reset the Installed List for this application.
     */
    static void resetInstalledList() {
        // Entries recorded before a reset are not written by exit().
        fInstalledListTxt = new InstalledList();
    }

    /**
     * Get the ProductContainer for this application.
     */
    public static ProductContainer getProductContainer() {
        return productContainer;
    }

    /**
     * Get the ComponentContainer for this application.
     */
    public static ComponentContainer getComponentContainer() {
        return componentContainer;
    }

    /**
     * Get the RelationshipContainer for this application.
     */
    public static RelationshipContainer getRelationshipContainer() {
        return relContainer;
    }
}
