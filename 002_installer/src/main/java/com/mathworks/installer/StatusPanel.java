package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.util.ResLoader;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Class that handles the status panel in the Install window.
 */
public final class StatusPanel extends InstallerPanel
                               implements Runnable {

    /** Create a static instance of StatusPanel */
    private static StatusPanel ourInstance;
    
    /**
     * Get reference to the single instance of this class.
     * 
     * @return a StatusPanel object
     */
    public static synchronized StatusPanel getInstance() {
        // Lazy singleton; synchronized so two threads cannot build two panels around the shared
        // static components.
        if (ourInstance == null) {
            ourInstance = new StatusPanel();
        }
        return ourInstance;
    }

    /**
     *  The timer used for the animation.
     */
    private final Timer fTimer = new Timer(20000, new TimerListener(),
                                           1, "theTimer");

    /** This is a handle to the product pane at the top of the status dialog. */
    private static final InstallerTextLabel fProductLabel =
                                                    new InstallerTextLabel("");

    /**
     * This is a handle to the current file pane at the top of the status
     * dialog.
     */
    private static final InstallerTextLabel fFileLabel =
                                                    new InstallerTextLabel("");

    /** The card layout for the right panel of the dialog. */
    private static final CardLayout fCardLayoutRight = new CardLayout();

    /**
     * The panel containing the txt*.gif images, and the cards for
     * fCardLayoutRight.
     */
    private static final MJPanel fCardPanelRight =
                                           new MJPanel(fCardLayoutRight);

    /** The card layout for the left panel of the dialog. */
    private static final CardLayout fCardLayoutLeft = new CardLayout();

    /**
     * The panel containing the img*.gif images, and the cards for
     * fCardLayoutLeft.
     */
    private static final MJPanel fCardPanelLeft = new MJPanel(fCardLayoutLeft);

    /** The amount extracted so far. */
    private static float fTotalExtracted = 0;

    /** The total amount expected to be decompressed, in bytes. */
    private static final float fTotalDecompressed =
                 displayArray.getInstance().getSize() * 1024L * 1024;

    /**
     * This is the counter that will monitor the percentage of the installation
     * that is completed and will update the progress bar.
     */
    private static int percent = 0;

    /** Instance monitoring and updating progress. */
    private static final ProgressUpdater progressUpdater =
                                                   new ProgressUpdater();

    /** This is a flag for whether an install is paused. */
    private boolean suspended = false;

    /**
     * This is the button which will be pushed whenever the user clicks
     * <i>Cancel</i> in the <i>Status</i> window.
     */
    private static final MJButton cancelButton =
                         new MJButton(myRes.getString("button.cancel"));

    /**
     * This method intercepts the normal timer triggering event.  It allows
     * flipping of the panel labels.
     */
    private static final class TimerListener implements ActionListener {

        /**
         * Show the next images in both panels.
         */
        public final void actionPerformed(final ActionEvent e) {
            flipStatusPanels();
        }
    }

    
    /**
     * Construct the instance of the <i>Status</i> window, which will display
     * the progress of the current installation of MATLAB.
     */
    private StatusPanel() {
        super(myRes.getString("status"));
        this.setLayout(new BorderLayout());
        // Any failure while building is reported and leaves a partly laid-out panel rather than
        // throwing out of getInstance.
        try {
            createLeftPanel();
            createRightPanel();
            progressUpdater.progressBar.setStringPainted(true);
            cancelButton.setActionCommand("cancel");
            cancelButton.addActionListener(new ButtonListener());
            cancelButton.setName(myRes.getString("status.cancel"));
            this.getAccessibleContext().setAccessibleName(
                                               myRes.getString("status.accessible"));
            MJPanel buttonBar = new MJPanel(new BorderLayout());
            this.add(buttonBar, BorderLayout.SOUTH);
            buttonBar.add(layoutButtons(null, null, null, cancelButton),
                          BorderLayout.EAST);
            // A null layout means every child below needs explicit bounds, scaled by sizeConverter
            // for the display.
            MJPanel bottomPanel = new MJPanel(null);
            bottomPanel.setPreferredSize(new Dimension(sizeConverter.getSize(410),
                                                       sizeConverter.getSize(64)));
            buttonBar.add(bottomPanel);
            MJPanel mainPanel = new MJPanel(null);
            this.add(mainPanel, BorderLayout.CENTER);
            // These components are static, so they belong to the single instance's containers.
            mainPanel.add(fCardPanelLeft);
            mainPanel.add(fCardPanelRight);
            mainPanel.add(progressUpdater.progressBar);
            bottomPanel.add(fProductLabel);
            bottomPanel.add(fFileLabel);
            fCardPanelLeft.setBounds(sizeConverter.getSize(10),
                                     sizeConverter.getSize(10),
                                     sizeConverter.getSize(230),
                                     sizeConverter.getSize(238));
            fCardPanelRight.setBounds(sizeConverter.getSize(240), 0,
                                      sizeConverter.getSize(390),
                                      sizeConverter.getSize(219));
            progressUpdater.progressBar.setBounds(
                                           sizeConverter.getSize(250),
                                           sizeConverter.getSize(219),
                                           sizeConverter.getSize(375),
                                           sizeConverter.getSize(29));
            fProductLabel.setBounds(sizeConverter.getSize(10),
                                    sizeConverter.getSize(10),
                                    sizeConverter.getSize(400),
                                    sizeConverter.getSize(17));
            fFileLabel.setBounds(sizeConverter.getSize(10),
                                 sizeConverter.getSize(37),
                                 sizeConverter.getSize(400),
                                 sizeConverter.getSize(17));
            focusTraversalPolicy.addComponent(cancelButton);
            setDefaults(cancelButton, cancelButton, myRes.getString("status.title"));
        } catch (Throwable e) {
            MessageBox.exception(e);
        }  //ENDTRY
    }  //ENDCONSTRUCTOR

    /**
     * This starts the status timer to update the screen.
     */
    void activatePanel() {
        // The panel is shown and the animation started before the worker thread begins installing
        // off the event thread.
        InstallerCardPanel.getInstance().selectPanel(this);
        startStatusTimer();
        // Stored statically so pause and restart can tell whether an install is running.
        cxThread = new Thread(this);
        cxThread.start();
    }

    /**
     * Cycles between the panels currently being displayed, thus showing the
     * next card on each dialog.
     */
    private static void flipStatusPanels() {
        // CardLayout.next wraps from the last card back to the first, so the animation loops.
        fCardLayoutLeft.next(fCardPanelLeft);
        fCardLayoutRight.next(fCardPanelRight);
    }

    /**
     * Sequentially create the panels for use in the left pane of the
     * <i>Status</i> window.  These panels will contain a selection of
     * images which will be animated by successively displaying and hiding
     * each.  The effect is a pseudo animation of the background.  The
     * images displayed in this panel are assumed to be in the GIF format.
     */
    private void createLeftPanel() {
        boolean moreFiles = true;
        int i = 1;
        // Loads img1.gif, img2.gif and so on until the first missing number, so a gap ends the
        // sequence. Each card is named by its resource path.
        while (moreFiles) {
            final String fileName = "/com/mathworks/installer/resources/img" + i +
                                                                      ".gif";
            final ResLoader rl = new ResLoader(getClass());
            final Image pic = rl.loadImage(fileName);
            if (pic != null) {
                final Image resizedPic = pic.getScaledInstance(
                                                        sizeConverter.getSize(230),
                                                        sizeConverter.getSize(238),
                                                        Image.SCALE_FAST);
                final ImageIcon icon = new ImageIcon(resizedPic);
                final MJLabel image = new MJLabel(icon);
                fCardPanelLeft.add(fileName, image);
            } else {
                moreFiles = false;
            }
            i++;
        }
    }

    /**
     * Sequentially create the panels for use in the right pane of the
     * <i>Status</i> window.  These panels will contain a selection of
     * images which will be animated by successively displaying and hiding
     * each.  The effect is a pseudo animation of the background.  The
     * images displayed in this panel are assumed to be in the GIF format.
     */
    private void createRightPanel() {
        boolean moreFiles = true;
        int i = 1;
        // These images are counted separately from the left pane. Different counts leave the two
        // panes out of step as they flip.
        while (moreFiles) {
            final String fileName = "/com/mathworks/installer/resources/img" + i +
                                                                    "txt.gif";
            final ResLoader rl = new ResLoader(getClass());
            final Image pic = rl.loadImage(fileName);
            if (pic != null) {
                final Image resizedPic = pic.getScaledInstance(
                                                 sizeConverter.getSize(390),
                                                 sizeConverter.getSize(219),
                                                 Image.SCALE_FAST);
                final ImageIcon icon = new ImageIcon(resizedPic);
                final MJLabel image = new MJLabel(icon);
                fCardPanelRight.add(fileName, image);
            } else {
                moreFiles = false;
            }
            i++;
        }
    }

    /**
     * This class sets the current progress value in the progress bar of
     * the main window and in the title bar.
     */
    private static final class ProgressUpdater implements Runnable {

        /** This is a place holder for the progress bar. */
        final MJProgressBar progressBar;

        /** The frame to be updated. */
        final MJFrame frame;

        /** The current value of the progress bar. */
        int value;

        /**
         * Initialize the progress bar.
         */
        ProgressUpdater() {
            progressBar = new MJProgressBar();
            // Captured when the class loads, because progressUpdater is a static field.
            frame = fDialog;
        }


        /**
         * Set the current status.
         *
         * @param theValue  The value to set the progress bar to.
         */
        private void updateValue(final int theValue) {
            StatusPanel.setPercentDone(theValue);
            value = theValue;
        }

        /**
         * Update the title and progress bar.
         */
        public final void run() {
            // The frame title and the bar must show the same value, so both are set from value on
            // the event thread.
            fDialog.setTitle(Integer.toString(value) +
                             myRes.getString("status.title1"));
            progressBar.setValue(value);
        }
    }


    /** Implement the run method of the Runnable interface. */
    public final void run() {
        // The earlier wizard pages are removed before installing starts.
        removePanels();
        if (installProducts()) {
            if (util.getReadOnly()) {
                setFileLabel(myRes.getString("silent.readonly"));
                util.debugLevelZero(myRes.getString("silent.readonly") + "\n");
                // For a read-only install, everything under the destination, directories and files
                // alike, is made non-writable after extraction.
                setFilesInDirectoryWriteable(new File(util.getDestinationPath()),
                                             false, false);
            }
            finishProgress();
            try {
                // Leaves the full bar visible for a second before the timer stops and the panel is
                // replaced.
                Thread.sleep(1000);
            } catch (Throwable e) {
                MessageBox.exception(e);
            }
            stopStatusTimer();
            try {
                // Panel switching must happen on the event dispatch thread, since this method runs
                // on the worker thread.
                SwingUtilities.invokeLater(new AfterStatusFlipper());
            } catch (Throwable e) {
                MessageBox.exception(e);
            }
        } else {
            // On failure or error the installer ends here, and neither the notes nor the
            // completion panel is shown.
            Installer.doneNow();
        }
    }

    /** Pause the install and hold the animation timers. */
    void pause() {
        // The animation is held even when no install thread exists, but the suspended flag is set
        // only while one runs.
        if (getThread() != null) {
            suspended = true;
        }
        pauseStatusTimer();
        productItem.pauseStatusTimer();
    }

    /** Resume a paused install and restart the animation timers. */
    void restart() {
        if (getThread() != null) {
            suspended = false;
            // Wakes any thread waiting on this panel's monitor. It must hold the lock, or
            // notifyAll throws.
            synchronized (this) {
                notifyAll();
            }
            // Timers restart only when an install thread exists.
            startStatusTimer();
            productItem.startStatusTimer();
        }
    }

    /**
     * Remove all panels of the <i>Install</i> window.
     */
    private static void removePanels() {
        final InstallerCardPanel instance = InstallerCardPanel.getInstance();
        instance.removePanel(myRes.getString("welcome"));
        instance.removePanel(myRes.getString("PLP"));
        instance.removePanel(myRes.getString("licensefile"));
        instance.removePanel(myRes.getString("license"));
        instance.removePanel(myRes.getString("typcust"));
        instance.removePanel(myRes.getString("web"));
        instance.removePanel(myRes.getString("products"));
        instance.removePanel(myRes.getString("service"));
        instance.removePanel(myRes.getString("options"));
        instance.removePanel(myRes.getString("confirm"));
    }

    /**
     * This method installs the individual products for this machine.  It
     * checks for the existence of the CD's, tries to extract the files and
     * install them.  It also calls a post installation routine for each pro-
     * duct which is installed.
     *
     * @return  <code>true</code> if the product installation was successful,
     * <code>false</code> otherwise.
     */
    private static boolean installProducts() {
        int installErr = 0;
        displayItem di = null;
        int c;
        int i;
        boolean cancelled = false;
        displayItem temp = null;
        int maxCD = 1;

        //
        // Determine if Extended Symbolic Math and Symbolic Math Toolbox
        // are both selected.
        //

        // Check if Extended Symbolic Math is selected
        for (i = 0; (temp = displayArray.getInstance().getSelectedIndex(i)) !=
                                                                    null; i++) {
            if (temp.getName().equalsIgnoreCase("Extended Symbolic Math")) {
                di = temp;
                break;
            }
        }

        if (di != null) {
            temp = null;
            displayItem symToolbox = null;

            // Check if Symbolic Math Toolbox is selected
            for (i = 0; (temp = displayArray.getInstance().getSelectedIndex(i)) !=
                                                                     null; i++) {
                if (temp.getName().equalsIgnoreCase("Symbolic Math Toolbox")) {
                    symToolbox = temp;
                    break;
                }
            }

            // If both are selected, set flag in Util class
            if (symToolbox != null) {
                // The flag is set only when both items are found and both report themselves
                // selected. Names are compared without regard to case.
                if (di.isSelected() && symToolbox.isSelected()) {
                    util.setbothSyms(true);
                }
            }
        }

        displayItem[] partialList;
        maxCD = productArray.getInstance().getLastCD();
        for (c = 1; c <= maxCD; c++) {
            partialList = displayArray.getInstance().getItemsForCD(c);
            // No prompt for the first CD or for web installs, and a CD with no items asks for
            // nothing.
            if ((c > 1) && (partialList[0] != null) && !util.isWebInstall()) {
                int reply;
                // 5 is the drive type of a CD-ROM drive
                if (Win32.GetDriveType(util.getSourcePath()) != 5) {
                    CDPathDialog dlg = new CDPathDialog(partialList);
                    reply = dlg.getReply();
                    // The path dialog is shown again until the archives are found or the reply is
                    // 96.
                    while (!CDPathDialog.pathIsValid() && reply != 96) {
                        dlg = new CDPathDialog(partialList);
                        reply = dlg.getReply();
                    }
                } else {
                    reply = getValidCD(partialList);
                }
                // A reply of 96 only sets cancelled. The outer loop still advances through the
                // remaining CD numbers.
                if (reply == 96) {
                    cancelled = true;
                }
            }
            // partialList is read up to its first null entry. The loop stops at the first error or
            // after a reply of 96, and no later item on any CD is installed.
            for (i = 0; (((di = partialList[i]) != null) && (installErr == 0))
                                                        && (!cancelled); i++) {
                // Only items marked for overwrite are extracted; the others are skipped without
                // affecting installErr.
                if (di.getOverwrite()) {
                    final String deBug = di.getName();
                    installErr = di.getProductItem().installProduct();
                    if (installErr == 0) {
                        if (postInstallProducts(deBug)) {
                            installErr = 0;
                        } else {
                            // A failed post-install step counts as an install error and stops the
                            // remaining items.
                            installErr = 1;
                        }
                    }
                }
            }
        }

        // The cancel button goes away once extraction ends, whatever the result.
        disableCancelButton();

        if (installErr == 0) {
            try {
                completeInstall();
            } catch (Throwable e) {
                // Any failure while finishing the install turns the whole run into a failure.
                MessageBox.warningAlert("Unknown Error", e.getMessage(), 99);
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     *  Return true if the archive file of every item exists, else return
     *  false.
     *
     *  @param files    An array of display items.
     *
     *  @return  <code>true</code> if all archive files were found.
     */
    private static boolean pathIsValid(final displayItem[] files) {
        
        // The return value
        boolean pathIsValid = true;

        // Every item up to the first null must have an existing regular file. An empty list counts
        // as valid.
        for (int i = 0; (i < files.length) && (files[i] != null); i++) {
            final File f = files[i].getArchiveFile();

            // Test if the file exists
            if ((f == null) || !f.isFile()) {
                pathIsValid = false;
                break;
            }
        }

        return pathIsValid;
    }

    /**
     * Display a dialog box that will prompt the user for the next CD-ROM,
     * repeating until the CD-ROM is found or the user cancels.
     *
     * @param files   An array of display items.
     *
     * @return  The reply of the last dialog shown.
     */
    private static int getValidCD(final displayItem[] files) {
        
        // The first prompt is shown before any check, even if the right disc is already inserted.
        int reply = MessageBox.infoAlert(myRes.getString("nextcd.title"),
                                         myRes.getString("cdrom.text"),
                                         97).getReply();
        setFileLabel(myRes.getString("scanning"));
        // Keeps asking until the archives are readable or the reply is 96. The caller sees only
        // the last reply.
        while ((reply != 96) && !pathIsValid(files)) {
            setFileLabel("");
            reply = MessageBox.infoAlert(myRes.getString("nextcd.title"),
                                         myRes.getString("cdnotfound1.text"),
                                         97).getReply();
        }
        
        return reply;
    }

    /**
     * This method deals with extra installation of each product, if there is
     * such a need.  A product without its own <code>MathworksProduct</code>
     * class needs nothing extra.
     *
     * @param theProduct  The name of the product, used to call the proper
     * routine for that product.
     *
     * @return  <code>true</code> if everything was successful, <code>false
     * </code> otherwise.
     */
    private static boolean postInstallProducts(final String theProduct) {
        String replacement;
        // String.replace never returns null, so hyphens are always replaced as well. For example,
        // "Foo Bar-Baz" looks up com.mathworks.installer.Foo_Bar_Baz.
        if ((replacement = theProduct.replace(' ', '_')) != null) {
            replacement = replacement.replace('-', '_');
        }
        MathworksProduct iProduct;
        try {
            iProduct = (MathworksProduct) Class.forName("com.mathworks.installer."
                                                        + replacement).newInstance();
        } catch (Throwable e) {
            return true;
        }
        // The product's own postInstall result decides whether the install goes on.
        return iProduct.postInstall();
    }

    /**
     * This method completes the installation of MATLAB by setting up the
     * various registry keys and shortcuts, as well as running the burner, if
     * needed.  This procedure won't create any shortcuts for the update
     * installs.
     */
    private static void completeInstall() {
        setProductLabel(myRes.getString("complete.label"));
        setFileLabel("");
        util.debugLevelOne(myRes.getString("install.license"));
        licenseUtil.updateLicenseFiles();
        licenseUtil.installFlexService();
        // Update installs skip the search-path file, the uninstaller, the registry entries and all
        // shortcuts.
        if (!util.getUpdate()) {
            // For individual or concurrent client licenses, create the pathdef.m
            if (licenseUtil.isIndividual() ||
                    licenseUtil.isConcurrentClient()) {
                util.debugLevelZero(myRes.getString("install.pathdef"));
                if (!pathdef.generatePathdef()) {
                    MessageBox.errorAlert(myRes.getString("installalert.error"),
                                  myRes.getString("installalert.pathdef"),
                                  99);
                    // In batch mode, failing to generate the search-path file ends the installer.
                    // Interactive runs go on after the alert.
                    if (util.getBat()) {
                        Installer.doneNow();
                    }
                }
            }
        }
        if (!util.getUpdate()) {
            // Name and company must be stored before BurnInfoIntoImage, which writes them into the
            // executable.
            util.setCompany(CustomerInfoPanel.getCompany());
            util.setName(CustomerInfoPanel.getCustomer());
            boolean someUseMATLAB = displayArray.getInstance().isMatlabSelected();
            // The uninstaller is installed and the bar advanced by 2 whether the main product or
            // only the license manager is selected.
            if (someUseMATLAB || displayArray.getInstance().onlyLicenseManager()) {
                installUninstaller();
                updateProgress(getPercentDone() + 2);
            }

            if (someUseMATLAB) {
                BurnInfoIntoImage();
                util.addBintoPath();
                doMatlabRegistryStuff();
                util.RegOLEServer();
                DeleteR13Shortcuts();
            } else {
                // Without the main product, no shortcut is made in the install root.
                util.setMLRootShortcut(false);
            }

            PreUpdateFileAssociations();
            CreateShortcut();
        }
        // Updates the progress bar to finish the install.
        updateProgress(getPercentDone() + 2);
    }


    /** This method burns the name of the owner(s) into the MATLAB.EXE. */
    private static void BurnInfoIntoImage() {
        util.debugLevelOne(myRes.getString("install.burn"));
        final String execFile2 = util.getDestinationPath() +
                                 "bin\\win32\\matlab.exe";
        // The executable is made writable first because ModExe changes it in place.
        util.setFileWriteable(new File(execFile2), true);
        mwinstall.ModExe(execFile2, util.getName(), util.getCompany());
    }

    /**
     *  This method takes care of the registry changes that need to be done
     *  manually.
     */
    private static void doMatlabRegistryStuff() {
        // Every path below is built by plain concatenation, so getDestinationPath must end with a
        // backslash.
        final String dest = util.getDestinationPath();
        final String target1 = new String("HKEY_LOCAL_MACHINE");
        final String target2 = new String("HKEY_CURRENT_USER");

        final String R14Ver = displayArray.getInstance().getSelectedMatlabVersion();

        util.debugLevelZero(myRes.getString("install.registry.matlab"));
        // Add the MATLABROOT key with the data of the current $MATLAB.
        RegistryKey rk = new RegistryKey(target1, "SOFTWARE\\MathWorks\\MATLAB\\"
                                                  + R14Ver, "MATLABROOT");
        // The version string from the selection becomes the subkey name that holds the root value.
        rk.setValue(dest);
        // Add the AppPaths stuff - first to the main and then to the path.
        rk = new RegistryKey(target1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion" +
                                      "\\App Paths\\matlab.exe");
        rk.setValue(dest +"bin\\win32\\matlab.exe");
        rk = new RegistryKey(target1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion" +
                                      "\\App Paths\\matlab.exe", "Path");
        rk.setValue(dest + "bin\\win32");

        // Create the MATLAB\Version key.
        rk = new RegistryKey(target2, "SOFTWARE\\MathWorks\\MATLAB" + R14Ver);
        rk.create();
    }

    /**
     *  This method deletes shortcuts to the earlier MATLAB 6.5.1 release.
     */
    private static void DeleteR13Shortcuts() {

        final String R13Program = new String("MATLAB 6.5.1");
        final String R13SProgram = new String("MATLAB Student 6.5.1");
        final String link1 = new String("\\MATLAB 6.5.1.lnk");
        final String link2 = new String("\\MATLAB Student 6.5.1.lnk");
        final String link3 = new String("\\Uninstall MATLAB 6.5.1.lnk");
        final String link4 = new String("\\M-file Editor.lnk");

        final StringBuffer subDir = new StringBuffer(256);
        final String destination = util.getDestinationPath().toLowerCase();

        // Delete shortcuts that are on the desktop
        Win32.GetSpecialFolderPath("desktop", subDir);

        final String[] array1 = {link2, link1};

        for (int i = 0; i < array1.length; i++) {
            final String fileName = new String(subDir.toString() + array1[i]);
            StringBuffer target = new StringBuffer(256);
            final File f1 = new File(fileName);

            Win32.GetShortCutTarget(fileName, target);

            String test = target.toString().toLowerCase();
            if (f1.exists()) {
                // A shortcut is deleted only if its target contains this install directory,
                // compared without regard to case. Shortcuts to other installs are kept.
                if (test.indexOf(destination) > -1) {
                    util.DeleteSingleFile(f1);
                    silent.OutputData("Deleted shortcut: " + fileName + "\n");
                }
            }
        }

        // Now delete shortcuts in the Start Menu
        StringBuffer StartMenuDir = new StringBuffer(256);
        Win32.GetSpecialFolderPath("startmenu", StartMenuDir);

        final String rootDir = new String(StartMenuDir + "\\" + R13SProgram);
        final String[] array2 = {link4, link3, link2};

        for (int i = 0; i < array2.length; i++) {
            final String product = rootDir + array2[i];
            StringBuffer target = new StringBuffer(256);
            final File f1 = new File(product);

            Win32.GetShortCutTarget(product, target);

            String test = target.toString().toLowerCase();
            // Only delete the file if the target points to the current
            // installation directory.
            if (f1.exists()) {
                if (test.indexOf(destination) > -1) {
                    util.DeleteSingleFile(f1);
                    silent.OutputData("Deleted shortcut: " + product + "\n");
                }
            }

            final File f2 = new File(rootDir);
            if (f2.isDirectory()) {
                final String[] contents = f2.list();
                // The folder is removed only once it is empty. A null listing is treated as empty
                // too.
                if (contents == null || contents.length == 0) {
                    util.DeleteDirectory(f2);
                }
            }
        }

        // Now delete shortcuts in the Start Menu
        final String rootDir2 = new String(StartMenuDir + "\\" + R13Program);
        final String[] array3 = {link4, link3, link1};  //array of 3 strings

        for (int i = 0; i < array3.length; i++) {
            final String product = rootDir2 + array3[i];
            StringBuffer target = new StringBuffer(256);
            final File f1 = new File(product);

            Win32.GetShortCutTarget(product, target);

            String test = target.toString().toLowerCase();
            // Only delete the file if the target points to the current
            // installation directory.
            if (f1.exists()) {
                if (test.indexOf(destination) > -1) {
                    util.DeleteSingleFile(f1);
                    silent.OutputData("Deleted shortcut: " + product + "\n");
                }
            }

            final File f2 = new File(rootDir2);
            if (f2.isDirectory()) {
                final String[] contents = f2.list();
                if (contents == null || contents.length == 0) {
                    util.DeleteDirectory(f2);
                }
            }
        }

        // Delete shortcuts in the installation directory

        final String[] array4 = {link2, link1};

        // Shortcuts inside the install directory itself are deleted without checking their
        // targets.
        for (int i=0; i<array4.length; i++) {
            final String StartUpFile = new String(util.getDestinationPath() + array4[i]);
            final File f1 = new File(StartUpFile);
            // Delete it if it exists.
            if (f1.exists()) {
                util.DeleteSingleFile(f1);
                silent.OutputData("Deleted shortcut: " + StartUpFile + "\n");
            }
        }
    }


    /**
     * This method updates the registry with the appropriate file associations.
     */
    private static void PreUpdateFileAssociations() {
        boolean isdifferent = false;
        RegistryKey rk;
        final String HKEY_CLASSES_ROOT = new String("HKEY_CLASSES_ROOT");
        final String dest = util.getDestinationPath().toLowerCase();

        util.debugLevelZero(myRes.getString("install.registry"));
        // attempt to turn off the NoOpen key
        rk = new RegistryKey(HKEY_CLASSES_ROOT, "Applications\\matlab.exe", "NoOpenWith");
        // set Key value to ""
        rk.setValue("");

        // create regkey if does not exist
        rk = new RegistryKey(HKEY_CLASSES_ROOT, "Applications\\meditor.exe");
        // create key
        rk.create();

        // In a typical install, warn before replacing an existing foreign
        // association; otherwise just update it.
        if (util.getM()) {
            final RegistryKey dot;
            final RegistryKey dotreg;
            final RegistryKey dotico;
            final RegistryKey dotcmd;
            dot = new RegistryKey(HKEY_CLASSES_ROOT, ".m");
            dotreg = new RegistryKey(HKEY_CLASSES_ROOT, "mfile");
            dotico = new RegistryKey(HKEY_CLASSES_ROOT, "mfile\\DefaultIcon");
            dotcmd = new RegistryKey(HKEY_CLASSES_ROOT, "mfile\\Shell\\open\\command");
            final String dotreg_dll = new String(dest + "bin\\win32\\m.ico,0");
            final String dotcmd_dll = new String(dest + "bin\\win32\\meditor.exe \"%1\"");
            // In a typical install, ask before overwriting only if some key already holds a value
            // that is neither empty nor ours. A custom install, keys that are already ours or
            // empty, or an earlier accepted warning write the association directly.
            if ((util.isTypical()) && !isdifferent
                    && !((((dot.valueEquals("mfile") || dot.valueEquals(""))
                        && (dotreg.valueEquals("MATLAB M-file") || dotreg.valueEquals("")))
                        && (dotico.valueEquals(dotreg_dll) || dotico.valueEquals("")))
                        && (dotcmd.valueEquals(dotcmd_dll) || dotcmd.valueEquals("")))) {
                // Once the user accepts a replacement, isdifferent stays true and every later
                // selected type is overwritten without asking.
                isdifferent = regWarn(".m", dotcmd.getValue());
            } else {
                UpdateFileAssociation(".m");
            }
        }
        if (util.getMat()) {
            final RegistryKey mat;
            final RegistryKey matreg;
            final RegistryKey matico;
            final RegistryKey matcmd;
            mat = new RegistryKey(HKEY_CLASSES_ROOT, ".mat");
            matreg = new RegistryKey(HKEY_CLASSES_ROOT, "matfile");
            matico = new RegistryKey(HKEY_CLASSES_ROOT, "matfile\\DefaultIcon");
            matcmd = new RegistryKey(HKEY_CLASSES_ROOT, "matfile\\Shell\\open\\command");
            final String matreg_exe = new String(dest +
                                                "bin\\win32\\mat.ico,0");
            final String matcmd_exe = new String(dest +
                                                 "bin\\win32\\matlab.exe" +
                                                 " -r load('\"%1\"')");
            if ((util.isTypical()) && !isdifferent
                    && !((((mat.valueEquals("matfile") || mat.valueEquals(""))
                        && (matreg.valueEquals("MATLAB data file")
                                || matreg.valueEquals("")))
                        && (matico.valueEquals(matreg_exe)
                                || matico.valueEquals("")))
                        && (matcmd.valueEquals(matcmd_exe)
                                || matcmd.valueEquals("")))) {
                isdifferent = regWarn(".mat", matcmd.getValue());
            } else {
                UpdateFileAssociation(".mat");
            }
        }
        if (util.getP()) {
            final RegistryKey dot;
            final RegistryKey dotreg;
            final RegistryKey dotico;

            dot = new RegistryKey(HKEY_CLASSES_ROOT, ".p");
            dotreg = new RegistryKey(HKEY_CLASSES_ROOT, "pfile");
            dotico = new RegistryKey(HKEY_CLASSES_ROOT, "pfile\\DefaultIcon");
            final String dotreg_dll2 = new String(dest + "bin\\win32\\p.ico,0");
            if ((util.isTypical()) && !isdifferent
                    && !(((dot.valueEquals("pfile") || dot.valueEquals(""))
                        && (dotreg.valueEquals("MATLAB P-file") || dotreg.valueEquals("")))
                        && (dotico.valueEquals(dotreg_dll2) || dotico.valueEquals("")))) {
                // No open command is checked for this type, so the generic warning text is always
                // shown.
                isdifferent = regWarn(".p", null);
            } else {
                UpdateFileAssociation(".p");
            }
        }
        if (util.getMdl()) {
            final RegistryKey dot;
            final RegistryKey dotreg;
            final RegistryKey dotico;
            final RegistryKey dotcmd;
            dot = new RegistryKey(HKEY_CLASSES_ROOT, ".mdl");
            dotreg = new RegistryKey(HKEY_CLASSES_ROOT, "mdlfile");
            dotico = new RegistryKey(HKEY_CLASSES_ROOT, "mdlfile\\DefaultIcon");
            dotcmd = new RegistryKey(HKEY_CLASSES_ROOT, "mdlfile\\Shell\\open\\command");
            final String mdlreg_exe = new String(dest +
                                                 "bin\\win32\\mdl.ico,0");
            final String mdlcmd_exe = new String(dest +
                                                 "bin\\win32\\matlab.exe" +
                                                 " -r open('\"%1\"')");
            if ((util.isTypical()) && !isdifferent
                    && !((((dot.valueEquals("mdlfile") || dot.valueEquals(""))
                        && (dotreg.valueEquals("Simulink model file")
                                || dotreg.valueEquals("")))
                        && (dotico.valueEquals(mdlreg_exe)
                                || dotico.valueEquals("")))
                        && (dotcmd.valueEquals(mdlcmd_exe)
                                || dotcmd.valueEquals("")))) {
                isdifferent = regWarn(".mdl", dotcmd.getValue());
            } else {
                UpdateFileAssociation(".mdl");
            }
        }
        if (util.getFig()) {
            final RegistryKey dot;
            final RegistryKey dotreg;
            final RegistryKey dotico;
            final RegistryKey dotcmd;
            dot = new RegistryKey(HKEY_CLASSES_ROOT, ".fig");
            dotreg = new RegistryKey(HKEY_CLASSES_ROOT, "figfile");
            dotico = new RegistryKey(HKEY_CLASSES_ROOT, "figfile\\DefaultIcon");
            dotcmd = new RegistryKey(HKEY_CLASSES_ROOT, "figfile\\Shell\\open\\command");
            final String figreg_exe = new String(dest +
                                                 "bin\\win32\\fig.ico,0");
            final String figcmd_exe = new String(dest +
                                                 "bin\\win32\\matlab.exe" +
                                                 " -r open('\"%1\"')");
            if ((util.isTypical()) && !isdifferent
                    && !((((dot.valueEquals("figfile") || dot.valueEquals(""))
                        && (dotreg.valueEquals("MATLAB figure file")
                                || dotreg.valueEquals("")))
                        && (dotico.valueEquals(figreg_exe)
                                || dotico.valueEquals("")))
                        && (dotcmd.valueEquals(figcmd_exe)
                                || dotcmd.valueEquals("")))) {
                regWarn(".fig", dotcmd.getValue());
            } else {
                UpdateFileAssociation(".fig");
            }
        }
    }


    /**
     * This method handles the case where an existing file association is
     * about to be replaced on the system.
     *
     * @param filetype  The filename extension.
     * @param ext  The current open command of the association, or
     * <code>null</code>.
     *
     * @return  <code>true</code> if the user agreed to replace the
     * association.
     */
    private static boolean regWarn(final String filetype, final String ext) {
        MessageBox msgBox;
        int reply = 0;

        // The wording changes when the existing open command already points at one of our own
        // executables.
        if ((ext != null) && (ext.indexOf("matlab.exe") != -1 ||
                                             ext.indexOf("meditor.exe") != -1)) {
            msgBox = MessageBox.warningAlert(myRes.getString("filealert.title"),
                                   myRes.getString("filealert.message1") + filetype + " " +
                                   myRes.getString("filealert.message_ml"),
                                   98);
        } else {
            msgBox = MessageBox.warningAlert(myRes.getString("filealert.title"),
                                   myRes.getString("filealert.message1") + filetype + " " +
                                   myRes.getString("filealert.message2"),
                                   98);
        }

        // Outside interactive mode, reply stays 0 and the association is replaced without asking.
        // It still returns false, so later types are still checked.
        if (util.isInteractive()) {
            reply = msgBox.getReply();
        }
        if (reply == 98) {
            UpdateFileAssociation(filetype);
            return true;
        } else {
            // Any reply other than 98 or 0 leaves the existing association untouched.
            if (reply == 0) {
                UpdateFileAssociation(filetype);
            }
        }
        return false;
    }

    /**
     * This method tells the appropriate file types to use the new association.
     *
     * @param filetype  The type of filename extension being associated.
     */
    private static void UpdateFileAssociation(final String filetype) {
        final String HKEY_CLASSES_ROOT = new String("HKEY_CLASSES_ROOT");
        final String dest = util.getDestinationPath();

        RegistryKey rk;
        if (filetype.equals(".m")) {
            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".m");
            rk.setValue("mfile");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".m", "PerceivedType");
            rk.setValue("Text");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".m", "Content Type");
            rk.setValue("text/plain");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".m\\OpenWithProgids\\mfile");
            rk.create();

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".m\\OpenWithList" +
                                                    "\\meditor.exe");
            rk.create();

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "mfile");
            rk.setValue("MATLAB M-file");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "mfile\\DefaultIcon");
            rk.setValue(dest + "bin\\win32\\m.ico,0");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "mfile", "FriendlyTypeName");
            // FriendlyTypeName points the shell at a string resource inside the executable, using
            // the "@file,-id" form.
            rk.setValue("@" + dest + "bin\\win32\\matlab.exe,-58");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "mfile\\Shell\\Open\\command");
            rk.setValue(dest + "bin\\win32\\meditor.exe \"%1\"");

        } else if (filetype.equals(".mat")) {
            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".mat");
            rk.setValue("matfile");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".mat\\OpenWithProgids\\matfile");
            rk.create();

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".mat\\OpenWithList\\matlab.exe");
            rk.create();

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "matfile");
            rk.setValue("MATLAB data file");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "matfile\\DefaultIcon");
            rk.setValue(dest + "bin\\win32\\mat.ico,0");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "matfile", "FriendlyTypeName");
            rk.setValue("@" + dest + "bin\\win32\\matlab.exe,-59");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "matfile\\Shell\\open\\command");
            rk.setValue(dest + "bin\\win32\\matlab.exe -r load('\"%1\"')");

        } else if (filetype.equals(".p")) {
            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".p");
            rk.setValue("pfile");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "pfile");
            rk.setValue("MATLAB P-file");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "pfile\\DefaultIcon");
            rk.setValue(dest + "bin\\win32\\p.ico,0");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "pfile", "FriendlyTypeName");
            rk.setValue("@" + dest + "bin\\win32\\matlab.exe,-60");

        } else if (filetype.equals(".mdl")) {
            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".mdl");
            rk.setValue("mdlfile");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".mdl\\OpenWithProgids\\mdlfile");
            rk.create();

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".mdl\\OpenWithList\\matlab.exe");
            rk.create();

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "mdlfile");
            rk.setValue("Simulink model file");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "mdlfile\\DefaultIcon");
            rk.setValue(dest + "bin\\win32\\mdl.ico,0");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "mdlfile", "FriendlyTypeName");
            rk.setValue("@" + dest + "bin\\win32\\matlab.exe,-61");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "mdlfile\\Shell\\open\\command");
            rk.setValue(dest + "bin\\win32\\matlab.exe -r open('\"%1\"')");

        } else if (filetype.equals(".fig")) {
            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".fig");
            rk.setValue("figfile");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".fig\\OpenWithProgids\\figfile");
            rk.create();

            rk = new RegistryKey(HKEY_CLASSES_ROOT, ".fig\\OpenWithList\\matlab.exe");
            rk.create();

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "figfile");
            rk.setValue("MATLAB figure file");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "figfile\\DefaultIcon");
            rk.setValue(dest + "bin\\win32\\fig.ico,0");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "figfile", "FriendlyTypeName");
            rk.setValue("@" + dest + "bin\\win32\\matlab.exe,-62");

            rk = new RegistryKey(HKEY_CLASSES_ROOT, "figfile\\Shell\\open\\command");
            rk.setValue(dest + "bin\\win32\\matlab.exe -r open('\"%1\"')");
        }

        // Ensure that new file properties are detected
        Win32.NotifyShellofAssociationChange();
    }


    /**
     * This method creates shortcuts which will be placed on the desktop,
     * in Start Menu, and in the Quick Launch icons, if requested by the
     * user.
     */
    static private void CreateShortcut() {
        final String dest = util.getDestinationPath();

        final String R14Ver = displayArray.getInstance().getSelectedMatlabVersion();

        final InstalledList list = Installer.getInstalledList();
        // Batch installs create no shortcuts.
        if (!util.getBat()) {
            String programname;
            String shortname;
            util.debugLevelZero(myRes.getString("install.shortcut"));
            if (licenseUtil.isStudent()) {
                programname = "MATLAB Student " + R14Ver;
                shortname =  "MATLAB Student " + R14Ver +".lnk";
            } else {
                programname = "MATLAB " + R14Ver;
                shortname =  "MATLAB " + R14Ver + ".lnk";
            }

            if (util.getDesktopShortcut()) {
                Win32.CreateDesktopShortcut(dest + "bin\\win32\\matlab.exe",
                                   shortname, dest + "work", 0);
                final StringBuffer sysDir = new StringBuffer(256);
                Win32.GetSpecialFolderPath("desktop", sysDir);
                // Each created shortcut is recorded in the installed list under the same group
                // name.
                list.addFileToList(sysDir + "\\" + shortname, "MATLAB");
                util.debugLevelTwo(myRes.getString("install.shortcut.desktop") + shortname);
            }
            if (util.getMLRootShortcut()) {
                Win32.CreateMLRootShortcut(dest,
                                    dest + "bin\\win32\\matlab.exe", shortname,
                                    dest + "work");
                // This shortcut is recorded by name only, not by full path.
                list.addFileToList(shortname, "MATLAB");
                util.debugLevelTwo(myRes.getString("install.shortcut.root") + shortname);
            }
            if (util.getQuickLaunchShortcut()) {
                Win32.CreateQuickLaunchShortcut(dest +
                                       "bin\\win32\\matlab.exe", "Launch " +
                                       shortname, dest + "work");
                final StringBuffer qlDir = new StringBuffer(256);
                Win32.GetSpecialFolderPath("quicklaunch", qlDir);
                list.addFileToList(qlDir + "\\Microsoft\\Internet Explorer" +
                                   "\\Quick Launch\\" + "Launch " + shortname, "MATLAB");
                util.debugLevelTwo(myRes.getString("install.shortcut.quicklaunch") + shortname);
            }
            if (util.getStartMenuShortcuts()) {
                Win32.CreateStartMenuShortcut(dest + "bin\\win32\\matlab.exe",
                                    shortname, dest + "work", programname, 0);
                final StringBuffer startDir = new StringBuffer(256);
                Win32.GetSpecialFolderPath("startmenu", startDir);
                final String folder = startDir + "\\" + programname + "\\";
                final String target = folder + shortname;
                list.addFileToList(target, "MATLAB");
                util.debugLevelTwo(myRes.getString("install.shortcut.start") + shortname);
                // created uninstaller shortcut
                final String utilname = "R14 Uninstaller.lnk";
                Win32.CreateStartMenuShortcut(dest + "uninstall\\" + "uninstall.exe",
                                    utilname, dest + "uninstall", programname, 0);
                final String uutarget = folder + utilname;
                list.addFileToList(uutarget, "MATLAB");
                util.debugLevelTwo(myRes.getString("install.shortcut.start") + utilname);
                // created MFILE editor too
                final String mname = "M-file Editor.lnk";
                Win32.CreateStartMenuShortcut(dest + "bin\\win32\\meditor.exe",
                                    mname,
                                    dest + "bin\\win32", programname, 0);
                final String mtarget = folder + mname;
                list.addFileToList(mtarget, "MATLAB");
                util.debugLevelTwo(myRes.getString("install.shortcut.start") + mname);
                // The Start Menu folder is added to the list after the three links inside it.
                list.addFileToList(folder, "MATLAB");
            }
        }
    }


    /** This method is used to create the "Uninstall" shortcut in the Control
     *  Panel Add Program window.
     */
    static private void installUninstaller() {
        // Copy the uninstaller together with the bin and java directories
        // of the temporary source.
        final String dest = util.getDestinationPath();

        util.debugLevelZero(myRes.getString("install.uninstaller"));
        try {
            util.copyFiles(new File(util.getSourcePath() + "uninstall"),
                                       new File(dest + "uninstall"));
            util.copyFiles(new File(util.getTempSource() + "\\bin"),
                           new File(dest + "uninstall\\bin"));
            util.copyFiles(new File(util.getTempSource() + "\\java"),
                           new File(dest + "uninstall\\java"));

        } catch (Throwable e) {
            MessageBox.exception(e);
        }
        RegistryKey rk;
        // add R14 to the registry to be listed in Add/Remove Programs
        final String key2 = new String(
                "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\MatlabR14\\");
        if (licenseUtil.isStudent()) {
            rk = new RegistryKey("HKEY_LOCAL_MACHINE", key2, "DisplayName");
            rk.setValue("MATLAB Student 7.0");
        } else {
            rk = new RegistryKey("HKEY_LOCAL_MACHINE", key2, "DisplayName");
            rk.setValue("MATLAB Family of Products Release 14");
        }
        rk = new RegistryKey("HKEY_LOCAL_MACHINE", key2, "UninstallString");
        // The uninstaller receives the destination path as its argument.
        rk.setValue(dest + "uninstall\\uninstall.exe " + dest);
    }

    /**
     * This method recursively sets the write capability of the files and
     * directories below the given directory, and of the directory itself.
     *
     * @param directory  The path of the directory starting the set.
     * @param writable  The hint for the state of the write capability of the
     * files.
     * @param forceFiles  If <code>true</code>, only directories are changed,
     * not plain files.
     */
    private void setFilesInDirectoryWriteable(final File directory,
                                              final boolean writable,
                                              final boolean forceFiles) {
        final String[] files = directory.list();
        // Depth first: each subdirectory's contents are changed before the subdirectory, and the
        // starting directory last.
        for (int i = 0; i < files.length; i++) {
            final File file = new File(directory.getAbsolutePath() + "\\" + files[i]);
            if (file.isDirectory()) {
                setFilesInDirectoryWriteable(file, writable, forceFiles);
                util.setFileWriteable(file, writable);
            } else if (!forceFiles) {
                // With forceFiles true, plain files are left as they are and only directories
                // change.
                util.setFileWriteable(file, writable);
            }
        }
        util.setFileWriteable(directory, writable);
    }

    /**
    * This inner class flips either the <i>Notes</i> panel, which needs to be
    * visited for file relocation; or the <i>Completion</i> panel, certifying
    * the successfull installation.
    */
    private static final class AfterStatusFlipper implements Runnable {

        /**
         * Potentially flip the <i>Notes</i> panel. If the <i>Notes</i> panel
         * doesn't need to be visited for file relocation, then flip the <i>
         * Completion</i> panel.
         */
        public void run() {
            NotesPanel dot = NotesPanel.getInstance();
            // The notes panel takes priority when it needs setup; otherwise the completion panel
            // is shown. The silent-install step runs in both cases.
            if (dot.needSetup()) {
                dot = NotesPanel.getInstance();
                dot.activatePanel();
            } else {
                CompletePanel dot2 = CompletePanel.getInstance();
                dot2.activatePanel();
            }
            Installer.doSilentInstall();
        }
    }

    /**
     * This method sets the progress bar to 100% for success of the install.
     */
    private static void finishProgress() {
        updateProgress(100);
    }

    /**
     * This routine updates the progress bar.  It takes the amount of
     * decompressed files, figures out how this relates to the total amount of
     * decompressed files expected, and finally calculates this as a percentage
     * of that total.
     *
     * @param progressAmt  The amount extracted.
     */
    static void updateProgress(final float progressAmt) {
        try {
            // With no expected size, extracted amounts are ignored and only the int overload can
            // move the bar.
            if (fTotalDecompressed > 0) {
                int newPerc;
                fTotalExtracted += progressAmt;
                // Extraction alone fills at most 96 percent; completeInstall adds 2 twice to reach
                // 100. The two divisions by 10^5 cancel each other and only shrink the operands.
                // For a 500 MB total (524,288,000 bytes) and 262,144,000 bytes extracted, this is
                // (2621.44 * 96) / 5242.88 = 48.
                newPerc = (int) ((fTotalExtracted / ((float) Math.pow(10, 5)) * 96) /
                                (fTotalDecompressed / ((float) Math.pow(10, 5))));
                // The percentage only ever rises here, so a small or repeated amount never moves
                // the bar backwards.
                if (newPerc > percent) {
                    percent = newPerc;
                    // percent is an int, so this call goes to the int overload, which sets the bar
                    // to an absolute value. Passing a float would re-enter this method and add it
                    // to fTotalExtracted as a byte count.
                    updateProgress(percent);
                }
            }
        } catch (Throwable e) {
            MessageBox.exception(e);
        }
    }


    /**
     * Call the ProgressUpdater routine to change the value in the progress bar.
     *
     * @param progressValuePercent  New percent to set progress bar.
     */
    static void updateProgress(final int progressValuePercent) {
        try {
            // Values over 100 are dropped. After completeInstall's two +2 steps, a run that
            // already passed 98 stops short of 100 until finishProgress.
            if (progressValuePercent <= 100) {
                // The shared value is stored before the update is queued. Several queued updates
                // before the event thread runs all show the latest value.
                progressUpdater.updateValue(progressValuePercent);
                SwingUtilities.invokeLater(progressUpdater);
            }
        } catch (Throwable e) {
            MessageBox.exception(e);
        }
    }


    /** This code holds the status timer. */
    private void pauseStatusTimer() {
        fTimer.hold();
    }

    /** This code starts the status timer. */
    private void startStatusTimer() {
        fTimer.start();
    }

    /** This code stops the status timer for good. */
    private void stopStatusTimer() {
        fTimer.stop();
    }

    /**
     * This method returns the value of the percent amount done.
     *
     * @return The numeric percentage completed in the installation program.
     */
    static int getPercentDone() {
        return percent;
    }

    /**
     * Set the percentage complete.
     *
     * @param newPercent  The new percentage.
     */
    private static void setPercentDone(final int newPercent) {
        percent = newPercent;
    }

    /**
     * This method sets the name of the current product in the panel.
     *
     * @param newString  The new name for the product panel in the <i>Status</i>
     * window.
     */
    static void setProductLabel(final String newString) {
        try {
            // Label text is changed on the event thread, so the worker thread never touches Swing
            // directly. Updates apply in call order.
            SwingUtilities.invokeLater(new LabelUpdater(fProductLabel, newString));
        } catch (Throwable e) {
            MessageBox.exception(e);
        }
    }

    /**
     * This method sets the name of the current file being installed in the
     * panel.
     *
     * @param newString  The new name for the file in the <i>Status</i> window.
     */
    static void setFileLabel(final String newString) {
        try {
            SwingUtilities.invokeLater(new LabelUpdater(fFileLabel, newString));
        } catch (Throwable e) {
            MessageBox.exception(e);
        }
    }

    /**
     * This inner class is the solution to updating the text in the two label
     * panes.
     */
    private static final class LabelUpdater implements Runnable {

        /** Handle to the label. */
        final InstallerTextLabel theLabel;

        /** Handle to the string. */
        final String value;

        /**
         * Initializes the label the new string.
         *
         * @param widget The label instance.
         *
         * @param aValue The string.
         */
        private LabelUpdater(final InstallerTextLabel widget,
                             final String aValue) {
            theLabel = widget;
            value = aValue;
        }

        /** Just set the label to the new string. */
        public final void run() {
            theLabel.setText(value);
        }
    }

    /**
     * This listener handles the <i>Cancel</i> button of the <i>Status</i>
     * panel.
     */
    private static final class ButtonListener implements ActionListener {

        /**
         * Quit installing when <i>Cancel</i> is pressed.
         *
         * @param event  The event being generate.
         */
        public void actionPerformed(final ActionEvent event) {
           // Only the "cancel" command quits.
           if (event.getActionCommand().equals("cancel")) {
               Installer.doQuit();
           }
        }
    }

    /**
     * This method returns true is if installation is suspended and false if
     * it is not.
     *
     * @return Boolean signifying success of suspension call.
     */
    boolean isSuspended() {
        return suspended;
    }

    /**
     * This routine hides the cancel button on the event dispatch thread
     * once the products are installed.
     */
    private static void disableCancelButton() {
        SwingUtilities.invokeLater(new CancelButtonDisabler());
    }

    /**
     * This class hides the cancel button, so that it can no longer be
     * clicked.
     */
    private static final class CancelButtonDisabler implements Runnable {

        /** Hide the <i>Cancel</i> button if possible. */
        public final void run() {
            try {
                // The button is hidden rather than disabled, so it cannot be clicked after
                // extraction.
                cancelButton.setVisible(false);
             } catch (Throwable e) {
                MessageBox.exception(e);
             }
        }
    }

    /** Return a reference to the thread running this panel. */
    private static Thread getThread() {
        // Null until activatePanel starts the worker.
        return cxThread;
    }

    /** Reference to the thread running this panel. */
    private static Thread cxThread = null;
}
