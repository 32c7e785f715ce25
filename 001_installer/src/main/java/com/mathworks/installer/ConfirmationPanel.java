/*
 * Shows the last wizard page before installing: a read-only, scrolling summary of the license
 * type, license file, destination folder, products to install, chosen options and download size.
 * One instance is built lazily through a holder class; the constructor builds the widgets, and
 * activatePanel rebuilds the summary text each time the page is shown. The Back button returns to
 * whichever earlier page fits the typical or custom path. The next button either starts the
 * installation or, for an update, writes the license and installed-products list and jumps
 * straight to the completion page.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final
class ConfirmationPanel extends InstallerPanel {
    //================= class variables ===========================
    private final static JTextArea theConfirmation =
        WISwingComponentFactory.createTextArea();

    /**
     * Static and assigned by the constructor, so it stays null until getInstance has run;
     * getNextButton hands it to the wizard.
     */
    private static WIButton nextButton;

    //================= constructor ===============================
	private static class LazyHolder {
		/**
		 * The holder class is loaded on the first getInstance call, so the panel is built only
		 * when first needed and is tied to the wizard returned by Installer.getInstance at that
		 * moment.
		 */
		final static ConfirmationPanel instance = new ConfirmationPanel(Installer.getInstance());
	}

    public static synchronized ConfirmationPanel getInstance() {
		return LazyHolder.instance;
	}

    private ConfirmationPanel(InstWizard app) {
        super(app, app.getResources().getString("confirm"));
        final WIResourceBundle res = getResources();

        // Create all of the buttons.
        final JLabel image = createImage();
        final WIButtonFactory f = app.getButtonFactory();
        final WIButton backButton = f.createBackButton(new BackAction());
        // change button between Install and Update
        if (util.getUpdate()) { // update
            // Label, mnemonic and accessible name come from the update or install resource keys;
            // the mnemonic is the hashCode of the resource string, which for a one-character
            // string equals its character code, e.g. "I" gives 73.
            nextButton = f.createButton(res.getString("button.update"),
                res.getString("button.update.mnemonic").hashCode(),
                res.getString("button.update.accessible"), new NextAction());
        } else { // install
            nextButton = f.createButton(res.getString("button.install"),
                res.getString("button.install.mnemonic").hashCode(),
                res.getString("button.install.accessible"), new NextAction());
        }
        final WIButton cancelButton = f.createCancelButton();
        // Both help addresses are formed by putting the installation source path in front of a
        // resource value.
        String uri = util.getSourcePath();
        final WIButton helpButton = f.createHelpButton(
                new InstallerHelpAction(uri + res.getString("help.confirm"),
                uri + res.getString("help.confirm.conc")));

        // Create "Here are your confirmation info" component.
        final String confirmLabel = res.getString("confirm.text");
        final WILabel confirm = new WILabel(confirmLabel);
        confirm.setFont(getBoldFont());
        final String confirmationName = res.getString("confirm.textArea");
        theConfirmation.setName(confirmationName);
        theConfirmation.setEditable(false);
        theConfirmation.setCursor(Cursor.getPredefinedCursor(
            Cursor.TEXT_CURSOR));
        theConfirmation.addFocusListener(new TextAreaFocusListener(
                    theConfirmation));
        theConfirmation.setLineWrap(true);
        theConfirmation.setWrapStyleWord(true);
        theConfirmation.setMargin(new Insets(5, 5, 5, 5));
        final JScrollPane confirmationScroller =
            new JScrollPane(theConfirmation);
        // A zero preferred viewport size keeps the long summary from inflating the panel's
        // preferred size; the grid weights below then give the scroll pane whatever room is left.
        confirmationScroller.getViewport().setPreferredSize(
                new Dimension(0, 0));

        backButton.getAccessibleContext().setAccessibleName(
                res.getString("button.back.accessible"));

        // Arrange all of the panel components
        add(layoutButtons(new WIButton[] { backButton, nextButton },
                          new WIButton[] { cancelButton, helpButton }),
            BorderLayout.SOUTH);
        final JPanel p = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        add(p, BorderLayout.CENTER);
        // Grid: the image occupies column 0 across two rows, the heading sits at row 0 of column
        // 1, and the scroll pane fills row 1 of column 1, taking all spare width and height
        // through its weights.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridheight = 2;
        c.insets = new Insets(10, 10, 0, 10);
        p.add(image, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 0, 0, 10);
        c.gridheight = 1;
        c.gridx = 1;
        c.weightx = 1.0;
        p.add(confirm, c);
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 1;
        c.weighty = 1.0;
        p.add(confirmationScroller, c);
        add(p, BorderLayout.CENTER);

        // Tab order starts at the next button and reaches the summary and the Back button last.
        setFocusOrder(new Component[] {
            nextButton, cancelButton, helpButton, theConfirmation, backButton
        });

        final String panelTitle = res.getString("confirm.title");
        // The next button serves as both the default button and the initial focus.
        setDefaults(nextButton, nextButton, panelTitle);
    }

    //================= abstract method implementation ============
    /**
     * This method is what makes this panel become active.
     */
    public void activatePanel() {
        final String confirmationMessage = getConfirmationText();
        theConfirmation.setText(confirmationMessage);
        // Moving the caret to 0 scrolls the summary back to its top after the text is replaced.
        theConfirmation.setCaretPosition(0);
        final WIPanel e = this;
        final InstWizard app = (InstWizard) e.getApp();
        final AccessibleContext ac = app.getAccessibleContext();
        final WIResourceBundle res = getResources();
        ac.setAccessibleName(res.getString("confirm.accessible"));
        final AccessibleContext cac = theConfirmation.getAccessibleContext();
        final String confirmLabel = res.getString("confirm.text");
        final String confirmationMessage2 = theConfirmation.getText();
        // Screen readers get the heading and the whole summary together as one accessible name for
        // the text area.
        cac.setAccessibleName(confirmLabel + confirmationMessage2);
        e.getApp().getCardPanel().selectPanel(this);
    }

    //================= utility methods ===========================
    /**
     * Build the confirmation message.  The confirmation is built up from the
     * user's selected products and destination directory.
     */
    private String getConfirmationText() {
        final StringBuffer sb = new StringBuffer(128);
        final String endl = System.getProperty("line.separator");

        String msg = null;
        final WIResourceBundle res = getResources();
        // Exactly one license-type line starts the summary, tested in this order: demo, student,
        // individual, concurrent server, with client as the fallback; a license matching several
        // is described by the first that fits.
        if (licenseUtil.isDemo()) {
             msg = res.getString("confirm.demo");
        } else if (licenseUtil.isStudent()) {
            msg = res.getString("confirm.stu");
        } else if (licenseUtil.isIndividual()) {
            msg = res.getString("confirm.ind");
        } else if (licenseUtil.isConcurrentServer()) {
            msg = res.getString("confirm.server");
        } else {
            msg = res.getString("confirm.client");
        }
        sb.append(msg).append(endl);

        // Concurrent licenses add an indented line naming the license file.
        if (licenseUtil.isConcurrent()) {
            sb.append("  ");
            String lic = res.getString("confirm.lic");
            sb.append(lic).append(' ');
            sb.append(util.getLicenseFileName()).append(endl);
        }

        sb.append(endl);
        msg = res.getString("confirm.dir");
        sb.append(msg).append(endl);
        sb.append("  ");
        sb.append(util.getDestinationPath()).append(endl);

        final ProductContainer pc = Installer.getProductContainer();


        if (!util.getUpdate()) {
            // In case of Update, we aren't choosing which products to install so
            // there is no need to display a list of products to be installed at
            // the confirm panel.
            final String products = res.getString("confirm.products");
            sb.append(endl).append(products).append(endl);
            // Only products that are both selected and marked for overwrite are listed, in the
            // container's order.
            for (MWProduct product : pc.getSoftwareProducts()) {
                if (product.isSelected()) {
                    final String productLegalName = product.getLegalName();
                    final String productVersion = product.getVersionNumber();
                    if (!product.getOverwrite()) {
                        // User doesn't really want to install product, so go on to
                        // the next one.
                        continue;
                    }

                    sb.append("  ");
                    sb.append(productLegalName).append(' ');
                    sb.append(productVersion);

                    final String newLine =
                        System.getProperty("line.separator");

                    // Products on disk number 0 get the confirm.append text after their version;
                    // others end the line directly. For example, a selected product with overwrite
                    // set on disk 0 yields two spaces, name, a space, version, that suffix and a
                    // line separator.
                    if (product.getDiskNumber() == 0) {
                        String l = res.getString("confirm.append");
                        sb.append(l).append(newLine);
                    } else {
                        sb.append(newLine);
                    }
                }
            }
        }

        // The options heading appears only if at least one option applies; each applying option
        // then gets its own indented line in a fixed order: license service, read-only, update.
        if (util.getReadOnly()
            || util.getUpdate()
            || licenseUtil.getInstallLmFlag()) {
            msg = res.getString("confirm.options");
            sb.append(endl).append(msg).append(endl);

            if (licenseUtil.getInstallLmFlag()) {
                msg = res.getString("confirm.service");
                sb.append("  ").append(msg).append(endl);
            }
            if (util.getReadOnly()) {
                msg = res.getString("confirm.readonly");
                sb.append("  ").append(msg).append(endl);
            }
            if (util.getUpdate()) {
                msg = res.getString("confirm.update");
                sb.append("  ").append(msg).append(endl);
            }
        }

        // A download line is added only for a positive size; the size is passed already converted
        // to a string, so 1500 is inserted as the digits 1500 rather than being number-formatted
        // by MessageFormat.
        int downloadSize = pc.getMegabytesToDownload();
        if (downloadSize > 0) {
            sb.append(endl);
            String template = res.getString("confirm.download");
            MessageFormat fmt = new MessageFormat(template);
            String sizeString = Integer.toString(downloadSize);
            Object[] args = new Object[]{ sizeString };
            sb.append(fmt.format(args));
        }

        return sb.toString();
    }

    //================= inner classes =============================
    private static
    class BackAction extends AbstractAction {
        /**
         * Back goes to the directory page on the typical path; otherwise to the license service
         * page when only the license manager is selected, and to the options page in every other
         * case.
         */
        public void actionPerformed(ActionEvent ae) {
            if (util.isTypical()) {
                DirectorySelectionPanel.getInstance().activatePanel();
            } else {
                if (Installer.getProductContainer().
                    onlyLicenseManagerSelected()) {
                    LicenseServicePanel.getInstance().activatePanel();
                } else {
                    OptionsPanel.getInstance().activatePanel();
                }
            }
        }
    } // class BackAction
    
    private
    class NextAction extends AbstractAction {
        /**
         * On the typical path, file associations and shortcuts are both switched on or off
         * according to isMatlabSelected before installation begins.
         */
        public void actionPerformed(ActionEvent ae) {
            if (util.isTypical()) {
                boolean doCommonTasks = Installer.getProductContainer().isMatlabSelected();
            	util.setAllFileAssociations(doCommonTasks);
            	util.setShortcuts(doCommonTasks);
            } 
            goInstall();
        }

        private void goInstall() {
            // License retrieval is started first for an individual license when Installer.isDws()
            // is true, before either branch below.
            if (Installer.isDws() && licenseUtil.isIndividual()) {
                AWSWrapper.startLicenseRetrieval();
            }

            // An update skips the status page: it writes the individual license file and the
            // installed-products list, then shows the completion page directly.
            if (util.getUpdate()) {
                util.debugLevelZero(getResources().getString("install.update"));
                licenseUtil.updateIndividualLicenseFile();
                Installer.getInstalledList().updateFile();
                CompletePanel.getInstance().activatePanel();
            } else {
                StatusPanel.getInstance().activatePanel();
            }
        }
    } // class NextAction

    //================= overriding superclass methods =============
    public WIButton getNextButton() {
        return nextButton;
    }
} // end of class ConfirmationPanel
