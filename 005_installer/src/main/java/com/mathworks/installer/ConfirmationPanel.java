/*
 * Shows a read-only HTML summary of the choices made earlier in the wizard and starts the install
 * or update when the user confirms. The constructor builds the buttons and layout once, and
 * preDisplay rebuilds the summary text from the shared util, licenseUtil and product container
 * each time the panel is shown. NextAction first applies file associations and shortcuts for
 * Typical installs, then moves to CompletePanel for an update or to StatusPanel for an install.
 * The panel is a lazily created singleton reached through getInstance.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
* This panel displays the information the user has provided, such as the
* install path, license number, selected products and options. It allows the
* user to continue with the install or go back one panel to change these values.
*/
public final class ConfirmationPanel extends InstallerPanel
{
    /**
     * HTML view of the summary; its text is replaced in preDisplay, so the copy built in the
     * constructor is only the initial content.
     */
    private final JEditorPane theConfirmation;
    /**
     * Labelled Install or Update depending on util.getUpdate() when the panel is constructed.
     */
    private WIButton nextButton;

    /**
     * Holder idiom: the JVM runs the static initializer once, on the first getInstance call, so
     * the panel is not built until the wizard first asks for it.
     */
    private static class LazyHolder
    {
        static final ConfirmationPanel instance = new ConfirmationPanel(Installer.getInstance());
    }
    public synchronized static ConfirmationPanel getInstance()
    {
        return LazyHolder.instance;
    }
    /**
     * Constructs a ConfirmationPanel that displays user data such as install
     * directory and lets the user go forward or back from that data.
     *
     * @param inst the wizard that created this ConfirmationPanel
     */
    private ConfirmationPanel(InstWizard inst)
    {
        super(inst, inst.getResources().getString("confirm.title"));

        final WIResourceBundle res = getResources();
        final WIButtonFactory buttonFactory = inst.getButtonFactory();

        final WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));

        if (util.getUpdate())
        {
            // hashCode() of a one-character mnemonic string equals that character's code, e.g. "U"
            // gives 85, which the factory receives as the mnemonic key.
            nextButton = buttonFactory.createButton(res.getString("button.update"),
                                                    res.getString("button.update.mnemonic").hashCode(),
                                                    res.getString("button.update.accessible"),
                                                    new NextAction());
        }
        else
        {
            nextButton = buttonFactory.createButton(res.getString("button.install"),
                                                    res.getString("button.install.mnemonic").hashCode(),
                                                    res.getString("button.install.accessible"),
                                                    new NextAction());
        }
        final WIButton cancelButton = buttonFactory.createCancelButton();
        final WIButton helpButton = buttonFactory.createHelpButton(new InstallerHelpAction(res.getString("help.confirm"),
                                                                                          res.getString("help.confirm.network")));
        final String title1 = res.getString("confirm.text");
        final WILabel label = new WILabel(title1);
        label.setFont(this.getBoldFont());

        final String text = getConfirmationText();

        theConfirmation = new PrintableEditorPane(inst, text);
        JScrollPane scrollText = new JScrollPane(theConfirmation);
        // A zero preferred viewport size stops a long summary from inflating the panel; the
        // GridBag weights below decide the scroll pane's real size.
        scrollText.getViewport().setPreferredSize(new Dimension(0, 0));

        backButton.getAccessibleContext().setAccessibleName(res.getString("button.back.accessible"));

        add(layoutButtons(new WIButton[]{backButton, nextButton},
                          new WIButton[]{cancelButton, helpButton}),
                          BorderLayout.SOUTH);
        JPanel center = new JPanel(new GridBagLayout());
        final int standardSpace = getSpace();
        final int halfSpace = standardSpace / 2;
        GridBagConstraints cons = new GridBagConstraints();
        add(center, BorderLayout.CENTER);
        cons.anchor =  GridBagConstraints.NORTHWEST ;
        final int mainImageWidth = getMainImageWidth();
        // The left inset equals the main image width, so the label and the summary start to the
        // right of that image.
        cons.insets = new Insets(standardSpace, mainImageWidth, halfSpace, standardSpace);

        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.gridheight = 1;
        cons.gridx = 1;
        cons.weightx = 1.0;
        center.add(label, cons);

        // BOTH fill plus weighty 1.0 lets the scroll pane take all vertical space left under the
        // single-line label in row 0.
        cons.fill = GridBagConstraints.BOTH;
        cons.gridy = 1;
        cons.weighty = 1.0;
        cons.insets = new Insets(halfSpace, mainImageWidth, standardSpace, standardSpace);
        center.add(scrollText, cons);
        add(center, BorderLayout.CENTER);

        // Focus starts on the Next button and reaches Back last.
        setFocusOrder(new Component[] {nextButton, cancelButton, helpButton, theConfirmation, backButton});
        setDefaults(nextButton, nextButton, res.getString("confirm.title"));
        center.setOpaque(false);
    }

    @Override
    public void preDisplay()
    {
        // Rebuilt on every display because the singleton is constructed once while the install
        // path, license and product choices can change on earlier panels.
        String iconText = getConfirmationText();
        theConfirmation.setText(iconText);
        // Resets the caret so the summary is shown from its top rather than where the previous
        // view left it.
        theConfirmation.setCaretPosition(0);

        getApp().getAccessibleContext().setAccessibleName(getResources().getString("confirm.accessible"));
        // The accessible name joins the heading and the summary's full text, so a screen reader
        // announces both together.
        theConfirmation.getAccessibleContext().setAccessibleName(getResources().getString("confirm.text") + theConfirmation.getText());
    }

    private String getConfirmationText()
    {
        String returnVal;
        // Output is an HTML fragment; every line ends in "<br>", and a leading "<br>" before each
        // later section leaves a blank line between sections.
        StringBuilder buffer = new StringBuilder(128);
        final WIResourceBundle res = getResources();

        // Display the install path.
        buffer.append(res.getString("confirm.dir"));
        buffer.append("<br>");
        buffer.append(util.getDestinationPath());
        buffer.append("<br>");
        String lic = licenseUtil.getLicenseNumber();
        // The license number appears only for licenses that are neither demo nor student, and
        // never when it reads "UNKNOWN" in any letter case.
        if (!licenseUtil.isDemo() && !licenseUtil.isStudent() && !"UNKNOWN".equalsIgnoreCase(lic))
        {
            buffer.append("<br>");
            buffer.append(res.getString("confirm.licnum"));
            buffer.append("<br>");
            buffer.append(lic);
            buffer.append("<br>");
        }

        ProductContainer container = Installer.getProductContainer();

        // Begin product section, don't list for update
        if (!util.getUpdate())
        {
            buffer.append("<br>");
            buffer.append(res.getString("confirm.products"));
            buffer.append("<br>");

            for (MWProduct prod : container.getSoftwareProducts())
            {
                if (prod.isSelected())
                {
                    String prodStr = prod.getLegalName();
                    String version = prod.getVersionNumber();
                    // Only products that are both selected and marked for overwrite are listed; a
                    // disk number of 0 adds the confirm.append text after the version.
                    if (prod.getOverwrite())
                    {
                        buffer.append(prodStr);
                        buffer.append(' ');
                        buffer.append(version);
                        if (prod.getDiskNumber() == 0)
                        {
                            buffer.append(res.getString("confirm.append"));
                        }
                        buffer.append("<br>");
                    }
                }
            }
        }


        // Begin option section
        if (util.getReadOnly() || util.getUpdate() || licenseUtil.getInstallLmFlag())
        {
            buffer.append("<br>");
            buffer.append(res.getString("confirm.options"));
            buffer.append("<br>");

            if (licenseUtil.getInstallLmFlag())
            {
                buffer.append(res.getString("confirm.service"));
                buffer.append("<br>");
            }

            if (util.getReadOnly())
            {
                buffer.append(res.getString("confirm.readonly"));
                buffer.append("<br>");
            }

            if (util.getUpdate())
            {
                buffer.append(res.getString("confirm.update"));
                buffer.append("<br>");
            }
        }

        // Begin size section (if applicable)
        final int size = container.getMegabytesToDownload();
        if (size > 0)
        {
            buffer.append("<br>");
            MessageFormat format = new MessageFormat(res.getString("confirm.download"));
            // The size is passed as a String, so MessageFormat inserts the digits as they are; an
            // Integer would be locale-formatted, e.g. 1500 shown as "1,500".
            buffer.append(format.format(new Object[]{Integer.toString(size)}));
        }

        returnVal = buffer.toString();
        return returnVal;
    }

    // Private -------------------------------------------------------------

    /**
     * ActionListener for the Next button (Install or Update).
     */
    private class NextAction extends AbstractAction
    {

        public void actionPerformed(ActionEvent e)
        {
            // Only Typical installs set associations here; each handler call gets the selection
            // state, so deselected products have their associations cleared as well.
            if (util.isTypical())
            {
                // For a Typical install, set the shortcuts and the file
                // associations from the selected products here.
                ProductContainer cont = Installer.getProductContainer();
                boolean selected = cont.isMatlabSelected();

                FileExtensionHandlerFactory.getFileExtensionHandler().setAllMatlabFileAssociations(selected);

                util.setShortcuts(selected);

                // The numeric arguments are product identifiers looked up in the product
                // container.
                selected = cont.isProductSelected(2);
                FileExtensionHandlerFactory.getFileExtensionHandler().setAllSimulinkFileAssociations(selected);

                selected = cont.isProductSelected(104);
                FileExtensionHandlerFactory.getFileExtensionHandler().setAllSimscapeFileAssociations(selected);

                selected = cont.isProductSelected(15);
                FileExtensionHandlerFactory.getFileExtensionHandler().setAllSymbolicFileAssociations(selected);
            }

            goInstall();
        }

        /**
         * The next panel is flipped to with this singleton panel as the one being left.
         */
        private void goInstall()
        {
            ConfirmationPanel confirmationPanel = ConfirmationPanel.getInstance();

            if (util.getUpdate())
            {
                final WIResourceBundle res = getResources();
                final String updateLog = res.getString("install.update");
                getApp().logInfo(updateLog);
                // For an update, the log entry and the installed-list file update finish before
                // CompletePanel appears, and StatusPanel is never shown.
                Installer.getInstalledList().updateFile();
                CompletePanel.getInstance().flipForwardTo(confirmationPanel);
            }
            else
            {
                StatusPanel.getInstance().flipForwardTo(confirmationPanel);
            }
        }
    }

    /**
     * Returns the button built in the constructor, with the label chosen then.
     */
    public WIButton getNextButton()
    {
        return nextButton;
    }
}
