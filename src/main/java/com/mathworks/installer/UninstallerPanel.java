/*
 * Builds the uninstall wizard page: it sorts the installed products into a table of checkboxes,
 * preselects them from the silent-mode settings, and lays out the message, table, preferences
 * checkbox and button bar. The Uninstall button and the Enter key run the same action. That action
 * checks Win32.AnyMatlabsRunning, records the preferences choice, collects the checked names, may
 * run a dependency check, and then moves the status panel forward. The preferences checkbox stays
 * enabled only while the row whose name matches the literal in PreferencesListener is checked. A
 * lazily built singleton reads its inputs from the installer's shared state, while the public
 * constructor takes them as arguments; both feed init.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandler;
import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.actions.DoNothingAction;
import com.mathworks.instwiz.actions.FocusNextComponentAction;
import com.mathworks.instwiz.actions.FocusPreviousComponentAction;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

public final class UninstallerPanel extends InstallerPanel
{
    /**
     * Shared, stateless properties for the Uninstall button; every label and mnemonic is read from
     * the bundle passed in at creation time.
     */
    static final ButtonProperties UNINSTALL_BUTTON_PROPERTIES = new UninstallButtonProperties();

/**
 * Preferences checkbox; its selected and enabled states are read together in UninstallAction to
 * decide whether preferences are removed.
 */
private JCheckBox                      fPrefsCheckBox;

    private UninstallerTable        fProductList;
    /**
     * One checkbox per listed product, in the sorted order fillList adds them; getCheckedProducts
     * assumes row i of the table matches index i here.
     */
    private List<JCheckBox>         fProductVector = new ArrayList<JCheckBox>();

    private JButton uninstallButton;

    /**
     * Set only when init finds nothing to list; once true it is never reset.
     */
    private boolean nothingToUninstall = false;

    /**
     * Resource bundle keys used to look up the panel's titles and messages.
     */
    static final String UNINSTALL_TITLE = "uninstall.title";
    static final String UNINSTALL_QUIT_TITLE = "uninstall.quit.title";
    static final String CANCEL_UNINSTALL_TEXT = "cancel.uninstall.text";
    static final String UNINSTALL_PREF = "uninstall.pref";
    static final String PREFS = "prefs";
    static final String LIST_ERROR_TITLE = "list.error.title";
    static final String LIST_ERROR_MSG1 = "list.error.msg1";
    static final String UNINSTALL_ERROR_TITLE1 = "uninstall.error.title1";
    static final String UNINSTALL_ERROR_MSG1 = "uninstall.error.msg1";
    static final String UNINSTALL_TEXT = "uninstall.text";

    private DisplayHandler                       fPreDisplayHandler;

    /**
     * Holder idiom: the JVM builds the instance when this class is first initialized, which
     * happens on the first getInstance call, not when UninstallerPanel loads.
     */
    private static class LazyHolder
    {
        static final UninstallerPanel instance =
            new UninstallerPanel(Installer.getInstance());
    }

    public static synchronized UninstallerPanel getInstance()
    {
        return LazyHolder.instance;
    }

    /**
     * Gathers every input from the installer's shared state and hands it to init, the same path
     * the injectable constructor uses.
     */
    private UninstallerPanel(final InstWizardIntf app)
    {
        super(app, InstallerComponentName.UNINSTALLER_PANEL);

        final InstUtilResourceBundle resources = getResources();
        final UninstallAction uninstallAction = new UninstallAction();

        // The installed product list is passed straight to fillList, which sorts it in place.
        List<MWProduct> list = Installer.getInstalledList().getProductList();
        boolean failed = InstalledList.readFailed();
        boolean matlabWasFound = util.checkMatlabExists();

        String destDir = util.getDestinationPath();

        Action cancelAction = new DefaultCancelAction(app,
                                                            resources.getString(UNINSTALL_QUIT_TITLE),
                                                            resources.getString(CANCEL_UNINSTALL_TEXT));

        TableModelListener tml = new PreferencesListener();

        boolean arePrefsUninstalled = uninstallUtil.isPrefsUninstall();
        boolean emptyProductListIsPassed = silent.productListIsEmpty();
        boolean isAllProducts = silent.isAllProducts();
        // The last argument is true only when reading the installed list failed and
        // util.checkMatlabExists returned true; init then shows the list-error message instead of
        // the plain uninstall error.
        init(app,
             uninstallAction,
             cancelAction,
             new PreDisplayHandler(),
             tml,
             list,
             destDir,
             arePrefsUninstalled,
             emptyProductListIsPassed,
             isAllProducts,
             failed && matlabWasFound);
    }

    /**
     * Takes every collaborator as an argument instead of reading installer globals, so the
     * actions, display handler and listener can be supplied by the caller.
     */
    public UninstallerPanel(final InstWizardIntf app,
                            final Action uninstallAction,
                            final Action cancelAction,
                            final DisplayHandler preDisplayHandler,
                            final TableModelListener listener,
                            final List<MWProduct> list,
                            final String destinationDirectory,
                            final boolean uninstallShouldRemovePrefs,
                            final boolean emptyListIsPassed,
                            final boolean isAllOnly,
                            final boolean failed)
    {
        super(app, InstallerComponentName.UNINSTALLER_PANEL);

        init(app,
            uninstallAction,
            cancelAction,
            preDisplayHandler,
            listener,
            list,
            destinationDirectory,
            uninstallShouldRemovePrefs,
            emptyListIsPassed,
            isAllOnly,
            failed);
    }

    /**
     * Ordering matters: the table, preferences checkbox and Uninstall button are created before
     * fillList, so these fields exist even when the early return skips the layout below.
     */
    private void init(final InstWizardIntf app,
                    final Action uninstallAction,
                    final Action cancelAction,
                    final DisplayHandler preDisplayHandler,
                    final TableModelListener listener,
                    final List<MWProduct> list,
                    final String destinationDirectory,
                    boolean uninstallShouldRemovePrefs,
                    boolean emptyListIsPassed,
                    boolean isAllOnly,
                    boolean failed)
    {
         fProductList = new UninstallerTable(app.getResources(), app.getFontHandler());
        fPreDisplayHandler = preDisplayHandler;

        final InstUtilResourceBundle resources = getResources();
        ButtonFactory buttonFactory = app.getButtonFactory();

        String prefsText = resources.getString(UNINSTALL_PREF);

        fPrefsCheckBox = new JCheckBox(prefsText);
        fPrefsCheckBox.setActionCommand(PREFS);

        uninstallButton = buttonFactory.createButton(UNINSTALL_BUTTON_PROPERTIES,
                                                                uninstallAction,
                                                                InstallerComponentName.UNINSTALLER_UNINSTALL_BUTTON);

        // Fill table with products to list
        boolean result = fillList(list, emptyListIsPassed, isAllOnly);

        // If nothing could be listed, report an error and mark the panel as having nothing to uninstall.
        if (!result)
        {
            String msgcontent;
            String title;

            // For example, with failed true the LIST_ERROR_TITLE/MSG1 pair is shown, otherwise
            // UNINSTALL_ERROR_TITLE1/MSG1.
            if (failed)
            {
                title = resources.getString(LIST_ERROR_TITLE);
                msgcontent = resources.getString(LIST_ERROR_MSG1);
                getApp().showPanel(msgcontent, title, 0, -1);
            }
            else
            {
                title = resources.getString(UNINSTALL_ERROR_TITLE1);
                msgcontent = resources.getString(UNINSTALL_ERROR_MSG1);
                getApp().showPanel(msgcontent, title, 0, -1);
            }

            // The early return leaves the panel without its text, table or buttons, so callers are
            // expected to check nothingToUninstall before showing it.
            setNothingToUninstall();
            return;
        }

        // Build the label message
        String msgfromRoot = resources.getString(UNINSTALL_TEXT);
        MessageFormat mf = new MessageFormat(msgfromRoot);
        // Any {0} placeholder in the resource pattern is replaced with the destination directory.
        String msg =  mf.format(new Object[] { destinationDirectory });
        JTextComponent mainLabel = app.getSwingComponentFactory().createLabel(msg);

        JButton cancelButton = buttonFactory.createButton(WIButtonProperties.CANCEL,
                                                                         cancelAction,
                                                                         InstallerComponentName.UNINSTALLER_CANCEL_BUTTON);
        // Hands the checkbox list built by fillList to the table as its data.
        UninstallerTable.setupData(fProductVector);

        final UninstallerTable productList = fProductList;

        setKeyBindings();
        // The caller's listener (PreferencesListener on the singleton path) hears every table
        // edit, including those made by the key-bound actions.
        productList.getModel().addTableModelListener(listener);
        InstallerScrollPane scrollPane = new InstallerScrollPane(productList);
        scrollPane.getViewport().setBackground(Color.white);
        scrollPane.setBackground(Color.white);

        // Removes every default wheel listener so only ProductTableMouseWheelListener reacts to
        // wheel scrolling over the table.
        MouseWheelListener[] mwListeners = scrollPane.getMouseWheelListeners();
        for (MouseWheelListener listen : mwListeners)
        { 
            scrollPane.removeMouseWheelListener(listen);
        }
        scrollPane.addMouseWheelListener(new ProductTableMouseWheelListener());
        final JPanel textAndList = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();

        c.gridx = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        // Every row is indented by the main image width so the text and table clear the image on
        // the left.
        int leftInset = getMainImageWidth();     
        c.insets = new Insets(10, leftInset, 10, 10);
        c.weightx = 1.0;
        textAndList.add(mainLabel, c);

        c.fill = GridBagConstraints.BOTH;
        c.gridy = 1;
        c.insets = new Insets(0, leftInset, 10, 10);
        // Only the scroll pane row gets vertical weight, so it absorbs extra height; the checkbox
        // row resets weighty to 0 below.
        c.weighty = 1.0;
        textAndList.add(scrollPane, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 2;
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(0, leftInset, 10, 10);
        c.weighty = 0.0;
        textAndList.add(fPrefsCheckBox, c);

        add(textAndList, BorderLayout.CENTER);

        JButton[] nextButton={uninstallButton};
        JButton[] cancelbutton={cancelButton};
        JPanel buttonBar = layoutButtons(nextButton, cancelbutton);

        add(buttonBar, BorderLayout.SOUTH);

        // Reflects the stored preference-removal setting; the enabled state is still driven
        // separately by PreferencesListener.
        if (uninstallShouldRemovePrefs)
            this.fPrefsCheckBox.setSelected(true);

        String accessibleName = resources.getString(UNINSTALL_TITLE);
        setDefaults(uninstallButton, uninstallButton, accessibleName);

        textAndList.setOpaque(false);
        this.fPrefsCheckBox.setOpaque(false);
    }

    /**
     * All bindings are installed on fProductList, so the actions below receive that table as the
     * event source.
     */
    private void setKeyBindings()
    {
        getApp();
        InputMap im = fProductList.getInputMap();
        ActionMap am = fProductList.getActionMap();

        // Also use the ENTER key as a click on the Uninstall button.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        // A fresh UninstallAction, so Enter behaves exactly like pressing the Uninstall button.
        am.put("next", new UninstallAction());

        // Swallow the left and right arrow keys.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "consume");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "consume");
        am.put("consume", new DoNothingAction());

        // Remap TABs to FOCUS_MOVE commands instead.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "up");
        // Tab and Shift+Tab move focus out of the table instead of moving between cells.
        am.put("up", new FocusPreviousComponentAction());

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "down");
        am.put("down", new FocusNextComponentAction());

        // Ctrl+A toggles all checkboxes.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "all");
        am.put("all", new SelectAllAction());

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "select");
        am.put("select", new SelectionAction());
    }

    /**
     * Ctrl+A handler. Example: rows [true, false, true] are mixed, so all become true; rows [true,
     * true] both flip to false; rows [false, false] both flip to true. An empty table changes
     * nothing.
     */
    private class SelectAllAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            UninstallerTable table = (UninstallerTable) e.getSource();
            int numRows = table.getRowCount();
            Boolean value;

            // If there is any checked and any unchecked boxes in the table, set all to checked.
            // Otherwise, invert everything.
            boolean foundChecked = false;
            boolean foundUnchecked = false;
            // Stops scanning as soon as both states have been seen, since nothing later can change
            // the outcome.
            for (int i = 0; i < numRows && !(foundChecked && foundUnchecked); ++i)
            {
                value = fProductList.isCheckBoxSelectedAtRow(i);
                if (!foundChecked && value)
                    foundChecked = true;
                else if (!foundUnchecked && !value)
                    foundUnchecked = true;
            }

            // Reads each value before writing it, so the inversion uses that row's state before
            // this pass changes it.
            for (int i = 0; i < numRows; ++i)
            {
                value = fProductList.isCheckBoxSelectedAtRow(i);
                if (foundChecked && foundUnchecked)
                    table.setValueAt(Boolean.TRUE, i, 0);
                else
                    table.setValueAt(!value.booleanValue(), i, 0);
            }
        }
    }

    /**
     * Space handler: flips the checkbox of the currently selected row.
     */
    private class SelectionAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            UninstallerTable table = (UninstallerTable) e.getSource();

            Boolean newValue;
            // getSelectedRow returns -1 when no row is selected; whatever the lookup or write then
            // throws is passed to the installer's exception handler with false.
            int row = table.getSelectedRow();

            try
            {
                newValue = !fProductList.isCheckBoxSelectedAtRow(row);
                table.setValueAt(newValue, row, 0);
            }
            catch (Throwable t)
            {
                Installer.getInstance().exception(t, false);
            }
        }
    }

    /**
     * True only after init found no products to list.
     */
    synchronized boolean nothingToUninstall()
    {
        return nothingToUninstall;
    }

    private void setNothingToUninstall()
    {
        nothingToUninstall = true;
    }

    @Override
    public void preDisplay()
    {
        fPreDisplayHandler.handle();
    }

    private class PreDisplayHandler implements DisplayHandler
    {
        private static final String UNINSTALL_ACCESSIBLE = "uninstall.accessible";

        /**
         * Sets the application's accessible name to the accessible prefix, ". ", and the uninstall
         * text, with {0} filled from the current destination path rather than the value used at
         * construction.
         */
        public void handle()
        {
            AccessibleContext ac = UninstallerPanel.this.getApp().getAccessibleContext();
            InstUtilResourceBundle resources = UninstallerPanel.this.getResources();

            String msgFromRoot = resources.getString(UNINSTALL_ACCESSIBLE) + ". " +
                                    resources.getString(UninstallerPanel.UNINSTALL_TEXT);
            MessageFormat mf = new MessageFormat(msgFromRoot);
            String text = mf.format(new Object[] { util.getDestinationPath() });
            ac.setAccessibleName(text);
        }
    }

    /**
     * Sorts the caller's list in place, then adds one checkbox per product. A checkbox starts
     * checked when the list-empty flag or the all-products flag is set; otherwise it is checked
     * only if the product's legal name equals an entry of silent.getProductList(), ignoring case.
     * Returns false when no checkbox was added, for example for an empty input list.
     */
    private boolean fillList(List<MWProduct> theList, boolean emptyProductListIsPassed, boolean isAllProducts)
    {
        List<MWProduct> productList = theList;

        Collections.sort(productList);

        for (MWProduct product : productList)
        {
            if (emptyProductListIsPassed || isAllProducts)
                addCheckbox(product.getLegalName(), true);
            else
                if (!emptyProductListIsPassed)
                    {
                        boolean match = false;
                        // Linear scan that stops at the first case-insensitive match; for example
                        // "Foo" matches an entry "foo".
                        for (int i = 0; i < silent.getProductList().length; i++)
                               if (product.getLegalName().equalsIgnoreCase(silent.getProductList()[i]))
                               {
                                match = true;
                                break;
                               }
                        if (match)
                            addCheckbox(product.getLegalName(), true);
                        else
                            addCheckbox(product.getLegalName(), false);
                    }
                else
                    addCheckbox(product.getLegalName(), false);
        }

        return !fProductVector.isEmpty();
    }

    private void addCheckbox(String ProductName, boolean status)
    {
        // Replaces every occurrence of that character in the label with "(TM)"; the name read back
        // from the table is then used for lookups in getCheckedProducts.
        fProductVector.add(new JCheckBox(ProductName.replaceAll("\u0099", "(TM)"), status));
    }

    /**
     * Shared by the Uninstall button and the Enter binding.
     */
    private class UninstallAction extends AbstractAction
    {
        private static final String UNINSTALL_ERROR_TITLE3 = "uninstall.error.title3";
        private static final String OPENMATLAB_UNINSTALLTEXT = "openmatlab.uninstalltext";
        private static final String UNINSTALL_ERROR_MSG3 = "uninstall.error.msg3";

        public void actionPerformed(ActionEvent e)
        {

            InstUtilResourceBundle resources = UninstallerPanel.this.getResources();

            // Uninstalling is refused while Win32.AnyMatlabsRunning reports true. After the
            // message, non-interactive runs that are not set to wait cancel the whole application;
            // in every case the action stops here.
            if (Win32.AnyMatlabsRunning())
            {
                String title = resources.getString(UNINSTALL_ERROR_TITLE3);
                String msgcontent = resources.getString(OPENMATLAB_UNINSTALLTEXT);
                UninstallerPanel.this.getApp().showPanel(msgcontent, title, 0, -1);

                if (!getApp().isInteractive() && !util.getWait())
                {
                    UninstallerPanel.this.getApp().cancel();
                }
                return;
            }

            boolean removePrefs = UninstallerPanel.this.fPrefsCheckBox.isSelected();
            boolean isEnable = UninstallerPanel.this.fPrefsCheckBox.isEnabled();

            // Preferences are removed only if the box is both selected and enabled; a disabled box
            // (its name-matched row unchecked) never requests removal.
            uninstallUtil.setPrefsUninstall(removePrefs && isEnable);

            // Calling getCheckedProducts also sets file-association flags on the extension handler
            // for each checked product.
            List<String> selectedProductList = UninstallerPanel.this.getCheckedProducts();
            String title;
            String msgcontent;
            UninstallerStatusPanel fStatusPanel = UninstallerStatusPanel.getInstance();

            if (selectedProductList.isEmpty())
            {
                title = resources.getString(UNINSTALL_ERROR_TITLE1);
                msgcontent = resources.getString(UNINSTALL_ERROR_MSG3);
                UninstallerPanel.this.getApp().showPanel(msgcontent, title, 0, -1);
            }
            else
            {
                UninstallerPanel fUninstPanel = UninstallerPanel.getInstance();
                // The panel-level dependency check runs only when util.checkDependencies() is
                // true; otherwise the status panel moves forward with no check.
                if (util.checkDependencies())
                {
                    if (UninstallerPanel.this.checkDependencies())
                        fStatusPanel.flipForwardTo(fUninstPanel);
                    else
                    {
                        // When the user declines at the dependency prompt, an interactive session
                        // stays on this panel, while a non-waiting silent run is cancelled.
                        if (!UninstallerPanel.this.getApp().isInteractive() &&
                            !util.getWait())
                           UninstallerPanel.this.getApp().cancel();
                    }
                }
                else
                    fStatusPanel.flipForwardTo(fUninstPanel);

            }
        }
    }

    /**
     * Enables the preferences checkbox only while the row named by the literal below is checked;
     * edits to other columns or rows leave it alone.
     */
    private final class PreferencesListener implements TableModelListener
    {
        public void tableChanged(TableModelEvent e)
        {
            if (e.getColumn() == 0)
            {
                // Only the first changed row of the event is examined.
                int row = e.getFirstRow();
                Boolean checked = fProductList.isCheckBoxSelectedAtRow(row);

                String productName = fProductList.getProductNameAtRow(row);

                if (productName.equalsIgnoreCase("MATLAB"))
                    fPrefsCheckBox.setEnabled(checked);
            }
        }
    }

    /**
     * Walks every row and returns the checked product names. Product number 1 is held back and
     * appended last; for example rows A (number 1, checked), B (number 2, checked) and C
     * (unchecked) give [B, A]. For checked rows it sets association flags: number 1 sets all four,
     * and 2, 104 and 15 set one each. Within this method the flags are only ever set to true.
     */
    List<String> getCheckedProducts()
    {
        List<String> result = new ArrayList<String>(8);
        Boolean checked;
        String matlab = "";

        // NOTE: we've cached the size since we know
        // the size of the array won't change.
        int size = fProductVector.size();
        String product;

        for (int i = 0; i < size; ++i)
        {
            checked = fProductList.isCheckBoxSelectedAtRow(i);
            product = UninstallerPanel.this.fProductList.getProductNameAtRow(i);

            // The installed-list lookup happens for every row, checked or not, because the product
            // number is read before the checked test.
            MWProduct productInfo = Installer.getInstalledList().getProductByName(product);
            int productNumber = productInfo.getProductNumber();

            if (checked.booleanValue())
            {
                FileExtensionHandler fileExtensionHandler = FileExtensionHandlerFactory.getFileExtensionHandler();
                if (productNumber == 1)
                {
                    fileExtensionHandler.setAllMatlabFileAssociations(true);
                    fileExtensionHandler.setAllSimulinkFileAssociations(true);
                    fileExtensionHandler.setAllSimscapeFileAssociations(true);
                    fileExtensionHandler.setAllSymbolicFileAssociations(true);
                    matlab = product;
                }
                else
                {
                    if (productNumber == 2)
                        fileExtensionHandler.setAllSimulinkFileAssociations(true);
                    else if (productNumber == 104)
                        fileExtensionHandler.setAllSimscapeFileAssociations(true);
                    else if (productNumber == 15)
                        fileExtensionHandler.setAllSymbolicFileAssociations(true);

                    result.add(product);
                }
            }
        }
        // Adds the held-back product at the end, so it follows every other checked product.
        if (!("".equals(matlab)))      result.add(matlab);
        return result;
    }

    /**
     * Returns true when no installed, unchecked product depends on a checked one. Otherwise it
     * lists each offending product once and returns whatever the user chooses at the prompt.
     * Example: unchecked X depends on checked Y, so X is listed and the user must confirm.
     */
    private boolean checkDependencies()
    {
        InstalledListIntf list = Installer.getInstalledList();
        List<MWProduct> fullList = list.getProductList();
        List<String> checked = getCheckedProducts();
        List<String> problems = new ArrayList<String>(8);
        List<ProductRelationship> relations;
        MWProduct tempProduct;
        int id;

        for (MWProduct product : fullList)
        {
            if (!checked.contains(product.getLegalName()))
            {
                // Dependencies are looked up by product data index, while related products are
                // resolved by the ID returned from the relationship.
                id = product.getProductDataIndex();
                // This product is already installed and not checked,
                // so let's see if dependencies will be violated.
                relations = list.getDependenciesByProductID(id);
                for (ProductRelationship relation : relations)
                {
                    tempProduct = list.getProductByID(relation.getRelatedSoftwareProduct());

                    // Relations that resolve to no installed product are skipped.
                    if (tempProduct != null)
                    {
                        if (checked.contains(tempProduct.getLegalName()))
                        {
                            problems.add(product.getLegalName());
                            // One conflicting dependency is enough to list this product, so the
                            // rest are not checked.
                            break;
                        }
                    }

                }
            }
        }

        if (problems.isEmpty())
            return true;

        // Builds the {0} argument, for example "<br>X<br>Z" for problems [X, Z].
        String msgcontent = "";
        for (String name : problems)
            msgcontent = msgcontent.concat("<br>" + name);

        InstUtilResourceBundle resources = getResources();

        Object[] msgArgs = new Object[] { msgcontent };
        String msgType = resources.getString("deps.error.title");
        String msgFromRoot = resources.getString("deps.error.uninstall.text");

        MessageFormat msgFormat = new MessageFormat(msgFromRoot);
        String messageText = msgFormat.format(msgArgs);

        // Ask the user whether to proceed.
        return getApp().showPanel(messageText, msgType, 2, 0, 1) == 1;
    }

    public JButton getNextButton()
    {
        return uninstallButton;
    }

    /**
     * Supplies the Uninstall button's accessible name, text and mnemonic from the bundle keys
     * below.
     */
    private static class UninstallButtonProperties implements ButtonProperties
    {
        private static final String BUTTON_UNINSTALL_ACCESSIBLE = "button.uninstall.accessible";
        private static final String BUTTON_UNINSTALL = "button.uninstall";
        private static final String BUTTON_UNINSTALL_MNEMONIC = "button.uninstall.mnemonic";

        public String getAccessibleName(InstUtilResourceBundle rb)
        {
            return rb.getString(BUTTON_UNINSTALL_ACCESSIBLE);
        }

        public String getText(InstUtilResourceBundle rb)
        {
            return rb.getString(BUTTON_UNINSTALL);
        }

        public int getMnemonic(InstUtilResourceBundle rb)
        {
            String mnemonic = rb.getString(BUTTON_UNINSTALL_MNEMONIC);
            // For a one-character resource the String hash equals that character's code, so "U"
            // yields 85, the key code used as the mnemonic.
            return mnemonic.hashCode();
        }

    }
}
