package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.actions.DoNothingAction;
import com.mathworks.instwiz.actions.FocusNextComponentAction;
import com.mathworks.instwiz.actions.FocusPreviousComponentAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * The <code>ProductSelectionPanel</code> is the panel used to select the
 * products to install or download.
 */
public final class ProductSelectionPanel extends InstallerPanel {

    static final ButtonProperties LATEST_BUTTON_PROPERTIES = new LatestButtonProperties();
    static final ButtonProperties LOCAL_BUTTON_PROPERTIES = new LocalButtonProperties();

    static final String PRODUCT_TITLE           = "product.title";
    static final String HELP_PRODUCT            = "help.product";
    static final String HELP_PRODUCT_NETWORK    = "help.product.network";
    static final String PRODUCT_SPACEAVAIL      = "product.spaceavail";
    static final String PRODUCT_SPACEPRODUCT    = "product.spaceproduct";
    static final String PRODUCT_DOWNLOAD        = "product.download";
    static final String PRODUCT_ACCESSIBLE      = "product.accessible";
    static final String PRODUCT_ENUM4           = "product.enum4";
    

    private JTextComponent fAvailable;
    private JTextComponent fRequired;
    private JTextComponent fDownload;

    private JPanel fPanelSpace = new JPanel(new GridBagLayout());
    private JButton fNext;

    /** The table containing the software products list */
    private InstallerTable fProductList;

    /** Holds the product list panel */
    private JPanel fBottom;

    /** 
     * Whether a change in the table updates the space labels immediately.
     */
    private boolean fResetSpaceOn = true;

    private DisplayHandler fPreDisplayHandler;
    private ProductContainerIntf fProductContainerIntf;
    private Action fLatestAction;
    private Action fLocalAction;

    private static class LazyHolder {
        static final ProductSelectionPanel instance =
            new ProductSelectionPanel(Installer.getInstance());
    }
    
    /**
     * Retrieve the one-and-only instance of this class.
     * @return the singleton in use.
     */
    public static synchronized ProductSelectionPanel getInstance() {
        return LazyHolder.instance;
    }

    private ProductSelectionPanel(InstWizardIntf app) {
        super(app, InstallerComponentName.PRODUCTS_PANEL);
        
        Action next = new NextAction();
        Action back = new DefaultBackAction(this);
        InstUtilResourceBundle resource = getResources();

        Action help = new InstallerHelpAction(resource.getString(HELP_PRODUCT),
                resource.getString(HELP_PRODUCT_NETWORK));

        long avail = util.getFreeSpace(util.getDestinationPath());
        
        DisplayHandler preDisplayHandler = new PreDisplayHandler();
        ProductContainerAdapter containerAdapter = new ProductContainerAdapter();
        init(app, back, next, help, new LatestAction(), new LocalAction(),
                preDisplayHandler, containerAdapter, avail);
    }

    public ProductSelectionPanel(InstWizardIntf app, Action back, Action next,
            Action help, Action latestAction, Action localAction, 
            DisplayHandler preDisplayHandler,
            ProductContainerIntf productContainerIntf,
            long availableDiskSpace) {

        super(app, InstallerComponentName.PRODUCTS_PANEL);
        init(app, back, next, help, latestAction, localAction, preDisplayHandler,
                productContainerIntf, availableDiskSpace);
    }

    private void init(InstWizardIntf app, Action back, Action next, Action help,
            Action latestAction, Action localAction, 
            DisplayHandler preDisplayHandler,
            ProductContainerIntf productContainerIntf,
            long availableDiskSpace) {

        fPreDisplayHandler = preDisplayHandler;
        fProductContainerIntf = productContainerIntf;
        fLatestAction = latestAction;
        fLocalAction = localAction;

        InstUtilResourceBundle resource = getResources();

        ButtonFactory buttonFactory = app.getButtonFactory();
        JButton fBack = buttonFactory.createButton(WIButtonProperties.BACK, back, InstallerComponentName.PRODUCTS_BACK_BUTTON);
        fNext = buttonFactory.createButton(WIButtonProperties.NEXT, next, InstallerComponentName.PRODUCTS_NEXT_BUTTON);
        JButton fCancel = buttonFactory.createCancelButton(InstallerComponentName.PRODUCTS_CANCEL_BUTTON);
        JButton fHelp = buttonFactory.createButton(WIButtonProperties.HELP, help, InstallerComponentName.PRODUCTS_HELP_BUTTON);

        MessageFormat availableMessageFormat = new MessageFormat(
            resource.getString(PRODUCT_SPACEAVAIL));
        String availableText = 
            availableMessageFormat.format(new Object[] { Long.toString(availableDiskSpace) });
        SwingComponentFactory componentFactory = app.getSwingComponentFactory();
        fAvailable = componentFactory.createLabel(availableText);

        MessageFormat spaceFormat = 
            new MessageFormat(resource.getString(PRODUCT_SPACEPRODUCT));
        fRequired = componentFactory.createLabel(spaceFormat.format(new Object[] { "0" }));
        
        MessageFormat downloadFormat = 
            new MessageFormat(resource.getString(PRODUCT_DOWNLOAD));
        fDownload = componentFactory.createLabel(downloadFormat.format(new Object[] { "0" }));

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        fPanelSpace.add(fAvailable, c);
        fPanelSpace.add(fRequired, c);
        c.weightx = 0.0;
        fPanelSpace.add(fDownload, c);

        add(layoutButtons(new JButton[] {fBack, fNext},
                    new JButton[] {fCancel, fHelp}), BorderLayout.SOUTH);

        JPanel fProducts = new JPanel(new GridBagLayout());

        int dims = getSpace();
        int halfDims = dims / 2;
        add(fProducts, BorderLayout.CENTER);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;

        int imageWidth = getMainImageWidth();

        gbc.insets = new Insets(dims, imageWidth, halfDims, dims);

        fBottom = new JPanel(new GridBagLayout());
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        fProducts.add(fBottom, gbc);

        Object[] args = { fAvailable.getText() };
        Object[] args2 = { fRequired.getText() };

        // Set AccessibleName
        AccessibleContext accessibleContext = getApp().getAccessibleContext();

        String accessibleName = resource.getString(PRODUCT_ACCESSIBLE);
        String msgAvailable = new MessageFormat(resource.getString(PRODUCT_SPACEAVAIL)).format(args);
        String msgRequired = new MessageFormat(resource.getString(PRODUCT_SPACEPRODUCT)).format(args2);

        accessibleContext.setAccessibleName(resource.getString(PRODUCT_TITLE) + ' ' + accessibleName + ". " + msgAvailable + ". " + msgRequired);

        setDefaults(fNext, fNext, resource.getString(PRODUCT_TITLE));

        fProducts.setOpaque(false);
        fBottom.setOpaque(false);
    }

    /**
     * Create the panel holding the product lists
     */
    private JPanel createProductListPanel() {

        InstUtilResourceBundle resource = getResources();

        String enum4 = resource.getString(PRODUCT_ENUM4);

        JComponent lb1 = getApp().getSwingComponentFactory().createLabel(enum4);
        lb1.setFont(getBoldFont());

        InstWizardIntf wizard = getApp();

        List products = fProductContainerIntf.getSoftwareProductsToDisplay();
        boolean isDownloading = fProductContainerIntf.hasDownloadableProductsAvailable();

        InstallerTable productList =
                new InstallerTable();

        productList.addMouseListener(new ProductMouseListener());
        productList.getModel().addTableModelListener(new ProductTableModelListener());

        InstallerScrollPane productList_sp = new InstallerScrollPane(productList);
        fProductList = productList;

        setKeyBindings();

        JViewport viewport = productList_sp.getViewport();
        viewport.setBackground(Color.white);
        viewport.setPreferredSize(new Dimension(0, 0));

        // Remove existing mouse wheel listeners
        MouseWheelListener listener[] = productList_sp.getMouseWheelListeners();
        for (int i = 0; i < listener.length; i++) {
             productList_sp.removeMouseWheelListener(listener[i]);
        }
        // add mouse wheel listener to the scroll pane to support the installers
        // mouse wheel scrolling
        productList_sp.addMouseWheelListener(new ProductTableMouseWheelListener());

        JPanel productsPanel = new JPanel(new GridBagLayout());

        GridBagConstraints ad = new GridBagConstraints();
        ad.fill = GridBagConstraints.HORIZONTAL;

        int halfDims = getSpace() / 2;
        ad.insets = new Insets(0, 0, halfDims, 0);

        productsPanel.add(lb1, ad);

        ad.gridy = 1;
        ad.fill  = GridBagConstraints.BOTH;
        ad.insets = new Insets(halfDims, 0, halfDims, 0);
        ad.weightx = 1.0;
        ad.weighty = 1.0;
        productsPanel.add(productList_sp, ad);

        ad.gridy = 2;
        ad.insets = new Insets(halfDims, 0, 0, 0);
        ad.weighty = 0.0;
        JPanel buttonPanel = getNewButtonPanel();
        buttonPanel.setOpaque(false);
        productsPanel.add(buttonPanel, ad);

        ad.gridy = 3;
        ad.insets = new Insets(halfDims, 0, halfDims, 0);
        productsPanel.add(fPanelSpace, ad);

        productsPanel.setOpaque(false);
        fPanelSpace.setOpaque(false);

        return productsPanel;
    }

    /**
     * Set the set of KeyBindings that will be invoked from the
     * products panel.
     */
    private void setKeyBindings() {

        InputMap im = fProductList.getInputMap();
        ActionMap am = fProductList.getActionMap();

        // check for ENTER key press keystroke
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        am.put("next", new NextAction());

        // override LEFT_KEY and RIGHT_KEY navigation for table
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "consume");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "consume");
        am.put("consume", new DoNothingAction());

        // check for presence of users Tab key being pressed
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), "up");
        am.put("up", new FocusPreviousComponentAction());

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "down");
        am.put("down", new FocusNextComponentAction());

        // select all key stroke
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK), "all");
        am.put("all", new SelectAllAction());

        // select key stroke
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "select");
        am.put("select", new SelectionAction());
    }

    private JPanel getNewButtonPanel() {

        JPanel panel = new JPanel(new GridBagLayout());

        // create buttons
        ButtonFactory buttonFactory = getApp().getButtonFactory();
        JButton latestButton = buttonFactory.createButton(LATEST_BUTTON_PROPERTIES, fLatestAction, InstallerComponentName.PRODUCTS_LATEST_BUTTON);
        JButton localButton = buttonFactory.createButton(LOCAL_BUTTON_PROPERTIES, fLocalAction, InstallerComponentName.PRODUCTS_LOCAL_BUTTON);

        boolean hasDownloadableProducts = fProductContainerIntf.hasDownloadableProductsAvailable();
        boolean hasMultipleVersions = fProductContainerIntf.hasProductsWithMultipleVersionsAvailable();
        boolean hasLocalProducts = fProductContainerIntf.hasLocalProductsAvailable();
        // display the "Latest" button if there are both downloadable and local
        //    products, or if there are multiple installable versions
        latestButton.setVisible((hasDownloadableProducts && hasLocalProducts) || hasMultipleVersions);
        // display the "Local" button if there are both downloadable and local products
        localButton.setVisible(hasDownloadableProducts && hasLocalProducts);

        // layout buttons

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        panel.add(latestButton, c);
        c.gridx = 1;
        panel.add(localButton, c);

        return panel;
    }

    /**
     * When the products panel is displayed, display the correct set
     * of products based on the installers current configurations.
     */
    public void preDisplay() {
        super.preDisplay();

        // Display the correct set of products in the layout
        fBottom.removeAll();
        JPanel products = createProductListPanel();

        GridBagConstraints c = new GridBagConstraints();

        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 0;
        c.weightx = 1.0;

        fBottom.add(products, c);

        fPreDisplayHandler.handle();

        // Display the download label if there are any downloadable products
        fDownload.setVisible(fProductContainerIntf.hasDownloadableProductsAvailable());
        // Enable the next button if there are any products selected
        int selected = fProductContainerIntf.getNumberOfSelected();
        enableNextButton(selected > 0);
    }

    private class PreDisplayHandler implements DisplayHandler {

        public void handle() {
            resetAvailSpace();
            resetSpace();
        }
    }

    /**
     * Update the display for how much space is available
     */
    private void resetAvailSpace() {

        String destDir = util.getDestinationPath();

        InstUtilResourceBundle resource = getResources();

        MessageFormat availableMsgFormat = new MessageFormat(resource.getString(PRODUCT_SPACEAVAIL));
        Object[] args = { Long.toString(util.getFreeSpace(destDir)) };
        fAvailable.setText(availableMsgFormat.format(args));
    }

    /**
     * Update the display for how much space a product selection requires
     */
    private void resetSpace() {
        ProductContainer productContainer = Installer.getProductContainer();
        long install = productContainer.getSpaceRequired(Installer.getInstalledList());

        InstUtilResourceBundle resource = getResources();

        MessageFormat requiredMsgFormat = new MessageFormat(resource.getString(PRODUCT_SPACEPRODUCT));
        Object[] args2 = { Long.toString(install) };
        fRequired.setText(requiredMsgFormat.format(args2));

        long download = productContainer.getMegabytesToDownload();
        MessageFormat downloadMsgFormat = new MessageFormat(resource.getString(PRODUCT_DOWNLOAD));
        Object[] args3 = { Long.toString(download) };
        fDownload.setText(downloadMsgFormat.format(args3));
    }

    /**
     * An action that takes you to the next panel.
     */
    private class NextAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {

            InstWizardIntf app = getApp();
            ProductContainer productContainer = Installer.getProductContainer();

            if (!checkProductInput()) {

                // Cancel a non-interactive install, otherwise stay on this panel
                if (!app.isInteractive() && !util.getWait()) {
                    app.cancel();
                } else {
                    productContainer.resetOverwriteFlags();
                }

            } else {

                ProductSelectionPanel productSelectionPanel =
                        getInstance();

                if (licenseUtil.isNetwork()) {

                    if (RelationshipContainer.checkDependencies()) {

                        ((Flippable) LicenseFilePanel.getInstance()).flipForwardTo(productSelectionPanel);

                    } else if (!app.isInteractive() && !util.getWait()) {
                        app.cancel();
                    }

                } else {

                    if (RelationshipContainer.checkDependencies()) {
                        ((Flippable) OptionsPanel.getInstance()).flipForwardTo(productSelectionPanel);

                    } else if (!app.isInteractive() && !util.getWait()) {
                        app.cancel();
                    }
                }
            }
        }


        /**
         * Check that proper product input is valid.  Where applicable, display
         * appropriate error dialogs
         *
         * @return True if the correct logic exists for the selected products.
         *          False otherwise.
         */
        private boolean checkProductInput() {

            ProductContainer productContainer = Installer.getProductContainer();
            List products = new ArrayList(8);
            MWProduct tmpProduct;

            List softwareProducts = productContainer.getSoftwareProducts();

            for (Iterator i = softwareProducts.iterator(); i.hasNext();) {

                tmpProduct = (MWProduct)i.next();

                if ((tmpProduct != null) && (tmpProduct.isSelected())) {
                    products.add(tmpProduct);
                }
            }

            // Look through the list and make sure the products in the list are
            // the same release relative to each other.
            boolean reportedReleaseError = false;
            MWProduct first;
            MWProduct second;
            Object[] args;
            InstUtilResourceBundle resource = getResources();

            String title = resource.getString("install.error.title");
            InstWizardIntf app = getApp();

            for (int i = 0; i < products.size(); i++) {

                first = (MWProduct)products.get(i);

                for (int j = i + 1; j < products.size(); j++) {

                    second = (MWProduct)products.get(j);

                    // Display the message here
                    if (!(first.getRelease().equalsIgnoreCase(second.getRelease()))
                            && !reportedReleaseError ) {
                        String release = resource.getString("install.release");
                        app.showPanel(release, title,
                                javax.swing.JOptionPane.WARNING_MESSAGE, -1);

                        // Report the release mismatch only once
                        reportedReleaseError = true;
                    }

                    // Only one version of a product may be selected
                    if (first.getProductNumber() == second.getProductNumber()
                            && first.isSelected()
                            && second.isSelected()) {

                        args = new Object[] {first.getLegalName()};
                        String multiple = resource.getString("install.multiple");
                        app.showPanel(new MessageFormat(multiple).format(args),
                                title, javax.swing.JOptionPane.ERROR_MESSAGE, -1);

                        return false;
                    }
                }
            }

            // For each product, make sure that if it is selected, and already installed,
            // that the user can and wants to overwrite.
            if (!productContainer.checkOverwrite()) {
                return false;
            }

            boolean checkMatlab = true;

            if (productContainer.onlyLicenseManagerSelected()) {

                // Only the license manager is selected: turn the shortcuts off
                util.setDesktopShortcut(false);
                util.setStartMenuShortcuts(false);
                util.setMLRootShortcut(false);

                // Don't bother checking for matlab
                checkMatlab = false;
            }

            // Nothing is left to install
            if (productContainer.getNumberOfOverwrites() == 0) {

                String title1 = resource.getString("noproductsalert.title");
                String msg1 = resource.getString("noproductsalert2.message");
                getApp().showPanel(msg1, title1, javax.swing.JOptionPane.ERROR_MESSAGE, -1);
                return false;
            }

            // Check the disk space, then that MATLAB is selected or
            // already installed
            boolean installedMATLAB = util.getMLAlreadyInstalled();
            boolean output = true;
            
            if (!util.checkSpace(util.isTypical(), false))
                output = false;
            else if (checkMatlab && !productContainer.isMatlabSelected() && !installedMATLAB) {

                String tmptitle = resource.getString("selectmatlab.nomatlabtoupdate.title");
                String msg = resource.getString("selectmatlab.nomatlabtoupdate.msg");
                getApp().showPanel(msg, tmptitle, javax.swing.JOptionPane.ERROR_MESSAGE, -1);
                output = false;
            }

            return output;
        }
    }

    /**
     * An action that selects all the latest products.
     */
    private class LatestAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            // select latest avail product
            ProductContainer productContainer = Installer.getProductContainer();
            MWProduct prod;
            for (int i=0; i<fProductList.getRowCount(); i++) {
                prod = productContainer.getItemAtRow(i);
                if ((prod == null) || prod.isLatestProductVersion()) {
                    fProductList.setValueAt(true, i, 0);
                } else {
                    fProductList.setValueAt(false, i, 0);
                }
            }
        }
    }

    /**
     * An action that selects all the local products.
     */
    private class LocalAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            ProductContainer productContainer = Installer.getProductContainer();
            MWProduct prod;
            List prodKeys = new ArrayList();
            for (int i=0; i<fProductList.getRowCount(); i++) {
                prod = productContainer.getItemAtRow(i);
                if (prod != null) {
                    Integer prodNum = prod.getProductNumber();

                    // Choose only the first version of each product that
                    // has a disk number.
                    if ((prod.getDiskNumber() > 0) && !prodKeys.contains(prodNum)) {
                        fProductList.setValueAt(true, i, 0);
                        prodKeys.add(prodNum);
                    } else {
                        fProductList.setValueAt(false, i, 0);
                    }
                }
            }
        }
    }

    /**
     * Action to manage the CTRL-A keystroke.  If all the latest products are
     * already selected then all the products will be deselected.  Otherwise
     * all the latest products will be selected.
     */
    private class SelectAllAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {

            int rows = fProductList.getRowCount();
            boolean selectLatestComplete = true;

            ProductContainer productContainer = Installer.getProductContainer();
            // Determine the current state
            MWProduct product;
            for (int i = 0; (i < rows) && selectLatestComplete; i++) {

                product = productContainer.getItemAtRow(i);
                if ((product != null) && product.isLatestProductVersion() && !product.isSelected()) {
                    selectLatestComplete = false;
                }
            }

            // Prevent the totals until the end
            fResetSpaceOn = false;

            // Now modify all of the deselect/selects
            for (int i = 0; i < rows; i++) {

                product = productContainer.getItemAtRow(i);

                if (selectLatestComplete) {
                    fProductList.setValueAt(Boolean.FALSE, i, 0);
                } else if ((product != null) && product.isLatestProductVersion()) {
                    fProductList.setValueAt(Boolean.TRUE, i, 0);
                }
            }

            // Update totals now
            fResetSpaceOn = true;
            resetSpace();
        }
    }

    /**
     * Action to manage the SPACE keystroke.  This will modify the installers
     * view of which products are currently selected.
     */
    private class SelectionAction extends AbstractAction {

        public void actionPerformed(java.awt.event.ActionEvent e) {

            // Toggle the selection of the selected row
            int row = fProductList.getSelectedRow();
            Boolean current = (Boolean)fProductList.getValueAt(row, 0);

            try {
                fProductList.setValueAt(!current, row, 0);
            } catch (Exception ex) {
                Installer.getInstance().exception(ex, false);
            }
        }
    }

    /**
     * Class to track and respond to mouse events on the products list.
     */
    private static final class ProductMouseListener extends MouseAdapter {

        /**
         * The row index of the most recent pressed event.
         */
        private int fPressedRow = 0;
        /**
         * The column index of the most recent pressed event.
         */
        private int fPressedColumn = 0;

        public void mousePressed(MouseEvent e) {
            // ignore right clicks and the like: we only toggle check boxes when
            // the user clicks with the left button!
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            InstallerTable table = (InstallerTable)e.getSource();
            Point p = new Point(e.getX(), e.getY());
            fPressedRow = table.rowAtPoint(p);
            fPressedColumn = table.columnAtPoint(p);
        }

        public void mouseReleased(MouseEvent e) {
            // ignore right clicks and the like: we only toggle check boxes when
            // the user clicks with the left button!
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            // Now get the row/col of the release event
            InstallerTable table = (InstallerTable)e.getSource();
            Point p = new Point(e.getX(), e.getY());
            int row = table.rowAtPoint(p);
            int col = table.columnAtPoint(p);

            // If the press and release are on the same row and both outside
            // the check box column, toggle the row's check box. A drag across
            // rows is not treated as a click.
            if (row == fPressedRow && col > 0) {
                // Get the value
                Boolean current = (Boolean)table.getValueAt(row, 0);
                // Set it and redisplay it
                if (fPressedColumn > 0) {
                    table.setValueAt(!current, row, 0);
                }
            }
        }
    }

    /**
     * The TableModelListener class for the table containing the product list.
     * This class enforces the restriction that only one version of a product
     * can be selected.
     */
    private final class ProductTableModelListener implements TableModelListener {

        /**
         * This method implements the mechanism that only allows a user to
         * select a single product version. Selecting one product version
         * automatically unselects any previously selected version.
         *
         * @param event the event fired by user interaction. 
         */
        public void tableChanged(TableModelEvent event) {

            int col = event.getColumn();

            if (col == 0) {

                int row = event.getFirstRow();
                boolean selected = ((Boolean)fProductList.getValueAt(row,
                    col)).booleanValue();
                ProductContainer productContainer = Installer.getProductContainer();
                MWProduct product = productContainer.getItemAtRow(row);

                if (product != null) {
                    product.setSelection(selected);
                    if (selected) {
                        // Is another version in the table selected? If so, uncheck it
                        List prods = productContainer.getProductsByProductNumber(product.getProductNumber());
                        for (Iterator itr = prods.iterator(); itr.hasNext();) {
                            MWProduct testProd = (MWProduct)itr.next();
                            if (!testProd.equals(product)) {
                                int testRow = testProd.getDisplayTableRow();
                                fProductList.setValueAt(Boolean.valueOf(false), testRow, 0);
                            }
                        }
                    }

                    if (fResetSpaceOn) {
                        ProductSelectionPanel.this.resetSpace();
                    }

                    int selectedProducts = productContainer.getNumberOfSelected();
                    enableNextButton(selectedProducts > 0);
                }
            }
        }
    }

    /*
     * Handle enabling of the next button
     */
    private void enableNextButton(boolean enable) {

        // Adjust the next button
        fNext.setEnabled(enable);

        // While the next button is disabled, the Enter binding does nothing.
        if (enable) {
            fProductList.getActionMap().put("next", new NextAction());
        } else {
            fProductList.getActionMap().put("next", new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                // do nothing
                }
            });
        }
    }

    /**
     * Returns the next button.
     */
    public JButton getNextButton() {
        return fNext;
    }

    private static class LatestButtonProperties implements ButtonProperties {
        private static final String BUTTON_LATEST           = "button.latest";
        private static final String BUTTON_LATEST_MNEMONIC  = "button.latest.mnemonic";

        public String getText(InstUtilResourceBundle resource) {
            return resource.getString(BUTTON_LATEST);
        }
        public int getMnemonic(InstUtilResourceBundle resource) {
            return resource.getString(BUTTON_LATEST_MNEMONIC).hashCode();
        }
        public String getAccessibleName(InstUtilResourceBundle resource) {
            return getText(resource);
        }
    }

    private static class LocalButtonProperties implements ButtonProperties {
        private static final String BUTTON_LOCAL            = "button.local";
        private static final String BUTTON_LOCAL_MNEMONIC   = "button.local.mnemonic";

        public String getText(InstUtilResourceBundle resource) {
            return resource.getString(BUTTON_LOCAL);
        }
        public int getMnemonic(InstUtilResourceBundle resource) {
            return resource.getString(BUTTON_LOCAL_MNEMONIC).hashCode();
        }
        public String getAccessibleName(InstUtilResourceBundle resource) {
            return getText(resource);
        }
    }
}
