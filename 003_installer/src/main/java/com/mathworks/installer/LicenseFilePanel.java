/*
 * Asks for the location of the license file, using a text field prefilled from util, a browse
 * button that opens a file chooser, and back, next, cancel and help buttons. A single instance is
 * built lazily, and the field and next button are static so the static listener and helpers can
 * reach them. Next copies the trimmed field text into util and checks that it names an existing
 * file. On success it moves to the license agreement panel and the silent-install step. On failure
 * an error is shown, and non-interactive runs may end the installer.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;

/**
 *
 * This class deals with the location of the license file
 *
 * This is a singleton class with only one instance created
 *
 */
final class LicenseFilePanel extends InstallerPanel
{
	private static LicenseFilePanel	ourInstance;

	/**
	 * Holds the typed or browsed path; util sees it only when next is pressed.
	 */
	private static final MJTextField fLicenseFileField = new MJTextField();

	private static final MJButton nextButton = new MJButton( myRes.getString("button.next") );

	/**
	 *
	 * Returns an instance of the singleton
	 *
	 */
	static synchronized LicenseFilePanel getInstance()
	{
		if (ourInstance == null)
		{
			ourInstance = new LicenseFilePanel();
		}
		return ourInstance;
	}

	private LicenseFilePanel()
	{
		super(InstallerPanel.myRes.getString("licensefile"));

		setLayout(new BorderLayout());

		ButtonListener bl = new ButtonListener();

		MJLabel leftLabel = createImage();

		MJButton back = new MJButton( myRes.getString("button.back") );
		back.setName( myRes.getString("licensefile.back") );
		back.setActionCommand("back");
		back.addActionListener(bl);

		nextButton.setName( myRes.getString("licensefile.next") );
		nextButton.setActionCommand("next");
		nextButton.addActionListener(bl);

		MJButton cancel = new MJButton( myRes.getString("button.cancel") );
		cancel.setName( myRes.getString("licensefile.cancel") );
		cancel.setActionCommand("cancel");
		cancel.addActionListener(bl);

		MJButton help = new MJButton( myRes.getString("button.help") );
		help.setName( myRes.getString("licensefile.help") );
		help.setActionCommand("help");
		help.addActionListener(bl);

		InstallerTextLabel questionText = new InstallerTextLabel( myRes.getString("licensefile.text.enter") );
		questionText.setFont(boldFont);

		InstallerTextLabel licenseFileLabel = new InstallerTextLabel( myRes.getString("licensefile.text") );

		fLicenseFileField.setName( myRes.getString("licensefile.textfield") );
		fLicenseFileField.setMargin(TEXTFIELD_INSETS);
		// Prefilling from util keeps a previously entered or preset file name.
		fLicenseFileField.setText(util.getLicenseFileName());

		MJButton browse = new MJButton( myRes.getString("button.browse") );
		browse.setActionCommand("browse");
		browse.addActionListener(bl);
		browse.setName( myRes.getString("licensefile.browse") );

		back.getAccessibleContext().setAccessibleName(
			myRes.getString("button.back.accessible"));
		nextButton.getAccessibleContext().setAccessibleName(
			myRes.getString("button.next.accessible"));
		fLicenseFileField.getAccessibleContext().setAccessibleName(
			questionText.getText() + " " + licenseFileLabel.getText());
        browse.getAccessibleContext().setAccessibleName(
			myRes.getString("button.browse.accessible.licensefile"));

		add(layoutButtons(back, nextButton, cancel, help), BorderLayout.SOUTH);

		MJPanel centerPanel = new MJPanel(new GridBagLayout());

		add(centerPanel, BorderLayout.CENTER);

		// Column 0 holds the image across four rows. Columns 1 and 2 hold the question and the
		// label, each spanning both columns, then the field and browse button share the third row.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 4;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 1d;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(SPACE, SPACE, 0, 0);

		centerPanel.add(leftLabel, c);

		c.gridx++;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.weighty = 0;
		c.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
		c.anchor = GridBagConstraints.EAST;

		centerPanel.add(questionText, c);

		c.gridy++;

		centerPanel.add(licenseFileLabel, c);

		c.gridy++;
		// Only the field takes horizontal weight, so it stretches while browse keeps its size.
		c.weightx = 1d;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, SPACE, 0, SPACE);

		centerPanel.add(fLicenseFileField, c);

		c.gridx++;
		c.weightx = 0;
		c.insets = new Insets(0, 0, 0, SPACE);

		centerPanel.add(browse, c);

		// These pairs set the tab order: field to browse, back to next, and cancel to help.
		focusTraversalPolicy.setComponentAfter(fLicenseFileField, browse);
        focusTraversalPolicy.setComponentAfter(back, nextButton);
        focusTraversalPolicy.setComponentAfter(cancel, help);

		setDefaults(nextButton, fLicenseFileField, InstallerPanel.myRes.getString("licensefile.title"));
	}

	void activatePanel()
	{
		InstallerPanel.fDialog.getAccessibleContext().setAccessibleName(InstallerPanel.myRes.getString("licensefile.accessible"));
		InstallerCardPanel.getInstance().selectPanel(this);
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
				goToURL( util.getSourcePath()
						+ myRes.getString("help.licensefile.conc"));
			}
			else if ( command.equals("back") )
			{
				// Back always goes to the customer info panel, whatever the license type.
				CustomerInfoPanel.getInstance().activatePanel();
			}
			else if ( command.equals("next") )
			{
				// util must be updated first, because checkValidFile reads the name from util
				// rather than from the field.
				util.setLicenseFileName(getLicenseLocation());
				if (checkValidFile())
				{
					LicenseAgreementPanel.getInstance().activatePanel();
					Installer.doSilentInstall();
				}
				else
				{
					// In a non-interactive run without the wait flag, a bad file ends the
					// installer; otherwise the panel stays up for another try.
					if ((!util.isInteractive() &&  // did we fail?
						util.getWait() == false))
					{
						Installer.doneNow();
						return;
					}
				}
			}
			else if ( command.equals("browse") )
			{
				// Starts the chooser at the nearest existing ancestor of the destination path; for
				// example, /a/b/c with only /a present starts at /a. If none exists, the directory
				// is null and JFileChooser uses its default directory.
				File defaultDir = new File(util.getDestinationPath());
							// Walk up the directory tree until we find a directory exists
				while ((defaultDir != null) && (!defaultDir.exists()))
				{
					defaultDir = defaultDir.getParentFile();
				}
				JFileChooser fc = new JFileChooser(defaultDir);
				fc.setDialogTitle(myRes.getString("licensefile.browse.title"));
				int result = fc.showDialog(InstallerPanel.fDialog, myRes.getString("licensefile.browse.button"));
				if (result == JFileChooser.APPROVE_OPTION)
				{
					// Only fills the field; the choice is checked and stored when next is pressed.
					setLicenseLocation( fc.getSelectedFile().getAbsolutePath() );
				}
			}
		}
	}


	private static boolean checkValidFile()
	{
		File cf = new File(util.getLicenseFileName());
		// isFile rejects directories as well as missing paths.
		if (cf.isFile())
		{
			return (true);
		}

		// The error message inserts the rejected name through MessageFormat.
		Object[] args = { util.getLicenseFileName() };
		MessageBox.errorAlert(myRes.getString("licensefile.error.title"),
			(new MessageFormat(myRes.getString("licensefile.error"))).format(args), 99);

		return false;
	}

    /**
     *
     * Gets the location of the chosen license file
     *
     */
    private static String getLicenseLocation()
    {
        // Trims surrounding spaces so a padded path still resolves.
        return fLicenseFileField.getText().trim();
    }

	/**
	 *
	 * Sets the location of the chosen license file.
	 *
	 */
	private static void setLicenseLocation (String location)
	{
		fLicenseFileField.setText(location);
	}

	public MJButton getNextButton()
	{
		return nextButton;
	}
}
