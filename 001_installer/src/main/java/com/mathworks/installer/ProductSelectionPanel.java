/*
 * Builds and runs the installer's product selection step as one shared panel. Each time the panel
 * is activated, its product table is rebuilt. Check boxes in column 0 of that table are copied
 * into each product's selection state, and labels show available space, required space and
 * download size. Keyboard, mouse, wheel and button handlers all edit that same column, so every
 * change passes through the table model listener. That listener updates the product, unchecks
 * other rows with the same product number and refreshes the space labels. The Next action
 * validates the selection, then moves on to the license, options or confirmation panel, or cancels
 * the wizard.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 *
 * Software Products selection panel for the installer
 */
public final class ProductSelectionPanel extends InstallerPanel
{
    /**
     * Shared by every use of the panel: these are created when the class loads, given text by the
     * constructor and refreshed by resetAvailSpace and resetSpace. spacePanel is re-added to each
     * rebuilt list panel, and a Swing component has only one parent, so adding it moves it out of
     * the previous one.
     */
    private static final WILabel availableLabel = new WILabel(false);
    private static final WILabel requiredLabel = new WILabel(false);
    private static final WILabel downloadLabel = new WILabel(false);
    private static final JPanel spacePanel = new JPanel(new GridBagLayout());

    /**
     * Static, but assigned in the constructor, so they are null until getInstance has run once;
     * the key listener and getNextButton read them.
     */
    private static WIButton backButton;
    private static WIButton nextButton;
    private static WIButton cancelButton;
    private static WIButton helpButton;

    /**
     * Replaced by a new table each time activatePanel rebuilds the list; the actions and the model
     * listener always work on whichever table is current.
     */
    private static InstallerTable productList;

    /**
     * Emptied and refilled by activatePanel, so list panels do not pile up across activations.
     */
    private final JPanel bottomPanel;

    /**
     * Holds the single instance, built with the installer's main object the first time getInstance
     * touches this class.
     */
    private static class LazyHolder
    {
        final static ProductSelectionPanel instance =
            new ProductSelectionPanel(Installer.getInstance());
    }

    public synchronized static ProductSelectionPanel getInstance()
    {
        return LazyHolder.instance;
    }

    /**
     * Private constructor
     * 
     * @param app The main class of the installer
     */
    private ProductSelectionPanel(final InstWizard app)
    {
        super(app, app.getResources().getString("products"));

        final JLabel image = createImage();

        final WIResourceBundle res = getResources();
        final WIButtonFactory buttonFactory = app.getButtonFactory();
        backButton = buttonFactory.createBackButton(new BackAction());
        nextButton = buttonFactory.createNextButton(new NextAction());
        cancelButton = buttonFactory.createCancelButton();
 
        // Both help targets are the installer's source path followed by a path taken from the
        // resources.
        final String source = util.getSourcePath();
        helpButton = buttonFactory.createHelpButton(
            new InstallerHelpAction(source + res.getString("help.product"),
                                source + res.getString("help.product.conc")));

        final MessageFormat availableMessage = 
            new MessageFormat(res.getString("product.spaceavail"));
        // Free space at the destination is read once here; resetAvailSpace reads it again on each
        // activation.
        final Object[] args1 =
        {
            Long.toString(util.getFreeSpace(util.getDestinationPath()))
        };
        availableLabel.setText(availableMessage.format(args1));

        final MessageFormat requiredMessage = 
            new MessageFormat(res.getString("product.spaceproduct"));
        // Required and download amounts show 0 until resetSpace computes them from the current
        // selection.
        final Object[] args2 =
        {
            "0"
        };
        requiredLabel.setText(requiredMessage.format(args2));
        
        final MessageFormat downloadMessage = 
            new MessageFormat(res.getString("product.download"));
        final Object[] args3 =
        {
            "0"
        };
        downloadLabel.setText(downloadMessage.format(args3));
        
        // All three labels share one row, because gridx and gridy keep their RELATIVE defaults.
        // The first two labels split the extra width, and the download label, added with weight 0,
        // keeps only its preferred width.
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        spacePanel.add(availableLabel, constraints);
        spacePanel.add(requiredLabel, constraints);
        constraints.weightx = 0.0;
        spacePanel.add(downloadLabel, constraints);
    
        // Layout everything on the panel
        add(layoutButtons(new WIButton[]{ backButton, nextButton }, 
                          new WIButton[]{ cancelButton, helpButton}), 
            BorderLayout.SOUTH);

        final JPanel mainPanel = new JPanel(new GridBagLayout());
        add(mainPanel, BorderLayout.CENTER);
        final GridBagConstraints c = new GridBagConstraints();

        // The image gets the standard gap above and to its left; the bottom panel gets it on the
        // right as well.
        final int space = getSpace();
 
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(space, space, 0, 0);
        mainPanel.add(image, c);
        
        bottomPanel = new JPanel(new GridBagLayout());
        // The bottom panel sits to the right of the image and takes all extra width and height;
        // activatePanel supplies its content later.
        c.gridx = 1;
        // Distribute extra space between components:
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(space, space, 0, space);
        mainPanel.add(bottomPanel, c);

        // The accessible name is built once from the label texts as they are now: free space at
        // construction and a required size of 0. resetSpace later changes the labels but not this
        // name.
        final Object[] params1 = { availableLabel.getText() };
        final Object[] params2 = { requiredLabel.getText() };
        final AccessibleContext ac = getApp().getAccessibleContext();
        final String et = res.getString("product.accessible");
        final String at1 = res.getString("product.spaceavail");
        final String bt1 = new MessageFormat(at1).format(params1);
        final String at2 = res.getString("product.spaceproduct");
        final String bt2 = new MessageFormat(at2).format(params2);
        final String title = res.getString("product.title");

        ac.setAccessibleName(title + ' ' + et + ". " + bt1 + ". " + bt2);

        // Set default buttons
        setDefaults(nextButton, nextButton, title);
    }

    /**
     * Create a panel with a list of available software products.
     * 
     * @return a panel containing a list of software products
     */
    private JPanel createProductListPanel()
    {
        final WIResourceBundle res = getResources();
        final String pe4 = res.getString("product.enum4");
        final WILabel enum4Label = new WILabel(pe4);
        enum4Label.setFont(getBoldFont());

        // A new table is made on every call, each with its own key, mouse and model listeners; the
        // previous table goes away when bottomPanel is cleared.
        final InstallerTable localProductList = new InstallerTable();
        localProductList.addKeyListener(new ProductKeyListener());
        localProductList.addMouseListener(new ProductMouseListener());
        localProductList.getModel().addTableModelListener(
                new ProductTableModelListener());
        localProductList.setName(res.getString("products.list"));
        final InstallerScrollPane listScroller =
            new InstallerScrollPane(localProductList);

        // productList must be set before getNewButtonPanel runs below, because that method puts
        // the table in the focus order. This order covers the update case; getNewButtonPanel
        // replaces it when the extra buttons are shown.
        productList = localProductList;
        setFocusOrder(new Component[] { productList, backButton, nextButton,
                cancelButton, helpButton });

        final JViewport viewport = listScroller.getViewport();

        // Use a white background for the product list:
        viewport.setBackground(Color.white);

        // Prevent the viewport (and parent containers) from becoming
        // arbitrarily large.
        viewport.setPreferredSize(new Dimension(0,0));

        // Remove existing mouse wheel listeners from the scroll pane.
        final MouseWheelListener[] mwl = listScroller.getMouseWheelListeners();
        // Taking out the scroll pane's own wheel listeners leaves the fixed-step handler below as
        // the only one acting on each wheel notch.
        for (int i = 0; i < mwl.length; i++)
        {
            listScroller.removeMouseWheelListener(mwl[i]);
        }

        // Add replacement handler for mouse wheel
        listScroller.addMouseWheelListener(new ProductTableMouseWheelListener());

        final JPanel panel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();

        // Row 0 holds the heading with a gap below it; row 1 holds the scroller, which takes all
        // extra space.
        c.fill = GridBagConstraints.HORIZONTAL;

        final int space = getSpace();
        c.insets = new Insets(0, 0, space, 0);
        panel.add(enum4Label, c);

        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // Distribute extra space between components.
        panel.add(listScroller, c);

        // In update mode only the heading and the list appear: there are no latest/local buttons
        // and no space labels.
        if (!util.getUpdate())
        {
            c.gridy = 2;
            c.weighty = 0.0;
            c.insets = new Insets(0, 0, 0, 0);
            panel.add(getNewButtonPanel(), c);

            c.gridy = 3;
            panel.add(spacePanel, c);
        }

        return panel;
    }

    /**
     * Builds the row holding the latest and local buttons. It runs after productList is set,
     * because it may put the table in the focus order.
     */
    private JPanel getNewButtonPanel()
    {
        final JPanel ret = new JPanel(new GridBagLayout());

        final WIResourceBundle res = getResources();
        final WIButtonFactory buttonFactory = getApp().getButtonFactory();
        // The mnemonic is the hash of the resource string. For a one-character string,
        // String.hashCode equals that character's value, so "L" gives 76.
        final WIButton latestButton = buttonFactory.createButton(
                res.getString("button.latest"), 
                res.getString("button.latest.mnemonic").hashCode(), 
                new LatestAction());
        final WIButton localButton = buttonFactory.createButton(
                res.getString("button.local"), 
                res.getString("button.local.mnemonic").hashCode(), 
                new LocalAction());

        // The "latest" and "local" buttons shall be visible only if there are
        // downloadable products available
        final boolean visible = 
            Installer.getProductContainer().hasDownloadableProductsAvailable();
        latestButton.setVisible(visible);
        localButton.setVisible(visible);
        // When the buttons are visible, they go into the tab order between the table and Back;
        // otherwise the order set in createProductListPanel stands.
        if (visible)
        {
            setFocusOrder(new Component[] { productList, latestButton, 
                                            localButton, backButton, nextButton, 
                                            cancelButton, helpButton });
        }

        // Both buttons have weight 1, so they split the row's width, and each sits at the left of
        // its half.
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, getSpace(), 0);
        c.weightx = 1.0;
        ret.add(latestButton, c);
        c.gridx = 1;
        ret.add(localButton, c);

        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mathworks.installer.InstallerPanel#activatePanel()
     */
    public void activatePanel()
    {
        // Each activation builds a new list panel and table in place of the old ones.
        bottomPanel.removeAll();
        
        final JPanel listPanel = createProductListPanel();
        final GridBagConstraints c = new GridBagConstraints();
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 0;
        c.weightx = 1.0;
        bottomPanel.add(listPanel, c);
        
        // Free space is re-read for the current destination, then required space and download size
        // are recomputed from the current selection.
        resetAvailSpace();
        resetSpace();

        final ProductContainer container = Installer.getProductContainer();
        // The download label shows only when the container has downloadable products, the same
        // test that governs the latest/local buttons.
        downloadLabel.setVisible(container.hasDownloadableProductsAvailable());

        // The card panel switches to this panel only after its content is built.
        getApp().getCardPanel().selectPanel(this);
    }

    private class BackAction extends AbstractAction
    {
        public void actionPerformed(final ActionEvent ae)
        {
            // Returns to the destination step; the current selection is left as it is.
            DirectorySelectionPanel.getInstance().activatePanel();
        }
    }

    private class LatestAction extends AbstractAction
    {
        public void actionPerformed(final ActionEvent ae)
        {
            final ProductContainer container = Installer.getProductContainer();
            final InstallerTable table = productList;

            // Every row is set, so each setValueAt fires the model listener, which updates the
            // product and unchecks other rows with the same number. Rows with no product are
            // checked, but the listener stores nothing for them.
            final int rc = table.getRowCount();

            for (int i = 0; i < rc; i++)
            {
                final MWProduct product = container.getItemAtRow(i);

                // A download is "latest" if the selected product is null (does
                // not exist locally) or if it is flagged as the latest version:
                if (product != null && !product.isLatestProductVersion())
                {
                    table.setValueAt(Boolean.FALSE, i, 0);
                }
                else
                {
                    table.setValueAt(Boolean.TRUE, i, 0);
                }
            }
        }
    }

    private class LocalAction extends AbstractAction
    {
        public void actionPerformed(final ActionEvent ae)
        {
            final ProductContainer container = Installer.getProductContainer();
            // Tracks product numbers already checked, so only the first row for each number with a
            // disk number above 0 is checked. Later rows with that number, and rows on disk 0, are
            // unchecked. For example, rows for product 5 on disks 0, 1 and 2 end up unchecked,
            // checked, unchecked. Rows with no product are left untouched.
            final ArrayList productsSelected = new ArrayList();
            final InstallerTable table = productList;

            final int rowCount = table.getRowCount();
            for (int i = 0; i < rowCount; i++)
            {
                final MWProduct product = container.getItemAtRow(i);
                if (product != null)
                {
                    final Integer productNumber = new Integer(product.getProductNumber());
                    if (product.getDiskNumber() > 0 && !productsSelected.contains(productNumber))
                    {
                        table.setValueAt(Boolean.TRUE, i, 0);
                        productsSelected.add(productNumber);
                    }
                    else
                    {
                        table.setValueAt(Boolean.FALSE, i, 0);

                    }
                }
            }
        }
    }

    private final class ProductTableModelListener implements TableModelListener
    {
        public void tableChanged(final TableModelEvent e)
        {
            // Only edits to the check box column matter here, and getFirstRow is treated as the
            // single changed row.
            final int column = e.getColumn();
            if (column == 0)
            {
                final int row = e.getFirstRow();
                // The cast assumes column 0 holds a Boolean.
                boolean selected = ((Boolean) productList.getValueAt(row, column)).booleanValue();
    
                final ProductContainer container = Installer.getProductContainer();
                final MWProduct product = container.getItemAtRow(row);
                if (product != null)
                {
                    // Copies the check box into the product's own selection, which
                    // checkProductInput reads through isSelected.
                    product.setSelection(selected);
    
                    // Disable other versions/releases of same product:
                    if (selected)
                    {
                        // Unchecking another row fires this listener again for that row with
                        // selected false, so the recursion stops there. For example, checking row
                        // 2 for product 7 unchecks rows 4 and 9 if they also hold product 7.
                        final int pn = product.getProductNumber();
                        for (final MWProduct dup : container.getProductsByProductNumber(pn))
                        {
                            if (!dup.equals(product))
                            {
                                productList
                                        .setValueAt(Boolean.FALSE, dup.getDisplayTableRow(),
                                                0);
                            }
                        }
                    }
    
                    // The labels are refreshed after every check box change, including each change
                    // made by the loop above.
                    resetSpace();
                }
            }
        }
    }

    private class NextAction extends AbstractAction
    {
        public void actionPerformed(final ActionEvent ae)
        {
            // Moves on only when checkProductInput passes: a selected license manager leads to the
            // license service step, a non-update install to options and an update to confirmation.
            // valid ends false only when the run must stop, and then the whole wizard is
            // cancelled.
            final InstWizard app = getApp();
            final ProductContainer container = Installer.getProductContainer();

            boolean valid = false;
            if (checkProductInput())
            {
                valid = true;
                if (container.isLicenseManagerSelected())
                {
                    // If dependencies fail in an interactive or wait run, valid stays true and the
                    // panel simply stays open.
                    if (RelationshipContainer.checkDependencies())
                    {
                        LicenseServicePanel.getInstance().activatePanel();
                    }
                    else if (app.isInteractive() || util.getWait())
                    {
                        // true = skip;
                    }
                    else
                    // cancel
                    {
                        valid = false;
                    }
                }
                else if (!util.getUpdate())
                {
                    if (RelationshipContainer.checkDependencies())
                    {
                        OptionsPanel.getInstance().activatePanel();
                    }
                    else if (app.isInteractive() || util.getWait())
                    {
                        // true = skip
                    }
                    else
                    // cancel
                    {
                        valid = false;
                    }
                }
                else
                {
                    if (util.getUpdate())
                    {
                        ConfirmationPanel.getInstance().activatePanel();
                    }
                }
            }
            else
            {
                // Failed validation in an interactive or wait run clears the overwrite flags and
                // leaves the panel open; otherwise the wizard is cancelled.
                if (app.isInteractive() || util.getWait())
                {
                    container.resetOverwriteFlags();
                    valid = true;
                }
                else
                // cancel
                {
                    valid = false;
                }
            }

            if (!valid)
            {
                getApp().cancel();
            }
        }

        private boolean checkProductInput()
        {
            // Duplicate products, a failed checkOverwrite or zero overwrites return false at once;
            // the space and MATLAB checks only clear valid.
            boolean valid = true;

            boolean checkForMatlab = true;
            final ProductContainer container = Installer.getProductContainer();
            // Collects the selected products from the container's software products; the loop
            // below compares each one with every later one.
            final ArrayList allSelected = new ArrayList(8);
            for (final MWProduct product : container.getSoftwareProducts())
            {
                if (product != null && product.isSelected())
                {
                    allSelected.add(product);
                }
            }

            boolean differentRelease = false;
            final WIResourceBundle res = getResources();
            final String errorTitle = res.getString("install.error.title");

            final Object[] args = { null };
            String message;

            // Compares every pair of selected products: n selections make n(n-1)/2 comparisons, so
            // 4 selections give 6.
            for (int i = 0; i < allSelected.size(); i++)
            {
                final MWProduct pi = (MWProduct) allSelected.get(i);

                for (int j = i + 1; j < allSelected.size(); j++)
                {
                    final MWProduct pj = (MWProduct) allSelected.get(j);

                    // Check release values:
                    if (!pi.getRelease().equalsIgnoreCase(pj.getRelease()))
                    {
                        // A release mismatch only triggers a warning, shown at most once per call,
                        // and never makes the result false.
                        if (!differentRelease)
                        {
                            final String title = res.getString("install.release");
                            final int type = 2;
                            WIOptionPane.show(getApp(), title, errorTitle, type,
                                    -1);

                            differentRelease = true;
                        }
                    }

                    // Check for same product selected:
                    if (pi.getProductNumber() == pj.getProductNumber())
                    {
                        // The first pair sharing a product number triggers the multiple-selection
                        // error naming that product, and validation stops.
                        if (pi.isSelected() && pj.isSelected())
                        {
                            args[0] = pi.getLegalName();
                            final String fmt = res.getString("install.multiple");
                            message = new MessageFormat(fmt).format(args);
                            final int type = 0;
                            WIOptionPane.show(getApp(), message, errorTitle, type,
                                    -1);
                            return false;
                        }
                     
                    }
                }
            }

            // checkOverwrite runs after the duplicate check and before the shortcut and space
            // handling; a false result stops validation.
            if (!container.checkOverwrite())
            {
                return false;
            }

            // Avoid matlab check if only the license manager is selected:
            if (container.onlyLicenseManagerSelected())
            {
                // The shortcut flags are turned off before the overwrite count check below, so
                // they stay off even if that check then fails.
                util.setDesktopShortcut(false);
                util.setStartMenuShortcuts(false);
                util.setMLRootShortcut(false);
                checkForMatlab = false;
            }

            // Abort if there are no products to overwrite:
            if (container.getNumberOfOverwrites() == 0)
            {
                // An overwrite count of zero shows the no-products alert and fails validation.
                final String title = res.getString("noproductsalert.title");
                message = res.getString("noproductsalert1.message");
                WIOptionPane.show(getApp(), message, title,
                        0, -1);

                return false;
            }

            // No matlab operations if no matlab exists already and no matlab
            // is selected:
            final boolean matlabExists = util.getMLAlreadyExists();
            // The MATLAB check runs only when the space check passes and the license manager is
            // not the only selection. It fails when MATLAB is neither selected nor already
            // present.
            if (!checkSpace())
            {
                valid = false;
            }
            else if (checkForMatlab)
            {
                if (!container.isMatlabSelected() && !matlabExists)
                {
                    final String title = 
                            res.getString("selectmatlab.nomatlabtoupdate.title");
                    message = res.getString("selectmatlab.nomatlabtoupdate.msg");
                    WIOptionPane.show(getApp(), message, title,
                            0, -1);

                    valid = false;
                }
            }

            return valid;
        }

        public boolean checkSpace()
        {
            final ProductContainer container = Installer.getProductContainer();
            boolean valid = true;
            // The check applies only when free space is positive and the required amount reaches
            // it. With 1000 available, 1000 required fails but 999 passes, and an available value
            // of 0 or less skips the check entirely.
            long spaceRequired = container.getSpaceRequired();
            long spaceAvailable = util.getFreeSpace(util.getDestinationPath());
            final WIResourceBundle res = getResources();

            if (spaceAvailable > 0 && spaceRequired >= spaceAvailable)
            {
                final String title = res.getString("installspace.title");

                // With MATLAB present and an interactive run, the user may continue anyway, and a
                // confirm result of 0 keeps valid true. Otherwise an error is shown and valid
                // becomes false.
                if (util.checkMatlabExists() && getApp().isInteractive())
                {
                    String message = res.getString("installspace.question");
                    int type = 3;
                    final int confirm = WIOptionPane.show(getApp(), message, title,
                            type, 0);
                    valid = (confirm == 0);
                }
                else
                {
                    String message = res.getString("installspace.message");
                    int type = 0;
                    WIOptionPane.show(getApp(), message, title, type,
                            -1);
                    valid = false;
                }
            }

            // Both totals are logged at debug level two whatever the outcome.
            final Object[] params = 
            {
                    new Long(spaceRequired)
            };
            final Object[] availableParams = 
            {
                    new Long(spaceAvailable)
            };

            final String a = res.getString("product.spaceproduct");
            final String b = res.getString("product.spaceavail");
            util.debugLevelTwo(new MessageFormat(a).format(params));
            util.debugLevelTwo(new MessageFormat(b).format(availableParams));

            return valid;
        }
    }

    private final class ProductKeyListener extends KeyAdapter
    {
        public void keyPressed(final KeyEvent keyEvent)
        {
            final int keyCode = keyEvent.getKeyCode();
            final InstallerTable table = (InstallerTable) keyEvent.getSource();

            // Tab is consumed, and focus moves by the panel's focus traversal policy relative to
            // the table, backwards when Shift is held.
            if (keyCode == KeyEvent.VK_TAB)
            {
                keyEvent.consume();

                final FocusTraversalPolicy policy =
                    ProductSelectionPanel.getInstance().getFocusTraversalPolicy();
                final Component nextFocus;

                if (keyEvent.isShiftDown())
                {
                    nextFocus = 
                        policy.getComponentBefore(getApp(), table);
                }
                else
                {
                    nextFocus = 
                        policy.getComponentAfter(getApp(), table);
                }

                nextFocus.requestFocus();
            }
            else if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT)
            {
                // Left and right are consumed, so they do nothing in the table.
                keyEvent.consume();
            }
            else if (keyCode == KeyEvent.VK_ENTER)
            {
                // Enter acts as a click on Next.
                keyEvent.consume();
                nextButton.doClick();
            }
            else if (keyCode == KeyEvent.VK_A && keyEvent.isControlDown())
            {
                // Ctrl+A toggles. The first loop stops at any latest-version product that is not
                // selected. If none is found, every row is unchecked; otherwise latest-version
                // rows are checked and other rows keep their state. For example, with three latest
                // rows of which two are checked, one press checks all three and a second press
                // unchecks every row.
                final int rowCount = table.getRowCount();
                boolean productsSelected = true;

                final ProductContainer container = Installer.getProductContainer();

                for (int i = 0; i < rowCount && productsSelected; i++)
                {
                    final MWProduct product = container.getItemAtRow(i);

                    if (product != null && product.isLatestProductVersion() && !product.isSelected())
                    {
                        productsSelected = false;
                    }
                }

                for (int i = 0; i < rowCount; i++)
                {
                    final MWProduct product = container.getItemAtRow(i);

                    if (productsSelected == true)
                    {
                        table.setValueAt(Boolean.FALSE, i, 0);
                    }
                    else
                    {
                        if (product != null && product.isLatestProductVersion())
                        {
                            table.setValueAt(Boolean.TRUE, i, 0);
                        }
                    }
                }
            }
            else if (keyCode == KeyEvent.VK_SPACE)
            {
                // Space flips the check box of the selected row. Any failure from setValueAt goes
                // to the installer's exception handler with false, and the key is consumed either
                // way.
                final int row = table.getSelectedRow();
                final Boolean selected = (Boolean) table.getValueAt(row, 0);

                try
                {
                    table.setValueAt(!selected.booleanValue(), row, 0);
                }
                catch (final Exception e)
                {
                    Installer.getInstance().exception(e, false);
                }
                keyEvent.consume();
            }
        }
    }

    private static final class ProductMouseListener extends MouseAdapter
    {
        /**
         * The press position, kept from press to release; both values start at 0.
         */
        private int pressedRow = 0;
        private int pressedColumn = 0;

        public void mousePressed(final MouseEvent e)
        {
            if(e.getButton() == MouseEvent.BUTTON1)
            {
                final InstallerTable table = (InstallerTable) e.getSource();
                final Point point = new Point(e.getX(), e.getY());
                pressedRow = table.rowAtPoint(point);
                pressedColumn = table.columnAtPoint(point);
            }
        }

        public void mouseReleased(final MouseEvent e)
        {
            if(e.getButton() == MouseEvent.BUTTON1)
            {
                final InstallerTable table = (InstallerTable) e.getSource();
                final Point point = new Point(e.getX(), e.getY());
                final int releasedRow = table.rowAtPoint(point);
                final int releasedColumn = table.columnAtPoint(point);

                // A left click toggles the check box only when press and release land on the same
                // row and both fall outside column 0; clicks in column 0 are not handled here.
                if(releasedRow == pressedRow && releasedColumn > 0)
                {
                    final Boolean selected = (Boolean)
                                table.getValueAt(releasedRow, 0);

                    if(pressedColumn > 0)
                    {
                        table.setValueAt(!selected.booleanValue(), releasedRow,
                            0);
                    }
                }
            }
        }
    }

    /**
     * Returns the static Next button that the constructor sets.
     */
    public WIButton getNextButton()
    {
        return ProductSelectionPanel.nextButton;
    }

    private void resetAvailSpace()
    {
        // Re-reads free space at the current destination path into the available label.
        final String dir = util.getDestinationPath();
        final WIResourceBundle res = getResources();
        final MessageFormat availableMessage = new MessageFormat(res
                .getString("product.spaceavail"));
        final Object[] args1 =
        {
            Long.toString(util.getFreeSpace(dir))
        };
        availableLabel.setText(availableMessage.format(args1));
    }

    private void resetSpace()
    {
        final ProductContainer c = Installer.getProductContainer();
        // Required space and download size both come from the product container and are shown as
        // plain numbers through the resource formats.
        final long spaceRequired = c.getSpaceRequired();
        
        WIResourceBundle res = getResources();
        final MessageFormat requiredMessage = new MessageFormat(res
                .getString("product.spaceproduct"));

        final Object[] args1 =
        {
            Long.toString(spaceRequired)
        };
        requiredLabel.setText(requiredMessage.format(args1));
        
        final int total = c.getMegabytesToDownload();
        final MessageFormat downloadMessage = 
            new MessageFormat(res.getString("product.download"));
        final Object[] args2 = {Integer.toString(total)};
        downloadLabel.setText(downloadMessage.format(args2));
    }
}
