/*
 * Builds the single wizard page that asks whether to install the license manager as a service,
 * listing the service name and the lmgrd, license and log file paths under the flex directory. The
 * two radio buttons share one group, and RadioButtonListener writes the choice into licenseUtil's
 * install flag. NextAction then picks the confirmation page or the options page from the product
 * container's selection. The page is built once, on the first getInstance call, and preDisplay
 * renames the wizard for accessibility each time it is shown.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class LicenseServicePanel extends InstallerPanel {

    private static class LazyHolder {
        /**
         * The JVM initializes LazyHolder only on its first use, so the constructor runs once, on
         * the first getInstance call.
         */
        static final LicenseServicePanel instance = new LicenseServicePanel(Installer.getInstance());
    }

    public static synchronized LicenseServicePanel getInstance() {
        return LazyHolder.instance;
    }

    private final WIButton nextButton;

    private LicenseServicePanel(final InstWizard wiz) {
        // Construct the InstallerPanel with the following title
        super(wiz, wiz.getResources().getString("service.title"));

        final RadioButtonListener radioListener = new RadioButtonListener();

        WIResourceBundle res = getResources();

        final WIButtonFactory buttonFactory = wiz.getButtonFactory();
        final WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));

        // Create the next button, which moves on to the next panel.

        nextButton = buttonFactory.createNextButton(new NextAction());
        final WIButton cancelButton = buttonFactory.createCancelButton();
        // The help target is the source path with the resource value appended directly.
        final WIButton helpButton = buttonFactory.createHelpButton(util.getSourcePath() + res.getString("help.service.network"));

        WIEditorPane installHelp = new WIEditorPane(this);
        String flexPath;
        // Each file name below is appended to flexPath with no separator added, so the shown paths
        // read correctly only if flexPath already ends in one.
        flexPath = util.getFlexPath();

        WIResourceBundle resbundle = getResources();
        // The lines are joined with <br> markup for the editor pane, and the same string is reused
        // as the install button's accessible name.
        String installHelpText = resbundle.getString("service.install.text") + "<br>" +
                "      " + resbundle.getString("service.install.service") + "  " + licenseUtil.getServiceName() + "<br>" +
                "      " + resbundle.getString("service.install.lmgrd") + "  " + flexPath + "lmgrd.exe" + "<br>" +
                "      " + resbundle.getString("service.install.file") + "  " + flexPath + "license.dat" + "<br>" +
                "      " + resbundle.getString("service.install.log") + "  " + flexPath + "lmlog.txt";

        installHelp.setText(installHelpText);

        WIEditorPane doNotInstallHelp = new WIEditorPane(this);
        String doNotInstallHelpText = res.getString("service.notinstall.text");
        doNotInstallHelp.setText(doNotInstallHelpText);

        String installText = res.getString("service.install.label");
        final JRadioButton installButton = new JRadioButton(installText);
        installButton.setName(installText);
        installButton.setActionCommand("install");
        installButton.addActionListener(radioListener);
        installButton.setFont(getBoldFont());
        // Interactive runs start with install unselected, and neither button is selected until the
        // user clicks one, so the flag keeps its prior value. Non-interactive runs show the
        // current flag, so a true flag preselects install.
        installButton.setSelected(!wiz.isInteractive() && licenseUtil.getInstallLmFlag());

        installButton.getAccessibleContext().setAccessibleName(installText + " " + installHelpText);

        String notInstallText = res.getString("service.notinstall.label");
        // The multiline button wraps a radio button and a label, so the action command, the
        // listener and the group membership all go on the inner radio button, not on the wrapper.
        final MJMultilineRadioButton notInstallButton = new MJMultilineRadioButton(notInstallText, true);
        notInstallButton.getLabel().setFont(getBoldFont());
        final JRadioButton notInstallRadioButton = notInstallButton.getRadioButton();
        notInstallRadioButton.setActionCommand("notinstall");
        notInstallRadioButton.addActionListener(radioListener);

        notInstallButton.getAccessibleContext().setAccessibleName(notInstallText + " " + doNotInstallHelpText);

        // Keeps the two choices exclusive, so at most one flag value can be sent at a time.
        ButtonGroup aboutUsGroup = new ButtonGroup();
        aboutUsGroup.add(installButton);
        aboutUsGroup.add(notInstallRadioButton);

        // Put the buttons in the usual place.

        WIButton[] btn1 = new WIButton[]{backButton, nextButton};
        WIButton[] btn2 = new WIButton[]{cancelButton, helpButton};
        JPanel btnBar = layoutButtons(btn1, btn2);
        add(btnBar,BorderLayout.SOUTH);

        // Create the panel for components in the center of the window.

        JPanel mainPanel = new JPanel(new GridBagLayout());
        int space = getSpace();
        GridBagConstraints gbc = new GridBagConstraints();

        // Add the panel at the center of the InstallerPanel.

        add(mainPanel,BorderLayout.CENTER);

        // Add the components to the panel.

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weightx = 1;

        int imgWidth = getMainImageWidth();

        // The left inset equals the main image width, which keeps the content clear of the side
        // image. The help panes below add the check box indent so they line up with the button
        // label text.
        gbc.insets = new Insets(space, imgWidth, 0, space);
        mainPanel.add(installButton, gbc);
        gbc.gridy = 1;
        int indent = MJUtilities.getCheckBoxIndent();
        gbc.insets = new Insets(0, imgWidth + indent, space/2, space);
        mainPanel.add(installHelp, gbc);
        gbc.gridy++;
        gbc.insets = new Insets(space, imgWidth, 0, space);
        mainPanel.add(notInstallButton, gbc);
        gbc.insets = new Insets(0, imgWidth + indent, space/2, space);
        gbc.gridy++;
        // Only the last row takes extra height, so the rows above stay packed at the top of the
        // panel.
        gbc.weighty = 1;
        mainPanel.add(doNotInstallHelp,gbc);

        // Set the order of the focusable components.

        Component[] fcsOrder = new Component[] {nextButton, cancelButton, helpButton,
                                                installButton, installHelp, notInstallRadioButton,
                                                doNotInstallHelp, backButton};
        setFocusOrder(fcsOrder);

        // Set the default components.  The next button takes both the default
        // focus and the default action.

        String title = res.getString("service.title");
        setDefaults(nextButton, nextButton, title);

        mainPanel.setOpaque(false);
        installButton.setOpaque(false);
        notInstallButton.setOpaque(false);

    }

    // Take some action before this is made visible

    @Override
    public void preDisplay() {
    // Runs on every display of the page, because the wizard's accessible name is shared by all
    // pages.
    getApp().getAccessibleContext().setAccessibleName(getResources().getString("service.accessible"));
    }


   /**
	 * The next-button action provides the references to move to the next panel.
	 */
	private static class NextAction extends AbstractAction {
		public void actionPerformed(ActionEvent event) {
            InstallerPanel next;
            // When only the license manager is selected, the options page is skipped and the user
            // goes straight to confirmation.
            if (Installer.getProductContainer().onlyLicenseManagerSelected())
                next = ConfirmationPanel.getInstance();
            else
                next = OptionsPanel.getInstance();

            next.flipForwardTo(getInstance());
        }
	}


   private static final class RadioButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
            String actionName = event.getActionCommand();

           // Any other action command leaves the flag unchanged.
           if ("install".equals(actionName))
               licenseUtil.setInstallLmFlag(true);
           else if ("notinstall".equals(actionName))
               licenseUtil.setInstallLmFlag(false);
        }
   }

    public WIButton getNextButton() {
        return nextButton;
    }
}
