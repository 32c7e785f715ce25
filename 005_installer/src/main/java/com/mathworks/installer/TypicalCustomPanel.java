/*
 * Lets the user choose a typical or a custom installation and then moves on to directory
 * selection. The radio buttons write the choice straight into util.setTypical. preDisplay records
 * the choice in effect when the panel is shown, and NextAction compares that record with the
 * current choice to decide whether the product selection must be reset. setRBText picks the
 * typical description from the license type and whether downloadable products exist, and it runs
 * both at construction and on every display.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Choose between typical and custom installations.
 */
public final class TypicalCustomPanel extends InstallerPanel {
    /**
     * Both description widgets are rewritten by setRBText; customText is created only in the
     * constructor, before setRBText is first called.
     */
    private final WILabel typicalText = new WILabel();
    private final WIEditorPane customText;

    private WIButton nextButton;

    private static final int TYPICAL = 0;
    private static final int CUSTOM = 1;

    /**
     * Holds TYPICAL or CUSTOM as captured by preDisplay; only NextAction reads it.
     */
    private int state;

    private static class LazyHolder {
        static final TypicalCustomPanel instance = new TypicalCustomPanel(Installer.getInstance());
    }

    public static synchronized TypicalCustomPanel getInstance() {
        return LazyHolder.instance;
    }

    private TypicalCustomPanel(InstWizard app) {
        super(app, app.getResources().getString("typicalcustom.title"));

        final ButtonListener buttonListener = this.new ButtonListener();
        final WIButtonFactory factory = app.getButtonFactory();
        final WIResourceBundle res = getResources();
        final WIButton backButton = factory.createBackButton(new DefaultBackAction(this));

        nextButton = factory.createNextButton(new NextAction());
        final WIButton exitButton = factory.createCancelButton();
        final WIButton helpButton = factory.createHelpButton(new InstallerHelpAction(res.getString("help.typicalcustom"),
                res.getString("help.typicalcustom.network")));

        final ButtonGroup rbGroup = new ButtonGroup();
        java.lang.String text = null;

        // interactive installs start out as typical
        util.setTypical(app.isInteractive());

        text = res.getString("typcust.label");
        final WILabel typic_lab = new WILabel(text);

        typic_lab.setFont(getBoldFont());
        text = res.getString("button.typical");

        // Read after setTypical so the initial radio selection agrees with util; the ButtonGroup
        // then keeps the two buttons mutually exclusive.
        final boolean typ = util.isTypical();
        final JRadioButton typicalButton = new JRadioButton(text, typ);

        typicalButton.setMnemonic(res.getString("button.typical.mnemonic").hashCode());
        typicalButton.setActionCommand("typical");
        typicalButton.addActionListener(buttonListener);
        rbGroup.add(typicalButton);
        AccessibleContext context = typicalButton.getAccessibleContext();
        String name = context.getAccessibleName();
        String description = typicalText.getText();
        context.setAccessibleName(name + ". " + description);

        text = res.getString("button.custom");

        final JRadioButton customButton = new JRadioButton(text, !typ);

        customButton.setMnemonic(res.getString("button.custom.mnemonic").hashCode());
        customButton.setActionCommand("custom");
        customButton.addActionListener(buttonListener);
        rbGroup.add(customButton);

        context = customButton.getAccessibleContext();
        name = context.getAccessibleName();
        customText = new WIEditorPane(app, "");
        description = customText.getText();
        context.setAccessibleName(name + ". " + description);

        // Called once both description widgets exist, because it writes to each of them.
        setRBText();
        // ==================================================
        // end radio buttons
        add(layoutButtons(new WIButton[]{backButton, nextButton},
                new WIButton[]{exitButton, helpButton}), BorderLayout.SOUTH);
        // ==================================================
        final JPanel typic_cust = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space / 2;
        final GridBagConstraints subC = new GridBagConstraints();

        add(typic_cust, BorderLayout.CENTER);

        subC.anchor = GridBagConstraints.NORTHWEST;
        // The heading and buttons are indented by the main image width, and each description adds
        // the checkbox indent so it lines up under its button's text.
        final int indent = getMainImageWidth();
        subC.insets = new Insets(space, indent, halfSpace, space);
        subC.fill = GridBagConstraints.HORIZONTAL;

        typic_cust.add(typic_lab, subC);

        subC.gridy = 1;
        subC.insets = new Insets(halfSpace, indent, 0, space);
        typic_cust.add(typicalButton, subC);
        subC.gridy++;
        final int checkBoxIndent = MJUtilities.getCheckBoxIndent();
        subC.insets = new Insets(0, indent + checkBoxIndent, halfSpace, space);
        typic_cust.add(typicalText, subC);

        subC.gridy++;
        subC.insets = new Insets(halfSpace, indent, 0, space);
        typic_cust.add(customButton, subC);
        subC.gridy++;
        subC.insets = new Insets(0, indent + checkBoxIndent, halfSpace, space);
        // Weights on the last row only give customText all leftover space, which keeps the earlier
        // rows at the top left.
        subC.weightx = 1.0;
        subC.weighty = 1.0;
        typic_cust.add(customText, subC);

        add(typic_cust, BorderLayout.CENTER);

        setFocusOrder(new Component[]{typicalButton, customButton, backButton,
                nextButton, exitButton, helpButton});
        final String panel_title = res.getString("typicalcustom.title");
        setDefaults(nextButton, typicalButton, panel_title);

        typic_cust.setOpaque(false);
        typicalButton.setOpaque(false);
        customButton.setOpaque(false);
    }
    @Override
    public void preDisplay() {

        setRBText();
        if (util.isTypical())
            state = TYPICAL;
        else
            state = CUSTOM;

        getApp().getAccessibleContext().setAccessibleName(
                getResources().getString("typicalcustom.accessible"));

    }

    /**
     * Only the typical text varies; the custom text is always the same resource. Example: a
     * network license with downloadable products gets network1, a network license without them
     * gets network, a non-network non-student license with them gets typical1, and every other
     * case keeps the plain typical text.
     */
    private void setRBText() {
        final WIResourceBundle resources = getResources();

        String typicalDescription =
                resources.getString("typicalcustom.text.typical");

        String customDescription =
                resources.getString("typicalcustom.text.custom");

        final ProductContainer productContainer = Installer.getProductContainer();

        // Network installs always use their own typical description;
        // other non-student installs only when downloadable products exist.
        if (licenseUtil.isNetwork()) {
            if (productContainer.hasDownloadableProductsAvailable()) {
                typicalDescription =
                        resources.getString("typicalcustom.text.typical.network1");
            } else {
                typicalDescription =
                        resources.getString("typicalcustom.text.typical.network");
            }
        } else if (!licenseUtil.isStudent()) {
            if (productContainer.hasDownloadableProductsAvailable()) {
                typicalDescription =
                        resources.getString("typicalcustom.text.typical1");
            }
        }

        typicalText.setText(typicalDescription);
        customText.setText(customDescription);
    }

    // ActionListener for the RadioButtons
    private final class ButtonListener implements ActionListener {
        // Respond to Button Clicks
        public void actionPerformed(ActionEvent e) {
            // Each event sets typical from its source's selection: a selected typical button gives
            // true and a selected custom button gives false. Any other command is ignored.
            String actionCommand = e.getActionCommand();

            if ("typical".equals(actionCommand)) {
                util.setTypical(((AbstractButton) e.getSource()).isSelected());
            } else if ("custom".equals(actionCommand)) {
                util.setTypical(!(((AbstractButton) e.getSource()).isSelected()));
            }
        }
    }

    // Event Handling for Next Button
    private class NextAction extends AbstractAction {
        // moves on to the directory selection panel, or warns when
        // there are no products to install
        public void actionPerformed(ActionEvent event) {
            // A student license is processed on every Next press, before the selection check.
            if (licenseUtil.isStudent()) {
                licenseUtil.processStudent();
            }

            // if the panel was shown as custom and it's been changed to
            // typical here, reset the selection and clear the install_lm flag
            if (state == CUSTOM && util.isTypical()) {
                Installer.getProductContainer().resetSelection();
                licenseUtil.setInstallLmFlag(false);
            }

            final InstWizard app = Installer.getInstance();
            final WIResourceBundle resources = app.getResources();

            final List<MWProduct> products = Installer
                    .getProductContainer().getSoftwareProductsToDisplay();

            final String title = resources.getString("noproductsalert.title");

            // An empty product list shows the alert and stays on this panel; otherwise directory
            // selection is flipped to, with this panel passed to flipForwardTo.
            if (products.isEmpty()) {
                WIOptionPane.show(app,
                        resources.getString("noproductsalert.message")
                        , title, 0, -1);
            } else {

                DirectorySelectionPanel.getInstance()
                        .flipForwardTo(getInstance());

            }
        }
    }

    /**
     * Exposes the Next button created in the constructor; it is driven by NextAction.
     */
    public WIButton getNextButton() {
        return nextButton;
    }
}
