/*
 * Builds the wizard page where the user chooses whether to install the license manager as a
 * service, and handles the Next step for that choice. The private constructor builds the default
 * back, next, help and settings actions, while the public constructor accepts them from the
 * caller; both hand off to init, which lays out the radio buttons, their descriptions and the
 * settings button. NextAction reads the radio selection and records it through licenseUtil. When
 * install is chosen, it checks the service through mwinstall and stays on this panel if that check
 * reports -1. Otherwise it flips forward to the confirmation or options panel.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DefaultHelpAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

public final class LicenseServicePanel extends InstallerPanel
{
    /**
     * The holder class is initialized, and the panel built, only on the first getInstance call,
     * and JVM class initialization runs once, so every caller shares the one instance.
     */
    private static class LazyHolder
    {
        static final LicenseServicePanel instance = new LicenseServicePanel(Installer.getInstance());
    }

    public synchronized static LicenseServicePanel getInstance()
    {
        return LazyHolder.instance;
    }

    /**
     * One stateless properties object is shared by every settings button this class creates; the
     * string constants below are resource keys looked up through the bundle.
     */
    static final ButtonProperties SETTINGS_BUTTON_PROPERTIES = new SettingsButtonProperties();
    static final String SERVICE_TITLE = "service.title";
    static final String HELP_SERVICE_NETWORK = "help.service.network";
    static final String SERVICE_INSTALL_TEXT = "service.install.text";
    static final String SERVICE_NOTINSTALL_TEXT = "service.notinstall.text";
    static final String SERVICE_INSTALL_LABEL = "service.install.label";
    static final String SERVICE_NOTINSTALL_LABEL = "service.notinstall.label";
    static final String SERVICE_ACCESSIBLE = "service.accessible";

    /**
     * Both fields are kept past init: getNextButton returns the Next button, and NextAction reads
     * the radio button's selection when Next is pressed.
     */
    private JButton nextButton;
    private JRadioButton doInstallServiceRadioButton;

    /**
     * Private constructor for singleton class
     */
    private LicenseServicePanel(final InstWizardIntf app)
    {
        super(app, InstallerComponentName.LICENSE_SERVICE_PANEL);

        DefaultBackAction backAction = new DefaultBackAction(this);
        NextAction nextAction = new NextAction();

        String licensePath = util.getSourcePath();

        InstUtilResourceBundle resources = app.getResources();
        String helpServiceNetwork = resources.getString(HELP_SERVICE_NETWORK);

        // The help path is a plain concatenation with no separator added, so a source path
        // "/inst/" and a help value "help/net.html" give "/inst/help/net.html".
        String helpPath = licensePath + helpServiceNetwork;

        // Use default implementation of LicenseManagerSettingsAction
        UtilAdapter utilAdapter = new UtilAdapter();
        LicenseUtilAdapter licenseUtilAdapter = new LicenseUtilAdapter();
        // The default settings action gets adapters that forward to the installer's shared
        // utilities.
        LicenseManagerSettingsAction licenseServiceSettingsAction = new LicenseManagerSettingsAction(app, utilAdapter, licenseUtilAdapter);

        this.init(app, backAction, nextAction, licenseServiceSettingsAction, helpPath);
    }

    /**
     * Callers supply every action and the help path, so none of the defaults built by the private
     * constructor are created here.
     */
    public LicenseServicePanel(InstWizardIntf app, Action backAction, Action nextAction, Action licenseServiceSettingsAction, String helpPath)
    {
        super(app, InstallerComponentName.LICENSE_SERVICE_PANEL);

        this.init(app, backAction, nextAction, licenseServiceSettingsAction, helpPath);
    }

    private void init(final InstWizardIntf app, Action backAction, Action nextAction, Action licenseServiceSettingsAction, String helpPath)
    {
        SwingComponentFactory factory = app.getSwingComponentFactory();
        InstUtilResourceBundle resources = this.getResources();
        ButtonFactory buttonFactory = app.getButtonFactory();

        JButton back = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.LICENSE_SERVICE_BACK_BUTTON);
        this.nextButton = buttonFactory.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.LICENSE_SERVICE_NEXT_BUTTON);

        JButton cancel = buttonFactory.createCancelButton(InstallerComponentName.LICENSE_SERVICE_CANCEL_BUTTON);

        JButton help = buttonFactory.createButton(WIButtonProperties.HELP, new DefaultHelpAction(app, helpPath), InstallerComponentName.LICENSE_SERVICE_HELP_BUTTON);

        // Radio buttons
        String installText = resources.getString(SERVICE_INSTALL_TEXT);
        JTextComponent installText_Label = factory.createLabel(installText);

        String notInstallText = resources.getString(SERVICE_NOTINSTALL_TEXT);
        JTextComponent notInstallText_Label = factory.createLabel(notInstallText);

        String installLabel = resources.getString(SERVICE_INSTALL_LABEL);
        // The install choice is created selected, so installing the service is the default when
        // the page first appears.
        this.doInstallServiceRadioButton = new JRadioButton(installLabel, true);
        doInstallServiceRadioButton.setName(installLabel);

        Font serviceFont = getBoldFont();
        doInstallServiceRadioButton.setFont(serviceFont);
        // The accessible name joins the short label with its longer description, so assistive
        // tools announce both for the radio button.
        doInstallServiceRadioButton.getAccessibleContext().setAccessibleName(installLabel + ' ' + installText);

        JButton settingsButton = buttonFactory.createButton(LicenseServicePanel.SETTINGS_BUTTON_PROPERTIES, licenseServiceSettingsAction, InstallerComponentName.LICENSE_SERVICE_VIEW_BUTTON);

        String notInstallLabel = resources.getString(SERVICE_NOTINSTALL_LABEL);
        MJMultilineRadioButton notInstallServiceRadioButton = new MJMultilineRadioButton(notInstallLabel);
        notInstallServiceRadioButton.getLabel().setFont(serviceFont);
        // The inner radio button of the multiline control is the one that joins the button group
        // below, because the group manages plain radio buttons.
        MJRadioButton mjRadioButton = notInstallServiceRadioButton.getRadioButton();
        notInstallServiceRadioButton.getAccessibleContext().setAccessibleName(notInstallLabel + ' ' + notInstallText);

        // The group keeps the two choices mutually exclusive, so exactly one is selected at a
        // time, starting with install.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.doInstallServiceRadioButton);
        buttonGroup.add(mjRadioButton);

        this.add(layoutButtons(new JButton[] {back, this.nextButton}, new JButton[] {cancel, help}), BorderLayout.SOUTH);

        JPanel mainPanel = new JPanel(new GridBagLayout());
        int space = this.getSpace();
        // Integer division: a space of 7 gives a half space of 3.
        int halfSpace = space / 2;
        GridBagConstraints constraints = new GridBagConstraints();

        this.add(mainPanel, BorderLayout.CENTER);

        // One constraints object is reused for every row, and fields left unchanged carry over to
        // later rows. All rows sit in column 1, with rows 0 to 4 holding the install radio, its
        // text, the settings button, the not-install radio and its text.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.weightx = 1.0;

        int margin = this.getMainImageWidth();
        constraints.insets = new Insets(space, margin, 0, space);
        mainPanel.add(this.doInstallServiceRadioButton, constraints);

        // Install text
        constraints.gridy = 1;
        // Description rows add the check box indent to the left inset so their text lines up under
        // the radio label rather than under the radio circle.
        int indent = MJUtilities.getCheckBoxIndent();
        constraints.insets = new Insets(0, margin + indent, halfSpace, space);
        mainPanel.add(installText_Label, constraints);

        // View button
        constraints.gridy++;
        // The settings button keeps the indented insets from the text row above it, while EAST and
        // NONE pin it to the right at its preferred size.
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        mainPanel.add(settingsButton, constraints);

        // Non-Install button
        constraints.gridy++;
        // Anchor, fill and insets are reset here because the previous row changed all three for
        // the button.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(space, margin, 0, space);
        mainPanel.add(notInstallServiceRadioButton, constraints);

        // Non-install text
        constraints.insets = new Insets(0, margin + indent, halfSpace, space);

        constraints.gridy++;
        // Only the last row gets vertical weight, so it absorbs any extra height and the rows
        // above stay packed against the top.
        constraints.weighty = 1.0;
        mainPanel.add(notInstallText_Label, constraints);

        String title = resources.getString(SERVICE_TITLE);
        this.setDefaults(this.nextButton, this.nextButton, title);

        // Clearing opacity lets the enclosing panel's background show through the main panel and
        // both radio buttons.
        mainPanel.setOpaque(false);
        this.doInstallServiceRadioButton.setOpaque(false);
        notInstallServiceRadioButton.setOpaque(false);
    }

    /**
     * When panel is about to be displayed
     *
     * {@inheritDoc}
     */
    @Override
    public void preDisplay()
    {
        // Each time the page is shown, the wizard window's accessible name is set to this page's
        // text.
        this.getApp().getAccessibleContext().setAccessibleName(this.getResources().getString(SERVICE_ACCESSIBLE));
    }

    private class NextAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            boolean installLicenseManager = LicenseServicePanel.this.doInstallServiceRadioButton.isSelected();

            // The flag is recorded before the service check, so it stays true even when the check
            // fails and the panel does not advance.
            licenseUtil.setInstallLmFlag(installLicenseManager);

            if (installLicenseManager == true)
            {
                // The buffer is passed to FlexServiceExists to receive any error text it reports.
                StringBuffer errBuf = new StringBuffer(260);
                String flexPath = util.getFlexPath();
                // The check looks for lmgrd.exe directly under the flex path, so that path must
                // end with its own separator.
                int status = mwinstall.FlexServiceExists(flexPath + "lmgrd.exe", errBuf);

                // Only a status of -1 stops the flow; any other value falls through to the page
                // change below.
                if (status == -1)
                {
                    Installer installer = Installer.getInstance();
                    InstUtilResourceBundle resources = installer.getResources();
                    String nl = System.getProperty("line.separator");
                    String title = resources.getString("serviceerroralert.title");
                    // The dialog text is three parts joined by the platform line separator: the
                    // occurred message, the native error text, and the manual-steps message.
                    String msg = resources.getString("serviceerroralert.occurred") + nl + errBuf + nl + resources.getString("serviceerroralert.manual");

                    installer.showPanel(msg, title, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);

                    // Don't flip the panel
                    return;
                }
            }

            InstallerPanel nextPanel;

            // If the license manager is the only product selected, the wizard skips to
            // confirmation; otherwise it goes to the options page.
            if ((Installer.getProductContainer()).onlyLicenseManagerSelected() == true)
            {
                nextPanel = ConfirmationPanel.getInstance();
            }
            else
            {
                nextPanel = OptionsPanel.getInstance();
            }

            // The shared singleton is passed as the page being left, whichever instance handled
            // the click.
            nextPanel.flipForwardTo(LicenseServicePanel.getInstance());
        }
    };

    public JButton getNextButton()
    {
        return this.nextButton;
    }

    /**
     * Properties for the License Service Settings button
     *
     */
    private static class SettingsButtonProperties implements ButtonProperties
    {
        private static final String SERVICE_BUTTON = "service.button";
        private static final String SERVICE_BUTTON_MNEMONIC = "service.button.mnemonic";

        @Override
        public String getText(InstUtilResourceBundle resources)
        {
            return resources.getString(SERVICE_BUTTON);
        }

        @Override
        public int getMnemonic(InstUtilResourceBundle resources)
        {
            String service_button_mnemonic = resources.getString(SERVICE_BUTTON_MNEMONIC);
            // For a one-character resource value, String.hashCode equals that character's code, so
            // "S" yields 83, the key code for S.
            return service_button_mnemonic.hashCode();
        }

        @Override
        public String getAccessibleName(InstUtilResourceBundle resources)
        {
            // The accessible name reuses the visible button text.
            return this.getText(resources);
        }
    }
}
