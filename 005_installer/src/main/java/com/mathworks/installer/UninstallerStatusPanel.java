package com.mathworks.installer;

import com.mathworks.installer.command.InstallerCommandFactory;
import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * This class is used within the Uninstaller to display the
 * progress of the uninstall
 */
final class UninstallerStatusPanel extends InstallerPanel implements Runnable {

    private WIButton finishButton;
    private WIButton cancelButton;
    private final WILabel theLowerText = new WILabel();
    private WILabel copyLabel;

    private UninstallProgressUpdater progressUpdater;

    private int fTotalFilesToBeUninstalled;
    private int fFilesRemovedSoFar = 0;
    private boolean removeML=false;
    private boolean suspended = false;
    private boolean cancelled = false;
    private String STUDENT = "STUDENT";

    /**
     * Lazy-initialization holder for the singleton instance.
     */
    private static class LazyHolder {
        /**
         * Built on the first getInstance call and bound to the Installer singleton.
         */
        static final UninstallerStatusPanel instance = new UninstallerStatusPanel(Installer.getInstance());
    }

    /**
     * Gets the singleton instance of this class, creating it if it does not exist.
     * @return The singleton instance of this class
     */
    static synchronized UninstallerStatusPanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * @return null, this panel has no next button
     */
    @Override
    public WIButton getNextButton() {
        // The panel shows only Cancel, then Finish.
        return null;
    }

    /**
     * Creates the UninstallStatusPanel passed in as a parameter.
     *
     * @param installer The application this panel resides within
     */
    private UninstallerStatusPanel(final InstWizard installer) {
        super(installer, installer.getResources().getString("status.title"));

        // All of the resources that we will need
        final WIResourceBundle resources = getResources();

        progressUpdater = new UninstallProgressUpdater();
        copyLabel = new WILabel("");

        // The remaining-files text and the Finish button stay hidden until run completes.
        theLowerText.setVisible(false);

        progressUpdater.progressBar.setStringPainted(true);

        final WIButtonFactory buttonFactory = installer.getButtonFactory();

        finishButton = buttonFactory.createButton(
            resources.getString("button.finish"),
            'N',
            new FinishAction());
        finishButton.setVisible(false);

        cancelButton = buttonFactory.createCancelButton(new UninstallCancelAction(installer));

        String accName = resources.getString("uninstall.status.accessible");
        getAccessibleContext().setAccessibleName(accName);

        // Layout the labels
        JPanel labelPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        // The left inset equals the main image width, so the labels start to the right of the
        // image.
        gbc.insets = new Insets(10, getMainImageWidth(), 10, 10);
        gbc.weightx = 1.0;
        labelPanel.add(copyLabel, gbc);

        gbc.gridy = 1;
        gbc.insets = new Insets(0, getMainImageWidth(), 10, 10);
        gbc.weighty = 1.0;
        labelPanel.add(progressUpdater.progressBar, gbc);

        gbc.gridy = 2;
        labelPanel.add(theLowerText, gbc);

        add(labelPanel,BorderLayout.CENTER);

        // Setup the buttons
        final Component buttons = layoutButtons(new WIButton[]{cancelButton},
                                                new WIButton[]{finishButton});

        add(buttons, BorderLayout.SOUTH);

        // Set the focusing order
        setFocusOrder(new Component[]{cancelButton, finishButton});

        // Set defaults
        final String title = resources.getString("status.title");
        setDefaults(finishButton, cancelButton, title);
        labelPanel.setOpaque(false);
    }

    /**
     * Called just before this panel is displayed
     */
    @Override
    public void preDisplay() {
        getApp().getAccessibleContext().
                setAccessibleName(getResources().getString("uninstall.status.accessible"));

        // The uninstall runs on its own thread so the dialog stays responsive. Progress reaches
        // the bar through invokeLater.
        new Thread(this).start();
    }

    /**
     * This is where the work of uninstalling ML goes.
     */
    public void run() {
        final UninstallerPanel panel = UninstallerPanel.getInstance();
        final List products = panel.getCheckedProducts(); // product names

        MWProduct toRemove;

        try {
            // Any exception from the short sleep is reported without stopping the uninstall.
            Thread.sleep(5);
        } catch (Throwable e) {
            getApp().exception(e, false);
        }

        // Get the stats in order to update the progress bar
        prepareStatus();
        final WIResourceBundle resources = getResources();
        String label = resources.getString("uninstall.preparing");

        copyLabel.setText(label);

        InstalledList list = Installer.getInstalledList();
        // The version is read once, before any product is uninstalled, and passed to
        // completeUninstall to build the MATLAB registry key.
        final String version = list.getVersionOfProduct(1);

        Iterator iter = products.iterator();
        while (iter.hasNext()) {
            label = resources.getString("uninstall.removing");
            Object[] params = new Object[1];
            params[0] = iter.next();  // ProductNode name
            String productNodeLabel = new MessageFormat(label).format(params);
            copyLabel.setText(productNodeLabel);

            toRemove = Installer.getInstalledList().getProductByName((String)params[0]);
            toRemove.uninstall();

            if (toRemove.isMatlab()) {
                // The MATLAB-only cleanup depends on this flag, so one MATLAB product anywhere in
                // the checked list switches completeUninstall to that branch.
                removeML = true; // so we can remove MATLAB specific stuff AFTER everything else
                if (toRemove.isStudent()) {
                    Installer.getInstance().setProdStudentUninstall(true);
                }
            }

            // Look to see if the user requested us to cancel
            if (cancelled) {
                // Returning here skips completeUninstall, so no registry or directory cleanup runs
                // and the Finish button stays hidden.
                return;
            }
        }

        // Now finish up!
        completeUninstall(version);
        getAccessibleContext().setAccessibleName(resources.getString("uninstall.status.final.accessible"));
        cancelButton.setVisible(false);
        theLowerText.setVisible(true);
        finishButton.setVisible(true);

        // We are done!
        label = resources.getString("uninstall.complete");
        copyLabel.setText(label);

        Object[] params = new Object[1];
        params[0]= util.getDestinationPath();
        final String text = resources.getString("uninstall.remaining");
        final String formattedText = new MessageFormat(text).format(params);
        theLowerText.setText(formattedText);

        finishButton.requestFocusInWindow();
    }

    /**
     * Cleanup all the stuff so there does not appear to be an installation of ML
     */
    private void completeUninstall(final String versionOfProduct) {
        final InstWizard installer = getApp();

        WIResourceBundle resources = getResources();
        String label = resources.getString("uninstall.completing");
        copyLabel.setText(label);
        // The first fixed step after per-file progress, which stops at 90.
        updateProgress(92);

        if (removeML){
            final String machineDirPath = util.getDestinationPath();
            final String binArchDirPath = machineDirPath + "bin" + File.separator + util.getArch();

            // Now, do the work unique to ML being uninstalled
            updateRegistry(versionOfProduct);

            deletePreferenceFiles();

            final File pathdefFile = new File(machineDirPath+"toolbox"+File.separator+"local"+File.separator+"pathdef.m");
            pathdefFile.delete();

            // Cleanup the extraneous archives directory
            cleanUpArchivesDir();

            // For remote uninstallation, delete the uninstaller and its parent directory.

            deleteUninstallerIfRemote();
        }
        else{
            FileExtensionHandlerFactory.getFileExtensionHandler().removeFileExtensions();
        } // end of if removeML

        // The post-uninstall command is chosen by whether MATLAB itself was removed.
        Installer.getInstance().setPostUninstallCommand(
                InstallerCommandFactory.createPostUninstallCommand(removeML));

        updateProgress(95);

        final InstalledList installedList = Installer.getInstalledList();
        // Empty directories are removed before the path definition is regenerated and the list
        // file is written.
        installedList.deleteEmptyDirs();

        // Regenerate the path definition
        pathdef.generatePathdef();
        updateProgress(100);

        // Now update the list file to make sure that what is on disk matches what is in memory
        installedList.updateFile();

        // blocks the thread until the installed list has been written
        InstalledList.join();

        label = resources.getString("uninstall.complete");
        copyLabel.setText(label);

        try {
            // The Finish button is enabled on the event thread. The short sleep gives that queued
            // task time to run before the completion is logged.
            SwingUtilities.invokeLater(new FinishButtonEnabler());
            Thread.sleep(100);
        } catch (Throwable e) {
            getApp().exception(e, false);
        }

        // Log this action for future reference
        String message = resources.getString("uninstall.complete");
        getApp().logInfo(message);

        // Without interaction and without the wait option, the installer waits for its timeout and
        // then closes itself.
        if (!installer.isInteractive()) {
           if (!util.getWait()) {
               try {
                   Thread.sleep(installer.getTimeout());
               } catch (Throwable e) {
                   getApp().exception(e, false);
               }

               getApp().cancel();
           }
        }
    }

    /**
     *  Check to see if there are files in the archives directory and then
     *  check with the user to see if they want them removed.
     */
    private void cleanUpArchivesDir() {
        final InstWizard installer = getApp();

        final String destDir = util.getDestinationPath();
        final String archivesDirPath = destDir + "archives";
        final File archivesDir = new File(archivesDirPath);
        // File.listFiles returns null when the directory is missing or cannot be read. That case
        // and an empty directory both skip the prompt.
        File extraneousArchives[] = new File[0];
        try {
            extraneousArchives = archivesDir.listFiles();
        } catch (SecurityException se) {
            installer.exception(se,false);
        }
        if (null != extraneousArchives && extraneousArchives.length > 0){
            final WIResourceBundle resources = getResources();
            final String archivesMessage = resources.getString("uninstall.archives");
            final String message = new MessageFormat(archivesMessage).format(new Object[]{archivesDirPath});

            // There are some archives left over
            final String titleText =  resources.getString("uninstall.archives.title");
            // Files are deleted only after the user answers Yes. File.delete reports failure by
            // returning false, so only a SecurityException reaches the exception handler.
            if (WIOptionPane.show(installer, message, titleText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                // Remove all of the files
                for (final File file : extraneousArchives) {
                    try {
                        file.delete();
                    } catch (SecurityException se) {
                        installer.exception(se,false);
                    }
                }

                // Remove the directory too
                try {
                    archivesDir.delete();
                } catch (SecurityException se) {
                    installer.exception(se,false);
                }
            }
        }
    }

    /**
     * Remove MATLAB related keys from the registry
     */
    private void updateRegistry(final String versionOfProduct) {
        final InstWizard installer = getApp();
        String destDir = util.getDestinationPath();
        destDir = destDir.toLowerCase();
        WIResourceBundle resources = getResources();

        // Remove file registry entries
        boolean shouldUpdateRegistry = FileExtensionHandlerFactory.
            getFileExtensionHandler().removeFileExtensions();

        // Remove the App Paths key if it matches
        // Only do it though if it points to this version
        RegKey regKey;
        regKey = new RegKey(installer, "HKEY_LOCAL_MACHINE",
                            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe");

        String keyName = regKey.getValue();
        MessageFormat format = new MessageFormat(resources.getString("uninstall.reg"));
        // The App Paths entry is deleted only when it points to matlab.exe under this
        // installation's bin directory for the current architecture.
        if (keyName != null) {
            String binDir = destDir + "bin" + File.separator + util.getArch();
            String file = binDir + File.separator + "matlab.exe";

            if (keyName.equalsIgnoreCase(file)) {
                installer.logFine(format.format(new Object[]{regKey.getFullKeyName()}));
                regKey.delete();
            }
        }

        // The Applications entry is removed only when removing the file extensions returned true.
        if (shouldUpdateRegistry) {
            regKey = new RegKey(installer, "HKEY_CLASSES_ROOT",
                                "Applications\\matlab.exe");
            installer.logFine(format.format(new Object[]{regKey.getFullKeyName()}));
            regKey.delete();
        }

        // The Uninstall key name ends with the extended release, so only this release's entry is
        // removed.
        final String uninstallKeyPath = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall" + "\\Matlab" +  util.getExtendedRelease();

        regKey  = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKeyPath);

        installer.logInfo(format.format(new Object[] { regKey.getFullKeyName() }));
        regKey.delete();

        final String matlabRootKey = "SOFTWARE\\MathWorks\\MATLAB" + "\\" + versionOfProduct;
        regKey = new RegKey(installer, "HKEY_LOCAL_MACHINE", matlabRootKey, "MATLABROOT");

        // We should only remove this key if it points to us
        // This might happen if you install the same product to separate directories
        if (destDir.equalsIgnoreCase(regKey.getValue()))
            regKey.delete();
    }

    /**
     * Helper class for enabling the 'Finish' button.
     */
    private final class FinishButtonEnabler implements Runnable {
        public void run() {
            finishButton.setEnabled(true);
            finishButton.requestFocusInWindow();
        }
    }

    /**
     * Delete the preference files if needed
     */
    private void deletePreferenceFiles() {
        // Preference files are removed only when a preferences uninstall was requested.
        if (uninstallUtil.isPrefsUninstall()) {
            // Determine MATLAB's preference directory
            StringBuffer dir = new StringBuffer(260);
            Win32.GetPrefFilePath(dir);
            String matlabPrefDirPath = dir.toString() + File.separator + util.getExtendedRelease();
            final WIResourceBundle resources = getResources();
            final String  prefDelString = resources.getString("uninstall.delete");
            final String message = new MessageFormat(prefDelString).format(new Object[] {matlabPrefDirPath});
            getApp().logInfo(message);

            // Remove the preferences for MATLAB
            File matlabPrefDir = new File(matlabPrefDirPath);
            util.deleteDirectory(matlabPrefDir);
        }
    }

    private void deleteUninstallerIfRemote(){
        String rootOfMatlabTree = util.getDestinationPath();
        String path = util.getSourcePath();
        String uninstallDir = rootOfMatlabTree + "uninstall" + File.separator;
        // The uninstall counts as remote when the source path is not <destination>uninstall\. Only
        // then is the uninstall directory itself deleted.
        if (!path.equalsIgnoreCase(uninstallDir)){
            // Remote uninstallation
            util.deleteDirectory(new File(uninstallDir));

            // When the last thing removed is the installation directory, remove that as well.
            File destDir = new File(rootOfMatlabTree);
            if (destDir.isDirectory()){
                boolean dirIsEmpty = true;
                // Any entry other than "." or ".." marks the root as non-empty, and the root is
                // then kept.
                for (String dirEntry : destDir.list()){
                    if (!".".equals(dirEntry) && !"..".equals(dirEntry)){
                        dirIsEmpty = false;
                    }
                }

                if (dirIsEmpty) {
                    // If the current working directory is the one we're trying to delete, we need to change to another directory
                    final String workingDir = System.getProperty("user.dir");
                    // If the working directory is the root about to be deleted, the user.dir
                    // property is pointed at the source path first.
                    if (workingDir.equalsIgnoreCase(rootOfMatlabTree)){
                        // Set the current working directory to something rational
                        System.setProperty("user.dir", path);
                    }

                    util.deleteSingleFile(destDir);
                    final WIResourceBundle resources = getResources();
                    final MessageFormat format = new MessageFormat(resources.getString("uninstall.deleted"));
                    getApp().logInfo(format.format(new Object[] {rootOfMatlabTree}));
                }
            }
        }
    }

    /**
     * Helper method used to prepare files for uninstallation
     */
    private void prepareStatus() {
        // Determine the total number of files we will want to remove
        UninstallerPanel panel = UninstallerPanel.getInstance();
        List products = panel.getCheckedProducts();
        InstalledList list = Installer.getInstalledList();
        Iterator iter = products.iterator();
        String prodName;
        MWProduct prod;
        List files;

        while (iter.hasNext()) {
            prodName = (String)iter.next();
            // Get the number of files so that we can monitor the progress of a product uninstall
            prod = list.getProductByName(prodName);
            files = list.getFilesForProduct(prod.getProductDataIndex());
            // Sums the file counts of every checked product. This is the divisor used in
            // incrementStatusBar.
            fTotalFilesToBeUninstalled += files.size();
        }
    }

    /**
     * Called whenever a file is uninstalled.
     */
    void incrementStatusBar() {
        int newPercentComplete;

        fFilesRemovedSoFar++;

        // Maps files removed onto 0–90 with integer division, e.g. 45 of 150 files gives 45*90/150
        // = 27. Values from 90 to 100 are left for the steps in completeUninstall (92, 95, 100).
        newPercentComplete = fFilesRemovedSoFar * 90 / fTotalFilesToBeUninstalled;

        // Caps the value at 90 if more files are reported than prepareStatus counted, so per-file
        // progress never reaches the range used by completeUninstall.
        if (newPercentComplete > 90) {
            newPercentComplete = 90;
        }

        updateProgress(newPercentComplete);
    }

    private void updateProgress(int newPercentComplete) {
        progressUpdater.updateValue(newPercentComplete);

        try {
            SwingUtilities.invokeLater(progressUpdater);
        } catch (Throwable x) {
            getApp().exception(x, false);
        }
    }

    /*
     * Pushes the latest progress value to the progress bar on the event thread
     */
    private final class UninstallProgressUpdater implements Runnable {
        private final JProgressBar progressBar;
        private int value;
        private long lastRead;

        UninstallProgressUpdater() {
            progressBar = new JProgressBar();
            lastRead = System.currentTimeMillis();
        }

        private void updateValue(int newProgressValue) {
            value = newProgressValue;
        }

        /**
         * Update the progress bar and the window title
         */
        public void run() {
            int progressValue;

            // value is written by the uninstall thread through updateValue and read here on the
            // event thread, so each run shows whatever value was stored last.
            progressValue = value;
            // Only ever move the progress bar forward

            if (progressValue > (int) (progressBar.getPercentComplete() * 100)) {
                // Show our progress in the window title
                final WIResourceBundle resources = getResources();
                Object[] params = new Object[1];
                params[0]= Integer.toString(progressValue);
                final String text = resources.getString("status.title1");
                final String formattedText = new MessageFormat(text).format(params);
                final InstWizard installer = getApp();
                installer.setTitle(formattedText);

                progressBar.setValue(progressValue);

                long timenow = System.currentTimeMillis();
                // The accessible name is refreshed at most once every 5000 ms, while the title and
                // bar follow every increase.
                if (timenow-lastRead >= 5000) {
                    installer.getAccessibleContext().setAccessibleName(progressValue+"%");
                    lastRead = timenow;
                }
            }
        }
    }

    /**
     * The action performed when the user clicks on the finish button.
     */
    private class FinishAction extends AbstractAction {

        /**
         * The action that is performed
         * @param e An event object actually associated with the button
         */
        public void actionPerformed(ActionEvent e) {
            getApp().done();
        }
    }

    /**
     * The action that is performed when the user presses the cancel button during uninstallation
     */
    private class UninstallCancelAction extends DefaultCancelAction {

        /**
         * Create an UninstallCancelAction
         *
         * @param installer The application that owns this panel
         */
        UninstallCancelAction(final InstWizard installer) {
            super(installer);
        }

        @Override
        public int execute() {
            // The uninstall is paused while the dialog is open. Yes cancels both this panel and
            // the installer; No resumes. The dialog result is returned.
            UninstallerStatusPanel.this.pause();
            final InstWizard installer = Installer.getInstance();
            final WIResourceBundle resources = installer.getResources();

            final String titleText =  resources.getString("uninstall.quit.title");
            final int showResult = WIOptionPane.show(installer,
                                                     resources.getString("cancel.uninstallstatus.text"),
                                                       titleText,
                                                       JOptionPane.QUESTION_MESSAGE,
                                                       JOptionPane.YES_NO_OPTION);
            if (showResult == JOptionPane.YES_OPTION) {
                UninstallerStatusPanel.this.cancel();
                installer.cancel();
            } else {
                UninstallerStatusPanel.this.restart();
            }

            return showResult;
        }
    }

    /**
     * Pause the uninstall thread
     */
    void pause() {
        suspended = true;
    }

    /**
     * Resume the uninstall thread
     */
    void restart() {
        suspended = false;

        // notifyAll may only be called while holding this object's monitor.
        synchronized(this) {
            notifyAll();
        }
    }

    /**
     * Test if the uninstall thread is paused
     *
     * @return true if the thread is paused
     */
    boolean isSuspended() {
        return suspended;
    }

    /**
     * Cancel the uninstall thread
     */
    void cancel() {
        cancelled = true;
        // Restarting wakes any thread waiting on this panel, so a paused uninstall can observe the
        // cancel.
        restart(); // Just in case were are paused
    }

    /**
     * Test if the uninstall thread has been cancelled
     *
     * @return true if the thread was cancelled
     */
    boolean isCancelled() {
        return cancelled;
    }
}
