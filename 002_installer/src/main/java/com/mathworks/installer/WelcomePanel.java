package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

/**
 * Welcome Panel.
 *
 */

public final class WelcomePanel extends InstallerPanel {

// Panel instance.
private static WelcomePanel ourInstance;

// Next button.
private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));


// Singleton implementation.
public static synchronized WelcomePanel getInstance()
{
	if (ourInstance == null) {
		ourInstance = new WelcomePanel();
	}

	return ourInstance;
}


// Constructor.
private WelcomePanel()
{
	super(myRes.getString("welcome"));

	setLayout(new BorderLayout());

	// The starting radio selection follows util.getUpdate(): install when it is false, update when
	// it is true.
	boolean isUpdate = util.getUpdate();

	// Single listener class for all of the buttons.
	ButtonListener bListener = new ButtonListener();

	// Buttons on the bottom.
	MJButton backButton = new MJButton(myRes.getString("button.back"));
	// Always disabled on this panel, and it is given no action command.
	backButton.setEnabled(false);
	backButton.setName(myRes.getString("welcome.back"));
	backButton.addActionListener(bListener);

	nextButton.setName(myRes.getString("welcome.next"));
	nextButton.setActionCommand("next");
	nextButton.addActionListener(bListener);

	MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
	cancelButton.setName(myRes.getString("welcome.cancel"));
	cancelButton.setActionCommand("cancel");
	cancelButton.addActionListener(bListener);

	MJButton helpButton = new MJButton(myRes.getString("button.help"));
	helpButton.setName(myRes.getString("welcome.help"));
	helpButton.setActionCommand("help");
	helpButton.addActionListener(bListener);

	// Welcome.
	InstallerTextLabel welcomeText = new InstallerTextLabel(myRes.getString("welcome.text.welcome"));
	InstallerTextLabel warningText = new InstallerTextLabel(myRes.getString("welcome.text.warning"));

	// Update or install?
	MJRadioButton installRadio = new MJRadioButton(myRes.getString("welcome.installrb"), !isUpdate);
	installRadio.setName(myRes.getString("welcome.install"));
	installRadio.setActionCommand("install");
	installRadio.addActionListener(bListener);

	// This radio has no label of its own. Its text is the separate updateText label, so its
	// accessible name is set explicitly.
	MJRadioButton updateRadio = new MJRadioButton("", isUpdate);
	updateRadio.setName(myRes.getString("welcome.update"));
	updateRadio.setActionCommand("update");
	updateRadio.addActionListener(bListener);
     	updateRadio.getAccessibleContext().setAccessibleName(myRes.getString("welcome.updaterb"));

	InstallerTextLabel updateText = new InstallerTextLabel(myRes.getString("welcome.updaterb"));
	// Student licenses cannot choose update, so both the radio and its text are disabled.
	updateRadio.setEnabled(!licenseUtil.isStudent());
	updateText.setEnabled(!licenseUtil.isStudent());

	// Add listeners to text associated with radio buttons.
	addButtonTextComponentListeners(updateRadio, updateText, false);

	// Group them together.
	ButtonGroup bg = new ButtonGroup();
	// The group keeps exactly one of install and update selected.
	bg.add(installRadio);
	bg.add(updateRadio);

	// Image on left side.
	MJLabel image = InstallerPanel.createImage();

	// Accessible names for panel and all components of panel
	getAccessibleContext().setAccessibleName(myRes.getString("welcome.accessible"));
	backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
	nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));

	// Add that button panel.
	add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);

	MJPanel panel = new MJPanel(null);
	add(panel, BorderLayout.CENTER);

	panel.add(image);
	panel.add(welcomeText);
	panel.add(warningText);
	panel.add(installRadio);
	panel.add(updateRadio);
	panel.add(updateText);

	// Set up bounds of fixed text components.
	image.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10), sizeConverter.getSize(230), sizeConverter.getSize(238));
	welcomeText.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10), sizeConverter.getSize(375), sizeConverter.getSize(50));
	installRadio.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(70), sizeConverter.getSize(375), sizeConverter.getSize(20));
	// The width of 20 is not converted, and updateText starts 20 past the converted 250, so the
	// text sits right after the radio.
	updateRadio.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(100), 20, sizeConverter.getSize(20));

	// The height of text component must take into account the fact that Japanese fonts are bigger.
	int japaneseFontHelper = 0;
	// Japanese fonts get 14 extra units, giving a height of 20 + 14 = 34 before conversion.
	if (isJapanese()) japaneseFontHelper = 14;
	updateText.setBounds(sizeConverter.getSize(250) + 20, sizeConverter.getSize(101), sizeConverter.getSize(353), sizeConverter.getSize(20 + japaneseFontHelper));
	warningText.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(140), sizeConverter.getSize(375), sizeConverter.getSize(150));

	// Set up tab order.
	focusTraversalPolicy.setComponentAfter(installRadio, updateRadio);
	focusTraversalPolicy.setComponentAfter(nextButton, cancelButton);
	focusTraversalPolicy.setComponentAfter(cancelButton, helpButton);

	// Add button and default button.
	setDefaults(nextButton, installRadio, myRes.getString("welcome.title"));
}


/*
 * Activate this panel.
 */
static void activatePanel()
{
	// getInstance builds the panel on first use.
	InstallerCardPanel.getInstance().selectPanel(getInstance());

} // end activatePanel


/*
 * Handle the various buttons.
 */
private static final class ButtonListener implements ActionListener {

   /*
    * Handle the different buttons.
    */
    public void actionPerformed(ActionEvent ae)
    {

	String command = ae.getActionCommand();

	// What do we do when cancel is selected.
	if (command.equals("cancel")) {
		Installer.doQuit();
	}
	// What do we do when help is selected.
	else if (command.equals("help")) {
		if (licenseUtil.isIndividual()) {
			goToURL(util.getSourcePath() + myRes.getString("help.welcome"));
		} else {
			goToURL(util.getSourcePath() + myRes.getString("help.welcome.conc"));
		}
	}
	// How about next?
	else if (command.equals("next")) {

		// Are we running as administrator?
		if (mwinstall.RunningAsAdministrator() == -1) {
			MessageBox.errorAlert(myRes.getString("install.admin.title"),
				myRes.getString("install.admin.text"), 99);
			Installer.doneNow();
			return;
		}

		// Check for MATLAB running.
		if (Win32.AnyMatlabsRunning()) {
			MessageBox.errorAlert(myRes.getString("installalert.error"), myRes.getString("openmatlab.text"), 99);
			// Checked again after the alert. An interactive run continues to the next panel
			// whatever this finds; only a non-interactive run ends here.
			if (Win32.AnyMatlabsRunning() && !util.isInteractive()) {
				Installer.doneNow();
				return;
			}
		}
		// Activate the customer info panel.
		CustomerInfoPanel.getInstance().activatePanel();
		// Do silent installation, if applicable.
		Installer.doSilentInstall();
	}
	// Install.
	else if (command.equals("install")) {
		// The radio fires when it becomes selected, so choosing install sets update to false.
		util.setUpdate(!((MJRadioButton) ae.getSource()).isSelected());
	}
	// Update.
	else if (command.equals("update")) {
		// Choosing update sets update to true.
		util.setUpdate(((MJRadioButton) ae.getSource()).isSelected());
	}

  } // end actionPerformed

} // end ButtonListener


// Panel-wide accessor.
public MJButton getNextButton() { return nextButton; }

} // end WelcomePanel
