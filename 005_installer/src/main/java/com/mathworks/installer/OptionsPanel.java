/*
 * Builds the installer wizard step where the user chooses a read-only install, desktop and
 * start-menu shortcuts, and file-extension associations. A single lazily created instance lays out
 * its widgets once in the constructor. preDisplay then reloads the check boxes from the shared
 * util settings each time it is called. prepareFileExtensionCheckBoxes keeps the extension
 * handler's associations in step with the product selection, reacting only to changes. Shortcut
 * choices are written to util as soon as a box is clicked, while the read-only choice is saved
 * only when NextAction moves on to ConfirmationPanel.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJMultilineCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Class OptionsPanel defines the Shortcut and Readonly panel for the
 * GUI based installer.
 *
 * OptionsPanel embodies most of the information regarding the GUI
 * panel as well as the behavior and display of its fields.
 * OptionsPanel uses the other classes extensively to provide all of the
 * necessary functionality.
 *
 * OptionsPanel extends InstallerPanel with specific customizations.
 * @see     InstallerPanel
 */

public final class OptionsPanel extends InstallerPanel {
    /**
     * Multiline check box whose inner JCheckBox holds the read-only state; its label text is set
     * later in the constructor, from which its accessible name is also copied.
     */
    private final MJMultilineCheckBox readonlyCheckBox = new MJMultilineCheckBox("", false);
    private final JCheckBox startMenuCheckBox = new JCheckBox();
    private final JCheckBox desktopCheckBox = new JCheckBox();
    private WIButton nextButton;
    /**
     * Last product selections pushed to the extension handler. They start false, so the first call
     * pushes associations only for products that are already selected.
     */
    private boolean matlabSelectionStatus = false;
    private boolean simulinkSelectionStatus = false;
    private boolean simscapeSelectionStatus = false;
    private boolean symbolicSelectionStatus = false;

    // numeric constants
    private static final int EXTENSION_COLUMNS = 4;

    /**
     * Empty typed array passed to toArray so the focus list comes back as a Component[].
     */
    private static final Component[] COMPONENT_ARRAY = new Component[0];

    /** Returns the singleton instance of OptionsPanel. */
    public static synchronized OptionsPanel getInstance() {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        static final OptionsPanel instance =  new OptionsPanel(Installer.getInstance());
    }

    private OptionsPanel(InstWizard inst) {
        super(inst, inst.getResources().getString("options.title"));

        final RadioButtonListener l  = new RadioButtonListener();
        final WIResourceBundle resources = getResources();

        final WIButtonFactory bf = inst.getButtonFactory();
        final WIButton backButton   = bf.createBackButton(new DefaultBackAction(this));
        // Kept in a field because it becomes the panel's default button and is returned by
        // getNextButton.
        nextButton = bf.createNextButton(new NextAction());
        final WIButton cancelButton = bf.createCancelButton();
        final WIButton helpButton   = bf.createHelpButton(
                new InstallerHelpAction(resources.getString("help.options"),
                        resources.getString("help.options.network")));

        final String shortcutText = resources.getString("options.text");
        final WILabel shortcutLabel = new WILabel(shortcutText);
        shortcutLabel.setFont(getBoldFont());
        final JCheckBox cb = readonlyCheckBox.getCheckBox();
        cb.setActionCommand("readonly");
        // Starts from the stored read-only setting; preDisplay applies it again on each showing.
        cb.setSelected(util.getReadOnly());

        final String readonlyText = resources.getString("options.readonly");

        final String desktopText = resources.getString("options.desktop");
        desktopCheckBox.setText(desktopText);
        desktopCheckBox.setActionCommand("desktop");
        // The shared listener writes the shortcut choice to util at once, unlike the read-only
        // box, which is saved only by NextAction.
        desktopCheckBox.addActionListener(l);

        final String startMenuText = resources.getString("options.startmenu");
        startMenuCheckBox.setText(startMenuText);
        startMenuCheckBox.setActionCommand("startmenu");
        startMenuCheckBox.addActionListener(l);

        final int space     = getSpace();
        final int halfSpace = space / 2;

        JPanel shortcuts = new JPanel(new GridBagLayout());
        shortcuts.setBorder(BorderFactory.createTitledBorder(resources.getString("options.shortcuts")));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, halfSpace, 0, 0);
        gbc.weightx = 1.0;
        shortcuts.add(desktopCheckBox, gbc);
        gbc.gridy = 1;
        shortcuts.add(startMenuCheckBox, gbc);

        JPanel fileExtensions = new JPanel(new GridBagLayout());
        TitledBorder tb = BorderFactory.createTitledBorder(resources.getString("options.associate"));
        tb.setTitleFont(this.getFont());
        fileExtensions.setBorder(tb);

        // Syncs the handler with the current product selection before its check boxes are fetched
        // for layout.
        prepareFileExtensionCheckBoxes();
        final List checkBoxes = FileExtensionHandlerFactory.getFileExtensionHandler().getCheckBoxes();

        // Ceiling division of the box count by the column count, for example 10 boxes give 10 / 4
        // = 2 with remainder 2, so 3 rows. An empty list gives 0 rows and an empty panel.
        int rows = checkBoxes.size() / EXTENSION_COLUMNS;
        final int leftOverCheckBoxes = checkBoxes.size() % EXTENSION_COLUMNS;
        if (leftOverCheckBoxes > 0) {
            rows++;
        }

        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, halfSpace, 0, halfSpace);
        gbc.weightx = 1.0;

        int i = 0;
        // Fills column by column. With 10 boxes and 3 rows, columns 0 to 2 take boxes 0-2, 3-5 and
        // 6-8, and column 3 takes only box 9. The break ends just the inner loop, so later columns
        // stop at once.
        for (int column = 0; column < EXTENSION_COLUMNS; column++) {
            gbc.gridx = column;
            for (int row = 0; row < rows; row++) {
                // the last column may be only partly filled
                if (i >= checkBoxes.size()) {
                    break;
                }
                gbc.gridy = row;
                JCheckBox checkBox = (JCheckBox) checkBoxes.get(i);
                fileExtensions.add(checkBox, gbc);
                i++;
            }
        }

        backButton.getAccessibleContext().setAccessibleName(
                resources.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(
                resources.getString("button.next.accessible"));
        // The label text must be set before it is read here, or the accessible name would be
        // empty.
        AccessibleContext ac = readonlyCheckBox.getAccessibleContext();
        final JTextComponent label = readonlyCheckBox.getLabel();
        label.setText(readonlyText);
        ac.setAccessibleName(label.getText());

        add(layoutButtons(new WIButton[] { backButton, nextButton },
                new WIButton[] { cancelButton, helpButton }), BorderLayout.SOUTH);

        JPanel center = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        
        add(center, BorderLayout.CENTER);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        final int mainImageWidth = getMainImageWidth();
        // Content is indented on the left by the main image width.
        gbc.insets  = new Insets(space, mainImageWidth, halfSpace, space);
        gbc.fill    = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        center.add(shortcutLabel, gbc);

        gbc.gridy = 1;
        gbc.insets = new Insets(halfSpace, mainImageWidth, halfSpace, space);
        center.add(readonlyCheckBox, gbc);
        // Set after the read-only box is added, so only the shortcuts and file-extension panels
        // get horizontal weight.
        gbc.weightx = 1.0;

        gbc.gridx = 1;
        gbc.gridy = 2;
        center.add(shortcuts, gbc);

        // Vertical weight on the extension panel lets it take the spare height at the bottom of
        // the grid.
        gbc.weighty = 1.0;
        gbc.gridy = 3;
        gbc.weighty = 1.0;
        center.add(fileExtensions, gbc);

        add(center, BorderLayout.CENTER);

        // Focus runs from Next through Cancel and Help, then the option boxes and the extension
        // boxes in list order, with Back placed last.
        final List focusOrder = new ArrayList();
        focusOrder.add(nextButton);
        focusOrder.add(cancelButton);
        focusOrder.add(helpButton);
        focusOrder.add(readonlyCheckBox.getCheckBox());
        focusOrder.add(desktopCheckBox);
        focusOrder.add(startMenuCheckBox);

        Iterator it = checkBoxes.iterator();
        while (it.hasNext()) {
            focusOrder.add(it.next());
        }
        focusOrder.add(backButton);

        setFocusOrder((Component[]) focusOrder.toArray(COMPONENT_ARRAY));
        final String title = resources.getString("options.title");
        setDefaults(nextButton, nextButton, title);

        // Turning off opacity lets the parent panel's background show through these containers and
        // boxes.
        center.setOpaque(false);
        readonlyCheckBox.setOpaque(false);
        desktopCheckBox.setOpaque(false);
        startMenuCheckBox.setOpaque(false);
        shortcuts.setOpaque(false);
        fileExtensions.setOpaque(false);
    }

    /**
     * Compares each product's current selection with the stored status and calls the handler only
     * when it has changed. Repeated visits with an unchanged selection therefore leave the
     * handler's associations alone. The product numbers passed to isProductSelected are each
     * paired with their own association setter.
     */
    private void prepareFileExtensionCheckBoxes(){
        final ProductContainer panel = Installer.getProductContainer();

        final boolean matlab = panel.isMatlabSelected();
        if (matlab != matlabSelectionStatus){
            FileExtensionHandlerFactory.getFileExtensionHandler().setAllMatlabFileAssociations(matlab);
            // Shortcut defaults follow the MATLAB selection only when the wizard runs
            // interactively.
            if (getApp().isInteractive()){
                util.setShortcuts(matlab);
            }
            matlabSelectionStatus = matlab;
        }
        final boolean simulink = panel.isProductSelected(2);
        if (simulink != simulinkSelectionStatus){
            FileExtensionHandlerFactory.getFileExtensionHandler().setAllSimulinkFileAssociations(simulink);
            simulinkSelectionStatus = simulink;
        }
        final boolean simscape = panel.isProductSelected(104);
        if (simscape != simscapeSelectionStatus){
            FileExtensionHandlerFactory.getFileExtensionHandler().setAllSimscapeFileAssociations(simscape);
            simscapeSelectionStatus = simscape;
        }
        final boolean symbolic = panel.isProductSelected(15);
        if (symbolic != symbolicSelectionStatus){
            FileExtensionHandlerFactory.getFileExtensionHandler().setAllSymbolicFileAssociations(symbolic);
            symbolicSelectionStatus = symbolic;
        }
    }

    @Override
    public void preDisplay() {
        ((JCheckBox) readonlyCheckBox.getCheckBox()).setSelected(util.getReadOnly());
        desktopCheckBox.setSelected(util.getDesktopShortcut());
        startMenuCheckBox.setSelected(util.getStartMenuShortcuts());
        prepareFileExtensionCheckBoxes();
        InstWizard app = getApp();
        WIResourceBundle resources = getResources();
        app.getAccessibleContext().setAccessibleName(resources.getString("options.accessible"));
    }

    /**
     * Saves the read-only choice, then asks the confirmation panel to come forward, passing this
     * panel's singleton.
     */
    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            util.setReadOnly(((JCheckBox) readonlyCheckBox.getCheckBox()).isSelected());
            ConfirmationPanel.getInstance().flipForwardTo(OptionsPanel.getInstance());
        }
    }

    /**
     * Tells the two shortcut boxes apart by the action commands set in the constructor and copies
     * the source button's selected state into util. Any other command is ignored.
     */
    private static final class RadioButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            String actionCommand = ae.getActionCommand();
            boolean isSelected = ((AbstractButton) ae.getSource()).isSelected();

            if ("desktop".equals(actionCommand)) {
                util.setDesktopShortcut(isSelected);
            }
            else if ("startmenu".equals(actionCommand)) {
                util.setStartMenuShortcuts(isSelected);
            }
        }
    }
    
    /**
     * Returns the Next button made in the constructor.
     */
    public WIButton getNextButton() {
		return nextButton;
	}
}
