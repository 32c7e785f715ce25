/*
 * Shows the installer's license agreement step: a read-only text area loaded from the license file
 * in the source path, a yes/no question, and back, next, cancel and help buttons. One instance is
 * built lazily by getInstance. The static next button is enabled or disabled by the button
 * listener as the user answers. Choosing yes or no updates the util agreement flag. Next then
 * routes to the update, student or typical/custom panel and triggers the silent-install step.
 * activatePanel shows the panel and, in non-interactive runs without agreement, reports an error
 * and may end the installer.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.ButtonGroup;

/**
 *
 * This class deals with the user's agreement to the license.
 *
 * This is a singleton class with only one instance created
 *
 */
public final class LicenseAgreementPanel extends InstallerPanel
{
	private static LicenseAgreementPanel		ourInstance;

	/**
	 * Static so the static ButtonListener can enable or disable it when the user answers yes or
	 * no.
	 */
	private static final MJButton nextButton = new MJButton( InstallerPanel.myRes.getString("button.next") );

	/**
	 *
	 * Returns an instance of the singleton
	 *
	 */
	public static synchronized LicenseAgreementPanel getInstance()
	{
		if (ourInstance == null)
		{
			ourInstance = new LicenseAgreementPanel();
		}
		return ourInstance;
	}

	private LicenseAgreementPanel()
	{
		super(InstallerPanel.myRes.getString("license"));

		setLayout(new BorderLayout());

		// Agreement state comes from util, so a preset answer decides whether next starts enabled.
		boolean licenseAgreed = util.getAgreeToLicense();

		ButtonListener bl = new ButtonListener();

		MJButton back = new MJButton( InstallerPanel.myRes.getString("button.back") );
		back.setActionCommand("back");
		back.addActionListener(bl);
		back.setName( InstallerPanel.myRes.getString("license.back") );

		nextButton.setActionCommand("next");
		nextButton.addActionListener(bl);
		nextButton.setName( InstallerPanel.myRes.getString("license.next") );

		nextButton.setEnabled(licenseAgreed);

		MJButton cancel = new MJButton( InstallerPanel.myRes.getString("button.cancel") );
		cancel.setActionCommand("cancel");
		cancel.addActionListener(bl);
		cancel.setName( InstallerPanel.myRes.getString("license.cancel") );

		MJButton help = new MJButton( InstallerPanel.myRes.getString("button.help") );
		help.setActionCommand("help");
		help.addActionListener(bl);
		help.setName( InstallerPanel.myRes.getString("license.help") );

		MJTextArea licenseText = new MJTextArea();


		// Reads the license line by line, adding back the newline that readLine strips. On any
		// error the message box reports it, and the panel is still built with whatever text was
		// appended.
		try
		{
			String line;
			File file = new File(util.getSourcePath() + "license.txt");
			BufferedReader lr = new BufferedReader(new FileReader(file));
			while((line = lr.readLine()) != null) {
				licenseText.append(line + "\n");
			}
			lr.close();
		}
		catch (Throwable e)
		{
			MessageBox.exception(e);
		}

		licenseText.setCaretPosition(0);  // now that we have the text, show the first part
        // a user shouldn't be allowed to erase the license
        licenseText.setEditable(false);
		licenseText.setName("LicenseAgr_licensetext");
        licenseText.setMargin(new Insets(5,5,5,5));
		// Pressing Ctrl+P in the license text opens the printer dialog.
		PrintKeyListener keyListener = new PrintKeyListener();
		licenseText.addKeyListener(keyListener);


		MJScrollPane lta = new MJScrollPane(licenseText);
		lta.setBorder(null);

		InstallerTextLabel questionLabel = new InstallerTextLabel( InstallerPanel.myRes.getString("license.text.question") );
		questionLabel.setFont( InstallerPanel.boldFont );

		// In interactive runs neither radio button starts selected. In non-interactive runs the
		// button matching the saved flag is preselected.
		MJRadioButton yesButton = new MJRadioButton( InstallerPanel.myRes.getString("button.yes"), licenseAgreed && !util.isInteractive() );
		yesButton.setName( InstallerPanel.myRes.getString("license.yes") );
		yesButton.setActionCommand("yes");
		yesButton.addActionListener(bl);

		MJRadioButton noButton = new MJRadioButton( InstallerPanel.myRes.getString("button.no"), !licenseAgreed && !util.isInteractive() );
		noButton.setName( InstallerPanel.myRes.getString("license.no") );
		noButton.setActionCommand("no");
		noButton.addActionListener(bl);

		ButtonGroup bg = new ButtonGroup();
		bg.add(yesButton);
		bg.add(noButton);

		back.getAccessibleContext().setAccessibleName(
			InstallerPanel.myRes.getString("button.back.accessible"));
		nextButton.getAccessibleContext().setAccessibleName(
			 InstallerPanel.myRes.getString("button.next.accessible"));
        // The whole license text becomes the accessible name, so a screen reader can read it.
        licenseText.getAccessibleContext().setAccessibleName( licenseText.getText() );
		// The yes button's accessible name is the question, then a yes phrase, then its own
		// current name. It is computed once, here.
		yesButton.getAccessibleContext().setAccessibleName(
			 questionLabel.getText() + " " +
			 InstallerPanel.myRes.getString("yes.accessible") + " " +
			 (String)yesButton.getAccessibleContext().getAccessibleName());

		add(layoutButtons(back, nextButton, cancel, help), BorderLayout.SOUTH);

		MJPanel centerPanel = new MJPanel(new GridBagLayout());

		add(centerPanel, BorderLayout.CENTER);

		// Row 0 holds the scroll pane across three columns with weighty 1, so it takes all spare
		// height. Row 1 holds the question, the yes button and the no button.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 3;
		c.weightx = 0;
		c.weighty = 1d;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(SPACE, SPACE, SPACE, SPACE);

		centerPanel.add(lta, c);

		c.gridy = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.insets = new Insets(0, SPACE, 0, SPACE);

		centerPanel.add(questionLabel, c);

		c.gridx = 1;

		centerPanel.add(yesButton, c);

		c.insets = new Insets(0, 0, 0, SPACE);
		c.gridx = 2;
		// Only the no column gets horizontal weight, so extra width goes after the radio buttons
		// and the label and yes button stay compact.
		c.weightx = 1d;

		centerPanel.add(noButton, c);

  		// A minimum width keeps the wrapping question label from collapsing.
  		questionLabel.setMinimumSize(new Dimension(InstallerFont.getSize(315), 0));

		// These pairs set the tab order: yes to no, back to next, cancel to help, and help back to
		// the license text.
		focusTraversalPolicy.setComponentAfter( yesButton, noButton);
        focusTraversalPolicy.setComponentAfter(back, nextButton);
        focusTraversalPolicy.setComponentAfter(cancel, help);
        focusTraversalPolicy.setComponentAfter(help, licenseText);

		setDefaults(nextButton, yesButton, InstallerPanel.myRes.getString("license.title"));
	}

	void activatePanel()
	{
		InstallerCardPanel.getInstance().selectPanel(this);
		InstallerPanel.fDialog.getAccessibleContext().setAccessibleName(InstallerPanel.myRes.getString("license.accessible"));

		// A non-interactive run cannot ask the user, so a missing agreement is an error. The
		// installer then ends unless the wait flag is set.
		if ((!util.isInteractive() && util.getAgreeToLicense() == false))
		{
			MessageBox.errorAlert( InstallerPanel.myRes.getString("license.title"),
			InstallerPanel.myRes.getString("install.licenseagree"), 99);
			if (!util.getWait())
			{
				Installer.doneNow();
			}
		}
	}

	private static final class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String command = e.getActionCommand();
			if ( command.equals("cancel") )
			{
				Installer.doQuit();
			}
			else if ( command.equals("help") )
			{
				// Individual licenses get one help page; every other license type gets the
				// concurrent help page.
				if (licenseUtil.isIndividual())
				{
					goToURL(util.getSourcePath() +  InstallerPanel.myRes.getString("help.license"));
				}
				else
				{
					goToURL(util.getSourcePath() +  InstallerPanel.myRes.getString("help.license.conc"));
				}
			}
			else if ( command.equals("back") )
			{
				// Concurrent licenses pass through the license file panel, so back returns there
				// by selecting its card directly; other licenses return to the customer info
				// panel.
				if (licenseUtil.isConcurrent())
				{
					InstallerCardPanel.getInstance().selectPanel(LicenseFilePanel.getInstance());
				}
				else
				{
					CustomerInfoPanel.getInstance().activatePanel();
				}
			}
			else if ( command.equals("next") )
			{
				// Ignored unless an agreement is recorded in util.
				if (util.getAgreeToLicense())
				{
					// Update installs go to product selection, student licenses go to the student
					// panel, and all others go to the typical/custom choice. doSilentInstall runs
					// after the panel switch.
					if (util.getUpdate())
					{
						ProductSelectionPanel.getInstance().activatePanel();
					}
					else if (licenseUtil.isStudent())
					{
						StudentPanel.getInstance().activatePanel();
					}
					else
					{
						TypicalCustomPanel.getInstance().activatePanel();
					}
					Installer.doSilentInstall();
				}
			}
			else if ( command.equals("yes") )
			{
				// Acts only when the yes radio button is actually selected.
				if ( ((MJRadioButton)e.getSource()).isSelected() )
				{
					util.setAgreeToLicense(true);
					nextButton.setEnabled(true);
				}
			}
			else if ( command.equals("no") )
			{
				// No always clears the flag and disables next.
				util.setAgreeToLicense(false);
				nextButton.setEnabled(false);
			}
		}
	}

	private static final class PrintKeyListener extends KeyAdapter
	{
		public final void keyPressed(final KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_P && e.isControlDown())
			{
				PrinterJob.getPrinterJob().printDialog();
			}
		}
	}

	public MJButton getNextButton()
	{
		return nextButton;
	}
}
