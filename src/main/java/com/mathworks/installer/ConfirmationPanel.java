/*
 * Builds and shows the installer's confirmation step, which summarises the chosen settings before
 * installation starts. init lays out the buttons and a scrollable text pane. getConfirmationText
 * assembles that pane's text from the destination path, the license state, the selected products,
 * the options and the download size. Each time the panel is about to be shown, preDisplay runs the
 * stored DisplayHandler, which by default rebuilds the text and the accessible names. Pressing
 * Install runs NextAction. In typical mode it first sets file associations and shortcuts from the
 * product selection, then flips the status panel forward.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * The ConfirmationPanel is used to confirm the installation settings.
 * This class is a singleton.
 */
public final class ConfirmationPanel extends InstallerPanel {

    // Properties
    static final ButtonProperties INSTALL_BUTTON_PROPS = new InstallButtonProperties();
    /**
     * Resource-bundle keys. The two help keys feed InstallerHelpAction, and the rest are looked up
     * in init and PreDisplayHandler.
     */
    static final String CONFIRM_TITLE = "confirm.title";
    static final String HELP_CONFIRM = "help.confirm"; // Help button action text
    static final String HELP_CONFIRM_NETWORK = "help.confirm.network"; // Help button action text
    static final String CONFIRM_TEXT = "confirm.text";
    static final String BUTTON_BACK_ACCESSIBLE = "button.back.accessible";
    static final String CONFIRM_ACCESSIBLE = "confirm.accessible";

    // Panel fields
    private JTextComponent theConfirmation;
    private JButton nextButton ;
    private DisplayHandler fPreDisplayHandler;

    /**
     * The singleton lazy holder instance of ConfirmationPanel.
     */
    private static class LazyHolder {
        /**
         * The singleton is built when LazyHolder is first touched, which is the first getInstance
         * call, and it is bound to Installer.getInstance().
         */
        static final ConfirmationPanel instance = new ConfirmationPanel(Installer.getInstance());
    }

    /**
     * The only accessor for the singleton instance of ConfirmationPanel.
     */
    public synchronized static ConfirmationPanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * private constructor - singleton
     */
     private ConfirmationPanel(InstWizardIntf installer) {
        super(installer, InstallerComponentName.CONFIRMATION_PANEL);

        // The singleton wires its own back, next and help actions and its own PreDisplayHandler,
        // then shares init with the public constructor.
        DefaultBackAction backAction = new DefaultBackAction(this);
        NextAction nextAction = new NextAction();
        InstUtilResourceBundle resources = installer.getResources();

        InstallerHelpAction helpAction = new InstallerHelpAction(resources.getString(HELP_CONFIRM), resources.getString(HELP_CONFIRM_NETWORK));

        // The text computed here is only the initial content; PreDisplayHandler recomputes it
        // before every display, so later changes to the selection show up.
        init(installer, backAction, nextAction, helpAction, new PreDisplayHandler(), getConfirmationText());
    }

    /**
     * Constructor taking the actions, the display handler and the confirmation text.
     */
    public ConfirmationPanel(InstWizardIntf installer, final Action backAction,
                      final Action nextAction, final Action helpAction,
                      final DisplayHandler preDisplayHandler, final String confirmationText) {
        // Lets a caller supply the actions, the display handler and a fixed starting text;
        // preDisplay then runs the supplied handler instead of the built-in one.
        super(installer, InstallerComponentName.CONFIRMATION_PANEL);
        init(installer, backAction, nextAction, helpAction, preDisplayHandler, confirmationText);
    }

    /**
     * Initialize the instance fields for the instance.
     */
    private void init(InstWizardIntf installer, final Action backAction, final Action nextAction,
                      final Action helpAction, final DisplayHandler preDisplayHandler, final String confirmationText) {

        final InstUtilResourceBundle resources = getResources();

        // Stored as given, so a null handler makes every later preDisplay call throw
        // NullPointerException.
        fPreDisplayHandler = preDisplayHandler;

        // Create the buttons.
        final ButtonFactory buttonFactory = installer.getButtonFactory();

        final JButton back = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.CONFIRMATION_BACK_BUTTON);
        // The forward button takes its label, mnemonic and accessible name from
        // InstallButtonProperties rather than the standard Next properties.
        nextButton = buttonFactory.createButton(INSTALL_BUTTON_PROPS, nextAction, InstallerComponentName.CONFIRMATION_NEXT_BUTTON);
        final JButton cancel = buttonFactory.createCancelButton(InstallerComponentName.CONFIRMATION_CANCEL_BUTTON);
        final JButton help = buttonFactory.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.CONFIRMATION_HELP_BUTTON);

        final String confirmText = resources.getString(CONFIRM_TEXT);

        final SwingComponentFactory swingComponentFactory = installer.getSwingComponentFactory();
        final JComponent confirmLabel = swingComponentFactory.createLabel(confirmText);
        confirmLabel.setFont(getBoldFont());

        theConfirmation = swingComponentFactory.createPrintableEditorPane(installer, confirmationText, InstallerComponentName.CONFIRMATION_TEXT_PANE);

        final JScrollPane scrollPane = new JScrollPane(theConfirmation);
        // A zero preferred viewport size keeps long text from inflating the layout, so the pane's
        // size comes from the fill and weight settings below.
        scrollPane.getViewport().setPreferredSize(new Dimension(0, 0));

        // Accessibility names
        back.getAccessibleContext().setAccessibleName(resources.getString(BUTTON_BACK_ACCESSIBLE));

        add(layoutButtons(new JButton[]{back, nextButton},
                          new JButton[]{cancel, help}), BorderLayout.SOUTH);

        final JPanel textPanel = new JPanel(new GridBagLayout());
        // For example, a space of 11 gives a halfSpace of 5 through integer division, so the
        // heading gets 11 above and 5 below and the body gets 5 above and 11 below.
        final int space = getSpace();
        final int halfSpace = space / 2;
        final GridBagConstraints g = new GridBagConstraints();
        add(textPanel, BorderLayout.CENTER);

        // Set some defaults.
        g.anchor = GridBagConstraints.NORTHWEST;
        final int mainImageWidth = getMainImageWidth();
        g.insets = new Insets(space, mainImageWidth, halfSpace, space);
        g.fill = GridBagConstraints.HORIZONTAL;
        g.gridheight = 1;

        // Add a heading.
        g.gridx = 1;
        g.weightx = 1.0;
        textPanel.add(confirmLabel, g);

        // Add body.
        g.fill = GridBagConstraints.BOTH;
        // The body goes in the row under the heading, and weighty 1.0 with BOTH fill makes it take
        // all the spare height.
        g.gridy = 1;
        g.weighty = 1.0;
        g.insets = new Insets(halfSpace, mainImageWidth, space, space);
        textPanel.add(scrollPane, g);

        add(textPanel, BorderLayout.CENTER);

        final String titleText = resources.getString(CONFIRM_TITLE);
        setDefaults(nextButton, nextButton, titleText);

        textPanel.setOpaque(false);
    }

    /**
     * Call the preDisplayHandler
     */
    @Override
    public void preDisplay() {
        // Invoked before the panel is displayed; all of the per-display work lives in the handler.
        fPreDisplayHandler.handle();
    }

    /**
     * Inner class to handle the preDisplay
     */
    private class PreDisplayHandler implements DisplayHandler {
        public void handle() {

            final String confirmString = getConfirmationText();
            theConfirmation.setText(confirmString);
            // Moving the caret to 0 after setText scrolls the pane back to the start of the new
            // text.
            theConfirmation.setCaretPosition(0);

            final AccessibleContext parentContext = getApp().getAccessibleContext();
            final InstUtilResourceBundle resources = getResources();
            parentContext.setAccessibleName(resources.getString(CONFIRM_ACCESSIBLE));

            final AccessibleContext childContext = theConfirmation.getAccessibleContext();
            final String title = resources.getString(CONFIRM_TEXT);
            final String currentText = theConfirmation.getText();
            // Title and body are joined with no separator, and the result is recomputed each
            // display so that screen readers hear the current summary.
            childContext.setAccessibleName(title + currentText);
        }
    }

    /**
     * Get the proper Confirmation string....
     * @return Confirmation string
     */
    private String getConfirmationText() {
        // Sections are separated with "<br>" tags, and a blank "<br>" line comes before each
        // section after the first.
        final StringBuilder confirmSB = new StringBuilder(128);

        final InstUtilResourceBundle resources = getResources();

        // Installation directory
        confirmSB.append(resources.getString("confirm.dir")).append("<br>");
        confirmSB.append(util.getDestinationPath()).append("<br>");

        // License number
        final String licnum = licenseUtil.getLicenseNumber();
        // The license number is left out for demo and student licenses, and also when its value
        // equals "UNKNOWN" in any letter case.
        if (!licenseUtil.isDemo() && !licenseUtil.isStudent()) {
            if (!"UNKNOWN".equalsIgnoreCase(licnum)) {
                confirmSB.append("<br>").append(resources.getString("confirm.licnum")).append("<br>");
                confirmSB.append(licnum).append("<br>");
            }
        }

        // Products
        final ProductContainer productContainer = Installer.getProductContainer();
        confirmSB.append("<br>").append(resources.getString("confirm.products")).append("<br>");
        for (final MWProduct product : productContainer.getSoftwareProducts()) {
            if (product.isSelected()) {
                final String productName = product.getLegalName();
                final String version = product.getVersionNumber();
                // A product is listed only if it is both selected and flagged for overwrite, so
                // selected products with getOverwrite false are absent from the summary.
                if (product.getOverwrite()) {
                    confirmSB.append(productName).append(' ').append(version);
                    // Products whose disk number is 0 get the "confirm.append" text after their
                    // version.
                    if (product.getDiskNumber() == 0) {
                        confirmSB.append(resources.getString("confirm.append"));
                    }
                    confirmSB.append("<br>");
                }
            }
        }

        // License server and Read Only information
        if (util.getReadOnly() || licenseUtil.getInstallLmFlag()) {
            // The options heading appears only when at least one of the two option lines below
            // will follow it.
            confirmSB.append("<br>").append(resources.getString("confirm.options")).append("<br>");

            if (licenseUtil.getInstallLmFlag()) {
                confirmSB.append(resources.getString("confirm.service")).append("<br>");
            }

            if (util.getReadOnly()) {
                confirmSB.append(resources.getString("confirm.readonly")).append("<br>");
            }
        }

        // need to add a sentence about products that need a download
        final long totalToDownload = productContainer.getMegabytesToDownload();
        if (totalToDownload > 0) {

            confirmSB.append("<br>");
            final String downloadDialogCountText = resources.getString("confirm.download");
            final MessageFormat downloadMsg = new MessageFormat(downloadDialogCountText);
            // Passing the size as a String keeps MessageFormat from applying number grouping, so
            // 1200 megabytes prints as "1200" rather than "1,200".
            confirmSB.append(downloadMsg.format(new Object[] {Long.toString(totalToDownload)}));
        }
        return confirmSB.toString();
    }

    /**
     * Inner class to handle the next button action.
     */
    private class NextAction extends AbstractAction {
        public void actionPerformed(final ActionEvent event) {
            // File associations and shortcuts are set here only in typical mode; in any other mode
            // they are left as they are.
            if (util.isTypical()) {
                final ProductContainer productContainer = Installer.getProductContainer();
                final boolean matlabSelected = productContainer.isMatlabSelected();

                // Shortcuts and MATLAB associations are switched on or off to match whether MATLAB
                // is selected, so deselecting it clears them.
                FileExtensionHandlerFactory.getFileExtensionHandler().setAllMatlabFileAssociations(matlabSelected);
                util.setShortcuts(matlabSelected);

                // Each association group is driven by whether the product with the given numeric
                // id is selected.
                final boolean simulinkSelected = productContainer.isProductSelected(2);
                FileExtensionHandlerFactory.getFileExtensionHandler().setAllSimulinkFileAssociations(simulinkSelected);

                final boolean simscapeSelected = productContainer.isProductSelected(104);
                FileExtensionHandlerFactory.getFileExtensionHandler().setAllSimscapeFileAssociations(simscapeSelected);

                final boolean symbolicSelected = productContainer.isProductSelected(15);
                FileExtensionHandlerFactory.getFileExtensionHandler().setAllSymbolicFileAssociations(symbolicSelected);
            }
            // Runs in every mode, after any association updates.
            goInstall();
        }

        private void goInstall() {
            // The singleton is passed even when the action belongs to a panel made with the public
            // constructor.
            final ConfirmationPanel confirmation = ConfirmationPanel.getInstance();

            StatusPanelImpl.getInstance().flipForwardTo(confirmation);
        }
    }

    /**
     * Returns the NEXT (Install) button.
     */
    public JButton getNextButton() {
        return nextButton;
    }

    /**
     * Properties for the Install button.
     */
    private static class InstallButtonProperties implements ButtonProperties {

        private static final String BUTTON_INSTALL = "button.install";
        private static final String BUTTON_INSTALL_MNEMONIC = "button.install.mnemonic";
        private static final String BUTTON_INSTALL_ACCESSIBLE = "button.install.accessible";

        public String getAccessibleName(final InstUtilResourceBundle resources) {
            return resources.getString(BUTTON_INSTALL_ACCESSIBLE);
        }

        public String getText(final InstUtilResourceBundle resources) {
            return resources.getString(BUTTON_INSTALL);
        }

        public int getMnemonic(final InstUtilResourceBundle resources) {
            // The mnemonic is the String hash of the resource value; for a one-character string
            // such as "I" that equals the character code, 73.
            return resources.getString(BUTTON_INSTALL_MNEMONIC).hashCode();
        }
    }
}
