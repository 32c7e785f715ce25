/*
 * Shows the install progress screen and runs the whole install on a worker thread started once the
 * panel is displayed. The worker downloads products, then installs them disc by disc, ending with
 * disc 0, with pre- and post-install steps. It then flips the wizard to the notes panel, the
 * complete panel or the done state on the event dispatch thread. Workers share the suspended and
 * cancelled flags with the Pause, Resume and Cancel controls and wait on this panel's monitor;
 * restart and cancel wake them with notifyAll. While the install runs, its cancel action replaces
 * the frame's default close handler.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class StatusPanelImpl extends InstallerPanel implements Runnable, StatusPanel {
  static final String STATUS_TITLE = "status.title";
  static final String STATUS_ACCESSIBLE = "status.accessible";

  /**
   * Static, so getThread reports the worker of whichever instance last ran postDisplay; it stays
   * null until then, and pause and restart do nothing while it is null.
   */
  private static Thread statusThread;
  private ProgressUpdater progressUpdater;
  private boolean suspended = false; // true when accumulating data
  private JButton cancelButton, pauseButton, resumeButton;
  private boolean paused = false; // true when user clicks the pause button
  private boolean cancelled = false;
  private CancelAction cancelActionHolder;
  /**
   * Products whose install has begun, in order; after a confirmed cancel, each one is reported to
   * the installed list as cancelled.
   */
  private final List<MWProduct> installedProducts = new ArrayList<MWProduct>();
  private JPanel centerPanel;
  private DisplayHandler fPostDisplayHandler;

  private static class LazyHolder {
    static final StatusPanelImpl instance = new StatusPanelImpl(Installer.getInstance());
  }
  /**
   * Returns the shared panel, built on first call with its own cancel, pause, resume, display and
   * progress collaborators; the public constructor lets callers inject these instead.
   */
  public static synchronized StatusPanelImpl getInstance() {
    return LazyHolder.instance;
  }

  private StatusPanelImpl(final InstWizardIntf app) {
    super(app, InstallerComponentName.STATUS_PANEL, new BorderLayout(), false);
    final StatusCancelAction cancelAction = new StatusCancelAction(app);
    final MyProgressUpdaterFactory progressUpdaterFactory =  new MyProgressUpdaterFactory();
    final PauseAction pauseAction = new PauseAction();
    final ResumeAction resumeAction = new ResumeAction();
    // Read once here; it decides whether the layout gets a download label row.
    final boolean downloading = Installer.getProductContainer().isDownloadingProducts();
    init(app, cancelAction, pauseAction, resumeAction, new PostDisplayHandler(this),
        progressUpdaterFactory, downloading);
  }

  public StatusPanelImpl(final InstWizardIntf app, 
                         final CancelAction cancelAction,
                         final Action pauseAction, 
                         final Action resumeAction, 
                         final DisplayHandler displayHandler, 
                         final ProgressUpdaterFactory progressUpdaterFactory,
                         final boolean downloading) {
    super(app, InstallerComponentName.STATUS_PANEL, new BorderLayout(), false);
    init(app, cancelAction, pauseAction, resumeAction, displayHandler, progressUpdaterFactory, downloading);
  }

  private void init(final InstWizardIntf app,
                    final CancelAction pCancelAction,
                    final Action pauseAction, 
                    final Action resumeAction, 
                    final DisplayHandler displayHandler, 
                    final ProgressUpdaterFactory progressUpdaterFactory, 
                    final boolean downloading) {
    fPostDisplayHandler = displayHandler;

    final JProgressBar progressBar = new JProgressBar();
    final SwingComponentFactory swingComponentFactory = app.getSwingComponentFactory();

    final JEditorPane downloadLabel = swingComponentFactory.createWIEditorPane(app, "",
        InstallerComponentName.STATUS_DOWNLOAD_LABEL);

    final JEditorPane installLabel = swingComponentFactory.createWIEditorPane(app, "",
        InstallerComponentName.STATUS_INSTALL_LABEL);

    final JTextComponent progressLabel = swingComponentFactory.createLabelNonWrappingNonAccessible("");
    final int buttonWidth = getDisplayableWidth();
    final int height = progressLabel.getPreferredSize().height;
    // Fixing the preferred width keeps GridBagLayout from resizing the column as the progress text
    // changes length.
    progressLabel.setPreferredSize(new Dimension(buttonWidth, height));

    final JTextComponent fileLabel = swingComponentFactory.createLabelNonWrapping("");
    
    // The updater receives the bar and all the labels, so the factory decides how progress
    // appears; it must exist before the worker calls start.
    progressUpdater = progressUpdaterFactory.createProgressUpdater(this,
        progressBar, downloadLabel, installLabel, progressLabel, fileLabel);
    progressBar.setStringPainted(true);

    final ButtonFactory buttonFactory = app.getButtonFactory();

    // The Cancel button will operate like the Cancel button in the installer
    // window, and the following line allows them to work together, and prevents
    // multiple dialogs coming up when the close button (red X) is hit.
    cancelActionHolder = pCancelAction;

    cancelButton = buttonFactory.createButton(WIButtonProperties.CANCEL, cancelActionHolder,
                                              InstallerComponentName.STATUS_CANCEL_BUTTON);

    // This must run before addWindowListener below. Otherwise the new cancel action would be
    // removed too, since the one the private constructor builds is itself a DefaultCancelAction.
    for (final WindowListener listener : app.getFrame().getWindowListeners()) {
      if (listener instanceof DefaultCancelAction) {
        app.removeWindowListener(listener);
      }
    }

    app.addWindowListener(cancelActionHolder);

    pauseButton = buttonFactory.createButton(WIButtonProperties.PAUSE, pauseAction,
                                             InstallerComponentName.STATUS_PAUSE_BUTTON);
    resumeButton = buttonFactory.createButton(WIButtonProperties.RESUME, resumeAction,
                                              InstallerComponentName.STATUS_RESUME_BUTTON);

    centerPanel = new JPanel(new GridBagLayout());
    // pad2 is half the spacing by integer division, so a spacing of 9 gives 4.
    final int pad = getSpace(), pad2 = pad / 2;

    add(centerPanel, "Center");

    final GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.insets = new Insets(pad, pad, pad2, pad2);
    // Row 1 holds the download label only when downloading, with the full top inset; the install
    // label then gets only a half top inset.
    if (downloading) {
      gbc.gridwidth = 1;
      gbc.gridy = 1;
      centerPanel.add(downloadLabel, gbc);
      gbc.insets = new Insets(pad2, pad, pad2, pad2);
    }

    // Row 2 pairs the stretching install label in column 0 with the file label right-aligned
    // across columns 2 and 3.
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0;
    centerPanel.add(installLabel, gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = 2;
    gbc.gridx = 2;
    gbc.weightx = 0.0;
    gbc.insets = new Insets(pad, pad2, pad2, pad);
    centerPanel.add(fileLabel, gbc);

    // Rows 3 and 4 span all four columns for the bar and the progress text.
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 4;
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.insets = new Insets(pad2, pad, pad2, pad);
    centerPanel.add(progressBar, gbc);

    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridwidth = 4;
    gbc.gridy = 4;
    gbc.insets = new Insets(pad2, pad, pad, pad);
    centerPanel.add(progressLabel, gbc);

    // Pause starts in row 5, column 3; ButtonSwapper later exchanges it with Resume in that same
    // cell.
    addPauseResumeButton(pauseButton);

    // Cancel goes in row 6; the pause cell's weighty of 1.0 takes the spare height, which pushes
    // Cancel to the bottom.
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    gbc.gridwidth = 1;
    gbc.gridx = 3;
    gbc.gridy = 6;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weighty = 0.0;
    centerPanel.add(cancelButton, gbc);

    setDefaults(cancelButton, cancelButton, getResources().getString(STATUS_TITLE));

    centerPanel.setOpaque(false);
  }

  private void swapButtons(final AbstractButton currentButton, final AbstractButton newButton) {
    final Runnable buttonSwapper = new ButtonSwapper(currentButton, newButton);
    // Swing components are changed only on the event dispatch thread: the swap runs now if already
    // there, else it is queued.
    if (SwingUtilities.isEventDispatchThread()) {
      buttonSwapper.run();
    } else {
      SwingUtilities.invokeLater(buttonSwapper);
    }
  }

  private class ButtonSwapper implements Runnable {
    private AbstractButton newButton;
    private AbstractButton currentButton;

    ButtonSwapper(final AbstractButton currentButton, final AbstractButton newButton) {
      this.newButton = newButton;
      this.currentButton = currentButton;
    }

    public void run() {
        // remove the current button and add in the new button
        centerPanel.remove(currentButton);
        // Adds the new button into the same cell, (3,5), that the removed one held, so the layout
        // keeps its shape.
        addPauseResumeButton(newButton);
        // due to GridBagLayout requirement we need to revalidate and repaint
        // canvas of the center panel - with the new button
        centerPanel.revalidate();
        centerPanel.repaint();
        // need to get focus back to cancel the install while install is running 
        newButton.requestFocusInWindow();
    }
  }

  /**
   * Shared by init and ButtonSwapper, so Pause and Resume always get identical constraints.
   */
  private void addPauseResumeButton(AbstractButton pauseResumeButton) {
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 3;
      gbc.gridy = 5;
      gbc.anchor = GridBagConstraints.NORTHEAST;
      gbc.insets = new Insets(5, 5, 5, 10);
      gbc.weighty = 1.0;
      centerPanel.add(pauseResumeButton, gbc);
  }

  /**
   * Called once the panel is shown; with the private constructor, the handler starts the worker
   * thread that runs this panel.
   */
  public void postDisplay() {
    getApp().getAccessibleContext().setAccessibleName(getResources().getString(STATUS_ACCESSIBLE));
    fPostDisplayHandler.handle();
  }

  private class PostDisplayHandler implements DisplayHandler {

    private StatusPanelImpl fStatusPanel;

    public PostDisplayHandler(final StatusPanelImpl statusPanel) {
      fStatusPanel = statusPanel;
    }

    public void handle() {
      // Each call starts a new worker on the panel and replaces the static reference.
      statusThread = new Thread(fStatusPanel);
      statusThread.start();
    }
  }

  /**
   * Install runs only if the downloads succeed, and a cancelled install is not flagged fatal here.
   * For a read-only request, every file in the destination is made non-writable after a successful
   * install. The download-failure branch finishes progress but neither flips the panel nor
   * restores the default close handler.
   */
  public void run() {
    final InstWizardIntf app = getApp();
    progressUpdater.start();
    if (downloadProducts()) {
      if (!installProducts()) {
        if (!cancelled) {
          app.setFatalError(true);
        }
      } else {
        //Checking Read-only flag
          if (util.getReadOnly()) {
            final String progressMsg = getResources().getString("silent.readonly");
            // This sets the accessible name.
            progressUpdater.setFileLabel(progressMsg);
            // This sets the log message.
            final String LINE_SEPARATOR = System.getProperty("line.separator");
            app.logInfo(progressMsg + LINE_SEPARATOR);
  
            // The following helps set dest dir read-only
            final String destDirectoryName = util.getDestinationPath();
            final File destDirectory = new File(destDirectoryName);
            util.setFilesInDirectoryWriteable(destDirectory, false, false);
          }
       }
      // Reached after install success or failure; the flipper reads the fatal flag to choose
      // between ending the wizard and showing the final panels.
      progressUpdater.finish();
      try {
        SwingUtilities.invokeLater(new AfterStatusFlipper());
      }
      catch (final Throwable t) {
        app.exception(t, false);
      }
      // With the install over, the prompting status cancel action is swapped back for a plain
      // default close handler.
      app.removeWindowListener(cancelActionHolder);
      app.addWindowListener(new DefaultCancelAction(app));
    } else { // !downloadProducts()
      app.setFatalError(true);
      progressUpdater.finish();
    }
  }

  /**
   * Runs on the event dispatch thread after the install. The wizard ends on a fatal error, or for
   * a student license when the product from getLatestMatlabInstallerProduct is selected. Otherwise
   * it moves forward to the notes panel if that needs setup, else to the complete panel.
   */
  private static final class AfterStatusFlipper implements Runnable {
    public void run() {
      final MWProduct mlProduct = Installer.getProductContainer().getLatestMatlabInstallerProduct();
      final InstWizard installer = Installer.getInstance();
      if ((licenseUtil.isStudent() && mlProduct != null && mlProduct.isSelected()) ||
          installer.isFatalError()) {
        installer.done();
      } else {
        final InstallerPanel lastPanel;
        final NotesPanel notesPanel = NotesPanel.getInstance();
        if (notesPanel.needSetup()) {
          lastPanel = notesPanel;
        } else {
          lastPanel = CompletePanel.getInstance();
        }
        lastPanel.flipForwardTo(StatusPanelImpl.getInstance());
      }
    }
  }

  /**
   * Only sets the flag that workers poll through isSuspended; it blocks nothing itself and is
   * ignored before the worker exists.
   */
  void pause() {
    // Can we suspend the install process?
    if (getThread() != null) {
      suspended = true;
    }
  }

  /**
   * Clears the flag and wakes every thread waiting on this panel's monitor, such as one blocked in
   * myWait.
   */
  void restart() {
    if (getThread() != null) {
      suspended = false;
      synchronized (this) {
        this.notifyAll();
      }
    }
  }

  /**
   * Discs run in order 1..lastCD, then disc 0, stopping at the first failure. For lastCD = 2 the
   * calls are installCD(1), installCD(2), installCD(0). If disc 1 fails, nothing further runs,
   * including postInstall and completeInstall. A failing preInstall returns before any disc.
   */
  private boolean installProducts() {
    final ProductContainer productContainer = Installer.getProductContainer();
    if (!productContainer.preInstall()) {
      return false;
    }

    final int lastCD = productContainer.getLastCD();
    int diskNumber = 1;
    boolean retval = true;

    for (; retval && diskNumber <= lastCD; ++diskNumber) {
      retval = installCD(diskNumber);
    }

    // try the first disk at the end
    if (retval) {
      retval = installCD(0);
    }

    if (retval) {
      final InstUtilResourceBundle resources = getResources();
      progressUpdater.setInstallLabel(resources.getString("install.postinstall.label"));
      //clear the file info label
      progressUpdater.setFileLabel("");
      productContainer.postInstall();
    }

    if (retval) {
      try {
        CompleteInstallUtil.completeInstall(Installer.getInstance());
      }
      catch (final Throwable t) {
        Installer.getInstance().exception(t, false);
        // A throw while completing the install is reported and turns the result into a failure.
        retval = false;
      }
    }

    return retval;
  }

  /**
   * Returns false on cancel or when a product install returns false; returns true when every
   * product on the disc was installed or the disc was skipped.
   */
  private boolean installCD(int CD) {
    int key = 0;
    final List<MWProduct> itemsForCD = Installer.getProductContainer().getSelectedItemsForCD(CD);

    // only prompt for later CDs that hold selected items when not installing from the web
    if (CD > 1 && itemsForCD.size() > 0 && !util.isWebInstall()) {
      final String sourceDir = util.getSourcePath();
      // If the install is interactive and the source is a CD-ROM drive (drive type 5),
      // prompt for the CD immediately.
      if (getApp().isInteractive() && (Win32.GetDriveType(sourceDir) == 5)) {
        // If the user decides to skip, 'key' will be equal to 96
        // and the products on this CD are not installed.
        key = getValidCD(itemsForCD, CD);
      } else {
        // Non-interactive installs and sources other than a CD-ROM drive use the path dialog,
        // re-shown in its retry form until the path is valid or the user skips.
        CDPathDialog cdPathDialog = new CDPathDialog(StatusPanelImpl.this, itemsForCD, CD, false);
        key = cdPathDialog.getReply();
        while (!cdPathDialog.pathIsValid() && key != 96) {
          cdPathDialog = new CDPathDialog(StatusPanelImpl.this, itemsForCD, CD, true);
          key = cdPathDialog.getReply();
        }
      }
    }

    for (final MWProduct product : itemsForCD) {
      // A skipped disc still advances progress by each product's required bytes, so the bar can
      // reach its end.
      if (key == 96) {
        final int bytesRequired = product.getInstallBytesRequired();
        progressUpdater.incrementBytes(bytesRequired);
      } else {
        // Recorded before installing, so a cancel during this product's install still reports it
        // as cancelled.
        installedProducts.add(product);
        final boolean installRequired = product.install(progressUpdater);
        if (cancelled || !installRequired) {
          return false;
        }
      }
    }
    return true;
  }

  /** checks whether archive files exist for each component of each product */
  private boolean pathIsValid(final List<MWProduct> items) {
    try {
      final ComponentContainer components = Installer.getComponentContainer();
      for (final MWProduct product : items) {
        if (product != null) {
          for (final String componentKey : product.getComponentIds()) {
            final InstallerComponent component = components.getComponentById(componentKey);
            if (componentKey != null) {
              final File archive = component.getArchiveFile();
              if (archive == null || !archive.isFile()) {
                return false;
              }
            }
          }
        }
      }
    }
    catch (final Throwable t) {
      // Any throw while checking is reported and treated as an invalid path, so the scan keeps
      // prompting.
      getApp().exception(t, false);
      return false;
    }

    return true;
  }

  /**
   * Prompts for the disc and rescans until the archives of every product are found or the user
   * skips; returns the last reply.
   */
  private int getValidCD(final List<MWProduct> itemsForCD, int CD) {
    int retval;
    final Object args[] = { CD };
    final InstUtilResourceBundle resources = getResources();
    MessageFormat mf = new MessageFormat(resources.getString("cdrom.text"));
    String cdLabel = mf.format(args);
    String cdTitle = resources.getString("nextcd.title");

    retval = getApp().showPanel(cdLabel, cdTitle, 1, 97);

    // Continue to scan until it is found or the user skips.
    progressUpdater.setFileLabel(resources.getString("scanning"));
    while (retval != 96 && !pathIsValid(itemsForCD)) {
      // Clears the scanning text before the not-found prompt, which reuses the same disc number
      // argument.
      progressUpdater.setFileLabel("");
      mf = new MessageFormat(resources.getString("cdnotfound.text"));
      cdLabel = mf.format(args);
      retval = getApp().showPanel(cdLabel, cdTitle, 1, 97);
    }
    return retval;
  }

  /**
   * Downloads each selected product marked for overwrite whose disc number is 0, stopping at the
   * first failed download. When downloading, it logs the byte total first, and afterwards shows
   * the finished label with the megabyte total filled in for both arguments.
   */
  private boolean downloadProducts() {
    final ProductContainer productContainer = Installer.getProductContainer();
    final List<MWProduct> softwareProductsToDisplay =
      productContainer.getSoftwareProductsToDisplay();

    final InstUtilResourceBundle resources = getResources();
    if (!productContainer.isDownloadingProducts()) {
      progressUpdater.setDownloadLabel("");
    } else {
      final MessageFormat downloadSizeMsg = new MessageFormat(resources.getString("silent.size"));
      final Object[] msgArg = { Long.toString(productContainer.getBytesToDownload()) };
      getApp().logInfo(downloadSizeMsg.format(msgArg));
    }

    for (final MWProduct product : softwareProductsToDisplay) {
      if (product.isSelected() && product.getOverwrite() && product.getDiskNumber() == 0) {
        if (!product.download(Installer.getInstance(), this)) {
          return false;
        }
      }
    }

    if (productContainer.isDownloadingProducts()) {
      final MessageFormat format = new MessageFormat(resources.getString("label.download.finished"));
      final String megaBytes = Long.toString(productContainer.getMegabytesToDownload());
      final Object[] labelArgs = { megaBytes, megaBytes };
      progressUpdater.setDownloadLabel(format.format(labelArgs));
    }
    return true;
  }

  void updateBytes(final int bytesDownloaded) {
    progressUpdater.incrementBytes(bytesDownloaded);
  }

  public ProgressUpdater getProgressUpdater() {
    return progressUpdater;
  }

  static Thread getThread() {
    return statusThread;
  }

  public boolean isSuspended() {
    return suspended;
  }

  /**
   * Sets the flag before waking waiters, so a woken worker sees the cancel instead of waiting
   * again.
   */
  void cancel() {
    cancelled = true;
    synchronized (this) {
      this.notifyAll();
    }
  }

  public boolean cancelled() {
    return cancelled;
  }

  void disableCancelButton() {
    // disable the cancel button on the event dispatch thread
    SwingUtilities.invokeLater(new CancelButtonDisabler());
  }

  private final class CancelButtonDisabler implements Runnable {
    public void run() {
      try {
        cancelButton.setEnabled(false);
      }
      catch (final Throwable t) {
        getApp().exception(t, false);
      }
    }
  }

  private class StatusCancelAction extends DefaultCancelAction implements CancelAction {
    public StatusCancelAction(final InstWizardIntf app) {
      super(app);
    }

    /**
     * Pauses the workers while the confirmation dialog is open. On YES, each started product is
     * reported cancelled, then the workers and the app are cancelled. Otherwise workers resume
     * unless the user had pressed Pause, so a user pause outlasts a declined cancel.
     */
    public int execute() {
      StatusPanelImpl.this.pause();
      final int response = super.execute();
      if (response == JOptionPane.YES_OPTION) {
        for (final MWProduct product : installedProducts) {
          Installer.getInstalledList().productInstallCancelled(product);
        }
        StatusPanelImpl.this.cancel();
        getApp().cancel();
      } else if (!paused) {
        StatusPanelImpl.this.restart();
      }
      return response;
    }
  }

  private class MyProgressUpdaterFactory implements ProgressUpdaterFactory {
    public ProgressUpdater createProgressUpdater(WIPanel panel, JProgressBar progressBar,
        JEditorPane downloadLabel, JEditorPane installLabel, JTextComponent progressLabel,
        JTextComponent fileLabel) {
      return new ProgressUpdaterImpl(panel, progressBar, downloadLabel, installLabel, progressLabel, fileLabel);
    }
  }

  /**
   * paused records the user's choice apart from suspended, so StatusCancelAction knows not to
   * resume a user pause.
   */
  private class PauseAction extends AbstractAction {
    public void actionPerformed(final ActionEvent e) {
      paused = true;
      pause();
      swapButtons(pauseButton, resumeButton);
    }
  }

  private class ResumeAction extends AbstractAction {
    public void actionPerformed(final ActionEvent e) {
      paused = false;
      restart();
      swapButtons(resumeButton, pauseButton);
    }
  }

  /**
   * @return Always returns null.
   */
  public JButton getNextButton() {
    return null;
  }

  /**
   * Callers must hold this panel's monitor, such as inside synchronized on it, or Object.wait
   * throws IllegalMonitorStateException; restart and cancel end the wait.
   */
  public void myWait() throws InterruptedException {
    this.wait();    
  }
}
