/*
 * Builds and drives the wizard page that lists installed products as check boxes and starts
 * uninstalling the checked ones. The single instance is built on the first getInstance call. Its
 * constructor fills the check-box list from the installed-product list, preselecting entries from
 * the silent-install product list. It then either lays out the text, product table, preferences
 * box and buttons, or shows an error and marks the panel as having nothing to uninstall. Key
 * bindings and a table-model listener keep the table, the row named MATLAB and the preferences box
 * in step. UninstallAction checks running sessions, the checked set and dependencies before
 * flipping the status panel forward.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandler;
import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.actions.DoNothingAction;
import com.mathworks.instwiz.actions.FocusNextComponentAction;
import com.mathworks.instwiz.actions.FocusPreviousComponentAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Wizard panel that provides the interface for the uninstaller. It asks which
 * products to uninstall and initiates the uninstallation process.
 */
public final class UninstallerPanel extends InstallerPanel
{
    /**
     * Returns only instance of this class (which is a Singleton).
     */
    public static synchronized UninstallerPanel getInstance()
    {
        // LazyHolder is initialized on its first access here, so the panel is built only once, and
        // only when first requested. Any error dialog its constructor shows appears at that
        // moment.
        return LazyHolder.instance;
    }

    private static class LazyHolder
    {
        static final UninstallerPanel instance =
            new UninstallerPanel(Installer.getInstance());
    }

    /**
     * Holds one check box per installed product, in sorted product order. fillList fills it,
     * setupData receives it, and getCheckedProducts uses its size as the row count.
     */
    private final List<JCheckBox> fProductVector = new ArrayList<JCheckBox>();
    private UninstallerTable fProductList;
    /**
     * Its enabled state follows the check mark of the MATLAB row through PreferencesListener. Only
     * a box that is both selected and enabled requests preference removal.
     */
    private JCheckBox fPrefsCheckBox;
    /**
     * Stays null when there is nothing to uninstall, so getNextButton then returns null.
     */
    private WIButton uninstallButton;
    /**
     * Set only by the constructor's error path and read through nothingToUninstall().
     */
    private boolean nothingToUninstall = false;

    /**
     * Do not call directly. Use the getInstance() instead.
     */
    private UninstallerPanel(InstWizard wizard)
    {
        super(wizard, wizard.getResources().getString("uninstall.title"));
        WIResourceBundle res = getResources();

        // Check if uninstall is possible and build the panel
        if (fillList())
        {
            String installPath = util.getDestinationPath();
            String mainMessageFormat = res.getString("uninstall.text");
            // MessageFormat puts the install path into the {0} placeholder of the resource text.
            // Single quotes in the pattern act as MessageFormat quoting characters.
            String mainMessage = new MessageFormat(mainMessageFormat).format(new Object [] { installPath });
            WILabel textLabel = new WILabel(mainMessage);

            String prefsChoice = res.getString("uninstall.pref");
            fPrefsCheckBox = new JCheckBox(prefsChoice);
            fPrefsCheckBox.setActionCommand("prefs");

            WIButtonFactory buttonFactory = wizard.getButtonFactory();

            // The mnemonic is the hashCode of the resource string. For a one-character string this
            // equals its character code, so "U" gives 85.
            uninstallButton = buttonFactory.createButton(res
                .getString("button.uninstall"), res.getString(
                "button.uninstall.mnemonic").hashCode(), res
                .getString("button.uninstall.accessible"),
                new UninstallAction());

            String cancelTitle = res.getString("uninstall.quit.title");
            String cancelMessage = res.getString("cancel.uninstall.text");
            WIButton cancelButton = buttonFactory
                .createCancelButton(new DefaultCancelAction(wizard,
                    cancelTitle, cancelMessage));

            // createProductTable reads fProductVector, which fillList has already filled by this
            // point. The listener added next needs fProductList, so it must come after this call.
            createProductTable();

            // Handle preference changes
            fProductList.getModel().addTableModelListener(
                new PreferencesListener());

            // Create a scroll pane for the product list
            InstallerScrollPane scrollPane = new InstallerScrollPane(
                fProductList);
            scrollPane.getViewport().setBackground(Color.white);
            scrollPane.setBackground(Color.white);

            // The scroll pane's existing wheel listeners are removed first, so only
            // ProductTableMouseWheelListener reacts to wheel scrolling.
            for (MouseWheelListener l : scrollPane.getMouseWheelListeners())
            {
                scrollPane.removeMouseWheelListener(l);
            }
            MouseWheelListener mwl = new ProductTableMouseWheelListener();
            scrollPane.addMouseWheelListener(mwl);

            JPanel contentPanel = new JPanel(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridheight = 1;
            constraints.gridx = 1;
            final int imageAreaWidth = getMainImageWidth();
            // The left inset equals the main image width, so each content row starts to the right
            // of the image area. The two later rows repeat the same inset.
            constraints.insets = new Insets(10, imageAreaWidth, 10, 10);
            constraints.weightx = 1.0;
            contentPanel.add(textLabel, constraints);

            // add scroll pane with prod chkbox list
            constraints.fill = GridBagConstraints.BOTH;
            constraints.gridy = 1;
            constraints.insets = new Insets(0, imageAreaWidth, 10, 10);
            constraints.weighty = 1.0;
            // Only the table row has weighty 1.0, so it takes all extra vertical space while the
            // label and the preferences box keep their height.
            contentPanel.add(scrollPane, constraints);

            // add Preferences check box
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = 2;
            constraints.gridx = 1;
            constraints.gridy = 2;
            constraints.insets = new Insets(0, imageAreaWidth, 10, 10);
            // weighty is reset to 0 because the constraints object is reused from the table row.
            constraints.weighty = 0.0;
            contentPanel.add(fPrefsCheckBox, constraints);

            this.add(contentPanel, BorderLayout.CENTER);

            JPanel buttonPanel = layoutButtons(new WIButton [] { uninstallButton }, new WIButton [] { cancelButton });

            this.add(buttonPanel, BorderLayout.SOUTH);

            // Preselect preference removal when it was requested
            if (uninstallUtil.isPrefsUninstall())
            {
                // Preselection comes from uninstallUtil, so a preferences-removal request made
                // before the panel is built appears as already checked.
                fPrefsCheckBox.setSelected(true);
            }

            // Focus cycles through the two buttons first, then the product table, then the
            // preferences box.
            setFocusOrder(new Component [] { uninstallButton, cancelButton, fProductList, fPrefsCheckBox });
            String title = res.getString("uninstall.title");
            setDefaults(uninstallButton, uninstallButton, title);

            // Making the content panel and the check box non-opaque lets the panel's own
            // background show behind them.
            contentPanel.setOpaque(false);
            fPrefsCheckBox.setOpaque(false);
        }
        else
        {
            // Raise the registry error if it exists unless we couldn't find the matlab directory.
            if (InstalledList.readFailed() && util.checkMatlabExists())
            {
                String title = res.getString("list.error.title");
                String message = res.getString("list.error.msg1");
                WIOptionPane.show(getApp(), message, title, 0, -1);
            }
            else
            {
                // This generic message is shown when the list was read but is empty. It also
                // covers the case where reading failed and the MATLAB directory is not found.
                String title = res.getString("uninstall.error.title1");
                String message = res.getString("uninstall.error.msg1");
                WIOptionPane.show(getApp(), message, title, 0, -1);
            }
            // No components are added on this path, so the panel stays empty and uninstallButton
            // stays null.
            setNothingToUninstall();
        }
    }

    private void createProductTable()
    {
        // The check-box list is handed to the table's data setup before the table object is
        // constructed.
        UninstallerTable.setupData(fProductVector);
        fProductList = new UninstallerTable();
        setKeyBindings();
    }

    private void setKeyBindings()
    {
        // Navigation standard for every product list box
        InstWizard app = getApp();
        InputMap inputMap = fProductList.getInputMap();
        ActionMap actionMap = fProductList.getActionMap();

        // Enter starts the uninstall directly from the table. Left and Right are mapped to an
        // action that does nothing.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        actionMap.put("next", new UninstallerPanel.UninstallAction());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "consume");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "consume");
        actionMap.put("consume", new DoNothingAction());
        // Tab and Shift+Tab move focus to the next or previous wizard component instead of moving
        // between table cells.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "up");
        actionMap.put("up", new FocusPreviousComponentAction(app));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "down");
        actionMap.put("down", new FocusNextComponentAction(app));
        // Ctrl+A runs SelectAllAction, and Space inverts the selected row through SelectionAction.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "all");
        actionMap.put("all", new SelectAllAction());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "select");
        actionMap.put("select", new SelectionAction());
    }

    /**
     * Ctrl+A handler. If the checkbox column holds both checked and unchecked rows, it checks them
     * all; otherwise it inverts every row. So [true,false,true] becomes all true, [true,true]
     * becomes [false,false], and an empty table is left unchanged.
     */
    private static class SelectAllAction extends AbstractAction
    {
        /** {@inheritDoc} */
        public void actionPerformed(ActionEvent e)
        {
            UninstallerTable uninstallerTable = (UninstallerTable)e.getSource();
            boolean hasChecked = false;
            boolean hasUnchecked = false;
            int rows = uninstallerTable.getRowCount();
            // The scan stops as soon as it has seen both a checked and an unchecked row, because
            // that alone decides the mode.
            for (int row = 0; row < rows && (!hasChecked || !hasUnchecked); ++row)
            {
                boolean value = (Boolean)uninstallerTable.getValueAt(row, 0);
                if (!hasChecked && value)
                {
                    hasChecked = true;
                }
                else if (!hasUnchecked && !value)
                {
                    hasUnchecked = true;
                }
            }
            for (int row = 0; row < rows; ++row)
            {
                Boolean value = (Boolean)uninstallerTable.getValueAt(row, 0);
                if (hasChecked && hasUnchecked) {
                    value = true;
                } else {
                    value =!value;
                }
                uninstallerTable.setValueAt(value, row, 0);
            }
        }
    }

    /**
     * Space handler. It inverts the check mark in column 0 of the table's selected row.
     */
    private static class SelectionAction extends AbstractAction
    {
        /** {@inheritDoc} */
        public void actionPerformed(ActionEvent e)
        {
            UninstallerTable uninstallerTable = (UninstallerTable)e.getSource();
            // getSelectedRow gives -1 when no row is selected. Any exception from reading or
            // writing the row goes to the installer's exception handler and does not escape the
            // key binding.
            int row = uninstallerTable.getSelectedRow();
            try
            {
                boolean value = !(Boolean)uninstallerTable.getValueAt(row, 0);
                uninstallerTable.setValueAt(value, row, 0);
            }
            catch (Throwable t)
            {
                Installer.getInstance().exception(t, false);
            }
        }
    }

    /**
     * Read under the panel's lock. It is true only after the constructor found no products to
     * list.
     */
    boolean nothingToUninstall()
    {
        synchronized (this)
        {
            return nothingToUninstall;
        }
    }

    private void setNothingToUninstall()
    {
        nothingToUninstall = true;
    }

    /**
     * Called just before the panel is displayed on the screen.
     */
    @Override
    public void preDisplay()
    {
        // Set the current section for accessibility
        AccessibleContext context = getApp().getAccessibleContext();
        // The accessible name is the accessible label, then ". ", then the main text with {0} set
        // to the destination path. Screen readers therefore hear the same text that the label
        // shows.
        WIResourceBundle res = getResources();
        String destination = util.getDestinationPath();
        String namePattern = res.getString("uninstall.accessible") + ". " + res.getString("uninstall.text");
        context.setAccessibleName(new MessageFormat(namePattern).format(new Object [] { destination }));
    }

    /**
     * Fill the list of product check boxes and select any products that are
     * listed in silent install file if there is one.
     */
    private boolean fillList()
    {

        // Retrieve list of installed products
        List<MWProduct> pr = Installer.getInstalledList().getProductList();
        // Sorting by MWProduct's natural order fixes the row order of the check boxes and of the
        // table.
        Collections.sort(pr);

        // Populate list of products to install based on installed list
        for (final MWProduct product : pr)
        {

            // With no silent product list, or one that selects all products, every installed
            // product starts checked.
            if (silent.productListIsEmpty() || silent.isAllProducts())
            {
                addCheckbox(product.getLegalName(), true);
            }
            else
            {

                if (!silent.productListIsEmpty())
                {
                    // Otherwise a product starts checked only when its legal name matches a
                    // silent-list entry, ignoring case. A list {"simulink"} checks "Simulink" and
                    // leaves every other product unchecked.
                    boolean foundProduct = false;

                    // Determine if the product should be selected for uninstall
                    for (int i = 0; i < silent.getProductList().length; i++ )
                    {
                        if (product.getLegalName().equalsIgnoreCase(silent.getProductList()[i]))
                        {
                            addCheckbox(product.getLegalName(), true);
                            foundProduct = true;
                            break;
                        }
                    }
                    if (!foundProduct)
                    {
                        addCheckbox(product.getLegalName(), false);
                    }
                }
                else
                {
                    addCheckbox(product.getLegalName(), false);
                }
            }
        }
        // Returns false when no products are installed, which sends the constructor down its error
        // path.
        return !fProductVector.isEmpty();
    }

    private void addCheckbox(String productName, boolean state)
    {
        fProductVector.add(new JCheckBox(productName.replaceAll("\u0099", "(TM)"), state));
    }

    /**
     * Action to handle uninstall requests
     */
    private class UninstallAction extends AbstractAction
    {
        /**
         * Runs from the Uninstall button and from Enter in the table. Each check that fails
         * returns without leaving this panel.
         */
        public void actionPerformed(ActionEvent e)
        {
            WIResourceBundle res = getResources();
            // Uninstall is refused while any MATLAB session is running. In non-interactive mode
            // without the wait option, the wizard is also cancelled.
            if (Win32.AnyMatlabsRunning())
            {
                String errorTitle = res.getString("uninstall.error.title3");
                String errorText = res.getString("openmatlab.uninstalltext");

                WIOptionPane.show(getApp(), errorText, errorTitle,
                    0, -1);

                if (!getApp().isInteractive() && !util.getWait())
                {
                    getApp().cancel();
                }

                return;
            }

            // Preferences are removed only when the box is selected and also enabled. Its enabled
            // state follows the MATLAB row's check mark.
            boolean preferencesEnabled = fPrefsCheckBox.isSelected();
            preferencesEnabled = preferencesEnabled && fPrefsCheckBox.isEnabled();
            uninstallUtil.setPrefsUninstall(preferencesEnabled);

            // Besides returning names, getCheckedProducts sets file-association flags on the
            // extension handler for the checked products.
            List<String> products = getCheckedProducts();

            UninstallerStatusPanel statusPanel = UninstallerStatusPanel.getInstance();
            String errorTitle;
            String errorMessage;
            // An empty selection only shows an error and keeps the user on this panel.
            if (products.isEmpty())
            {
                errorTitle = res.getString("uninstall.error.title1");
                errorMessage = res.getString("uninstall.error.msg3");
                WIOptionPane.show(getApp(), errorMessage, errorTitle,
                    0, -1);
            }
            else
            {
                UninstallerPanel nextPanel = UninstallerPanel.getInstance();
                // The dependency check runs only when util's dependency option is on. If that
                // check returns false, a non-interactive run without the wait option is cancelled.
                if (util.checkDependencies())
                {
                    if (checkDependencies())
                    {
                        statusPanel.flipForwardTo(nextPanel);
                    }
                    else if (!getApp().isInteractive() && !util.getWait())
                    {
                        getApp().cancel();
                    }
                }
                else
                {
                    statusPanel.flipForwardTo(nextPanel);
                }
            }
        }
    }

    /**
     * Keeps the preferences box enabled exactly when the row whose name matches "MATLAB" (ignoring
     * case) is checked.
     */
    private final class PreferencesListener implements TableModelListener
    {

        /**
         * {@inheritDoc}
         */
        public void tableChanged(TableModelEvent event)
        {
            // Take action only when the checkbox column changes
            final int col = event.getColumn();
            // Events for other columns, or for all columns (column -1), are ignored.
            if (col == 0)
            {
                //Get the row and value of the changed checkbox
                final int row = event.getFirstRow();
                boolean checked = (Boolean)fProductList.getValueAt(row, 0);
                final String productName = (String)fProductList.getValueAt(row, 1); // product name is column 1

                if (productName.equalsIgnoreCase("MATLAB"))
                {
                    fPrefsCheckBox.setEnabled(checked);
                }
            }
        }
    }

    /**
     * Walks the table rows in display order and returns the names of the checked products. The
     * product numbered 1 is moved to the end. For example, checked rows A (number 2), B (number 1)
     * and C (number 15) return [A, C, B].
     */
    List<String> getCheckedProducts()
    {
        List<String> checkedProducts = new ArrayList<String>(8);
        final int size = fProductVector.size();
        String matlabProduct = "";
        // The row count comes from fProductVector, which assumes the table has one row per check
        // box, in the same order.
        for (int i = 0; i < size; i++ )
        {
            Boolean state = (Boolean)fProductList.getValueAt(i, 0);
            String productName = (String)fProductList.getValueAt(i, 1);
            int productNumber = Installer.getInstalledList().getProductByName(productName).getProductNumber();

            if (state)
            {
                final FileExtensionHandler fileExtensionHandler = FileExtensionHandlerFactory.getFileExtensionHandler();
                // A checked product numbered 1 sets all four association flags. Numbers 2, 104 and
                // 15 each set one flag, and any other number sets none.
                if (productNumber == 1)
                {
                    fileExtensionHandler.setAllMatlabFileAssociations(true);
                    fileExtensionHandler.setAllSimulinkFileAssociations(true);
                    fileExtensionHandler.setAllSimscapeFileAssociations(true);
                    fileExtensionHandler.setAllSymbolicFileAssociations(true);
                    matlabProduct = productName; // Special treatment for matlab
                }
                else
                {
                    if (productNumber == 2)
                    {
                        fileExtensionHandler.setAllSimulinkFileAssociations(true);
                    }
                    else if (productNumber == 104)
                    {
                        fileExtensionHandler.setAllSimscapeFileAssociations(true);
                    }
                    else if (productNumber == 15)
                    {
                        fileExtensionHandler.setAllSymbolicFileAssociations(true);
                    }
                    checkedProducts.add(productName);
                }
            }
        }
        // The last entry is MATLAB
        if (!"".equals(matlabProduct))
        {
            checkedProducts.add(matlabProduct);
        }
        return checkedProducts;
    }

    /**
     * Returns true when no product that stays installed depends on a checked one. Otherwise it
     * lists those products in a dialog and returns true only for answer 1. A product is listed
     * once, at its first relationship to a checked product.
     */
    private boolean checkDependencies()
    {
        InstalledList database = Installer.getInstalledList();

        List<MWProduct> products = database.getProductList();
        List<String> checkedProducts = getCheckedProducts();
        List<String> dependents = new ArrayList<String>(8);

        // For every product that stays installed, see whether it depends on a checked product
        for (MWProduct product : products)
        {
            // Skip products that are checked for uninstall
            if (!checkedProducts.contains(product.getLegalName()))
            {
                // look for Related Products that this product depends on
                List<ProductRelationship> relationships = database.getDependenciesByProductID(product.getProductDataIndex());
                for (ProductRelationship relationship : relationships)
                {
                    // A null lookup result is skipped, as is a related product that is not
                    // checked.
                    MWProduct depProduct = database.getProductByID(relationship.getRelatedSoftwareProduct());
                    if ((depProduct != null) && checkedProducts.contains(depProduct.getLegalName()))
                    {
                        dependents.add(product.getLegalName());
                        break;
                    }
                }
            }
        }

        // If we found some dependents display an error message
        if (!dependents.isEmpty())
        {
            // Each dependent gets a "<br>" prefix, so [A, B] becomes "<br>A<br>B" in the message's
            // {0} slot.
            String dependentList = "";
            for (String dependent : dependents)
            {
                dependentList = dependentList.concat(("<br>" + dependent));
            }

            WIResourceBundle res = getResources();
            Object[] fmtMessageArgs = {
                dependentList
            };
            String title = res.getString("deps.error.title");
            String messageFormat = res.getString("deps.error.uninstall.text");
            String message = new MessageFormat(messageFormat).format(fmtMessageArgs);
            int value = WIOptionPane.show(getApp(), message, title,
                2, 0, 1);

            // Did user want to proceed?
            return (value == 1);
        }
        return true;
    }

    /**
     * Returns null when the constructor took the nothing-to-uninstall path.
     */
    public WIButton getNextButton()
    {
        return uninstallButton;
    }
}
