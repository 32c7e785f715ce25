package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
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
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Panel that runs the uninstall on its own thread. Progress is 0-90% for file removal, then fixed
 * steps of 92, 95 and 100 while completeUninstall runs.
 */
final class UninstallerStatusPanel extends InstallerPanel
    implements Runnable {

    private WIButton finishButton;
    private WIButton cancelButton;
    private static final WILabel theLowerText = new WILabel();
    private WILabel copyLabel;

    /**
     * Static, but assigned in the constructor, which LazyHolder runs only once.
     */
    private static UninstallProgressUpdater progressUpdater;

    // For updating cumulative progress.
    private static int fTotalFilesToBeUninstalled;  // total number of files and symlinks to be removed.
    /**
     * Never reset. prepareStatus adds to the total, so a second run in the same process would
     * count every file again.
     */
    private static int fFilesRemovedSoFar = 0;      // total number of files and symlinks removed so far.

    // Indicates whether to remove MATLAB.
    private static boolean removeML = false;

    // Suspend, restart, cancel fields...
    private boolean suspended = false;
    /**
     * Checked only between products in run, so a cancel takes effect after the current product's
     * uninstall returns.
     */
    private boolean cancelled = false;

    /**
     * The holder class is initialised, and the panel built, on the first getInstance call.
     */
    private static class LazyHolder {
        static final UninstallerStatusPanel instance =
           new UninstallerStatusPanel(Installer.getInstance());
    }

    static synchronized UninstallerStatusPanel getInstance()
    {
        return LazyHolder.instance;
    }

    /**
     * Should only ever be called through UninstallerStatusPanel.getInstance().
     * @param wizard  the parent frame.
     */
    private UninstallerStatusPanel(InstWizard wizard)
    {
        super(wizard, wizard.getResources().getString("uninstall.status"));
        WIResourceBundle resources = getResources();

        // Must exist before the progress bar is configured and added below.
        progressUpdater = new UninstallProgressUpdater();

        //
        // Image, and message labels.
        //
        JLabel label = createImage();
        copyLabel = new WILabel("");
        // Stays hidden until run has finished every product.
        theLowerText.setVisible(false);

        progressUpdater.progressBar.setStringPainted(true);

        //
        // Button Panel.
        //
        WIButtonFactory buttonFactory = wizard.getButtonFactory();
        finishButton = buttonFactory.createButton(resources.getString("button.finish"), KeyEvent.VK_N,
                                                  new FinishAction());
        // Finish replaces Cancel only when run completes. A cancelled run never shows it.
        finishButton.setVisible(false);
        cancelButton = buttonFactory.createCancelButton(new UninstallCancelAction(wizard));

        String statusName = resources.getString("uninstall.status.accessible");
        this.getAccessibleContext().setAccessibleName(statusName);

        JPanel mainPanel = new JPanel(new GridBagLayout());

        // Generic variables to use for layout.
        GridBagConstraints gbc = new GridBagConstraints();

        // Putting in the image panel.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The image spans all three rows to its right: status label, progress bar and lower text.
        gbc.gridheight = 3;
        gbc.insets = new Insets(10, 10, 0, 10);
        mainPanel.add(label, gbc);

        // Putting in the status label.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // gridx stays 1 for every later row, so only gridy changes below.
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.insets = new Insets(10, 0, 10, 10);
        gbc.weightx = 1.0;
        mainPanel.add(copyLabel, gbc);

        //
        // Putting in the Progress Bar.
        //
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 10, 10);
        // The progress bar row takes any extra vertical space.
        gbc.weighty = 1.0;
        mainPanel.add(progressUpdater.progressBar, gbc);

        //
        // Putting in the lower message.
        //
        gbc.gridy = 2;
        mainPanel.add(theLowerText, gbc);

        add(mainPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        add(buttonPanel, BorderLayout.SOUTH);

        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = 1;
        buttonConstraints.weightx = 1.0;
        buttonConstraints.anchor = GridBagConstraints.EAST;
        int space = getSpace();
        buttonConstraints.insets = new Insets(space, 0, space, space);
        buttonPanel.add(cancelButton, buttonConstraints);

        // The other constraints carry over from the cancel button. Only the column and the right
        // inset change.
        buttonConstraints.gridx = 0;
        int spaceBetweenButtons = wizard.getFontConverter().getSize(150);
        buttonConstraints.insets = new Insets(space, 0, space, spaceBetweenButtons);
        buttonPanel.add(finishButton, buttonConstraints);

        setFocusOrder(new Component[] {cancelButton, finishButton});

        final String statusString = resources.getString("status.title");
        setDefaults(finishButton, cancelButton, statusString);
    }

    /**
     * Selects this panel and starts the uninstall thread.
     */
    public void activatePanel()
    {
        InstWizard app = getApp();
        app.getCardPanel().selectPanel(this);

        // Assure that we announce the correct panel.
        WIResourceBundle resources = getResources();
        String statusName = resources.getString("uninstall.status.accessible");
        app.getAccessibleContext().setAccessibleName(statusName);

        // Each call starts another uninstall thread over the same checked products.
        new Thread(this).start();
    }

    /**
     * This method is called by the thread created when the panel is made active. It uninstalls each checked
     * product, completes the uninstall, then shows a final message and the finish button.
     */
    public void run()
    {
        // Get lists once, not every time we want to use them.
        ArrayList checkedProducts = UninstallerPanel.getInstance().getCheckedProducts();

        try {
            Thread.sleep(5);
        } catch (Throwable t) {
            getApp().exception(t, false);
        }

        // Must run before any product is removed, so the total is known before incrementStatusBar
        // divides by it.
        prepareStatus();
        WIResourceBundle resources = getResources();

        String preparingText = resources.getString("uninstall.preparing");
        copyLabel.setText(preparingText);

        Iterator iter = checkedProducts.iterator();
        while (iter.hasNext()) {
            String productName = (String)iter.next();
            String removingText = resources.getString("uninstall.removing") + ' ';
            String fullText = removingText + productName;
            copyLabel.setText(fullText);
            MWProduct product = InstalledList.getProductByName(productName);
            product.uninstall();
            // Latches: once any MATLAB product is removed, completeUninstall does the MATLAB-only
            // cleanup.
            if (product.isMatlab()) {
                removeML = true;
            }

            // If the cancel button is pressed... return!
            if (cancelled) {
                // Leaves without completeUninstall, so the registry, pathdef and log updates do
                // not happen.
                return;
            }
        }

        completeUninstall();

        // Update the accessible text
        getAccessibleContext().setAccessibleName(resources.getString("uninstall.status.final.accessible"));

        // Set the buttons/labels properly
        cancelButton.setVisible(false);
        theLowerText.setVisible(true);
        finishButton.setVisible(true);

        String completeText = resources.getString("uninstall.complete");
        copyLabel.setText(completeText);
        String pathdefMsg = resources.getString("uninstall.remaining");

        // The message's {0} is filled with the install root.
        Object[] params = { util.getDestinationPath() };
        MessageFormat msf = new MessageFormat(pathdefMsg);
        String fullMsg = msf.format(params);
        theLowerText.setText(fullMsg);

        // Highlight the Finish button.
        finishButton.requestFocus();
    }

    // Some additional stuff, hopefully everything has been done by this point.
    private void completeUninstall()
    {
        WIResourceBundle resources = getResources();
        String completingText = resources.getString("uninstall.completing");
        copyLabel.setText(completingText);

        // File removal tops out at 90%, so the bar jumps to 92 here.
        updateProgress(92);

        // We only worry about this stuff if we're actually removing MATLAB.
        if (removeML) {
            // Registry Section
            String mlRoot = util.getDestinationPath();
            // The install root is used as a prefix with no separator added, so it must end with
            // one.
            String binArch = mlRoot + "bin" + File.separator + util.getArch();

            // Removing the HASP dongle driver
            uninstallDongle();

            // Removing the registry entries
            updateRegistry();
            deletePreferenceFiles();

            // Get rid of these odd folders.
            String workPath = mlRoot + "work";
            File workFolder = new File(workPath);
            // File.delete removes a directory only when it is empty. The result is ignored either
            // way.
            workFolder.delete();

            // Remove any pathdef.m
            String localPath = mlRoot + "toolbox" + File.separator + "local" + File.separator;
            File pathdef = new File(localPath + "pathdef.m");
            pathdef.delete();

            // Remove any existing license.dat files.
            File lic_dat = new File(binArch + File.separator + "license.dat");
            lic_dat.delete();
            File demo_lic = new File(binArch + File.separator + "demo.lic");
            demo_lic.delete();

            // Clean up any files in the archives subdir.
            cleanUpArchivesDir();

            // If this is a remote install, don't forget to blow away the uninstall folder.
            deleteUninstallerIfRemote();
        }

        // Runs for every uninstall, not only when MATLAB is removed.
        updateProgress(95);
        // Delete any empty directories.
        InstalledList.deleteEmptyDirs();

        // Re-create the pathdef.m file.
        pathdef.generatePathdef();

        updateProgress(100);
        // We're quite sure we have right list so now just update the log file.
        // updateFile actually sets up a thread to do this, so we wait for that thread.
        InstalledList installedList = Installer.getInstalledList();
        installedList.updateFile();
        // updateFile writes on another thread. The join makes the log complete before Finish is
        // enabled.
        installedList.join();

        String completeText = resources.getString("uninstall.complete");
        copyLabel.setText(completeText);

        // Enable the finish button, then pause for 100ms to reduce flashing of the button.
        try { 
            // Enabling and focusing happen on the event thread. This thread sleeps 100 ms
            // meanwhile.
            SwingUtilities.invokeLater(new FinishButtonEnabler());
            Thread.sleep(100);
        }
        catch (Throwable t) {
            getApp().exception(t, false);
        }

        String finishedText = resources.getString("uninstall.complete");
        util.debugLevelZero(finishedText);

        // If we're running an unattended install then go ahead and finish-out.
        InstWizard app = getApp();
        // Unattended runs with no wait flag exit by themselves after the wizard's timeout.
        if (!app.isInteractive() && !util.getWait()) {
            try {
                Thread.sleep(app.getTimeout());
            }
            catch (Throwable t) {
                getApp().exception(t, false);
            }
            getApp().cancel();
        }
    }

    /**
     * Posted to the event thread from completeUninstall.
     */
    private final class FinishButtonEnabler implements Runnable {
        public void run()
        {
            finishButton.setEnabled(true);
            finishButton.requestFocus();
        }
    }

    /**
     * This cleans up any files found in the archives directory. We want to give the user a brief overview of
     * what is going on here and then ask them to confirm if they want to delete the files.
     */
    private void cleanUpArchivesDir()
    {
        InstWizard app = getApp();
        String archivesPath = util.getDestinationPath() + "archives";
        File archivesFolder = new File(archivesPath);
        // Stays empty if listFiles throws. listFiles itself returns null when the path is not a
        // readable directory.
        File[] archiveList = new File[0];  // Array of File objects.
        try {
            archiveList = archivesFolder.listFiles();
        } catch (SecurityException se) {
            app.exception(se, false);
        }
       if ((archiveList != null) && (archiveList.length > 0)) {
            WIResourceBundle resources = getResources();
            String archivesFound = resources.getString("uninstall.archives");
            MessageFormat mf = new MessageFormat(archivesFound);
            String fullText = mf.format(new Object[] { archivesPath });
            String title = resources.getString("uninstall.archives.title");
            // Only warn users about the contents of this directory if there is >= 1 file.
            if (WIOptionPane.show(app, fullText, title, JOptionPane.QUESTION_MESSAGE,
                                  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
                // Do the clean up for them.
                for (int j = 0; j < archiveList.length; j++) {
                    try {
                        archiveList[j].delete();
                    } catch (SecurityException se) {
                        app.exception(se, false);
                    }
                }
                try {
                    archivesFolder.delete();
                } catch (SecurityException se) {
                    app.exception(se, false);
                }
            }
        }
    }

    /**
     * Checks whether the dongle driver exists and, if so, asks the user whether to remove it.
     */
    private void uninstallDongle()
    {
        int answer = JOptionPane.YES_OPTION;

        // A return of 0 means the dongle driver is present.
        if (mwinstall.DongleDriverExists() == 0) {
            // Dongle driver exists, give a warning so that user will know what they
            // have to do to remove it properly.
            WIResourceBundle resources = getResources();
            String title = resources.getString("uninstall.dongle.title");
            String theText = resources.getString("uninstall.dongle.haspmessage");
            InstWizard app = Installer.getInstance();
            answer = WIOptionPane.show(app, theText, title, JOptionPane.QUESTION_MESSAGE,
                                       JOptionPane.YES_NO_OPTION);
            // Non-interactive runs always remove the driver, whatever the dialog returned.
            if (!app.isInteractive()) {
                answer = JOptionPane.YES_OPTION;
            }

            // Actually uninstall the dongle driver. Not the binaries mind you but the
            // actual driver.
            if (answer == JOptionPane.YES_OPTION) {
                String message = resources.getString("uninstall.hasp");
                util.debugLevelZero(message);
                mwinstall.RemoveHASPDrivers();
            }
        }
    }

    /**
     * Removes only entries that point into this install root, except Applications\matlab.exe and
     * the release's Uninstall key, which are always deleted.
     */
    private void updateRegistry()
    {
        String mlRoot = util.getDestinationPath();
        // Each DefaultIcon value below is matched as a case-insensitive substring against this
        // root.
        String lowerMlRoot = mlRoot.toLowerCase();

        WIResourceBundle resources = getResources();
        InstWizard app = getApp();
        // First remove any mfile associations that match our install location.
        // HKEY_CLASSES_ROOT\mfile\DefaultIcon
        RegistryKey mDefIcon = new RegistryKey(app, "HKEY_CLASSES_ROOT", "mfile\\DefaultIcon");
        String mTheIcon = mDefIcon.getValue();
        if (mTheIcon != null) {
            if (mTheIcon.toLowerCase().indexOf(lowerMlRoot) > -1) {
                // The message is logged even in batch mode, where the association itself is kept.
                String message = util.getSkippedInBatDebugMsg(resources.getString("uninstall.mfile"));
                util.debugLevelZero(message);
                if (!util.getBat())
                    Win32.deleteMWFileAssociation(".m");
            }
        }
        // HKEY_CLASSES_ROOT\matfile\DefaultIcon
        RegistryKey matDefIcon = new RegistryKey(app, "HKEY_CLASSES_ROOT", "matfile\\DefaultIcon");
        String matTheIcon = matDefIcon.getValue();
        if (matTheIcon != null) {
            if (matTheIcon.toLowerCase().indexOf(lowerMlRoot) > -1) {
                String message = util.getSkippedInBatDebugMsg(resources.getString("uninstall.matfile"));
                util.debugLevelZero(message);
                if (!util.getBat())
                    Win32.deleteMWFileAssociation(".mat");
            }
        }
        // HKEY_CLASSES_ROOT\pfile\DefaultIcon
        RegistryKey pDefIcon = new RegistryKey(app, "HKEY_CLASSES_ROOT", "pfile\\DefaultIcon");
        String pTheIcon = pDefIcon.getValue();
        if (pTheIcon != null) {
            if (pTheIcon.toLowerCase().indexOf(lowerMlRoot) > -1) {
                String message = util.getSkippedInBatDebugMsg(resources.getString("uninstall.pfile"));
                util.debugLevelZero(message);
                if (!util.getBat())
                    Win32.deleteMWFileAssociation(".p");
            }
        }
        // HKEY_CLASSES_ROOT\mdlfile\DefaultIcon
        RegistryKey mdlDefIcon = new RegistryKey(app, "HKEY_CLASSES_ROOT", "mdlfile\\DefaultIcon");
        String mdlTheIcon = mdlDefIcon.getValue();
        if (mdlTheIcon != null) {
            if (mdlTheIcon.toLowerCase().indexOf(lowerMlRoot) > -1) {
                String message = util.getSkippedInBatDebugMsg(resources.getString("uninstall.mdlfile"));
                util.debugLevelZero(message);
                if (!util.getBat())
                    Win32.deleteMWFileAssociation(".mdl");
            }
        }
        // HKEY_CLASSES_ROOT\figfile\DefaultIcon
        RegistryKey figDefIcon = new RegistryKey(app, "HKEY_CLASSES_ROOT", "figfile\\DefaultIcon");
        String figTheIcon = figDefIcon.getValue();
        if (figTheIcon != null) {
            if (figTheIcon.toLowerCase().indexOf(lowerMlRoot) > -1) {
                String message = util.getSkippedInBatDebugMsg(resources.getString("uninstall.figfile"));
                util.debugLevelZero(message);
                if (!util.getBat())
                    Win32.deleteMWFileAssociation(".fig");
            }
        }
        // HKEY_CLASSES_ROOT\mexfile\DefaultIcon
        RegistryKey mexDefIcon = new RegistryKey(app, "HKEY_CLASSES_ROOT", "mexfile\\DefaultIcon");
        String mexTheIcon = mexDefIcon.getValue();
        if (mexTheIcon != null) {
            if (mexTheIcon.toLowerCase().indexOf(lowerMlRoot) > -1) {
                String message = util.getSkippedInBatDebugMsg(resources.getString("uninstall.mexfile"));
                util.debugLevelZero(message);
                if (!util.getBat()) {
                    String mexExtension = util.getMexExtension();
                    Win32.deleteMWFileAssociation(mexExtension);
                }
            }
        }
        // HKEY_CLASSES_ROOT\mexfile\DefaultIcon, removed regardless of batch mode
        RegistryKey mexfile = new RegistryKey(app, "HKEY_CLASSES_ROOT", "mexfile\\DefaultIcon");
        String thisO = mexfile.getValue();
        if (thisO != null) {
            if (thisO.toLowerCase().indexOf(lowerMlRoot) > -1) {
                String message = resources.getString("uninstall.mexfile");
                util.debugLevelZero(message);
                String mexExtension = util.getMexExtension();
                Win32.deleteMWFileAssociation(mexExtension);
            }
        }
        // HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows\CurrentVersion\App Paths\matlab.exe
        RegistryKey appPaths = new RegistryKey(app, "HKEY_LOCAL_MACHINE", "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe");
        String appPath = appPaths.getValue();
        // Shared by every deleted key. Its {0} is the full key name.
        MessageFormat mf = new MessageFormat(resources.getString("uninstall.reg"));
        // Delete these entries only if our version is the one that's referring there.
        if (appPath != null) {
            String binStr = lowerMlRoot + "bin" + File.separator + util.getArch();
            // Requires an exact match, ignoring case, with the root, then bin, then the arch
            // folder, then matlab.exe.
            if (appPath.equalsIgnoreCase(binStr + File.separator + "matlab.exe")) {
                String outText = mf.format(new Object[] { appPaths.getFullKeyName() });
                util.debugLevelOne(outText);
                appPaths.delete();
            }
        }
        // HKEY_CLASSES_ROOT\Applications\matlab.exe
        // This is always deleted.
        RegistryKey apps = new RegistryKey(app, "HKEY_CLASSES_ROOT", "Applications\\matlab.exe");
        String outText = mf.format(new Object[] { apps.getFullKeyName() });
        util.debugLevelOne(outText);
        apps.delete();
        // HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows\CurrentVersion\Uninstall\MatlabR<PV>
        String uninstallKeyStr = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\MatlabR" + util.getExtendedRelease();
        RegistryKey uninstall = new RegistryKey(app, "HKEY_LOCAL_MACHINE", uninstallKeyStr);
        String removeUninstallStr = mf.format(new Object[] { uninstall.getFullKeyName() });
        util.debugLevelZero(removeUninstallStr);
        uninstall.delete();
        // Removing the name MATLABROOT
        RegistryKey matlabName = new RegistryKey(app, "HKEY_LOCAL_MACHINE", "SOFTWARE\\MathWorks\\MATLAB\\" + InstalledList.getVersionOfProduct(1), "MATLABROOT");
        String matlabRoot = matlabName.getValue();
        // Deleted only when the stored MATLABROOT equals this root, ignoring case.
        if (matlabRoot != null && matlabRoot.equalsIgnoreCase(mlRoot)) {
            matlabName.delete();
        }
    }

    private void deletePreferenceFiles()
    {
        // Preferences are removed only when the uninstall was asked to include them.
        if (uninstallUtil.isPrefsUninstall()) {
            StringBuffer sb = new StringBuffer(260);
            Win32.GetPrefFilePath(sb);
            String st = sb.toString();
            // Preference folder for this release: the base path, then R plus the extended release.
            String prefs = st + File.separator + 'R' + util.getExtendedRelease();
            WIResourceBundle resources = getResources();
            String deleteStr = resources.getString("uninstall.delete");
            String fullStr = new MessageFormat(deleteStr).format(new Object[] { prefs });
            util.debugLevelZero(fullStr);
            util.deleteDirectory(new File(prefs));
        }
    }

    /**
     * This deletes the uninstaller directory. We check to make sure that this is a remote
     * install, and delete the root directory too if nothing is left in it.
     */
    private void deleteUninstallerIfRemote()
    {
        String mlRoot = util.getDestinationPath();
        String installSource = util.getSourcePath();
        String uninstallFolder = "uninstall" + File.separator;
        String uninstallPath = mlRoot + uninstallFolder;

        // If the location of the current jar file isn't the same as the uninstall dir then this could be
        // from a remote install.
        if (!installSource.equalsIgnoreCase(uninstallPath)) {
            util.deleteDirectory(new File(uninstallPath));
            File topDir = new File(mlRoot);
            if (topDir.isDirectory()) {
                String[] innards = topDir.list();
                boolean emptyDir = true;

                // Any entry other than "." or ".." keeps the root.
                for (int i = 0; i < innards.length; i++) {
                    if (!".".equals(innards[i]) && !"..".equals(innards[i])) {
                        emptyDir = false;
                    }
                }
                // If there are no more files in the install root folder then delete it as well.
                if (emptyDir) {
                    String origDir = System.getProperty("user.dir");

                    // We're on Win, who cares about case?
                    if (origDir.equalsIgnoreCase(mlRoot)) {
                        // The current directory is mlRoot
                        System.setProperty("user.dir", installSource);
                    }
                    util.deleteSingleFile(topDir);

                    WIResourceBundle resources = getResources();
                    String msgStr = resources.getString("uninstall.deleted");
                    String message = new MessageFormat(msgStr).format(new Object[] { mlRoot });
                    util.debugLevelZero(message);
                }
            }
        }

    }

    // This method sets up the number of files to be uninstalled.
    private static void prepareStatus()
    {
        ArrayList checked = UninstallerPanel.getInstance().getCheckedProducts();
        Iterator checkedItr = checked.iterator();

        // For each checked product:
        while (checkedItr.hasNext()) {
            String nextName = (String) checkedItr.next();
            MWProduct nextProduct = InstalledList.getProductByName(nextName);
            int index = nextProduct.getProductDataIndex();

            // Get the list of files and symlinks associated with it.
            ArrayList fileList = InstalledList.getFilesForProduct(index);

            // Update # of files to be removed.
            fTotalFilesToBeUninstalled += fileList.size();
        }
    }

    /**
     * Updates the progress bar as files are removed while the uninstaller is running. File removal covers
     * up to 90% of the progress.
     */
    void incrementStatusBar()
    {
        fFilesRemovedSoFar++;  // increment counter

        // > Calc. percent that we're done with so far.
        int percentComplete = (fFilesRemovedSoFar * 90)/fTotalFilesToBeUninstalled;

        // > Update the progress bar.
        if (percentComplete > 90) {
            percentComplete = 90;
        }
        updateProgress(percentComplete);
    }

    /**
     * Stores the value first, then posts the updater. Several posts may all read the latest value.
     */
    private void updateProgress(int perc)
    {
        progressUpdater.updateValue(perc);
        try {
            SwingUtilities.invokeLater(progressUpdater);
        } catch (Throwable t) {
            getApp().exception(t, false);
        }
    }

    /**
     * Runs on the event thread. It moves the bar and window title only forward.
     */
    private final class UninstallProgressUpdater implements Runnable {
        private final JProgressBar progressBar;
        private int value;
        private long lastRead;

        private UninstallProgressUpdater()
        {
            progressBar = new JProgressBar();
            lastRead = System.currentTimeMillis();
        }

        private void updateValue(int perc)
        {
            value = perc;
        }

        public void run()
        {
            int val = value;

            // getPercentComplete is a 0.0-1.0 fraction, so it is scaled to compare with a 0-100
            // value.
            if (val > progressBar.getPercentComplete() * 100) {
                WIResourceBundle resources = getResources();
                final Object[] args = { Integer.toString(val) };
                MessageFormat mf = new MessageFormat(resources.getString("status.title1"));
                InstWizard app = getApp();
                app.setTitle(mf.format(args));
                progressBar.setValue(val);
                long currentTime = System.currentTimeMillis();

                //
                // Update the accessible context every 5 seconds.
                //
                if (currentTime - lastRead >= 5000) {
                    app.getAccessibleContext().setAccessibleName(val + "%");
                    lastRead = currentTime;
                }
            }
        }
    }

    private class FinishAction extends AbstractAction {
        public void actionPerformed(ActionEvent E)
        {
            InstWizard app = getApp();
            app.done();
        }
    }

    private class UninstallCancelAction extends DefaultCancelAction {
        // Simply let the super-class handle the Constructor.
        UninstallCancelAction(InstWizard app)
        {
            super(app);
        }

        /**
         * Pauses before asking. Yes sets the cancel flag and exits; No resumes the uninstall.
         */
        public int execute()
        {
            UninstallerStatusPanel.this.pause();
            InstWizard app = Installer.getInstance();
            WIResourceBundle resources = app.getResources();
            String title = resources.getString("uninstall.quit.title");
            String text = resources.getString("cancel.uninstallstatus.text");
            int result = WIOptionPane.show(app, text, title, JOptionPane.QUESTION_MESSAGE,
                                           JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION)
            {
                UninstallerStatusPanel.this.cancel();
                app.cancel();
            }
            else
            {
                UninstallerStatusPanel.this.restart();
            }
            return result;
        }
    }

    // There is no Next button on this panel.
    public WIButton getNextButton()
    {
        // Returns null because this panel has no Next button.
        return null;
    }

    // Methods that allow us to suspend the progress thread.
    void pause()
    {
        suspended = true;
    }

    /**
     * Threads waiting to resume must wait on this panel's monitor, since the notify happens on it.
     */
    void restart()
    {
        suspended = false;
        synchronized(this)
        {
            this.notifyAll();
        } // notify any threads that might be waiting.
    }

    boolean isSuspended()
    {
        return suspended;
    }

    /**
     * Also resumes, so a paused thread wakes and can see the cancel flag.
     */
    void cancel()
    {
        cancelled = true;
        restart();
    }

    boolean isCancelled()
    {
        return cancelled;
    }
}
