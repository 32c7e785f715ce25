/*
 * Shows uninstall progress and does the uninstall on a worker thread that activatePanel starts.
 * run totals the files of the checked products, loads each product's class by name and calls its
 * uninstall, then removes each product from the installed list, and finally completeUninstall does
 * the cleanup that moves the bar from 92 to 100 percent. Static counters shared with
 * incrementStatusBar map removed files onto the first 90 percent. Progress values reach the Swing
 * event thread through the ProgressUpdater runnable, and the finish and cancel buttons are handled
 * by ButtonListener.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Single shared panel that is also the Runnable whose run method performs the uninstall.
 */
final class UninstallerStatusPanel extends InstallerPanel implements Runnable {
	/**
	 * Created lazily by getInstance on first use.
	 */
	private static UninstallerStatusPanel ourInstance;

	private final MJButton finishButton = new MJButton(myRes
			.getString("button.finish"));

	private final MJButton cancelButton;

	/**
	 * Static, so one label serves every instance; it stays hidden until run finishes and then
	 * shows the remaining-files message.
	 */
	private final static InstallerTextLabel theLowerText = new InstallerTextLabel(); // turns visible
																					 // after
																					 // completion of
																					 // uninstall.

	private final InstallerTextLabel CopyLabel; // "copying..."

	/**
	 * Static so that the static UpdateProgress and incrementStatusBar can reach the bar without an
	 * instance.
	 */
	private final static ProgressUpdater progressUpdater = new ProgressUpdater();

	/**
	 * Holds the last value passed to UpdateProgress; the local variable in incrementStatusBar
	 * shadows it.
	 */
	private static int percent = 0;

	private Thread fThread;

	private boolean suspended = false;
    
	/**
	 * Divisor for incrementStatusBar; prepareStatus adds each checked product's file count to its
	 * current value rather than assigning it.
	 */
	private static int fTotalFilesToBeUninstalled;

	/**
	 * Counts calls to incrementStatusBar.
	 */
	private static int fFilesRemovedSoFar = 0;

	/**
	 * Set by run when a checked product is named "matlab" in any case; it gates the MATLAB-only
	 * cleanup in completeUninstall.
	 */
	private static boolean removeML = false ; //Keep track if it is ML being uninstalled
    
	/**
	 * Synchronized so that concurrent first calls still share one instance.
	 */
	static synchronized UninstallerStatusPanel getInstance() {
		if (ourInstance == null) {
			ourInstance = new UninstallerStatusPanel();
		}
		return ourInstance;
	}

	/**
	 * Builds a null-layout main panel whose children are placed with absolute bounds scaled by
	 * sizeConverter, plus a button row below it.
	 */
	private UninstallerStatusPanel() {
		super(myRes.getString("uninstall.status"));

		setLayout(new BorderLayout());

		final ButtonListener listener = new ButtonListener();

		final MJLabel imageLabel = createImage();

		CopyLabel = new InstallerTextLabel(""); // reset through run()
		theLowerText.setVisible(false);

		// Makes the bar draw its percentage text.
		progressUpdater.progressBar.setStringPainted(true);
		// Set the initial state of the button
		finishButton.setName(myRes.getString("uninstall.status.finish"));
		finishButton.setActionCommand("finish");
		finishButton.addActionListener(listener);
		// Finish stays hidden until run reaches the end.
		finishButton.setVisible(false);

		cancelButton = new MJButton(myRes.getString("button.cancel"));
		cancelButton.setName(myRes.getString("uninstall.status.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(listener);
		getAccessibleContext().setAccessibleName(
			myRes.getString("uninstall.status.accessible"));

		// A null layout means every child needs the setBounds calls further down, or it is not
		// shown.
		MJPanel mainPanel = new MJPanel(null); 
		mainPanel.add(imageLabel); 
		mainPanel.add(CopyLabel); 
		mainPanel.add(progressUpdater.progressBar);
		mainPanel.add(theLowerText);
		add(mainPanel, BorderLayout.CENTER);

		final MJPanel buttonPanel = new MJPanel(new GridBagLayout());
		add(buttonPanel, BorderLayout.SOUTH);
		final GridBagConstraints constraints = new GridBagConstraints();
		// Cancel sits in column 1, pushed to the right edge by weightx and the EAST anchor.
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(SPACE, 0, SPACE, InstallerPanel.SPACE);

		buttonPanel.add(cancelButton, constraints);

		constraints.gridx = 0;
		// Finish takes column 0; its scaled right inset of 150 keeps it well apart from Cancel.
		constraints.insets = new Insets(SPACE, 0, SPACE, sizeConverter.getSize(150));
		buttonPanel.add(finishButton, constraints);

		// The image on the left
		imageLabel.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10),
			sizeConverter.getSize(230), sizeConverter.getSize(238));
		// The label with text to update
		CopyLabel.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10),
			sizeConverter.getSize(283), sizeConverter.getSize(17));

		// Here is the progress bar
		progressUpdater.progressBar.setBounds(sizeConverter.getSize(250),
			sizeConverter.getSize(37), sizeConverter.getSize(283), sizeConverter.getSize(30));
		// And the lower part
		theLowerText.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(77),
			sizeConverter.getSize(283), sizeConverter.getSize(171));

		// Tab moves from Cancel to Finish.
		focusTraversalPolicy.setComponentAfter(cancelButton, finishButton);
		setDefaults(finishButton, cancelButton, myRes.getString("status.title"));

	} // UninstallerStatusPanel()

	/**
	 * Shows the panel, then starts a new worker thread on every call, so each activation runs the
	 * uninstall again.
	 */
	void activatePanel() {
		InstallerCardPanel.getInstance().selectPanel(this);
		fDialog.getAccessibleContext().setAccessibleName(
			myRes.getString("uninstall.status.accessible"));
		fThread = new Thread(this);
		fThread.start();
	} // activatePanel()

	public void run() { // do the actual uninstall here
		// Checked products are read once here and again inside prepareStatus.
		final ArrayList checkedProducts = UninstallerPanel.getInstance().getCheckedProducts();

		try {
			Thread.sleep(5);
		} catch (final Throwable t) {
			MessageBox.exception(t);
		}
		prepareStatus();
		CopyLabel.setText(myRes.getString("uninstall.preparing"));
		int i;
		for (i = 0; i < checkedProducts.size(); i++) {
			// Spaces and hyphens become underscores to form a class name, so "Signal
			// Processing-Toolbox" is looked up as
			// com.mathworks.installer.Signal_Processing_Toolbox.
			final String selectedProduct = checkedProducts.get(i).toString();
			// This was our convention of making a package. Lets hope this did'nt
			// change
			final String productName = selectedProduct.replace(' ', '_').replace('-', '_');

			if (productName != null) {
                                if (productName.equalsIgnoreCase ("matlab"))
                                    removeML=true;
                                    
				// Any Throwable, whether from a missing class, a failed cast to MathworksProduct
				// or a failed instantiation, skips that product silently.
				try {
					Class cls = Class.forName("com.mathworks.installer." + productName);
					final MathworksProduct product = (MathworksProduct) (cls.newInstance());
					// If we get here, the subpackage is present and has required
					// methods. We can do the actual work
					try {
						// Called before the static InstalledList lookup, the same pattern used in
						// prepareStatus and completeUninstall.
						Installer.getInstalledList(); 
						product.uninstall(InstalledList.getVersionOfProduct(selectedProduct));
					} catch (Throwable t) {
						// A failing product uninstall also just moves on to the next product.
						continue;
					}
				} catch (Throwable t) {
					// Class for the product to be removed not found .This is NOT an error ...
					continue;
				}
			}
		}// for
                
		// Removing the listed products from the currently installed products file
                for (i = 0; i < checkedProducts.size(); i++) {
                    // The second pass casts each entry to String, while the first pass used
                    // toString, so entries here must really be Strings.
                    final String productName = (String) checkedProducts.get(i);
                    if (productName != null) {
                            CopyLabel.setText(myRes.getString("uninstall.removing") + " " + productName);
                            uninstallUtil.uninstallProduct(productName, true);
 		    }
		}
        
		// In silent mode without wait, completeUninstall calls Installer.doneNow before returning,
		// and run then still goes on to the final UI changes.
		completeUninstall();

		// DONE
		getInstance().getAccessibleContext().setAccessibleName(
			myRes.getString("uninstall.status.final.accessible"));
		// Screen reader goes "We are done !!"
		cancelButton.setVisible(false);
		// Swaps the cancel button for the finish button and the result text.
		theLowerText.setVisible(true);
		finishButton.setVisible(true);

		CopyLabel.setText(myRes.getString("uninstall.complete"));
		// The destination path fills argument {0} of the uninstall.remaining pattern.
		final Object[] messageArgs = { util.getDestinationPath() };
		theLowerText.setText(new MessageFormat(myRes.getString("uninstall.remaining"))
			.format(messageArgs));

		finishButton.requestFocus();
	} // run()

	/**
	 * Posted to the event thread so that enabling and focusing Finish happens there.
	 */
	private final class FinishButtonEnabler implements java.lang.Runnable {
		public void run() {
			finishButton.setEnabled(true);
			finishButton.requestFocus();
		}
	}

	/**
	 * Cleanup runs in a fixed order: MATLAB-only removal, then empty directories, then pathdef,
	 * then writing the installed list. The bar is set to 92, 95 and 100 along the way.
	 */
	private void completeUninstall() {
		CopyLabel.setText(myRes.getString("uninstall.completing"));
		// 92 is above the 90 percent cap of incrementStatusBar, so this step always shows as
		// progress.
		UpdateProgress(92); // progress bar to start at (current value %) 92%
		// Remove matlab-exclusive products
		if ( removeML ) {		
			uninstallDongle();
			UpdateRegistry();
			DeletePreferenceFiles();
			// The destination path is concatenated directly, so it is expected to end with a
			// separator. File.delete removes "work" only if it is empty, and its result is
			// ignored.
			new File(util.getDestinationPath() + "work").delete();
			new File(util.getDestinationPath() + "toolbox\\local\\pathdef.m").delete();
			deleteUninstallerIfRemote();
		}

		UpdateProgress(95);

		Installer.getInstalledList();
		// Directories emptied by the product removals go first, before pathdef is regenerated.
		InstalledList.deleteEmptyDirs();
		// use this opportunity to write pathdef here
		pathdef.generatePathdef();
		UpdateProgress(100);
		final InstalledList list = Installer.getInstalledList();
		list.updateFile();
		// Polls every 100 ms until the installed-list file has been written, and ignores
		// interruptions.
		while (list.isWriting()) {
			try {
				Thread.sleep(100);
			} catch (final Exception e) {
			}
		}
		CopyLabel.setText(myRes.getString("uninstall.complete"));

		try {
			SwingUtilities.invokeLater(new FinishButtonEnabler());
			// The short sleep gives the event thread time to run the enabler before logging and
			// shutdown.
			Thread.sleep(100);
		} catch (final Throwable t) {
			MessageBox.exception(t);
		}
		util.debugLevelZero(myRes.getString("uninstall.complete"));
		// Non-interactive runs without wait pause for the silent timeout and then end the
		// installer.
		if (!util.isInteractive()) {
			if (!util.getWait()) {
				try {
					Thread.sleep(silent.getTimeOut());
				} catch (final Throwable t) {
					MessageBox.exception(t);
				}
				Installer.doneNow();
				return;
			}
		}
	}

	/**
	 * Acts only when DongleDriverExists returns 0. The answer starts at 0, meaning remove, and
	 * only an interactive reply can change it, so silent runs always remove the HASP drivers.
	 */
	private static void uninstallDongle() {
		int reshasp = mwinstall.DongleDriverExists();
		if (reshasp == 0) {
			int nochoice = 0;

			MessageBox haspquery = MessageBox.questionAlert(myRes
				.getString("uninstall.dongle.title"), myRes
				.getString("uninstall.dongle.haspmessage"), nochoice);
			if (util.isInteractive())
				nochoice = haspquery.getReply();
			if (nochoice == 0) {
				util.debugLevelZero("Removing HASP Drivers.\n");
				mwinstall.RemoveHASPDrivers();
			}
		}
	} // uninstallDongle()

	/**
	 * Each file-type block deletes the extension key and its type key only when the type's command
	 * or icon value contains the lowercased destination. For example, a destination of
	 * "c:\matlab\" matched in "c:\matlab\bin\win32\matlab.exe,0" removes ".mat" and "matfile".
	 */
	private static void UpdateRegistry() {
		final String destination = util.getDestinationPath().toLowerCase();
		String value;
		RegistryKey classesroot; // key that is checked
		RegistryKey productroot; // key that is deleted

		String mfileSubkey = "mfile\\Shell\\Open\\command";
		classesroot = new RegistryKey("HKEY_CLASSES_ROOT", mfileSubkey);
		value = classesroot.getValue();
		if (value != null && value.toLowerCase().indexOf(destination) > -1) {
			util.debugLevelZero(myRes.getString("uninstall.mfile"));
			// The mfile association is ours
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", ".m");
			productroot.delete();
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", "mfile");
			productroot.delete();
		}

		mfileSubkey = "matfile\\DefaultIcon";
		classesroot = new RegistryKey("HKEY_CLASSES_ROOT", mfileSubkey);
		value = classesroot.getValue();
		if (value != null && value.toLowerCase().indexOf(destination) > -1) {
			util.debugLevelZero(myRes.getString("uninstall.matfile"));
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", ".mat");
			productroot.delete();
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", "matfile");
			productroot.delete();
		}

		mfileSubkey = "pfile\\DefaultIcon";
		classesroot = new RegistryKey("HKEY_CLASSES_ROOT", mfileSubkey);
		value = classesroot.getValue();
		if (value != null && value.toLowerCase().indexOf(destination) > -1) {
			util.debugLevelZero(myRes.getString("uninstall.pfile"));
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", ".p");
			productroot.delete();
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", "pfile");
			productroot.delete();
		}

		mfileSubkey = "mdlfile\\DefaultIcon";
		classesroot = new RegistryKey("HKEY_CLASSES_ROOT", mfileSubkey);
		value = classesroot.getValue();
		if (value != null && value.toLowerCase().indexOf(destination) > -1) {
			util.debugLevelZero(myRes.getString("uninstall.mdlfile"));
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", ".mdl");
			productroot.delete();
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", "mdlfile");
			productroot.delete();
		}

		mfileSubkey = "figfile\\DefaultIcon";
		classesroot = new RegistryKey("HKEY_CLASSES_ROOT", mfileSubkey);
		value = classesroot.getValue();
		if (value != null && value.toLowerCase().indexOf(destination) > -1) {
			util.debugLevelZero(myRes.getString("uninstall.figfile"));
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", ".fig");
			productroot.delete();
			productroot = new RegistryKey("HKEY_CLASSES_ROOT", "figfile");
			productroot.delete();
		}

		String appPathStr = new String(
			"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe");
		//Check if the subkey is ours. If so delete the entire key
		RegistryKey appPathRegistryKey = new RegistryKey("HKEY_LOCAL_MACHINE",
			appPathStr);
		value = appPathRegistryKey.getValue();
		// The App Paths key is removed only on an exact, case-insensitive match with destination +
		// bin\win32\matlab.exe.
		if ((value != null)
			&& (value.equalsIgnoreCase(new StringBuffer(destination).append(
				"bin\\win32\\matlab.exe").toString()))) {
			util.debugLevelOne(new StringBuffer(myRes.getString("uninstall.reg")).append(
				appPathRegistryKey.getFullKeyName()).toString());
			appPathRegistryKey.delete();
		}

		// Remove the application registrations
		String applName = new String("Applications\\matlab.exe");
		RegistryKey aplRegKey = new RegistryKey("HKEY_CLASSES_ROOT", applName);
		util.debugLevelOne(new StringBuffer(myRes.getString("uninstall.reg")).append(
			aplRegKey.getFullKeyName()).toString());
		aplRegKey.delete();

		applName = new String("Applications\\meditor.exe");
		aplRegKey = new RegistryKey("HKEY_CLASSES_ROOT", applName);
		util.debugLevelOne(new StringBuffer(myRes.getString("uninstall.reg")).append(
			aplRegKey.getFullKeyName()).toString());
		aplRegKey.delete();

		// The uninstall entry name is MatlabR followed by the extended release string.
		String unInstName = new String("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\"
			+ "Uninstall\\MatlabR" + util.getExtendedRelease());
		RegistryKey uninstRegKey = new RegistryKey("HKEY_LOCAL_MACHINE", unInstName);
		util.debugLevelZero(new StringBuffer(myRes.getString("uninstall.reg")).append(
			uninstRegKey.getFullKeyName()).toString());
		uninstRegKey.delete();

		//Delete the MATLABROOT key if it matches our value
		String subKey = new StringBuffer("SOFTWARE\\MathWorks\\MATLAB\\").append(
			displayArray.getInstance().getSelectedMatlabVersion()).toString();
		// Reads the MATLABROOT value under the version picked in displayArray, and deletes it only
		// when it equals the destination path, ignoring case.
		RegistryKey matlabRoot = new RegistryKey("HKEY_LOCAL_MACHINE", subKey,
			"MATLABROOT");
		value = matlabRoot.getValue();
		if (value != null && value.equalsIgnoreCase(util.getDestinationPath()))
			matlabRoot.delete();
	}// UpdateRegistry()

	/**
	 * Runs only when a preference uninstall was requested. It fills a 260-character buffer with
	 * the preference folder, appends \R14, and deletes that whole directory.
	 */
	private static void DeletePreferenceFiles() {
		if (uninstallUtil.isPrefsUninstall()) {
			StringBuffer loc = new StringBuffer(260);
			Win32.GetPrefFilePath(loc);
			String locS = new String(loc.toString() + "\\R" + "14");
			util.debugLevelZero(new StringBuffer(myRes.getString("uninstall.delete")).append(locS)
				.toString());
			util.DeleteDirectory(new File(locS));
		}
	}

	private static void deleteUninstallerIfRemote() {
		
		final String destination = util.getDestinationPath();
		String sysdir = new String(util.getSourcePath()); // to prevent func return
														   // being modified
		final String uninstalldir = new String(destination + "uninstall\\");
		if (!sysdir.equalsIgnoreCase(uninstalldir)) { // do this if we were not running
													   // from local dir
			util.DeleteDirectory(new File(uninstalldir));

			File matdir = new File(destination);
			if (matdir.isDirectory()) {
				// can only delete dir if it's empty
				boolean isempty = true;
				// first check if we in fact must delete.

				String[] files = matdir.list();
				// Any entry other than "." or ".." counts as content, which keeps the destination
				// directory in place.
				for (int i = 0; i < files.length; i++) {
					String currfile = files[i];
					if (!currfile.equals(".") && !currfile.equals(".."))
						isempty = false;
				}

				if (isempty == true) {
					// if the session is in destination
					if (System.getProperty("user.dir").equalsIgnoreCase(destination))
						System.setProperty("user.dir", sysdir);

					util.DeleteSingleFile(matdir);
					util.debugLevelZero("Deleted: " + destination);
				}// if isempty
			}// if matdir.isdir
		}// if not our local source directory
	}// deleteuninstallerifremote()

	/**
	 * Adds up the installed-file counts of every checked product to set the divisor used by
	 * incrementStatusBar.
	 */
	private static void prepareStatus() {
		final ArrayList checkedProducts = UninstallerPanel.getInstance()
			.getCheckedProducts();
		int i;
		for (i = 0; i < checkedProducts.size(); i++) {
			final int temp = fTotalFilesToBeUninstalled;
			Installer.getInstalledList();
			fTotalFilesToBeUninstalled = temp
				+ InstalledList.getFilesForProduct((String) checkedProducts.get(i)).size();
		}
	} // prepareStatus

	/**
	 * Maps removed files onto 0 to 90 percent, multiplying before dividing to keep integer
	 * precision. For example, 45 of 150 files gives 45*90/150 = 27, and the cap keeps extra calls
	 * at 90.
	 */
	static void incrementStatusBar() {
		fFilesRemovedSoFar++;
		int percent = (fFilesRemovedSoFar * 90) / fTotalFilesToBeUninstalled;
		if (percent > 90)
			percent = 90;
		UpdateProgress(percent);
	} // incrementStatusBar()

	/**
	 * Stores the value and posts the shared updater. If several posts are queued, each one reads
	 * the latest stored value.
	 */
	private static void UpdateProgress(int percent) {
		UninstallerStatusPanel.percent = percent;
		progressUpdater.updateValue(percent);
		try {
			SwingUtilities.invokeLater(progressUpdater);
		} catch (final Throwable t) {
			MessageBox.exception(t);
		}
	} // UpdateProgress()

	/**
	 * Written by the worker thread through updateValue and read on the event thread in run.
	 */
	private final static class ProgressUpdater implements java.lang.Runnable {
		final MJProgressBar progressBar;

		final String text;

		int value;

		long lastRead;

		{
			progressBar = new MJProgressBar();
			text = myRes.getString("status.title1");
			lastRead = System.currentTimeMillis();
		}

		private final void updateValue(final int value) {
			this.value = value;
		}

		public final void run() {
			// Only moves forward: getPercentComplete returns a fraction, which is scaled to
			// percent here, so a lower or equal value is ignored. The dialog title becomes the
			// number followed by the status.title1 text.
			if (value > progressBar.getPercentComplete() * 100) {
				fDialog.setTitle(value + text);
				progressBar.setValue(value);
				final long thisRead = System.currentTimeMillis();
				// 5 sec since last update
				if ((thisRead - lastRead) >= 5000) {
					fDialog.getAccessibleContext().setAccessibleName(value + "%");
					lastRead = thisRead;
				}
			}
		}
	}

	/**
	 * Cancel quits through Uninstaller after making sure its instance exists; Finish ends the
	 * installer.
	 */
	private final static class ButtonListener implements ActionListener {
		public void actionPerformed(final ActionEvent evt) { // button finish and cancel actions
																// here
			final String command = evt.getActionCommand();
			if (command.equals("cancel")) {
				Uninstaller.getInstance(); // make sure it's allocated
				Uninstaller.doQuit();
			} else if (command.equals("finish")) {
				Installer.doneNow();
			} // "finish"
		} // actionPerformed()
	} // ButtonListener

	/**
	 * Finish acts as this panel's next button.
	 */
	public MJButton getNextButton() {
		return finishButton;
	}

	void pause() {
		suspended = true;
	}

	/**
	 * Clears the flag and wakes any thread waiting on this panel's monitor.
	 */
	void restart() {
		suspended = false;
		synchronized (this) {
			notifyAll();
		}
	}

	boolean isSuspended() {
		return suspended;
	}
} // UninstallerStatusPanel
