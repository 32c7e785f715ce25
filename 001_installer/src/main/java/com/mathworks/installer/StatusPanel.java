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
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Panel of the Installer that keeps track of and displays the installation's
 * progress.
 */
public class StatusPanel extends InstallerPanel implements Runnable {
	/** Thread running the installation */
	private static Thread statusThread;
	private final ProgressUpdater progressUpdater;
	private boolean suspended = false;
	private WIButton cancelButton;
	private boolean cancelled = false;
	private DefaultCancelAction cancelActionHolder;

    private static class LazyHolder {
		static final StatusPanel instance =
					new StatusPanel(Installer.getInstance());
	}

	public static synchronized StatusPanel getInstance() {
			return LazyHolder.instance;
	}

    /**
     * Constructor
     */
    private StatusPanel(final InstWizard app) {
		super(app, app.getResources().getString("status"));
		setLayout(new BorderLayout());

		JProgressBar progressBar = new JProgressBar();
		WIEditorPane downloadStatePane = new WIEditorPane(this);
		WIEditorPane fileStatePane = new WIEditorPane(this);
		WILabel timePane = new WILabel(false);
		int w = getDisplayableWidth();
		int h = timePane.getPreferredSize().height;
		timePane.setPreferredSize(new Dimension(w, h));
		// bytes remaining
		WILabel bytesPane = new WILabel(false);
		progressUpdater = new ProgressUpdater(this, progressBar,
				downloadStatePane, fileStatePane, timePane, bytesPane);
		progressBar.setStringPainted(true);

		WIButtonFactory buttonFactory = app.getButtonFactory();
		// cancel button
		cancelActionHolder = new StatusCancelAction(app);
		cancelButton = buttonFactory.createCancelButton(cancelActionHolder);
		// replace all window listeners with the cancel action
		WindowListener[] windowListeners = app.getWindowListeners();
		for (int i = 0; i < windowListeners.length; i++)
			app.removeWindowListener(windowListeners[i]);
		app.addWindowListener(cancelActionHolder);

		// leave the buttonpanel alone.
		// add the body...
		JPanel bodyPane = new JPanel(new GridBagLayout());
		add(bodyPane, BorderLayout.CENTER);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		// 10 pixels to the west or east; space at the bottom comes
		// from the time pane
		gbc.insets = new Insets(10, 10, 0, 10);
		if (Installer.getProductContainer().isDownloadingProducts()) {
			gbc.gridwidth = 2;
			gbc.gridy = 1;
			bodyPane.add(downloadStatePane, gbc);
		}
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		bodyPane.add(fileStatePane, gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 1;
		gbc.weightx = 0;
		bodyPane.add(bytesPane, gbc);
		// 10 pixels of space to the west or east
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 3;
		bodyPane.add(progressBar, gbc);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridy = 4;
		gbc.weighty = 1;
		bodyPane.add(timePane, gbc);
		
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.insets = new Insets(0, 0, 10, 10);
		gbc.weighty = 0;
		bodyPane.add(cancelButton, gbc);

		// set the focus order...
		// Since there are no next or back buttons, we must set
		// the focus order here.
		setFocusOrder(new Component[] {cancelButton});

		// set up keyboard defaults
		setDefaults(cancelButton, cancelButton,
			getResources().getString("status.title"));
    }

    // * * * * * * * * * * * * * * * * * * * * * * * *
    // InstallerPanel methods
    // * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Display the current panel
     */
    public void activatePanel() {
		final InstWizard app = getApp();
		app.getCardPanel().selectPanel(this);
		// set accessible name.
		app.getAccessibleContext().setAccessibleName(
			getResources().getString("status.accessible"));
		statusThread = new Thread(this);
		statusThread.start();
    }

	// * * * * * * * * * * * * * * * * * * * * * * * *
	// Runnable methods
	// * * * * * * * * * * * * * * * * * * * * * * * *

	/**
	 * Start installation of selected products
	 */
	public void run() {
		final InstWizard app = getApp();

		// start the progress updater
		progressUpdater.start();

		// download the selected products, then install them
		if (downloadProducts()) {
			if (!installProducts()) {
				// set the fatal error flag to prevent the license
				// notes panel from being displayed.
				app.setFatalError(true);
			} else if (util.getReadOnly()) {
				String message =
					getResources().getString("silent.readonly");
				progressUpdater.setFileLabel(message);
				String lineSeparator =
					System.getProperty("line.separator");
				util.debugLevelZero(message + lineSeparator);
				String locationString = util.getDestinationPath();
				util.setFilesInDirectoryWriteable(
					new File(locationString), false, false);
			}
			progressUpdater.finish();
            try {
    			SwingUtilities.invokeLater(new AfterStatusFlipper());
            } catch (Throwable e) {
                app.exception(e, false);
            }
			// remove this as a window listener
			app.removeWindowListener(cancelActionHolder);
			// replace it
			app.addWindowListener(new DefaultCancelAction(app));
		} else {
			app.setFatalError(true);
			progressUpdater.finish();
		}
	}
	
	void pause() {
		if (getThread() != null)
			suspended = true;
	}

	void restart() {
		if (getThread() != null) {
			suspended = false;
			// notify all waiting threads to deal with this
			synchronized (this) {
				this.notifyAll();
			}
		}
	}

	/**
	 * Installs selected products
	 */
	private boolean installProducts() {
		ProductContainer pc = Installer.getProductContainer();
		if (!pc.preInstall()) {
			return false;
		}
		// number of the last CD
		int lastCD = pc.getLastCD();
		boolean moreDisksExist = true;
		// i == 1 --> the first CD
		for (int i = 1; moreDisksExist && i <= lastCD; i++)
			moreDisksExist = installCD(i);
		// then the products without an associated disk
		if (moreDisksExist) {
			moreDisksExist = installCD(0);
		}

		if (moreDisksExist) {
			pc.postInstall();
		}

		if (moreDisksExist) {
			try {
				CompleteInstallUtil.completeInstall();
			} catch (Throwable e) {
				Installer.getInstance().exception(e, false);
				moreDisksExist = false;
			}
		}

		return moreDisksExist;
	}

	/**
	 * Install the products on the indicated CD, if any.  The first CD
	 * is 1; disk 0 holds the products that do not have a disk
	 * associated with them.
	 * @param	disk	which disk to install from
	 * @returns	true if the products were installed or skipped; false otherwise.
	 */
	private boolean installCD(int disk) {
		int retval = 0;
		List v = (Installer.getProductContainer()).getSelectedItemsForCD(disk);
		if (disk > 1
			&& (v.size() > 0)
			&& !util.isWebInstall())
		{
			String location = util.getSourcePath();
			// 5: CD-ROM drive
			if (getApp().isInteractive()
					&& Win32.GetDriveType(location)
						== 5) {
				retval = getValidCD(v, disk);
			} else {
				CDPathDialog pathDialog =
					new CDPathDialog(
						this,
						v,
						disk,
						false /* not original value */);
				retval = pathDialog.getReply();
				// 96: skip button
				while (!pathDialog.pathIsValid()
						&& (retval != 96)) {
					pathDialog = new CDPathDialog(this, v,
						disk,
						true);
					retval = pathDialog.getReply();
				}
			}
		}
		MWProduct product;
		Iterator i = v.iterator();
		while (i.hasNext()) {
			if (retval == 96) {
				// update the progress bar as appropriate
				product = (MWProduct) i.next();
				int bytes = product.getInstallBytesRequired();
				progressUpdater.incrementBytes(bytes);
			} else {
				product = (MWProduct) i.next();
				boolean success = product.install(progressUpdater);
				if (cancelled || !success) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean pathIsValid(List p) {
		try {
			ComponentContainer cc = Installer.getComponentContainer();
			MWProduct m;
			Iterator i = p.iterator();
			while (i.hasNext()) {
				m = (MWProduct) i.next();
				if (m != null) {
					for (String id : m.getComponentIds()) {
						InstallerComponent ic =
							cc.getComponentById(id);
						if (id != null) {
							File archiveFile = ic.getArchiveFile();
							if (archiveFile == null
									|| !archiveFile.isFile()) {
								return false;
							}
						}
					}
				}
			}
			return true;
		} catch (Throwable e) {
			getApp().exception(e, false);
			return false;
		}
	}

	private int getValidCD(List v, int disk) {
		Object[] replDiskNum = new Object[] {new Integer(disk)};
		WIResourceBundle res = getResources();
		MessageFormat mf = new MessageFormat(
				res.getString("cdrom.text"));
		int retval = WIOptionPane.show(getApp(),
				mf.format(replDiskNum),
				res.getString("nextcd.title"), // title
				1,
				97);
		progressUpdater.setFileLabel(
				res.getString("scanning"));
		// 96: skip button
		while ((retval != 96) && !pathIsValid(v)) {
			progressUpdater.setFileLabel("");
			mf = new MessageFormat(
					res.getString("cdnotfound.text"));
			retval = WIOptionPane.show(
					getApp(),
					mf.format(replDiskNum),
					res.getString("nextcd.title"),
					1,
					97);
		}
		return retval;
	}

	/**
	 * Downloads products from the web
	 */
	private boolean downloadProducts() {
		ProductContainer productContainer = Installer.getProductContainer();
		List products = productContainer.getSoftwareProductsToDisplay();
		MWProduct product;
		Iterator i;
		WIResourceBundle res = getResources();

		if (!productContainer.isDownloadingProducts()) {
			progressUpdater.setDownloadLabel("");
		} else {
			Object[] temp = new Object[] {
					Long.toString(
						productContainer.getBytesToDownload())
					};
			String translankString = res.getString("silent.size");
			MessageFormat zid = new MessageFormat(translankString);
			String xxx = zid.format(temp);
			util.debugLevelZero(xxx);
		}

		i = products.iterator();
		while (i.hasNext()) {
			product = (MWProduct) i.next();
			if (product.isSelected()) {
				if (product.getOverwrite()) {
					int diskNumber =
							product.getDiskNumber();
					if (diskNumber == 0) {
						boolean retval =
								product.download(
									progressUpdater);
						if (!retval) {
							return false;
						}
					}
				}
			}
		}

		if (productContainer.isDownloadingProducts()) {
			MessageFormat mf = new MessageFormat(
				res.getString("label.download.finished"));
			String temp = Integer.toString(
				productContainer.getMegabytesToDownload());
			Object[] args = { temp, temp };
			progressUpdater.setDownloadLabel(mf.format(args));
		}
		return true;
	}

	private static final class AfterStatusFlipper implements Runnable
	{
		public void run() {
			MWProduct lastInstallerProduct = Installer.getProductContainer().getLatestMatlabInstallerProduct();
			final InstWizard app = Installer.getInstance();

			boolean isStudent = licenseUtil.isStudent();

			// If installing the student edition or if
			// the fatal error flag has been set,
			// finish the wizard
			if ( !(isStudent && lastInstallerProduct != null
						&& lastInstallerProduct.isSelected()) && !app.isFatalError()) {
				NotesPanel notesPanel = NotesPanel.getInstance();
				InstallerPanel nextPanel;
				if (notesPanel.needSetup()) {
					nextPanel = notesPanel;
				} else {
					nextPanel = CompletePanel.getInstance();
				}
				nextPanel.activatePanel();
			} else {
				app.done();
			}
		}
	}	// AfterStatusFlipper class

	/*
	 * update the progress bar
	 */
	void updateBytes(int bytes) {
		progressUpdater.incrementBytes(bytes);
	}

	public ProgressUpdater getProgressUpdater(){
		return progressUpdater;
	}
	
	static Thread getThread() {
		return statusThread;
	}

	boolean isSuspended() {
		return suspended;
	}
	
	void cancel() {
		cancelled = true;
		// unpause the thread
		synchronized (this) {
			this.notifyAll();
		}
	}

	boolean cancelled() {
		return cancelled;
	}

	void disableCancelButton() {
		SwingUtilities.invokeLater(new CancelButtonDisabler());
	}

	private final class CancelButtonDisabler implements Runnable {
		public void run() {
			try {
				cancelButton.setEnabled(false);
			} catch (Throwable e) {
               getApp().exception(e, false);
			}
		}
	}

    public WIButton getNextButton() {
        return null;
    }

	private class StatusCancelAction extends DefaultCancelAction {
		public StatusCancelAction(InstWizard app) {
			super(app);
		}
	
		public int execute() {
			// pause the installation process
			pause();
			// DefaultCancelAction will confirm the cancellation
			// for us
			int indicator = super.execute();
			if (indicator == JOptionPane.YES_OPTION) {
				cancel();
				getApp().cancel();
			} else {
				// reset everything
				restart();
			}
			return indicator;
		}
	}
}
