/*
 * Builds the last wizard page shown after installation: a success message and, depending on
 * whether products were downloaded and on the license type, a checkbox to continue to activation,
 * a checkbox to delete downloaded archives, and help text. Selecting the activation checkbox
 * relabels the finish button as Next. Pressing that button runs FinishAction, which hands the
 * checkbox states to the installer and the component container, logs the end of the install and
 * calls done on the wizard. One instance is created lazily.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.BrowserControl;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJMultilineCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class CompletePanel extends InstallerPanel {
    /**
     * Starts unselected; the constructor selects it only for interactive runs, and only where the
     * checkbox is shown.
     */
    private final JCheckBox fStartActivationCheckBox = new JCheckBox("", null, false);
    /**
     * Its inner JCheckBox is the one read in processCheckBoxes.
     */
    private final MJMultilineCheckBox fDeleteCheckBox = new MJMultilineCheckBox("", null, false);
    /**
     * Set in the constructor, then read by the checkbox listener, FinishAction setup and
     * getNextButton.
     */
    private WIButton fFinishButton;

    /**
     * The holder class is initialised on the first getInstance call, so the panel is built once,
     * when first needed, under the JVM's class-initialisation locking.
     */
    private static class LazyHolder {
        static final CompletePanel instance = new CompletePanel(Installer.getInstance());
    }

    public static synchronized CompletePanel getInstance() {
        return LazyHolder.instance;
    }

    /*------------------------------------------
    Construct attribute
    Does not pack this component!
      ------------------------------------------ */
    private CompletePanel(final InstWizard app) {
        /*--------------------------------------
          Create all of the components first,
          then add them to the container.
          ------------------------------------*/

        super(app, app.getResources().getString("complete.title"));
        final WIResourceBundle res = getResources();

        /*--------------------------------------
          Create the buttons
          ------------------------------------*/
        final WIButtonFactory fac = app.getButtonFactory();
        final WIButton backButton = fac.createBackButton(new DefaultBackAction(this));
        fFinishButton = fac.createFinishButton(new FinishAction());
        // Back is enabled only when NotesPanel reports needSetup.
        backButton.setEnabled(NotesPanel.getInstance().needSetup());

        // Cancel and Help are present for the standard button layout but disabled, because the
        // install has already finished.
        WIButton cancelButton = fac.createCancelButton();
        cancelButton.setEnabled(false);
        WIButton helpButton = fac.createHelpButton("");
        helpButton.setEnabled(false);

        /*--------------------------------------
          The "successfully installed" label.
          ------------------------------------*/
        final String success = res.getString("complete.success");
        final WILabel successLabel = new WILabel(success);
        successLabel.setFont(getBoldFont());

        /*--------------------------------------
          Checkbox to start activation
          ------------------------------------*/
        String activateProduct = res.getString("start.checkbox");
        fStartActivationCheckBox.setText(activateProduct);
        // Switches the finish button between the "button.next" and "button.finish" labels, so the
        // user can see that finishing continues to activation.
        fStartActivationCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                final String text;
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    text = res.getString("button.next");
                } else {
                    text = res.getString("button.finish");
                }
                fFinishButton.setText(text);
            }
        });
        final String activateNote = res.getString("start.note");
        final WILabel noteLabel = new WILabel(activateNote);

        /*-----------------------------------------------
         * Create the text in the checkbox
         *---------------------------------------------*/
        MessageFormat format = new MessageFormat(res.getString("delete.checkbox"));
        ProductContainer prod = Installer.getProductContainer();
        final String folder = util.getDestinationPath() + "archives";
        final int megabytes = prod.getMegabytesToDownload();
        // Supplies the download size in megabytes as argument 0 and the archives folder as
        // argument 1 of the pattern; the folder is the destination path with "archives" appended,
        // so that path must end in a separator.
        Object[] args = {Integer.toString(megabytes), folder};
        fDeleteCheckBox.getLabel().setText(format.format(args));

        /*--------------------------------------
          Help text pointing to the activation help.
          ------------------------------------*/
        format = new MessageFormat(res.getString("complete.help"));
        // The help link target is the source path plus the resource path, inserted as argument 0
        // of the help pattern.
        final String activatePath = util.getSourcePath() + res.getString("help.activate");
        args = new Object[]{activatePath};
        final WIEditorPane html = new WIEditorPane(this, format.format(args));

        /*--------------------------------------
          Layout the buttons at the bottom.
          ------------------------------------*/
        add(layoutButtons(new WIButton[]{backButton, fFinishButton},
                          new WIButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);

        /*--------------------------------------
          Create a separate panel to hold the GUI objects
          for the right side. Then add that panel to
          this panel.
          ------------------------------------*/
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        // INSET2, half the standard spacing, is the vertical gap between rows; the left inset is
        // getMainImageWidth() so the content starts past that width.
        final int INSET = getSpace();
        final int INSET2 = INSET / 2;
        final GridBagConstraints gbc = new GridBagConstraints();
        add(mainPanel, BorderLayout.CENTER);

        /*--------------------------------------
          Layout and add programmatically
          ------------------------------------*/
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(INSET, getMainImageWidth(), INSET2, INSET);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        // Every row sits in column 1; the first add uses the default relative gridy.
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(successLabel, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(INSET2, getMainImageWidth(), INSET2, INSET);
        boolean interactive = app.isInteractive();
        // Activation is offered unless only the license manager is selected or the license is a
        // network one.
        boolean userWantsActivation =
                !(prod.onlyLicenseManagerSelected()) && !(licenseUtil.isNetwork());
        final Component[] components;
        // Three layouts: a download install, where the delete checkbox always appears; a
        // non-download install offering activation, except for a student web install; and
        // otherwise just a filler.
        if (prod.isDownloadingProducts()) {
            if (userWantsActivation) {
                mainPanel.add(fStartActivationCheckBox, gbc);
                // The listener is already attached, so preselecting in an interactive run fires it
                // and the button starts out labelled Next.
                fStartActivationCheckBox.setSelected(interactive);
                gbc.gridy = 3;
                mainPanel.add(noteLabel, gbc);
            }
            gbc.gridy = 4;
            if (userWantsActivation) {
                mainPanel.add(fDeleteCheckBox, gbc);
                gbc.gridy = 5;
                gbc.anchor = GridBagConstraints.SOUTHWEST;
                gbc.weighty = 1.0;
                mainPanel.add(html, gbc);
            } else {
                // Without the activation rows, the delete checkbox takes the spare vertical space
                // and no help text is added.
                gbc.weighty = 1.0;
                mainPanel.add(fDeleteCheckBox, gbc);
            }

            // The order of this array is the keyboard focus order passed to setFocusOrder.
            components = new Component[]{fFinishButton, fStartActivationCheckBox, html, fDeleteCheckBox, backButton};
        } else if (userWantsActivation && !(licenseUtil.isStudent() && util.isWebInstall())) {
            gbc.gridy = 2;
            mainPanel.add(fStartActivationCheckBox, gbc);
            fStartActivationCheckBox.setSelected(interactive);
            gbc.gridy = 3;
            mainPanel.add(noteLabel, gbc);
            /*--------------------------------------
            Display the help text.
            ------------------------------------*/
            gbc.gridy = 4;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(INSET2, getMainImageWidth(), INSET, INSET);
            mainPanel.add(html, gbc);
            components =
                    new Component[]{fFinishButton, fStartActivationCheckBox, html, backButton};
        } else {
            // The filler takes all spare vertical weight, keeping the success label at the top.
            gbc.weighty = 1.0;
            JPanel filler = new JPanel();
            filler.setOpaque(false);
            mainPanel.add(filler, gbc);
            components = new Component[]{fFinishButton, backButton};
        }

        setFocusOrder(components);
        final String mnemonic = res.getString("complete.title");
        setDefaults(fFinishButton, fFinishButton, mnemonic);

        // Make the panel and checkboxes transparent
        mainPanel.setOpaque(false);
        fStartActivationCheckBox.setOpaque(false);
        fDeleteCheckBox.setOpaque(false);
    }

    @Override
    public void preDisplay() {
        // Renames the whole wizard window for accessibility while this page is shown.
        getApp().getAccessibleContext().setAccessibleName(getResources().getString("complete.accessible"));
    }

    /**
     * Returns the finish button, which serves as this page's next button and may be labelled Next.
     */
    public WIButton getNextButton() {
        return fFinishButton;
    }

    private class FinishAction extends AbstractAction {
        public void actionPerformed(final ActionEvent e) {
            // The checkboxes are processed before done so the activation choice is stored on the
            // installer before the wizard finishes.
            processCheckBoxes();
            final InstWizard wizard = getApp();
            final WIResourceBundle res = getResources();
            wizard.logInfo(res.getString("install.end"));
            wizard.logInfo("##################################################################");
            wizard.done();

        }

        private void processCheckBoxes() {
            Installer installer = Installer.getInstance();
            // Stores the choice on the installer and does nothing else with it here.
            installer.setStartCommercialActivation(isActivateCheckBoxSelected());

            if (isDownloadSelected()) {
                BrowserControl bC = new BrowserControl(installer);
                bC.displayURL("http://www.vendor.example/mla");
            }

            // The multiline checkbox exposes its inner checkbox, which is cast to JCheckBox to
            // read the selection; only archives of downloaded components are deleted.
            if (((JCheckBox) fDeleteCheckBox.getCheckBox()).isSelected()) {
                Installer.getComponentContainer().deleteTempArchives();
            }
        }

        private boolean isActivateCheckBoxSelected() {
            return fStartActivationCheckBox.isSelected();
        }

        // Not implemented; always reports no download.
        private boolean isDownloadSelected() {
            return false;
        }
    }
}
