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

import javax.swing.JFileChooser;

/**
 * Class wrapper for MJPanel. Contains the license file screen of the installer.
 */
final class LicenseFilePanel extends InstallerPanel {

    /** The only instance of this singleton class */
    private static LicenseFilePanel ourInstance = null;

    /**
     * Accessor method to get the singleton instance
     */
    static synchronized LicenseFilePanel getInstance() {
        // The instance is created lazily. synchronized makes sure only one is built.
        if (ourInstance == null) {
            ourInstance = new LicenseFilePanel();
        }
        return ourInstance;
    }



    private static final class ButtonListener implements ActionListener {

        /** Method to act on the button click
         * @param evt ActionEvent indicating the buttonclick
         */
        public void actionPerformed(ActionEvent evt) {
            String command = evt.getActionCommand();

            // Cancel - quit the installer
            if (command.equals("cancel")) {
                Installer.doQuit();
            }

            // Help - launch the help page
            else if (command.equals("help")) {
                // Only the concurrent help page is offered, since this panel is only reached for
                // concurrent licenses.
                goToURL(util.getSourcePath() + myRes.getString("help.licensefile.conc"));
            }

            // Go back to the customer info panel
            else if (command.equals("back")) {
                CustomerInfoPanel.getInstance().activatePanel();
            }

            // Go to the next panel
            else if (command.equals("next")) {
                // The typed path is stored before validation, so even an invalid entry is saved.
                util.setLicenseFileName(getLicenseLocation());
                // On failure, checkValidFile has already shown the error. An interactive user
                // stays here to correct the path.
                if (checkValidFile())
                    LicenseAgreementPanel.getInstance().activatePanel();
                else {
                    if (!util.isInteractive()) { // and abort the installation
                        // Returning skips doSilentInstall for an aborted non-interactive run.
                        Installer.doneNow();
                        return;
                    }
                }
                // Reached both after a valid file and after an interactive failure.
                Installer.doSilentInstall();
            }

            // Let the user browse for the license file
            else if (command.equals("browse")) {
                // Make sure the starting directory exists; otherwise get the first parent
                // which does exist.
                File theRoot = new File(util.getDestinationPath());
                // Walk up to the nearest existing ancestor. If none exists, theRoot ends as null
                // and JFileChooser opens at its default directory.
                while (theRoot != null && !theRoot.exists())
                    theRoot = theRoot.getParentFile();

                // Show a JFileChooser to get input from the user
                JFileChooser theFilePicker = new JFileChooser(theRoot);
                theFilePicker.setDialogTitle(myRes.getString("licensefile.browse.title"));
                int choice = theFilePicker.showDialog(fDialog, myRes.getString("licensefile.browse.button"));
                // Cancelling the dialog leaves the field unchanged.
                if (choice == JFileChooser.APPROVE_OPTION)
                        setLicenseLocation(theFilePicker.getSelectedFile().getAbsolutePath());
            }
        }

    } // End nested class ButtonListener


    /**
     * isFile() is true only for an existing regular file, so directories and missing paths are
     * rejected. The error message includes the path.
     */
    private static boolean checkValidFile() {
    	File licenseFile = new File(util.getLicenseFileName());
    	if (licenseFile.isFile()) {
    		return true;
    	}
    	else {
	        MessageBox.errorAlert(myRes.getString("licensefile.error.title"), myRes.getString("licensefile.error") +" "+ util.getLicenseFileName(),99);
	        return false;
    	}
    }


    // License file field, read and written by the button listener
    private static final MJTextField fLicenseFileField = new MJTextField();
    /**
     * The field and the button are static so the static listener and helpers can reach them. The
     * singleton keeps one set.
     */
    private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));


    /**
     * Consructor to layout components
     */
    private LicenseFilePanel() {
        super(myRes.getString("licensefile"));

        // Create a BorderLayout for the full panel
        this.setLayout(new BorderLayout());

        // Create a generic listener for the buttons
        ButtonListener theButtonListener = new ButtonListener();
        
        MJLabel theImage = createImage();

        // Create and lay out the buttons on the bottom
        MJButton backButton = new MJButton(myRes.getString("button.back"));
            backButton.setName(myRes.getString("licensefile.back"));
            backButton.setActionCommand("back");
            backButton.addActionListener(theButtonListener);
        nextButton.setName(myRes.getString("licensefile.next"));
            // A listener is added on each construction. The singleton limits this to one.
            nextButton.setActionCommand("next");
            nextButton.addActionListener(theButtonListener);
        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
            cancelButton.setName(myRes.getString("licensefile.cancel"));
            cancelButton.setActionCommand("cancel");
            cancelButton.addActionListener(theButtonListener);
        MJButton helpButton = new MJButton(myRes.getString("button.help"));
            helpButton.setName(myRes.getString("licensefile.help"));
            helpButton.setActionCommand("help");
            helpButton.addActionListener(theButtonListener);

        // License text
        InstallerTextLabel theLabel = new InstallerTextLabel(myRes.getString("licensefile.text.enter"));
        theLabel.setFont(boldFont);
        InstallerTextLabel theLabelText = new InstallerTextLabel(myRes.getString("licensefile.text"));

        // Text field and label
        fLicenseFileField.setName(myRes.getString("licensefile.textfield"));
        fLicenseFileField.setMargin(TEXTFIELD_INSETS);
        // The field is prefilled with the stored license file name.
        fLicenseFileField.setText(util.getLicenseFileName());

        MJButton theButton = new MJButton(myRes.getString("button.browse"));
            theButton.setActionCommand("browse");
            theButton.addActionListener(theButtonListener);
            theButton.setName(myRes.getString("licensefile.browse"));


        this.getAccessibleContext().setAccessibleName(myRes.getString("licensefile.accessible"));
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));

        // The field is announced by the bold prompt text.
        fLicenseFileField.getAccessibleContext().setAccessibleName(theLabel.getText());
        theButton.getAccessibleContext().setAccessibleName(myRes.getString("button.browse.accessible"));

        this.add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);

        // Panel to hold the body of this panel
        MJPanel theBody = new MJPanel(new GridBagLayout());
        this.add(theBody, BorderLayout.CENTER);

        // Create the GridBagConstraints for the panel
        GridBagConstraints theConstraints = new GridBagConstraints();
        // The image sits in column 0 spanning four rows. Rows 0 and 1 hold the two texts across
        // columns 1 and 2.
        theConstraints.gridx = 0;
            theConstraints.gridy = 0;
            theConstraints.gridheight = 4;
            theConstraints.gridwidth = 1;
            theConstraints.weightx = 0;
            theConstraints.weighty = 1;
            theConstraints.anchor = GridBagConstraints.NORTHEAST;
            theConstraints.fill = GridBagConstraints.HORIZONTAL;
            theConstraints.insets = new Insets(SPACE, SPACE, 0, 0);
        theBody.add(theImage, theConstraints);

        theConstraints.gridx = 1;
            theConstraints.gridheight = 1;
            theConstraints.gridwidth = 2;
            theConstraints.weighty = 0;
            theConstraints.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
            theConstraints.anchor = GridBagConstraints.EAST;
        theBody.add(theLabel, theConstraints);

        theConstraints.gridy = 1;
        theBody.add(theLabelText, theConstraints);

        theConstraints.gridy = 2;
            // In row 2, the text field takes the spare width and Browse keeps its preferred size.
            theConstraints.weightx = 1;
            theConstraints.gridwidth = 1;
            theConstraints.anchor = GridBagConstraints.CENTER;
            theConstraints.insets = new Insets(0, SPACE, 0, SPACE);
        theBody.add(fLicenseFileField, theConstraints);

        theConstraints.gridx = 2;
            theConstraints.weightx = 0;
            theConstraints.insets = new Insets(0, 0, 0, SPACE);
        theBody.add(theButton, theConstraints);


        // These explicit pairs fix the tab order between neighbouring controls.
        focusTraversalPolicy.setComponentAfter(fLicenseFileField, theButton);
        focusTraversalPolicy.setComponentAfter(backButton, nextButton);
        focusTraversalPolicy.setComponentAfter(cancelButton, helpButton);

        // Make "Next" button the default for this panel
        // Make "LicenseLocation" text field as default as well
        setDefaults(nextButton, fLicenseFileField, myRes.getString("licensefile.title"));
    }


/**
 * Activate the panel
 */
void activatePanel() {
    InstallerCardPanel.getInstance().selectPanel(this);
}

/**
 * This is static so the static ButtonListener can read the field without an instance.
 */
private static String getLicenseLocation() {
     return fLicenseFileField.getText();
}
private static void setLicenseLocation(String f) {
     fLicenseFileField.setText(f);
}


    public MJButton getNextButton() {
        return nextButton;
    }
}
