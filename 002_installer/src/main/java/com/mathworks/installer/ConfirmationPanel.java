/*
 * Shows a final summary of the install choices and lets the user go back, cancel, open help or
 * start the install. The single panel is built lazily through getInstance. Each call to
 * activatePanel rebuilds the summary from the current license, destination, product and option
 * state, so earlier panels must have stored their choices before it runs. The button listener
 * sends Back to one of three earlier panels. It sends Next into the update path, into the status
 * panel after a passing pre-install check, or out of the installer on a non-interactive run.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The Confirmation Panel.
 * The user must confirm the location, the products and any options before
 * installing.
 */
public final class ConfirmationPanel extends InstallerPanel
{
    /**
     * Lazily created single instance. The constructor adds listeners to the static nextButton, so
     * it must run only once, which getInstance ensures.
     */
    private static ConfirmationPanel ourInstance;
    /**
     * Read-only summary area, refilled on every activatePanel call rather than at construction.
     */
    private static final MJTextArea theConfirmation = new MJTextArea();
    private static final MJButton nextButton = new MJButton(myRes.getString("button.install"));

    /**
     * Get an instance of ConfirmationPanel.
     * @return  The ConfirmationPanel instance.
     */
    public synchronized static ConfirmationPanel getInstance()
    {
        // The synchronized check-then-create stops two callers from each building a panel, which
        // would attach duplicate listeners to the static Next button.
        if(ourInstance==null)
        {
            ourInstance = new ConfirmationPanel();
        }
        return ourInstance;
    }

    /**
     * Constructor.
     */
    private ConfirmationPanel()
    {
        super(myRes.getString("confirm"));
        setLayout(new BorderLayout());
        ButtonListener aListener = new ButtonListener();

        MJLabel theImage = createImage();

        MJButton backButton = new MJButton(myRes.getString("button.back"));
        backButton.setActionCommand("back");
        backButton.addActionListener(aListener);
        backButton.setName(myRes.getString("confirm.back"));

        nextButton.setActionCommand("next");
        nextButton.addActionListener(aListener);
        nextButton.setName(myRes.getString("confirm.next"));

        // In update mode only the label and accessible name change to "update". The action command
        // stays "next", so goInstall, not the label, picks the update path.
        if (util.getUpdate()) {
            nextButton.setText(myRes.getString("button.update"));
            nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.update.accessible"));
        } else {
            nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.install.accessible"));
        }

        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(aListener);
        cancelButton.setName(myRes.getString("confirm.cancel"));

        MJButton helpButton = new MJButton(myRes.getString("button.help"));
        helpButton.setActionCommand("help");
        helpButton.addActionListener(aListener);
        helpButton.setName(myRes.getString("confirm.help"));

        InstallerTextLabel confirmLabel =
          new InstallerTextLabel(myRes.getString("confirm.text"));
        confirmLabel.setFont(boldFont);

        theConfirmation.setName(myRes.getString("confirm.textArea"));
        theConfirmation.setEditable(false);
        theConfirmation.setLineWrap(true);
        theConfirmation.setWrapStyleWord(true);
        theConfirmation.setMargin(new Insets(5, 5, 5, 5));

        MJScrollPane scrollPane = new MJScrollPane(theConfirmation);

        this.getAccessibleContext().setAccessibleName(myRes.getString("confirm.accessible"));
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));

        // Layout the button panel
        JPanel buttonPanel =
          InstallerPanel.layoutButtons(backButton, nextButton, cancelButton,
                                       helpButton);
        add(buttonPanel, BorderLayout.SOUTH);

        // Layout the panel.
        MJPanel centerPanel = new MJPanel(null);
        // centerPanel has no layout manager, so every child needs the explicit bounds set below.
        // Without them the children would keep zero size and not appear.
        add(centerPanel, BorderLayout.CENTER);

        centerPanel.add(theImage);
        centerPanel.add(confirmLabel);
        centerPanel.add(scrollPane);

        // Set the bounds on all of the components regardless of if we are shown or not.
        theImage.setBounds (sizeConverter.getSize(10), sizeConverter.getSize(10),
                            sizeConverter.getSize(230), sizeConverter.getSize(238));
        // The label and scroll pane share left edge 250 and width 375. The scroll pane starts at
        // 37, which leaves 10 units below the label's bottom at 10+17=27. All values pass through
        // sizeConverter before use.
        confirmLabel.setBounds (sizeConverter.getSize(250), sizeConverter.getSize(10),
                                sizeConverter.getSize(375), sizeConverter.getSize(17));
        scrollPane.setBounds (sizeConverter.getSize(250), sizeConverter.getSize(37),
                              sizeConverter.getSize(375), sizeConverter.getSize(248));

        // Custom tab order: Next goes to Cancel, Help goes into the summary text, and the summary
        // goes to Back, so the read-only area can still be reached by keyboard.
        focusTraversalPolicy.setComponentAfter(nextButton, cancelButton);
        focusTraversalPolicy.setComponentAfter(helpButton, theConfirmation);
        focusTraversalPolicy.setComponentAfter(theConfirmation, backButton);

        setDefaults(nextButton, nextButton, myRes.getString("confirm.title"));
    }

    /**
     * Activate this panel and populate the confirmation area as required.
     */
    final void activatePanel()
    {
        // Rebuilt on each activation, so returning here after changing an earlier panel shows the
        // new choices.
        theConfirmation.setText(getConfirmationText());

        // The accessible name carries the heading plus the whole summary, so assistive tools
        // announce the content and not just a label.
        theConfirmation.getAccessibleContext().setAccessibleName(myRes.getString("confirm.text")+
                                                                 theConfirmation.getText());

        // Moves the caret back to the start so the scroll pane shows the top of the new text.
        theConfirmation.setCaretPosition(0);
        InstallerCardPanel.getInstance().selectPanel(this);
    }

    /**
     * Build the confirmation string.
     * @return The confirmation String.
     */
    private static String getConfirmationText()
    {
        // StringBuffer.append returns the same buffer, so confirmationAppend always refers to
        // confirmation. Every append below ends up in the string that is returned.
        StringBuffer confirmation = new StringBuffer();
        StringBuffer confirmationAppend;

        // License Type
        if (licenseUtil.isDemo())
        {
            // Exactly one license-type line is written. The checks run in the order demo,
            // individual, concurrent server, and anything else is treated as a client.
            confirmationAppend =
                confirmation.append(myRes.getString("confirm.demo")).append("\n");
        }
        else if (licenseUtil.isIndividual())
        {
            confirmationAppend =
                confirmation.append(myRes.getString("confirm.ind")).append("\n");
        }
        else if (licenseUtil.isConcurrentServer())
        {
            confirmationAppend =
                confirmation.append(myRes.getString("confirm.server")).append("\n");
        }
        else
        {
            confirmationAppend =
                confirmation.append(myRes.getString("confirm.client")).append("\n");
        }

        if (licenseUtil.isConcurrent())
        {
           // Concurrent licenses add the license file name on an indented line under the type
           // line.
           confirmationAppend =
                confirmationAppend.append("  ").append(myRes.getString("confirm.lic")).append(" ")
                                  .append(util.getLicenseFileName()).append("\n");
        }

        // Destination
        confirmationAppend =
          confirmationAppend.append("\n").append(myRes.getString("confirm.dir")).append("\n")
               .append("  ").append(util.getDestinationPath()).append("\n");

        // Products only if not update
        if (!util.getUpdate())
        {
            // The product section is left out in update mode.
            confirmationAppend =
              confirmationAppend.append("\n").append(myRes.getString("confirm.products")).append("\n");

            // Walks selected items from index 0 until getSelectedIndex returns null. An item is
            // listed only when its overwrite flag is set, and an item without the flag is skipped
            // without ending the loop.
            for (int i = 0; true; i++)
            {
                displayItem theProduct;
                if ( (theProduct = displayArray.getInstance().getSelectedIndex(i)) == null)
                {
                    break;
                }

                String name = theProduct.getName();
                String version = theProduct.getVersion();

                if (theProduct.getOverwrite())
                {
                    confirmationAppend = confirmationAppend.append("  ").append(name).append(" ").append(version).append("\n");
                }
            }
        }

        // The options heading appears only when at least one option applies. Options are listed in
        // the order service, read-only, update, so read-only plus update gives the heading and
        // then two indented lines.
        if (util.getReadOnly() || util.getUpdate() || licenseUtil.getInstallLmFlag())
        {
            confirmationAppend =
              confirmationAppend.append("\n").append(myRes.getString("confirm.options")).append("\n");

            if (licenseUtil.getInstallLmFlag())
            {
                confirmationAppend = confirmationAppend.append("  ").append(myRes.getString("confirm.service")).append("\n");
            }

            if (util.getReadOnly())
            {
                confirmationAppend = confirmationAppend.append("  ").append(myRes.getString("confirm.readonly")).append("\n");
            }

            if (util.getUpdate())
            {
                confirmationAppend = confirmationAppend.append("  ").append(myRes.getString("confirm.update")).append("\n");
            }
        }

        // Example: an individual, non-concurrent, non-update install with one overwritten product
        // gives the type line, a blank line, the directory heading, the indented path, a blank
        // line, the products heading and one indented "name version" line, with no options
        // section.
        return confirmation.toString();
    }


    /**
     * The ActionListener for this panel.
     */
    private static final class ButtonListener implements ActionListener
    {
        /**
         * Handle buttons presses.
         * @param anEvent   The event causing this function to be called.
         */
        public void actionPerformed(ActionEvent anEvent)
        {
            String theName = anEvent.getActionCommand();

            if (theName.equals("cancel"))
            {
                Installer.doQuit();
            }
            else if (theName.equals("help"))
            {
                // The help page is picked by license type: individual licenses get one page, all
                // others get the concurrent page, each appended to the source path.
                if (licenseUtil.isIndividual())
                {
                    goToURL(util.getSourcePath() + myRes.getString("help.confirm"));
                }
                else
                {
                    goToURL(util.getSourcePath() + myRes.getString("help.confirm.conc"));
                }
            }
            else if (theName.equals("back"))
            {
                // Typical installs go back to product selection. Custom installs without the
                // license manager go to the options panel, and custom installs with it go to the
                // license service panel.
                if (!displayArray.getInstance().isLicenseManagerSelected() ||  util.isTypical())
                {
                    if (!util.isTypical())
                    {
                        OptionsPanel.getInstance().activatePanel();
                    }
                    else
                    {
                        ProductSelectionPanel.getInstance().activatePanel();
                    }
                }
                else
                {
                    LicenseServicePanel.getInstance().activatePanel();
                }
            }
            else if (theName.equals("next"))
            {
                goInstall();
            }
        }

        /**
         * Goto the StatusPanel or initiate a silent install.
         */
        private void goInstall()
        {
            // Update path: log the step, rewrite the individual license file, show the complete
            // panel, then start the silent install.
            if (util.getUpdate())
            {
                util.debugLevelZero(myRes.getString("install.update"));
                licenseUtil.updateIndividualLicenseFile();

                CompletePanel.getInstance().activatePanel();
                Installer.doSilentInstall();
            }
            else if (displayArray.getInstance().preInstall())
            {
                // The status panel is shown only when preInstall returns true. Otherwise a
                // non-interactive run ends, and an interactive run stays on this panel.
                StatusPanel.getInstance().activatePanel();
            }
            else if (!util.isInteractive())
            {
                Installer.doneNow();
            }
        }
    }

    /**
     * Returns the one static Next button that the constructor configured.
     */
    public MJButton getNextButton()
    {
        return nextButton;
    }

}
