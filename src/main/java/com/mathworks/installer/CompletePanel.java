/*
 * Shows the last wizard page after an install. It contains a success title, an optional checkbox
 * to start activation with a note, a checkbox to delete downloaded archives, and a help pane, laid
 * out in a GridBagLayout. Which rows appear depends on two flags: whether products were
 * downloaded, and whether this is a complete install. The checkbox's item listener switches the
 * Finish button's text between "next" and "finish". When Finish is pressed, the action applies the
 * checkbox choices, logs the end of the install and calls done on the wizard.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.BrowserControl;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DefaultHelpAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.mwswing.MJMultilineCheckBox;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Display completion status.
 * Interactive installs show checkbox to start activation.
 */
public final class CompletePanel extends InstallerPanel {

    /**
     * The nested holder class is initialised on the first getInstance call, so the panel is built
     * only then, and after the install state it reads is set.
     */
    private static class LazyHolder {
        static final CompletePanel instance = new CompletePanel(Installer.getInstance());
    }

    public static synchronized CompletePanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * These are resource bundle keys looked up through getResources().getString, except for the
     * two constants that are used directly as strings.
     */
    static final String COMPLETE_TITLE      = "complete.title";
    /**
     * {@value}
     */
    static final String COMPLETE_SUCCESS    = "complete.success";
    /**
     * {@value}
     */
    static final String HELP_URL            = "";
    /**
     * {@value}
     */
    static final String START_CHECKBOX      = "start.checkbox";
    /**
     * {@value}
     */
    static final String START_NOTE          = "start.note";
    /**
     * {@value}
     */
    static final String DELETE_CHECKBOX_TEMPLATE = "delete.checkbox";
    /**
     * {@value}
     */
    static final String COMPLETE_HELP_TEMPLATE  = "complete.help";
    /**
     * {@value}
     */
    static final String HELP_ACTIVATE           = "help.activate";
    /**
     * {@value}
     */
    static final String COMPLETE_ACCESSIBLE     = "complete.accessible";
    /**
     * {@value}
     */
    static final String INSTALL_END             = "install.end";
    /**
     * {@value}
     */
    static final String HTTP_WWW_MATHWORKS_COM_MLA = "http://www.vendor.example/mla";
    /**
     * {@value}
     */
    static final String BUTTON_NEXT             = "button.next";
    /**
     * {@value}
     */
    static final String BUTTON_FINISH           = "button.finish";

    /**
     * The checkbox starts unselected. init selects it only on complete installs, and then only
     * when the wizard is interactive. FinishAction reads it.
     */
    private final JCheckBox fStartActivationCheckBox = new JCheckBox("", null, false);
    /**
     * Its label is set in init from a template, and FinishAction reads its state through
     * getCheckBox().
     */
    private final MJMultilineCheckBox fDeleteCheckBox = new MJMultilineCheckBox("", null, false);

    /**
     * This is set only in init, and its text is changed later by ActivationCheckBoxItemListener.
     */
    private JButton fFinishButton;

    private CompletePanel(InstWizardIntf app) {
        super(app, InstallerComponentName.COMPLETE_PANEL);

        final InstUtilResourceBundle res = app.getResources();
        ProductContainer productContainer = Installer.getProductContainer();

        // completeInstall is true only when the license manager is not the only selected product,
        // the license is not a network license, and the install is not a student web install.
        boolean downloadingProducts = productContainer.isDownloadingProducts();
        boolean studentWebInstall = (licenseUtil.isStudent() && util.isWebInstall());
        boolean completeInstall = !productContainer.onlyLicenseManagerSelected() &&
                                  !licenseUtil.isNetwork() &&
                                  !studentWebInstall;
        String dest = util.getDestinationPath();

        long mbToDL = Installer.getProductContainer().getMegabytesToDownload();
        String source = util.getSourcePath();

        Action backAction = new DefaultBackAction(this);
        // Back stays enabled only when NotesPanel still needs setup.
        backAction.setEnabled(NotesPanel.getInstance().needSetup());

        init(app,
             backAction,
             new FinishAction(),
             new ActivationCheckBoxItemListener(res),
             downloadingProducts,
             completeInstall,
             dest,
             mbToDL,
             source);
    }

    /**
     * Lets the caller supply the actions, listener, flags and paths instead of reading them from
     * install state. The megabytes and dest arguments come in the opposite order to init's
     * parameters, and are swapped here.
     */
    public CompletePanel(InstWizardIntf app,
                         Action backAction,
                         Action nextAction,
                         ItemListener listener,
                         boolean downloadingProducts,
                         boolean completeInstall,
                         long megabytes,
                         String dest,
                         String source) {
        super(app, InstallerComponentName.COMPLETE_PANEL);

        init(app,
             backAction,
             nextAction,
             listener,
             downloadingProducts,
             completeInstall,
             dest,
             megabytes,
             source);
    }

    private void init(InstWizardIntf app,
                      Action backAction,
                      Action nextAction,
                      ItemListener listener,
                      boolean downloadingProducts,
                      boolean completeInstall,
                      String dest,
                      long megabytes,
                      String source) {
        final InstUtilResourceBundle res = getResources();

        ButtonFactory buttonFactory = app.getButtonFactory();
        JButton back   = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.COMPLETE_BACK_BUTTON);
        fFinishButton  = buttonFactory.createButton(WIButtonProperties.FINISH, nextAction, InstallerComponentName.COMPLETE_NEXT_BUTTON);
        JButton cancel = buttonFactory.createCancelButton(InstallerComponentName.COMPLETE_CANCEL_BUTTON);
        // Cancel and Help are disabled because the install has already finished on this page.
        cancel.setEnabled(false);
        JButton help   = buttonFactory.createButton(WIButtonProperties.HELP, new DefaultHelpAction(app, HELP_URL), InstallerComponentName.COMPLETE_HELP_BUTTON);
        help.setEnabled(false);

        String completeString = res.getString(COMPLETE_SUCCESS);
        SwingComponentFactory uiFactory = app.getSwingComponentFactory();
        JComponent completeTitleLabel = uiFactory.createLabel(completeString);
        completeTitleLabel.setFont(getBoldFont());

        // interactive start activation checkbox
        String startCheck = res.getString(START_CHECKBOX);

        fStartActivationCheckBox.setText(startCheck);
        // The listener is added before setSelected is called below. On an interactive complete
        // install, the change from unselected to selected fires it, so the button shows the "next"
        // text from the start.
        fStartActivationCheckBox.addItemListener(listener);

        String mnemonic2 = res.getString(START_NOTE);
        JTextComponent mnemonic2Label = uiFactory.createLabel(mnemonic2);

        // Initialize delete checkbox
        String deleteString = res.getString(DELETE_CHECKBOX_TEMPLATE);
        MessageFormat mfTwo = new MessageFormat(deleteString);
        String archiveDir = dest + "archives";

        // megabytes is passed as a string so that MessageFormat does not apply locale digit
        // grouping. With 1500 and dest D:\inst\, the arguments become "1500" and
        // "D:\inst\archives".
        Object[] objs2 = { Long.toString(megabytes), archiveDir };
        fDeleteCheckBox.getLabel().setText(mfTwo.format(objs2));

        // html pane
        String helpTemplate = res.getString(COMPLETE_HELP_TEMPLATE);
        MessageFormat mf = new MessageFormat(helpTemplate);
        // The help template's first placeholder is filled with the source path followed by the
        // activation help resource text.
        String activateHelp = source + res.getString(HELP_ACTIVATE);
        JEditorPane instructionsPane = uiFactory.createWIEditorPane(app, mf.format(new Object[] { activateHelp }), InstallerComponentName.COMPLETE_HELP_LABEL);

        // Build panel
        add(layoutButtons(new JButton[]{back, fFinishButton}, new JButton[]{cancel, help}), BorderLayout.SOUTH);

        JPanel panel = new JPanel(new GridBagLayout());
        final int space = this.getSpace();
        final int space2 = space / 2;
        final GridBagConstraints c = new GridBagConstraints();
        add(panel, BorderLayout.CENTER);
        c.anchor = GridBagConstraints.NORTHWEST;
        int mainImageWidth = getMainImageWidth();
        // All content sits in grid column 1 with a left inset equal to the main image width. The
        // title goes in the first row.
        c.insets = new Insets(space, mainImageWidth, space2, space);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridx = 1;
        c.weightx = 1;
        add(panel, BorderLayout.CENTER);

        panel.add(completeTitleLabel, c);

        c.gridy = 1;
        c.insets = new Insets(space2, mainImageWidth, space2, space);

        boolean interactive = app.isInteractive();

        // Rows are placed by gridy. The last component in each branch gets weighty 1, so it takes
        // up the spare height and keeps the rows above it at the top.
        if (downloadingProducts) {
            if (completeInstall) {
                panel.add(fStartActivationCheckBox, c);
                fStartActivationCheckBox.setSelected(interactive);

                c.gridy = 3;
                panel.add(mnemonic2Label, c);
            }

            c.gridy = 4;

            if (completeInstall) {
                // On a complete download install, the help pane goes below the delete checkbox and
                // is anchored to the bottom left.
                panel.add(fDeleteCheckBox, c);

                c.gridy = 5;
                c.anchor = GridBagConstraints.SOUTHWEST;
                c.weighty = 1;
                panel.add(instructionsPane, c);
            } else {
                // On a download install that is not complete, only the delete checkbox follows the
                // title, and it takes the spare height.
                c.weighty = 1;
                panel.add(fDeleteCheckBox, c);
            }
        } else {
            if (completeInstall) {
                c.gridy = 2;
                panel.add(fStartActivationCheckBox, c);
                fStartActivationCheckBox.setSelected(interactive);

                c.gridy = 3;
                panel.add(mnemonic2Label, c);

                c.gridy = 4;
                c.anchor = GridBagConstraints.SOUTHWEST;
                c.weighty = 1;
                // On this last row the bottom inset is a full space, not half, because nothing
                // sits below it.
                c.insets = new Insets(space2, mainImageWidth, space, space);
                panel.add(instructionsPane, c);
            } else {
                c.weighty = 1;
                // With no rows after the title, a transparent empty panel takes the spare height
                // so the title stays at the top.
                JPanel vSpacer = new JPanel();
                vSpacer.setOpaque(false);
                panel.add(vSpacer, c);
            }
        }

        String title = res.getString(COMPLETE_TITLE);
        setDefaults(fFinishButton, fFinishButton, title);

        // make these panes non-opaque
        panel.setOpaque(false);
        fStartActivationCheckBox.setOpaque(false);
        fDeleteCheckBox.setOpaque(false);
    }

    @Override
    public void preDisplay() {
        // Each time the panel is about to be shown, the wizard's accessible name is set to this
        // page's text.
        getApp().getAccessibleContext().setAccessibleName(getResources().getString(COMPLETE_ACCESSIBLE));
    }

    public JButton getNextButton () {
        return fFinishButton;
    }

    private class ActivationCheckBoxItemListener implements ItemListener {

        private final InstUtilResourceBundle fRes;

        public ActivationCheckBoxItemListener(InstUtilResourceBundle res) {
            fRes = res;
        }

        @Override
        public void itemStateChanged(ItemEvent event) {
            String changeToString;
            final int state = event.getStateChange();
            // Any state other than SELECTED, which means deselection, sets the button back to the
            // "finish" text.
            if (state == ItemEvent.SELECTED) {
                changeToString = fRes.getString(BUTTON_NEXT);
            } else {
                changeToString = fRes.getString(BUTTON_FINISH);
            }

            fFinishButton.setText(changeToString);
        }
    }

    private class FinishAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent event) {
            // The checkbox choices are applied before done, so they take effect before the wizard
            // closes.
            processCheckBoxes();

            InstWizardIntf app = getApp();
            app.logInfo(getResources().getString(INSTALL_END));
            app.logInfo("##################################################################");
            app.done();
        }

        private void processCheckBoxes() {
            Installer application = Installer.getInstance();
            boolean activate = isActivateCheckBoxSelected();

            // The activation choice is passed to util only for interactive installs.
            // Non-interactive installs leave the setting unchanged.
            if (application.isInteractive()) {
                util.setStartCommercialActivation(activate);
            }

            if (isDownloadSelected()) {
                new BrowserControl(application).displayURL(HTTP_WWW_MATHWORKS_COM_MLA);
            }

            // Temporary archives are deleted only when the delete checkbox is ticked.
            if (fDeleteCheckBox.getCheckBox().isSelected()) {
                Installer.getComponentContainer().deleteTempArchives();
            }
        }

        private boolean isActivateCheckBoxSelected() {
            return fStartActivationCheckBox.isSelected();
        }

        private boolean isDownloadSelected() {
            return false;
        }
    }

}
