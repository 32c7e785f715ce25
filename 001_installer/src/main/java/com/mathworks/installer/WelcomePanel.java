package com.mathworks.installer;

import com.mathworks.instwiz.HelpAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJMultilineRadioButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is the first screen in the installer. It lets the user choose
 * between installing and updating.
 */
public final class WelcomePanel extends InstallerPanel
{
	/**
	 * The next button.
	 */
	private static WIButton nextButton;

	/**
	 * Gets singleton
	 */
	public static synchronized WelcomePanel getInstance()
	{
		return LazyHolder.instance;
	}

	/**
	 * The holder class is initialized on first access to getInstance, so the panel is built only
	 * when first needed.
	 */
	private static class LazyHolder
	{
		static final WelcomePanel instance = new WelcomePanel(Installer
				.getInstance());
	}

	/**
	 * Constructs a new instance of a panel that allows us to toggle between
	 * install and update modes.
	 */
	private WelcomePanel(InstWizard app)
	{
		super(app, app.getResources().getString("welcome"));

		boolean isUpdate = util.getUpdate();
		WIResourceBundle rb = getResources();
		WIButtonFactory buttonFactory = app.getButtonFactory();
		WIButton backButton = buttonFactory.createBackButton(null);
		// This is the first screen, so there is nothing to go back to.
		backButton.setEnabled(false);

		// nextButton is static and is assigned here, and getNextButton returns it.
		nextButton = buttonFactory.createNextButton(new NextAction());
		WIButton cancelButton = buttonFactory.createCancelButton();
		WIButton helpButton = buttonFactory
				.createHelpButton(new LocalHelpAction(app));

		WILabel welcomeHeader = null;
		WIEditorPane welcomeText = null;

		// student version requires a different welcome screen
		if (licenseUtil.isStudent())
		{
			String welcomeHeaderStr = rb.getString("welcome.header.student");
			// first character includes white space because using a different
			// font causes a difference in white space at the beginning of
			// the line that we need to compensate for
			welcomeHeader = new WILabel(' ' + welcomeHeaderStr);
			String welcomeTextStr = rb.getString("welcome.text.student");
			welcomeText = new WIEditorPane(app, welcomeTextStr);
		} else
		{
			String welcomeHeaderStr = rb.getString("welcome.header.professional");
			welcomeHeader = new WILabel(' ' + welcomeHeaderStr);
			String welcomeTextStr = rb.getString("welcome.text.professional");
			welcomeText = new WIEditorPane(app, welcomeTextStr);
		}

		welcomeHeader.setFont(getBoldFont());

		RBListener radioListener = new RBListener();

		String radioButtonText = rb.getString("welcome.installrb");

		// The install button is also needed in the radio button group
		// when it is hidden.
		JRadioButton installButton = new JRadioButton(radioButtonText, !isUpdate);
		String radioButtonName = rb.getString("welcome.install");
		// RBListener finds the button by this name, compared case-insensitively, so the install
		// and update names must differ.
		installButton.setName(radioButtonName);
		installButton.addItemListener(radioListener);

		radioButtonText = rb.getString("welcome.updaterb");
		MJMultilineRadioButton updateButton = new MJMultilineRadioButton(
			radioButtonText, isUpdate);		
		
		radioButtonName = rb.getString("welcome.update");
		// The group, listener and focus order use the inner radio button of the multiline control,
		// not the control itself.
		JRadioButton updateRadioButton = updateButton.getRadioButton();
		updateRadioButton.setName(radioButtonName);
		updateRadioButton.addItemListener(radioListener);		
		updateButton.getAccessibleContext().setAccessibleName(radioButtonText);

		// Students don't get the install/update choice
		if (licenseUtil.isStudent())
		{		
			installButton.setVisible(false);	
			updateButton.setVisible(false);		
		} 		

		ButtonGroup group = new ButtonGroup();
		group.add(installButton);
		group.add(updateRadioButton);

		JLabel picLabel = createImage();

		// Assemble the buttons

		add(layoutButtons(new WIButton[] { backButton, nextButton },
						  new WIButton[] { cancelButton, helpButton }),
			BorderLayout.SOUTH);

		// Assemble the rest of the components
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		add(panel, BorderLayout.CENTER);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		// The picture spans five rows in column 0, and the text sits in columns 1 and 2.
		gbc.gridheight = 5;
		gbc.insets = new Insets(10, 10, 0, 10);
		panel.add(picLabel, gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 0, 10);
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.weightx = 1.;
		panel.add(welcomeHeader, gbc);

		// add the radio buttons
		gbc.gridy = 1;
		panel.add(installButton, gbc);

		gbc.gridwidth = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(10, 0, 0, 10);
		panel.add(updateButton, gbc);

		// add the informative paragraph
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.insets = new Insets(10, 0, 0, 10);
		// The paragraph takes all spare vertical space, which keeps the rows above it at the top.
		gbc.weighty = 1.;
		panel.add(welcomeText, gbc);

		setFocusOrder(new Component[] { installButton,
										updateButton.getRadioButton(),
										nextButton, cancelButton, helpButton});

		// Set default format
		String instWizTitle = rb.getString("welcome.title");
		setDefaults(nextButton, installButton, instWizTitle);
	}

	/*
	 * Shows this panel and sets the accessible name of the application.
	 */
	public void activatePanel()
	{
		getApp().getCardPanel().selectPanel(getInstance());
		WIResourceBundle rb = getResources();
		AccessibleContext context = getApp().getAccessibleContext();
		String accessibleName = rb.getString("welcome.accessible");
		String welcomeHeader = null;
		String welcomeText = null;

		if (licenseUtil.isStudent())
		{
			welcomeHeader = rb.getString("welcome.header.student");
			welcomeText = rb.getString("welcome.text.student");
			// The accessible name repeats the header and text that the constructor chose for the
			// same student check.
			context.setAccessibleName(accessibleName + ' ' + welcomeHeader + ' ' +
							 		welcomeText);
		} else
		{
			welcomeHeader = rb.getString("welcome.header.professional");
			welcomeText = rb.getString("welcome.text.professional");
			context.setAccessibleName(accessibleName + ' ' + welcomeHeader + ' ' +
							 		welcomeText);
		}
	}

	/**
	 * The action to perform when the installer is ready to proceed to the next
	 * page.
	 */
	private class NextAction extends AbstractAction
	{
		NextAction()
		{
			super();
		}

		public void actionPerformed(ActionEvent e)
		{
			WIResourceBundle rb = getResources();
			// installing (not updating) requires administrator rights
			if (!util.getUpdate() &&
					mwinstall.RunningAsAdministrator() == -1)
			{
				String title = rb.getString("install.admin.title");
				String text = rb.getString("install.admin.text");
				InstWizard app = getApp();
				WIOptionPane.show(app, text, title, 0,
				-1);
				app.cancel();
				return;
			}

			// do we see running MATLAB processes?
			boolean matlabsRunning = false;

			// A failed check is reported and then treated as no MATLAB running.
			try {
				matlabsRunning = Win32.AnyMatlabsRunning();
			} catch (Throwable t)
			{
				Installer.getInstance().exception(t, false);
			}

			if (matlabsRunning)
			{
				String title = rb.getString("installalert.error");
				String text = rb.getString("openmatlab.text");
				InstWizard app = getApp();
				WIOptionPane.show(app, text, title, 0,
				-1);

				// Interactive, wait or bat runs show the alert. Only bat runs go on past it; the
				// others stay on this panel. Any other run is cancelled.
				if (app.isInteractive() || util.getWait()
						|| util.getBat())
				{
					if(!util.getBat())
						return;
				} else
				{
					// automatically cancel quiet installs
					getApp().cancel();
					return;
				}
			}

			// if this is a DWS installation, connect in the background
			if (Installer.isDws())
			{
				DownloadServiceWrapper.connectInBackground();
		        AWSWrapper.connectInBackground();
			}

			// Warn when running under emulation on a 64-bit system
			if (!licenseUtil.isStudent() && Win32.isWow64())
			{
				String text = rb.getString("emulationmode.msg");
				String title = rb.getString("emulationmode.title");

				WIOptionPane.show(getApp(), text, title,
								  1,
								  -1);
			}

			// Warn when updating a web install
			if (util.getUpdate() && util.isWebInstall())
			{
				String text = rb.getString("update.warning");
				String title = rb.getString("update.warning.title");
				WIOptionPane.show(getApp(), text, title,
						2, -1);
			}

			CustomerInfoPanel.getInstance().activatePanel();
		}
	}

	/**
	 * This class is used to turn the installer/updater mode on and off based on
	 * the state of the two radio buttons.
	 * 
	 */
	private final class RBListener implements ItemListener
	{

		public void itemStateChanged(ItemEvent e)
		{
			// Only SELECTED events are handled. Selecting one button of the group fires SELECTED
			// on that button, and that event alone sets the mode.
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				JRadioButton button = (JRadioButton) e.getSource();
				boolean isSelected = button.isSelected();
				String name = button.getName();
				WIResourceBundle rb = getResources();

				if (rb.getString("welcome.install").equalsIgnoreCase(name))
					util.setUpdate(!isSelected);
				else if (rb.getString("welcome.update").equalsIgnoreCase(name))
					util.setUpdate(isSelected);
			}
		}
	}

	/**
	 * Returns the URL that leads to the appropriate online help document.
	 */
	private class LocalHelpAction extends HelpAction
	{
		private LocalHelpAction(InstWizard app)
		{
			super(app);
		}

		public String getURL()
		{
			String url;
			String sourcePath = util.getSourcePath();
			WIResourceBundle rb = getResources();

			// Individual licenses get help.welcome, and all other licenses get help.welcome.conc.
			if (licenseUtil.isIndividual())
				url = sourcePath + rb.getString("help.welcome");
			else
				url = sourcePath + rb.getString("help.welcome.conc");

			return url;
		}
	}

	/*
	 * Gets the next button
	 */
	public WIButton getNextButton()
	{
		return nextButton;
	}
}
