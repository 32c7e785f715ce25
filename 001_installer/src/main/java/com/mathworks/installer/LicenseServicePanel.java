/*
 * Builds the wizard page where the user chooses whether the license manager is installed as a
 * Windows service, and records that choice. The two radio buttons share one listener that writes
 * the choice into the install flag held by licenseUtil, and that flag also decides the
 * preselection in non-interactive runs. Back always returns to the product selection page. Next
 * goes to the confirmation page when the license manager is the only selected product, and to the
 * options page otherwise. One instance is built lazily and shared through getInstance.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJMultilineRadioButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel that prompts the user to specify whether or not to install FlexLM
 * as a Windows service.
 */
public final class LicenseServicePanel extends InstallerPanel {

    /**
     * Button used to advance installation to next panel
     */
    private final WIButton nextButton;
    /**
     * The instance is built on the first call to getInstance, because class initialization of this
     * holder runs then and only once, using the installer wizard.
     */
    private static class LazyHolder {
        static final LicenseServicePanel instance =
                new LicenseServicePanel(Installer.getInstance());
    }
    public synchronized static LicenseServicePanel getInstance() {
        return LazyHolder.instance;
    }



    /**
     * Prompts user to determine whether or not to install FlexLM as a Service
     * @param wiz the installer wizard.
     */
    private LicenseServicePanel(final InstWizard wiz) {
        // The wizard card is registered under the resource string for the "service" key.
        super(wiz, wiz.getResources().getString("service"));

        // Updates the install flag when a radio button is chosen
        final RadioButtonListener lis = new RadioButtonListener();

        // Picture on left side
        final JLabel pic = createImage();


        // Bottom panel
        final WIResourceBundle res = getResources();
        final WIButtonFactory bfact = wiz.getButtonFactory();
        // Back and Next use this file's actions, and the help button opens a page built from the
        // source path plus a resource name.
        final WIButton backButton = bfact.createBackButton(new BackAction());
        nextButton = bfact.createNextButton(new NextAction());
        final WIButton cancelButton = bfact.createCancelButton();
        final WIButton helpButton = bfact.createHelpButton(util.getSourcePath() + res.getString("help.service.conc"));


        final WIEditorPane pane = new WIEditorPane(this);
        // The 21 pixels taken off the width match the 21-pixel left inset these panes get in the
        // grid, so the indented text still fits the displayable width.
        pane.setMaxWidth(getDisplayableWidth() - 21);
        final String flexPath = util.getFlexPath();
        // HTML text listing the service name and the lmgrd, license and log file paths, each on
        // its own line. The file names are appended directly to flexPath with no separator added.
        final String longestLabelText =
            res.getString("service.install.text") + "<br>"
            + "      " + res.getString("service.install.service") + "  "
                    + licenseUtil.getServiceName() + "<br>"
            + "      " + res.getString("service.install.lmgrd") + "  "
                    + flexPath + "lmgrd.exe" + "<br>"
            + "      " + res.getString("service.install.file") + "  "
                    + flexPath + "license.dat" + "<br>"
            + "      " + res.getString("service.install.log") + "  "
                    + flexPath + "lmlog.txt";
        pane.setText(longestLabelText);

        final WIEditorPane pane2 = new WIEditorPane(this);
        pane2.setMaxWidth(getDisplayableWidth() - 21);
        final String longestLabelText2 = res.getString("service.notinstall.text");
        pane2.setText(longestLabelText2);


        // Install on system
        final String installLabel = res.getString("service.install.label");
        final JRadioButton installButton = new JRadioButton(installLabel);
        installButton.setName(installLabel);
        installButton.setActionCommand("install");
        installButton.addActionListener(lis);
        final Font boldFont = getBoldFont();
        installButton.setFont(boldFont);

        // Preselected only in non-interactive mode when the install flag is set
        installButton.setSelected(!(wiz.isInteractive()) && licenseUtil.getInstallLmFlag() == true ? true : false);
        // A screen reader then announces the option together with the service details shown
        // beneath it.
        installButton.getAccessibleContext().setAccessibleName(installButton.getText() + ' ' + pane.getText());



        // Skip install
        final String notInstallLabel = res.getString("service.notinstall.label");
        final MJMultilineRadioButton notInstallButton = new MJMultilineRadioButton(notInstallLabel, true);
        notInstallButton.getLabel().setFont(boldFont);
        // The group and listener need the inner JRadioButton, because the multiline wrapper itself
        // is not a radio button.
        final JRadioButton skipInstallButton = notInstallButton.getRadioButton();
        skipInstallButton.setActionCommand("notinstall");
        skipInstallButton.addActionListener(lis);
        notInstallButton.getAccessibleContext().setAccessibleName(notInstallLabel + ' ' + pane2.getText());


        // Grouping makes the two choices exclusive, so only one action command reaches the
        // listener per selection.
        final ButtonGroup group = new ButtonGroup();
        group.add(installButton);
        group.add(skipInstallButton);

        add(layoutButtons(new WIButton[]{backButton, nextButton},
                          new WIButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);

        // Center panel
        final JPanel centerPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        add(centerPanel, BorderLayout.CENTER);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The picture spans five rows so it stays beside every row of the right-hand column (rows
        // 0 to 3).
        gbc.gridheight = 5;
        final int space = getSpace();
        gbc.insets = new Insets(space, space, 0, space);
        centerPanel.add(pic, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.insets = new Insets(space, 0, 0, space);
        gbc.weightx = 1.0;

        centerPanel.add(installButton, gbc);
        gbc.gridy = 1;
        // The left inset of 21 indents the details under the install button's label.
        gbc.insets = new Insets(0, 21, space, space);
        centerPanel.add(pane, gbc);

        gbc.gridy = 2;
        gbc.insets = new Insets(0, 0, 0, space);
        centerPanel.add(notInstallButton, gbc);
        gbc.insets = new Insets(0, 21, 0, space);
        gbc.gridy = 3;
        centerPanel.add(pane2, gbc);

        // Tab order starts on Next and ends on Back, which is the last component listed.
        setFocusOrder(new Component[]{nextButton, cancelButton, helpButton, installButton,
                                      notInstallButton.getRadioButton(), backButton});

        setDefaults(nextButton, nextButton, res.getString("service.title"));
    }

    /**
     * Go to this panel. This method is called to set more dynamic panel settings.
     */
    public void activatePanel() {
        final InstWizard wiz = getApp();
        // Other panels call this to bring this card to the front and to update the wizard's
        // accessible name.
        wiz.getCardPanel().selectPanel(this);
        wiz.getAccessibleContext().setAccessibleName(getResources().getString("service.accessible"));
    }

    /**
     * The user has pushed the back button.
     */
    private class BackAction extends AbstractAction {
        public void actionPerformed(final ActionEvent evt) {
            ProductSelectionPanel.getInstance().activatePanel();
        }
    }

    /**
     * The user has pushed the next button.
     */
    private static class NextAction extends AbstractAction {
        public void actionPerformed(final ActionEvent evt) {
            final InstallerPanel panelToActivate;
            final ProductContainer prodContainer = Installer.getProductContainer();
            // For example, if the license manager is the only selected product, no options apply,
            // so Next jumps straight to confirmation.
            if (prodContainer.onlyLicenseManagerSelected()) {
                panelToActivate = ConfirmationPanel.getInstance();
            } else {
                panelToActivate = OptionsPanel.getInstance();
            }

            panelToActivate.activatePanel();
        }
    }

    /**
     * Listener for the two radio buttons, to set whether the license manager service is installed.
     */
    private static final class RadioButtonListener implements ActionListener {
        public void actionPerformed(final ActionEvent evt) {
            final String cmd = evt.getActionCommand();
            // Only the two known commands change the flag. Any other command leaves the flag as it
            // was.
            if ("install".equals(cmd)) {
                licenseUtil.setInstallLmFlag(true);
            } else if ("notinstall".equals(cmd)) {
                licenseUtil.setInstallLmFlag(false);
            }
        }
    }

    /**
     * Gives other code access to this panel's Next button.
     */
    public WIButton getNextButton() {
        return nextButton;
    }
}
