/*
 * Builds the installer's sign-in step as one lazily created shared panel, where the user either
 * signs in with an email address and password or chooses to create an account. Every text change
 * in either field and every click on either radio button reruns setNextButtonState. With sign-in
 * selected, Next is enabled only once the email passes EmailValidator and the password has at
 * least six characters; with create-account selected, Next stays enabled. Pressing Next either
 * moves to the account-creation panel or logs in through ActivationServiceWrapper, fetches
 * entitlements if the account has none, and then picks the activation-key or entitlement-selection
 * panel.
 */
package com.mathworks.installer;

import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.EmailValidator;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class InstallerLoginPanel extends InstallerPanel
{
    /**
     * Holder class: the JVM creates the single panel the first time getInstance touches this
     * class, using the running Installer as the wizard.
     */
    private static class LazyHolder {
        static final InstallerLoginPanel instance = new InstallerLoginPanel(Installer.getInstance());
    }

    /**
     * Returns the one shared panel, which is also the instance NextAction passes when flipping to
     * the next panel.
     */
    public static synchronized InstallerLoginPanel getInstance()
    {
        return LazyHolder.instance;
    }


    private final JTextField fEmailTextField = WISwingComponentFactory.createTextField();
    private final JPasswordField fPasswordField = WISwingComponentFactory.createPasswordField();

    /**
     * Shares a ButtonGroup with fCreateAccountRadioButton, so at most one of the two is selected;
     * setNextButtonState reads this one and NextAction reads the other.
     */
    final private JRadioButton fLoginRadioButton;
    private final JRadioButton fCreateAccountRadioButton;

    /**
     * Assigned once in the constructor and enabled or disabled only through setNextButtonState.
     */
    private WIButton fNextButton;

    /**
     * Creates the widgets, wires the listeners and lays out the form: the button bar goes south,
     * and a GridBag form with labels in column 1 and inputs in column 2 goes north.
     */
    protected InstallerLoginPanel(InstWizard wizard)
    {
        super(wizard, wizard.getResources().getString("login.title"));
        WIResourceBundle res = getResources();

        // Re-check the Next button state whenever the email or password text changes
        fEmailTextField.setDocument(new FieldValidatingDocument());
        fPasswordField.setDocument(new FieldValidatingDocument());

        WIButtonFactory bf = wizard.getButtonFactory();
        final WIButton backButton = bf.createBackButton(new DefaultBackAction(this));
        fNextButton = bf.createNextButton(new NextAction());
        final WIButton cancelButton = bf.createCancelButton();
        String helpString = res.getString("help.login");
        String networkSettingsString = res.getString("help.login.network");
        // The help action receives both the general login help text and the network settings help
        // text.
        final WIButton helpButton = bf.createHelpButton(new InstallerHelpAction(helpString, networkSettingsString));

        final WILabel emailLabel = new WILabel(res.getString("label.email"), false);
        final WILabel passwordLabel = new WILabel(res.getString("label.password"), false);

        final WILabel detailsLabel = new WILabel(res.getString("login.bold"));
        detailsLabel.setFont(getBoldFont());

        MJMultilineRadioButton loginMMRadioButton = new MJMultilineRadioButton(res.getString("login.can"), true);
        fLoginRadioButton = loginMMRadioButton.getRadioButton();
        // Selecting sign-in enables the email and password fields, and deselecting it disables
        // them; this listener handles only the fields, while the action listener below handles
        // Next.
        fLoginRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                boolean state = e.getStateChange() == ItemEvent.SELECTED; // if true, it's enabled
                fEmailTextField.setEnabled(state);
                fPasswordField.setEnabled(state);
            }
        });

        MJMultilineRadioButton createAccountMMRadioButton = new MJMultilineRadioButton(res.getString("login.create"));
        fCreateAccountRadioButton = createAccountMMRadioButton.getRadioButton();

        // One listener is attached to both buttons, because a click on either can change whether
        // Next should be enabled.
        LoginRadioButtonListener loginRadioButtonListener = new LoginRadioButtonListener();
        fLoginRadioButton.addActionListener(loginRadioButtonListener);
        fCreateAccountRadioButton.addActionListener(loginRadioButtonListener);

        new SelectAllOnFocusListener(fEmailTextField);
        new SelectAllOnFocusListener(fPasswordField);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fLoginRadioButton);
        buttonGroup.add(fCreateAccountRadioButton);

        // Forgot-password link, placed in row 4 directly under the password field.
        final WIEditorPane webLabel = new WIEditorPane(wizard, res.getString("label.forgotpassword"));

        add(layoutButtons(new WIButton[]{backButton, fNextButton},
                          new WIButton[]{cancelButton, helpButton}),
                                         BorderLayout.SOUTH);

        final JPanel labelPanel = new JPanel(new GridBagLayout());
        int space = getSpace();
        int smallerSpace = space / 2;
        add(labelPanel, BorderLayout.NORTH);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        int mainImageWidth = getMainImageWidth();
        // The left inset of mainImageWidth keeps each row clear of the panel's main image.
        gbc.insets = new Insets(space, mainImageWidth, smallerSpace, space);
        labelPanel.add(detailsLabel,gbc);

        gbc.gridy = 1;
        gbc.insets = new Insets(smallerSpace, mainImageWidth, smallerSpace, space);
        labelPanel.add(loginMMRadioButton, gbc);

        gbc.gridy = 2;
        // The email and password labels are pushed right by the check box indent, so they line up
        // with the radio button's text rather than its circle.
        int offset = MJUtilities.getCheckBoxIndent();
        gbc.insets = new Insets(smallerSpace, mainImageWidth+offset, smallerSpace, smallerSpace);
        gbc.gridwidth = 1;
        labelPanel.add(emailLabel, gbc);

        gbc.gridx = 2;
        gbc.insets = new Insets(smallerSpace, smallerSpace, smallerSpace, space);
        // A weightx of 1 lets the input column take all extra width; it is reset to 0 for the
        // label in the next row.
        gbc.weightx = 1;
        labelPanel.add(fEmailTextField,gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.insets = new Insets(smallerSpace, mainImageWidth+offset, 0, smallerSpace);
        labelPanel.add(passwordLabel, gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(smallerSpace, smallerSpace, 0, space);
        gbc.weightx = 1;
        labelPanel.add(fPasswordField,gbc);

        // gridx is still 2 here, so the link sits in the input column under the password field.
        gbc.gridy=4;
        gbc.insets = new Insets(0, smallerSpace, smallerSpace, space);
        labelPanel.add(webLabel,gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(smallerSpace, mainImageWidth, smallerSpace, space);
        // A weighty of 1 on the last row takes the leftover height, which keeps all rows packed at
        // the top.
        gbc.weighty = 1;
        labelPanel.add(createAccountMMRadioButton, gbc);

        // set the focus order
        setFocusOrder(new Component[] {fEmailTextField, fPasswordField, webLabel, fCreateAccountRadioButton, backButton, fNextButton, cancelButton, helpButton, fLoginRadioButton});

        String panelName = getName();
        setDefaults(fNextButton, fEmailTextField, panelName);

        // The form panel and both radio wrappers are made non-opaque so the panel background shows
        // through them.
        labelPanel.setOpaque(false);
        loginMMRadioButton.setOpaque(false);
        createAccountMMRadioButton.setOpaque(false);
    } // end of constructor

    @Override
    public void preDisplay()
    {
        // Recomputes Next each time the panel is shown, so the button matches the current fields
        // and radio choice.
        super.preDisplay();
        setNextButtonState();
    }

    public WIButton getNextButton()
    {
        return fNextButton;
    }

    /**
     * Next is disabled only when sign-in is selected and the input fails validation; with
     * create-account selected, it stays enabled whatever the fields hold.
     */
    private void setNextButtonState()
    {
        String text = fEmailTextField.getText();

        boolean enableNextButton = true;

        // More than 5 means at least six characters, so a five-character password such as abcde
        // gives false and keeps Next disabled.
        boolean passwordLongEnough = fPasswordField.getPassword().length > 5;

        // disable Next while the email address is not valid or the password is too short
        if (fLoginRadioButton.isSelected() && (!EmailValidator.validate(text) || !passwordLongEnough))
        {
            enableNextButton = false;
        }

        fNextButton.setEnabled(enableNextButton);
    }

    private class LoginRadioButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            setNextButtonState();
        }
    }

    /**
     * Installed in both fields so that every insertion or removal, typed or pasted, updates Next;
     * the super call comes first so getText and getPassword already see the new content.
     */
    private class FieldValidatingDocument extends PlainDocument
    {
        @Override
        public void insertString(int offset, String text, AttributeSet attributeSet) throws BadLocationException
        {
            super.insertString(offset, text, attributeSet);
            setNextButtonState();
        }

        @Override
        public void remove(int offset, int length) throws BadLocationException
        {
            super.remove(offset, length);
            setNextButtonState();
        }
    }

    private class NextAction extends AbstractAction
    {
        public void actionPerformed(final ActionEvent e)
        {
            // The create-account branch flips forward to the account-creation panel with this
            // panel's singleton, and no sign-in happens.
            if (fCreateAccountRadioButton.isSelected())
            {
                ((InstallerPanel) CreateAccountPanel.getInstance()).flipForwardTo(getInstance());
            }
            else
            {
                String email = fEmailTextField.getText();
                char[] password = fPasswordField.getPassword();
                // The service login takes a String, so the password characters are turned into
                // one.
                final String passwordStr = new String(password);

                final ActivationServiceWrapper asw = ActivationServiceWrapper.getInstance();

                // If login does not return SUCCESS, nothing further happens and the user stays on
                // this panel.
                if (asw.login(email, passwordStr) == ServiceThreadState.SUCCESS)
                {
                    // An account with no entitlements triggers one fetch; only a successful fetch
                    // moves on, and a failed fetch leaves the user here.
                    if (Installer.getInstance().getAccount().getEntitlements().isEmpty())
                    {
                        if (asw.getEntitlements() == ServiceThreadState.SUCCESS)
                        {
                            goToNextPanel();
                        }
                    }
                    else
                    {
                        goToNextPanel();
                    }
                }
            }
        }

        /**
         * Chooses the destination after login: if the entitlements are still empty it goes to the
         * activation-key panel, otherwise to the entitlement-selection panel, flipped forward from
         * this login panel in both cases.
         */
        private void goToNextPanel()
        {
            InstallerPanel nextPanel;
            if (Installer.getInstance().getAccount().getEntitlements().isEmpty())
            {
                nextPanel = InstallerActivationKeyPanel.getInstance();
            }
            else
            {
                nextPanel = InstallerEntitlementSelectionPanel.getInstance();
            }
            nextPanel.flipForwardTo(InstallerLoginPanel.getInstance());
        }
    }
}
