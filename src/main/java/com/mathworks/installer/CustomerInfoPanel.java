/*
 * Collects the customer's name and company (or school for student licenses) and, for non-student
 * licenses, a PLP value typed into a field that accepts only digits and hyphens. The single lazily
 * built instance prefills the fields from stored values, makes name and company read-only during
 * updates, and gives initial focus to the first empty field. On Next the PLP text is saved first,
 * then the name and company lengths and the PLP are checked, and the license type and update mode
 * choose the next page. On any failure, a non-interactive run that is not set to wait is
 * cancelled.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.DefaultHelpAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIContextMenuListener;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.CharArrayWriter;
import java.text.StringCharacterIterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public final
class CustomerInfoPanel extends InstallerPanel {
    //================= class variables ===========================
    private final static JTextField fCustomerField =
        new FixedLengthTextField(31);

    private final static JTextField fCompanyField =
        new FixedLengthTextField(31);

    //================= instance variables ========================
    private final PLPField plpField = new PLPField();
    /**
     * Static, assigned in the constructor, and also the last-resort initial focus for student
     * licenses.
     */
    private static WIButton nextButton;

    //================= constructor ===============================
	private static class LazyHolder {
		/**
		 * Built on the first getInstance call, which also fixes whether the student layout is
		 * used, because the constructor reads the license type only then.
		 */
		final static CustomerInfoPanel instance = new CustomerInfoPanel(Installer.getInstance());
	}

    public static synchronized CustomerInfoPanel getInstance() {
		return LazyHolder.instance;
	}
    
    

    private CustomerInfoPanel(InstWizard app) {
        super(app, app.getResources().getString("PLP"));
        final WIResourceBundle res = getResources();
        // The license type is read once here; student licenses get alternative texts and no PLP
        // section, and the built layout does not follow later changes of type.
        final boolean student = licenseUtil.isStudent();

        final JLabel image = createImage();
        final WIButtonFactory f = app.getButtonFactory();
        final WIButton backButton = f.createBackButton(new BackAction());
        nextButton = f.createNextButton(new NextAction());
        final WIButton cancelButton = f.createCancelButton();
        String uri = util.getSourcePath();
        final WIButton helpButton = f.createHelpButton(
                new InstallerHelpAction(uri + res.getString("help.plp"),
                uri + res.getString("help.plp.conc")));

        final WILabel in;
        if (student) {
            in = new WILabel(res.getString("customer.please.alt"));
        } else {
            in = new WILabel(res.getString("customer.please"));
        }
        in.setFont(getBoldFont());
        final String name = res.getString("customer.name");
        final WILabel customerNameLabel = new WILabel(name);
        Color panelBackgroundColor = (Color) UIManager.get("Panel.background");
        customerNameLabel.setBackground(panelBackgroundColor);
        // Fields start from the values currently held by util and licenseUtil, so returning to the
        // page shows them again.
        String customerFieldText = util.getName();
        fCustomerField.setText(customerFieldText);
        final String customerNameOfTextField =
            res.getString("customer.name.name");
        fCustomerField.setName(customerNameOfTextField);
        fCustomerField.setMargin(getTextfieldinsets());
        fCustomerField.getAccessibleContext().setAccessibleName(
            res.getString("plp.name.accessible"));

        final WILabel customerCompanyLabel;
        if (student) {
            customerCompanyLabel =
                new WILabel(res.getString("customer.school"), false);
        } else {
            customerCompanyLabel =
                new WILabel(res.getString("customer.company"), false);
        }
        customerCompanyLabel.setBackground(panelBackgroundColor);
        String customerCompanyFieldText = util.getCompany();
        fCompanyField.setText(customerCompanyFieldText);
        final String customerCompanyOfTextField =
            res.getString("customer.company.name");
        fCompanyField.setName(customerCompanyOfTextField);
        fCompanyField.setMargin(getTextfieldinsets());
        fCompanyField.getAccessibleContext().setAccessibleName(
            res.getString("plp.company.accessible"));

        final WILabel pleaseA = new WILabel(res.getString("plp.text.please1"));
        pleaseA.setFont(getBoldFont());
        final WILabel pleaseB = new WILabel(res.getString("plp.text.please2"));
        final WILabel please3 = new WILabel(res.getString("plp.text.press"));
        plpField.setMargin(new Insets(2, 0, 2, 0));
        final String plpFieldName = res.getString("PLP.textfield");
        plpField.setName(plpFieldName);
        String plpFieldText = licenseUtil.getFIK();
        plpField.setText(plpFieldText);
        plpField.getAccessibleContext().setAccessibleName(
            res.getString("plp.please.accessible"));
        // The PLP field keeps its natural height but is widened to the displayable width so long
        // codes stay visible.
        int displayableWidth = getDisplayableWidth();
        int plpFieldPrefHeight = plpField.getPreferredSize().height;
        plpField.setPreferredSize(new Dimension(displayableWidth, plpFieldPrefHeight));

        // This button opens the address from the getPLP.url resource through DefaultHelpAction,
        // with the resource string's hashCode as its mnemonic like the other buttons.
        final WIButton plpButton = f.createButton(
                res.getString("button.plp"),
                res.getString("button.plp.mnemonic").hashCode(),
                res.getString("button.plp.accessible"),
                new DefaultHelpAction(app, res.getString("getPLP.url")));

        add(layoutButtons(new WIButton[] { backButton, nextButton },
                        new WIButton[] { cancelButton, helpButton }),
                        BorderLayout.SOUTH);
        final JPanel p = new JPanel(new GridBagLayout());
        add(p, BorderLayout.NORTH);
        final GridBagConstraints c = new GridBagConstraints();
        // Grid: the image spans eight rows in column 0; the heading spans columns 1 and 2 at row
        // 0, and rows 1 and 2 pair a label in column 1 with a field in column 2 that takes the
        // spare width.
        c.gridheight = 8;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(getSpace(), getSpace(), 0, 0);
        p.add(image, c);
        c.gridx = 1;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        p.add(in, c);
        c.gridy = 1;
        c.gridwidth = 1;
        p.add(customerNameLabel, c);
        c.insets = new Insets(getSpace(), 0, 0, getSpace());
        c.gridx = 2;
        c.weightx = 1.0;
        p.add(fCustomerField, c);
        c.gridy = 2;
        c.gridx = 1;
        c.weightx = 0.0;
        c.insets = new Insets(getSpace(), getSpace(), 0, getSpace());
        p.add(customerCompanyLabel, c);
        c.gridx = 2;
        c.weightx = 1.0;
        c.insets = new Insets(getSpace(), 0, 0, getSpace());
        p.add(fCompanyField, c);

        // Rows 3 to 7 exist only for non-student licenses: two instruction lines, the PLP field, a
        // hint and, at the bottom right, the button, whose vertical weight pushes the rows above
        // it upward.
        if (!student) {
            c.gridx = 1;
            c.gridy = 3;
            c.weightx = 0.0;
            c.gridwidth = 2;
            c.insets = new Insets(getSpace() * 2, getSpace(), 0, getSpace());
            p.add(pleaseA, c);
            c.insets = new Insets(0, getSpace(), 0, getSpace());
            c.gridy = 4;
            p.add(pleaseB, c);
            c.gridy = 5;
            c.insets = new Insets(getSpace(), getSpace(), 0, getSpace());
            p.add(plpField, c);
            c.gridy = 6;
            p.add(please3, c);
            c.gridy = 7;
            c.gridx = 2;
            c.anchor = GridBagConstraints.NORTHEAST;
            c.fill = GridBagConstraints.NONE;
            c.weighty = 1.0;
            c.weightx = 1.0;
            p.add(plpButton, c);
        }

        // Focus order leaves out the PLP field and its button for students, since those are never
        // added to the panel.
        if (student) {
            setFocusOrder(new Component[] {
                fCustomerField,
                fCompanyField,
                backButton, nextButton, cancelButton, helpButton
            });
        } else {
            setFocusOrder(
                new Component[] {
                    fCustomerField,
                    fCompanyField,
                    plpField,
                    plpButton,
                    backButton, nextButton, cancelButton, helpButton
                });
        }
    }

    //================= abstract method implementation ============
    public void activatePanel() {
        // Refreshes the product container each time the page is shown, then locks name and company
        // in update mode before choosing focus, because the focus choice depends on editability.
        Installer.getProductContainer().refresh();
        final boolean update = util.getUpdate();
        fCustomerField.setEditable(!update);
        fCompanyField.setEditable(!update);
        final Component initialFocus = getCustomerInfoPanelInitialFocus();
        final WIResourceBundle res = getResources();
        final String panelTitle = res.getString("plp.title");
        setDefaults(nextButton, initialFocus, panelTitle);
        getApp().getAccessibleContext().setAccessibleName(
            res.getString("plp.accessible"));
        getApp().getCardPanel().selectPanel(this);
    }

    //================= utility methods ===========================

    private Component getCustomerInfoPanelInitialFocus() {
        String text;
        JComponent initialFocus;
        text = fCustomerField.getText();
        if (fCustomerField.isEditable() && "".equals(text)) {
            initialFocus = fCustomerField;
        } else {
            text = fCompanyField.getText();
            if (fCompanyField.isEditable() && "".equals(text)) {
                initialFocus = fCompanyField;
            } else {
                if (!licenseUtil.isStudent()) {
                    initialFocus = plpField;
                } else {
                    initialFocus = nextButton;
                }
            }
        }
        return initialFocus;
    }

    //================= inner classes =============================
    private final class PLPField extends JTextField {
        private PLPField() {
            final MouseListener plu = WIContextMenuListener.getInstance();
            addMouseListener(plu);
            final Document doc = new PLPFieldDocument();
            setDocument(doc);
        }
    }

    private final
    class PLPFieldDocument extends PlainDocument {
        /**
         * Filters each insert, including pastes, down to digits and hyphens. For example,
         * inserting "12a-3 4" stores "12-34" and beeps once because of "a"; "12 34" stores "1234"
         * silently, since whitespace is dropped without a beep. At most one beep sounds per
         * insert.
         */
        public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException {
            StringCharacterIterator sci = new StringCharacterIterator(str);
            // getEndIndex equals the string length here, so the loop visits each character once;
            // an empty insert skips the loop entirely.
            final int length = sci.getEndIndex();
            final CharArrayWriter buf = new CharArrayWriter(128);
            boolean badInput = false;

            // Keep only digits and hyphens; beep on anything else but whitespace
            char c = sci.first();
            for (int i = 0; i < length; i++) {
                if (Character.isDigit(c) || c == '-') {
                    buf.write(c);
                } else {
                    if (!badInput) {
                        badInput = !Character.isWhitespace(c);
                    }
                }
                c = sci.next();
            }

            if (badInput) {
                final Toolkit t = Toolkit.getDefaultToolkit();
                t.beep();
            }
            // The filtered text is inserted even when characters were rejected, possibly as an
            // empty string.
            super.insertString(offs, buf.toString(), a);
        }

        /**
         * Failures while removing are reported through the wizard's exception handler instead of
         * reaching the caller.
         */
        public void remove(int offs, int len) {
            try {
                super.remove(offs, len);
            }
            catch (Throwable t) {
                CustomerInfoPanel.this.getApp().exception(t, false);
            }
        }

        /**
         * Copies the whole document text to licenseUtil; any error goes to the wizard's exception
         * handler instead of being thrown.
         */
        public void savePLP() {
            try {
                licenseUtil.setFIKstr(super.getText(0, super.getLength()));
            } catch (Throwable t) {
                CustomerInfoPanel.this.getApp().exception(t, false);
            }
        }

    } // end inner class PLPDocument

    static String getCompany() {
        return fCompanyField.getText();
    }

    static String getCustomer() {
        return fCustomerField.getText();
    }

    //================= inner classes =============================
    private class BackAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            WelcomePanel.getInstance().activatePanel();
        }
    } // class BackAction

    private class NextAction extends AbstractAction {
        /**
         * The PLP text is saved before any validation, so it is stored even when the checks below
         * fail.
         */
        public void actionPerformed(ActionEvent ae) {
            ((PLPFieldDocument) plpField.getDocument()).savePLP();
            final InstWizard app = (InstWizard) CustomerInfoPanel.this.getApp();
            if (checkInputs()) {
                if (checkPLP()) {
                    WIPanel nextPanel = null;
                    final AccountLoginPanel accountLoginPanel =
                        AccountLoginPanel.getInstance();
                    // Routing after both checks pass: a concurrent license during an update only
                    // shows an error and stays on this page; a concurrent license otherwise goes
                    // to the account login page if it should be displayed, else the license file
                    // page; every other license goes to account login or the license agreement
                    // page.
                    if (licenseUtil.isConcurrent()) {
                        if (util.getUpdate()) {
                            final WIResourceBundle res = getResources();
                            final String title = res.getString("plperroralert.title");
                            final String msg   = res.getString("plperroralert.update");
                            WIOptionPane.show(app, msg, title, JOptionPane.OK_OPTION, -1);
                            // A run that is neither interactive nor set to wait is cancelled here;
                            // the same rule applies to both failure branches below.
                            if (!app.isInteractive() && !util.getWait()) {
                                CustomerInfoPanel.this.getApp().cancel();
                            }
                        } else {
                            if (accountLoginPanel.shouldDisplay()) {
                                nextPanel = accountLoginPanel;
                            } else {
                                nextPanel = LicenseFilePanel.getInstance();
                            }
                        }
                    } else {
                        if (accountLoginPanel.shouldDisplay()) {
                            nextPanel = accountLoginPanel;
                        } else {
                            nextPanel = LicenseAgreementPanel.getInstance();
                        }
                    }
                    if (nextPanel != null) {
                        nextPanel.activatePanel();
                    }
                } else {
                    if (!app.isInteractive() && !util.getWait()) {
                        CustomerInfoPanel.this.getApp().cancel();
                    }
                }
            } else {
                if (!app.isInteractive() && !util.getWait()) {
                    CustomerInfoPanel.this.getApp().cancel();
                }
            }
        }

        /**
         * Student licenses always pass once processStudent has run; other licenses pass only if
         * processFIK returns true.
         */
        private boolean checkPLP() {
            if (licenseUtil.isStudent()) {
                licenseUtil.processStudent(); return true;
            }
            else return licenseUtil.processFIK();
        }

        private boolean checkInputs() {
            String customerInfo = getCustomer();
            String companyInfo = getCompany();

            // Name and company must each be 1 to 263 characters; for example, an empty company or
            // a 264-character name fails and shows the alert. Whitespace-only text counts, since
            // nothing is trimmed.
            boolean ok = (customerInfo.length() >= 1 &&
                          customerInfo.length() <= 263 &&
                          companyInfo.length() >= 1 &&
                          companyInfo.length() <= 263);
            if (!ok) {
                //need to tell the user to fill all fields
                final WIResourceBundle res = getResources();
                final String title = res.getString("customeralert.title");
                final String msg = res.getString("customeralert.text");
                WIOptionPane.show(CustomerInfoPanel.this.getApp(), msg, title, JOptionPane.OK_OPTION, -1);
            }
            return ok;
        }
    } // class NextAction
    
    public WIButton getNextButton() {
        return nextButton;
    }
}
