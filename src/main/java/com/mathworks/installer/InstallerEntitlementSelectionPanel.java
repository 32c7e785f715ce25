/*
 * Lets the user choose a license either from a table of the account's entitlements or by typing an
 * activation key, and then moves the installer on. Two grouped radio buttons decide which input is
 * live: a listener on the first one enables the table or the key field, and the matching validator
 * turns the Next button on or off. On Next, the chosen entitlement is resolved from the table
 * selection or looked up by key, stored on the account, and its FIK is passed to licenseUtil. If
 * processing succeeds the wizard flips forward; otherwise a non-interactive, non-waiting run is
 * cancelled. The entitlementId field carries the last table choice so that preDisplay can restore
 * it when the panel is shown again.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.LicenseTable;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * A panel that allows a user to select a license from a list of
 * valid licenses or to enter an activation key.
 */
public class InstallerEntitlementSelectionPanel extends InstallerPanel
{
    /**
     * Id of the entitlement currently selected in the table, or "" when none is selected. It is
     * written by validateEntitlementSelection and pushed back into the account each time the panel
     * is about to be shown.
     */
    private String entitlementId = "";
    private JButton nextButton;
    private JTextComponent activationKeyField;
    private LicenseTable licenseList;
    private JScrollPane licenseScrollPane;
    private JRadioButton existingRadioButton;
    /**
     * Run first by preDisplay. The private constructor supplies PreDisplayHandler; the public
     * constructor lets the caller supply its own.
     */
    private DisplayHandler fPreDisplayHandler;

    /**
     * Resource bundle keys that getResources() resolves to the panel's title, help topics, labels
     * and the bottom text pattern.
     */
    static final String LICSEL_TITLE = "licsel.title";
    static final String HELP_SELECT = "help.select";
    static final String HELP_SELECT_NETWORK = "help.select.network";
    static final String LICSEL_LABEL = "licsel.label";
    static final String LICSEL_BOLD = "licsel.bold";
    static final String LICSEL_RB1 = "licsel.rb1";
    static final String LICSEL_KEY = "licsel.key";
    static final String KEY_BOTTOM = "key.bottom";

    /**
     * Holds the lazily created shared instance.
     */
    private static class LazyHolder {
        /**
         * Created on the first access to LazyHolder, that is, the first getInstance call, and
         * bound to the Installer singleton.
         */
        static final InstallerEntitlementSelectionPanel instance =
            new InstallerEntitlementSelectionPanel(Installer.getInstance());
    }

    public static synchronized InstallerEntitlementSelectionPanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Builds the default collaborators. The listeners and actions are inner classes, so they read
     * and update this instance's fields.
     */
    private InstallerEntitlementSelectionPanel(InstWizardIntf app) {
        super(app, InstallerComponentName.ENTITLEMENT_SELECTION_PANEL);
        Account account = Installer.getInstance().getAccount();
        Action doAction = new NextAction();
        ListSelectionListener doSelectionEvent = new LicenseListSelectionListener();
        String mask = Installer.getActivationKeyMask();
        DocumentListener keyValidation = new ActivationKeyDocumentListener();
        Action backAction = new DefaultBackAction(this);
        InstUtilResourceBundle res = getResources();
        Action help = new InstallerHelpAction(res.getString(HELP_SELECT),
                res.getString(HELP_SELECT_NETWORK));
        RadioButtonListener radioButtonListener = new RadioButtonListener();
        init(app, backAction, doAction, help, new PreDisplayHandler(),
             radioButtonListener, doSelectionEvent, keyValidation, account, mask);
    }

    /**
     * Lets callers inject every collaborator. The cancelAction argument is passed to init as its
     * back action, so it drives the Back button.
     */
    public InstallerEntitlementSelectionPanel(InstWizardIntf parent,
                                              Action cancelAction,
                                              Action nextAction,
                                              Action helpAction,
                                              DisplayHandler preHandler,
                                              ItemListener radioButtonListener,
                                              ListSelectionListener tableSelection,
                                              DocumentListener keyValidation,
                                              Account account,
                                              String mask) {
        super(parent, InstallerComponentName.ENTITLEMENT_SELECTION_PANEL);
        init(parent, cancelAction, nextAction, helpAction, preHandler,
             radioButtonListener, tableSelection, keyValidation, account, mask);
    }

    private void init(InstWizardIntf parent,
                      Action backAction,
                      Action nextAction,
                      Action helpAction,
                      DisplayHandler preHandler,
                      ItemListener radioButtonListener,
                      ListSelectionListener tableSelection,
                      DocumentListener keyValidation,
                      Account account,
                      final String mask) {

        // Stored so that preDisplay can call it later.
        fPreDisplayHandler = preHandler;
        // Create a panel that represents a table of available licenses
        licenseList = new LicenseTable(this, account, nextAction);
        // Each selection change in the table reaches the tableSelection listener; by default that
        // listener updates entitlementId and the Next button.
        licenseList.getSelectionModel().addListSelectionListener(tableSelection);
        // Keeps the table's preferred width but fixes its preferred height at 155 pixels, however
        // many rows it holds.
        licenseScrollPane = new JScrollPane(licenseList) {
		        private static final int MAX_TABLE_HEIGHT= 155;
                public Dimension getPreferredSize() {
                    Dimension size = super.getPreferredSize();
                    return new Dimension(size.width, MAX_TABLE_HEIGHT);
                }
            };

        // Create the components and the layout
        InstUtilResourceBundle res = getResources();
        String lbl = res.getString(LICSEL_LABEL);


        SwingComponentFactory sf = parent.getSwingComponentFactory();
        JTextComponent label = sf.createLabel(lbl);
        activationKeyField = sf.createActivationKeyField(this, mask,
                                                         InstallerComponentName.ENTITLEMENT_SELECTION_AK_FIELD);
        // Starts disabled because the existing-license radio button is created already selected,
        // which means the table is the live input.
        activationKeyField.setEnabled(false);
        // Only the constructor call is made here; the listener object is not kept in a field.
        new SelectAllOnFocusListener(activationKeyField);
        // Every insert, removal or attribute change in the key text re-runs the keyValidation
        // listener; by default that rechecks the key length.
        activationKeyField.getDocument().addDocumentListener(keyValidation);

        ButtonFactory bf = parent.getButtonFactory();
        JButton backButton = bf.createButton(WIButtonProperties.BACK,
                                                backAction,
                                                InstallerComponentName.ENTITLEMENT_SELECTION_BACK_BUTTON);
        nextButton = bf.createButton(WIButtonProperties.NEXT,
                                                nextAction,
                                                InstallerComponentName.ENTITLEMENT_SELECTION_NEXT_BUTTON);
        JButton cancelButton = bf.createCancelButton(InstallerComponentName.ENTITLEMENT_SELECTION_CANCEL_BUTTON);
        JButton helpButton = bf.createButton(WIButtonProperties.HELP,
                                                helpAction,
                                                InstallerComponentName.ENTITLEMENT_SELECTION_HELP_BUTTON);

        // --------- Radio Button Panel ----------
        JComponent bold1 = sf.createLabel(res.getString(LICSEL_BOLD));
        bold1.setFont(getBoldFont());
        String existingLicense = res.getString(LICSEL_RB1);
        // Passing true makes this option the initial selection.
        MJMultilineRadioButton b = new MJMultilineRadioButton(existingLicense, true);
        existingRadioButton = b.getRadioButton();
        AccessibleContext acc = existingRadioButton.getAccessibleContext();
        acc.setAccessibleName(existingLicense);
        // Only this button gets the listener. Because both buttons share one ButtonGroup,
        // switching either way fires SELECTED or DESELECTED on this button, so a single listener
        // covers both choices.
        existingRadioButton.addItemListener(radioButtonListener);

        String type = res.getString(LICSEL_KEY);
        MJMultilineRadioButton c = new MJMultilineRadioButton(type);
        JRadioButton typeRadioButton = c.getRadioButton();
        acc = typeRadioButton.getAccessibleContext();
        acc.setAccessibleName(type);

        ButtonGroup g = new ButtonGroup();
        g.add(existingRadioButton);
        g.add(typeRadioButton);

        String search = res.getString(KEY_BOTTOM);
        // Fills the KEY_BOTTOM pattern with one argument: the source path joined to the help topic
        // string.
        String bottom =
            new MessageFormat(search).format(new Object[] {
                util.getSourcePath() + res.getString(HELP_SELECT)
            });

        WIEditorPane bottomText = new WIEditorPane(parent, bottom);

        // add the buttons to the layout
        add(layoutButtons(new JButton[] { backButton, nextButton },
                          new JButton[] { cancelButton, helpButton}),
            BorderLayout.SOUTH);

        // Create the center panel to be added
        JPanel panel = new JPanel(new GridBagLayout());
        int space = getSpace();
        // Half spacing, used between the stacked rows.
        int xSpace = space/2;

        // add the center panel to the application.
        add(panel, BorderLayout.NORTH);

        // The center panel will be laid out with the following constraints.
        GridBagConstraints con = new GridBagConstraints();
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        // Using the main image width as the left inset lines all content up to the right of that
        // image.
        int side = getMainImageWidth();
        con.insets = new Insets(space, side, xSpace, space);
        con.gridheight = 1;
        con.weightx = 1;

        panel.add(bold1, con);
        // Each later component goes one grid row lower, in order: label, first radio, table,
        // second radio, key field, bottom text.
        con.gridy = 1;
        con.insets = new Insets(xSpace, side, xSpace, space);
        panel.add(label, con);
        con.gridy++;
        con.insets = new Insets(xSpace, side, 0, space);
        panel.add(b, con);
        con.gridy++;
        con.fill = GridBagConstraints.BOTH;
        // The table and the key field are indented by the check box indent so they sit under their
        // radio button's text.
        int box = MJUtilities.getCheckBoxIndent();
        con.insets = new Insets(0, side+box, 0, space);
        // Only the table row gets vertical weight, so it takes any extra height; the weight is set
        // back to 0 for later rows.
        con.weighty = 1;
        panel.add(licenseScrollPane, con);
        con.gridy++;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = new Insets(0, side, 0, space);
        con.weighty = 0;
        panel.add(c, con);
        con.gridy++;
        // NONE keeps the key field at its preferred width instead of stretching it across the
        // panel.
        con.fill = GridBagConstraints.NONE;
        con.insets = new Insets(0, side+box, 0, space);
        panel.add(activationKeyField, con);
        con.gridy++;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = new Insets(0, side+box, space, space);
        panel.add(bottomText, con);

        String title = res.getString(LICSEL_TITLE);
        setDefaults(nextButton, licenseList, title);
        panel.setOpaque(false);
        b.setOpaque(false);
        c.setOpaque(false);
    }

    /**
     * Runs the pre-display handler and sets the accessible name of the
     * application before the panel is displayed.
     */
    @Override
    public void preDisplay() {
        // Runs before the accessible name is set, so the account and table are refreshed before
        // the panel becomes visible.
        fPreDisplayHandler.handle();
        // Set accessible name on application.
        getApp().getAccessibleContext().setAccessibleName(getResources().getString(LICSEL_BOLD));
    }

    /**
     * Reloads the table from the current account and reapplies the radio state, so that the
     * enabled input and the Next button match the current selection.
     */
    private class PreDisplayHandler implements DisplayHandler {
        public void handle() {
            Installer app = Installer.getInstance();
            Account account = app.getAccount();
            // Reapplies the id of the last table choice ("" if none) before the table is given the
            // account.
            account.setSelectedEntitlement(entitlementId);
            licenseList.setAccount(account);
            // Puts the table back into the scroll pane's viewport after its account has been
            // replaced.
            licenseScrollPane.setViewportView(licenseList);
            if (existingRadioButton.isSelected()) {
                notifyDisplayExistingSelected();
            } else {
                notifyDisplayNewSelected();
            }
        }
    }

    /**
     * After the panel is displayed, selects the item in the table if there is
     * only one.
     */
    public void postDisplay() {
        // With exactly one row, selecting it fires the table selection listener, which sets
        // entitlementId and enables Next without any click. With zero rows or several rows,
        // nothing is selected.
        if (licenseList.getRowCount() == 1) {
            licenseList.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Key mode: disables the table, enables the key field and recomputes Next from the key typed
     * so far.
     */
    public void notifyDisplayNewSelected() {
        licenseList.setEnabled(false);
        activationKeyField.setEnabled(true);
        validateActivationKeyField();
    }
    /**
     * Table mode: the reverse of notifyDisplayNewSelected, with Next recomputed from the current
     * row selection.
     */
    public void notifyDisplayExistingSelected() {
        licenseList.setEnabled(true);
        activationKeyField.setEnabled(false);
        validateEntitlementSelection();
    }

    /**
     * Returns the Next button of this panel.
     */
    public JButton getNextButton() {
        return nextButton;
    }

    /**
     * Next button takes the user to the next panel.
     */
    private class NextAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            // The same action is also handed to LicenseTable, so this check keeps it from running
            // while the current input is invalid.
            if (nextButton.isEnabled()) {
                Installer app = Installer.getInstance();
                Account account = app.getAccount();
                MWAEntitlement selectedEntitlement;
                if (existingRadioButton.isSelected()) {
                    selectedEntitlement = licenseList.getSelectedEntitlement();
                } else {
                    String activationKey = activationKeyField.getText();
                    ActivationServiceWrapper activation = ActivationServiceWrapper.getInstance();
                    // Resolves the typed key through the activation service; a null result leaves
                    // the panel unchanged.
                    selectedEntitlement = activation.getEntitlementByActivationKey(activationKey);
                }

                // With no entitlement, nothing is stored and the wizard stays on this panel.
                if(selectedEntitlement != null) {
                    account.setSelectedEntitlement(selectedEntitlement);
                    // The FIK must be set before checkFIK, which processes it.
                    licenseUtil.setFIKstr(selectedEntitlement.getFIK());
                    if (checkFIK()) {
                        ((Flippable)TypicalCustomPanel.getInstance()).flipForwardTo(InstallerEntitlementSelectionPanel.getInstance());
                    } else if (!app.isInteractive() && !util.getWait()) {
                        app.cancel();
                    }
                }
            }
        }

        /**
         * Student licenses go through processStudent and always count as success; every other
         * license depends on processFIK's result.
         */
        private boolean checkFIK() {
            boolean result = true;
            if (licenseUtil.isStudent()) {
                licenseUtil.processStudent();
            } else {
                result = licenseUtil.processFIK();
            }
            return result;
        }
    }

    /**
     * Each of the three document callbacks re-runs the same length check.
     */
    private class ActivationKeyDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent documentEvent) {
            validateActivationKeyField();
        }

        public void removeUpdate(DocumentEvent documentEvent) {
            validateActivationKeyField();
        }

        public void changedUpdate(DocumentEvent documentEvent) {
            validateActivationKeyField();
        }
    }

    private void validateActivationKeyField() {
        // Spaces are removed from both the key and the mask pattern before their lengths are
        // compared. The pattern has 25 letters and 4 dashes, so 29 non-space characters enable
        // Next; for example, "ABCDE-ABCDE-ABCDE-ABCDE-ABCDE" qualifies.
        int keyLength = activationKeyField.getText().replaceAll(" ", "").length();
        int maskLength = "AAAAA - AAAAA - AAAAA - AAAAA - AAAAA".replaceAll(" ", "").length();
        nextButton.setEnabled(keyLength == maskLength);
    }

    /**
     * Keeps entitlementId and the Next button in step with the table: with no row selected the id
     * becomes "" and Next is disabled.
     */
    private void validateEntitlementSelection() {
        MWAEntitlement entitlement = licenseList.getSelectedEntitlement();
        if (null == entitlement) {
            this.entitlementId = "";
            nextButton.setEnabled(false);
        } else {
            this.entitlementId = entitlement.getId();
            nextButton.setEnabled(true);
        }
    }

   private class LicenseListSelectionListener implements ListSelectionListener
   {
       public void valueChanged(ListSelectionEvent e) {
           // Ignores the intermediate events fired while a selection is still being dragged and
           // validates only the final selection.
           if (!e.getValueIsAdjusting()) { 
               validateEntitlementSelection();   
           }
       }
   }

    private class RadioButtonListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent itemEvent) {
            // SELECTED means the existing-license option was chosen. Any other change means it was
            // deselected, so the key option is now active.
            if(itemEvent.getStateChange() == ItemEvent.SELECTED) {
                notifyDisplayExistingSelected();
            } else {
                notifyDisplayNewSelected();
            }
        }
    }

}
