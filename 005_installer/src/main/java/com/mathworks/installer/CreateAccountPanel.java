/*
 * Collects an e-mail address, first and last name and an activation key, and creates an account
 * through the activation service before the install moves on. A single document listener on all
 * four fields re-runs validateFields after every edit, so Next is enabled only while every field
 * passes its check. On Next, the input is compared with the values held in the installer's shared
 * Account: unchanged input reuses that account, and changed input is stored and sent to
 * createAccount, with the old values put back if creation fails. Only after an entitlement is
 * found for the key and licenseUtil.processFIK() succeeds does the wizard move to
 * TypicalCustomPanel; otherwise the user stays on this panel.
 */
package com.mathworks.installer;

import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.EmailValidator;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class <code>CreateAccountPanel</code> collects account information (e-mail
 * address, first and last name and activation key) on behalf of the software
 * activation service.
 */
public class CreateAccountPanel extends InstallerPanel
{
    /**
     * Enabled and disabled only by validateFields.
     */
    private WIButton fNextButton;

    private final JTextField fEmailTextField = WISwingComponentFactory.createTextField();
    private final JTextField fFirstNameTextField = WISwingComponentFactory.createTextField();
    private final JTextField fLastNameTextField = WISwingComponentFactory.createTextField();
    private final JFormattedTextField fActivationKeyTextField;
    /**
     * Account object taken from the installer; it holds the last values that produced an account
     * and is compared with the fields when Next is pressed.
     */
    private final Account fAccount;

    /**
     * Holder idiom: the JVM builds the single instance when getInstance is first called.
     */
    private static class LazyHolder
    {
        static final CreateAccountPanel instance = new CreateAccountPanel(Installer.getInstance());
    }

    public synchronized static CreateAccountPanel getInstance()
    {
        return LazyHolder.instance;
    }

    /**
     * Construct the <code>CreateAccountPanel</code> for use with the installer.
     *
     * @param inst <code>Installer</code> associated with this panel
     */
    private CreateAccountPanel(Installer inst)
    {
        super(inst, inst.getResources().getString("create.title"));
        fAccount = inst.getAccount();

        final WIResourceBundle res = inst.getResources();
        final WIButtonFactory buttonFactory = inst.getButtonFactory();

        final WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
        fNextButton = buttonFactory.createNextButton(new NextAction());
        final WIButton cancelButton = buttonFactory.createCancelButton();
        final WIButton helpButton = buttonFactory.createHelpButton(new InstallerHelpAction(res.getString("help.create"),
                                                                                           res.getString("help.create.network")));
        final String boldText = res.getString("create.bold");
        final WIEditorPane boldPane = new WIEditorPane(inst, boldText);

        final String text = res.getString("create.text");
        final WIEditorPane textPane = new WIEditorPane(inst, text);

        final String emailLabel = res.getString("label.email");
        final WILabel email = new WILabel(emailLabel, false);

        final String firstLabel = res.getString("label.first");
        final WILabel first = new WILabel(firstLabel, false);

        final String lastLabel = res.getString("label.last");
        final WILabel last = new WILabel(lastLabel, false);

        final String keyLabel = res.getString("label.key");
        final WILabel key = new WILabel(keyLabel, false);

        // The key field is built with the installer's activation key mask, which sets the input
        // format validated later by Installer.isActivationKeyValid.
        fActivationKeyTextField = WISwingComponentFactory.createActivationKeyField(this, Installer.getActivationKeyMask());
        new SelectAllOnFocusListener(fActivationKeyTextField); // ignore the returned object.

        final String bottomText = res.getString("create.bottom");
        final WIEditorPane bottomPane = new WIEditorPane(inst, bottomText);

        // Listener for all our widgets
        FieldValidatingDocumentListener listener = new FieldValidatingDocumentListener();

        // Register for events as any of the TextFields are modified.
        fEmailTextField.getDocument().addDocumentListener(listener);
        // The same listener goes on all four documents, so an edit in any field re-checks all of
        // them together.
        fFirstNameTextField.getDocument().addDocumentListener(listener);
        fLastNameTextField.getDocument().addDocumentListener(listener);
        fActivationKeyTextField.getDocument().addDocumentListener(listener);

        // Add Privacy label
        JEditorPane privacyLabel = WISwingComponentFactory.createPrivacyPolicyLabel(inst, true);

        add(layoutButtons(new WIButton[] {backButton, fNextButton},
                          new WIButton[] {cancelButton, helpButton}),
                          BorderLayout.SOUTH);

        JPanel center = new JPanel(new GridBagLayout());
        final int standardSpace = getSpace();
        final int halfSpace = standardSpace / 2;
        add(center, BorderLayout.CENTER);
        GridBagConstraints cons = new GridBagConstraints();
        cons.anchor =  GridBagConstraints.NORTHWEST;
        cons.fill = GridBagConstraints.HORIZONTAL;
        // gridwidth 3 makes the intro texts span the label and field columns.
        cons.gridwidth = 3;
        final int mainImageWidth = getMainImageWidth();
        cons.insets = new Insets(standardSpace, mainImageWidth, halfSpace, standardSpace);
        center.add(boldPane, cons);

        cons.gridy = 1;
        cons.insets = new Insets(halfSpace, mainImageWidth, halfSpace, standardSpace);
        center.add(textPane, cons);

        cons.anchor = GridBagConstraints.WEST;
        cons.gridy = 2;
        cons.gridwidth = 1;
        cons.insets = new Insets(halfSpace, mainImageWidth, halfSpace, halfSpace);
        center.add(email, cons);
        cons.gridx = 1;
        // GridBagLayout gives each column the largest weightx among its cells, so this 1.0 widens
        // column 1 for every later row even though weightx is reset to 0.0 below.
        cons.weightx = 1.0;
        cons.insets = new Insets(halfSpace, halfSpace, halfSpace, standardSpace);
        center.add(fEmailTextField, cons);

        cons.gridx = 0;
        cons.gridy = 3;
        cons.weightx = 0.0;
        cons.insets = new Insets(halfSpace, mainImageWidth, halfSpace, halfSpace);
        center.add(first, cons);
        cons.gridx = 1;
        cons.insets = new Insets(halfSpace, halfSpace, halfSpace, standardSpace);
        center.add(fFirstNameTextField, cons);

        cons.gridx = 0;
        cons.gridy = 4;
        cons.insets = new Insets(halfSpace, mainImageWidth, halfSpace, halfSpace);
        center.add(last, cons);
        cons.gridx = 1;
        cons.insets = new Insets(halfSpace, halfSpace, halfSpace, standardSpace);
        center.add(fLastNameTextField, cons);

        cons.gridx = 0;
        cons.gridy = 5;
        cons.insets = new Insets(halfSpace, mainImageWidth, halfSpace, halfSpace);
        center.add(key, cons);
        cons.gridx = 1;
        // NONE keeps the activation key field at its own preferred width instead of stretching it
        // like the other fields.
        cons.fill = GridBagConstraints.NONE;
        cons.insets = new Insets(halfSpace, halfSpace, halfSpace, standardSpace);
        center.add(fActivationKeyTextField, cons);

        cons.gridx = 0;
        cons.gridy = 6;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = new Insets(halfSpace, mainImageWidth, 0, standardSpace);
        cons.gridwidth = 2;
        center.add(bottomPane, cons);

        // Add the privacy policy label
        cons.gridy = 7;
        // weighty 1.0 gives this last row all spare vertical space, and the SOUTHWEST anchor keeps
        // the privacy label at the bottom left of it.
        cons.anchor = GridBagConstraints.SOUTHWEST;
        cons.gridwidth = 3;
        cons.insets = new Insets(0, standardSpace, standardSpace, 0);
        cons.weighty = 1.0;
        center.add(privacyLabel, cons);

        // Focus moves through the four inputs first, then the lower text and the buttons, and
        // reaches the privacy link and intro texts last.
        setFocusOrder(new Component[] {
                fEmailTextField, fFirstNameTextField, fLastNameTextField,
                fActivationKeyTextField, bottomPane,
                backButton, fNextButton, cancelButton, helpButton,
                privacyLabel, boldPane, textPane});
        final String name = this.getName();
        // The panel's name is passed here where other panels pass their title string.
        setDefaults(fNextButton, fEmailTextField, name);
        center.setOpaque(false);
    }

    /**
     * Override the panel initialize action to provide validation before the
     * panel is made visible.
     *
     * @see InstallerPanel#preDisplay()
     */
    @Override
    public void preDisplay()
    {
        // Validate fields any time the panel is activated
        validateFields();
    }

    /**
     * Validate the widget fields and enable the next button on valid input,
     * otherwise disable it.
     *
     */
    private void validateFields()
    {
        // A name is valid if it has at least one character, so a single space counts as valid;
        // only the e-mail and key get format checks.
        final boolean firstNameValid = fFirstNameTextField.getText().length() > 0;
        final boolean lastNameValid = fLastNameTextField.getText().length() > 0;
        final boolean emailValid = EmailValidator.validate(fEmailTextField.getText());
        final boolean activationKeyValid = Installer.isActivationKeyValid(fActivationKeyTextField.getText());

        // All four checks must pass; for example, complete names and e-mail with a key that fails
        // Installer.isActivationKeyValid leave Next disabled.
        fNextButton.setEnabled(emailValid && activationKeyValid &&
                               firstNameValid && lastNameValid);
    }

    /**
     *
     * @return the next <code>WIButton</code>.
     */
    public WIButton getNextButton()
    {
        // Returns the button whose enabled state validateFields controls.
        return fNextButton;
    }

    // Private classes

    /**
     * ActionListener for the Next button.
     */
    private class NextAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            boolean canProchedAsNewAccount = false;
            // Values currently stored in the Account
            final String email = fAccount.getEmailAddress();
            final String firstName = fAccount.getFirstName();
            final String lastName = fAccount.getLastName();
            final String key = fAccount.getActivationKey();
            // Current User input
            final String newEmail = fEmailTextField.getText();
            final String newFirstName = fFirstNameTextField.getText();
            final String newLastName = fLastNameTextField.getText();
            final String newKey = fActivationKeyTextField.getText();

            // Get the Activation Service Provider
            final ActivationServiceWrapper activationServiceWrapper = ActivationServiceWrapper.getInstance();

            // The comparison ignores case, so changing "Smith" to "smith" reuses the existing
            // account and sends no new createAccount request; if a stored value is null,
            // equalsIgnoreCase returns false and the account is created again.
            if (newEmail.equalsIgnoreCase(email) && newFirstName.equalsIgnoreCase(firstName)
                && newLastName.equalsIgnoreCase(lastName) && newKey.equalsIgnoreCase(key))
            {
                // Same Account can be used
                canProchedAsNewAccount = true;
            }
            else
            {
                // Initialize the Account
                fAccount.initialize(newEmail, newFirstName, newLastName, newKey);

                // Create the account through the activation service
                final ServiceThreadState accountState = activationServiceWrapper.createAccount(newEmail, newFirstName, newLastName);

                // OK, the user can proceed
                if (accountState == ServiceThreadState.SUCCESS)
                {
                    // Only a SUCCESS state lets the flow continue; any other state restores the
                    // old values and leaves the user on this panel.
                    canProchedAsNewAccount = true;
                }
                else
                {
                    // Restore the previous values so creation is retried next time
                    fAccount.initialize(email, firstName, lastName, key);
                }
            }
            if (canProchedAsNewAccount)
            {
                // Check that the Activation Key has an entitlement
                if (activationServiceWrapper.getEntitlementByActivationKey(newKey) != null)
                {
                    // When no entitlement is found for the key, or processFIK returns false,
                    // nothing else happens here and the panel stays visible.
                    if (licenseUtil.processFIK())
                    {
                        // Proceed to the TypicalCustomPanel
                        WIPanel typicalInstall = (WIPanel) TypicalCustomPanel.getInstance();
                        CreateAccountPanel createAccountPanel = CreateAccountPanel.getInstance();
                        // TypicalCustomPanel is entered with this singleton as the panel being
                        // left.
                        typicalInstall.flipForwardTo(createAccountPanel);
                    }
                }
            }
        }
    }

    /**
     * This class defines an implementation of the
     * <code>DocumentListener</code> interface which is used to detect changes
     * in the text fields for validation.
     *
     */
    private class FieldValidatingDocumentListener implements DocumentListener
    {
        /**
         * Validate the fields entered in text fields
         *
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e)
        {
            // Each insertion re-runs the checks on all four fields, not just the one that changed.
            validateFields();
        }

        /**
         * Validate the fields entered in text fields
         *
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e)
        {
            // Deleting text can invalidate a field, so removals also re-run the checks and may
            // disable Next.
            validateFields();
        }

        /**
         * Validate the fields entered in text fields
         *
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e)
        {
            // Attribute changes go through the same checks, so every kind of document event keeps
            // the Next button's state current.
            validateFields();
        }
    }
}
