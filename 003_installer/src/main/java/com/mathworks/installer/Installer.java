package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.NativeJavaSwitch;
import com.mathworks.util.PostVMInit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
* This class is the main class for the Installer. It contains the main window,
* which is static to allow convenient access from many other classes. It
* displays the panels and exits when the installation is finished or the
* user quits.
*/
public final class Installer {
    /** Reference to the resource bundle for localization */
    private static final ResourceBundle
        sRes = ResourceBundle.getBundle("com.mathworks.installer.resources.RES_Installer");

    static {
        // Native library loading is disabled before the main dialog is created
        NativeJavaSwitch.setLoadingEnabled(false);
    }

    /** Reference to the main dialog box for the Installer. */
    static final MJFrame fDialog = new MJFrame();

    /** Reference to the main panel of the Installer. */
    private InstallerCardPanel fCardPanel;

    /** Object used to wait for the completion message from the installer engine. */
    private static final WaitUntilDone waitObj = new WaitUntilDone();

    /** Field used in silent mode to advance through the dialogs when necessary. */
    private static SilentTimer silentTimer;

    /** List of the installed files. */
    private static InstalledList fInstalledListTxt;

    /** Field which is set if a fatal error occurs during installation. */
    private static boolean FATAL_ERROR = false;

    /**
    * Constructor for the Installer Object.
    * If the isInteractive value is false will cause the installer to
    * run in silent mode.
    */
    public Installer() {
        // Products are validated before any panel is built, so the panels only ever see a checked
        // product array.
        setupLookAndFeel();
        silent.validateProducts(productArray.getInstance());

        if (0 == 1) {
            doneNow();
        } else {
            // Make the dialog visible
            doInstaller();
            // Process the installation
            doSilentInstall();
        }
    }

    /**
     * Must run before any Swing component is created, because components read these UIManager
     * defaults when they install their UI.
     */
    static void setupLookAndFeel() {
        new com.mathworks.util.PostVMInit();
        PostVMInit.perform(true);

        InstallerFont.getInstance();
        Font f = InstallerFont.getFont();
        Color backColor = new Color(185, 192, 224);

        // In high-contrast mode the system colours are left alone and only the font changes, to
        // bold.
        if (!util.highContrast()) {
            UIManager.put("Panel.background", backColor);
            UIManager.put("RadioButton.background", backColor);
            UIManager.put("CheckBox.background", backColor);
            UIManager.put("ToolBar.background", backColor);
            UIManager.put("ScrollBar.track", Color.lightGray);
        } else {
            f = f.deriveFont(Font.BOLD);
        }

        UIManager.put("Panel.font", f);
        UIManager.put("RadioButton.font", f);
        UIManager.put("CheckBox.font", f);
        UIManager.put("TextField.font", f);
        UIManager.put("Table.font", f);
        UIManager.put("ScrollPane.font", f);
        UIManager.put("Label.font", f);
        UIManager.put("TextArea.font", f);
        UIManager.put("Button.font", f);
        UIManager.put("TitledBorder.font", f);

        UIManager.put("Table.focusCellHighlightBorder", UIManager.get("Table.selectionBackground"));
    }

    /**
    * Method to initialize and start the SilentTimer.
    * Used only if not running the Installer interactively.
    */
    static void doSilentInstall() {
        // Only a non-interactive run gets a timer, so interactive runs leave silentTimer null,
        // which doQuit checks for.
        if (!util.isInteractive()) {
            silentTimer = new SilentTimer();
        }
    }

    /**
     * Class to force the Installation in Silent Mode
     */
    private static final class SilentTimer extends Timer {
        /**
         * One-shot timer that fires after silent.TIME_OUT milliseconds; doQuit stops it and starts
         * it again.
         */
        private SilentTimer() {
            super(silent.TIME_OUT, new SilentListener());
            setRepeats(false);
            start();
        }
    }

    /**
    * Inner class that responds to the SilentTimer and forces the Installer
    * to continue operation.
    */
    private static final class SilentListener implements ActionListener {
        /**
         * Runs on the event dispatch thread, as all Swing Timer actions do. A panel whose
         * getNextButton returns null is not advanced.
         */
        public final void actionPerformed(final ActionEvent e) {
            InstallerCardPanel cardPanelInstance = InstallerCardPanel.getInstance();
            MJButton next = cardPanelInstance.getCurrentPanel().getNextButton();
            if (next != null) {
                next.doClick();
            }
        }
    }

    /** Main method for the Installer.
    * @param args String[] containing the command line args.
    * Sets the proper install flags and calls the Installer
    * when necessary.
    */
    public static void main(final String[] args) {
        int i;
        String loc;

        // The parse loop below stops at the first null slot, so unused slots mark the end of the
        // arguments.
        final String[] myArgs = new String[100];
        for (i = 0; i < args.length; i++) {
            myArgs[i] = args[i];
        }

        // Set the source directory to ./
        loc = System.getProperty("user.dir") + File.separator;
        // The working directory is only the default; a later -srcdir replaces it.
        util.setSourcePath(loc);

        for (i = 0; i < myArgs.length; i++) {
            if (myArgs[i] == null) {
                break;
            }

            // Options that take a value step i onto that value, so the value is never read as an
            // option itself.
            if (myArgs[i].equalsIgnoreCase("-archives")) {
                i = i + 1;
                util.setArchivePath(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-srcdir")) {
                i = i + 1;
                util.setSourcePath(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-tmpdir")) {
                i = i + 1;
                util.setTempSource(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-plp")) {
                i = i + 1;
                licenseUtil.setPLP(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-name")) {
                i = i + 1;
                util.setName(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-company")) {
                i = i + 1;
                util.setCompany(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-destdir")) {
                i = i + 1;
                util.setDestinationPath(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-lfile")) {
                i = i + 1;
                util.setLicenseFileName(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-debug")) {
                i = i + 1;
                util.setDebugMode(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-if")) {
                i = i + 1;
                // Giving an input file is what switches the run into silent mode.
                util.setSilent();
                silent.setInputFile(myArgs[i]);
            } else if (myArgs[i].equalsIgnoreCase("-of")) {
                i = i + 1;
                silent.setLogFile(myArgs[i]);
            } else if (myArgs[i].equals("-prefs")) {
                uninstallUtil.setPrefsUninstall(true);
            } else if (myArgs[i].equals("-t")) {
                i = i + 1;
                silent.setTimeOut(args[i]);
            } else if (myArgs[i].equals("-uninstall")) {
                util.setUninstalling();
            } else if (myArgs[i].equals("-license")) {
                i = i + 1;
                // Any value other than "yes", in any case, records that the license was not
                // accepted.
                if (args[i].equalsIgnoreCase("yes")) {
                    util.setAgreeToLicense(true);
                } else {
                    util.setAgreeToLicense(false);
                }
            } else if (myArgs[i].equalsIgnoreCase("-prod")) {
                // Reads product names up to the next argument starting with "-", the end of the
                // arguments, or "all". A token "abc;x y" stores product "abc" and passes the
                // trimmed "x y" to setArchive with the same index k.
                int k = 0;
                i = i + 1;
                while(i < myArgs.length) {
                    if (myArgs[i] == null) {
                        break;
                    }
                    if (myArgs[i].startsWith("-")) {
                        break;
                    }
                    int indexNum = myArgs[i].indexOf(";");
                    if (indexNum != -1) {
                        int myLength = myArgs[i].length();
                        String jList = myArgs[i].substring(indexNum+1,myLength);
                        jList = jList.trim();
                        myArgs[i] = myArgs[i].substring(0,indexNum);
                        util.setArchive(k,jList);
                    }

                    // "all" is not stored in productList. After the break the outer loop reaches
                    // "all" again, which matches no option and is ignored.
                    if (myArgs[i].equalsIgnoreCase("all")) {
                        silent.allProducts = true;
                        break;
                    } else {
                        silent.allProducts = false;
                    }

                    silent.productList[k] = myArgs[i];
                    i = i + 1;
                    k = k + 1;
                }
                // Step back one, because the outer loop's i++ would otherwise skip the option that
                // ended the list.
                i = i - 1;
            } else if (myArgs[i].equalsIgnoreCase("-readonly")) {
                util.setReadOnly(true);
            } else if (myArgs[i].equalsIgnoreCase("-bat")) {
              util.areInBat();
            } else if (myArgs[i].equalsIgnoreCase("-update")) {
                util.setUpdate(true);
            } else if (myArgs[i].indexOf("-cd") == 0) {
                // The digits after "-cd" give the index, and the next argument gives the path, so
                // "-cd2 X" calls setCDPath(2, "X"). A suffix that is not a number throws
                // NumberFormatException.
                int idx = new Integer(myArgs[i].substring(3)).intValue();
                util.setCDPath(idx, myArgs[++i]);
            } else if (myArgs[i].equalsIgnoreCase("-invisible")) {
                // only set -invisible mode if we're not doing a non-silent uninstall
                // i.e., -invisible is set only if we're doing a silent uninstall or an installation.
                if (!(util.isUninstaller() && util.isInteractive())) {
                    util.setVisible(false);
                }
            } else if (myArgs[i].equalsIgnoreCase("-wait")) {
                util.setWait(true);
            } else if (myArgs[i].equalsIgnoreCase("-nodeps")) {
                util.setDependencyCheck(false);
            } else if (myArgs[i].equalsIgnoreCase("-service")) {
                i = i + 1;
                WebServiceUpdateChecker.setServiceLocation(myArgs[i]);
            }
        }

        // In silent mode an explicit product list takes precedence over "all".
        if (!util.isInteractive() && silent.productList[0] != null) {
            silent.allProducts = false;
        }

        final String sourcePath = util.getSourcePath();
        // If this file exists under the source path, the run switches to student licensing and
        // moves the source path into its win32 subdirectory.
        File testFile = new File(sourcePath + "win32\\bin\\win32\\HINSTD.dll");
        if (testFile.isFile()) {
            licenseUtil.setToStudent();
            util.setSourcePath(sourcePath + "win32");
        }

        // Each stage runs only if the previous one succeeded. On failure doneNow is called and
        // main returns without doExit.
        boolean shouldExecute = checkforMwinstall();

        if (shouldExecute)  {
            shouldExecute = handleInandOutFiles();
        }

        if (shouldExecute) {
            // Kick off the Installer
            if (util.isUninstaller()) {
                Uninstaller.getInstance();
            } else {
                util.setWebInstall();
                new Installer();
            }
        }

        if (shouldExecute) {
            // Blocks the main thread until doneNow or fatalError releases it.
            waitObj.waitUntilNotifiedofCompletion();

            doExit();
        } else {
            doneNow();
        }
    }

    /** Listener that asks to quit when the main window is closed. */
    private static final class DialogAdapter extends WindowAdapter{
        public void windowClosing(final WindowEvent e) {
            doQuit();
        }
    }

    /** Method to construct and display the dialog window */
    private void doInstaller() {
        // pack makes the frame displayable, so getInsets returns the real window decoration sizes.
        fDialog.pack();

        final Insets dialogInsets = fDialog.getInsets();
        fDialog.setName(sRes.getString("main"));
        fDialog.addWindowListener(new DialogAdapter());
        // Closing the window goes through DialogAdapter and doQuit, so the user is always asked to
        // confirm.
        fDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        fDialog.setResizable(false);

        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Dimension screenDim = toolkit.getScreenSize();
        final int screenHeight = screenDim.height;
        final int screenWidth = screenDim.width;

        int DRAWING_HEIGHT;
        int DRAWING_WIDTH;
        InstallerFont.getInstance();
        // The base size of 635 x 353 is scaled with the font, so larger fonts get a larger window.
        DRAWING_WIDTH = InstallerFont.getSize(635) ;
        InstallerFont.getInstance();
        DRAWING_HEIGHT = InstallerFont.getSize(353);

        int temp = 23;
        int wDeck = 0;
        int hDeck = 0;
        wDeck = DRAWING_WIDTH + dialogInsets.left + dialogInsets.right;

        // The height is 23 pixels less than content plus insets. For example, 353 + 30 top + 4
        // bottom - 23 gives 364.
        hDeck = DRAWING_HEIGHT + dialogInsets.top - temp + dialogInsets.bottom;

        // If the window does not fit, it takes the whole screen size and no location is set.
        if ((screenHeight < hDeck) || (screenWidth < wDeck)) {
            fDialog.setSize(screenWidth, screenHeight);
        } else {
            // On a 1024 x 768 screen with a 643 x 364 window, xo = 190 and yo = 134.
            final int xo = (screenWidth - wDeck) / 2;

            // Place the dialog a third of the way down the free space
            final int yo = (screenHeight - hDeck) / 3;

            fDialog.setLocation(xo, yo);
            fDialog.setSize(wDeck, hDeck);
        }

        fCardPanel = InstallerCardPanel.getInstance();

        // The card panel is 10 pixels smaller than the content area each way; the scroll pane
        // shows anything larger.
        fCardPanel.setPreferredSize(new Dimension((wDeck - dialogInsets.left - dialogInsets.right - 10), (hDeck - dialogInsets.top - dialogInsets.bottom - 10)));
        MJScrollPane sp = new MJScrollPane(fCardPanel);

        sp.setBorder(null);
        fDialog.getContentPane().add(sp);

        // Activate the first panel
        WelcomePanel.getInstance();
        WelcomePanel.activatePanel();

        // With -invisible the panels are still built and activated, so the silent timer can drive
        // them.
        if (util.isVisible()) {
            fDialog.show();
            fDialog.toFront();
        }
    }

    /** Method for handling quit requests.
     * Prompts to confirm exit and then stops waiting so the Installer exits.
     * If a silent install is in progress, it suspends the install till
     * the user either confirms exit, or denies the exit (then the
     * installation will continue).
     */
    static void doQuit() {
        // The status panel and the timer are held while the modal question is open, so a silent
        // run does not move on underneath it.
        final StatusPanel sPanel = StatusPanel.getInstance();

        // suspend silent install
        // timer might start up to move on after this panel
        sPanel.pause();
        if (silentTimer != null) {
            if (silentTimer.isRunning()) {
                silentTimer.stop();
            }
        }
        final StringBuffer msg = new StringBuffer();
        msg.append(sRes.getString("quit.message.info"));
        msg.append(sRes.getString("quit.message.confirm"));

        // Reply 0 is the confirming choice. Any other reply resumes whatever was paused.
        if (MessageBox.questionAlert(sRes.getString("quit.title"), msg.toString(), 0).getReply() == 0) {
            doneNow();
        } else {
            // resume silent install
            sPanel.restart();
            if (silentTimer != null) {
                if (!silentTimer.isRunning()) {
                     silentTimer.start();
                 }
            }
        }
    }

    /** Releases the main thread so that the Installer can exit. */
    static void doneNow() {
        waitObj.stopwaiting();
    }

    /** When there is a fatal error during installation, set flag stating installation
     * failed and stop waiting for msg and exit immediately
     */
    static void fatalError() {
        // The flag is set before the waiter is released, so doExit sees it.
        FATAL_ERROR = true;
        waitObj.stopwaiting();
    }

    /**
     * Exit the Installer by running the appropriate shutdown code.
     */
    private static void doExit() {
        // Get rid of the panel so it doesn't interfere from underneath
        if (fDialog != null) {
            fDialog.setVisible(false);
            fDialog.dispose();
        }

        // Write an emergency log file if there is a fatal error and a log file was not written
        final String logFile = silent.getLogFile();
        // The emergency log is written only when no usable log file was requested.
        if ((logFile == null  || logFile.equalsIgnoreCase("none")) && FATAL_ERROR) {
            silent.DumpLogFile(silent.getEmergencyLogFile());
        }

        // A suspended fresh install removes the files it recorded. A fatal error on a run that was
        // not suspended skips all cleanup.
        if (!util.getMLAlreadyExists() && StatusPanel.getInstance().isSuspended()) {
            InstalledList tempInstalledList = Installer.fInstalledListTxt;
            if (tempInstalledList != null) {
                tempInstalledList.deleteAllFiles();
                tempInstalledList = Installer.fInstalledListTxt;
                tempInstalledList.deleteEmptyDirs();
            }
        } else if (!FATAL_ERROR) {

            util.DeleteDirectory(new File(util.getTempDir()));

            if (Installer.fInstalledListTxt != null) {
                Installer.fInstalledListTxt.updateFile();
                // Polls every 100 ms until the installed list reports that it has finished
                // writing.
                while (Installer.fInstalledListTxt.isWriting()) {
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException iex) {
                        MessageBox.exception(iex);
                    }
                }
            }
        }
    }

    /** Class for creating a waiting object that allows the
     * main thread to wait for various events that occur when the Installer
     * thread is still running.
     */
    static final class WaitUntilDone {
        /**
         * Starts true and is only ever cleared, so a stopwaiting that comes before the wait is not
         * lost.
         */
        private boolean stillWaitingToExit;

        WaitUntilDone() {
            stillWaitingToExit = true;
        }

        private synchronized void stopwaiting() {
            stillWaitingToExit = false;
            this.notifyAll();
        }

        private synchronized void waitUntilNotifiedofCompletion() {
            // The loop re-checks the flag, so spurious wakeups or an interrupt return to waiting.
            while (stillWaitingToExit) {
                try {
                    wait();
                } catch (final Throwable t) {
                    MessageBox.exception(t);
                }
            }
        }
    }

    /**
     * Access to resource bundle
     */
    static ResourceBundle getResources() {
        return sRes;
    }

    /**
     * Checks that mwinstall.dll is present in the temporary source directory.
     */
    private static boolean checkforMwinstall() {
        // The temp source is concatenated directly, so it must end with a separator.
        File inst = new File(util.getTempSource() + "bin\\win32\\mwinstall.dll");
        if (!inst.exists()) {
            MessageBox.errorAlert(sRes.getString("installalert.title"), sRes.getString("installalert.mwinstall"),
                                  99);
            return false;
        }
        return true;
    }

    private static boolean handleInandOutFiles() {

        boolean result;

        // In silent mode read the input file, then set up the output file.
        result = silent.checkforInputFile();
        // The input file is read only in silent mode; the output file is set up in both modes.
        if (result && !util.isInteractive()) {
            result = silent.OpenArgInputFile();
        }

        if (result) {
            result = silent.InitializeOutputFile();
        }

        return result;
    }

    /**
     * Created lazily on first use. doExit reads the field directly, so it sees null if this was
     * never called.
     */
    static InstalledList getInstalledList() {
        if (fInstalledListTxt == null) {
            fInstalledListTxt = new InstalledList();
        }
        return fInstalledListTxt;
    }
    static void resetInstalledList() {
        fInstalledListTxt = new InstalledList();
    }
}
