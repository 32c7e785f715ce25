/*
 * Shows the license agreement as the wizard's license page and decides whether the user may
 * continue. The constructor reads license.txt from the installer source path into a read-only
 * pane, builds Yes/No radio buttons and lays them out under the text. Whether Next is enabled
 * follows the Yes button: RadioButtonListener changes it on each click. In non-interactive runs
 * the constructor presets it from the stored agreement flag. postDisplay then reports a missing
 * agreement for those runs. NextAction picks the following panel from the login state, web-service
 * availability and student licensing, and moves forward only while Yes is selected.
 */
package com.mathworks.installer;

import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.TextAreaFocusListener;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Install Wizard panel for showing the license agreement.
 */
public final class LicenseAgreementPanel extends InstallerPanel {
    /**
     * Kept as a field so RadioButtonListener, the non-interactive preset and getNextButton all act
     * on the same button; it is enabled only while the Yes choice is selected.
     */
    private WIButton fNextButton;
    /**
     * The only record of the user's answer: NextAction and postDisplay both read its selection, so
     * the No button can stay local to the constructor.
     */
    private final JRadioButton fYesRB = new JRadioButton();

    // Private nested class to manage instance that isn't created until it is called.
    private static class LazyHolder {
        static final LicenseAgreementPanel instance = new LicenseAgreementPanel(Installer.getInstance());
    }

    // Thread-safe way to return an instance of singleton class, with Lazy initialization.
    public static synchronized LicenseAgreementPanel getInstance() {
        return LazyHolder.instance;
    }

    private LicenseAgreementPanel(InstWizard instwiz) {
        super(instwiz, instwiz.getResources().getString("license.title"), new
              BorderLayout(), false);
              
        WIResourceBundle resources = getResources();
        WIButtonFactory buttonFactory = instwiz.getButtonFactory();
        WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
        fNextButton = buttonFactory.createNextButton(new NextAction());
        WIButton cancelButton = buttonFactory.createCancelButton();

        // The path is joined to "license.txt" with no separator added, so a source path of
        // "/media/" reads "/media/license.txt"; without a trailing separator the name runs into
        // the last directory name.
        String displayPath = util.getSourcePath();
        WIButton helpBtn = buttonFactory.createHelpButton( new InstallerHelpAction(
            resources.getString("help.license"),
            resources.getString("help.license.network")));
        PrintableEditorPane licenseText = new PrintableEditorPane(instwiz, "");
        
        // Read file until EOF.
        BufferedReader buffReader = null;
        // Any failure to open or read the file goes to instwiz.exception with false, and the panel
        // is still built with whatever text the pane holds.
        try {
            final File file = new File(displayPath + "license.txt");
            buffReader = new BufferedReader(new FileReader(file));

            String curLine;
            StringWriter fileContents = new StringWriter();
            String lineSeparator = System.getProperty("line.separator");

            while ((curLine = buffReader.readLine()) != null) {
                // readLine drops line terminators, so each line gets the platform separator
                // appended; a last line that had no newline gains one.
                fileContents.write(curLine + lineSeparator);
            }
            licenseText.setText(fileContents.toString());
                        
        } catch (Throwable err) {
            instwiz.exception(err, false);
        } finally {
            try {
                if (buffReader != null) {
                    buffReader.close();
                }
            } catch (IOException ioe) {
                instwiz.exception(ioe, false);
            }
        }

        // Moves the caret to the start so the scroller shows the beginning of the agreement.
        licenseText.setCaretPosition(0);
        licenseText.setEditable(false);
        licenseText.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        licenseText.addFocusListener(new TextAreaFocusListener(licenseText));
        licenseText.setName("LicenseAgr_licensetext");
        licenseText.setMargin(new Insets(5, 5, 5, 5));

        JScrollPane licenseTextScroller = new JScrollPane(licenseText);
        // Make the JScrollPane be as small as possible
        licenseTextScroller.getViewport().setPreferredSize(new Dimension(0,0));
        
        // accessible name that will get read
        javax.accessibility.AccessibleContext licenseAC = licenseText.getAccessibleContext();
        // The whole agreement text becomes the pane's accessible name, so a screen reader reads
        // the license itself.
        licenseAC.setAccessibleName(licenseText.getText());

        String question = resources.getString("license.text.question");
        WILabel phase = new WILabel(question, false);
        phase.setFont(getBoldFont());

        boolean wizardIsInteractive = instwiz.isInteractive();
        RadioButtonListener radioListener = new RadioButtonListener();
        String buttonText = resources.getString("button.yes");
        // The mnemonic is the hashCode of the resource string; for a one-character string that
        // equals its character code, e.g. "Y" gives 89, the key code for Y. Longer strings give
        // unrelated values.
        int alt = resources.getString("button.yes.mnemonic").hashCode();
        fYesRB.setText(buttonText);
        fYesRB.setMnemonic( alt);
        fYesRB.setActionCommand("yes");
        fYesRB.addActionListener(radioListener);

        // Accessible name combines the question, the intro text and the button's own name
        javax.accessibility.AccessibleContext yesACstuff = fYesRB.getAccessibleContext();
        String rbTitle = phase.getText();
        String yesIntro = resources.getString("yes.accessible");
        String yesPresets = yesACstuff.getAccessibleName();
        yesACstuff.setAccessibleName(rbTitle + ' ' + yesIntro + ' ' + yesPresets);

        JRadioButton noButton = new JRadioButton();
        buttonText = resources.getString("button.no");
        alt = resources.getString("button.no.mnemonic").hashCode();
        noButton.setText(buttonText);
        noButton.setMnemonic(alt);
        noButton.setActionCommand("no");
        noButton.addActionListener(radioListener);

        // Interactive runs start with nothing chosen and Next disabled until the user picks Yes.
        // Otherwise the stored flag presets both buttons: false selects No and disables Next,
        // which postDisplay then reports as an error.
        if (wizardIsInteractive) {
            fYesRB.setSelected(false);
            fNextButton.setEnabled(false);
        } else {
            final boolean agreeToLicense = util.getAgreeToLicense();
            fYesRB.setSelected(agreeToLicense);
            noButton.setSelected(!agreeToLicense);
            fNextButton.setEnabled(agreeToLicense);
        }

        // The group makes the two choices exclusive, so picking one clears the other;
        // RadioButtonListener relies on this to treat a "no" event as withdrawing agreement.
        ButtonGroup group = new ButtonGroup();
        group.add(fYesRB);
        group.add(noButton);

        // Build the button panel and add it to the top level panel
        add(layoutButtons(new WIButton[]{ backButton, fNextButton },
                          new WIButton[]{ cancelButton, helpBtn }),
                          BorderLayout.SOUTH);

        // Row 0 holds the license scroller across three columns and takes all spare height; row 1
        // holds the question, Yes and No, with the No column taking spare width so the buttons
        // stay packed to the left.
        JPanel subpanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfsp = space / 2;
        add(subpanel, BorderLayout.CENTER);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 3;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(space, space, halfsp, space);
        subpanel.add(licenseTextScroller, gbc);

        gbc.gridy = 1;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(halfsp, space, space, halfsp);
        subpanel.add(phase, gbc);

        // The radio buttons will be at the very bottom.
        gbc.gridx = 1;
        gbc.insets = new Insets(halfsp, halfsp, space, halfsp);
        subpanel.add(fYesRB, gbc);
        gbc.gridx = 2;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(halfsp, halfsp, space, space);
        subpanel.add(noButton, gbc);

        // Sets a font-scaled minimum width on the question label so the grid cannot squeeze it
        // below that size.
        int wd = getFontConverter().getSize(315);
        phase.setMinimumSize(new Dimension(wd, 0));

        Component[] order = { fYesRB, noButton, backButton, fNextButton, cancelButton, helpBtn,
                              licenseText};
        setFocusOrder(order);
        String title = resources.getString("license.title");
        setDefaults(fNextButton, fYesRB, title);
        subpanel.setOpaque(false);
        fYesRB.setOpaque(false);
        noButton.setOpaque(false);
        
    }

    /**
     * Renames the wizard for accessibility, then checks non-interactive runs: if Yes is not
     * selected it shows the agreement error. Unless the wait flag is set, it then marks a fatal
     * error and cancels. With wait set, the wizard stays on this panel after the dialog.
     */
    public void postDisplay() {
        final Installer wizard = Installer.getInstance();
        final AccessibleContext ac = wizard.getAccessibleContext();
        final WIResourceBundle resources = getResources();
        ac.setAccessibleName(resources.getString("license.accessible"));
        final boolean wizardIsInteractive = wizard.isInteractive();
        if (!wizardIsInteractive) {
            if (!fYesRB.isSelected()) {
                final String title = resources.getString("license.title");
                WIOptionPane.show(wizard, resources.getString("install.licenseagree"), title,
                    JOptionPane.ERROR_MESSAGE, -1);
                if (!util.getWait()) {
                    wizard.fatalError();
                    wizard.cancel();
                }
            }
        }
    }

    /**
     * Listener that does the right thing when the radio buttons are pushed.
     */
    private final class RadioButtonListener implements ActionListener {
        /**
         * Enable or disable the Next button as the radio buttons are set.
         */
        public void actionPerformed(ActionEvent event) {
            // Yes enables Next only if its source reports itself selected. No disables Next in
            // every case, and any other command leaves the button unchanged.
            final String actionCmd = event.getActionCommand();
            if ("yes".equals(actionCmd) && ((AbstractButton)event.getSource()).isSelected()) {
                fNextButton.setEnabled(true);
            } else if ("no".equals(actionCmd)) {
                fNextButton.setEnabled(false);
            }
        }
    }
    	
    /**
     * Action to decide what to do with the "Next" button:
     */
    private class NextAction extends AbstractAction {
        /**
         * Does nothing unless Yes is selected, so a Next press without agreement is ignored. Every
         * branch hands this singleton to the chosen panel's flipForwardTo.
         */
        public void actionPerformed(ActionEvent event) {
            if (fYesRB.isSelected()) {
                Installer app = Installer.getInstance();
                LicenseAgreementPanel licensePan = LicenseAgreementPanel.getInstance();
                WIPanel next;
                // For a pre-logged-in user with web services, entitlements are fetched first. On
                // success, an empty list leads to the activation key panel and a non-empty one to
                // entitlement selection. Any other state clears the pre-login flag and goes to the
                // login panel.
                if (app.isPreLoggedIn() && Installer.webServicesEnabled()) {
                    ActivationServiceWrapper activationService = ActivationServiceWrapper.getInstance();
                    ServiceThreadState state = activationService.getEntitlements();
                    if (state == ServiceThreadState.SUCCESS) {
                        if (app.getAccount().getEntitlements().isEmpty()) {
                            next = InstallerActivationKeyPanel.getInstance();
                        } else {
                            next = InstallerEntitlementSelectionPanel.getInstance();
                        }
                    } else {
                        // Entitlements could not be retrieved, force user to log in
                        app.setPreLoggedIn(false);
                        next = InstallerLoginPanel.getInstance();
                    }
                    next.flipForwardTo(licensePan);
                } else {
                    // Without pre-login, a student license goes straight to TypicalCustomPanel.
                    // Otherwise the login panel is used when web services are enabled, and
                    // FikPanel when they are not.
                    if (licenseUtil.isStudent()) {
                        ((WIPanel) TypicalCustomPanel.getInstance()).flipForwardTo(licensePan);
                    } else {
                        if (Installer.webServicesEnabled()) {
                            next = InstallerLoginPanel.getInstance();
                        } else {
                            next = FikPanel.getInstance();
                        }
                        next.flipForwardTo(licensePan);
                    }
                }
            }
        }
    }

    /**
     * Get the Next button.
     */
    public WIButton getNextButton() {
        return fNextButton;
    }
}
