/*
 * Builds the installer page where the user chooses whether to install the license manager as a
 * service, and routes its buttons to other pages. One shared instance is created on first use
 * through getInstance. Its constructor places every component at a fixed position scaled by
 * sizeConverter. All buttons and both radio buttons share one ButtonListener, which branches on
 * the action command: the radio buttons only record the choice in licenseUtil, while back, next,
 * cancel and help change page, quit or open help.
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

public final class LicenseServicePanel extends InstallerPanel
{
	/**
	 * Holds the single instance; set once by getInstance and never cleared.
	 */
	private static LicenseServicePanel ourInstance;

	/**
	 * Synchronized so that concurrent first calls build the panel only once.
	 */
	public static synchronized LicenseServicePanel getInstance()
	{
		if (ourInstance == null)
		{
			ourInstance = new LicenseServicePanel();
		}
		return ourInstance;
	}

	/**
	 * Static, unlike the other buttons, so it is the object getNextButton returns; the constructor
	 * gives it its command, listener and name.
	 */
	private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));

	private LicenseServicePanel()
	{
		super(myRes.getString("service"));
        setLayout(new BorderLayout());

        // One listener serves every control below; actionPerformed tells them apart by the action
        // commands set here.
        ButtonListener buttonListener = new ButtonListener();
        MJLabel image = createImage();

		MJButton backButton = new MJButton(myRes.getString("button.back"));
		backButton.setActionCommand("back");
		backButton.addActionListener(buttonListener);
		backButton.setName(myRes.getString("service.back"));

		nextButton.setActionCommand("next");
		nextButton.addActionListener(buttonListener);
		nextButton.setName(myRes.getString("service.next"));

		MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(buttonListener);
		cancelButton.setName(myRes.getString("service.cancel"));

		MJButton helpButton = new MJButton(myRes.getString("button.help"));
		helpButton.setActionCommand("help");
		helpButton.addActionListener(buttonListener);
		helpButton.setName(myRes.getString("service.help"));

		MJRadioButton installLabel = new MJRadioButton(myRes.getString("service.install.label"));
		installLabel.setName(myRes.getString("service.install.label"));
		installLabel.setActionCommand("install");
		installLabel.addActionListener(buttonListener);
		installLabel.setFont(boldFont);
		// Starts selected only in a non-interactive run whose install flag is already set;
		// setSelected fires no action event, so the flag itself is not changed here.
		installLabel.setSelected(!util.isInteractive() && licenseUtil.getInstallLmFlag());

		// Created selected with empty text; its visible bold label is the separate
		// noInstallLabelText, passed with it to addButtonTextComponentListeners.
		MJRadioButton noInstallLabel = new MJRadioButton("", true);
		noInstallLabel.setName(myRes.getString("service.notinstall.label"));
		noInstallLabel.setActionCommand("notinstall");
		noInstallLabel.addActionListener(buttonListener);
		InstallerTextLabel noInstallLabelText = new InstallerTextLabel(myRes.getString("service.notinstall.label"));
		noInstallLabelText.setFont(boldFont);
		addButtonTextComponentListeners(noInstallLabel, noInstallLabelText, false);

		// Makes the two choices exclusive; when both start selected, ButtonGroup keeps the first
		// one added and deselects the later one, so adding installLabel first lets its preset
		// choice win.
		ButtonGroup lmButtonGroup = new ButtonGroup();
		lmButtonGroup.add(installLabel);
		lmButtonGroup.add(noInstallLabel);

		// Joined directly to the file names below, so the path is expected to end with a
		// separator.
		String licPath = util.getFlexPath();
		// Description lines: an intro, then indented lines giving the service name and the
		// lmgrd.exe, license.dat and lmlog.txt paths; for a license path of D:\lm\ the last line
		// ends in D:\lm\lmlog.txt.
		InstallerTextLabel lmInstallText = new InstallerTextLabel(new StringBuffer().
																  append(myRes.getString("service.install.text")).append("\n").
										  		                  append("      ").append(myRes.getString("service.install.service")).append("  ").append(licenseUtil.getServiceName()).append("\n").
							          	                          append("      ").append(myRes.getString("service.install.lmgrd")).append("  ").append(licPath).append("lmgrd.exe").append("\n").
								                                  append("      ").append(myRes.getString("service.install.file")).append("  ").append(licPath).append("license.dat").append("\n").
								                                  append("      ").append(myRes.getString("service.install.log")).append("  ").append(licPath).append("lmlog.txt").toString());

		InstallerTextLabel lmNotInstallText = new InstallerTextLabel(myRes.getString("service.notinstall.text"));

		backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
		nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
		// Screen readers get each option's text and its description in one name, since the
		// descriptions are separate components.
		installLabel.getAccessibleContext().setAccessibleName(new StringBuffer().append(installLabel.getText()).append(" ").append(lmInstallText.getText()).toString());
		noInstallLabel.getAccessibleContext().setAccessibleName(new StringBuffer().append(noInstallLabelText.getText()).append(" ").append(lmNotInstallText.getText()).toString());

		add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);

		// Null layout: each child below is placed only by its setBounds call and would not show
		// without one.
		MJPanel tempPanel = new MJPanel(null);

		add(tempPanel, BorderLayout.CENTER);

		tempPanel.add(image);
		tempPanel.add(installLabel);
		tempPanel.add(lmInstallText);
		tempPanel.add(noInstallLabel);
		tempPanel.add(noInstallLabelText);
		tempPanel.add(lmNotInstallText);

    	image.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10), sizeConverter.getSize(230), sizeConverter.getSize(238));
    	installLabel.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10), sizeConverter.getSize(375), sizeConverter.getSize(17));
    	lmInstallText.setBounds(sizeConverter.getSize(268), sizeConverter.getSize(27), sizeConverter.getSize(357), sizeConverter.getSize(150));

    	// The width 20 and the matching +20 offset of its label are raw pixels, not converted, so
    	// the label starts where the button ends.
    	noInstallLabel.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(180), 20, sizeConverter.getSize(17));
		// For Japanese the label is 14 units taller and the description below moves down by the
		// same 14, e.g. height 20 becomes 34 and y 197 becomes 211, before conversion.
		int jpnAdjust = 0;
	  	if (isJapanese())
        {
            jpnAdjust  = 14;
        }
        noInstallLabelText.setBounds(sizeConverter.getSize(250) + 20, sizeConverter.getSize(179), sizeConverter.getSize(353), sizeConverter.getSize(20 + jpnAdjust));
    	lmNotInstallText.setBounds(sizeConverter.getSize(268), sizeConverter.getSize(197 + jpnAdjust), sizeConverter.getSize(357), sizeConverter.getSize(50));

		/**
		 * arrange the tab traversal sequence for components
		 */
		focusTraversalPolicy.setComponentAfter(nextButton, cancelButton);
		// After help, focus enters the options at installLabel, and leaving noInstallLabel returns
		// to the back button.
		focusTraversalPolicy.setComponentAfter(helpButton, installLabel);
		focusTraversalPolicy.setComponentAfter(noInstallLabel, backButton);

        setDefaults(nextButton, nextButton, myRes.getString("service.title"));
	}

	/**
	 * Shows this panel in the shared card panel and names the dialog for screen readers.
	 */
	final void activatePanel()
	{
		InstallerCardPanel.getInstance().selectPanel(this);
		fDialog.getAccessibleContext().setAccessibleName(myRes.getString("service.accessible"));
    }

	private static final class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String actionCommand = e.getActionCommand();

			if (actionCommand.equals("cancel"))
			{
				Installer.doQuit();
			}
			else if (actionCommand.equals("help"))
			{
				goToURL(new StringBuffer().append(util.getSourcePath()).append(myRes.getString("help.service.conc")).toString());
			}
			else if (actionCommand.equals("back"))
			{
                ProductSelectionPanel.getInstance().activatePanel();
			}
			else if (actionCommand.equals("next"))
			{
				// Next skips the options page for the confirmation page when only the license
				// manager is selected.
				displayArray product_filter = displayArray.getInstance();

				if (!product_filter.onlyLicenseManager())
				{
					OptionsPanel.getInstance().activatePanel();
				}
				else
				{
					ConfirmationPanel.getInstance().activatePanel();
				}
				// Called on every next click, after either page has been activated.
				Installer.doSilentInstall();
			}
			else if (actionCommand.equals("install"))
			{
				// Radio clicks only record the choice in licenseUtil.
				licenseUtil.setInstallLmFlag(true);
			}
			else if (actionCommand.equals("notinstall"))
			{
				licenseUtil.setInstallLmFlag(false);
			}
       	}
    }

	/**
	 * Returns the class-wide static button, the same object for every caller.
	 */
	public MJButton getNextButton()
	{
		return nextButton;
	}
}
