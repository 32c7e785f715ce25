/*
 * Builds the installer screen where the user picks a destination folder and, for custom installs,
 * which products to install, while showing free and required disk space in megabytes. A lazily
 * created singleton owns static Swing components that the nested static listeners read and update
 * directly. The constructor lays out the fixed parts, and activatePanel rebuilds the product table
 * each time the screen is shown, putting either a space-only view (typical or update) or the
 * product list plus space view in the bottom area. All buttons share one ButtonListener that
 * dispatches on action command strings. Next runs checkProductInput and dependency checks before
 * choosing the following panel, while typing in the destination field or toggling table rows
 * refreshes the space labels.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This is the product selection screen
 *
 */
public final class ProductSelectionPanel extends InstallerPanel
{
    /**
     * Static so the nested static listeners and setDestination can reach it. Its text is copied
     * into util's destination path on every key release and is rewritten from that path each time
     * activatePanel runs.
     */
    private static final MJTextField fDestinationField  = new MJTextField(30);

    // Display the amount of space available and needed
    // for the MathWorks products.
    private static final InstallerTextLabel fAvailableLabel =
        new InstallerTextLabel((util.getFreeSpace(util.getDestinationPath())) + " M");

    /**
     * Its initial text is computed once when the class loads. resetSpaceRequired rewrites it
     * whenever the destination changes, a row's selection changes or a directory is chosen through
     * Browse.
     */
    private static final InstallerTextLabel fProductSpaceLabel =
        new InstallerTextLabel((displayArray.getInstance()).getSpaceRequired() + " M");

    /**
     * One shared instance holds the two caption/value pairs. activatePanel adds it either to
     * bottomPanel or to productListPanel, and adding a Swing component to a new container removes
     * it from its previous parent.
     */
    private static final MJPanel spacePanel = new MJPanel(new GridBagLayout());

    /**
     * Replaced on every activatePanel call, which is why it is not final.
     */
    private static MJPanel productListPanel;

    private static final MJButton backButton = new MJButton(myRes.getString("button.back"));

    private static final MJButton browseButton = new MJButton(myRes.getString("button.browse"));

    private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));

    private static final MJButton cancelButton =
        new MJButton(myRes.getString("button.cancel"));

    private static final MJButton helpButton = new MJButton(myRes.getString("button.help"));
    /**
     * Uses a null layout, so activatePanel positions its single child with absolute,
     * size-converted bounds.
     */
    private final MJPanel bottomPanel;

    private static ProductSelectionPanel ourInstance;

    /**
     * Construction happens only on the first call. Because the buttons are static fields, this
     * single construction is what attaches the ButtonListener to each button exactly once.
     */
    public static synchronized ProductSelectionPanel getInstance()
    {
        if (ourInstance == null)
        {
            ourInstance = new ProductSelectionPanel();
        }

        return ourInstance;
    }

    /**
     * Replaced each time createProductListPanel runs. ProductTableModelListener reads its values
     * through this field, so it always sees the most recent table.
     */
    private static InstallerTable productList;

    /**
     * Constructor
     */
    private ProductSelectionPanel()
    {
        super(myRes.getString("products"));

        setLayout(new BorderLayout());
        // One listener serves every button. The action command set on each button must match a
        // string compared in ButtonListener.actionPerformed, or the press does nothing.
        final ButtonListener buttonListener  = new ButtonListener();

        final MJLabel imageLabel = createImage();

        backButton.setActionCommand("back");
        backButton.addActionListener(buttonListener);
        backButton.setName(myRes.getString("products.back"));

        nextButton.setName(myRes.getString("products.next"));
        nextButton.setActionCommand("next");
        nextButton.addActionListener(buttonListener);
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(buttonListener);
        cancelButton.setName(myRes.getString("products.cancel"));

        helpButton.setActionCommand("help");
        helpButton.addActionListener(buttonListener);
        helpButton.setName(myRes.getString("products.help"));

    // Insert available and required space labels
        final Object[] args = new Object[1];
        args[0] = "";

        final MJLabel availableText = new MJLabel(new MessageFormat(
                myRes.getString("product.spaceavail")).format(args));

        final MJLabel productText = new MJLabel(new MessageFormat(
                myRes.getString("product.spaceproduct")).format(args));

        // Lays out one row of four cells: available caption, available value, required caption,
        // required value. Only the two value labels get weightx 1.0, so they take all the spare
        // width, and the last one is anchored east.
        final GridBagConstraints spacegbc = new GridBagConstraints();
        spacegbc.anchor = GridBagConstraints.WEST;
        spacegbc.fill = GridBagConstraints.HORIZONTAL;
        spacegbc.insets = new Insets(0, SPACE, 0, SPACE);
        spacePanel.add(availableText, spacegbc);
        spacegbc.weightx = 1.0;
        spacegbc.insets = new Insets(0, 0, 0, SPACE);
        spacePanel.add(fAvailableLabel, spacegbc);
        spacegbc.weightx = 0.0;
        spacePanel.add(productText, spacegbc);
        spacegbc.weightx = 1.0;
        spacegbc.anchor = GridBagConstraints.EAST;
        spacePanel.add(fProductSpaceLabel,spacegbc);

        final InstallerTextLabel productLabel = new InstallerTextLabel(myRes.getString("product.enum1"));
        productLabel.setFont(boldFont);

        // Registered only as a KeyListener, so the empty mouse handlers it inherits and overrides
        // are never called for this field.
        final DestFieldListener listener = new DestFieldListener();
        fDestinationField.setText(util.getDestinationPath());
        fDestinationField.setName(myRes.getString("products.destination"));
    fDestinationField.setMargin(TEXTFIELD_INSETS);
        fDestinationField.addKeyListener(listener);

        browseButton.setActionCommand("browse");
        browseButton.addActionListener(buttonListener);
        browseButton.setName(myRes.getString("products.browse"));

    // Accessibility Names
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        // The field's accessible name reuses the visible prompt text, so screen readers announce
        // the same wording.
        fDestinationField.getAccessibleContext().setAccessibleName(productLabel.getText());
        browseButton.getAccessibleContext().setAccessibleName(myRes.getString("button.browse.accessible.product"));

        // layoutButtons is inherited. The resulting button row goes into the BorderLayout south
        // region, and the navigation grid fills the center.
        add(layoutButtons(backButton, nextButton, cancelButton, helpButton), "South");

        // navigation panel
        final MJPanel navPanel = new MJPanel(new GridBagLayout());
        add(navPanel, BorderLayout.CENTER);

        // Add components to the navPanel
        final GridBagConstraints gbc = new GridBagConstraints();
        // Grid plan: column 0 holds the image spanning three rows; in columns 1 and 2, row 0 holds
        // the prompt, row 1 holds the field (stretching) and the Browse button, and row 2 holds
        // bottomPanel.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(SPACE, SPACE, 0, 0);
        navPanel.add(imageLabel, gbc);

        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(SPACE, SPACE, 0, SPACE);
        gbc.anchor = GridBagConstraints.EAST;
        navPanel.add(productLabel, gbc);

        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.gridwidth = 1;
        navPanel.add(fDestinationField, gbc);

        gbc.gridx = 2;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(SPACE, 0, 0, SPACE);
        navPanel.add(browseButton, gbc);

        // Gets weighty 1.0 and fill BOTH so it absorbs all the remaining vertical space below the
        // destination row.
        bottomPanel = new MJPanel(null);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weighty = 1.0;
        gbc.gridwidth  = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        navPanel.add(bottomPanel, gbc);

    // Create the components navigation order
        focusTraversalPolicy.setComponentAfter(fDestinationField, browseButton);

        // These pairs cover only the fixed controls. activatePanel adds a browse-to-back link in
        // typical mode, and in custom mode it clears the policy and rebuilds the order around the
        // table.
        focusTraversalPolicy.setComponentAfter(backButton, nextButton);
        focusTraversalPolicy.setComponentAfter(cancelButton, helpButton);

    // set default components and title bar
        setDefaults(nextButton, fDestinationField, myRes.getString("directory.title"));
    }

    /**
     * This method creates the list of products that can be installed.
     *
     * @return MJPanel
     */
    private MJPanel createProductListPanel()
    {
        // Called from activatePanel on every showing, so a new table and panel are built each
        // time.
        final String listTitle = myRes.getString("product.enum4");

        // FillList returns a freshly built table. The key, mouse and model listeners are attached
        // to this new instance, so the previous table and its listeners are dropped along with the
        // old panel.
        productList = (displayArray.getInstance()).FillList();
    productList.addKeyListener(new ProductKeyListener());
    productList.addMouseListener(new ProductMouseListener());
    productList.getModel().addTableModelListener(new ProductTableModelListener());
        productList.setName(myRes.getString("products.list"));

        final InstallerScrollPane productScrollPane = new InstallerScrollPane(productList);
        productScrollPane.getViewport().setBackground(Color.white);
        productScrollPane.setBackground(Color.white);

        // Replace the scroll pane's default wheel listeners with the product table's own.
        final MouseWheelListener[] wheelListeners = productScrollPane.getMouseWheelListeners();

        // getMouseWheelListeners returns an array, so removing listeners inside this loop does not
        // disturb the iteration.
        for ( int i = 0; i < wheelListeners.length; i++)
        {
            productScrollPane.removeMouseWheelListener(wheelListeners[i]);
        }
        productScrollPane.addMouseWheelListener(new ProductTableMouseWheelListener());

        final MJPanel listPanel = new MJPanel(null);
        final TitledBorder title = BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), listTitle);
        title.setTitleFont(this.getFont());
        listPanel.setBorder(title);
        listPanel.add(productScrollPane);
        // listPanel has a null layout, so the scroll pane needs explicit bounds. It starts at y
        // 20, below the titled border, and with height 150 it ends at y 170, which is exactly
        // where activatePanel places spacePanel in custom mode (170 + 34 = 204, inside the
        // 215-high panel).
        productScrollPane.setBounds(sizeConverter.getSize(14),
                                    sizeConverter.getSize(20),
                      sizeConverter.getSize(345),
                                    sizeConverter.getSize(150));

        return listPanel;
    }

    /**
     * This method is used to show this card panel twards the front of the
     * card pack. The product selection panel has two different GUIs.
     * one for custom installs, the other for typical installs.
     */
    void activatePanel()
    {

    // Rebuilt on every activation so the table reflects the current contents of displayArray, even
    // in typical mode where the list itself is not shown.
    productListPanel = this.createProductListPanel();

        // Typical install or update: only the space panel is shown.
        if (util.isTypical() || util.getUpdate())
        {
            // Clearing first means repeated activations never stack old children, whichever mode
            // ran before.
            bottomPanel.removeAll();
            bottomPanel.add(spacePanel);
        spacePanel.setBounds(sizeConverter.getSize(10),
                     sizeConverter.getSize(10),
                     sizeConverter.getSize(375),
                     sizeConverter.getSize(35));
        spacePanel.setBorder(BorderFactory.createEtchedBorder());

            // With no table on screen, focus moves from Browse straight to Back.
            focusTraversalPolicy.setComponentAfter(browseButton, backButton);
        }
        else
        {
            bottomPanel.removeAll();
        // Moving spacePanel into the list panel takes it out of any earlier parent. Its border is
        // dropped here because it sits inside the list panel's titled border.
        productListPanel.add(spacePanel);
        spacePanel.setBounds(sizeConverter.getSize(4),
                     sizeConverter.getSize(170),
                     sizeConverter.getSize(365),
                     sizeConverter.getSize(34));
            spacePanel.setBorder(null);

            bottomPanel.add(productListPanel);
            productListPanel.setBounds(sizeConverter.getSize(10),
                           sizeConverter.getSize(10),
                                       sizeConverter.getSize(375),
                                       sizeConverter.getSize(215));
            // Create the components navigation order

            focusTraversalPolicy.clear();

            // The order is rebuilt from scratch for custom mode: field to Browse, table to Back,
            // Next to Cancel, and Help appended last.
            focusTraversalPolicy.setComponentAfter(fDestinationField, browseButton);
            focusTraversalPolicy.setComponentAfter(productList, backButton);
            focusTraversalPolicy.setComponentAfter(nextButton, cancelButton);
            focusTraversalPolicy.addComponent(helpButton);
        }

        // Brings the field back in line with the stored path, which the Browse action and the key
        // listener also write.
        fDestinationField.setText(util.getDestinationPath());

        String titleText;
        // Only a typical install gets the directory title. An update that is not typical uses the
        // product title, even though it shows the space-only view.
        if (util.isTypical())
        {
            titleText = myRes.getString("directory.title");
        }
        else
        {
            titleText = myRes.getString("product.title");
        }

        setDefaults(nextButton, fDestinationField, titleText);

        // Both labels are refreshed before their text is read just below, so the accessible name
        // carries current values.
        resetAvailSpace();
        resetSpaceRequired();

        final Object[] arg1 = new Object[1];
        arg1[0] = fAvailableLabel.getText();
        final Object[] arg2 = new Object[1];
        arg2[0] = fProductSpaceLabel.getText();

        // Each space message is formatted with the label text as its argument. For example, if
        // fAvailableLabel reads "1200 M", the available-space sentence contains "1200 M", and the
        // three parts are joined with ". ".
        fDialog.getAccessibleContext().setAccessibleName(myRes.getString("product.accessible") +
                ". " + new MessageFormat(myRes.getString("product.spaceavail")).format(arg1) +
                ". " + new MessageFormat(myRes.getString("product.spaceproduct")).format(arg2));

        // The card is brought to the front only after its contents, focus order and labels are
        // ready.
        InstallerCardPanel.getInstance().selectPanel(this);
    }

    /**
     * Changes only the visible text. It does not update util's path or either space label.
     */
    static void setDestination(final String stat)
    {
        fDestinationField.setText(stat);
    }

    /**
     * If they change the Destination Path, then we must change
     * the amount of space required and available
     **/
    private static void resetSpaceRequired()
    {
        // The total comes from displayArray, whose item selections are kept in step with the table
        // by ProductTableModelListener.
        final long spaceRequired = (displayArray.getInstance()).getSpaceRequired();
        fProductSpaceLabel.setText(spaceRequired + " M");
    }

    /**
     * Queries the free space of the stored destination path, so util's path must already be set,
     * as in the Browse handler.
     */
    static void resetAvailSpace()
    {
        final String stat = (util.getFreeSpace(util.getDestinationPath())) + " M";
        fAvailableLabel.setText(stat);
    }

    /**
     * Overload that takes an already measured value, so the key listener can avoid a second
     * free-space query.
     */
    private static void resetAvailSpace(final long stat)
    {
        fAvailableLabel.setText(stat + " M");
    }

    public MJButton getNextButton()
    {
        return nextButton;
    }

    /**
     * This class handles the actions of all the buttons.
     *
     */
    private static final class ButtonListener implements ActionListener
    {
        /**
         * Dispatches on the action command. An unknown command matches no branch and does nothing.
         */
        public void actionPerformed(final ActionEvent ae)
        {
            final String cmd = ae.getActionCommand();

             // The checker's return value is discarded. The update screen text is read on every
             // press, but only the Back branch uses it.
             util.getWebUpdateChecker();
             final String updateScreenText = UpdateCheck.getWebUpdateScreenText();

            // Cancel
            if (cmd.equals("cancel"))
            {
                Installer.doQuit();
            }

            // Help
            else if (cmd.equals("help"))
            {
            // The help page depends on the license type and is built by appending a
            // resource-relative name to the source path.
            if (licenseUtil.isIndividual())
            {
                goToURL(util.getSourcePath() + myRes.getString("help.product"));
            }
            else
            {
                goToURL(util.getSourcePath() + myRes.getString("help.product.conc"));
            }
            }

            // Back
            else if (cmd.equals("back"))
            {
                // Back target: an update returns to the license agreement; otherwise the web
                // update panel is shown when there is update screen text, and if not, the
                // typical/custom chooser.
                if ( util.getUpdate() )
                {
                    LicenseAgreementPanel.getInstance().activatePanel();
                }
                else if ( updateScreenText != "" )
                {
                    WebUpdatePanel.getInstance();
                    WebUpdatePanel.activatePanel(updateScreenText);
                }
                else
                {
                    TypicalCustomPanel.getInstance().activatePanel();
                }
            }

            // Next
            else if (cmd.equals("next"))
            {
                // When input checks pass, routing is: license manager selected in a non-typical
                // install goes to the license service panel, a typical or update install goes to
                // confirmation, and any other custom install goes to options. Each forward move is
                // followed by doSilentInstall.
                if (checkProductInput())
                {
                    // Checked before the update flag, so a non-typical update with the license
                    // manager selected also goes to the license service panel.
                    if ((displayArray.getInstance()).isLicenseManagerSelected() && !util.isTypical())
                    {
                        // Check dependencies
                        if (checkDependencies())
                        {
                            LicenseServicePanel.getInstance().activatePanel();
                            Installer.doSilentInstall();
                        }
                        else
                        {
                            // In a non-interactive run that is not waiting, a failed check ends
                            // the run with doneNow, because no user is present to correct the
                            // input.
                            if ( !util.isInteractive() && !util.getWait() )
                            {
                                Installer.doneNow();
                            }
                        }
                    }
                    else if (util.isTypical() || util.getUpdate())
                    {
                        // A typical install runs the dependency check before confirmation, but an
                        // update goes to confirmation without it.
                        if (!util.getUpdate())
                        {
                            if (checkDependencies())
                            {
                                ConfirmationPanel.getInstance().activatePanel();
                                Installer.doSilentInstall();
                            }
                        }
                        else
                        {
                            ConfirmationPanel.getInstance().activatePanel();
                            Installer.doSilentInstall();
                        }
                    }
                    else
                    {
                        if (checkDependencies())
                         {
                            OptionsPanel.getInstance().activatePanel();
                        Installer.doSilentInstall();
                    }
                        else
                        {
                            if ( !util.isInteractive() && !util.getWait() )
                            {
                                Installer.doneNow();
                            }
                        }
                    }
                }
                else
                {
                    if ( !util.isInteractive() && !util.getWait() )
                    {
                        Installer.doneNow();
                    }
                }
            }

            // Browse
            else if (cmd.equals("browse"))
            {
                // Walks up to the nearest existing ancestor. For example, C:\A\B, where only C:\
                // exists, becomes C:\A and then C:\. If no ancestor exists the loop ends at null,
                // and JFileChooser then opens the user's default directory.
                File path = new File(util.getDestinationPath());
                while (path != null && !path.exists())
                 {
                    path = path.getParentFile();
            }
                final JFileChooser fileChooser = new JFileChooser(path);

                fileChooser.setDialogTitle(myRes.getString("product.browse.title"));
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                // Show dialog, wait for response
                final int returnValue = fileChooser.showDialog( fDialog,
                    myRes.getString("product.browse.button"));

                // The path is stored first, so the field, the installed list reset and both space
                // labels all work from the newly chosen directory.
                if (returnValue == JFileChooser.APPROVE_OPTION)
                {
                    final File directory = fileChooser.getSelectedFile();
                    util.setDestinationPath(directory.getAbsolutePath());
                    setDestination(util.getDestinationPath());
                    Installer.resetInstalledList();
                    resetAvailSpace();
                    resetSpaceRequired();
                }
            }
        }

        /**
         * When util reports that dependency checking is off, this returns true and the
         * displayArray check is skipped.
         */
        private static boolean checkDependencies()
        {
           if (util.checkDependencies())
           {
               return (displayArray.getInstance()).checkDependencies();
           }

           return true;
        }

        /**
         * checkProductInput verifies all input pertaining to
         * the products screen.
         **/
        private static boolean checkProductInput()
        {
            // exists holds the final answer. Blocking errors return false at once, while a failed
            // space or update check only clears exists, so the steps after it still run.
            boolean exists = true;
        displayItem index;
        boolean extendedMath = false;

        displayArray.getInstance();
        final ArrayList itemArray = new ArrayList();

        // getSelectedIndex returns null after the last selected item, which ends the collection
        // loop.
        for (int i = 0; (index = displayArray.getSelectedIndex(i)) != null; i++)
        {
            itemArray.add(index);
        }


            // Every pair of selected items is compared by name, ignoring case. For example, "Foo"
            // and "foo" both selected raise the multiple-install error naming "Foo", the earlier
            // item's name, and Next is blocked.
            for (int i = 0; i < itemArray.size(); i++)
            {
                final displayItem item_i = (displayItem) itemArray.get(i);

                // The flag is used later to skip the overwrite check for the toolbox it
                // supersedes.
                if (item_i.getName().equalsIgnoreCase("Extended Symbolic Math") &&
                    item_i.isSelected())
                {
                    extendedMath = true;
                }

                for (int j = i + 1; j < itemArray.size(); j++)
                {
                    final displayItem item_j = (displayItem) itemArray.get(j);

                    if (item_i.getName().equalsIgnoreCase(item_j.getName()) &&
                        item_i.isSelected() && item_j.isSelected())
                    {
                        final Object elem = item_i.getName();
                        final Object[] arg = new Object[1];
                        arg[0] = elem;
                        MessageBox.errorAlert(myRes.getString("install.error.title"),
                                                         new MessageFormat(myRes.getString("install.multiple")).format(arg),
                                                         99);
                        return false;
                    }
                }
            }

            // Besides validating the path, checkDestination may create the destination and temp
            // directories, or delete files in the temp directory.
            if (!checkDestination())
            {
                return false;
            }

                // The same overwrite message is fetched once and passed to every item's
                // CheckOverwrite call.
                final String OverwriteMessage = displayArray.getOverwriteMessage();

                // If this is not the MATLAB update we may care about the following checks
                if (!util.getUpdate())
                {
                    // Reject if MATLAB exists in the destination but is not in the installed list
                        if (!Installer.getInstalledList().isInProductList("MATLAB") &&
                            new File(util.getDestinationPath() + "bin\\win32\\matlab.exe").exists())
                        {
                            // Reached when the destination already holds the base product's
                            // executable under bin\win32 but the installed list does not record
                            // that product. Input is then rejected.
                            MessageBox.errorAlert(myRes.getString("install.error.title"),
                                                             myRes.getString("install.error"),
                                                             99);
                            return false;
                        }

                // Cleared just before the per-item overwrite checks run.
                util.setOverwriteAll(false);

                // Walks the selection again through getSelectedIndex rather than itemArray. The
                // first item whose CheckOverwrite returns false stops the whole check.
                for (int i = 0; (index = displayArray.getSelectedIndex(i)) != null; i++)
                {
                    // Skip Symbolic Math Toolbox when Extended Symbolic Math is selected.
                    if (extendedMath)
                    {
                        if (index.getName().
                            equalsIgnoreCase("Symbolic Math Toolbox"))
                        {
                            continue;
                        }
                    }

                    exists = index.CheckOverwrite(OverwriteMessage);
                    if (!exists)
                    {
                        return false;
                    }
                }

                }

            // If only License Manager is selected then turn off shortcuts
            if ((displayArray.getInstance()).onlyLicenseManager())
            {
                // When the license manager is the only selection, all three shortcut kinds are
                // turned off.
                util.setDesktopShortcut(false);
                util.setStartMenuShortcuts(false);
                util.setMLRootShortcut(false);
            }

            // check to see that at least one product is selected
            if (displayArray.nbrToOverwrite() == 0)
            {
                // A zero count from nbrToOverwrite blocks Next with the selection alert, and it is
                // tested after the overwrite prompts have run.
                MessageBox.errorAlert(myRes.getString("selectalert.title"),
                                                    myRes.getString("selectalert.message"),
                                                    99);
                return false;
            }

            if (!util.getUpdate())
            {
                   // A space failure clears the result but does not return, so whether the base
                   // product already exists is still recorded.
                   if (!checkSpace())
                   {
                       exists = false;
                   }
                   util.setMLAlreadyExists(util.checkMatlabExists());
               }
            else
            {
                 // This is the MATLAB Update.  We need to make sure that base
                // MATLAB exists in the destination directory.
                final boolean matlabDirExists = new File(util.getDestinationPath() + "bin\\win32\\matlab.exe").exists();

                // An update needs the base executable to be present in the destination, otherwise
                // it is rejected with its own alert.
                if (matlabDirExists == false)
                {
                MessageBox.errorAlert(myRes.getString("selectmatlab.nomatlabtoupdate.title"),
                                                    myRes.getString("selectmatlab.nomatlabtoupdate.msg"),
                                                    99);
                    exists = false;
                }
            }

            return exists;
        }

        /**
         * Checks that there is enough disk space for the selected products.
         * If MATLAB already exists and the install is interactive, the user
         * may choose to continue anyway.
         */
        static boolean checkSpace()
        {

              // Both values are in megabytes, the same unit shown in the labels.
              final long spaceRequired = (displayArray.getInstance()).getSpaceRequired(); // in m bytes
              final long freeSpace = util.getFreeSpace(util.getDestinationPath());
              boolean valid = true;
            // A free-space value of zero or less skips the comparison, so valid stays true.
            if (freeSpace > 0)
            {
                // Equal values also count as too little space. For example, required 1200 and free
                // 1200 gives 1200 >= 1200, which leads to the prompt or the error.
                if (spaceRequired >= freeSpace)
                {
                    if (util.checkMatlabExists() && util.isInteractive())
                    {
                            // Only here can the user override the shortage: a reply of 0
                            // continues, and any other reply rejects the input.
                            final MessageBox fBox = MessageBox.questionAlert(myRes.getString("installspace.title"),
                                                                            myRes.getString("installspace.question"),
                                                                             0);
                            if (fBox.getReply() == 0)
                            {
                                valid = true;
                            }
                            else
                            {
                                valid = false;
                            }
                    }
                    else
                    {
                        MessageBox.errorAlert(myRes.getString("installspace.title"),
                                                         myRes.getString("installspace.message"),
                                                         99);
                        valid = false;
                    }
                }
            }
            final Object[] arg1 = new Object[1];
            // Boxed so MessageFormat can substitute the numbers into the debug messages, which are
            // logged whether or not the check passed.
            arg1[0] = new Long(spaceRequired);
            final Object[] arg2 = new Object[1];
            arg2[0] = new Long(freeSpace);

            util.debugLevelTwo(new MessageFormat(myRes.getString("product.spaceproduct")).format(arg1));
            util.debugLevelTwo(new MessageFormat(myRes.getString("product.spaceavail")).format(arg2));

            return valid;
        }

        /**
         * This method verifies that the install screen destination field
         * is a valid directory that the install can create.
         *
         */
        static boolean checkDestination()
        {
            // newDir and currentDir name the same string. The lower-case copy below makes the
            // private-folder tests ignore case.
            final String newDir = util.getDestinationPath();
            final String currentDir = newDir;

            final String currentDirLowerCase = currentDir.toLowerCase();

            final File testDir = new File(newDir);

            // Check if the path contains any non-English characters
            for( int i = 0; i < newDir.length(); i++)
            {
                // The first character that util flags as non-English rejects the whole path.
                if( util.isNonEnglishCharacter(newDir.charAt(i)))
                {
                    MessageBox.errorAlert(myRes.getString("directory.title"),
                    myRes.getString("directory.nonenglish"),
                    99);
                    return false;
                }
            }

            // Rejects any "@" and any "\private" folder at the end or in the middle of the path.
            // For example, C:\Tools\Private lowercases to end with \private and is rejected, while
            // C:\privateer matches neither test and passes.
            if(newDir.indexOf("@") > -1 ||
               currentDirLowerCase.endsWith("\\private") ||
               currentDirLowerCase.indexOf("\\private\\") > -1)
            {
                MessageBox.errorAlert(myRes.getString("directory.title"),
                                                 myRes.getString("directory.invalid"),
                                                 99);
                return false;
            }

            // Check validity of the path - it must contain a drive letter (":") or UNC prefix ("\\").
            final String root = getRoot(newDir);

            // A root that getRoot cannot extract, or that is not an existing directory, falls
            // through to the hard-coded invalid-directory alert at the end.
            if ( root != null && new File(root).isDirectory() )
            {
                // check the directory existance, creating it if necessary
                if( ! testDir.exists() )
                {
                    final Object[] elements = new Object[1];
                    elements[0] = newDir;
                    final Object[] obj = elements;

                        int button = 0;
                    // A non-interactive run leaves button at 0 and creates the directory without
                    // asking. A reply of 1 in the interactive prompt cancels.
                    if ( util.isInteractive() )
                    {
                        button = MessageBox.questionAlert(myRes.getString("directory.title"),
                                                                     new MessageFormat(myRes.getString("directory.create")).format(obj),
                                                                     0).getReply();
                    }

                        if ( button == 1 )
                        {
                            return false;
                        }
                                    boolean success;
                                    try
                                    {
                            // A false return or an exception from mkdirs both report
                            // directory.failed with the path and reject the input.
                            success = testDir.mkdirs();
                                    }
                                    catch ( Exception e )
                                    {
                                        success = false;
                                        MessageBox.exception(e);
                                    }
                                    if ( !success )
                            {
                            MessageBox.errorAlert(myRes.getString("directory.title"),
                                    myRes.getString("directory.failed") + " " + newDir,
                                    99);
                                        return false;
                                    }
                            }
                // Check that you can create a file in this directory
                            final File rotfFile = new File(util.getTempDir());
                            // A missing temp directory is created. If it already exists, its *.enc
                            // files are deleted instead.
                            if (!rotfFile.exists())
                            {
                                boolean success;
                                try
                                {
                                    success = rotfFile.mkdirs();
                                }
                                catch ( Exception e )
                                {
                                    success = false;
                                    MessageBox.exception(e);
                                }
                                if ( !success )
                                {
                                    final Object[] obj = new Object[1];
                                    obj[0] = newDir;
                                    MessageBox.errorAlert(myRes.getString("directory.title"),
                                        new MessageFormat(myRes.getString("directory.access")).format(obj),
                                        99);
                                    // The access error names the destination directory, not the
                                    // temp path that failed to be created.
                                    return false;
                                }
                            }
                            else
                            {
                        util.DeleteFiles(rotfFile, "*.enc");
                            }
                // Reached only after the root, the destination directory and the temp directory
                // steps have all succeeded.
                return true;
            }
            // This message is not taken from the resource bundle.
            MessageBox.errorAlert("Invalid Directory", "The directory must be an absolute path to a valid drive.",
                    99);
            return false;
        }
    }

    /**
     * Returns the drive or UNC share prefix, or null. For example, "C:\foo" gives "C:",
     * "\\srv\share\dir" gives "\\srv\share\", and "\\srv\share" with no further backslash gives
     * null. Any string of two characters or fewer, such as "C:", also gives null.
     */
    private static String getRoot(final String directory)
    {
        String result = null;

    if ( directory.length() > 2 )
    {
        if ( directory.charAt(1) == ':' )
        {
        result = directory.substring(0, 2);
        }
        else if ( directory.substring(0, 1).equalsIgnoreCase("\\") )
        {
        // Searching from index 2 skips the two leading backslashes, so begin lands after the
        // server name and end after the share name. In "\\srv\share\dir", begin is 5 and end is
        // 11, so the result is the first 12 characters.
        final int begin = directory.indexOf("\\", 2);
        if ( begin != -1 )
        {
            final int end = directory.indexOf("\\", begin + 1);
            if (end != -1)
            {
            result = directory.substring(0, end + 1);
        }
        }
        }
    }

        return result;
    }

    /**
     * This class updates the destination path and the space labels
     * when you type text in the textfield.
     */
    private static final class DestFieldListener extends MouseAdapter implements KeyListener
    {
        /**
         * Caches the last free-space value shown, so the label is rewritten only when it changes.
         * The initial -1 forces the first update.
         */
        long fPreviousSpace = -1;

        public void mousePressed( final MouseEvent e ) {}
        public void mouseReleased( final MouseEvent e ) {}
        public void keyTyped( final KeyEvent e ) {}
        public void keyPressed( final KeyEvent e ) {}

        /**
         * Runs on every key release, including arrow and modifier keys, and copies the raw field
         * text into util's path each time.
         */
        public void keyReleased( final KeyEvent e )
        {
            // Update the path.
            util.setDestinationPath( fDestinationField.getText() );

            final String directory = util.getDestinationPath();

            final String root = getRoot(directory);

            // Only a path with a usable root invalidates the installed list and triggers a
            // free-space query.
            if ( root != null )
            {
            // Invalidate the installed list.
                Installer.resetInstalledList();
                resetSpaceRequired();

            // Update free space info.
            final long freeSpace = util.getFreeSpace( directory );

            if ( freeSpace != fPreviousSpace )
            {
                resetAvailSpace(freeSpace);
                fPreviousSpace = freeSpace;
            }
            }
            else
            {
                // A path without a usable root shows "0 M" and sets the cache to 0, so a later
                // valid path reporting free space triggers an update.
                fPreviousSpace = 0;
                resetAvailSpace(0);
        }

        }
    }

    private final static class ProductKeyListener extends KeyAdapter
    {
        /**
         * Invoked when a key has been pressed.
         * 
         * This method helps to support toggling of the product selections by pressing the spacebar.
         * 
         */
        public final void keyPressed(final KeyEvent e)
        {
            // rowoffset is the table's selected row, and column 0 holds each product's Boolean
            // selection state.
            final int keyCode = e.getKeyCode();
            final InstallerTable table = (InstallerTable)e.getSource();
            final int rowoffset = table.getSelectedRow();

            if ( keyCode == KeyEvent.VK_SPACE )
            {
                final Boolean selected = (Boolean)table.getValueAt(rowoffset, 0);
                try
                { 
                    // setValueAt fires a model event, so ProductTableModelListener copies the new
                    // state into displayArray and refreshes the required space.
                    table.setValueAt(new Boolean( !selected.booleanValue()), rowoffset, 0);
                }
                catch ( Exception exc )
                {
                    MessageBox.exception(exc);
                }
                e.consume();
            }
            else if ( keyCode == KeyEvent.VK_TAB )
            {
                  e.consume();
                  // Tab is consumed and focus goes to whatever the panel's policy places after the
                  // table, which in custom mode is the Back button.
                  ProductSelectionPanel.getInstance().focusTraversalPolicy.getComponentAfter(fDialog, table).requestFocus();
            }
            // Prevent typing which can cause selection changes
            else if ( keyCode == KeyEvent.VK_LEFT ||
                    keyCode == KeyEvent.VK_RIGHT )
            {
                  e.consume();
            }
                else if ( keyCode == KeyEvent.VK_ENTER )
                {
                    e.consume();
                    // Enter inside the table acts as pressing Next.
                    nextButton.doClick();
                }
            else if ( keyCode == KeyEvent.VK_A && e.isControlDown() )
            {
                // The first pass stops as soon as both a checked and an unchecked row have been
                // seen. A mixed table becomes all checked, and a uniform one is flipped. For
                // example, [T,F,T] becomes all T, [T,T] becomes all F, and [F,F] becomes all T.
                final int rows = table.getRowCount();
                boolean foundTrue = false;
                boolean foundFalse = false;
                for ( int i= 0; i < rows; i++)
                {
                    if (foundTrue && foundFalse)
                    {
                        break;
                    }
                    else
                    {
                        final boolean thisValue = ((Boolean)table.getValueAt(i, 0)).booleanValue();
                        if ( !foundTrue && thisValue == true )
                        {
                            foundTrue = true;
                        }
                        else if ( !foundFalse && thisValue == false )
                        {
                            foundFalse = true;
                        }
                    }
                }

                for ( int i = 0; i < rows; i++)
                {
                final Boolean selected = (Boolean)table.getValueAt(i, 0);
                    if ( foundTrue && foundFalse )
                    {
                        table.setValueAt(new Boolean(true), i, 0);
                    }
                    else
                    {
                        table.setValueAt(new Boolean( !selected.booleanValue() ), i, 0);
                    }
                }
            }
        }
    }

    private final static class ProductMouseListener extends MouseAdapter
    {
        /**
         * Records the cell under the press so mouseReleased can tell whether the press and release
         * landed on the same row.
         */
        private int pressedRow =  0;
        private int pressedColumn = 0;

        public void mousePressed(final MouseEvent event)
        {
            final InstallerTable table = (InstallerTable)event.getSource();

            final Point e = new Point(event.getX(), event.getY());
            pressedRow = table.rowAtPoint(e);
            pressedColumn = table.columnAtPoint(e);
        }

        public void mouseReleased(final MouseEvent event)
        {
            final InstallerTable table = (InstallerTable)event.getSource();
            final Point e = new Point(event.getX(), event.getY());
            final int releasedRow = table.rowAtPoint(e);
            final int releasedColumn = table.columnAtPoint(e);

                    // If the mouse was pressed and then released over the same row (i.e., drag did not
                    // result in a new row being selected) and in a column other than the
                    // selection column (column 0)
            if ( releasedRow == pressedRow && releasedColumn > 0 )
            {
                final Boolean state = (Boolean)table.getValueAt(releasedRow, 0);
                // Toggling needs both the press and the release outside column 0, so clicks in the
                // selection column are not toggled here.
                if ( pressedColumn > 0 )
        {
                    // The Boolean is unboxed for the negation and the result is autoboxed. The
                    // model change then reaches ProductTableModelListener.
                    table.setValueAt(!state, releasedRow, 0);
                }
            }
        }
    }

    private final static class ProductTableModelListener implements TableModelListener
    {
        // This method is called whenever a cell in the table changes.
        public void tableChanged( final TableModelEvent e)
        {
            // Whole-row or structural events report TableModelEvent.ALL_COLUMNS (-1) as the
            // column, so they are ignored here.
            final int col = e.getColumn();
            if ( col == 0 )
            {
                final int row = e.getFirstRow();
                // Only the event's first row is read, and the value comes from the current
                // productList, the table built by the latest activation.
                final boolean state = ((Boolean)productList.getValueAt(row, col)).booleanValue();
        (displayArray.getInstance()).getItemAtRow(row).setSelection(state);
        // The row's state is copied into the matching displayArray item before the total is
        // recomputed, so the label reflects the change.
        resetSpaceRequired();
            }
        }
    }
}
