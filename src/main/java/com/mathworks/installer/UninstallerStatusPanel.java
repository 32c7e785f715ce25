/*
 * Runs the uninstall progress screen of the installer wizard, removing the products checked in
 * UninstallerPanel and showing progress as it goes. With the default pre-display handler, showing
 * the panel starts a background thread that runs this panel's run method. That thread counts the
 * files to remove, uninstalls each product in turn, then finishes up: registry entries, preference
 * files, archives, leftover directories, pathdef and the installed list file. Progress values go
 * into a shared Runnable that is posted to the Swing event thread, which moves the bar and updates
 * the window title. The Cancel action pauses, asks for confirmation, then either sets the
 * cancelled flag, which the worker checks after each product, or restarts.
 */
package com.mathworks.installer;

import com.mathworks.installer.command.InstallerCommandFactory;
import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIOptionPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Status panel for uninstalling MathWorks products.
 */
public final class UninstallerStatusPanel extends InstallerPanel implements Runnable {

    /**
     * Resource bundle key for the panel title handed to setDefaults in init.
     */
    static final String STATUS_TITLE = "status.title";

    /**
     * Resource bundle keys read with getString; UNINSTALL_REMOVING, UNINSTALL_REMAINING and
     * UNINSTALL_ARCHIVES are used as MessageFormat patterns whose first argument is the product
     * name, the destination path and the archives path respectively.
     */
    static final String UNINSTALL_STATUS_ACCESSIBLE = "uninstall.status.accessible";
    static final String UNINSTALL_PREPARING = "uninstall.preparing";
    static final String UNINSTALL_REMOVING = "uninstall.removing";
    static final String UNINSTALL_STATUS_FINAL_ACCESSIBLE = "uninstall.status.final.accessible";
    static final String UNINSTALL_COMPLETE = "uninstall.complete";
    static final String UNINSTALL_REMAINING = "uninstall.remaining";
    static final String UNINSTALL_COMPLETING = "uninstall.completing";
    static final String UNINSTALL_ARCHIVES = "uninstall.archives";
    static final String UNINSTALL_ARCHIVES_TITLE = "uninstall.archives.title";

    private JButton finishButton;

    private JButton cancelButton;

    private JTextComponent theLowerText;

    private JTextComponent copyLabel;

    /**
     * Owns the JProgressBar; the worker thread writes its value and the Swing event thread reads
     * it in run.
     */
    private UninstallProgressUpdater progressUpdater;

    /**
     * Sum of the file counts of all checked products, filled by prepareStatus; it is the
     * denominator in incrementStatusBar. It accumulates with +=, so it relies on starting at zero.
     */
    private int fTotalFilesToBeUninstalled;
    private int fFilesRemovedSoFar = 0;
    /**
     * Set when any uninstalled product is MATLAB; it selects the full cleanup branch in
     * completeUninstall and is passed to the post-uninstall command.
     */
    private boolean removeML = false;
    /**
     * Both flags are set from the Cancel action on the event thread; cancelled is read by the
     * worker loop in run after each product.
     */
    private boolean suspended = false;
    private boolean cancelled = false;

    /**
     * Called from preDisplay each time the wizard is about to show this panel.
     */
    private DisplayHandler fPreDisplayHandler;

    /**
     * Returns the single instance built through the holder class, which is created on the first
     * call and bound to Installer.getInstance() with the default actions.
     */
    static synchronized UninstallerStatusPanel getInstance() {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        /**
         * Initialised when LazyHolder is first touched, which happens only inside getInstance.
         */
        static final UninstallerStatusPanel instance = new UninstallerStatusPanel(Installer.getInstance());
    }

    /**
     * Default constructor for the actual install wizard.
     *
     * @param app the install wizard instance
     */
    private UninstallerStatusPanel(final InstWizardIntf app) {
        // Uses the default handler, which starts a thread on this panel, so the uninstall begins
        // as soon as the panel is about to be displayed.
        super(app, InstallerComponentName.UNINSTALL_STATUS_PANEL);
        init(app, new FinishAction(), new UninstallCancelAction(app), new PreDisplayHandler(this));
    }

    /**
     * Constructor to allow for external pre-display logic, etc.
     *
     * @param app               the install wizard instance
     * @param finishAction      the action to execute when the finish button is pressed
     * @param onCancel          the action to execute when the cancel button has been pressed
     * @param preDisplayHandler the action to execute just before this panel is displayed
     */
    public UninstallerStatusPanel(final InstWizardIntf app, final Action finishAction,
                                  final Action onCancel, final DisplayHandler preDisplayHandler) {
        // With caller-supplied actions, the work in run starts only if the supplied pre-display
        // handler starts it.
        super(app, InstallerComponentName.UNINSTALL_STATUS_PANEL);
        init(app, finishAction, onCancel, preDisplayHandler);
    }

    /**
     * Initialize the UI for this panel.
     *
     * @param app The install wizard instance
     * @param finishAction Action performed when the finish button is pressed
     * @param onCancel Action performed when the cancel button is pressed
     * @param preDisplayHandler Handler for custom actions before display
     */
    private void init(final InstWizardIntf app, final Action finishAction, final Action onCancel, final DisplayHandler preDisplayHandler) {
        // The handler and the progress updater are assigned before anything else, because the
        // updater's bar is configured and laid out further down.
        final InstUtilResourceBundle resources = getResources();
        fPreDisplayHandler = preDisplayHandler;
        progressUpdater = new UninstallProgressUpdater();

        final SwingComponentFactory scf = app.getSwingComponentFactory();
        copyLabel = scf.createLabel("");
        theLowerText = scf.createLabel("");
        // Stays hidden until run finishes and fills it with the remaining-files message.
        theLowerText.setVisible(false);

        progressUpdater.progressBar.setStringPainted(true);

        final ButtonFactory factory = app.getButtonFactory();
        finishButton = factory.createButton(WIButtonProperties.FINISH, finishAction, InstallerComponentName.UNINSTALL_STATUS_FINISH_BUTTON);
        // Finish is hidden and Cancel visible during the uninstall; run swaps their visibility
        // once the work completes.
        finishButton.setVisible(false);
        cancelButton = factory.createButton(WIButtonProperties.CANCEL, onCancel, InstallerComponentName.UNINSTALL_STATUS_CANCEL_BUTTON);
        
        final String accessibilityHelp = resources.getString(UNINSTALL_STATUS_ACCESSIBLE);
        getAccessibleContext().setAccessibleName(accessibilityHelp);

        // Layout the panel
        final JPanel labelPanel = new JPanel(new GridBagLayout());
        // One column at gridx 1: copyLabel in the first row, then the progress bar in row 1 and
        // the lower text in row 2. Setting weighty before adding the bar makes the last two rows
        // take up spare vertical space.
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridx = 1;

        final int mainImageWidth = getMainImageWidth();

        // The left inset equals the main image width, so the text sits to the right of the image;
        // for example, an image width of 150 gives insets of 10, 150, 10, 10. Later rows drop the
        // top inset to 0.
        constraints.insets = new Insets(10, mainImageWidth, 10, 10);
        constraints.weightx = 1.0d;

        labelPanel.add(copyLabel, constraints);
        constraints.gridy = 1;
        constraints.insets = new Insets(0, mainImageWidth, 10, 10);
        constraints.weighty = 1.0d;
        labelPanel.add(progressUpdater.progressBar, constraints);
        constraints.gridy = 2;
        labelPanel.add(theLowerText, constraints);

        add(labelPanel, BorderLayout.CENTER);

        // Cancel and Finish are passed as two separate button groups; only one of them is visible
        // at any time.
        add(layoutButtons(new JButton[]{cancelButton},
                new JButton[]{finishButton}),
                BorderLayout.SOUTH);

        final String panelTitle = resources.getString(STATUS_TITLE);

        setDefaults(finishButton, cancelButton, panelTitle);
        labelPanel.setOpaque(false);

    }

    /**
     * Called on just before the install wizard displays this panel.
     * Delegates to the pre-display handler for actual behaviour.
     */
    @Override
    public void preDisplay() {
        final InstWizardIntf app = getApp();
        final InstUtilResourceBundle resources = getResources();
        // The wizard's accessible name is reset on each display, because the updater later
        // overwrites it with percentages.
        app.getAccessibleContext().setAccessibleName(resources.getString(UNINSTALL_STATUS_ACCESSIBLE));
        fPreDisplayHandler.handle();
    }

    /**
     * Disable Next button for uninstaller (not needed here).
     */
    public JButton getNextButton() {
        // Returns no button, so callers asking this panel for a Next button get null.
        return null;
    }
    
    /**
     * Each call to handle starts a new thread running the panel's run, which keeps the uninstall
     * work off the event thread.
     */
    private class PreDisplayHandler implements DisplayHandler {
        final UninstallerStatusPanel fPanel;
        PreDisplayHandler(UninstallerStatusPanel panel) {
            fPanel = panel;

        }
        public void handle() {
            new Thread(fPanel).start();
        }
    }

    /**
     * Worker entry point: it counts files, uninstalls each checked product in order, and if not
     * cancelled completes the uninstall and switches the UI to its finished state. Label text is
     * set directly from this thread.
     */
    public void run() {
        final UninstallerPanel up = UninstallerPanel.getInstance();
        final List<String> products = up.getCheckedProducts();
        try {
            // Short pause before the actual uninstall work starts
            Thread.sleep(5);
        } catch (final Throwable t) {
            getApp().exception(t, false);
        }

        // Must run before any product is removed so that incrementStatusBar has a total to divide
        // by.
        this.prepareStatus();

        String message;
        final InstUtilResourceBundle resources = getResources();
        message = resources.getString(UNINSTALL_PREPARING);
        copyLabel.setText(message);
        final InstalledListIntf startingInstalledList = Installer.getInstalledList();
        // The version at index 1 is read before any product is removed, so changes to the
        // installed list during the loop don't affect the release later used for the base registry
        // key.
        final String originalBaseRelease = startingInstalledList.getVersionOfProduct(1);
        for (String aProduct : products) {
        	final Object[] arguments = {aProduct};
        	// {0} in the resource pattern is replaced by the product name.
        	message = new MessageFormat(resources.getString(UNINSTALL_REMOVING)).format(arguments);
        	copyLabel.setText(message);
        	// Each product is looked up in the current installed list rather than the starting
        	// snapshot.
        	final MWProduct lProd = Installer.getInstalledList().getProductByName(aProduct);
        	lProd.preUninstall();
        	lProd.uninstall();
        	// Removing any MATLAB product turns on the full cleanup; a student MATLAB also marks
        	// the installer for a student uninstall.
        	if (lProd.isMatlab()) {
        		removeML = true;
        		if (lProd.isStudent()) {
        			Installer.getInstance().setProdStudentUninstall(true);
        		}
        	}
            // Cancellation is only seen after a product's preUninstall and uninstall have
            // returned, so a product in progress finishes first; returning here skips
            // completeUninstall and the final UI changes.
            if (cancelled) {
                return;
            }
        }
        
        completeUninstall(originalBaseRelease);

        getAccessibleContext().setAccessibleName(resources.getString(UNINSTALL_STATUS_FINAL_ACCESSIBLE));

        // Cancel is replaced by Finish, and the lower text shows what remains under the
        // destination path.
        cancelButton.setVisible(false);
        theLowerText.setVisible(true);
        finishButton.setVisible(true);
        message = resources.getString(UNINSTALL_COMPLETE);
        copyLabel.setText(message);
        final Object[] args = {util.getDestinationPath()};
        message = new MessageFormat(resources.getString(UNINSTALL_REMAINING)).format(args);
        theLowerText.setText(message);
        finishButton.requestFocusInWindow();
    }

    /**
     * Covers progress from 92 to 100 percent, after the 0 to 90 range used while files are
     * removed. It cleans up, writes the installed list, enables Finish and, when unattended,
     * closes the wizard after a timeout.
     */
    private void completeUninstall(String originalBaseRelease) {
        final InstUtilResourceBundle resources = getResources();
        final String message = resources.getString(UNINSTALL_COMPLETING);
        copyLabel.setText(message);
        updateProgress(92);
        // Both branches remove file extensions, because updateRegistry also calls
        // removeFileExtensions.
        if (removeML) {
            final String installedDir = util.getDestinationPath();
            updateRegistry(originalBaseRelease);
            deletePreferenceFiles();
            // The path is built by plain concatenation, so the destination path has to end in a
            // separator; with "C:\M\" it becomes "C:\M\toolbox\local\pathdef.m". The boolean
            // result of delete is not used.
            new File(installedDir + "toolbox" + File.separator + "local" + File.separator + "pathdef.m").delete();
            cleanUpArchivesDir();
            deleteUninstallerIfRemote();
        } else {
            FileExtensionHandlerFactory.getFileExtensionHandler().removeFileExtensions();
        }
        // The command is chosen from removeML, so a partial uninstall and a MATLAB removal get
        // different post-uninstall commands.
        Installer.getInstance().setPostUninstallCommand(InstallerCommandFactory.createPostUninstallCommand(removeML));
        updateProgress(95);
        final InstalledListIntf installedList = Installer.getInstalledList();
        // Directories emptied by the product uninstalls are removed before pathdef is regenerated.
        installedList.deleteEmptyDirs();
        pathdef.generatePathdef();
        updateProgress(100);
        // Write out the installed list after everything else is done.
        installedList.updateFile();
        // Wait for InstalledList to have finished its file updates before proceeding
        InstalledList.join();

        final String done = resources.getString(UNINSTALL_COMPLETE);
        copyLabel.setText(done);

        try {
            // Finish is enabled on the event thread; the sleep gives that queued task a chance to
            // run before the completion is logged.
            SwingUtilities.invokeLater(new FinishButtonEnabler());
            // Give the finish button time to become enabled
            Thread.sleep(100);
        } catch (final Throwable t) {
            final InstWizardIntf app = getApp();
            app.exception(t, false);
        }

        // Log completion of uninstall
        final String completeMessage = resources.getString(UNINSTALL_COMPLETE);
        final InstWizardIntf app = getApp();
        app.logInfo(completeMessage);


        // In a non-interactive run that isn't told to wait, the wizard closes itself after its
        // timeout instead of waiting for Finish.
        if (!app.isInteractive() && (!util.getWait())) {
            try {
                Thread.sleep(app.getTimeout());
            } catch (final Throwable t) {
                app.exception(t, false);
            }
            app.cancel();
        }
    }    
    /**
     * Offers to delete the archives folder under the destination path. The array starts empty so
     * that a SecurityException from listFiles leaves nothing to delete, and listFiles returns null
     * when the folder is missing. Only the folder's direct entries are deleted, then the folder
     * itself. File.delete reports failure by returning false, so only a SecurityException reaches
     * app.exception.
     */
    private void cleanUpArchivesDir() {
        final InstWizardIntf app = getApp();
        final String dest = util.getDestinationPath() + "archives";
        final File archivesDir = new File(dest);
        File[] archivesContents = new File[0];
        try {
            archivesContents = archivesDir.listFiles();
        } catch (SecurityException e) {
            app.exception(e, false);
        }
        if (archivesContents != null && archivesContents.length > 0) {
            final InstUtilResourceBundle resources = getResources();
            final MessageFormat archivesMessage = new MessageFormat(resources.getString(UNINSTALL_ARCHIVES));
            // Question dialog with yes/no options; 0 means yes
            if (app.showPanel(archivesMessage.format(new Object[] {dest}), resources.getString(UNINSTALL_ARCHIVES_TITLE), 3, 0) == 0) {
                for (File curFile : archivesContents) {
                    try {
                        curFile.delete();
                    } catch (SecurityException e) {
                        app.exception(e, false);
                    }
                }
                try {
                    archivesDir.delete();
                } catch (SecurityException e) {
                    app.exception(e, false);
                }
            }
        }        
    }
    /**
     * Removes four Windows registry entries for this installation: the matlab.exe App Path, the
     * Applications key, the Uninstall key and the base MATLAB key.
     */
    private void updateRegistry(final String baseRelease) {
        final InstWizardIntf app = getApp();

        final String installedDir = util.getDestinationPath();
        final String lInstalledDir = installedDir.toLowerCase();

        final InstUtilResourceBundle resources = getResources();
        // The result decides whether the Applications\matlab.exe key under HKEY_CLASSES_ROOT is
        // deleted below.
        final boolean tryRemoveFileExtensionKeys = FileExtensionHandlerFactory.getFileExtensionHandler().removeFileExtensions();
        // App Path
        RegKey key;
        key = new RegKeyImpl(app, "HKEY_LOCAL_MACHINE", "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe");
        final String appName = key.getValue();
        final MessageFormat appPathMF = new MessageFormat(resources.getString("uninstall.reg"));
        if (appName != null) {
            // The key is deleted only if it points at this installation. For example, with
            // destination "C:\M\" and arch "a", the value must equal "c:\m\bin\a\matlab.exe",
            // ignoring case.
            final String appPath1 = lInstalledDir + "bin" + File.separator + util.getArch();

            if (appName.equalsIgnoreCase(appPath1 + File.separator + "matlab.exe")) {
                app.logFine(appPathMF.format(new Object[]{key.getFullKeyName()}));
                key.delete();
            }
        }

        // Applications Key (If it exists)
        if (tryRemoveFileExtensionKeys) {
            key = new RegKeyImpl(app, "HKEY_CLASSES_ROOT", "Applications\\matlab.exe");
            app.logFine(appPathMF.format(new Object[] {key.getFullKeyName()}));
            key.delete();
        }

        // Uninstall Key
        final String uninstallDir = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Matlab" + util.getExtendedRelease();
        key = new RegKeyImpl(app, "HKEY_LOCAL_MACHINE", uninstallDir);
        app.logInfo(appPathMF.format(new Object[]{key.getFullKeyName()}));
        key.delete();

        // Base MATLAB Key
        key = new RegKeyImpl(app, "HKEY_LOCAL_MACHINE", "SOFTWARE\\MathWorks\\MATLAB\\" + baseRelease, "MATLABROOT");
        final String matlabDir = key.getValue();
        if (matlabDir != null && matlabDir.equalsIgnoreCase(installedDir)) {
            key.delete();
        }
    }

    /**
     * Posted through invokeLater so that the Finish button is enabled and focused on the event
     * thread.
     */
    private final class FinishButtonEnabler implements Runnable {
        public void run() {
            finishButton.setEnabled(true);
            finishButton.requestFocusInWindow();
        }
    }

    private void deletePreferenceFiles() {
        // Runs only when the preferences uninstall option is set. Win32 fills the buffer with the
        // preference folder path, and the extended release is appended to it as a subfolder, which
        // is then deleted.
        if (uninstallUtil.isPrefsUninstall()) {
            final StringBuffer buffer = new StringBuffer(260);
            Win32.GetPrefFilePath(buffer);
            final String prefsdir = buffer.toString() + File.separator + util.getExtendedRelease();

            final InstUtilResourceBundle resources = getResources();
            final MessageFormat deleteMessage = new MessageFormat(resources.getString("uninstall.delete"));
            final String message = deleteMessage.format(new Object[] {prefsdir});
            getApp().logInfo(message);

            util.deleteDirectory(new File(prefsdir));
        }
    }

    /*
     * Used by uninstall to determine if uninstaller was called remotely
     * and must be deleted.
     */
    private void deleteUninstallerIfRemote() {
        // The uninstall folder is deleted only when the running uninstaller was not started from
        // it. After that, the destination folder is deleted if it is empty.
        final String destPath = util.getDestinationPath();
        final String srcPath = util.getSourcePath();
        final String unInstallDir = destPath + "uninstall" + File.separator;
        /*
         * Delete uninstall dir if it is not the same as srcPath
         */
        if (!srcPath.equalsIgnoreCase(unInstallDir)) {
            util.deleteDirectory(new File(unInstallDir));
            // Now delete the destPath directory if it is empty.
            final File destDir = new File(destPath);
            if (destDir.isDirectory()) {
                // empty stays true only if no child other than "." or ".." is listed.
                boolean empty = true;
                for (String children : destDir.list()) {
                    if (!".".equals(children) && !"..".equals(children)) {
                        empty = false;
                    }
                }
                if (empty) {
                    // If the working directory is the folder about to be deleted, it is switched
                    // to the source path first.
                    if (System.getProperty("user.dir").equalsIgnoreCase(destPath)) {
                        System.setProperty("user.dir", srcPath);
                    }
                    util.deleteSingleFile(destDir);
                    final InstUtilResourceBundle resources = getResources();
                    final MessageFormat deleteMessage = new MessageFormat(resources.getString("uninstall.deleted"));
                    final String message = deleteMessage.format(new Object[] {destPath});
                    getApp().logInfo(message);
                }
            }
        }
    }

    /**
     * Adds up the number of installed files of each checked product into
     * fTotalFilesToBeUninstalled, using each product's data index to look up its file list.
     */
    private void prepareStatus() {
        final UninstallerPanel up = UninstallerPanel.getInstance();
        final List<String> products = up.getCheckedProducts();
        final InstalledListIntf installedList = Installer.getInstalledList();

        for (String aProduct : products) {
            final MWProduct lProd = installedList.getProductByName(aProduct);
            final int id = lProd.getProductDataIndex();
            final List<String> productFiles = installedList.getFilesForProduct(id);
            fTotalFilesToBeUninstalled += productFiles.size();
        }
    }

    /** Increment the status in one of the progress bars */
    void incrementStatusBar() {
        // Maps the files removed so far onto 0 to 90 percent, capped at 90 so that the last 10
        // percent belongs to completeUninstall. For example, with 200 files in total, after 50
        // removals 50*90/200 = 22.
        fFilesRemovedSoFar++;
        int newPercent;
        newPercent = (fFilesRemovedSoFar * 90) / fTotalFilesToBeUninstalled;
        if (newPercent > 90) {
            newPercent = 90;
        }
        updateProgress(newPercent);
    }

    /**
     * The value is stored first and then the shared updater is queued, so several queued runs all
     * read the latest value.
     */
    private void updateProgress(final int newPercent) {
        progressUpdater.updateValue(newPercent);
        try {
            SwingUtilities.invokeLater(progressUpdater);
        } catch (final Throwable t) {
            getApp().exception(t, false);
        }
    }

    /**
     * The bar only moves forward: run applies the value only if it exceeds the bar's current
     * percentage. For example, with the bar at 45, a late value of 44 is ignored. Each applied
     * value also sets the window title from the status.title1 pattern.
     */
    private final class UninstallProgressUpdater implements Runnable {
        private final JProgressBar progressBar = new JProgressBar();
        private int value;
        /**
         * Starts at creation time, so the first accessible-name update comes at least 5 seconds
         * after the panel is built.
         */
        private long lastRead = System.currentTimeMillis();

        private void updateValue(final int newValue) {
            value = newValue;
        }

        public void run() {
            final int intValue = value;
            // getPercentComplete returns a fraction; multiplying by 100 gives the same scale as
            // value for the bar's default 0 to 100 range.
            final int currentValue = (int) (progressBar.getPercentComplete() * 100.0);
            if (intValue > currentValue) {
                final InstUtilResourceBundle resources = getResources();
                final MessageFormat progressMessage = new MessageFormat(resources.getString("status.title1"));
                final String message = progressMessage.format(new Object[]{Integer.toString(intValue)});

                InstWizardIntf app = getApp();
                app.setTitle(message);
                progressBar.setValue(intValue);

                final long currentTime = System.currentTimeMillis();
                final long timeDiff = currentTime - lastRead;
                if (timeDiff >= 5000) { // update the accessible name at most every 5 seconds
                    app.getAccessibleContext().setAccessibleName(intValue + "%");
                    lastRead = currentTime;
                }
            }
        }
    }

    /**
     * Action for the finish button.
     */
    private class FinishAction extends AbstractAction {
        /**
         * Perform the finish stuff here.
         *
         * @param e the ActionEvent for clicking the finish button
         */
		public void actionPerformed(final ActionEvent e) {
            // Ends the wizard through app.done.
            final InstWizardIntf app = getApp();
            app.done();
        }
    }

    /**
     * Cancel action that asks for confirmation before stopping the uninstall.
     */
    private class UninstallCancelAction extends DefaultCancelAction {

        /**
         * Resource keys for the title and text of the confirmation dialog.
         */
        private static final String UNINSTALL_QUIT_TITLE = "uninstall.quit.title";
        private static final String CANCEL_UNINSTALLSTATUS_TEXT = "cancel.uninstallstatus.text";

        /**
         * Construct this Cancel Action
         *
         * @param app this wizard
         */
        UninstallCancelAction(final InstWizardIntf app) {
            super(app);
        }

        /**
         * "Do You Really Want to Quit?" dialog.  We inherit/override the execute method from the super DefaultCancelAction, because this
         * needs to be a more elaborate Modal message.
         *
         * @return The return code from the Modal Cancel dialog.
         */
        @Override
        public int execute() {
            // Pauses before showing the dialog. Yes (0) cancels the panel and the installer; any
            // other result, including closing the dialog, restarts. The dialog's return code is
            // passed back to the caller.
            int returnVal;
            UninstallerStatusPanel.this.pause();
            final InstWizard installer = Installer.getInstance();
            final InstUtilResourceBundle resources = installer.getResources();
            final String title = resources.getString(UNINSTALL_QUIT_TITLE);
            // Question dialog with yes/no options; 0 means yes
            returnVal = WIOptionPane.show(installer, resources.getString(CANCEL_UNINSTALLSTATUS_TEXT), title, 3, 0);

            switch (returnVal) {
                case 0:
                    UninstallerStatusPanel.this.cancel();
                    installer.cancel();
                    break;
                default:
                    UninstallerStatusPanel.this.restart();
                    break;
            }
            return returnVal;
        }
    }    
    /**
     * Only sets the flag reported by isSuspended; the loop in run does not read it.
     */
    void pause() {
        suspended = true;
    }

    /**
     * Clears the flag, then wakes every thread waiting on this panel's monitor; notifyAll has to
     * be called while holding that monitor.
     */
    void restart() {
        suspended = false;
        synchronized (this) {
            this.notifyAll();
        }
    }

    boolean isSuspended() {
        return suspended;
    }

    /**
     * Sets cancelled before calling restart, so any thread woken by restart already sees the
     * cancellation.
     */
    void cancel() {
        cancelled = true;
        restart();
    }

    boolean isCancelled() {
        return cancelled;
    }
}
