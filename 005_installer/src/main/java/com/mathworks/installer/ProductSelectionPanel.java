/*
 * Builds the installer's product-selection screen as one lazily created panel: a checkbox table of
 * products, optional buttons that bulk-select the latest or the on-disk versions, and labels for
 * free, required and download space. Each time the screen is shown, preDisplay rebuilds the table
 * area. A table-model listener then copies every checkbox change into the shared ProductContainer,
 * unchecks other rows with the same product number and refreshes the space labels. Mouse, keyboard
 * and bulk actions all change selection only by writing column 0 of the table, so every change
 * passes through that listener. NextAction validates the selection, then flips forward to the
 * license-file, options or confirmation panel depending on license and update mode.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.actions.DoNothingAction;
import com.mathworks.instwiz.actions.FocusNextComponentAction;
import com.mathworks.instwiz.actions.FocusPreviousComponentAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This InstallerPanel is the product selection screen and does the following:
 *    -- displays the product table with a boolean checkbox column
 *    -- supports keyboard navigation
 *    -- a click anywhere in a row toggles its checkbox
 *    -- selecting a product deselects the other versions of the same product
 *       (only one version of each product can be selected)
 *
**/
public final class ProductSelectionPanel extends InstallerPanel {
    
    //==================================================================
    //  Data members.
    //==================================================================
   
    // screen items
    private final WILabel availableLabel = new WILabel(false);
    /**
     * Shows the container's getSpaceRequired total, rewritten by resetSpace on each display and
     * after every checkbox change.
     */
    private final WILabel requiredLabel = new WILabel(false);
    /**
     * Visible only while the container reports downloadable products; preDisplay sets this on
     * every display.
     */
    private final WILabel downloadLabel = new WILabel(false);
    /**
     * Holds the three space labels in one row. The same instance is re-added to each rebuilt list
     * panel, and it is left out entirely in update mode.
     */
    private final JPanel spacePanel = new JPanel(new GridBagLayout());
    private WIButton backButton;
    private WIButton nextButton;
    private WIButton cancelButton;
    private WIButton helpButton;
    /**
     * Table from the most recent createProductListPanel call. The nested actions and the model
     * listener read it through the outer instance, so after a rebuild they act on the new table.
     */
    private InstallerTable productList;
    /**
     * Emptied and refilled by preDisplay, so it only ever holds the current list panel.
     */
    private final JPanel bottomPanel;
    
    
    //==================================================================
    //  Lazy-loading singleton holder.
    //==================================================================
    
    private static class LazyHolder {
        /**
         * Holder idiom: the panel is built on the first getInstance call, with the Installer
         * singleton as its wizard.
         */
        static final ProductSelectionPanel instance = new ProductSelectionPanel(Installer.getInstance());
    }
    /**
     * Returns the one shared panel. NextAction also passes it to flipForwardTo as the panel being
     * left.
     */
    public static synchronized ProductSelectionPanel getInstance() {
        return LazyHolder.instance;
    }
    
    
    //==================================================================
    //  Constructor.
    //==================================================================

    private ProductSelectionPanel(final InstWizard wiz) {
        super(wiz, wiz.getResources().getString("product.title"));
        
         final WIResourceBundle r = getResources();
         final WIButtonFactory buttonFactory = wiz.getButtonFactory();

        // button panel at bottom
        backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
        // The button and the Enter binding in setKeyBindings each get their own NextAction, and
        // both run the same validation.
        nextButton = buttonFactory.createNextButton(new NextAction());
        cancelButton = buttonFactory.createCancelButton();
        // The help action is given two topics, read from the general and the network product help
        // keys.
        helpButton = buttonFactory.createHelpButton(new InstallerHelpAction(r.getString("help.product"),
                                                                            r.getString("help.product.network")));
        
        // space labels
        MessageFormat mf = new MessageFormat( r.getString("product.spaceavail" ));
        // Free space for the destination path at construction time. resetAvailSpace recomputes it
        // on each display, so a destination changed on an earlier screen is reflected.
        Object[] arguments = { Long.toString( util.getFreeSpace( util.getDestinationPath( ))) };
        availableLabel.setText(mf.format(arguments));
        
        mf = new MessageFormat(r.getString("product.spaceproduct"));
        // Required and download amounts start as "0" until resetSpace fills in real totals from
        // preDisplay.
        arguments = new Object[] { "0" };
        requiredLabel.setText(mf.format(arguments));
        
        mf = new MessageFormat(r.getString("product.download"));
        arguments = new Object[] { "0" };
        downloadLabel.setText(mf.format(arguments));
        
        // space panel holds the available, required and download labels
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // With default relative grid positions the three labels sit in one row. The first two
        // share the extra width; the download label gets weight 0 and keeps its preferred width.
        gbc.weightx = 1.0;
        spacePanel.add(availableLabel, gbc);
        spacePanel.add(requiredLabel, gbc);
        gbc.weightx = 0.0;
        spacePanel.add(downloadLabel, gbc);
        
        
        //------------------------------
        // SOUTH
        //------------------------------
        add(layoutButtons(new WIButton[] { backButton,  nextButton   },
                          new WIButton[] { cancelButton, helpButton   }),
                          BorderLayout.SOUTH);
        

        //------------------------------
        // CENTRAL
        //------------------------------
        final JPanel centerImagePanel = new JPanel(new GridBagLayout());
        // Used for outer insets here; the bottom inset is half of it, e.g. space 10 gives 5.
        final int space     = getSpace();
        final int halfSpace = space/2;
        add(centerImagePanel, BorderLayout.CENTER);

        final GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        // The left inset equals the width from getMainImageWidth, so the product list starts that
        // far from the panel's left edge.
        final int xInset = getMainImageWidth();
        gbc2.insets = new Insets(space, xInset, halfSpace, space);

        // bottomPanel holds the product list, which is rebuilt on every display.
        bottomPanel = new JPanel(new GridBagLayout());

        // Column 1 with full weights and BOTH fill makes bottomPanel take all remaining space in
        // the center area.
        gbc2.gridx = 1;
        gbc2.weightx =  1.0;
        gbc2.weighty =  1.0;
        gbc2.fill = GridBagConstraints.BOTH;

        centerImagePanel.add(bottomPanel,  gbc2);
       
        
        //------------------------------
        // Accessibility Setup
        //------------------------------
        final AccessibleContext context = getApp().getAccessibleContext();
        final String accessible = r.getString("product.accessible");
        final String spaceString = r.getString("product.spaceavail");
        // The accessible name is composed once from the label text as it stands here, so it does
        // not follow later label updates made by resetSpace or resetAvailSpace.
        final String spaceAvail = new MessageFormat(spaceString).format(new Object[] { availableLabel.getText() });
        final String spaceProduct = r.getString("product.spaceproduct");
        final String spaceRequired = new MessageFormat(spaceProduct).format(new Object[] { requiredLabel.getText() });
        final String panelName = r.getString("product.title");
        context.setAccessibleName(panelName + ' ' + accessible + ". " + spaceAvail + ". " + spaceRequired);

        setDefaults(nextButton, nextButton, panelName);
        
        //------------------------------
        // Misc Init
        //------------------------------
        centerImagePanel.setOpaque(false);
        // Non-opaque so the background painted behind the center area shows through.
        bottomPanel.setOpaque(false);
    }
    
    
    //==================================================================
    //  Overridden InstallerPanel methods.
    //==================================================================

    @Override
    public void preDisplay(){
        // Superclass preparation runs before the list is rebuilt.
        super.preDisplay();
        
        // Drops the previous list panel so repeated displays do not stack tables. A new table,
        // listeners and key bindings are created on every call.
        bottomPanel.removeAll();
        final JPanel productListPanel = createProductListPanel();
        
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        bottomPanel.add(productListPanel, gbc);
        
        // Refreshes both the free-space and the required/download labels from the current
        // destination and container state before the screen appears.
        resetAvailSpace();
        resetSpace();

        final ProductContainer productsToInstall = Installer.getProductContainer();
        // The download amount is meaningless with nothing to download, so the label is hidden in
        // that case.
        downloadLabel.setVisible(productsToInstall.hasDownloadableProductsAvailable());
    }
    
    
    //==================================================================
    //  Private instance methods.
    //==================================================================
    
    private JPanel createProductListPanel() {
        final String enumQuestion = getResources().getString("product.enum4");
        final WILabel productTitle = new WILabel(enumQuestion);
        productTitle.setFont(getBoldFont());
        
        // A fresh table on every build; it is stored in productList further down.
        final InstallerTable productListContainer = new InstallerTable();
        
        // Add Mouse Listener
        final ProductMouseListener productMouseListener = new ProductMouseListener();
        // Handles click-anywhere-in-a-row toggling; see ProductMouseListener.
        productListContainer.addMouseListener(productMouseListener);
        
        // Add Table Model Listeners
        productListContainer.getModel().addTableModelListener(new ProductTableModelListener());
        
        InstallerScrollPane scrollPane = new InstallerScrollPane(productListContainer);
        
        // Must be assigned before setKeyBindings, which reads this table's input and action maps,
        // and before getNewButtonPanel, which puts it first in the focus order.
        productList = productListContainer;
        
        setKeyBindings();
       
        // Default focus cycle. Outside update mode, getNewButtonPanel replaces it with one that
        // includes the visible bulk-select buttons.
        setFocusOrder(new Component[] {
            productListContainer,
            backButton, nextButton, cancelButton, helpButton
        });
        
        final JViewport viewport = scrollPane.getViewport();
        viewport.setBackground(Color.white);
        // A zero preferred size stops the scroll pane from asking for the full table height; the
        // GridBag weights below decide its size instead.
        viewport.setPreferredSize(new Dimension(0,0));
        
        // Replace the default wheel listeners with the product table's own
        MouseWheelListener[] mwl = scrollPane.getMouseWheelListeners();
        // Removes every wheel listener the scroll pane already has, including its default
        // scrolling, so ProductTableMouseWheelListener is the only one.
        for (int i = 0; i < mwl.length; i++) {
            scrollPane.removeMouseWheelListener(mwl[i]);
        }
        scrollPane.addMouseWheelListener(new ProductTableMouseWheelListener());
        
        final JPanel productListPanel = new JPanel(new GridBagLayout());
        
        int gridy = 0;
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Half of getSpace is used for every gap in this panel, e.g. getSpace 10 gives 5-pixel
        // gaps around the title, table and extras.
        final int space = getSpace() / 2;
        gbc.insets = new Insets(0, 0, space, 0);
        productListPanel.add(productTitle, gbc);
        
        gbc.gridy = ++gridy;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(space, 0, space , 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        productListPanel.add(scrollPane, gbc);

        // In update mode the bulk-select buttons and the space labels are left out, so only the
        // title and the table are shown.
        if (!util.getUpdate()) {
            gbc.gridy = ++gridy;
            gbc.insets = new Insets(space, 0, 0 , 0);
            gbc.weighty = 0.0;
            // Calling this also resets the focus order to match whichever bulk-select buttons are
            // visible.
            final JPanel newButtonPanel = getNewButtonPanel();
            newButtonPanel.setOpaque(false);
            productListPanel.add(newButtonPanel, gbc);
            
            gbc.gridy = ++gridy;
            gbc.insets = new Insets(space, 0, space, 0);
            productListPanel.add(spacePanel, gbc);
        }

        productListPanel.setOpaque(false);
        spacePanel.setOpaque(false);
       
        return productListPanel;
    }
    
    /** Bind keys for the products list */
    private void setKeyBindings() {
        final InstWizard app = getApp();
        // The no-argument getInputMap is the table's focused map, so these bindings apply while
        // the table has focus and override its default Enter, arrow, Tab and Ctrl+A handling.
        InputMap inputMap = productList.getInputMap();
        final ActionMap actionMap = productList.getActionMap();
        
        // Handle 'enter' for selecting the component
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        actionMap.put("next", new NextAction());
        
        // Handle left/right arrow keys.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "consume");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "consume");
        actionMap.put("consume", new DoNothingAction());
        
        // Handle shift-tab and tab, forward to layered focus manager.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
            KeyEvent.SHIFT_DOWN_MASK), "up");
        actionMap.put("up", new FocusPreviousComponentAction(app));
        
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "down");
        actionMap.put("down", new FocusNextComponentAction(app));
        
        // Handle ctrl+a, select all.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A,
            KeyEvent.CTRL_DOWN_MASK), "all");
        actionMap.put("all", new SelectAllAction());
        
        // Handle space bar, toggle check box.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "select");
        actionMap.put("select", new SelectionAction());
    }

    private JPanel getNewButtonPanel() {
        final JPanel newButtonPanel = new JPanel(new GridBagLayout());
        final WIResourceBundle r = getResources();
        final WIButtonFactory buttonFactory = getApp().getButtonFactory();
        
        // The mnemonic is the hashCode of the mnemonic string. For a one-character string that
        // equals the character's code, e.g. "L" gives 76.
        final WIButton latest = buttonFactory.createButton(r.getString("button.latest"),
            r.getString("button.latest.mnemonic").hashCode(),
            new LatestAction());
        final WIButton local = buttonFactory.createButton(r.getString("button.local"),
            r.getString("button.local.mnemonic").hashCode(),
            new LocalAction());
        
        final ProductContainer containsDownloadable = Installer.getProductContainer();
        final boolean hasDownloadable = containsDownloadable.hasDownloadableProductsAvailable();
        final boolean hasMultipleVersions = containsDownloadable.hasProductsWithMultipleVersionsAvailable();
        final boolean hasLocalProducts = containsDownloadable.hasLocalProductsAvailable();
        
        // Only necessary to select "Latest Products" if we have downloadable and local produtcs, otherwise
        // all available products can be selected.  Also apply same logic to "Local Products" button.
        latest.setVisible((hasDownloadable && hasLocalProducts) || hasMultipleVersions);
        local.setVisible(hasDownloadable && hasLocalProducts);
        
        // The focus cycle lists only the visible buttons, in display order, after the table and
        // before the wizard buttons.
        if (latest.isVisible() && local.isVisible()) {
            // set focus in correct order.
            setFocusOrder(new Component[] { productList, 
                    latest, 
                    local,
                    backButton, nextButton, cancelButton, helpButton
            });
        }
        else if (latest.isVisible()) {
            // set focus in correct order.
            setFocusOrder(new Component[] { productList, 
                    latest, backButton, nextButton, cancelButton, helpButton
            });
        }
        else if (local.isVisible()) {
            // set focus in correct order.
            setFocusOrder(new Component[] { productList, 
                    local, backButton, nextButton, cancelButton, helpButton
            });
            
        }
        else {
            // set focus in correct order.  no buttons visible
            setFocusOrder(new Component[] { productList, 
                    backButton, nextButton, cancelButton, helpButton
            });
            
        }
        
        // Both buttons go in one left-anchored row and share the extra width equally.
        final GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.anchor = GridBagConstraints.WEST;
        gbc1.weightx = 1.0;
        newButtonPanel.add(latest, gbc1);
        gbc1.gridx = 1;
        newButtonPanel.add(local, gbc1);
        
        return newButtonPanel;
    }

    private void resetAvailSpace() {
        // Update remaining space on disk message
        final String destDir = util.getDestinationPath();
        // Reads the destination path again on each call, so the free-space figure follows the
        // current destination.
        MessageFormat mf = new MessageFormat(getResources().getString("product.spaceavail"));
        Object arguments[] = new Object[] { Long.toString(util.getFreeSpace(destDir)) };
        availableLabel.setText(mf.format(arguments));
    }

    private void resetSpace() {
        final ProductContainer productsToInstall = Installer.getProductContainer();
        // Totals come from the container's current selection; this runs on each display and after
        // every checkbox change.
        final long required = productsToInstall.getSpaceRequired();
        final WIResourceBundle r = getResources();
        MessageFormat mf = new MessageFormat(r.getString("product.spaceproduct"));
        Object arguments[] = new Object[] { Long.toString(required) };
        requiredLabel.setText(mf.format(arguments));
        // The download amount is an int count of megabytes, formatted into the download label.
        final int mbToDownload = productsToInstall.getMegabytesToDownload();
        mf = new MessageFormat(r.getString("product.download"));
        arguments = new Object[] { Integer.toString(mbToDownload) };
        downloadLabel.setText(mf.format(arguments));
    }

    //==================================================================
    //  Private nested classes.
    //==================================================================

    /**
     * Next button implementation of an WIAction.
     *
    **/
    private class NextAction extends AbstractAction {

        //------------------------------
        // public void actionPerformed(event)
        //------------------------------
        public void actionPerformed(final ActionEvent event) {

            final InstWizard app = getApp();
            final ProductContainer productsToInstall = Installer.getProductContainer();

            // Valid input picks the next screen. A network license goes to the license-file panel
            // and an install goes to the options panel, both only if dependencies pass; an update
            // goes straight to confirmation. An interactive or waiting run that fails stays on
            // this screen.
            if (checkProductInput()) {

                final ProductSelectionPanel psp = ProductSelectionPanel.getInstance();

                if (licenseUtil.isNetwork()) {
                    if (RelationshipContainer.checkDependencies()) {
                        ((WIPanel) LicenseFilePanel.getInstance() ).flipForwardTo(psp);
                    
                    // dependencies failed: cancel when not interactive and not waiting
                    } else if (!app.isInteractive() && !util.getWait() ) { 
                        app.cancel();
                    }
                
                } else if (!util.getUpdate()) {
                    if (RelationshipContainer.checkDependencies()) {
                        ((WIPanel) OptionsPanel.getInstance()).flipForwardTo(psp);
                        
                    // dependencies failed: cancel when not interactive and not waiting
                    } else if (!app.isInteractive() && !util.getWait() ) { 
                        app.cancel();
                    }
                    
                } else {
                    if (util.getUpdate() ) {
                        ((WIPanel) ConfirmationPanel.getInstance()).flipForwardTo(psp);
                    }
                }
                
            } else if (!app.isInteractive() && !util.getWait() ) {
                app.cancel();
            }                     
            else {
                // Reset overwrite flags
                productsToInstall.resetOverwriteFlags();
            }
        }
        
        /**
         * Check the user input on this screen. If there are more
         * than one products from a product family selected
         * then issue a warning.
         */
        private boolean checkProductInput(){
            
            final ProductContainer productsToInstall = Installer.getProductContainer();
        
            // Collects the non-null software products currently marked selected; the pairwise
            // checks below work only on this list.
            final List selectedMWProductList = new ArrayList<MWProduct>( 8 );
            
            final Iterator<MWProduct> it = productsToInstall.getSoftwareProducts().iterator();
                    
            while( it.hasNext() ) {
                final MWProduct product = it.next();
                if (product != null && product.isSelected() ) {
                    selectedMWProductList.add(product);
                }
            }
                   
            // Strings for this window
            final WIResourceBundle r = getResources();
            final String error = r.getString("install.error.title");
            MWProduct product1, product2;
            boolean release_shown = false;
            final InstWizard app = getApp();
            
            // Compares every selected pair once (i before k), so n selected products give n(n-1)/2
            // comparisons, e.g. 4 give 6.
            for( int i = 0; i < selectedMWProductList.size(); i ++ ){
                product1 = (MWProduct) selectedMWProductList.get(i);    
                for( int k = i + 1; k < selectedMWProductList.size(); k ++ ) {
                    product2 = (MWProduct) selectedMWProductList.get(k);    
                    
                    // Figure out if we display different release warning.
                    if (product1.getRelease().equalsIgnoreCase(product2.getRelease()) == false) { 
                        if (release_shown == false) {
                            WIOptionPane.show(app, 
                                    r.getString("install.release"),
                                    error,
                                    JOptionPane.WARNING_MESSAGE,
                                    -1);
                            release_shown = true;
                        }
                    }
                    
                    // Two selected products with the same product number fail the check with an
                    // error naming the first one's legal name.
                    if( product1.getProductNumber() == product2.getProductNumber()) {
                        if( product1.isSelected() && product2.isSelected() ) {

                        final String multitxt = r.getString( "install.multiple" );
                        
                        final Object[] arguments = { product1.getLegalName() };
                        
                        WIOptionPane.show( app, 
                                            new MessageFormat( multitxt ).format( arguments ),
                                            error, 
                                            JOptionPane.ERROR_MESSAGE,
                                            -1 );
                        return false;
                        }
                    }
                }
            }
            
            // Make sure that we have have asked user to confirm upgrading of same product
            if (productsToInstall.checkOverwrite() == false) {
                return false;
            }

            // Only the license manager selected: no shortcuts and no MATLAB root check
            boolean checkForMatlabRootUpdate = true;
            // When only the license manager is selected, all three shortcut options are turned off
            // and the root-product check below is skipped.
            if (productsToInstall.onlyLicenseManagerSelected())
            {
               util.setDesktopShortcut(false);
               util.setStartMenuShortcuts(false);
               util.setMLRootShortcut(false);
               checkForMatlabRootUpdate = false;
            }
            
            // A zero from getNumberOfOverwrites is treated as nothing to install and shows the
            // no-products alert.
            final int numberOfOverwrites = productsToInstall.getNumberOfOverwrites();
            if (numberOfOverwrites == 0) {
                final String title = r.getString( "noproductsalert.title" );
                final String message = r.getString( "noproductsalert1.message" );

                WIOptionPane.show(ProductSelectionPanel.this.getApp(),
                                    message,
                                    title,
                                    JOptionPane.ERROR_MESSAGE,
                                    -1);

                return false;
            }

            boolean mlAlreadyInstalled = util.getMLAlreadyInstalled();
            // Enough space on disk to install selected product(s)
            boolean result = true;
            // The disk-space check runs first, using the typical-install flag; the root-product
            // check only runs if it passes.
            if( util.checkSpace( util.isTypical( ), false ) == false ) {
                result = false;
            } else {
                // Fails when the root check applies, isMatlabSelected is false and
                // getMLAlreadyInstalled is false, i.e. nothing there for the other products to be
                // added to.
                if( checkForMatlabRootUpdate && !productsToInstall.isMatlabSelected() && mlAlreadyInstalled == false ) {
                    final String title = r.getString( "selectmatlab.nomatlabtoupdate.title" );
                    final String message = r.getString( "selectmatlab.nomatlabtoupdate.msg" );
                    WIOptionPane.show(ProductSelectionPanel.this.getApp(),
                                        message,
                                        title,
                                        JOptionPane.ERROR_MESSAGE,
                                        -1);
                    result = false;
                } 
            }
            return result;
        }
    }

    /**
     *
     *      -- loop through products
     *      -- get product info
     *      -- if it's latest, select, else deselect
     */
    private class LatestAction extends AbstractAction {
        public void actionPerformed(final ActionEvent e) {
            // This local variable shadows the productList field; the table is reached through
            // ProductSelectionPanel.this, and products are looked up by the same row index.
            final ProductContainer productList = Installer.getProductContainer();
            MWProduct produ;
            
            for (int row = 0; row < ProductSelectionPanel.this.productList.getRowCount(); row++) {
                produ = productList.getItemAtRow(row);
                
                // only interested in Products that are latest version
                if (produ == null || produ.isLatestProductVersion()) {
                    // Rows with no product are checked too; the model listener returns early for
                    // them, so no product changes. Checking a latest row also unchecks its other
                    // versions through the listener.
                    ProductSelectionPanel.this.productList.setValueAt(true, row, 0);
                    
                    
                //-----------------------------
                // ELSE, NOT LATEST VERSION
                //-----------------------------
                } else {
                    ProductSelectionPanel.this.productList.setValueAt( false, row, 0 );
                }
            }
        }
    }

    // does the following:
    //    -- loop through products
    //    -- get product number
    //    -- if it's on a disk and its product number hasn't been done yet, select, else deselect
    private class LocalAction extends AbstractAction {
        public void actionPerformed(final ActionEvent e) {
            final ProductContainer productList = Installer.getProductContainer();
            MWProduct produ;
            
            // Holds product numbers already checked, so only the first on-disk row of each product
            // number is selected. Example: A (disk 1, #5), B (disk 2, #5), C (disk 0, #7): A is
            // checked, B and C unchecked.
            final List seenList = new ArrayList();
            Integer productNumber;
            
            for (int row = 0; row < ProductSelectionPanel.this.productList.getRowCount(); row++) {
                produ = productList.getItemAtRow(row);
                // Rows with no product are skipped, and their checkbox is left as it is.
                if (produ == null) {
                    continue;
                }
                        
                productNumber = produ.getProductNumber();
                
                // A disk number above 0 counts as local. seenList.contains compares Integer values
                // by equals, so the same number from different rows matches.
                if (produ.getDiskNumber() > 0 && seenList.contains(productNumber) == false) {
                    ProductSelectionPanel.this.productList.setValueAt(true, row, 0);
                    seenList.add(productNumber);
                }
                
                //-----------------------------
                // ELSE, NOT LOCAL OR ALREADY SELECTED
                //-----------------------------
                else {
                   ProductSelectionPanel.this.productList.setValueAt(false, row, 0);
                }
            }
        }
    }

    // does the following:
    //    -- checks whether all latest products are selected
    //    -- only interested in Products where "isLatestProductVersion"
    //    -- either selects all latest products, or deselects all if all are selected
    private class SelectAllAction extends AbstractAction {
        public void actionPerformed(final ActionEvent e) {
            final int rows = ProductSelectionPanel.this.productList.getRowCount();
            // Stays true only if every non-null latest-version product is selected; the loop stops
            // at the first unselected one.
            boolean allSelected = true;
            final ProductContainer productList = Installer.getProductContainer();
            MWProduct product;
            
            //----------------------------------
            // Check if all the products are selected.
            //----------------------------------
            for (int i=0; i<rows && allSelected; i++) {
                product = (MWProduct) productList.getItemAtRow(i);
                
                // if not selected and is latest version, it's not all of them
                if ( product != null && product.isLatestProductVersion() && !product.isSelected() ) {
                    allSelected = false;
                }
            }
            
            
            for ( int row = 0; row < rows; row++ ) {
                product = productList.getItemAtRow( row );
                
                // If all were selected, every row is unchecked, including non-latest and empty
                // rows. Otherwise latest rows are checked and the rest keep their state. Example:
                // 3 latest with 2 checked checks the third; pressing again clears all.
                if ( allSelected ) {
                    ProductSelectionPanel.this.productList.setValueAt(Boolean.FALSE,row,0);
                    
                }  else if ( product != null && product.isLatestProductVersion() ){
                    ProductSelectionPanel.this.productList.setValueAt(Boolean.TRUE,row,0);
                    
                }
            }
        }
    }
    
    /**
     * Flips the state of the selected row
     */
    private class SelectionAction extends javax.swing.AbstractAction {
    
        public void actionPerformed(final ActionEvent e) {
            // Get the first selected Row
            final int [] selectedRows = new int[]{ProductSelectionPanel.this.productList.getSelectedRow()};
            
            boolean wasChecked = false;
            
            // Flip all 
            for (int i = 0; i < selectedRows.length; i++) {
                wasChecked = ((Boolean)ProductSelectionPanel.this.productList.getValueAt(selectedRows[i], 0)).booleanValue(); 
                
                try {
                    // Writing the flipped value fires the model listener, which updates the
                    // product and the space labels. Any exception is passed to the installer's
                    // exception handler with false.
                    ProductSelectionPanel.this.productList.setValueAt(!wasChecked,selectedRows[i], 0);
                } catch (Exception ex) {
                    Installer.getInstance().exception(ex, false);
                }
            }
        }
    }
    
    /**
     * Static, so it reads the table from the event source and works on whichever table it is
     * attached to.
     */
    final private static class ProductMouseListener extends MouseAdapter {
        /**
         * Cell under the last left-button press, compared on release to tell a click from a drag.
         */
        private int pressedRow = 0, pressedColumn = 0;       
        
        public void mousePressed(final MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) { 
              final InstallerTable theList = ((InstallerTable)e.getSource());
              final Point p = new Point((int)e.getX(),(int)e.getY());
              this.pressedRow = theList.rowAtPoint(p);
              this.pressedColumn = theList.columnAtPoint(p);
            }
        }
        
        public void mouseReleased(final MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                final InstallerTable theList = ((InstallerTable)e.getSource());
                // Verify that the click was not dragged to another entry
                //
                final Point p = new Point((int)e.getX(),(int)e.getY());
                final int row = theList.rowAtPoint(p);
                final int column = theList.columnAtPoint(p);
                
                // Toggles only when the release is in the pressed row and both press and release
                // fall after column 0. Example: press row 3 column 2, release row 3 column 1
                // toggles; release on row 4 does nothing. Column-0 clicks are not toggled here.
                if( row == this.pressedRow && column > 0 ) {
                    final Boolean wasChecked = (Boolean)theList.getValueAt(row, 0); 
                    
                    if( this.pressedColumn > 0 ) {
                        theList.setValueAt(!wasChecked,row, 0);
                    }
                }
            }
        }
    }

    /**
     * Take care of changes to selected production in the installation
     * list.
     *   
     */
    private final class ProductTableModelListener implements TableModelListener {
        
        public void tableChanged(final TableModelEvent e) {
            // Only checkbox (column 0) events are handled, and only the first changed row is used.
            final int column = e.getColumn();
            
            if ( column == 0 ){

                final int row        = e.getFirstRow();                
                // Reads the new checkbox value from the table, then copies it into the product at
                // the same row.
                final Boolean select = ((Boolean)ProductSelectionPanel.this.productList.getValueAt(row, column)).booleanValue();
                
                final ProductContainer productsToInstall = Installer.getProductContainer();
                
                final MWProduct selectedProd = productsToInstall.getItemAtRow(row); 
                
                // Rows with no product stop here, before the space labels are refreshed.
                if( selectedProd == null ) {
                    return;
                }
                selectedProd.setSelection(select);
                
                if (select) {
                    // when product selected, deselect all buddies
                    final List relatedProductList = productsToInstall.getProductsByProductNumber(selectedProd.getProductNumber());

                    Iterator it = relatedProductList.iterator();
                    MWProduct product;
                    while (it.hasNext()) {
                        // deselect every other version of this product
                        product = (MWProduct) it.next();
                        
                        if(product.equals(selectedProd)){
                            continue;
                        } else {
                            ProductSelectionPanel.this.productList.setValueAt(Boolean.FALSE, product.getDisplayTableRow(), 0);
                        }
                    }
                }
                // Recomputes the required and download totals after every checkbox change,
                // including each related-version uncheck.
                resetSpace();
            }
        }
    }

    //=================================================================
    // Public interface
    //===================================================================
    public WIButton getNextButton() {
        // Gives other code access to this panel's Next button.
        return nextButton;
    }
}
