/*
 * Builds the installer screen that shows license.txt from the source path in a read-only scrolling
 * text area, asks a yes/no agreement question, and handles Back, Next, Cancel and Help. The panel
 * is created once, lazily, through getInstance, and one listener handles every button and radio
 * button by its action command string. The yes/no answer is recorded through
 * util.setAgreeToLicense and enables or disables the shared static Next button. Where Back and
 * Next lead depends on the licenseUtil license type and the util update and interactive flags.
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.ButtonGroup;

/**
 * Class wrapper for MJPanel. Contains the license agreement screen of the installer.
 */
public final class LicenseAgreementPanel extends InstallerPanel {

    /** The only instance of this singleton class */
    private static LicenseAgreementPanel ourInstance = null;

    /**
     * Accessor method to get the singleton instance
     */
    public static synchronized LicenseAgreementPanel getInstance() {
        // The method is synchronized on the class, so concurrent callers still build only one
        // panel.
        if (ourInstance == null) {
            ourInstance = new LicenseAgreementPanel();
        }
        return ourInstance;
    }



    /**
     * Dispatches on the action command through a chain of else-ifs, so an unrecognised command has
     * no effect.
     */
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
                // Individual licenses open the help.license page; every other license type gets
                // the help.license.conc page.
                if (licenseUtil.isIndividual())
                    goToURL(util.getSourcePath() + myRes.getString("help.license"));
                else
                    goToURL(util.getSourcePath() + myRes.getString("help.license.conc"));
            }

            // Go back to the proper panel
            else if (command.equals("back")) {
                // Concurrent licenses return to the license file panel, whose Next leads here; all
                // other license types return to customer info.
                if (licenseUtil.isConcurrent())
                    InstallerCardPanel.getInstance().selectPanel(LicenseFilePanel.getInstance());
                else
                    CustomerInfoPanel.getInstance().activatePanel();
            }

            // Go to the next step
            else if (command.equals("next")) {
                // With agreement recorded, update installs go straight to product selection,
                // student licenses to the student panel, and all others to the typical/custom
                // choice; doSilentInstall runs after the panel switch.
                if (util.getAgreeToLicense()) {
                    if (util.getUpdate()) {
                        ProductSelectionPanel.getInstance().activatePanel();
                    }
                    else {
                        if (licenseUtil.isStudent())
                            StudentPanel.getInstance().activatePanel();
                        else
                            TypicalCustomPanel.getInstance().activatePanel();
                    }
                    Installer.doSilentInstall();
                }
                else { // ! AgreeToLicence
                    // Without agreement an interactive run stays on this screen, while a
                    // non-interactive run shows an error and ends through doneNow.
                    if (!util.isInteractive()) { // and abort the installation
                        MessageBox.errorAlert(myRes.getString("license.title"), myRes.getString("install.licenseagree") , 99);
                        Installer.doneNow();
                    }
                }
            }

            // Radio button for defining agreement to the license
            else if (command.equals("yes") && ((MJRadioButton)evt.getSource()).isSelected()) {
                // This branch runs only when the Yes radio is selected, so a yes event from a
                // deselected button is ignored; the cast assumes the source is an MJRadioButton.
                util.setAgreeToLicense(true);
                nextButton.setEnabled(true);
            }
            else if (command.equals("no")) {
                // Unlike the yes branch, No clears agreement and disables Next without checking
                // the selection state.
                util.setAgreeToLicense(false);
                nextButton.setEnabled(false);
            }
        }

    } // End nested class ButtonListener


    // Next button, enabled or disabled by the yes/no radio buttons
    private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));


    /**
     * Consructor to layout components
     */
    private LicenseAgreementPanel() {
        super(myRes.getString("license"));

        // Create a BorderLayout for the full panel
        this.setLayout(new BorderLayout());

        // The stored answer is read once and sets both the starting state of Next and the
        // preselected radio button.
        boolean agreeToLicense = util.getAgreeToLicense();

        // Create a generic listener for the buttons
        ButtonListener theButtonListener = new ButtonListener();

        // Create and lay out the buttons on the bottom
        MJButton backButton = new MJButton(myRes.getString("button.back"));
            backButton.setActionCommand("back");
            backButton.addActionListener(theButtonListener);
            backButton.setName(myRes.getString("license.back"));
        // nextButton is static and shared, but getInstance runs this constructor only once, so the
        // listener is registered a single time.
        nextButton.setActionCommand("next");
            nextButton.addActionListener(theButtonListener);
            nextButton.setName(myRes.getString("license.next"));
            // Next starts disabled unless agreement was already recorded.
            nextButton.setEnabled(agreeToLicense);
        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
            cancelButton.setActionCommand("cancel");
            cancelButton.addActionListener(theButtonListener);
            cancelButton.setName(myRes.getString("license.cancel"));
        MJButton helpButton = new MJButton(myRes.getString("button.help"));
            helpButton.setActionCommand("help");
            helpButton.addActionListener(theButtonListener);
            helpButton.setName(myRes.getString("license.help"));

        // Text area for the license
        MJTextArea theTextArea = new MJTextArea();
        try { // Create a buffered reader for the license
            // The file is read line by line, and each line is appended with a trailing newline to
            // rebuild the text.
            File licenseFile = new File(util.getSourcePath()+"license.txt");
            BufferedReader buf = new BufferedReader(new FileReader(licenseFile));
            String nextLine = "";
            while ((nextLine = buf.readLine()) != null) {
                theTextArea.append(nextLine +"\n");
            }
            buf.close();
        }
        catch (Throwable ex) {
            // Any failure, including a missing file, is reported and construction goes on with
            // whatever text was already appended.
            MessageBox.exception(ex);
        }
        // Appending moves the caret to the end, so resetting it makes the scroller open at the top
        // of the license.
        theTextArea.setCaretPosition(0);
        theTextArea.setEditable(false);
        theTextArea.setName("LicenseAgr_licensetext");

        theTextArea.setMargin(new Insets(5,5,5,5));
        MJScrollPane theScroller = new MJScrollPane(theTextArea);
        theScroller.setBorder(null);

        // Radio buttons for if license is accepted
        InstallerTextLabel theQuestion = new InstallerTextLabel(myRes.getString("license.text.question"));
        theQuestion.setFont(boldFont);
        // A radio button is preselected only in non-interactive runs; for example, agreement true
        // with non-interactive selects Yes, while an interactive run starts with neither selected.
        MJRadioButton theYes = new MJRadioButton(myRes.getString( "button.yes"), (agreeToLicense && !util.isInteractive()));
        theYes.setName(myRes.getString("license.yes"));
        theYes.setActionCommand("yes");
        theYes.addActionListener(theButtonListener);
        MJRadioButton theNo = new MJRadioButton(myRes.getString( "button.no"), (!agreeToLicense && !util.isInteractive()));
        theNo.setName(myRes.getString("license.no"));
        theNo.setActionCommand("no");
        theNo.addActionListener(theButtonListener);
        // Grouping makes Yes and No mutually exclusive.
        ButtonGroup theButtonGroup = new ButtonGroup();
        theButtonGroup.add(theYes);
        theButtonGroup.add(theNo);

        this.getAccessibleContext().setAccessibleName(myRes.getString("license.accessible"));
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));

        // The accessible name is the full license text, so it must be set after the file has been
        // loaded.
        theTextArea.getAccessibleContext().setAccessibleName(theTextArea.getText());

        this.add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);

        // Panel to hold the body of this panel
        MJPanel theBody = new MJPanel(new GridBagLayout());
        this.add(theBody, BorderLayout.CENTER);

        // Create the GridBagConstraints for the panel
        GridBagConstraints theConstraints = new GridBagConstraints();
        // Row 0 holds the scroller across all three columns, and weighty 1.0 lets it take all the
        // extra height.
        theConstraints.gridx = 0;
            theConstraints.gridy = 0;
            theConstraints.gridheight = 1;
            theConstraints.gridwidth = 3;
            theConstraints.weightx = 0;
            theConstraints.weighty = 1.0;
            theConstraints.anchor = GridBagConstraints.EAST;
            theConstraints.fill = GridBagConstraints.BOTH;
            theConstraints.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
        theBody.add(theScroller, theConstraints);

        // Row 1 reuses the same constraints object, so the fields not reset here keep their row-0
        // values.
        theConstraints.gridy = 1;
            theConstraints.weighty = 0;
            theConstraints.gridwidth = 1;
            theConstraints.insets = new Insets(0, SPACE, 0, SPACE);
        theBody.add(theQuestion, theConstraints);

        theConstraints.gridx = 1;
        theBody.add(theYes, theConstraints);

        theConstraints.insets = new Insets(0, 0, 0, SPACE);
        theConstraints.gridx = 2;
            // weightx 1.0 on the No column absorbs the extra width, keeping the question and Yes
            // at their preferred widths.
            theConstraints.weightx = 1.0;
        theBody.add(theNo, theConstraints);

        // The minimum width is scaled by InstallerFont, so the wrapped question cannot shrink
        // below it.
        theQuestion.setMinimumSize(new Dimension(InstallerFont.getSize(315), 0));

        // These links set the Tab order between paired controls and send focus from Help back to
        // the license text.
        focusTraversalPolicy.setComponentAfter(theYes, theNo);
        focusTraversalPolicy.setComponentAfter(backButton, nextButton);
        focusTraversalPolicy.setComponentAfter(cancelButton, helpButton);
        focusTraversalPolicy.setComponentAfter(helpButton, theTextArea);

        // Make "Next" button the default for this panel
        //
        // Use the "yes" radiobutton as the default component
        setDefaults(nextButton, theYes, myRes.getString("license.title"));
    }

    /**
     * Activate the panel
     */
    void activatePanel() {
        // Switching cards shows this panel; the panel is not rebuilt.
        InstallerCardPanel.getInstance().selectPanel(this);
    }


    /**
     * Returns the same static button that the listener enables and disables.
     */
    public MJButton getNextButton() {
        return nextButton;
    }
}
