/*
 * Builds the single wizard screen that shows a message in a scrolling, read-only label, with Back
 * leading to the typical/custom screen and Next to directory selection. Callers show it through
 * activatePanel(String), which loads the text and accessible names into the shared static label
 * and then selects the card. The no-argument activatePanel only selects the card and shows
 * whatever text was last loaded.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel showing the new and updated products available on the web.
 */
public final class WebUpdatePanel extends InstallerPanel
{
	/** Next button */
	private static WIButton nextButton;

	/** The label containing the panel text */
	private static final WILabel fWebText = new WILabel();

	/*
	 * Gets singleton
	 */
	public static synchronized WebUpdatePanel getInstance()
	{
		// The instance is built only on the first call, because the holder class is initialized
		// then, and class initialization runs once.
		return LazyHolder.instance;
	}

	private static class LazyHolder
	{
		/**
		 * Construction calls Installer.getInstance(), so the installer must exist before the first
		 * getInstance call here.
		 */
		static final WebUpdatePanel instance = new WebUpdatePanel(Installer
				.getInstance());
	}

	/**
	 * Constructs a new panel.
	 */
	private WebUpdatePanel(InstWizard app)
	{
		super(app, app.getResources().getString("web"));
		WIResourceBundle rb = getResources();		

		JLabel picLabel = createImage();

		WIButtonFactory buttonFactory = app.getButtonFactory();
		WIButton backButton = buttonFactory.createBackButton(new BackAction());
		// The static nextButton is assigned in the constructor, which runs once through the
		// holder, so getNextButton returns this button.
		nextButton = buttonFactory.createNextButton(new NextAction());
		WIButton cancelButton = buttonFactory.createCancelButton();

		String sourcePath = util.getSourcePath();
		String helpFile = sourcePath + rb.getString("help.web");
		String concFile = sourcePath + rb.getString("help.web.conc");
		WIButton help = buttonFactory.createHelpButton(
			new InstallerHelpAction(helpFile, concFile));

		// fWebText is static and already created at class load, so the constructor only names it
		// and wraps it in a scroll pane.
		fWebText.setName(rb.getString("web.text.name"));
		JScrollPane textPane = new JScrollPane(fWebText);
		textPane.setBorder(null);

		// Display the message at the top of the screen
		WILabel topSubheading = new WILabel(rb.getString("web.message.top"));
		topSubheading.setFont(getBoldFont());

		getAccessibleContext().setAccessibleName(rb.getString("web.accessible"));
		backButton.getAccessibleContext().setAccessibleName(
			rb.getString("button.back.accessible"));
		nextButton.getAccessibleContext().setAccessibleName(
			rb.getString("button.next.accessible"));

		// assemble the buttons
		add(layoutButtons(new WIButton[] { backButton, nextButton },
						  new WIButton[] { cancelButton, help }),
						  BorderLayout.SOUTH);

		// assemble the rest of the components
		JPanel panel = new JPanel(new GridBagLayout());
		add(panel, BorderLayout.CENTER);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridheight = 2;
		gbc.insets = new Insets(10, 10, 0, 10);
		panel.add(picLabel, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 0, 10);
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.weightx = 1.;
		panel.add(topSubheading, gbc);

		// add the text area
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 1;
		gbc.weighty = 1.;
		panel.add(textPane, gbc);

		add(panel, BorderLayout.CENTER);

		// The message label sits in the focus order after the buttons, and Back comes last.
		setFocusOrder(new Component[] { nextButton, cancelButton, help,
				fWebText, backButton
												  });
		setDefaults(nextButton, nextButton, rb.getString("web.title"));
	}

	/*
	 * Shows this panel.
	 */
	public void activatePanel()
	{
		getApp().getCardPanel().selectPanel(getInstance());
	}

	void activatePanel(String webMsg)
	{
		// Misc fWebText settings
		fWebText.setEditable(true);
		fWebText.setText(webMsg);
		fWebText.setEditable(false);
		// Moving the caret to 0 scrolls the pane back to the start of a long message.
		fWebText.setCaretPosition(0);
		// The accessible name joins the heading and the message, so assistive tools read both.
		fWebText.getAccessibleContext().setAccessibleName(
			getResources().getString("web.message.top") + ' ' + webMsg);
		getApp().getAccessibleContext().setAccessibleName(
			getResources().getString("web.accessible"));
		// The card is selected only after the text is in place, so the screen never appears with
		// stale text.
		activatePanel();
	}

	/**
	 * This action proceeds to the next panel in the application.
	 */
	private class NextAction extends AbstractAction
	{
		/**
		 * Next always goes to directory selection, whatever message was shown.
		 */
		public void actionPerformed(ActionEvent e)
		{
			((WIPanel) DirectorySelectionPanel.getInstance()).activatePanel();
		}
	}

	/**
	 * This action proceeds to the previous panel in the application.
	 */
	private class BackAction extends AbstractAction
	{
		/**
		 * Back always returns to the typical/custom screen.
		 */
		public void actionPerformed(ActionEvent e)
		{

			((WIPanel) TypicalCustomPanel.getInstance()).activatePanel();
		}

	}

	/**
	 * Gets the next button
	 */
	public WIButton getNextButton()
	{
		return nextButton;
	}
}
