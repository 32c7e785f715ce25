/*
 * Collects the customer's name and company and, unless the license is a student one, a PLP code,
 * then checks them and moves to the next install step. The text fields and Next button are static
 * and used by the single lazily built panel. Custom PlainDocument subclasses cap the name and
 * company at 31 characters and keep only digits and hyphens in the PLP field. On Next the PLP text
 * is first copied into licenseUtil, then the name and company lengths and the PLP are checked, and
 * the flow branches to the license file panel, the license agreement panel or an exit.
 * activatePanel sets editability before it picks initial focus, because that choice reads
 * editability.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.CharArrayWriter;
import java.text.StringCharacterIterator;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The CustomerInfoPanel Class.
 * Used to get the customers name, company, and PLP from the user. These are used in
 * the license file. Contains its own inner classes to enforce PLP field.
 */
public final class CustomerInfoPanel extends InstallerPanel
{
    private static CustomerInfoPanel ourInstance;

    /**
     * Static fields keep their text across activations, and getCompany and getCustomer read them
     * directly.
     */
    private static final MJTextField fCustomerField = new FixedLengthTextField();
    private static final MJTextField fCompanyField = new FixedLengthTextField();
    private static final PLPField plpField = new PLPField();
    private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));

    /**
     * Get an instance of CustomerInfoPanel.
     * @return The CustomerInfoPanel instance.
     */
    public synchronized static CustomerInfoPanel getInstance()
    {
        // Synchronized lazy creation, so the constructor and its listener setup on the static Next
        // button run only once.
        if(ourInstance==null)
        {
            ourInstance = new CustomerInfoPanel();
        }
        return ourInstance;
    }

    /**
     * Constructor for this class.
     */
    private CustomerInfoPanel()
    {
        super(myRes.getString("PLP"));
        setLayout(new BorderLayout());

        final boolean fIsStudentLicense;
        // The license type is read once here. Student labels and the hidden PLP controls stay
        // fixed for the panel's lifetime even if the type changes later.
        fIsStudentLicense = licenseUtil.isStudent();

        ButtonListener aListener = new ButtonListener();

        MJLabel theImage = createImage();

        MJButton backButton = new MJButton(myRes.getString("button.back"));
        backButton.setName(myRes.getString("PLP.back"));
        backButton.setActionCommand("back");
        backButton.addActionListener(aListener);

        nextButton.setName(myRes.getString("PLP.next"));
        nextButton.setActionCommand("next");
        nextButton.addActionListener(aListener);

        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setName(myRes.getString("PLP.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(aListener);

        MJButton helpButton = new MJButton(myRes.getString("button.help"));
        helpButton.setName(myRes.getString("PLP.help"));
        helpButton.setActionCommand("help");
        helpButton.addActionListener(aListener);

        InstallerTextLabel pleaseLabel;

        if (fIsStudentLicense)
        {
            pleaseLabel = new InstallerTextLabel(myRes.getString("customer.please.alt"));
        }
        else
        {
            pleaseLabel = new InstallerTextLabel(myRes.getString("customer.please"));
        }
        pleaseLabel.setFont(boldFont);

        InstallerTextLabel customerLabel = new InstallerTextLabel(myRes.getString("customer.name"));
        customerLabel.setBackground((Color) UIManager.get("Panel.background"));
        // The fields are prefilled from util and licenseUtil only at construction; activatePanel
        // does not refresh them.
        fCustomerField.setText(util.getName());
        fCustomerField.setName(myRes.getString("customer.name.name"));
        fCustomerField.setMargin(InstallerPanel.TEXTFIELD_INSETS);

        InstallerTextLabel companyLabel;

        if (fIsStudentLicense)
        {
            companyLabel = new InstallerTextLabel(myRes.getString("customer.school"));
        }
        else
        {
            companyLabel = new InstallerTextLabel(myRes.getString("customer.company"));
        }
        companyLabel.setBackground((Color) UIManager.get("Panel.background"));
        fCompanyField.setText(util.getCompany());
        fCompanyField.setName(myRes.getString("customer.company.name"));
        fCompanyField.setMargin(InstallerPanel.TEXTFIELD_INSETS);

        InstallerTextLabel pleaseLabel1 = new InstallerTextLabel(myRes.getString("plp.text.please1"));
        pleaseLabel1.setFont(boldFont);
        // For student licenses the PLP prompts, field and access button are hidden. GridBagLayout
        // gives invisible components no space, so the rows collapse.
        pleaseLabel1.setVisible(!fIsStudentLicense);
        InstallerTextLabel pleaseLabel2 = new InstallerTextLabel(myRes.getString("plp.text.please2"));
        pleaseLabel2.setVisible(!fIsStudentLicense);
        InstallerTextLabel pressLabel = new InstallerTextLabel(myRes.getString("plp.text.press"));
        pressLabel.setVisible(!fIsStudentLicense);

        plpField.setMargin(new Insets(2, 0, 2, 0));
        plpField.setName(myRes.getString("PLP.textfield"));
        plpField.setText(licenseUtil.getPLP());
        plpField.setVisible(!fIsStudentLicense);

        MJButton accessButton = new MJButton(myRes.getString("button.plp"));
        accessButton.setActionCommand("access");
        accessButton.addActionListener(aListener);
        accessButton.setName(myRes.getString("PLP.getPLP"));
        accessButton.setVisible(!fIsStudentLicense);

        this.getAccessibleContext().setAccessibleName(myRes.getString("plp.accessible"));
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        fCustomerField.getAccessibleContext().setAccessibleName(myRes.getString("plp.name.accessible"));
        fCompanyField.getAccessibleContext().setAccessibleName(myRes.getString("plp.company.accessible"));
        plpField.getAccessibleContext().setAccessibleName(myRes.getString("plp.please.accessible"));
        accessButton.getAccessibleContext().setAccessibleName(myRes.getString("plp.text.press"));

        // Layout the button panel
        JPanel buttonPanel =
          InstallerPanel.layoutButtons(backButton, nextButton, cancelButton,
                                       helpButton);
        add(buttonPanel, BorderLayout.SOUTH);

        // Note we use a Grid Bag here
        MJPanel centerPanel = new MJPanel(new GridBagLayout());
        add(centerPanel, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();

        // The image in column 0 spans eight rows, matching rows 0 to 7 used by the labels and
        // fields in columns 1 and 2.
        c.gridheight = 8;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(SPACE, SPACE, 0, 0);
        centerPanel.add(theImage, c);

        // One constraints object is reused, so any value not reset carries over. For example, fill
        // stays HORIZONTAL for every component up to the access button row.
        c.gridx = 1;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        centerPanel.add(pleaseLabel, c);

        c.gridy = 1;
        c.gridwidth = 1;
        // This label inherits insets (SPACE, SPACE, 0, 0) from the image entry. Each field then
        // gets weightx 1.0 and each label 0, so the field column takes all extra width.
        centerPanel.add(customerLabel, c);
        c.insets = new Insets(SPACE, 0, 0, SPACE);
        c.gridx = 2;
        c.weightx = 1.0;
        centerPanel.add(fCustomerField, c);

        c.gridy = 2;
        c.gridx = 1;
        c.weightx = 0;
        c.insets = new Insets(SPACE, SPACE, 0, SPACE);
        centerPanel.add(companyLabel, c);
        c.gridx = 2;
        c.weightx = 1.0;
        c.insets = new Insets(SPACE, 0, 0, SPACE);
        centerPanel.add(fCompanyField, c);

        c.gridx = 1;
        c.gridy = 3;
        c.weightx = 0;
        c.gridwidth = 2;
        // The doubled top inset sets the PLP block apart from the name and company rows.
        c.insets = new Insets(SPACE*2, SPACE, 0, SPACE);
        centerPanel.add(pleaseLabel1, c);

        c.insets = new Insets(0, SPACE, 0, SPACE);
        c.gridy = 4;
        centerPanel.add(pleaseLabel2, c);

        c.gridy = 5;
        c.insets = new Insets(SPACE, SPACE, 0, SPACE);
        centerPanel.add(plpField, c);

        c.gridy = 6;
        centerPanel.add(pressLabel, c);

        // In the last row, weighty 1.0 takes the spare height and pushes all rows to the top. Fill
        // NONE keeps the button at its natural size, and NORTHEAST aligns it right in column 2.
        c.gridy = 7;
        c.gridx = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1.0;
        c.weightx = 1.0;
        centerPanel.add(accessButton, c);

        focusTraversalPolicy.setComponentAfter(fCustomerField, fCompanyField);
        // For students, Tab from the company field jumps to Back, skipping the hidden PLP field
        // and access button.
        if (fIsStudentLicense)
        {
            focusTraversalPolicy.setComponentAfter(fCompanyField, backButton);
        }
        else
        {
            focusTraversalPolicy.setComponentAfter(plpField, accessButton);
        }
        focusTraversalPolicy.setComponentAfter(backButton, nextButton);
        focusTraversalPolicy.setComponentAfter(cancelButton, helpButton);
    }

    /**
     * Activate this panel and set the default values.
     */
    void activatePanel()
    {
        // Name and company are locked in update mode. This must come before setDefaults, because
        // getCustomerInfoPanelInitialFocus checks isEditable.
        fCustomerField.setEditable(!util.getUpdate());
        fCompanyField.setEditable(!util.getUpdate());
        setDefaults(nextButton, getCustomerInfoPanelInitialFocus(), myRes.getString("plp.title"));
        InstallerCardPanel.getInstance().selectPanel(this);
    }

    /**
     * Focus goes to the first editable empty field, then to the PLP field for non-students, and
     * otherwise to Next. Example: in update mode with an empty name, neither field is editable, so
     * a non-student gets focus in plpField.
     */
    private static Component getCustomerInfoPanelInitialFocus()
    {
        Component initialFocus;
        if (fCustomerField.isEditable() && fCustomerField.getText().equals(""))
        {
            initialFocus = fCustomerField;
        }
        else if (fCompanyField.isEditable() && fCompanyField.getText().equals(""))
        {
            initialFocus = fCompanyField;
        }
        else if (!licenseUtil.isStudent())
        {
            initialFocus = plpField;
        }
        else
        {
            initialFocus = nextButton;
        }
        return initialFocus;
    }

    /**
     * Class used to ensure that only digits and hyphens are accepted in the text
     * field used to enter the PLP.
     */
    private static final class PLPField extends MJTextField
    {
        private PLPField()
        {
            super();
            setDocument(new PLPFieldDocument());
        }
    }

    /**
     * Class used in conjunction with the PLPField class used to check.
     * that only digits and hyphens are accepted in the PLPField.
     */
    private static final class PLPFieldDocument extends PlainDocument
    {
        public final void insertString(int offs, String str,
                                 AttributeSet a) throws BadLocationException
        {
            // Filters the inserted text one character at a time. Digits and hyphens are kept,
            // whitespace is dropped silently, and any other character is dropped and sets a flag
            // for a single beep. Example: "12-34 ab" inserts "12-34" and beeps once.
            // Character.isDigit also accepts non-ASCII digits.
            StringCharacterIterator iter = new StringCharacterIterator(str);
            final int end = iter.getEndIndex();
            CharArrayWriter writer = new CharArrayWriter(128);
            boolean bad = false;

            char c = iter.first();
            // The end index equals the string length, so each character is read once. An empty
            // insert skips the loop and passes an empty string to super.
            for (int i = 0; i < end; i++)
            {
                if (Character.isDigit(c) || (c == '-'))
                {
                    writer.write(c);
                }
                else if (!bad && !Character.isWhitespace(c))
                {
                    bad = true;
                }
                c = iter.next();
            }

            if (bad)
            {
                Toolkit.getDefaultToolkit().beep();
            }

            // The filtered text goes in at the caller's offset, even when filtering has emptied
            // it.
            super.insertString(offs, writer.toString(), a);
        }

        /**
         * Any failure from super.remove is reported through MessageBox instead of being thrown, so
         * this override declares no BadLocationException.
         */
        public final void remove(int offset, int length)
        {
            try
            {
                super.remove(offset, length);
            }
            catch (Throwable ex)
            {
                MessageBox.exception(ex);
            }
        }

        /**
         * Gets the PLP from the this Document and saves it in the
         * LicenseFileUtil class.
         */
        public final void savePLP()
        {
            try
            {
                // Copies the whole document text into licenseUtil. Next calls this before
                // validation because checkPLP works on the value stored there.
                licenseUtil.setPLP(super.getText(0, super.getLength()));
            }
            catch (Throwable ex)
            {
                MessageBox.exception(ex);
            }
        }
    }

    /**
     * Class used to limit the length of the text field used to enter
     * Company and Name.
     */
    private static final class FixedLengthTextField extends MJTextField
    {
        private FixedLengthTextField()
        {
            super();
            setDocument(new FixedLengthPlainDocument());
        }
    }

    /**
     * Class used in conjuction with the FixedLengthTextField class used to check.
     * that only maxLength characters are accepted in the FixedLengthTextField.
     */
    private static final class FixedLengthPlainDocument extends PlainDocument
    {
        /**
         * Character cap for each name and company field.
         */
        private final int maxLength = 31;

        /**
         * Inserts text into the document. If the document overflows, then the
         * input is truncated to fit within maxLength.
         * @param offset The offset in the Document to insert the text.
         * @param text The text to be inserted.
         * @param attr The attributes of the Document.
         * @exception BadLocationException Thrown if the location is not within the
         * document.
         */
        public final void insertString(int offset, String text, AttributeSet attr)
            throws BadLocationException
        {
            // On overflow, only the remaining room is kept, and it is appended at the end of the
            // document rather than at offset, followed by a beep. Example: 28 characters present
            // plus a 10-character paste appends the first 3; at 31, substring(0, 0) inserts
            // nothing.
            if (getLength() + text.length() > maxLength)
            {
                String truncatedText = text.substring(0, maxLength - getLength());
                super.insertString(getLength(), truncatedText, attr);
                Toolkit.getDefaultToolkit().beep();
            }
            else
            {
                super.insertString(offset, text, attr);
            }
        }
    }

    /**
     * Gets the comapany field.
     * @return String Returns the text in the company field.
     */
    static String getCompany()
    {
        return fCompanyField.getText();
    }

    /**
     * Gets the customer field.
     * @return String Returns the text in the customer field.
     */
    static String getCustomer()
    {
        return fCustomerField.getText();
    }

    /**
     * Handle the buttons presses for this panel.
     */
    private static final class ButtonListener implements ActionListener
    {
        /**
         * Handle button presses.
         * @param anEvent The event causing this function to be called.
         */
        public final void actionPerformed(ActionEvent anEvent)
        {
            String theName = anEvent.getActionCommand();

            if (theName.equals("cancel"))
            {
                Installer.doQuit();
            }
            else if (theName.equals("help"))
            {
                // An individual license gets the individual help page; every other type gets the
                // concurrent page.
                if (licenseUtil.isIndividual())
                {
                    goToURL(util.getSourcePath() + myRes.getString("help.plp"));
                }
                else
                {
                    goToURL(util.getSourcePath() + myRes.getString("help.plp.conc"));
                }
            }
            else if (theName.equals("back"))
            {
                // Back always returns to the welcome panel through its static activatePanel.
                WelcomePanel.activatePanel();
            }
            else if (theName.equals("next"))
            {
                ((PLPFieldDocument) plpField.getDocument()).savePLP();

                // Because of short-circuit evaluation, checkPLP runs only after the name and
                // company pass. An input error shows its alert without resetting or processing the
                // PLP.
                if (checkInputs() && checkPLP())
                {
                    if (licenseUtil.isConcurrent())
                    {
                        // A concurrent license in update mode is rejected with an alert. A
                        // non-interactive run ends here, while an interactive run falls through to
                        // doSilentInstall.
                        if (util.getUpdate())
                        {
                            MessageBox.errorAlert(myRes.getString("plperroralert.title"),
                                                  myRes.getString("plperroralert.update"),
                                                  99);
                            if (!util.isInteractive())
                            {
                                Installer.doneNow();
                                return;
                            }
                        }
                        else
                        {
                            LicenseFilePanel.getInstance().activatePanel();
                        }
                    }
                    else
                    {
                        LicenseAgreementPanel.getInstance().activatePanel();
                    }
                }
                else if (!util.isInteractive())
                {
                    // Failed checks end a non-interactive run before doSilentInstall.
                    Installer.doneNow();
                    return;
                }
                // Reached by every Next path that does not return, including interactive runs
                // whose checks failed.
                Installer.doSilentInstall();
            }
            else if (theName.equals("access"))
            {
                // Opens a fixed web page where a PLP can be obtained.
                goToURL("http://www.vendor.example/accesslogin/index.jsp");
            }
        }

        /**
         * Check to see if this PLP is valid.
         * @return boolean True if the PLP is valid, false otherwise.
         */
        private boolean checkPLP()
        {
            // The stored PLP state is reset first, so the result reflects only this attempt.
            // Student licenses use a separate processing routine.
            licenseUtil.resetPLP();

            if (licenseUtil.isStudent())
            {
                return licenseUtil.processStudent();
            }

            return licenseUtil.processPLP();
        }

        /**
         * Check to see if the user entered a valid name and company.
         * @return True if the name and company are valid, false otherwise.
         */
        private boolean checkInputs()
        {
            // Name and company must each be 1 to 263 characters long. An empty name or company
            // shows the alert and returns false.
            final int minimumLength = 1;
            final int maximumLength = 263;
            String name = getCustomer();
            String company = getCompany();
            if ( (name.length() < minimumLength) || (name.length() > maximumLength)
                || (company.length() < minimumLength)
                || (company.length() > maximumLength))
            {
                MessageBox.errorAlert(myRes.getString("customeralert.title"),
                                      myRes.getString("customeralert.text"),
                                      99);
                return false;
            }
            return true;
        }
    }
    /**
     * Returns the static Next button that the constructor configured.
     */
    public MJButton getNextButton()
    {
        return nextButton;
    }
}
