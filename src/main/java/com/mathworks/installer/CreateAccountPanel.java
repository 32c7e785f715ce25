package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.EmailValidator;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class CreateAccountPanel extends InstallerPanel {

    // Properties
    static final String CREATE_TITLE = "create.title";
    static final String HELP_CREATE = "help.create"; // Help button action text
    static final String HELP_CREATE_NETWORK = "help.create.network"; // Help button action text
    static final String CREATE_BOLD = "create.bold";
    static final String CREATE_TEXT = "create.text";
    static final String LABEL_EMAIL = "label.email";
    static final String LABEL_FIRST = "label.first";
    static final String LABEL_LAST = "label.last";
    static final String LABEL_KEY = "label.key";
    static final String CREATE_BOTTOM = "create.bottom";

    // Panel fields
    private JButton fNextButton;
    private JTextComponent fEmailTextField;
    private JTextComponent fFirstNameTextField;
    private JTextComponent fLastNameTextField;
    private JTextComponent fActivationKeyTextField;
    private Account        fAccount;
    private DisplayHandler fPreDisplayHandler;

    /**
     * The singleton lazy holder instance of CreateAccountPanel.
     */
    private static class LazyHolder {
        static final CreateAccountPanel instance = new CreateAccountPanel(Installer.getInstance());
    }

    /**
     * The only accessor for the singleton instance of CreateAccountPanel.
     */
    public synchronized static CreateAccountPanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * private constructor - singleton
     */
    private CreateAccountPanel(InstWizardIntf installer) {
        super(installer, InstallerComponentName.CREATE_PANEL);

        Account        account     = Installer.getInstance().getAccount();
        DefaultBackAction backAction = new DefaultBackAction(this);
        NextAction        nextAction = new NextAction();

        InstUtilResourceBundle resources    = installer.getResources();
        InstallerHelpAction    helpAction   = new InstallerHelpAction(resources.getString(HELP_CREATE), resources.getString(HELP_CREATE_NETWORK));

        DocumentListener       listener        = new FieldValidatingDocumentListener();

        String activationKeyMask = Installer.getActivationKeyMask();

        init(installer, backAction, nextAction, helpAction,
             new PreDisplayHandler(), listener, account, activationKeyMask);
    }

    /**
     * Constructor taking a DocumentListener.
     *
     * @param backAction backAction parameter
     * @param nextAction nextAction parameter
     * @param helpAction helpAction parameter
     */
    public CreateAccountPanel(InstWizardIntf installer, Action backAction,
            Action nextAction, Action helpAction, DisplayHandler preDisplayHandler,
            DocumentListener listener, Account account, String activationKeyMask) {
        super(installer, InstallerComponentName.CREATE_PANEL);

        init(installer, backAction, nextAction, helpAction, preDisplayHandler,
             listener, account, activationKeyMask);
    }

    /**
     * Initialize the instance fields for the instance.
     */
    private void init(InstWizardIntf installer, Action backAction, Action nextAction,
            Action helpAction, DisplayHandler preDisplayHandler, DocumentListener listener,
            Account account, String activationKeyMask) {
        // Set the account and the display handler.
        fAccount               = account;
        fPreDisplayHandler     = preDisplayHandler;

        InstUtilResourceBundle resources     = installer.getResources();

        // Create the buttons.
        ButtonFactory          buttonFactory = installer.getButtonFactory();
        JButton                back          = buttonFactory.createButton(
                                                 WIButtonProperties.BACK, backAction,
                                                 InstallerComponentName.CREATE_BACK_BUTTON);
        fNextButton                  = buttonFactory.createButton(WIButtonProperties.NEXT,
                                                 nextAction, InstallerComponentName.CREATE_NEXT_BUTTON);
        JButton                cancel        = buttonFactory.createCancelButton(InstallerComponentName.CREATE_CANCEL_BUTTON);
        JButton                help          = buttonFactory.createButton(WIButtonProperties.HELP,
                                                 helpAction, InstallerComponentName.CREATE_HELP_BUTTON);
        JComponent             boldLabel, topLabel, bottomLabel;
        JComponent             emailLabel;
        JComponent             firstNameLabel;
        JComponent             lastNameLabel, akLabel, privacyLabel;
        String                 label;

        // Create the boldLabel
        label     = resources.getString(CREATE_BOLD);
        boldLabel = new WIEditorPane(installer, label);

        // Create the body label.
        label    = resources.getString(CREATE_TEXT);
        topLabel = new WIEditorPane(installer, label);

        // Create the email label.
        label      = resources.getString(LABEL_EMAIL);
        final SwingComponentFactory swingComponentFactory = installer.getSwingComponentFactory();
        emailLabel = swingComponentFactory.createLabelNonWrapping(label);

        // Create the first name label.
        label          = resources.getString(LABEL_FIRST);
        firstNameLabel = swingComponentFactory.createLabelNonWrapping(label);

        // Create the last name label.
        label         = resources.getString(LABEL_LAST);
        lastNameLabel = swingComponentFactory.createLabelNonWrapping(label);

        // Create the activation key label.
        label    = resources.getString(LABEL_KEY);
        akLabel  = swingComponentFactory.createLabelNonWrapping(label);

        fActivationKeyTextField = swingComponentFactory.createActivationKeyField(this, activationKeyMask, InstallerComponentName.CREATE_AK_FIELD);
        // Select the whole activation key when the field gains focus.
        new SelectAllOnFocusListener(fActivationKeyTextField);

        // Create the bottom label.
        label       = resources.getString(CREATE_BOTTOM);
        bottomLabel = new WIEditorPane(installer, label);

        // Create the text fields
        fEmailTextField = swingComponentFactory.createTextField(InstallerComponentName.CREATE_EMAIL_FIELD);
        fEmailTextField.getDocument().addDocumentListener(listener);

        fFirstNameTextField = swingComponentFactory.createTextField(InstallerComponentName.CREATE_FIRST_NAME_FIELD);
        fFirstNameTextField.getDocument().addDocumentListener(listener);

        fLastNameTextField = swingComponentFactory.createTextField(InstallerComponentName.CREATE_LAST_NAME_FIELD);
        fLastNameTextField.getDocument().addDocumentListener(listener);

        fActivationKeyTextField.getDocument().addDocumentListener(listener);
        privacyLabel = swingComponentFactory.createPrivacyPolicyLabel(installer);
        add(layoutButtons(new JButton[]{ back, fNextButton }, new JButton[]{ cancel, help }), BorderLayout.SOUTH);

        // Put everything in the center of a big panel
        final JPanel inputPanel = new JPanel();
        final int space = getSpace();
        final int halfSpace = space / 2;

        inputPanel.setLayout(new GridBagLayout());
        add(inputPanel, BorderLayout.CENTER); // center

        final GridBagConstraints c = new GridBagConstraints();

        // Set some defaults.
        c.anchor  = GridBagConstraints.NORTHWEST;
        c.fill    = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 3;

        // Add the boldLabel over 3 columns
        int mainImageWidth = getMainImageWidth();
        c.insets = new Insets(space, mainImageWidth, halfSpace, space);
        inputPanel.add(boldLabel, c);
        c.gridy = 1;

        // Add the topLabel over 3 columns
        c.insets = new Insets(halfSpace, mainImageWidth, halfSpace, space);
        inputPanel.add(topLabel, c);

        // Now add the email label
        c.anchor     = GridBagConstraints.WEST;
        c.gridy = 2;
        c.gridwidth  = 1;
        c.insets     = new Insets(halfSpace, mainImageWidth, halfSpace, halfSpace);
        inputPanel.add(emailLabel, c);

        // Change settings for the Email input field
        c.gridx = 1;
        c.weightx = 1.0;
        c.insets  = new Insets(halfSpace, halfSpace, halfSpace, space);
        inputPanel.add(fEmailTextField, c);

        // Now add the first name label
        c.gridx   = 0;
        c.gridy = 3;
        c.weightx = 0;
        c.insets  = new Insets(halfSpace, mainImageWidth, halfSpace, halfSpace);
        inputPanel.add(firstNameLabel, c);

        // Change settings for the first name input field
        c.gridx = 1;
        c.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        inputPanel.add(fFirstNameTextField, c);

        // Now add the last name label
        c.gridx = 0;
        c.gridy = 4;
        c.insets = new Insets(halfSpace, mainImageWidth, halfSpace, halfSpace);
        inputPanel.add(lastNameLabel, c);

        // Change settings for the last name input field
        c.gridx = 1;
        c.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        inputPanel.add(fLastNameTextField, c);

        // Now add the activation key label
        c.gridx        = 0;
        c.gridy = 5;
        c.insets        = new Insets(halfSpace, mainImageWidth, halfSpace, halfSpace);
        inputPanel.add(akLabel, c);

        // Change settings for the key input field
        c.gridx = 1;
        c.fill  = GridBagConstraints.NONE;
        c.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        inputPanel.add(fActivationKeyTextField, c);

        // Now add the bottom label
        c.gridx   = 0;
        c.gridy = 6;
        c.anchor  = GridBagConstraints.NORTHWEST;
        c.fill    = GridBagConstraints.HORIZONTAL;
        c.insets  = new Insets(halfSpace, mainImageWidth, 0, space);
        c.gridwidth = 2;
        inputPanel.add(bottomLabel, c);

        // add privacy label
        c.gridy = 7;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.gridwidth = 3;
        c.insets = new Insets(0, space, space, 0);
        c.weighty = 1.0;
        inputPanel.add(privacyLabel, c);

        // Set the default buttons
        final String titleText  = resources.getString(CREATE_TITLE);
        setDefaults(fNextButton, fEmailTextField, titleText);

        inputPanel.setOpaque(false);

    }

    /**
     * Call the preDisplayHandler
     */
    @Override
    public void preDisplay() {
        fPreDisplayHandler.handle();
    }

    /**
     * Inner class to handle the predisplay
     */
    private class PreDisplayHandler implements DisplayHandler {
        public void handle() {
            validateFields();
        }
    }

    /**
     * Enable the next button only if the email address is valid,
     * both names were entered and the activation key is valid.
     */
    private void validateFields() {
        int       firstNameLength = fFirstNameTextField.getText().length();
        int       lastNameLength  = fLastNameTextField.getText().length();

        boolean   emailValid            = EmailValidator.validate(fEmailTextField.getText());
        boolean   activationKeyValid    = Installer.isActivationKeyValid(fActivationKeyTextField.getText());

        fNextButton.setEnabled( emailValid &&
                                activationKeyValid &&
                                firstNameLength > 0 &&
                                lastNameLength > 0);
    }

    /**
     * Returns the NEXT button.
     */
    public JButton getNextButton() {
       return fNextButton ;
    }

    /**
     * DocumentListener interface to validate fields
     */
    private class FieldValidatingDocumentListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            validateFields();
        }
        public void removeUpdate (DocumentEvent e) {
            validateFields();
        }
        public void changedUpdate(DocumentEvent e) {
            validateFields();
        }
    }

    /**
     * Inner class to handle the next button action.
     */
    private class NextAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent event) {
            boolean                  activationSuccess = false;
            String                   accountEmail      = fAccount.getEmailAddress();
            String                   accountFirstName  = fAccount.getFirstName();
            String                   accountLastName   = fAccount.getLastName();
            String                   accountActivationKey   = fAccount.getActivationKey();

            String                   email             = fEmailTextField.getText();
            String                   firstName         = fFirstNameTextField.getText();
            String                   lastName          = fLastNameTextField.getText();
            String                   activationKey     = fActivationKeyTextField.getText();
            ActivationServiceWrapper activationService = ActivationServiceWrapper.getInstance();

            // Don't create the account if the email, first name, last name and activation key did not change.
            if (email.equalsIgnoreCase(accountEmail)
                    && firstName.equalsIgnoreCase(accountFirstName)
                    && lastName.equalsIgnoreCase(accountLastName)
                    && activationKey.equalsIgnoreCase(accountActivationKey)) {
                activationSuccess = true;
            } else { // otherwise try to create the account
                fAccount.initialize(email, firstName, lastName, activationKey);
                if (activationService.createAccount(email, firstName, lastName) == ServiceThreadState.SUCCESS) {
                    activationSuccess = true;
                } else { // keep the old values, so that Next tries again
                    fAccount.initialize(accountEmail, accountFirstName, accountLastName, accountActivationKey);
                }
            }

            // Advance only if the activation key yields an entitlement and the FIK was processed.
            if (activationSuccess
                    && activationService.getEntitlementByActivationKey(activationKey) != null
                    && licenseUtil.processFIK()) {
                ((Flippable) TypicalCustomPanel.getInstance()).flipForwardTo(CreateAccountPanel.getInstance());
            }
        }
    }
}
