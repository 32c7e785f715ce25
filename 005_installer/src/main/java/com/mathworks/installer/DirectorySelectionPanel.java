/*
 * Wizard page where the user chooses the installation folder. The text field, Browse and Reset all
 * feed updateDestination, which stores the path in the shared util object, refreshes the
 * free-space and required-space labels and resets the installed list. The panel is a lazily
 * created singleton bound to the Installer instance. Pressing Next scans the destination's
 * archives folder, then runs checkDestination, a chain of checks that each show an error dialog
 * and return false. Only a destination that passes every check moves forward to the license,
 * confirmation or product-selection page; otherwise a non-interactive run cancels the wizard
 * unless util.getWait() is set.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class DirectorySelectionPanel extends InstallerPanel {
	/**
	 * Editable destination path. Its document listener passes every edit to updateDestination with
	 * updateField false, so typing never rewrites the field itself.
	 */
	private final JTextField fDestinationField = WISwingComponentFactory.createTextField();
	/**
	 * Free space on the destination, filled in by updateDestination.
	 */
	private final WILabel fAvailableLabel = new WILabel(false);
	/**
	 * Space the current product selection needs, filled in by updateDestination.
	 */
	private final WILabel fProductSpaceLabel = new WILabel(false);
	/**
	 * Assigned at the end of the constructor, made the panel's default button and exposed through
	 * getNextButton.
	 */
	private WIButton fNextButton;
	/**
	 * A single listener instance is kept so updateDestination can detach and reattach exactly this
	 * listener around programmatic setText calls.
	 */
	private final DestFieldListener fDestFieldListener = new DestFieldListener();

	// This is an initialization-on-demand holder class for the (lazy) thread-safe
	// singleton idiom
	private static class LazyHolder {
		/**
		 * Built on the first getInstance call. The constructor reads the wizard's resources and
		 * util's destination path, so Installer.getInstance() must already return a usable wizard
		 * by then.
		 */
		static final DirectorySelectionPanel instance = new DirectorySelectionPanel(Installer.getInstance());
	}

	public static DirectorySelectionPanel getInstance() {
		return LazyHolder.instance;
	}

	private DirectorySelectionPanel(InstWizard wizard) {
		super(wizard, wizard.getResources().getString("directory.title"));

		WIResourceBundle resources = getResources();

		WIButtonFactory factory = wizard.getButtonFactory();
		WIButton backB = factory.createBackButton(new DefaultBackAction(this));
		WIButton nextB = factory.createNextButton(new NextAction());
		WIButton cancelB = factory.createCancelButton();
		WIButton browseB = factory.createBrowseButton(new BrowseAction());
		// The mnemonic is the hashCode of the resource string. For a one-character string such as
		// "R" that equals its char code, 82.
		WIButton resetB = factory.createButton(resources.getString("button.reset"),
				resources.getString("button.reset.mnemonic").hashCode(), new ResetAction());
		WIButton helpB = factory.createHelpButton(
				new InstallerHelpAction(resources.getString("help.folder"), resources.getString("help.folder.network")));

		// Holds the two space labels side by side in one row, each with equal horizontal weight.
		JPanel available = new JPanel(new GridBagLayout());
		GridBagConstraints cons3 = new GridBagConstraints();
		cons3.fill = GridBagConstraints.HORIZONTAL;
		cons3.weightx = 1.0;
		available.add(fAvailableLabel, cons3);
		available.add(fProductSpaceLabel, cons3);

		String str = resources.getString("product.enum1");
		WILabel productLabel = new WILabel(str);
		productLabel.setFont(getBoldFont());

		WILabel label = new WILabel(resources.getString("product.label"));

		// The field starts from the path util already holds.
		String defaultPath = util.getDestinationPath();

		fDestinationField.setText(defaultPath);
		Insets textfieldinsets = getTextfieldinsets();
		fDestinationField.setMargin(textfieldinsets);
		// The listener is attached after the initial setText, so filling the field here does not
		// call updateDestination.
		fDestinationField.getDocument().addDocumentListener(fDestFieldListener);
		// Screen readers announce the field using the bold heading text.
		fDestinationField.getAccessibleContext().setAccessibleName(productLabel.getText());

		add(layoutButtons(new WIButton[] { backB, nextB }, new WIButton[] { cancelB, helpB }), BorderLayout.SOUTH);

		JPanel main = new JPanel(new GridBagLayout());

		// The small gap is half the standard one with integer division, so a space of 11 gives 5.
		int larger = getSpace();
		int smaller = larger / 2;

		add(main, BorderLayout.CENTER);

		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.NORTHWEST;
		int mainImageWidth = getMainImageWidth();
		// The left inset equals the main image width, shifting every row right by that amount.
		cons.insets = new Insets(larger, mainImageWidth, smaller, larger);
		// All content sits in column 1 onward. Rows are: heading 0, prompt 1, field and Browse 2,
		// Reset 3, space labels 4.
		cons.gridx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;

		cons.gridheight = 1;
		cons.gridwidth = 2;
		main.add(productLabel, cons);
		cons.gridy = 1;
		cons.insets = new Insets(smaller, mainImageWidth, smaller, larger);
		main.add(label, cons);

		cons.gridy++;
		// Only the field takes extra width. The Browse button in column 2 gets weight 0 and keeps
		// its preferred size.
		cons.weightx = 1.0;
		cons.gridwidth = 1;
		cons.insets = new Insets(smaller, mainImageWidth, smaller, smaller);
		main.add(fDestinationField, cons);

		cons.gridx = 2;
		cons.weightx = 0.0;
		cons.insets = new Insets(smaller, smaller, smaller, larger);

		main.add(browseB, cons);
		cons.gridx = 1;
		cons.gridy++;
		// Reset spans both columns and is right-aligned without stretching.
		cons.anchor = GridBagConstraints.NORTHEAST;
		cons.fill = GridBagConstraints.NONE;
		cons.gridwidth = 2;

		main.add(resetB, cons);

		cons.anchor = GridBagConstraints.SOUTH;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.gridy++;
		// The last row takes all spare height, and the SOUTH anchor pins the space labels to the
		// bottom of the panel.
		cons.weighty = 1.0;
		cons.insets = new Insets(smaller, mainImageWidth, larger, larger);
		main.add(available, cons);
		fNextButton = nextB;
		// Tab order runs from the path controls to the wizard navigation buttons.
		setFocusOrder(new Component[] { fDestinationField, browseB, resetB, backB, nextB,
				cancelB, helpB });
		setDefaults(fNextButton, fDestinationField, resources.getString("directory.title"));
		// Both inner panels are non-opaque so the page's own background shows through.
		main.setOpaque(false);
		available.setOpaque(false);
	}

	/**
	 * Returns the drive root or UNC share root of the given path, or null if
	 * none can be determined.
	 */
	private static String getRoot(String p) {
		// Returns null for relative paths and short inputs, and callers treat null as an invalid
		// destination.
		String root = null;

		// Two characters or fewer, for example "C:", yield no root.
		if (p.length() > 2) {
			// A drive-letter path such as "C:\apps" gives "C:".
			if (p.charAt(1) == ':') {
				// on windows there might be a ':'
				root = p.substring(0, 2);
			} else {
				String s = p.substring(0, 1);
				// The first character must be the platform separator. For "\\srv\share\dir" the
				// second separator is found at 8 and the third at 14, giving "\\srv\share\". With
				// '/' the same rule turns "/usr/local/x" into "/usr/local/", while "/opt" gives
				// null.
				if (File.separator.equalsIgnoreCase(s)) {
					// might be a UNC pathname
					// find the second \
					int secondSlash = p.indexOf(File.separator, 2);
					if (secondSlash != -1) {
						// if found, find the third one.
						int thirdSlash = p.indexOf(File.separator, secondSlash + 1);
						if (thirdSlash != -1) {
							root = p.substring(0, thirdSlash + 1);
						}
					}
				}
			}
		}

		return root;
	}

	// When the panel is initialized, or potentially made visible...
	@Override
	public void preDisplay() {
		// refresh the field and space labels from the current destination path
		String defaultPath = util.getDestinationPath();
		// Passing true rewrites the field from util without triggering the document listener.
		updateDestination(defaultPath, true);
	}

	public WIButton getNextButton() {
		return fNextButton;
	}

	/**
	 * Insert and remove events pass updateField false. Calling setText inside a document
	 * notification would make Swing reject the mutation.
	 */
	private final class DestFieldListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			String str = fDestinationField.getText();
			updateDestination(str, false);
		}

		public void removeUpdate(DocumentEvent e) {
			String str = fDestinationField.getText();
			updateDestination(str, false);
		}

		/**
		 * Attribute changes do not alter the path text, so they are ignored.
		 */
		public void changedUpdate(DocumentEvent e) {
		}
	}

	private class NextAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// initialize the product container
			Installer.getProductContainer();

			// see if the archives directory exists and if so, searches it for archives
			String destPath = util.getDestinationPath();
			// The folder name is appended with no separator, the same way checkDestination builds
			// the bin paths.
			ProductContainer.findProductItemsIn(new File(destPath + "archives"));

			InstWizard wiz = getApp();

			// A failed check has already shown its own dialog.
			if (checkDestination()) {
				DirectorySelectionPanel directorySelectionPanel = DirectorySelectionPanel.getInstance();
				WIPanel panelToFlipTo;
				// Typical and update installs skip product selection. Network clients go to the
				// license file page first.
				if (util.isTypical() || util.getUpdate()) {
					if (licenseUtil.isNetworkClient()) {
						panelToFlipTo = LicenseFilePanel.getInstance();
					} else {
						panelToFlipTo = ConfirmationPanel.getInstance();
					}
				} else {
					panelToFlipTo = ProductSelectionPanel.getInstance();
				}

				panelToFlipTo.flipForwardTo(directorySelectionPanel);
			} else if (!wiz.isInteractive() && !util.getWait()) {
				// An unattended run that failed validation ends here unless util asks to wait.
				wiz.cancel();
			}
		}

		/**
		 * Forbidden substrings, matched against the lower-cased canonical path.
		 */
		final String[] invalidCharSeq = { "+", "@", "'", "!" };

		/**
		 * The user-facing list shown in the error message. It must match invalidCharSeq.
		 */
		final String invalidCharSeqString = "'+', '@', ''', '!'";

		/**
		 * A path like "c:\r+d\tools" fails on "+". A path ending in the separator followed by
		 * "private" also fails, in any letter case, because the input is already lower-cased.
		 */
		private boolean validPathChars(String myPath) {

			for (String curChar : invalidCharSeq) {
				if (myPath.contains(curChar))
					return false;
			}

			if (myPath.endsWith(File.separator + "private"))
				return false;

			return true;
		}

		/**
		 * Checks run in a fixed order: characters, forbidden sequences, existing installation,
		 * update or typical prerequisites, root and space, folder existence or creation, temp
		 * folder, then overwrite selection. The first failure shows its dialog and returns false.
		 */
		private boolean checkDestination() {
			String path = util.getDestinationPath();
			File destDir = new File(path);

			WIResourceBundle resources = getResources();
			String dialogTitle = resources.getString("directory.title");
			InstWizard app = getApp();

			// Every character of the raw path is checked before canonicalization.
			for (int i = 0; i < path.length(); i++) {
				char c = path.charAt(i);
				if (util.isNonEnglishCharacter(c)) {
					WIOptionPane.show(app, resources.getString("directory.nonenglish"), dialogTitle,
							JOptionPane.ERROR_MESSAGE, -1);
					return false;
				}
			}

			String myPath = "";

			try {
				// Canonicalization resolves relative parts before matching. If it throws, the
				// placeholder text is checked instead; it contains none of the forbidden
				// sequences.
				myPath = destDir.getCanonicalPath().toLowerCase();
			} catch (Exception ex) {
				myPath = "unknown directory";
			}

			if (!validPathChars(myPath)) {
				String errMessage = resources.getString("directory.invalid");
				Object[] messageArguments = { invalidCharSeqString };

				MessageFormat formatter = new MessageFormat(errMessage);
				String output = formatter.format(messageArguments);
				WIOptionPane.show(app, output, dialogTitle, JOptionPane.ERROR_MESSAGE, -1);
				return false;
			}

			// When an installation is already present, an existing installer there, an unreadable
			// installed list, or a list that lacks product 1 each stop the check.
			boolean installExists = util.checkMatlabExists();
			if (installExists) {
				boolean newOverOld = util.checkInstallerExists();
				if (newOverOld) {
					WIOptionPane.show(app, resources.getString("install.error2"),
							resources.getString("install.error.title"), JOptionPane.ERROR_MESSAGE, -1);
					return false;
				}
				InstalledList iList = Installer.getInstalledList();
				if (InstalledList.readFailed() || !iList.isInProductList(1)) {
					WIOptionPane.show(app, resources.getString("install.error"),
							resources.getString("install.error.title"), JOptionPane.ERROR_MESSAGE, -1);
					return false;
				}
			}

			// if update, make sure MATLAB is installed
			util.setMLAlreadyInstalled(installExists);
			// Update mode requires an existing installation. Typical mode requires one too, unless
			// the selection is license manager only or isMatlabSelected is true.
			if (util.getUpdate()) {
				if (!installExists) {
					String errTitle = resources.getString("selectmatlab.nomatlabtoupdate.title");
					WIOptionPane.show(app, resources.getString("selectmatlab.nomatlabtoupdate.msg"), errTitle,
							JOptionPane.ERROR_MESSAGE, -1);
					return false;
				}
			} else if (util.isTypical()) {
				ProductContainer toInstall = Installer.getProductContainer();
				// ignore when only selection is LM
				if (!toInstall.onlyLicenseManagerSelected() && !toInstall.isMatlabSelected() && !installExists) {
					String errTitle = resources.getString("selectmatlab.nomatlabtoupdate.title");
					WIOptionPane.show(app, resources.getString("selectmatlab.nomatlabtoupdate.msg"), errTitle,
							JOptionPane.ERROR_MESSAGE, -1);
					return false;
				}
			}

			File f = null;
			// A null root, for example from "apps\tools" or "C:", falls to the invalid-destination
			// dialog at the end.
			String root = getRoot(path);
			if (root != null) {
				f = new File(root);
			}

			if (root != null && f.isDirectory()) {
				// Low space returns false here without any dialog in this method.
				boolean enoughSpace = util.checkSpace(util.isTypical(), true);
				if (!enoughSpace) {
					return false;
				}

				// An existing folder is checked for conflicts. A new folder is created after
				// confirmation.
				if (destDir.exists()) {
					InstalledList iList = Installer.getInstalledList();
					// Student and professional licenses may not be mixed over an existing product
					// list, in either direction.
					if (!iList.getProductList().isEmpty()) {
						boolean newStudent = licenseUtil.isStudent();
						boolean oldStudent = iList.hasStudentLicenses();
						if (newStudent && !oldStudent) {
							WIOptionPane.show(app, resources.getString("directory.studentoverprof"), dialogTitle,
									JOptionPane.ERROR_MESSAGE, -1);
							return false;
						} else if (!newStudent && oldStudent) {
							WIOptionPane.show(app, resources.getString("directory.profoverstudent"), dialogTitle,
									JOptionPane.ERROR_MESSAGE, -1);
							return false;
						}
					}
					String arch = util.getArch();
					File testFile = new File(path + "bin" + File.separator + "win64" + File.separator + "matlab.exe");
					// A win32 install refuses a folder that already holds the win64 executable,
					// and the next check does the reverse.
					if ("win32".equalsIgnoreCase(arch) && testFile.isFile()) {
						WIOptionPane.show(app, resources.getString("directory.win32"), dialogTitle,
								JOptionPane.ERROR_MESSAGE, -1);
						return false;
					}
					testFile = new File(path + "bin" + File.separator + "win32" + File.separator + "matlab.exe");
					if ("win64".equalsIgnoreCase(arch) && testFile.isFile()) {
						WIOptionPane.show(app, resources.getString("directory.win64"), dialogTitle,
								JOptionPane.ERROR_MESSAGE, -1);
						return false;
					}
				} else {
					// Starts at 0, which equals JOptionPane.YES_OPTION, so non-interactive runs
					// create the folder without asking.
					int answer = 0;
					Object[] args = new Object[] { path };

					if (app.isInteractive()) {
						String warningFormat = resources.getString("directory.create");

						MessageFormat formatter = new MessageFormat(warningFormat);

						String output = formatter.format(args);
						answer = WIOptionPane.show(app, output, dialogTitle, JOptionPane.QUESTION_MESSAGE,
								JOptionPane.YES_NO_OPTION);
					}

					if (answer == JOptionPane.NO_OPTION) {
						return false;
					}

					boolean success = false;
					try {
						// Both a false return and a thrown error lead to the directory.failed
						// dialog.
						success = destDir.mkdirs();
					} catch (Throwable e) {
						app.exception(e, false);
						success = false;
					}

					if (!success) {
						String errorMsg = resources.getString("directory.failed");
						String failedFormat = errorMsg;
						MessageFormat formatter = new MessageFormat(failedFormat);

						String output = formatter.format(new Object[] { path });
						WIOptionPane.show(app, output, dialogTitle, JOptionPane.ERROR_MESSAGE, -1);
						return false;
					}
				}

				// An existing temp folder has its *.enc files removed. A missing one is created.
				String tdpath = util.getTempDir();
				File tempDir = new File(tdpath);
				if (tempDir.exists()) {
					util.deleteFiles(tempDir, "*.enc");
				} else {
					boolean success = false;
					try {
						success = tempDir.mkdirs();
					} catch (Throwable e) {
						app.exception(e, false);
						success = false;
					}
					if (!success) {
						// The access-error message is formatted with the destination path, not the
						// temp path.
						Object[] errArgs = new Object[] { path };
						String errorMsg = resources.getString("directory.access");
						String errorFormat = errorMsg;
						MessageFormat formatter = new MessageFormat(errorFormat);

						String output = formatter.format(errArgs);
						WIOptionPane.show(app, output, dialogTitle, JOptionPane.ERROR_MESSAGE, -1);
						return false;
					}
				}

				// In typical mode checkOverwrite decides. Zero overwrites means nothing would be
				// installed, so the selection is reset and the check fails.
				if (util.isTypical()) {
					ProductContainer toInstall = Installer.getProductContainer();
					if (toInstall.checkOverwrite()) {
						int numOverwrites = toInstall.getNumberOfOverwrites();
						if (numOverwrites == 0) { // going to install nothing
							// alert that there is nothing to install
							WIOptionPane.show(app, resources.getString("noproductsalert1.message"),
									resources.getString("noproductsalert.title"), JOptionPane.ERROR_MESSAGE, -1);

							// reset to default values
							toInstall.resetSelection();
							return false;
						}
						return true;
					}
					return false;
				}
				// Custom installs pass here. Their products are chosen on the next page.
				return true;
			} else { // invalid destination
				WIOptionPane.show(app, resources.getString("directory.invalid2"), dialogTitle,
						JOptionPane.ERROR_MESSAGE, -1);
				return false;
			}
		}
	}

	private class BrowseAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			String path = util.getDestinationPath();
			File startDir = new File(path);
			// Walks up to the nearest existing ancestor. If none exists, startDir becomes null and
			// JFileChooser opens the user's default directory.
			while (startDir != null && !startDir.exists()) {
				startDir = startDir.getParentFile();
			}
			JFileChooser fileChooser = new JFileChooser(startDir);
			WIResourceBundle resources = getResources();
			fileChooser.setDialogTitle(resources.getString("product.browse.title"));
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			String text = resources.getString("product.browse.button");
			int rc = fileChooser.showDialog(getApp(), text);
			if (rc == JFileChooser.APPROVE_OPTION) {
				File selected = fileChooser.getSelectedFile();
				String newPath = selected.getAbsolutePath();

				// Passing true writes the chosen folder into the field with the listener detached.
				updateDestination(newPath, true);
			}
		}
	}

	private class ResetAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Restores util's default destination and refreshes the field and labels through the
			// same path as Browse.
			String defaultPath = util.getDefaultDestinationPath();
			updateDestination(defaultPath, true);
		}
	}

	/**
	 * Each caller routes here: the field listener with false, and preDisplay, Browse and Reset
	 * with true. The space labels and installed list are refreshed every time, including on each
	 * keystroke.
	 */
	private void updateDestination(String newPath, boolean updateField) {
		util.setDestinationPath(newPath);
		// The value is read back from util rather than reusing newPath, so the field and labels
		// show the form util stores.
		String destPath = util.getDestinationPath();
		if (updateField) {
			Document document = fDestinationField.getDocument();
			// Detaching the listener stops setText from calling this method again.
			document.removeDocumentListener(fDestFieldListener);
			fDestinationField.setText(destPath);
			document.addDocumentListener(fDestFieldListener);
		}

		// Stays 0 when the path has no root, so a relative path shows 0 free.
		long freeSpace = 0;

		String root = getRoot(destPath);

		if (root != null) {
			freeSpace = util.getFreeSpace(destPath);
		}

		WIResourceBundle resources = getResources();
		String spaceFormat = resources.getString("product.spaceavail");

		MessageFormat formatter = new MessageFormat(spaceFormat);

		// Long.toString avoids MessageFormat's number grouping, so 1234567 shows as "1234567"
		// rather than "1,234,567".
		Object[] args = new Object[] { Long.toString(freeSpace) };

		String output = formatter.format(args);
		fAvailableLabel.setText(output);
		// The installed list is cleared whenever the destination changes.
		Installer.resetInstalledList();

		ProductContainer pc = Installer.getProductContainer();
		// The required size comes from the current product selection.
		long size = pc.getSpaceRequired();

		spaceFormat = resources.getString("product.maxspace");

		formatter = new MessageFormat(spaceFormat);

		args = new Object[] { Long.toString(size) };

		output = formatter.format(args);

		fProductSpaceLabel.setText(output);
	}
}
