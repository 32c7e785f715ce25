/*
 * Runs the install stage of the wizard as a singleton panel. postDisplay starts a background
 * thread whose run method downloads the selected products, installs them disk by disk, and then
 * posts AfterStatusFlipper to the Swing event thread to move on to the notes or complete panel or
 * end the wizard. All labels and byte counts go through one ProgressUpdater built in the
 * constructor, and the products are given that updater while they download and install. Cancelling
 * from the button or the window goes through StatusCancelAction, which sets the suspended flag,
 * asks for confirmation, and then either sets the cancelled flag and cancels the app or clears the
 * flag again. The installedProducts list records each product handed to install, so a confirmed
 * cancel can report every one of them to the installed list.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Displays status information about products being installed. The
 * screen is broken into 3 individual sections:
 * <ul>
 * <li>Top section displays messages related to product download.
 * </li>
 * <li>Middle section displays messages related to product installation.
 * </li>
 * <li>Bottom section displays status information of current products
 * bytes remaining.
 * </li>
 * </ul>
 */
public class StatusPanel extends InstallerPanel implements Runnable {

    private WIButton cancelButton;
    /**
     * Set by cancel(); installCD checks it after each product, and run uses it to tell a user
     * cancel from a real failure.
     */
    private boolean cancelled = false;
    /**
     * Serves both as the cancel button's action and as the app's window listener, and is swapped
     * for a plain DefaultCancelAction once run finishes the install stage.
     */
    private DefaultCancelAction cancelActionHolder;

    /**
     * Products in the order they were passed to install, added before each install call so that a
     * product cancelled partway through is still reported by StatusCancelAction.
     */
    private final List<MWProduct> installedProducts = new ArrayList<MWProduct>();

    private final ProgressUpdater progressUpdater;
    /**
     * Set by pause and cleared by restart; read only through isSuspended.
     */
    private boolean suspended = false;
    /**
     * Static and set on each postDisplay call; pause and restart do nothing while it is still
     * null.
     */
    private static Thread statusThread;

    /**
     * Holds the singleton instance.
     */
    private static class LazyHolder {
        /**
         * The JVM initialises the holder class once, on first access, so the panel and its window
         * listener are created only when getInstance is first called.
         */
        static final StatusPanel instance = new StatusPanel(Installer.getInstance());
    }

    /**
     * Get the singleton instance of this <code>StatusPanel</code>.
     *
     * @return The <code>StatusPanel</code> instance
     */
    public static synchronized StatusPanel getInstance() {
        return LazyHolder.instance;
    }

    private StatusPanel(InstWizard app) {
        super(app, app.getResources().getString("status.title"),
              new BorderLayout(), false);

        final JProgressBar progress = new JProgressBar();
        final WIEditorPane expire = new WIEditorPane(this);
        final WIEditorPane fileName = new WIEditorPane(this);

        // This needs to be a label so that we can prevent the product titles
        // on status panel from falling off the panel.
        // Title on the status panel MUST fit on a line (w/out wrapping)
        final WILabel productName = new WILabel(false);
        productName.setAccessible(false);
        // Width comes from the panel's displayable width and height from the label's current
        // preferred height, so the size is fixed before any text is set.
        int status_w = getDisplayableWidth();
        int status_h = productName.getPreferredSize().height;
        productName.setPreferredSize(new Dimension(status_w, status_h));
        final WILabel downloadedProductName = new WILabel(false);

        // The updater gets every widget it writes to; the panel keeps none of them in its own
        // fields.
        this.progressUpdater = new ProgressUpdater(this, progress, expire,
                fileName, productName, downloadedProductName);

        progress.setStringPainted(true);

        final WIButtonFactory factory = app.getButtonFactory();

        // An inner instance, so its execute can reach installedProducts and this panel's pause,
        // restart and cancel.
        cancelActionHolder = this.new StatusCancelAction(app);
        cancelButton = factory.createCancelButton(cancelActionHolder);

        // remove the default custom cancel action

        for (WindowListener wl : app.getWindowListeners()) {
            // Drops any DefaultCancelAction already on the window so that closing it runs only
            // this panel's cancel logic; the StatusCancelAction is added after the loop, so the
            // loop does not remove it.
            if (wl instanceof DefaultCancelAction) {
                app.removeWindowListener(wl);
            }
        }

        app.addWindowListener(cancelActionHolder);

        final JPanel middle = new JPanel(new GridBagLayout());

        final int space = getSpace();
        // Integer division: a space of 10 gives 5, and a space of 7 gives 3.
        final int halfSpace = space / 2;

        add(middle, BorderLayout.CENTER);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;
        c.insets = new Insets(space, space, halfSpace, halfSpace);

        // The expire row exists only while downloading; when it is present, the file-name row's
        // top inset shrinks from space to halfSpace so the two rows sit closer together.
        if (Installer.getProductContainer().isDownloadingProducts()) {
            c.gridwidth = 2;
            c.gridy = 1;
            middle.add(expire, c);
            c.insets = new Insets(halfSpace, space, halfSpace, halfSpace);
        }

        c.gridy = 2;
        c.gridwidth = 1;
        // fileName takes all extra width in column 0, while downloadedProductName in column 1
        // keeps its preferred size.
        c.weightx = 1.0;
        middle.add(fileName, c);

        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.weightx = 0.0;
        c.insets = new Insets(space, halfSpace, halfSpace, space);
        middle.add(downloadedProductName, c);

        c.anchor = GridBagConstraints.SOUTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(halfSpace, space, halfSpace, space);
        middle.add(progress, c);

        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 4;
        c.weighty = 1.0;   // bottom panel grows with panel
        c.insets = new Insets(halfSpace, space, space, space);
        middle.add(productName, c);

        c.anchor = GridBagConstraints.SOUTHEAST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 5;
        c.weighty = 0.0;
        c.insets = new Insets(halfSpace, space, space, space);
        // Row 5, column 1, anchored at the bottom right and not stretched.
        middle.add(cancelButton, c);

        setFocusOrder(new Component[]{cancelButton});
        setDefaults(cancelButton, cancelButton, getResources().getString(
                "status.title"));

        middle.setOpaque(false);
    }

    @Override
    public void postDisplay() {
        getApp().getAccessibleContext().setAccessibleName(
                getResources().getString("status.accessible"));

        // A new thread is created on every call and replaces the static reference; run does the
        // long work off the event thread.
        statusThread = new Thread(this);
        statusThread.start();
    }

    /**
     * This is the main thread which downloads, installs, and configures
     * all products. When downloading succeeds, this class is responsible for
     * moving the active panel to the next available panel (either the
     * complete panel or notes panel) once installation has finished.
     */
    public void run() {
        final InstWizard app = getApp();

        // Started before any download, so the download and install steps below have a running
        // updater to report into.
        progressUpdater.start();

        if (downloadProducts()) {
            if (!installProducts()) {
                // An install that failed because of the user's cancel is not marked fatal.
                if (!cancelled) {
                    app.setFatalError(true);
                }
            } else {
                // For a read-only install, the message is shown and logged, and then the files
                // under the destination path are made not writeable once everything is installed.
                if (util.getReadOnly()) {
                    final WIResourceBundle resources = getResources();
                    final String readOnly = resources.getString("silent.readonly");
                    progressUpdater.setFileLabel(readOnly);
                    final String newline = System.getProperty("line.separator");
                    app.logInfo(readOnly + newline);
                    final String installPath = util.getDestinationPath();
                    util.setFilesInDirectoryWriteable(new File(installPath),
                            false, false);
                }
            }

            progressUpdater.finish();

            // move onto complete or notes panel
            try {
                // The panel flip touches Swing, so it is queued on the event thread rather than
                // done here; AfterStatusFlipper reads the fatal-error flag set above to decide
                // where to go.
                SwingUtilities.invokeLater(new AfterStatusFlipper());
            } catch (Throwable t) {
                app.exception(t, false);
            }

            // The install stage is over, so closing the window goes back to the default cancel
            // behaviour.
            app.removeWindowListener(cancelActionHolder);
            app.addWindowListener(new DefaultCancelAction(app));

        } else { // fatal error
            // A download failure skips install and the flip, and leaves StatusCancelAction as the
            // window listener.
            app.setFatalError(true);
            progressUpdater.finish();
        }
    }

    /**
     * Only sets the flag; nothing in this class blocks on it.
     */
    void pause() {
        final Thread statusThread = getThread();

        if (statusThread != null) {
            suspended = true;
        }
    }

    /**
     * Clears the flag and wakes every thread waiting on this panel's monitor, the same wake-up
     * that cancel performs.
     */
    void restart() {
        final Thread statusThread = getThread();

        if (statusThread != null) {
            suspended = false;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Runs preInstall, then each disk from 1 up to getLastCD, then disk 0, then postInstall and
     * completeInstall, stopping at the first step that fails. With lastCD of 3 the disk order is
     * 1, 2, 3, 0; with lastCD of 0 the loop is skipped and only disk 0 is installed. Any Throwable
     * from completeInstall is reported to the app as non-fatal and makes the result false.
     */
    private boolean installProducts() {
        final ProductContainer productContainer = Installer.getProductContainer();

        if (!productContainer.preInstall()) {
            return false;
        }

        final int lastCD = productContainer.getLastCD();
        boolean installOK = true;

        for (int i = 1; installOK && (i <= lastCD); i++) {
            installOK = installCD(i);
        }

        if (installOK) {
            // Install from CD index 0 is done last.
            installOK = installCD(0);
        }

        if (installOK) {
            productContainer.postInstall();
        }

        if (installOK) {
            try {
                CompleteInstallUtil.completeInstall();
            } catch (Throwable t) {
                Installer.getInstance().exception(t, false);
                installOK = false;
            }
        }

        return installOK;
    }

    /**
     * Asks for media only for disks above 1 that have selected products on a non-web install. An
     * interactive run whose source drive type is 5 loops on option panes through getValidCD.
     * Otherwise a CDPathDialog is shown, first without and then with its prompt flag, until its
     * path is valid or it replies 0x60. Products then install in order, and the first failure or a
     * cancel returns false.
     */
    private boolean installCD(int diskNumber) {
        int reply = 0;
        final List<MWProduct> productsOnCD = Installer.getProductContainer().getSelectedItemsForCD(diskNumber);
        if ((diskNumber > 1) && (productsOnCD.size() > 0) && !util. isWebInstall()) {
            String srcPath = util.getSourcePath();
            if (getApp().isInteractive() &&
                    (Win32.GetDriveType(srcPath) == 5)) {
                reply = getValidCD(productsOnCD, diskNumber);
            } else {
                CDPathDialog dlg = new CDPathDialog(this, productsOnCD, diskNumber, false);
                reply = dlg.getReply();
                boolean prompt = false;

                while (!dlg.pathIsValid() && reply != 0x60) {
                    prompt = true;
                    dlg = new CDPathDialog(this, productsOnCD, diskNumber, prompt);
                    reply = dlg.getReply();
                }
            }
        }

        for (MWProduct product : productsOnCD)
        {
            // A reply of 0x60, the same value as the 96 that getValidCD stops on, skips installing
            // the whole disk but still adds each product's install bytes to the progress, so the
            // total keeps up.
            if (reply == 0x60) {
                final int installBytesRequired = product.getInstallBytesRequired();
                     progressUpdater.incrementBytes(installBytesRequired);
            } else {

                installedProducts.add(product);

                boolean installed = product.install(progressUpdater);
                if (cancelled || (!installed)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when every component of every non-null product has an archive file that exists as a
     * regular file. The first missing file gives false, any Throwable is reported to the app and
     * also gives false, and an empty list gives true.
     */
    private boolean pathIsValid(List<MWProduct> products) {
        try {
            final ComponentContainer components = Installer.getComponentContainer();

            for (MWProduct product : products) {
                if (product != null) {
                    for (String componentId : product.getComponentIds()) {
                        final InstallerComponent component = components.getComponentById(componentId);

                        if (componentId != null) {
                            final File archivePath = component.getArchiveFile();

                            if ((archivePath == null) || (!archivePath.isFile())) {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            getApp().exception(t, false);
            return false;
        }
        return true;
    }

    /**
     * The volume number is formatted into the cdrom.text message, and the pane is shown again with
     * cdnotfound.text until the reply is 96 or pathIsValid finds every archive. The file label
     * shows the scanning text during the first check and is cleared before each repeat.
     */
    private int getValidCD(List<MWProduct> products, int volume) {
        final Object[] messageArgs = {volume};
        final WIResourceBundle resources = getResources();
        MessageFormat formatter = new MessageFormat(resources.getString("cdrom.text"));
        int reply = WIOptionPane.show(getApp(), formatter.format(messageArgs),
                resources.getString("nextcd.title"), 1,
                97);
        progressUpdater.setFileLabel(resources.getString("scanning"));
        while (reply != 96 && !pathIsValid(products)) {
            progressUpdater.setFileLabel("");
            formatter = new MessageFormat(resources.getString("cdnotfound.text"));
            reply = WIOptionPane.show(getApp(), formatter.format(messageArgs),
                    resources.getString("nextcd.title"), 1, 97);
        }
        return reply;
    }

    /**
     * Downloads only selected products that have the overwrite flag and disk number 0, in the
     * order getSoftwareProductsToDisplay returns them; the first failed download returns false and
     * nothing further is downloaded. When downloading, the total byte count is logged first and a
     * finished label with the megabyte figure is set afterwards; otherwise the download label is
     * cleared.
     */
    private boolean downloadProducts() {
        final ProductContainer productContainer = Installer.getProductContainer();
        final List<MWProduct> allProducts = productContainer.getSoftwareProductsToDisplay();
        final WIResourceBundle resources = getResources();

        if (!productContainer.isDownloadingProducts()) {
            progressUpdater.setDownloadLabel("");
        } else {

            final MessageFormat formatter =
                    new MessageFormat(resources.getString("silent.size"));
            final Object[] messageArgs = {Long.toString(productContainer.getBytesToDownload())};
            getApp().logInfo(formatter.format(messageArgs));
        }

        for (MWProduct product : allProducts) {
            if (product.isSelected()) {
                if (product.getOverwrite()) {
                    if (product.getDiskNumber() == 0) {
                        if (!product.download(progressUpdater)) {
                            return false;
                        }
                    }
                }
            }
        }

        if (productContainer.isDownloadingProducts()) {
            final MessageFormat formatter =
                    new MessageFormat(resources.getString("label.download.finished"));
            final String mb = Integer.toString(productContainer.getMegabytesToDownload());
            // Passes the megabyte string as both format arguments, {0} and {1}.
            final Object[] messageArgs = {mb, mb};
            progressUpdater.setDownloadLabel(formatter.format(messageArgs));
        }

        return true;
    }

    /**
     * Flips onto the notes panel or the complete panel, or finishes the
     * wizard for a selected student product or after a fatal error.
     */
    private final static class AfterStatusFlipper implements Runnable {
        public void run() {
            final ProductContainer productContainer = Installer.getProductContainer();

            MWProduct studentVersionProduct = productContainer.getLatestMatlabInstallerProduct();

            // Because && binds tighter than ||, the wizard ends either when the licence is a
            // student one and the product from getLatestMatlabInstallerProduct is present and
            // selected, or on any fatal error. Otherwise NotesPanel is shown if it needs setup,
            // else CompletePanel, each flipped forward from this panel.
            final InstWizard app = Installer.getInstance();

            // for Student version we don't need to show NotesPanel
            if (licenseUtil.isStudent() && studentVersionProduct != null && studentVersionProduct.isSelected() ||
                    app.isFatalError()) {
                app.done();
            } else {
                final NotesPanel notesPanel = NotesPanel.getInstance();

                if (notesPanel.needSetup()) {
                    notesPanel.flipForwardTo(StatusPanel.getInstance());
                } else {
                    final CompletePanel completePanel = CompletePanel.getInstance();
                    completePanel.flipForwardTo(StatusPanel.getInstance());
                }
            }
        }
    }

    /**
     * Adds bytes to the progress total, as installCD does for skipped products.
     */
    void updateBytes(int bytes) {
        progressUpdater.incrementBytes(bytes);
    }

    public ProgressUpdater getProgressUpdater() {
        return progressUpdater;
    }

    /**
     * One shared value because the field is static; null until postDisplay has run.
     */
    static Thread getThread() {
        return statusThread;
    }

    boolean isSuspended() {
        return suspended;
    }

    /**
     * Sets the flag before waking waiters, so any woken thread sees cancelled; installCD picks it
     * up after the current product's install returns.
     */
    void cancel() {
        cancelled = true;
        synchronized (this) {
            notifyAll();
        }
    }

    boolean cancelled() {
        return cancelled;
    }

    /**
     * May be called off the event thread, so the change is queued through invokeLater.
     */
    void disableCancelButton() {
        SwingUtilities.invokeLater(this.new CancelButtonDisabler());
    }

    private final class CancelButtonDisabler
            implements Runnable {

        /**
         * Any Throwable is reported to the app as non-fatal rather than thrown on the event
         * thread.
         */
        public void run() {
            try {
                cancelButton.setEnabled(false);
            } catch (Throwable t) {
                getApp().exception(t, false);
            }
        }
    }

    private class StatusCancelAction
            extends DefaultCancelAction {

        public StatusCancelAction(InstWizard app) {
            super(app);
        }

        @Override
        public int execute() {
            // Pauses before showing the confirmation, so the flag is set while the user decides. A
            // result of 0 reports each product in installedProducts as cancelled, marks this panel
            // cancelled and cancels the app; any other result restarts.
            int result;
            StatusPanel.this.pause();
            result = super.execute();
            if (result == 0) {
                for (MWProduct product : installedProducts) {
                    Installer.getInstalledList().productInstallCancelled(product);
                }
                StatusPanel.this.cancel();
                getApp().cancel();
            } else {
                StatusPanel.this.restart();
            }
            return result;
        }
    }

    /**
     * Returns null; this panel builds no next button, only the cancel button.
     */
    public WIButton getNextButton() {
        return null;
    }
}
