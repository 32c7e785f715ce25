/*
 * Builds the installer wizard panel that shows the license text from the source folder and a
 * yes/no question, and decides where Next leads. Construction reads the file, creates the buttons,
 * wires the radio listener to the Next button, and lays everything out. The Next button's enabled
 * state is shared between the constructor, which sets it from interactive mode or a preset answer,
 * and RadioButtonListener, which toggles it on each choice. After the panel is shown, postDisplay
 * runs a handler that can end a non-interactive install when the license was not accepted.
 * NextAction then routes to login, activation, entitlement, file-key or typical/custom panels.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.TextAreaFocusListener;
import com.mathworks.instwiz.WIButtonProperties;

import java.awt.BorderLayout;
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
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * The <code>LicenseAgreementPanel</code> shows the license agreement and asks
 * the user whether to accept it.
 */
public final class LicenseAgreementPanel extends InstallerPanel {
    // Resource constants
    static final String LICENSE_TITLE = "license.title";
    static final String HELP_LICENSE = "help.license";
    static final String HELP_LICENSE_NETWORK = "help.license.network";
    static final String LICENSE_TEXT_QUESTION = "license.text.question";
    static final String BUTTON_YES = "button.yes";
    static final String BUTTON_YES_MNEMONIC = "button.yes.mnemonic";
    static final String YES_ACCESSIBLE = "yes.accessible";
    static final String BUTTON_NO = "button.no";
    static final String BUTTON_NO_MNEMONIC = "button.no.mnemonic";
    /**
     * Action commands for the two radio buttons; RadioButtonListener compares the event command
     * against these to tell which button fired.
     */
    static final String YES   = "yes";
    static final String NO    = "no";
    static final String LICENSE_ACCESSIBLE = "license.accessible";

    // Swing component instance fields
    private JButton  fNextButton;
    /**
     * Kept as a field because NextAction and PostDisplayHandler read its selection after
     * construction.
     */
    private JRadioButton fYesRB;

    private DisplayHandler fPostDisplayHandler;

    //=========================================================
    private static class LazyHolder {
        /**
         * Built on the first getInstance call, when the JVM initialises this holder class, which
         * happens once, so one shared panel exists.
         */
        static final LicenseAgreementPanel instance = new LicenseAgreementPanel(Installer.getInstance());
    }
    public synchronized static LicenseAgreementPanel getInstance() {
        return LazyHolder.instance;
    }
    private LicenseAgreementPanel(final InstWizardIntf app) {
        // Pass "false" here because we do NOT want the flushLeft property;
        // we want to center stuff within the panel
        super(app, InstallerComponentName.LICENSE_AGREEMENT_PANEL, new BorderLayout(), false);

        // First, let's set up all the resources/variables, etc.
        Action backAction                            = new DefaultBackAction(this);
        Action nextAction                            = new NextAction();
        final InstUtilResourceBundle resources       = getResources();
        Action helpAction                            = new InstallerHelpAction(resources.getString(HELP_LICENSE),
                resources.getString(HELP_LICENSE_NETWORK));
        // The path is joined to "license.txt" with no separator, so the source path must already
        // end with one.
        final String licenseText                     = readLicenseAgreement(app, util.getSourcePath());
        ActionListener radioButtonListener           = new RadioButtonListener();
        DisplayHandler postDisplayHandler            = new PostDisplayHandler();
        boolean isLicenseAgreed                      = util.getAgreeToLicense();

        init (app, backAction, nextAction, helpAction, postDisplayHandler, radioButtonListener, licenseText, isLicenseAgreed);
    }

    /**
     * Takes every action, handler, listener, text and preset answer from the caller instead of the
     * installer, then builds the same layout; each call makes a new panel separate from the shared
     * instance.
     */
    public LicenseAgreementPanel(final InstWizardIntf app, final Action backAction,
            final Action nextAction, final Action helpAction,
            final DisplayHandler postDisplayHandler,
            final ActionListener radioButtonListener, final String licenseText,
            final boolean isLicenseAgreed) {
        super(app, InstallerComponentName.LICENSE_AGREEMENT_PANEL, new BorderLayout(), false);
        init(app, backAction, nextAction, helpAction, postDisplayHandler, radioButtonListener, licenseText, isLicenseAgreed);
    }

    //=========================================================
    private void init(final InstWizardIntf app, final Action backAction, final Action nextAction,
            final Action helpAction,final DisplayHandler postDisplayHandler,
            final ActionListener radioButtonListener, final String licenseText, final boolean isLicenseAgreed) {
        final InstUtilResourceBundle resources = getResources();

        // Store the handler run after the panel is displayed
        fPostDisplayHandler = postDisplayHandler;

        // Time to create buttons
        ButtonFactory bf = app.getButtonFactory();
        JButton backButton = bf.createButton(WIButtonProperties.BACK, backAction,
                InstallerComponentName.LICENSE_AGREEMENT_BACK_BUTTON);
        fNextButton = bf.createButton(WIButtonProperties.NEXT, nextAction,
                InstallerComponentName.LICENSE_AGREEMENT_NEXT_BUTTON);
        JButton cancelButton = bf.createButton(WIButtonProperties.CANCEL,
                new DefaultCancelAction(app),
                InstallerComponentName.LICENSE_AGREEMENT_CANCEL_BUTTON);
        JButton helpButton = bf.createButton(WIButtonProperties.HELP, helpAction,
                InstallerComponentName.LICENSE_AGREEMENT_HELP_BUTTON);

        // Now let's do all the setup for the text area where the license text goes
        SwingComponentFactory sf = app.getSwingComponentFactory();
        JTextComponent textArea =
                sf.createPrintableEditorPane(app, "", InstallerComponentName.LICENSE_AGREEMENT_TEXT_AREA);
        textArea.setText(licenseText);
        // Setting the text leaves the caret at its end; moving it to 0 makes the scroll pane open
        // at the first line.
        textArea.setCaretPosition(0); // Scroll to the top
        textArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        textArea.addFocusListener(new TextAreaFocusListener(textArea));
        textArea.setName("LicenseAgr_licensetext");
        textArea.setMargin(new Insets(5, 5, 5, 5));
        JScrollPane sp = new JScrollPane(textArea);
        // A zero preferred viewport size stops the scroll pane from sizing the panel to the full
        // license text; the grid weight below gives it the free space instead.
        sp.getViewport().setPreferredSize(new Dimension(0, 0));
        // Screen readers get the whole license text as the area's accessible name.
        textArea.getAccessibleContext().setAccessibleName(textArea.getText());

        // Now let's create the question label and the radio buttons
        JTextComponent label =
                sf.createLabelNonWrapping(resources.getString(LICENSE_TEXT_QUESTION));
        label.setFont(getBoldFont());
        String yesText = resources.getString(BUTTON_YES);
        // The mnemonic is the string's hash; for a one-character string that equals the
        // character's code, for example "Y" gives 89.
        int yesMnemonic = resources.getString(BUTTON_YES_MNEMONIC).hashCode();

        SwingComponentFactory scf = app.getSwingComponentFactory();
        fYesRB = scf.createRadioButton(yesText, InstallerComponentName.LICENSE_AGREEMENT_YES_RADIOBUTTON);
        fYesRB.setMnemonic(yesMnemonic);
        fYesRB.setActionCommand(YES);
        fYesRB.addActionListener(radioButtonListener);
        AccessibleContext yesContext = fYesRB.getAccessibleContext();

        // Prefixes the question and a resource word to the button's own accessible name so the
        // choice is read with its context.
        String accName = label.getText() + ' ' + resources.getString(YES_ACCESSIBLE) + ' ' + yesContext.getAccessibleName();
        yesContext.setAccessibleName(accName);

        String noText = resources.getString(BUTTON_NO);
        int noMnemonic = resources.getString(BUTTON_NO_MNEMONIC).hashCode();

        JRadioButton noRadioButton = scf.createRadioButton(noText, InstallerComponentName.LICENSE_AGREEMENT_NO_RADIOBUTTON);
        noRadioButton.setMnemonic(noMnemonic);
        noRadioButton.setActionCommand(NO);
        noRadioButton.addActionListener(radioButtonListener);

        // Interactive users must agree explicitly; otherwise use the preset answer
        if (app.isInteractive()) {
            fYesRB.setSelected(false);
            fNextButton.setEnabled(false);
        } else {
            fYesRB.setSelected(isLicenseAgreed);
            noRadioButton.setSelected(!isLicenseAgreed);
            fNextButton.setEnabled(isLicenseAgreed);
        }

        // Create a ButtonGroup and add the radio buttons to it
        ButtonGroup group = new ButtonGroup();
        group.add(fYesRB);
        group.add(noRadioButton);


        // Add the left and right button groups to the main panel
        add(layoutButtons(new JButton[] {backButton, fNextButton},
                new JButton[] {cancelButton, helpButton}), BorderLayout.SOUTH);

        /*
         * Time to lay out the Components we've created.
         * Need a new panel to hold these components.
         */
        JPanel centerPanel = new JPanel(new GridBagLayout());
        // Half the standard space, used where the label and buttons sit next to each other or
        // below the text area.
        int secondaryIndent = getSpace() / 2;
        add(centerPanel, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();

        // Constraints for the JScrollPane
        c.gridwidth = 3; // Span all three columns
        // The only row with vertical weight, so the license text takes all extra height when the
        // window grows.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(getSpace(), getSpace(), secondaryIndent, getSpace());
        centerPanel.add(sp, c);

        // Constraints for the label
        c.gridy = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.insets = new Insets(secondaryIndent, getSpace(), getSpace(), secondaryIndent);
        centerPanel.add(label, c);

        // Constraints for the radio buttons
        c.gridx = 1;
        c.insets = new Insets(secondaryIndent, secondaryIndent, getSpace(), secondaryIndent);
        centerPanel.add(fYesRB, c);

        c.gridx = 2;
        // Giving only the last cell horizontal weight pushes all extra width to its right, keeping
        // the label and Yes packed to the left.
        c.weightx = 1;
        c.insets = new Insets(secondaryIndent, secondaryIndent, getSpace(), getSpace());
        centerPanel.add(noRadioButton, c);

        // Set the minimum width of the question
        int width = getFontConverter().getSize(315);
        Dimension d = new Dimension(width, 0);
        label.setMinimumSize(d); // Don't want the question to overlap the radio buttons

        // Set various default values
        String title = resources.getString(LICENSE_TITLE);
        setDefaults(fNextButton, fYesRB, title);

        centerPanel.setOpaque(false);
        fYesRB.setOpaque(false);
        noRadioButton.setOpaque(false);
    }

    /**
     * Reads the file line by line and re-terminates each line, including the last, with the
     * platform separator. Any error is reported through app.exception and the agreement starts
     * empty, so the panel is still built; the reader is closed in every case where it was opened.
     */
    private String readLicenseAgreement(final InstWizardIntf app, final String sourcePath) {
        String agreement = "";
        BufferedReader in = null;

        try {
            File f = new File(sourcePath + "license.txt");
            in = new BufferedReader(new FileReader(f));
            StringWriter sw = new StringWriter();
            String lineSep = System.getProperty("line.separator");
            String line = null;

            while ((line = in.readLine()) != null) {
                sw.write(line + lineSep);
            }

            agreement = sw.toString();
        } catch (Throwable t) {
            app.exception(t, false);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    app.exception(ioe, false);
                }
            }
        }

        return agreement;
    }

    //=========================================================
    public void postDisplay() {
        // Sets the window's accessible name for this page before the handler runs, since the
        // handler may show a message or cancel.
        getApp().getAccessibleContext().setAccessibleName(getResources().getString(LICENSE_ACCESSIBLE));
        fPostDisplayHandler.handle();
    }

    //=========================================================
    private class PostDisplayHandler implements DisplayHandler {
        /**
         * Resource key for the message shown when an unattended install has no accepted license.
         */
        private static final String INSTALL_LICENSEAGREE = "install.licenseagree";

        public void handle() {
            // In non-interactive mode the install cannot continue unless the license was accepted
            final Installer installer = Installer.getInstance();
            final InstUtilResourceBundle resources = getResources();

            // Only unattended runs reach this check; in them Yes reflects the preset answer set
            // during construction.
            if (! installer.isInteractive() && ! fYesRB.isSelected()) {
                String title = resources.getString(LICENSE_TITLE);
                String text = resources.getString(INSTALL_LICENSEAGREE);
                installer.showPanel(text, title, 0, -1);

                // Without waiting for the user, the install ends here
                if (!util.getWait()) {
                    installer.setFatalError(true);
                    installer.cancel();
                }
            }
        }
    }

    //=========================================================
    private class NextAction extends AbstractAction {
        /**
         * Picks the next panel in three cases: a pre-logged-in session with web services goes to
         * activation or entitlement selection, or back to login if fetching entitlements failed; a
         * non-student goes to login or the file-key panel; a student goes to Typical/Custom.
         */
        public void actionPerformed(final ActionEvent e) {
            // No worries here about checking to see if the user has agreed to the terms + conditions - if not, the
            // Next button will be disabled
            if (fYesRB.isSelected()) {
                final Installer installer = Installer.getInstance();
                // The shared instance is passed as the panel being flipped from, not necessarily
                // this action's panel.
                final LicenseAgreementPanel thisPanel = LicenseAgreementPanel.getInstance();

                if (installer.isPreLoggedIn() && Installer.webServicesEnabled()) {
                    final Flippable targetPanel;
                    if (ActivationServiceWrapper.getInstance().getEntitlements() == ServiceThreadState.SUCCESS) {
                        // Entitlements were fetched, so an empty list means the account must enter
                        // an activation key, while a non-empty list lets the user choose one.
                        if (installer.getAccount().getEntitlements().isEmpty()) {
                            targetPanel = InstallerActivationKeyPanel.getInstance();
                        } else {
                            targetPanel = InstallerEntitlementSelectionPanel.getInstance();
                        }
                    } else {
                        // Clearing the flag sends later steps down the normal login path.
                        installer.setPreLoggedIn(false);  // We're not prelogged in if we run into a problem
                        targetPanel = InstallerLoginPanel.getInstance();
                    }
                    targetPanel.flipForwardTo(thisPanel);
                } else if (!licenseUtil.isStudent()) {
                    final Flippable targetPanel;
                    if (Installer.webServicesEnabled()) {
                        targetPanel = InstallerLoginPanel.getInstance();
                    } else {
                        targetPanel = FikPanel.getInstance();
                    }
                    targetPanel.flipForwardTo(thisPanel);
                } else {
                    // Flip forward to the Typical/Custom panel
                    ((Flippable) TypicalCustomPanel.getInstance()).flipForwardTo(thisPanel);
                }
            }
        }
    }

    //=========================================================
    private final class RadioButtonListener implements ActionListener {
        /**
         * Enables Next only when the Yes event comes from a selected button; a No event always
         * disables it; any other command leaves it unchanged.
         */
        public void actionPerformed(final ActionEvent e) {
            String eventCmd = e.getActionCommand();
            if (YES.equals(eventCmd) && ((AbstractButton) e.getSource()).isSelected()) {
                fNextButton.setEnabled(true);
            } else if (NO.equals(eventCmd)) {
                fNextButton.setEnabled(false);
            }
        }
    }

    /**
     * Exposes the Next button so callers outside the panel can inspect or drive its state.
     */
    public JButton getNextButton() {
        return fNextButton;
    }
}
