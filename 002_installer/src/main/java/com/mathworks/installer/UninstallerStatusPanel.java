/*
 * Shows uninstall progress and runs the uninstall on a background thread. activatePanel brings
 * this panel forward and starts a thread on run(). run() totals the files of the checked products,
 * calls each product's own uninstall class, looked up by name, then removes each product's files
 * through uninstallUtil. completeUninstall then does the final cleanup. The bar goes from 0 to 90
 * through incrementStatusBar as files go, then to fixed steps of 92, 95 and 100. Counters, the bar
 * and its updater are static, so the static helpers share them with the one instance that
 * getInstance hands out.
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
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Implements Runnable so that the panel itself is the body of the worker thread started in
 * activatePanel.
 */
final class UninstallerStatusPanel extends InstallerPanel implements
		Runnable {
	private static UninstallerStatusPanel ourInstance = null;
	/**
	 * Static so that the static UpdateProgress path can reach the bar without an instance.
	 */
	private static final MJProgressBar statusBar = new MJProgressBar();
	private final MJButton finishButton = new MJButton(myRes
			.getString("button.finish"));
	private final MJButton cancelButton;
	private final InstallerTextLabel theLowerText;
	private final InstallerTextLabel CopyLabel;
	/**
	 * One shared Runnable for every update: each UpdateProgress overwrites its value before
	 * posting, so pending posts all show the latest value.
	 */
	private static final StatusUpdater statusUpdater = new StatusUpdater();
	/**
	 * Sum of the file counts from prepareStatus; used as the divisor in incrementStatusBar.
	 */
	private static int fTotalFilesToBeUninstalled;
	private static int fFilesRemovedSoFar = 0;
	/**
	 * Set when a checked product's normalized name equals "matlab" in any case; gates the
	 * registry, preference and directory cleanup in completeUninstall.
	 */
	private static boolean removeML = false;
	private Thread fThread;
	private boolean suspended = false;

	/**
	 * Synchronized so that first calls from more than one thread still create a single instance.
	 */
	static synchronized UninstallerStatusPanel getInstance() {
		if (ourInstance == null) {
			ourInstance = new UninstallerStatusPanel();
		}
		return ourInstance;
	}
	private UninstallerStatusPanel() {
		super(myRes.getString("uninstall.status"));
		this.setLayout(
				new BorderLayout());
		ButtonListener listener = new ButtonListener();
		final MJLabel label = createImage();
		CopyLabel = new InstallerTextLabel("");
		statusBar.setStringPainted(true);
		theLowerText = new InstallerTextLabel(myRes
				.getString("uninstall.complete"));
		theLowerText.setVisible(false);
		finishButton.setName(myRes.getString("uninstall.status.finish"));
		finishButton.setActionCommand("finish");
		finishButton.addActionListener(listener);
		finishButton.setVisible(false);
		cancelButton = new MJButton(myRes.getString("button.cancel"));
		cancelButton.setName(myRes.getString("uninstall.status.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(listener);
		this.getAccessibleContext().setAccessibleName(
				myRes.getString("uninstall.status.accessible"));
		// Null layout: each child is placed by the setBounds calls below, so a new child needs its
		// own setBounds or it stays invisible at zero size.
		MJPanel panel = new MJPanel(null);
		panel.add(label);
		panel.add(CopyLabel);
		panel.add(statusBar);
		panel.add(theLowerText);
		this.add(panel, "Center");
		MJPanel buttonPanel = new MJPanel(new GridBagLayout());
		this.add(buttonPanel, "South");
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.0D;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(SPACE, 0, SPACE,
				SPACE);
		buttonPanel.add(this.cancelButton, constraints);
		// The same constraints object is reused, so only the column and insets change: finish goes
		// left of cancel, with a right inset of 150 scaled units.
		constraints.gridx = 0;
		constraints.insets = new Insets(SPACE, 0, SPACE,
				sizeConverter.getSize(150));
		buttonPanel.add(this.finishButton, constraints);
		
		// Every coordinate passes through sizeConverter, so the fixed layout scales together.
		label.setBounds(sizeConverter.getSize(10),
				sizeConverter.getSize(10),
				sizeConverter.getSize(230),
				sizeConverter.getSize(238));
		
		CopyLabel.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(10),
				sizeConverter.getSize(283),
				sizeConverter.getSize(17));
		
		statusBar.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(37),
				sizeConverter.getSize(283),
				sizeConverter.getSize(30));
		
		theLowerText.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(77),
				sizeConverter.getSize(283),
				sizeConverter.getSize(171));
		
		this.focusTraversalPolicy.setComponentAfter(cancelButton, finishButton);

		this.setDefaults(this.finishButton , this.cancelButton,
				myRes.getString("uninstall.status.title"));

	}
	/**
	 * Each call starts a new worker thread, so the slow removal work runs off the Swing event
	 * thread.
	 */
	void activatePanel() {
		InstallerCardPanel.getInstance().selectPanel(this);
		this.fThread = new Thread(this);
		this.fThread.start();
	}
	public void run() {
		ArrayList checkedProductNames = UninstallerPanel.getInstance()
				.getCheckedProducts();

		try {
			fThread.sleep(5);
		} catch (Throwable ex) {
			MessageBox.exception(ex);
		}

		prepareStatus();

		CopyLabel.setText(myRes.getString("uninstall.preparing"));

		// First pass: spaces and hyphens become underscores to form a class name. For example,
		// "Signal Processing-Toolbox" becomes com.mathworks.installer.Signal_Processing_Toolbox.
		for (int i = 0; i < checkedProductNames.size(); i++) {

			String product = checkedProductNames.get(i).toString();
			product = product.replace(' ', '_').replace('-', '_');

			if (product != null) {
				if (product.equalsIgnoreCase("matlab")) {
					removeML = true;
				}

				// Run the product's own uninstall step if it has a class;
				// products without one are skipped silently
				try {
					Class prodClass = Class
							.forName("com.mathworks.installer." + product);

					// A failed cast is swallowed like a missing class, so one product's failure
					// does not stop the loop.
					MathworksProduct classObject = (MathworksProduct) prodClass
							.newInstance();
					classObject.uninstall();

				} catch (Throwable e) {
				}

			}
		}

		// Second pass uses the names as shown to the user, not the normalized ones, both for the
		// label and for uninstallUtil.
		for (int i = 0; i < checkedProductNames.size(); i++) {
			String productname = (String) checkedProductNames.get(i);

			if (productname != null) {
				CopyLabel.setText(myRes
						.getString("uninstall.removing")
						+ " " + productname);
				uninstallUtil.uninstallProduct(productname, true);
			}
		}

		// In non-interactive mode completeUninstall may call Installer.doneNow before the button
		// swap below runs.
		completeUninstall();
		getInstance().getAccessibleContext().setAccessibleName(
				myRes.getString("uninstall.status.final.accessible"));
		CopyLabel.setText(myRes.getString("uninstall.complete"));
		this.cancelButton.setVisible(false);
		theLowerText.setVisible(true);
		this.finishButton.setVisible(true);
	}
	/**
	 * Runs the fixed tail of the uninstall in order: mark 92, do MATLAB-only cleanup, mark 95,
	 * prune empty directories, regenerate the path definition, mark 100, then save the installed
	 * list.
	 */
	private void completeUninstall() {

		CopyLabel.setText(myRes.getString("uninstall.completing"));

		UpdateProgress(92);

		/*
		 * If ml was being uninstalled
		 */
		if (removeML) {

			// Order matters: deleteUninstallerIfRemote may delete the destination itself, which is
			// why trashEmptyDirs returns early when the directory cannot be listed.
			uninstallDongle();
			UpdateRegistry();
			DeletePreferenceFiles();
			removeEmptyWorkDir();
			deleteUninstallerIfRemote();

		}

		UpdateProgress(95);

		trashEmptyDirs(util.getDestinationPath());
		pathdef.generatePathdef();

		UpdateProgress(100);

		// Persists the installed-products list after the removals so that it no longer lists the
		// removed files.
		Installer.getInstalledList().updateFile();
		CopyLabel.setText(myRes.getString("uninstall.complete"));

		theLowerText.setText( myRes.getString("uninstall.remaining")
				+ " "
				+ util.getDestinationPath()
				+ myRes.getString("uninstall.remaining1"));
		theLowerText.setVisible(true);
		
		// Enabling the finish button is posted to the event thread; the 100 ms sleep gives that
		// post time to run before exit.
		try {
			SwingUtilities.invokeLater(new FinishButtonEnabler());
			Thread.sleep(100);
		} catch (Throwable ex) {
			MessageBox.exception(ex);
		}
		
		util.debugLevelZero(myRes.getString("uninstall.complete"));
		
		// Without a user, waits the configured timeout and then ends the installer, standing in
		// for a press of finish.
		if (! util.isInteractive()) {

			try {
				Thread.sleep(silent.getTimeOut());
			} catch (Throwable ex) {
				MessageBox.exception(ex);
			}
			
			
			Installer.doneNow();

		}
	}
	/**
	 * Runs on the event thread through invokeLater in completeUninstall.
	 */
	private final class FinishButtonEnabler implements Runnable {
		
		public void run() {
			
			finishButton.setEnabled(true);
			finishButton.requestFocus();
		}
	}

	/**
	 * Acts only when DongleDriverExists returns 0. reply starts at 0, so non-interactive runs
	 * remove the drivers without asking; interactive runs remove them only when the dialog reply
	 * is 0.
	 */
	private static void uninstallDongle() { 
		
                //if HASP drivers were installed and need to be uinstalled
              
                if ( 0 == mwinstall.DongleDriverExists()) {
                		int reply = 0;
                		MessageBox questionBox = MessageBox
                		.questionAlert(myRes.getString("uninstall.dongle.title"),
                				myRes.getString("uninstall.dongle.haspmessage"),
                				0);
                		if (util.isInteractive()) {
                		reply = questionBox.getReply();
                		}
                    
                    if (reply == 0) {
                        //log entry
                        util.debugLevelZero("Removing HASP Drivers.\n");
                         mwinstall.RemoveHASPDrivers();
                    }
                }
      }

	/**
	 * For the m, mat, p, mdl and fig types, deletes the extension key and the type key only when
	 * the registered value contains this destination path. For example, "c:\matlab7\" matches
	 * "C:\MATLAB7\bin\win32\matlab.exe". The Applications and uninstall entries are deleted
	 * without any check.
	 */
	private static void UpdateRegistry() {
		String destPath = util.getDestinationPath();
		// Lowercased once here, and each registry value is lowercased before indexOf, so the
		// containment test ignores case.
		destPath = destPath.toLowerCase();

		RegistryKey RegKey = null;
		String RegValue = null;

		RegKey = new RegistryKey("HKEY_CLASSES_ROOT",
				"mfile\\Shell\\Open\\command");

		// get the Registry Value string for the registered
		// "mfile\\Shell\\Open\\command".
		RegValue = RegKey.getValue();
		if (RegValue != null) {
			// check if the current matlab is associated with the mfile
			if (RegValue.toLowerCase().indexOf(destPath) > -1) {
				util.debugLevelZero(myRes.getString("uninstall.mfile"));
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", ".m");
				RegKey.delete();
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", "mfile");
				RegKey.delete();
			}
		}

		// get the Registry Value string for the registered
		RegKey = new RegistryKey("HKEY_CLASSES_ROOT",
				"matfile\\DefaultIcon");

		// "matfile\\DefaultIcon".
		RegValue = RegKey.getValue();
		if (RegValue != null) {
			// check if the current matlab is associated with the matfile
			if (RegValue.toLowerCase().indexOf(destPath) > -1) {
				util.debugLevelZero(myRes.getString("uninstall.matfile"));
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", ".mat");
				RegKey.delete();
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", "matfile");
				RegKey.delete();
			}
		}

		RegKey = new RegistryKey("HKEY_CLASSES_ROOT",
				"pfile\\DefaultIcon");

		RegValue = RegKey.getValue();
		if (RegValue != null) {
			// check if the current matlab is associated with the pfile
			if (RegValue.toLowerCase().indexOf(destPath) > -1) {
				util.debugLevelZero(myRes.getString("uninstall.pfile"));
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", ".p");
				RegKey.delete();
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", "pfile");
				RegKey.delete();
			}
		}

		// get the Registry Value string for the registered
		RegKey = new RegistryKey("HKEY_CLASSES_ROOT",
				"mdlfile\\DefaultIcon");

		// "mdlfile\\DefaultIcon".
		RegValue = RegKey.getValue();
		if (RegValue != null) {
			// check if the current matlab is associated with the mdlfile
			if (RegValue.toLowerCase().indexOf(destPath) > -1) {
				util.debugLevelZero(myRes.getString("uninstall.mdlfile"));
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", ".mdl");
				RegKey.delete();
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", "mdlfile");
				RegKey.delete();
			}
		}

		// get the Registry Value string for the registered
		RegKey = new RegistryKey("HKEY_CLASSES_ROOT",
				"figfile\\DefaultIcon");

		// "figfile\\DefaultIcon".
		RegValue = RegKey.getValue();
		if (RegValue != null) {
			// check if the current matlab is associated with the figfile
			if (RegValue.toLowerCase().indexOf(destPath) > -1) {
				util.debugLevelZero(myRes.getString("uninstall.figfile"));
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", ".fig");
				RegKey.delete();
				RegKey = new RegistryKey("HKEY_CLASSES_ROOT", "figfile");
				RegKey.delete();
			}
		}

		String matlabDirKey = new String(
				"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\"
						+ "matlab.exe");
		String matlabDir = new RegistryKey(
				"HKEY_LOCAL_MACHINE", matlabDirKey, "Path")
				.getValue();

		// Built by plain concatenation, so it expects destPath to end in a separator:
		// "c:\matlab7\" gives "c:\matlab7\bin\win32".
		String destBinArch = destPath + "bin\\win32";
		if ((matlabDir != null) && matlabDir.equalsIgnoreCase(destBinArch)) {
			RegistryKey regKey = new RegistryKey(
					"HKEY_LOCAL_MACHINE", matlabDirKey);
			util.debugLevelOne(myRes.getString("uninstall.reg")
					+ regKey.getFullKeyName());
			regKey.delete();
		}

		// Unlike the keys above, this key and the next two are deleted with no check of where they
		// point.
		matlabDirKey = new String("Applications\\matlab.exe");

		RegistryKey regKey = new RegistryKey("HKEY_CLASSES_ROOT",
				matlabDirKey);
		util.debugLevelOne(myRes.getString("uninstall.reg")
				+ regKey.getFullKeyName());

		regKey.delete();

		matlabDirKey = new String("Applications\\meditor.exe");
		regKey = new RegistryKey("HKEY_CLASSES_ROOT",
				matlabDirKey);
		util.debugLevelOne(myRes.getString("uninstall.reg")
				+ regKey.getFullKeyName());
		regKey.delete();

		matlabDirKey = new String(
				"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\"
						+ "Uninstall\\MatlabR14");
		regKey = new RegistryKey(
				"HKEY_LOCAL_MACHINE", matlabDirKey);
		util.debugLevelZero(myRes.getString("uninstall.reg")
				+ regKey.getFullKeyName());
		regKey.delete();
	}
	/**
	 * Walks the tree depth-first: deletes empty subdirectories and recurses into non-empty ones,
	 * then deletes path itself if it is now empty. For example, with dest\a\b empty, b goes while
	 * a is pruned, then a goes. The work directory is always kept.
	 */
	private void trashEmptyDirs(String path) {
		File oldFile = new File(path);

		File[] allFiles = oldFile.listFiles();
		// The directory may already be gone, e.g. removed by deleteUninstallerIfRemote
		if (allFiles == null) {
			return;
		}
		String workDir = util.getDestinationPath() + "work";

		for (int i = 0; i < allFiles.length; i++) {
			File currentFile = allFiles[i];

			if (currentFile.isDirectory()) {

				if (currentFile.list().length == 0) {
					if (!currentFile.getAbsolutePath().equalsIgnoreCase(
							workDir)) {
						util.DeleteSingleFile(currentFile);

					}
				} else {
					trashEmptyDirs(currentFile.getAbsolutePath());
				}
			}
		}
		// Listed again after the children are pruned, so a directory that only held empty
		// directories is removed too.
		if (oldFile.list().length == 0) {
			if (!oldFile.getAbsolutePath().equalsIgnoreCase(workDir)) {
				util.DeleteSingleFile(oldFile);
			}
		}
	}
	/**
	 * Runs only when the preferences uninstall was chosen; deletes the R14 folder under the
	 * directory that Win32.GetPrefFilePath fills in.
	 */
	private static void DeletePreferenceFiles() {
		if (uninstallUtil.isPrefsUninstall()) {

			StringBuffer prefBuf = new StringBuffer(260);
			Win32.GetPrefFilePath(prefBuf);
			String prefFilePath = prefBuf.toString();

			prefFilePath = new String(prefFilePath + "\\" + "R"
					+ "14");

			util.debugLevelZero(myRes.getString("uninstall.delete")
					+ prefFilePath);

			util.DeleteDirectory(new File(prefFilePath));
		}
	}
	private static void deleteUninstallerIfRemote() {
		String destination = util.getDestinationPath();
		String source = new String(util.getSourcePath());
		String uninstallerPath = new String(destination + "uninstall\\");

		if (!source.equalsIgnoreCase(uninstallerPath)) {
			util.DeleteDirectory(new File(uninstallerPath));
			File destPath = new File(destination);

			if (destPath.isDirectory()) {
				boolean destEmpty = true;
				String[] fileList = destPath.list();

				for (int x = 0; x < fileList.length; x++) {
					String tempFile = fileList[x];

					// "." and ".." are ignored; any other entry marks the destination as not
					// empty.
					if (!(tempFile.equals(".") || tempFile.equals(".."))) {
						destEmpty = false;
					}
				}

				if (destEmpty == true) {
					String temp = System.getProperty("user.dir");

					// Points user.dir at the source before deleting a destination that is the
					// current user directory.
					if (temp.equalsIgnoreCase(destination)) {
						System.setProperty("user.dir", source);
						
					}

					util.DeleteSingleFile(destPath);
					util.debugLevelZero("Deleted: " + destination);
				}
			}
		}
	}
	/**
	 * The only place that removes the work directory, since trashEmptyDirs always skips it;
	 * removes it only when it is empty.
	 */
	private static void removeEmptyWorkDir() {
		File workDir = new File(util.getDestinationPath() + "work");

		if (workDir.isDirectory()) {
			if (workDir.list().length == 0) {
				util.DeleteSingleFile(workDir);
			}

		}
	}
	/**
	 * Adds to the static total rather than resetting it.
	 */
	private static void prepareStatus() {
		// Enumerate the products to be uninstalled and how many files there
		// are for each product.
		ArrayList checkedProducts = UninstallerPanel.getInstance()
				.getCheckedProducts();

		for (int i = 0; i < checkedProducts.size(); i++) {
			ArrayList productFiles = Installer.getInstalledList()
					.getFilesForProduct(
							(String) checkedProducts.get(i));
			fTotalFilesToBeUninstalled += productFiles.size();
		}
	}
	/**
	 * Scales files removed onto 0 to 90 and leaves 90 to 100 for completeUninstall. For example,
	 * 45 of 300 gives 90*45/300 = 13. The multiplication comes first so that integer division does
	 * not floor every step to 0. The clamp covers more removals than were counted.
	 */
	static void incrementStatusBar() {
		fFilesRemovedSoFar++;

		int progress = (90 * fFilesRemovedSoFar) / fTotalFilesToBeUninstalled;

		// Make sure we don't exceed max
		if (progress > 90)
			progress = 90;

		UpdateProgress(progress);
	}
	/**
	 * Stores the value first, then posts the shared updater so that the bar changes on the Swing
	 * event thread.
	 */
	private static void UpdateProgress(int progress) {
		statusUpdater.updateValue(progress);

		try {
			SwingUtilities.invokeLater(statusUpdater);
		} catch (Throwable ex) {
			MessageBox.exception(ex);
		}
	}
	private static final class StatusUpdater implements Runnable {
		int value;
		private final void updateValue(int value) {
			this.value = value;
		}
		public final void run() {
			statusBar.setValue(value);
		}
	}
	/**
	 * "cancel" quits through the Uninstaller; "finish" ends the installer, as a timed-out
	 * non-interactive run does.
	 */
	private static final class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			if (command.equals("cancel")) {
				Uninstaller.getInstance().doQuit();
			} else if (command.equals("finish")) {
				Installer.doneNow();
			}
		}
	}
	/**
	 * The finish button serves as this panel's next button.
	 */
	public MJButton getNextButton() {
		return finishButton;
	}

	void pause() {
		suspended = true;
	}
	/**
	 * Clears the flag and wakes every thread waiting on this panel; notifyAll needs the monitor,
	 * hence the synchronized block.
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
	
}
