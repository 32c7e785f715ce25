/*
 * The first installer screen, where the user chooses between installing and updating before moving
 * on. The two radio buttons write the choice into util's update flag. Next checks administrator
 * rights and whether a native process check reports a match, then either ends the run, shows an
 * error, or advances to CustomerInfoPanel and calls doSilentInstall. As in the other panels, a
 * synchronized lazy singleton owns a static Next button that gets its listener in the one
 * constructor call.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

public final class WelcomePanel extends InstallerPanel {
	private static WelcomePanel ourInstance;

	private static final MJButton nextButton = new MJButton(myRes
			.getString("button.next"));

	// method to get ourInstance
	public static synchronized WelcomePanel getInstance() {
		if (ourInstance == null)
			ourInstance = new WelcomePanel();
		return ourInstance;
	}

	// constructor
	private WelcomePanel() {
		super(myRes.getString("welcome"));
		// set border Layout
		setLayout(new BorderLayout());

		// Read once at construction: true preselects Update and false preselects Install, so later
		// changes to util are not reflected in the radios.
		final boolean fUpdateStatus = util.getUpdate();

		final ButtonListener btnListener = new ButtonListener();

		final MJButton backButton = new MJButton(myRes.getString("button.back"));
		// Back is disabled on the first screen, so its listener never receives clicks.
		backButton.setEnabled(false);
		backButton.setName(myRes.getString("welcome.back"));
		backButton.addActionListener(btnListener);

		nextButton.setName(myRes.getString("welcome.next"));
		nextButton.setActionCommand("next");
		nextButton.addActionListener(btnListener);

		final MJButton cancelButton = new MJButton(myRes
				.getString("button.cancel"));
		cancelButton.setName(myRes.getString("welcome.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(btnListener);

		final MJButton helpButton = new MJButton(myRes.getString("button.help"));
		helpButton.setName(myRes.getString("welcome.help"));
		helpButton.setActionCommand("help");
		helpButton.addActionListener(btnListener);

		final InstallerTextLabel topText = new InstallerTextLabel(myRes
				.getString("welcome.text.welcome"));

		final InstallerTextLabel bottomText = new InstallerTextLabel(myRes
				.getString("welcome.text.warning"));

		// The second argument is the initial selected state.
		final MJRadioButton installButton = new MJRadioButton(myRes
				.getString("welcome.installrb"), !fUpdateStatus);
		installButton.setName(myRes.getString("welcome.install"));

		installButton.setActionCommand("install");
		installButton.addActionListener(btnListener);

		// This radio button has an empty label and its visible text is a separate label, so the
		// accessible name is set explicitly; otherwise screen readers would announce nothing.
		final MJRadioButton updateButton = new MJRadioButton("", fUpdateStatus);
		updateButton.setName(myRes.getString("welcome.update"));
		updateButton.setActionCommand("update");
		updateButton.addActionListener(btnListener);

		updateButton.getAccessibleContext().setAccessibleName(
				myRes.getString("welcome.updaterb"));
		
		final InstallerTextLabel updateButtonText = new InstallerTextLabel(
				myRes.getString("welcome.updaterb"));

		// we currently do not allow students to update - enable/disable radio
		// buttons
		updateButton.setEnabled(!licenseUtil.isStudent());
		updateButtonText.setEnabled(!licenseUtil.isStudent());

		// Links the radio button to its separate text label.
		addButtonTextComponentListeners(updateButton, updateButtonText, false);

		// The group keeps the two radios exclusive, but only the clicked radio fires an action
		// event, which is why the listener handles both commands.
		final ButtonGroup bGroup = new ButtonGroup();

		bGroup.add(installButton);
		bGroup.add(updateButton);

		final MJLabel image = createImage();
		
		backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
		nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));	
		
		// Add the buttons to the panel
		this.add(layoutButtons(backButton, nextButton, cancelButton, helpButton),
				BorderLayout.SOUTH);

		// A null layout, so each child below needs setBounds to be visible.
		final MJPanel body = new MJPanel(null);
		this.add(body, BorderLayout.CENTER);

		body.add(image);
		body.add(topText);
		body.add(bottomText);
		body.add(installButton);
		body.add(updateButton);
		body.add(updateButtonText);

		// Add locations and sizes
		image.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10),
				sizeConverter.getSize(230), sizeConverter.getSize(238));

		
		topText.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(10), sizeConverter.getSize(375),sizeConverter.getSize(50));

		installButton.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(70), sizeConverter.getSize(375),
				sizeConverter.getSize(20));

		// The width is a literal 20 and is not scaled, and the text label starts 20 units to the
		// right of the scaled x 250 so it sits just past the radio.
		updateButton.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(100), 20, sizeConverter
				.getSize(20));

		// For Japanese the label height becomes getSize(34) instead of getSize(20), giving taller
		// glyphs room.
		int japFontOffset = 0;

		if (isJapanese())
			japFontOffset = 14;
		
		updateButtonText.setBounds(20 + sizeConverter.getSize(250),
				sizeConverter.getSize(101), sizeConverter.getSize(353),
				sizeConverter.getSize(20 + japFontOffset));
		
		bottomText.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(140), sizeConverter.getSize(375),
				sizeConverter.getSize(150));

		// Overrides the tab order among the radios and the bottom buttons.
		focusTraversalPolicy.setComponentAfter(installButton, updateButton);
		focusTraversalPolicy.setComponentAfter(nextButton, cancelButton);
		focusTraversalPolicy.setComponentAfter(cancelButton, helpButton);

		setDefaults(nextButton, installButton, myRes.getString("welcome.title"));
	}

	// activate welcome panel
	static void activatePanel() {
		// The panel is selected first; the dialog then gets an accessible name of three resource
		// strings joined by single spaces.
		InstallerCardPanel.getInstance().selectPanel(getInstance());
		fDialog.getAccessibleContext().setAccessibleName(
				myRes.getString("welcome.accessible") + " "
						+ myRes.getString("welcome.text.welcome") + " "
						+ myRes.getString("welcome.text.warning"));
	}

	private static final class ButtonListener implements ActionListener {
		// perform actions based on the button clicked
		public void actionPerformed(final ActionEvent e) {
			final String cmd = e.getActionCommand();

			// The install radio stores the inverse of its selected state and the update radio
			// stores its own, so the flag is true only when Update is chosen.
			if (cmd.equals("cancel"))
				Installer.doQuit();
			else if (cmd.equals("help"))
				if (licenseUtil.isIndividual())
					goToURL(util.getSourcePath() + myRes.getString("help.welcome"));
				else
					goToURL(util.getSourcePath() + myRes.getString("help.welcome.conc"));
			else if (cmd.equals("next"))
				if (mwinstall.RunningAsAdministrator() == -1) {
					// A result of -1 from the administrator check shows an error and ends the run
					// through doneNow.
					MessageBox
							.errorAlert(myRes.getString("install.admin.title"),
									myRes.getString("install.admin.text"), 99);
					Installer.doneNow();
				} else {
					// Defaults to false, so if the native check throws, the throwable is displayed
					// and the installer proceeds as if no process were running.
					boolean mlRunning = false;
					try {
						mlRunning = Win32.AnyMatlabsRunning();
					} catch (Throwable t) {
						MessageBox.exception(t);
					}

					// Interactive or waiting runs stay on this panel after the alert, so the user
					// can clear the condition and press Next again.
					if (mlRunning) {
						MessageBox.errorAlert(myRes
								.getString("installalert.error"), myRes
								.getString("openmatlab.text"), 99);

						// non-interactive runs that do not wait give up here
						if (!util.isInteractive() && !util.getWait())
							Installer.doneNow();
					} else {
						// The next panel is activated before doSilentInstall is called.
						CustomerInfoPanel.getInstance().activatePanel();
						Installer.doSilentInstall();
					}
				}
			else if (cmd.equals("install"))
				util.setUpdate(!((MJRadioButton) e.getSource()).isSelected());
			else if (cmd.equals("update"))
				util.setUpdate(((MJRadioButton) e.getSource()).isSelected());
		}
	}

	/**
	 * Returns the static button shared by every caller.
	 */
	public MJButton getNextButton() {
		return nextButton;
	}
}
