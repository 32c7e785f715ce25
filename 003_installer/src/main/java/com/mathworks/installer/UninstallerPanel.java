package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Uninstaller dialog box -- contents of global card panel. Implemented as
 * a singleton.
 */
@SuppressWarnings("serial")
public final class UninstallerPanel extends InstallerPanel {

    // Overall prefs uninstall checkbox given to the user before uninstall
    private MJCheckBox fPrefsCheckBox;

    // Object holding on to product list that must be uninstalled
    private UninstallerTable fProductList;

    // Uninstall button at the bottom of the panel
    private static final MJButton uninstallButton =
            new MJButton(myRes.getString("button.uninstall"));

    // Vector of checkboxes representing products
    private ArrayList fProductVector;

    // Flag that this panel should not be activated
    private static boolean nothingToUninstall = false;

    // Single instance of UninstallerPanel
    private static UninstallerPanel ourInstance = null;

    /**
     * Statically get the unique instance of this singleton class
     */
    public static synchronized UninstallerPanel getInstance() {
        if (ourInstance == null) {
            // Lazy creation. The synchronized method keeps the constructor from running twice.
            ourInstance = new UninstallerPanel();
        }

        return ourInstance;
    }

    /**
     * Constructor
     */
    private UninstallerPanel() {

        // The super call must come first. The panel title comes from the resource bundle.
        super(myRes.getString("uninstall"));

        // Set layout manager for panel.
        setLayout(new BorderLayout());

        // Fill the list and return if empty
        if (! fillList()) {
            // On an empty list the constructor returns before any component is built, so fields
            // stay null. Callers must test nothingToUninstall() before activating this panel.
            MessageBox.errorAlert(myRes.getString("uninstall.error.title1"),
                    myRes.getString("uninstall.error.msg1"), 99);
            setNothingToUninstall();
            return;
        }

        // Set up some variables for panel items.
        ButtonListener buttonListener = new ButtonListener();
        InstallerTextLabel installTo =
            new InstallerTextLabel(myRes.getString("uninstall.text") +
            " " + util.getDestinationPath());
        MJLabel matlabLabel = createImage();

        // Checkbox allowing user to elect to remove prefs, if desired.
        fPrefsCheckBox = new MJCheckBox(myRes.getString("uninstall.pref"));
        // The action command strings must match those tested in ButtonListener.
        fPrefsCheckBox.setActionCommand("prefs");
        fPrefsCheckBox.addActionListener(buttonListener);

        // Uninstall button the user needs to press to get started
        uninstallButton.setName(myRes.getString("uninstall.next"));
        uninstallButton.setActionCommand("uninstall");
        // uninstallButton is static and shared. This listener is attached once only because the
        // singleton constructor runs once under the synchronized getInstance().
        uninstallButton.addActionListener(buttonListener);

        // User can also cancel an uninstall
        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setName(myRes.getString("uninstall.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(buttonListener);

        // Set up the data
        UninstallerTable.setupData(fProductVector);

        // List of products that we can uninstall, from the vector.
        fProductList = new UninstallerTable();
        fProductList.addKeyListener(new ProductKeyListener());

        // Pack the table into a scroll pane with white background
        InstallerScrollPane productScrollPane =
            new InstallerScrollPane(fProductList);
        productScrollPane.getViewport().setBackground(Color.white);
        productScrollPane.setBackground(Color.white);

        // Kill default MouseWheelListener and replace it with my own
        MouseWheelListener [] mwls =
                    productScrollPane.getMouseWheelListeners();
        for (int i = 0; i < mwls.length; i++) {
            // All default wheel listeners are removed first. Otherwise they and the custom
            // listener would both handle each wheel event.
            productScrollPane.removeMouseWheelListener(mwls[i]);
        }
        productScrollPane.addMouseWheelListener(
                new ProductTableMouseWheelListener());

        // Set the names of components to make this accessible
        uninstallButton.getAccessibleContext().setAccessibleName(
            myRes.getString("button.uninstall.accessible"));

        // Add components to panel
        MJPanel labelPanel = new MJPanel(null);

        // labelPanel has a null layout. These components get their size and position only from the
        // setBounds calls below, and all values are scaled through sizeConverter.
        labelPanel.add(matlabLabel);
        labelPanel.add(installTo);
        labelPanel.add(productScrollPane);
        labelPanel.add(fPrefsCheckBox);

        add(labelPanel, BorderLayout.CENTER);

        MJPanel mainButtonPanel = new MJPanel(new GridBagLayout());

        add(mainButtonPanel, BorderLayout.SOUTH);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        // Only the uninstall cell takes extra width. Anchored EAST, this pushes both buttons to
        // the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(SPACE, 0, SPACE, SPACE);

        mainButtonPanel.add(uninstallButton, gridBagConstraints);

        // The constraints object is reused. GridBagLayout copies the constraints on add, so
        // changing them here leaves the first button untouched.
        gridBagConstraints.gridx = 1;
        // Weight is reset so the cancel button does not share the extra width.
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.insets = new Insets(SPACE, sizeConverter.getSize(35),
                                            SPACE, SPACE);

        mainButtonPanel.add(cancelButton, gridBagConstraints);

        // Do all absolute positioning.
        matlabLabel.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10),
                                sizeConverter.getSize(230), sizeConverter.getSize(238));
        installTo.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10),
                              sizeConverter.getSize(283), sizeConverter.getSize(100));
        productScrollPane.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(120),
                              sizeConverter.getSize(283), sizeConverter.getSize(128));
        fPrefsCheckBox.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(258),
                                  sizeConverter.getSize(625), sizeConverter.getSize(17));

        // If prefs are going down, put the checkbox in the desired state
        if (uninstallUtil.isPrefsUninstall())
            fPrefsCheckBox.setSelected(true);

        // Set the focus traversal order for the panel
        focusTraversalPolicy.setComponentAfter(uninstallButton, cancelButton);
        focusTraversalPolicy.setComponentAfter(fProductList, fPrefsCheckBox);

        // Set the default buttons and the title of the panel
        this.setDefaults(uninstallButton, uninstallButton,
                         myRes.getString("uninstall.title"));
    }

    /**
     * Determine if the installer should progress past this page
     */
    static boolean nothingToUninstall() {
        return nothingToUninstall;
    }

    /**
     * Flag this panel as not-to-be-activated
     */
    private static void setNothingToUninstall() {
        nothingToUninstall = true;
    }

    /**
     * Activate and select the this panel
     */
    void activatePanel() {

        // Select the panel, making it visible to the user
        InstallerCardPanel.getInstance().selectPanel(this);

        // Reset accessible name
        fDialog.getAccessibleContext().setAccessibleName(
            myRes.getString("uninstall.accessible") + ". " +
            myRes.getString("uninstall.text") + " " +
            util.getDestinationPath());
    }

    /**
     * Fill the product vector with checkboxes for the installed products.
     * Returns false if there is nothing to uninstall.
     */
    private boolean fillList() {

        fProductVector = new ArrayList();
        // The returned list is not used here. This call comes before the static
        // InstalledList.getProductNames() read.
        Installer.getInstalledList();
        ArrayList productNames = InstalledList.getProductNames();

        // Only offer the license manager if its service exists
        int flexIndex = productNames.indexOf(myRes.getString("productname.flexlm"));
        if (flexIndex != -1) {
            StringBuffer buffer = new StringBuffer(260);
            // The license manager stays in the list only when the service check returns exactly 1.
            if (mwinstall.FlexServiceExists(util.getFlexPath() + "lmgrd.exe", buffer) != 1)
                productNames.remove(flexIndex);
        }

        int nSize = productNames.size();
        // With no names there is nothing to sort or show.
        if (nSize == 0)
            return false;

        for (int i = 0; i < nSize; i++) {
            String productName = (String) productNames.get(i);

            // In silent mode with a product list, only offer the listed products
            if (!silent.productListIsEmpty() && !silent.allProducts) {
                if (!silent.productListIsEmpty()) {
                    for (int j = 0; j < silent.productList.length; j++) {
                        // The silent product list is matched ignoring case. The break keeps
                        // duplicates in that list from adding a product twice.
                        if (productName.equalsIgnoreCase(silent.productList[j])) {
                            addCheckbox(productName);
                            break;
                        }
                    }
                }
            } else {
                addCheckbox(productName);
            }
        }

        sortArray();

        // Silent filtering can drop every product even when some are installed. That case also
        // counts as nothing to uninstall.
        if (fProductVector.isEmpty())
            return false;

        return true;
    }

    /**
     * Sort the product checkboxes alphabetically by name, leaving
     * MATLAB, Simulink and the license manager where they are.
     */
    private void sortArray() {

        if (fProductVector.isEmpty())
            return;

        MJCheckBox[] sorted = new MJCheckBox[fProductVector.size()];
        int sortedCount = 0;
        int next = 0;
        sorted[sortedCount++] = (MJCheckBox) fProductVector.get(next++);
        String flexName = myRes.getString("productname.flexlm");

        while (next < sorted.length) {
            String current = ((MJCheckBox) fProductVector.get(next)).getText();
            String previous = sorted[sortedCount - 1].getText();

            // An insertion sort over the checkboxes. The pinned names are matched ignoring case,
            // but other names are ordered with case-sensitive compareTo, so "alpha" sorts after
            // "Zeta".
            if (!current.equalsIgnoreCase("matlab") && !current.equalsIgnoreCase("simulink")
                    && !current.equalsIgnoreCase(flexName)) {
                if (!previous.equalsIgnoreCase("matlab") && !previous.equalsIgnoreCase("simulink")
                        && !previous.equalsIgnoreCase(flexName)) {
                    if (current.compareTo(previous) >= 0) {
                        sorted[sortedCount++] = (MJCheckBox) fProductVector.get(next++);
                        continue;
                    }
                    if (current.compareTo(previous) < 0) {
                        // Shift larger names up until the insertion point is found
                        int pos = sortedCount - 1;
                        // Shift sorted names one slot up while they compare greater than the new
                        // name, stopping at MATLAB, Simulink or the license manager, so those
                        // entries never move. The pos < 0 check stops the shift before it would
                        // read sorted[-1]. Example: MATLAB, Zeta, then Alpha gives Zeta moved to
                        // slot 2, the shift stopped at MATLAB, and Alpha placed in slot 1.
                        for (String text = sorted[pos].getText();
                                text.compareTo(((MJCheckBox) fProductVector.get(next)).getText()) > 0
                                && !text.equalsIgnoreCase("matlab")
                                && !text.equalsIgnoreCase("simulink")
                                && !text.equalsIgnoreCase(flexName);
                                text = sorted[pos].getText()) {
                            sorted[pos + 1] = sorted[pos];
                            if (--pos < 0)
                                break;
                        }
                        pos++;
                        sorted[pos] = (MJCheckBox) fProductVector.get(next);
                        next++;
                        sortedCount++;
                        continue;
                    }
                    sortedCount++;
                    next++;
                    continue;
                }
                // The previous entry is pinned, so the current name is appended after it without
                // comparing, and nothing earlier is reordered.
                sorted[sortedCount++] = (MJCheckBox) fProductVector.get(next++);
                continue;
            }
            // A pinned name is appended where it arrives in the input order.
            sorted[sortedCount++] = (MJCheckBox) fProductVector.get(next++);
        }

        for (int i = 0; i < fProductVector.size(); i++) {
            fProductVector.set(i, sorted[i]);
        }
    }

    /**
     * Add a checked checkbox for the given product
     */
    private void addCheckbox(String productName) {
        fProductVector.add(new MJCheckBox(productName, true));
    }

    /**
     * Inner class for the listener for events coming from the JButtons
     * in the dialog box as well as the prefs check box
     */
    private final class ButtonListener implements ActionListener {

        /**
         * Respond to a button press
         */
        public void actionPerformed(ActionEvent evt) {

            // If evt comes from a button, determine which one.
            if (evt.getSource() instanceof MJButton) {
                String btnActionCommand = evt.getActionCommand();
                if (btnActionCommand.equals("uninstall"))
                    uninstallButton();
                else if (btnActionCommand.equals("cancel")) {
                    Uninstaller.getInstance().doQuit();
                }
            // Else, if evt comes from a checkbox, determine which one.
            } else if (evt.getSource() instanceof MJCheckBox) {
                String btnActionCommand = evt.getActionCommand();
                // The shared prefs flag tracks every toggle. The constructor takes the initial
                // check state from the same flag.
                if (btnActionCommand.equals("prefs"))
                    uninstallUtil.setPrefsUninstall(fPrefsCheckBox.isSelected());
            }

        }

        /**
         * Handle press of uninstall button
         */
        private void uninstallButton() {

            // Make sure MATLAB is not running.
            if (Win32.AnyMatlabsRunning()) {
                // Uninstall is refused while MATLAB is running. In non-interactive mode without
                // wait, the installer exits at once. Otherwise the user stays on this panel.
                MessageBox.errorAlert(myRes.getString("uninstall.error.title3"),
                        myRes.getString("openmatlab.uninstalltext"),
                        99);

                // If we should not wait, always exit immediately.
                if (! (util.isInteractive() || util.getWait()))
                    Installer.doneNow();
                return;
            }

            // Check to see that some products were selected to uninstall.
            if (getCheckedProducts().isEmpty())
                MessageBox.errorAlert(myRes.getString("uninstall.error.title1"),
                              myRes.getString("uninstall.error.msg3"),
                              99);
            else if (util.checkDependencies())  {
                // The status panel opens only when no remaining product depends on a checked one.
                // With dependency checking off, it opens directly.
                if (checkDependencies()) {
                    UninstallerStatusPanel.getInstance().activatePanel();
                }
            } else {
                UninstallerStatusPanel.getInstance().activatePanel();
            }
        }
    }

    /**
     * Build a list of products that are marked for uninstall
     */
    ArrayList getCheckedProducts() {

        ArrayList checkedList = new ArrayList();
        int nSize = fProductVector.size();
        boolean bHasMatlab = false;

        // Walks fProductVector.size() rows of the table. Column 0 holds the Boolean check state
        // and column 1 the product name, so the table must have at least that many rows.
        for (int i = 0; i < nSize; i++) {
            Boolean bValue = (Boolean) fProductList.getValueAt(i, 0);
            String productName = (String) fProductList.getValueAt(i, 1);

            if (bValue.booleanValue()) {
                // MATLAB is matched ignoring case but always re-added as the literal "MATLAB", so
                // it is uninstalled last whatever the table spelling.
                if (productName.equalsIgnoreCase("MATLAB"))
                    bHasMatlab = true;
                else
                    checkedList.add(productName);
            }
        }

        // always add "MATLAB" to the end of checked list to make sure
        // that it is uninstalled last
        if (bHasMatlab)
            checkedList.add("MATLAB");

        return checkedList;
    }

    


    /**
    Checks if the components to be uninstalled are needed
    for the product which will remain after the uninstall.
    If they are, shows an error listing those products and returns false.
    */
    private boolean checkDependencies() {
        InstalledList list = Installer.getInstalledList();

        ArrayList products = list.getProductNames();
        ArrayList checkedProducts = getCheckedProducts();

        ArrayList errors = new ArrayList();

        // A product stays installed when it is not in the checked list. It is reported if any of
        // its dependencies is being removed. Each product is listed once because of the break.
        // Names are compared with case-sensitive contains().
        for (int i = 0; i < products.size(); i++) {
            String aProduct = (String)products.get(i);
            if (!checkedProducts.contains(aProduct)) {
                ArrayList deps = list.getDependenciesForProduct(aProduct);
                for (int j = 0; j < deps.size(); j++) {
                    Dependency aDep = (Dependency)deps.get(j);
                    if (checkedProducts.contains(aDep.getName())) {
                        errors.add(aProduct);
                        break;
                    }
                }
            }
        }
        if (!errors.isEmpty()) {
            String erroneous = "";

            for (int i = 0; i < errors.size(); i++) {
                String anError = (String)errors.get(i);
                // Each name is prefixed with CRLF, so {0} in the message starts on a new line with
                // one product per line. Example: Foo and Bar give "\r\nFoo\r\nBar".
                erroneous = erroneous.concat("\r\n" + anError);
            }

            ResourceBundle myRes = Installer.getResources();

            Object myMessageArguments[] = new Object[1];
            myMessageArguments[0] = erroneous;

            MessageFormat formatter = new MessageFormat(
            myRes.getString("deps.error.uninstall.text"));

            MessageBox.errorAlert(myRes.getString("deps.error.title"),
                formatter.format(myMessageArguments),
                99);
            return false;
        } else return true;
    }

    // Catch keystrokes on the product table
    private static final class ProductKeyListener extends KeyAdapter {

        /**
         * Triggers toggling of check boxes and activation of uninstall via key presses
         */
        public void keyPressed(final KeyEvent evt) {

            final int keyCode = evt.getKeyCode();
            final UninstallerTable table = (UninstallerTable) evt.getSource();
            final int row = table.getSelectedRow();

            if (keyCode == KeyEvent.VK_SPACE) {
                // Any exception from reading or writing the selected row's cell is reported
                // through MessageBox rather than escaping the key handler.
                try {
                    final Boolean prevValue = (Boolean) table.getValueAt(row, 0);
                    table.setValueAt(new Boolean(! prevValue.booleanValue()), row, 0);
                } catch (Exception e) {
                    MessageBox.exception(e);
                }
                evt.consume();    // Do not select table cell
            } else if (keyCode == KeyEvent.VK_TAB) {
                // Traverse focus correctly if tab is pressed
                evt.consume();
                // Tab goes to whatever the policy places after the table, which the constructor
                // set to the prefs checkbox.
                getInstance().focusTraversalPolicy.getComponentAfter(
                        new Container(), table).requestFocus();
            } else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT) {
                evt.consume();  // Do not select next table cell
            } else if (keyCode == KeyEvent.VK_ENTER) {
                evt.consume();
                // Enter runs the same path as clicking Uninstall, including the MATLAB-running and
                // dependency checks.
                uninstallButton.doClick();
            } else if (keyCode == KeyEvent.VK_A && evt.isControlDown()) {
                int numRows = table.getRowCount();
                boolean someOn = false;
                boolean someOff = false;

                // find out if we have mixed check values or not.  If we do, then
                // Ctrl-A should return them all to ON, instead of swapping
                // the check values.
                for (int i = 0; i < numRows && !(someOn && someOff); i++) {
                    final boolean value = ((Boolean) table.getValueAt(i, 0)).booleanValue();
                    if (!someOn && value)
                        someOn = true;
                    else if (!someOff && !value)
                        someOff = true;
                }

                // Mixed states set every row on. Uniform states invert every row, so all-on
                // becomes all-off and back.
                for (int i = 0; i < numRows; i++) {
                    final Boolean prevValue = (Boolean) table.getValueAt(i, 0);
                    if (someOn && someOff)
                        table.setValueAt(new Boolean(true), i, 0);
                    else
                        table.setValueAt(new Boolean(! prevValue.booleanValue()), i, 0);
                }
            }
        }
    }

    // Return the next button created in this class - used to grab the default focus
    public MJButton getNextButton() {
        return uninstallButton;
    }
}
