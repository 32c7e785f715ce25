/*
 * Shows a wizard page where the user picks a license either from a table of the account's
 * entitlements or by typing an activation key, and resolves that choice into an entitlement before
 * moving on. A radio button in one button group switches between the two modes. Each switch
 * enables one input, disables the other and re-runs that input's check, and the check alone
 * decides whether Next is enabled. The panel remembers the chosen entitlement id in a field and
 * writes it back to the account each time the page is shown. NextAction then resolves the
 * entitlement, stores it and its FIK on the shared account and license state, and advances only if
 * the FIK checks out.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.LicenseTable;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

public class InstallerEntitlementSelectionPanel extends InstallerPanel {
    /**
     * Holds the id of the row last selected in the table, or an empty string when none is
     * selected; it is written by validateEntitlementSelection and read by preDisplay.
     */
    private String entitlementId = "";
    private WIButton nextButton;
    private JFormattedTextField activationKeyField;
    private LicenseTable licenseList;
    private JScrollPane licenseScrollPane;
    private final JRadioButton existingRadioButton;

    private static class LazyHolder {
        /**
         * The holder class is only loaded on the first getInstance call, so the single panel is
         * built then, using the installer instance that exists at that moment.
         */
        static final InstallerEntitlementSelectionPanel instance = new InstallerEntitlementSelectionPanel(Installer.getInstance());
    }

    public static synchronized InstallerEntitlementSelectionPanel getInstance() {
        return LazyHolder.instance;
    }
    
    private InstallerEntitlementSelectionPanel(Installer i) {
        super(i, i.getResources().getString("licsel.title"));
        Account account = i.getAccount();
        // NextAction is also given to the table, so the action can run without the Next button
        // being clicked, which is why NextAction checks whether the button is enabled.
        licenseList = new LicenseTable(this, account, new NextAction());
        licenseList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events fired while a selection is still changing, so Next
                // is validated once per final selection.
                if (e.getValueIsAdjusting() == false) {
                    validateEntitlementSelection();
                }
            }
        });
        licenseScrollPane = new JScrollPane(licenseList) {
            private static final int MAX_TABLE_HEIGHT = 155;
            public Dimension getPreferredSize() {
                Dimension defaultDimension = super.getPreferredSize();
                // Keeps the computed width but fixes the height at 155 pixels, so a long
                // entitlement list scrolls instead of pushing the rest of the page down.
                return new Dimension(defaultDimension.width, MAX_TABLE_HEIGHT);
            }
        };

        WIResourceBundle resources = getResources();

        String s;

        s = resources.getString("licsel.label");
        WILabel label = new WILabel(s);

        // text field for the activation key
        activationKeyField = WISwingComponentFactory.createActivationKeyField(this, Installer.getActivationKeyMask());
        // Starts disabled because the existing-entitlement radio button is created already
        // selected, so the table is the active input.
        activationKeyField.setEnabled(false);        
        new SelectAllOnFocusListener(activationKeyField);
        // validate the length
        Document doc = activationKeyField.getDocument();
        // Every edit re-checks the key length, so Next becomes enabled as soon as the key reaches
        // full length and disabled again when a character is removed.
        doc.addDocumentListener(new ActivationKeyDocumentListener());

        WIButtonFactory buttonFactory = i.getButtonFactory();
        WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
        nextButton = buttonFactory.createNextButton(new NextAction());
        WIButton cancelButton = buttonFactory.createCancelButton();
        WIButton helpButton = buttonFactory.createHelpButton(new InstallerHelpAction(resources
                .getString("help.select"), resources.getString("help.select.network")));

        s = resources.getString("licsel.bold");
        WILabel bold = new WILabel(s);
        bold.setFont(getBoldFont());

        //---------- Radio buttons and labels
        s = resources.getString("licsel.rb1");
        MJMultilineRadioButton radio1 = new MJMultilineRadioButton(s, true);
        existingRadioButton = radio1.getRadioButton();
        // Both buttons are in one group, so deselecting this button means the key button was
        // chosen; one listener therefore covers both modes.
        existingRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    notifyDisplayExistingSelected();
                } else {
                    notifyDisplayNewSelected();
                }
            }        
        });
        
        s = resources.getString("licsel.key");
        MJMultilineRadioButton radio2 = new MJMultilineRadioButton(s);

        MJRadioButton key = radio2.getRadioButton();
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(existingRadioButton);
        buttonGroup.add(key);
        
        s = resources.getString("key.bottom");
        MessageFormat fmtBottom = new MessageFormat(s);
        // The help-page path, built from the installer's source path, is the single argument
        // placed into the note's message pattern.
        String helpKey = fmtBottom.format(new Object[] { util
                .getSourcePath()
                + resources.getString("help.select") });
        WIEditorPane licenseKeyNote = new WIEditorPane(i, helpKey);
        
        JPanel buttons = layoutButtons(new WIButton[] { backButton, nextButton },
                new WIButton[] { cancelButton, helpButton });
        add(buttons, BorderLayout.SOUTH);
        // compose this panel
        JPanel cchild = new JPanel(new GridBagLayout());
        int borderThickness = getSpace();
        int halfborder = borderThickness / 2;
        add(cchild, BorderLayout.NORTH);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        int lend = getMainImageWidth();
        // The left inset is the width of the main image, so every row starts to the right of the
        // image; later rows only change the vertical spacing.
        constraints.insets = new Insets(borderThickness, lend, halfborder, borderThickness);
        constraints.gridheight = 1;
        constraints.weightx = 1.0;
        // Heading
        cchild.add(bold,constraints);
        // Instruction
        constraints.gridy = 1;
        constraints.insets = new Insets(halfborder, lend, halfborder, borderThickness);
        cchild.add(label,constraints);
        //Radio 1
        constraints.gridy++;
        constraints.insets = new Insets(halfborder, lend, 0, borderThickness);
        cchild.add(radio1,constraints);
        //List Scroll Pane
        constraints.gridy++;
        constraints.fill = GridBagConstraints.BOTH;        
        int indent = MJUtilities.getCheckBoxIndent();
        // The table is indented by the check-box indent so it lines up under the radio button's
        // text, and it takes all extra vertical space because its weighty is 1.
        constraints.insets = new Insets(0, lend + indent, 0, borderThickness);
        constraints.weighty = 1.0;
        cchild.add(licenseScrollPane,constraints);
        
        constraints.gridy++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, lend, 0, borderThickness);
        constraints.weighty = 0;
        cchild.add(radio2,constraints);
        constraints.gridy++;
        constraints.fill = GridBagConstraints.NONE;        
        constraints.insets = new Insets(0, lend + indent, 0, borderThickness);
        cchild.add(activationKeyField, constraints);
        constraints.gridy++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, lend + indent, borderThickness, borderThickness);
        cchild.add(licenseKeyNote,constraints);        

        setFocusOrder(new Component[] { existingRadioButton,
                licenseList, key, activationKeyField, licenseKeyNote, backButton,
                nextButton, cancelButton, helpButton });
        String focus = getName();
        setDefaults(nextButton, licenseList, focus);
        cchild.setOpaque(false);
        radio1.setOpaque(false);
        radio2.setOpaque(false);
    }

    public void preDisplay() {
        Account account = Installer.getInstance().getAccount();
        // Writes the remembered id back into the account before the table is given that account
        // again, and the viewport is reset so it shows the rebuilt table.
        account.setSelectedEntitlement(entitlementId);
        licenseList.setAccount(account);
        licenseScrollPane.setViewportView(licenseList);

        // The enabled state of both inputs and of Next is rebuilt from the current radio choice,
        // because the account or the selection may have changed while the page was hidden.
        if (existingRadioButton.isSelected()) {
            notifyDisplayExistingSelected();
        } else {
            notifyDisplayNewSelected();
        }
    }
    
    public void postDisplay() {
        // If only one entitlement, select by default
        if (licenseList.getRowCount() == 1) {
            // Selecting the only row fires the selection listener, which stores that row's id and
            // enables Next without the user clicking anything.
            licenseList.setRowSelectionInterval(0,0);
        }        
    }

    public void notifyDisplayNewSelected() {
        licenseList.setEnabled(false);
        activationKeyField.setEnabled(true);
        // Next depends on the key length from now on, so a key that was typed earlier can enable
        // it at once.
        validateActivationKeyField();
    }

    public void notifyDisplayExistingSelected() {
        licenseList.setEnabled(true);
        activationKeyField.setEnabled(false);
        validateEntitlementSelection();
    }

    private class NextAction extends AbstractAction {
        
        public void actionPerformed(ActionEvent e) {
            // Check that the button actually is enabled
            if (nextButton.isEnabled()) {
                Installer instl = Installer.getInstance();
                Account account = instl.getAccount();

                MWAEntitlement entitlement = null;                
                if (existingRadioButton.isSelected()) {
                    entitlement = licenseList.getSelectedEntitlement();
                } else {
                    // The key is sent to the activation service as typed; a null result leaves the
                    // user on this page with no further action.
                    String activationKey = activationKeyField.getText();
                    entitlement = ActivationServiceWrapper.getInstance().getEntitlementByActivationKey(activationKey);
                }

                // check if successful
                if (entitlement != null) {
                    // Set entitlement must come before checkFIK
                    account.setSelectedEntitlement(entitlement);
                    // now we have the FIK key verify it
                    licenseUtil.setFIKstr(entitlement.getFIK());

                    // Moves forward only when the FIK is accepted; it calls flipForwardTo on the
                    // typical/custom panel and passes this panel.
                    if (checkFIK()) {
                        TypicalCustomPanel t = TypicalCustomPanel.getInstance();
                        InstallerEntitlementSelectionPanel b = InstallerEntitlementSelectionPanel
                                .getInstance();
                        ((WIPanel) t).flipForwardTo(b);
                    } else {
                        // If the license could not be validated in non-interactive mode, abort
                        if (!instl.isInteractive() && !util.getWait()) {
                            // Cancels only when there is no user to correct the choice and the
                            // installer is not set to wait; in interactive mode the page stays
                            // open.
                            instl.cancel();
                        }
                    }
                }
            }
        }

        // return true if licence key works.
        private boolean checkFIK() {
            boolean isOK = true;
       
            // Student licenses skip the FIK result, so for them this method always returns true.
            if (licenseUtil.isStudent()) {
                licenseUtil.processStudent();
            } else {
                isOK = licenseUtil.processFIK();
            }

            return isOK;
        }
        
    }

    private class ActivationKeyDocumentListener implements DocumentListener {
        public void insertUpdate(DocumentEvent arg0) {
            validateActivationKeyField();
        }

        public void removeUpdate(DocumentEvent arg0) {
            validateActivationKeyField();
        }

        public void changedUpdate(DocumentEvent arg0) {
            validateActivationKeyField();
        }        
    }
    
    private void validateActivationKeyField() {
        // Spaces are stripped before counting, so the check is on length only; the characters
        // themselves are not validated here.
        String keyFieldContent = activationKeyField.getText().replaceAll(" ", "");
        int keyLength = keyFieldContent.length();
        // The template with its spaces removed is 25 letters plus 4 dashes, which gives 29, so a
        // space-free text of exactly 29 characters enables Next.
        int expectedLength = "AAAAA - AAAAA - AAAAA - AAAAA - AAAAA".replaceAll(" ", "").length();
        nextButton.setEnabled(keyLength == expectedLength);
    }
    
    /**
     * Called whenever the table selection changes and whenever existing mode is chosen, so
     * entitlementId and the Next button always match the current row.
     */
    private void validateEntitlementSelection() {
        MWAEntitlement selectedEntitlement = licenseList.getSelectedEntitlement();
        if (null == selectedEntitlement) {
            this.entitlementId = "";
            nextButton.setEnabled(false);
        } else {
            this.entitlementId = selectedEntitlement.getId();
            nextButton.setEnabled(true);
        }
    }
    
    /**
     * @return the next button of the panel
     */
    public WIButton getNextButton() {
        return this.nextButton;
    }
}
