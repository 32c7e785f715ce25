/*
 * Runs one installer step as a single shared panel. The user picks a destination folder here and,
 * on custom installs, ticks products in a checkbox table; labels show free disk space and the
 * space the selection needs. activatePanel rebuilds the lower area each time the panel is shown:
 * typical and update installs get only the space summary, while other installs get a freshly built
 * product table with the summary placed inside its border. Key releases in the path field and the
 * browse dialog store the path in util, reset the installed list and refresh both labels; table
 * clicks and the space key flip a row's selection in displayArray and refresh the required-space
 * label. Next runs a chain of checks before choosing the following panel, and the widgets are
 * static so the static listener classes can reach them.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This panel provides a table of checkbox selections for the
 * various MATLAB products, asks for a destination directory and
 * provides a product browse button. Tells remaining disk
 * space and how much space is needed to install the selected
 * products.
 */
public final class ProductSelectionPanel extends InstallerPanel {
    /**
     * Created lazily by getInstance; because the constructor is private, every caller gets this
     * one panel.
     */
    private static ProductSelectionPanel ourInstance = null;

    /**
     * Static so setDestination, getDestination and the static listener classes can reach the path
     * text without a panel reference; 30 is the column count that sets its preferred width.
     */
    private static final MJTextField fDestinationField = new MJTextField(30);
    /**
     * Text is computed once, at class load, from util's path at that moment; resetAvailSpace
     * replaces it later with a number followed by " M".
     */
    private static final InstallerTextLabel fAvailableLabel =
        new InstallerTextLabel(util.getFreeSpace(util.getDestinationPath()) + " M");
    /**
     * Also set once at class load; resetSpaceRequired rewrites it whenever the selection or the
     * path changes.
     */
    private static final InstallerTextLabel fProductSpaceLabel =
        new InstallerTextLabel(displayArray.getInstance().getSpaceRequired() + " M");
    /**
     * Holds the two caption and value pairs. activatePanel adds it either to bottomPanel or to the
     * product list panel, and Swing's add removes it from its previous parent, so it appears in
     * only one place at a time.
     */
    private static final MJPanel spacePanel = new MJPanel(new GridBagLayout());
    /**
     * Assigned in activatePanel from createProductListPanel's return value on non-typical,
     * non-update installs; typical installs leave it as it was.
     */
    private static MJPanel productListPanel;
    /**
     * Static so ProductKeyListener can route Enter to nextButton.doClick and getNextButton can
     * return the same button.
     */
    private static final MJButton backButton   =
        new MJButton(myRes.getString("button.back"));
    private static final MJButton browseButton =
        new MJButton(myRes.getString("button.browse"));
    private static final MJButton nextButton   =
        new MJButton(myRes.getString("button.next"));


    /**
     * Synchronized so two threads that both see null cannot each construct a panel.
     */
    public static synchronized ProductSelectionPanel getInstance() {
        if (ourInstance == null) {
            ourInstance = new ProductSelectionPanel();
        }
        return ourInstance;
    }

    /**
     * Builds the fixed layout once: the button row at the south, and a GridBag grid in the centre.
     * The image spans three rows on the left, with the caption, then the path field and browse
     * button, then an empty bottomPanel that activatePanel fills on each showing.
     */
    private ProductSelectionPanel() {
        super(myRes.getString("products"));
        setLayout(new BorderLayout());

        // Setup button actions
        ButtonListener aButtonListener = new ButtonListener();

        MJLabel imageLabel = createImage();
        // Each action command must equal a string tested in ButtonListener.actionPerformed; a
        // button whose command matches none of them does nothing when pressed.
        backButton.setActionCommand("back");
        backButton.addActionListener(aButtonListener);
        backButton.setName(myRes.getString("products.back"));

        nextButton.setName(myRes.getString("products.next"));
        nextButton.setActionCommand("next");
        nextButton.addActionListener(aButtonListener);

        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(aButtonListener);
        cancelButton.setName(myRes.getString("products.cancel"));

        MJButton helpButton = new MJButton(myRes.getString("button.help"));
        helpButton.setActionCommand("help");
        helpButton.addActionListener(aButtonListener);
        helpButton.setName(myRes.getString("products.help"));

        MJLabel spaceAvailLabel =
                new MJLabel(myRes.getString("product.spaceavail"));
        MJLabel spaceProductLabel =
                new MJLabel(myRes.getString("product.spaceproduct"));

        // Every add keeps the default RELATIVE grid position, so the four components fall into one
        // row from left to right; weightx 1 on the two value labels gives them the spare width
        // while the captions keep their natural size.
        GridBagConstraints cs = new GridBagConstraints();
        cs.anchor = GridBagConstraints.WEST;
        cs.fill = GridBagConstraints.HORIZONTAL;
        // Only the first caption gets a left inset; the next three components get only a right
        // inset, which puts a SPACE gap between neighbours.
        cs.insets = new Insets(0, SPACE, 0, SPACE);
        spacePanel.add(spaceAvailLabel, cs);
        cs.weightx = 1;
        cs.insets = new Insets(0, 0, 0, SPACE);
        spacePanel.add(fAvailableLabel, cs);
        cs.weightx = 0;
        spacePanel.add(spaceProductLabel, cs);
        cs.weightx = 1;
        cs.anchor = GridBagConstraints.EAST;
        spacePanel.add(fProductSpaceLabel, cs);


        InstallerTextLabel enum1 = new InstallerTextLabel(myRes.getString("product.enum1"));
        enum1.setFont(boldFont);
        DestFieldListener aFieldListener = new DestFieldListener();
        // Shows util's path at build time; activatePanel sets it again from util each time the
        // panel is shown.
        fDestinationField.setText(util.getDestinationPath());
        fDestinationField.setName(myRes.getString("products.destination"));
        fDestinationField.setMargin(TEXTFIELD_INSETS);
        // Only key events are registered here; every key release runs the path update in
        // DestFieldListener.keyReleased.
        fDestinationField.addKeyListener(aFieldListener);

        browseButton.setActionCommand("browse");
        browseButton.addActionListener(aButtonListener);
        browseButton.setName(myRes.getString("products.browse"));


        // Joins the label texts as they are at construction, so later updates to the two value
        // labels do not change this accessible name.
        getAccessibleContext().setAccessibleName(
            myRes.getString("product.accessible") + spaceAvailLabel.getText() +
            fAvailableLabel.getText() + spaceProductLabel.getText() +
            fProductSpaceLabel.getText());
        backButton.getAccessibleContext().setAccessibleName(
            myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        fDestinationField.getAccessibleContext().setAccessibleName(enum1.getText());
        browseButton.getAccessibleContext().setAccessibleName(myRes.getString("button.browse.accessible"));

        // Add and Layout everything
        add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);

        MJPanel aProductPanel = new MJPanel(new GridBagLayout());
        add(aProductPanel, BorderLayout.CENTER);

        // Column 0 holds the image, spanning rows 0 to 2 with no horizontal weight, so it keeps
        // its width while the other columns stretch.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 3;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(SPACE, SPACE, 0, 0);
        aProductPanel.add(imageLabel, c);

        // The caption sits in row 0 and spans columns 1 and 2, above both the field and the browse
        // button.
        c.gridx = 1;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.insets = new Insets(SPACE, SPACE, 0, SPACE);
        c.anchor = GridBagConstraints.EAST;
        aProductPanel.add(enum1, c);

        // weightx 1 makes the path field take the width the window gains, while the browse button
        // beside it keeps its size.
        c.gridy = 1;
        c.weightx = 1;
        c.gridwidth = 1;
        aProductPanel.add(fDestinationField, c);

        c.gridx = 2;
        c.weightx = 0;
        // No left inset, so the browse button sits right against the field.
        c.insets = new Insets(SPACE, 0, 0, SPACE);
        aProductPanel.add(browseButton, c);

        // Null layout: whatever activatePanel adds here is placed only by its explicit setBounds
        // call.
        bottomPanel = new MJPanel(null);

        c.gridx = 1;
        c.gridy = 2;
        // weighty 1 and fill BOTH let bottomPanel take all height left in row 2 below the field.
        c.weighty = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        aProductPanel.add(bottomPanel, c);

        // Tab order: destination field to browse, back to next, cancel to help
        focusTraversalPolicy.setComponentAfter(fDestinationField, browseButton);
        // The tab link after browseButton is not set here; activatePanel sets it to the back
        // button or to the product table, depending on install type.
        focusTraversalPolicy.setComponentAfter(backButton, nextButton);
        focusTraversalPolicy.setComponentAfter(cancelButton, helpButton);
        // activatePanel calls this again with a title chosen by install type, so this title only
        // applies until the first activation.
        setDefaults(nextButton, fDestinationField, myRes.getString("directory.title"));
    }

    /**
     * Replaced on every call to createProductListPanel; activatePanel makes it the focus target
     * after the browse button.
     */
    private static InstallerTable productList;
    private MJPanel bottomPanel;

    /**
     * Builds a new table from displayArray on every call, wires the key and mouse listeners that
     * toggle rows, and frames it in a titled, etched panel with absolute bounds.
     */
    private MJPanel createProductListPanel() {
        String listTitle = myRes.getString("product.enum4");
        // FillList supplies the rows, so the checkboxes show displayArray's current selection
        // state each time the table is rebuilt.
        productList = displayArray.getInstance().FillList();
        productList.addKeyListener(new ProductKeyListener());
        productList.addMouseListener(new ProductMouseListener());
        productList.setName(myRes.getString("products.list"));

        InstallerScrollPane scrollPane = new InstallerScrollPane(productList);
        scrollPane.getViewport().setBackground(Color.white);
        scrollPane.setBackground(Color.white);

        // All existing wheel listeners are removed first, so only ProductTableMouseWheelListener
        // reacts to the wheel and no other wheel handling runs alongside it.
        MouseWheelListener[] listeners = scrollPane.getMouseWheelListeners();
        for (int i = 0; i < listeners.length; ++i) {
            scrollPane.removeMouseWheelListener(listeners[i]);
        }
        scrollPane.addMouseWheelListener(new ProductTableMouseWheelListener());

        // This local panel shadows the static field of the same name; activatePanel stores the
        // returned value into the field.
        MJPanel productListPanel = new MJPanel(null);
        Border etched = BorderFactory.createEtchedBorder();
        TitledBorder titled = BorderFactory.createTitledBorder(etched, listTitle);
        titled.setTitleFont(getFont());
        productListPanel.setBorder(titled);
        productListPanel.add(scrollPane);
        // Needed because the panel has a null layout; the raw sizes pass through sizeConverter,
        // giving a scroll area that runs from y 20 to y 170 before scaling.
        scrollPane.setBounds(sizeConverter.getSize(14), sizeConverter.getSize(20),
                             sizeConverter.getSize(345), sizeConverter.getSize(150));

        return productListPanel;
    }
    
    /**
     * Refreshes the path, title and both space labels, picks the lower area's contents by install
     * type, and then asks InstallerCardPanel to show this panel.
     */
    void activatePanel() {
        if (util.isTypical() || util.getUpdate()) {
            // Clearing first keeps repeated activations from stacking old summary or table panels
            // inside bottomPanel.
            bottomPanel.removeAll();
            bottomPanel.add(spacePanel);
            spacePanel.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10), sizeConverter.getSize(375), sizeConverter.getSize(35));
            spacePanel.setBorder(BorderFactory.createEtchedBorder());
            // With no table on screen, Tab from browse goes straight to the back button.
            focusTraversalPolicy.setComponentAfter(browseButton, backButton);
        } else {
            bottomPanel.removeAll();
            // A fresh table is built on every activation, so changes made to displayArray on other
            // panels show up here.
            productListPanel = createProductListPanel();
            // The summary goes below the scroll area: the scroll pane ends at y 170 (20 plus 150),
            // which is where spacePanel starts, both before scaling.
            productListPanel.add(spacePanel);
            spacePanel.setBounds(sizeConverter.getSize(4), sizeConverter.getSize(170), sizeConverter.getSize(365), sizeConverter.getSize(34));
            // No border here, because the list panel's titled border already frames the summary.
            spacePanel.setBorder(null);
            bottomPanel.add(productListPanel);
            // A height of 215 covers the scroll area (20 to 170) and the summary (170 to 204),
            // plus the bottom of the titled border, all before scaling.
            productListPanel.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10), sizeConverter.getSize(375), sizeConverter.getSize(215));
            // Tab from browse moves into the table; ProductKeyListener then handles Tab inside it.
            focusTraversalPolicy.setComponentAfter(browseButton, productList);
        }
        fDestinationField.setText(util.getDestinationPath());
        String directoryTitle = util.isTypical() ? myRes.getString("directory.title") : myRes.getString("product.title");
        setDefaults(nextButton, fDestinationField, directoryTitle);
        // Both labels are recomputed because the path or the selection may have changed while
        // other panels were shown.
        resetAvailSpace();
        resetSpaceRequired();
        InstallerCardPanel.getInstance().selectPanel(this);
    }
 
    private static String getDestination() {
        return fDestinationField.getText();
    }

    static void setDestination(final String destination) {
        fDestinationField.setText(destination);
    }

    /**
     * The value comes from displayArray's current selection; callers run this after every toggle
     * and every path change.
     */
    private static void resetSpaceRequired() {
        long spaceRequired = displayArray.getInstance().getSpaceRequired();
        fProductSpaceLabel.setText(spaceRequired + " M");
    }

    /**
     * Uses the path stored in util, not the field text; callers store the path in util before
     * calling it.
     */
    static void resetAvailSpace() {
        String text = util.getFreeSpace(util.getDestinationPath()) + " M";
        fAvailableLabel.setText(text);
    }

    /**
     * Used by DestFieldListener, which has already computed the free space and avoids asking for
     * it a second time.
     */
    private static void resetAvailSpace(long freeSpaceInM) {
        fAvailableLabel.setText(freeSpaceInM + " M");
    }

    public MJButton getNextButton()
    {
       return nextButton;
    }

    // Inner Classes
    private static final class DestFieldListener extends MouseAdapter implements KeyListener {
        /**
         * Starts at -1, so the first key release writes the label unless getFreeSpace also returns
         * -1; after that, the label is only rewritten when the value changes.
         */
        long fPreviousSpace = -1;
        public void keyTyped(final KeyEvent e) {
        }
        public void keyPressed(final KeyEvent e) {
        }
        /**
         * Runs on release, when the field text already includes the typed key, so every edit
         * updates util, the installed list and both labels.
         */
        public void keyReleased(final KeyEvent e) {

            String destPath = getDestination();

            // Inserts a backslash after a drive letter with no separator: "C:foo" becomes
            // "C:\foo", while "C:" (too short), "C:\foo" and "C:/foo" stay as they are.
            if (destPath.length()>2
                && destPath.charAt(1) == ':'
                && destPath.charAt(2) != '\\'
                && destPath.charAt(2) != '/') {

                destPath = destPath.substring(0, 2) + '\\' + destPath.substring(2);
                setDestination(destPath);
            }

            // The path is stored before resetInstalledList and the space refresh, so both see the
            // new destination.
            util.setDestinationPath(destPath);
            Installer.resetInstalledList();
            resetSpaceRequired();
            long freeSpaceInM = util.getFreeSpace(destPath);
            if (freeSpaceInM != fPreviousSpace) {
                resetAvailSpace(freeSpaceInM);
                fPreviousSpace = freeSpaceInM;
            }
        }

        public void mousePressed(MouseEvent e) {
        }
        public void mouseReleased(MouseEvent e) {
        }

    }

    /**
     * Dispatches on the action command strings set in the constructor; any other command is
     * ignored.
     */
    private static final class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String ae = e.getActionCommand();
            // Fetched on every action but used only by "back", where a non-null text sends the
            // user to the web update panel.
            final String theUpdateText = UpdateCheck.getWebUpdateScreenText();

            if (ae.equals("cancel")) {
                Installer.doQuit();
            } else if (ae.equals("help")) {
                // The help page appended to the source path depends on whether the license is
                // individual.
                if (licenseUtil.isIndividual()) {
                    goToURL(util.getSourcePath() + myRes.getString("help.product"));
                } else {
                    goToURL(util.getSourcePath() + myRes.getString("help.product.conc"));
                }

            } else if (ae.equals("back")) {
                // Back target by priority: the license agreement panel for updates, then the web
                // update panel when update text exists, otherwise the typical or custom choice.
                if (util.getUpdate()) {
                    LicenseAgreementPanel.getInstance().activatePanel();
                } else if (theUpdateText != null) {
                    WebUpdatePanel.getInstance().activatePanel(theUpdateText);
                } else {
                    TypicalCustomPanel.getInstance().activatePanel();
                }
            } else if (ae.equals("next")) {
                if (checkProductInput()) {
                    // If isMatlabSelected is false, file associations and shortcuts are turned off
                    // before moving on.
                    if (!displayArray.getInstance().isMatlabSelected()) {
                        util.disableAllFileAssociations();
                        util.disableAllShortcuts();
                    }
                    // A custom install that includes the license manager goes to the license
                    // service panel first; typical and update installs go to confirmation, and all
                    // other cases go to options.
                    if (displayArray.getInstance().isLicenseManagerSelected()
                        && !util.isTypical()) {
                        LicenseServicePanel.getInstance().activatePanel();
                    } else if (util.isTypical() || util.getUpdate()) {
                        ConfirmationPanel.getInstance().activatePanel();
                    } else {
                        OptionsPanel.getInstance().activatePanel();
                    }
                    // Runs after whichever panel was activated, so it runs on every successful
                    // Next.
                    Installer.doSilentInstall();
                } else {
                    // When the checks fail, an interactive run stays on this panel; a
                    // non-interactive run ends through doneNow.
                    if (!util.isInteractive()) {
                        Installer.doneNow();
                    }
                }
            } else if (ae.equals("browse")) {
                // Walks up to the nearest existing ancestor: for "D:\a\b" with only "D:\a"
                // present, the chooser opens in "D:\a"; if no ancestor exists, null is passed and
                // JFileChooser opens in its default directory.
                File aStartFile = new File(util.getDestinationPath());
                while (aStartFile != null && !aStartFile.exists()) {
                    aStartFile = aStartFile.getParentFile();
                }
                JFileChooser jfc = new JFileChooser(aStartFile);
                jfc.setDialogTitle(myRes.getString("product.browse.title"));
                jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = jfc.showDialog(fDialog, myRes.getString("product.browse.button"));
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = jfc.getSelectedFile();
                    // The path goes through util first and the field is then filled from util, so
                    // the field shows util's stored form of the chosen folder.
                    util.setDestinationPath(file.getAbsolutePath());
                    setDestination(util.getDestinationPath());
                    Installer.resetInstalledList();
                    resetAvailSpace();
                    resetSpaceRequired();
                }

            }
        } // actionPerformed

        /**
         * Checks, in order: duplicate names among selected items, an existing install without an
         * installed list, per-item overwrite prompts, a license-manager-only selection, an empty
         * selection, and then either space and destination (new installs) or an existing
         * executable (updates). Any failure shows a message and returns false.
         */
        private static boolean checkProductInput() {
            displayItem curItem = null;
            boolean keepChecking = true;
            boolean checkML = true;
            boolean foundExtendedSymbolic = false;

            // display multiple product selected message
            displayArray.getInstance();
            ArrayList selectedList = new ArrayList();
            // getSelectedIndex returns null after the last selected item, which ends the
            // collection loop.
            for (int j = 0; (curItem = displayArray.getSelectedIndex(j)) != null; j++) {
                selectedList.add(curItem);
            }

            // Compares every pair once, ignoring case; two selected items both named "X" produce
            // the multiple-selection error, and the method returns false.
            for (int i = 0; i < selectedList.size(); i++) {
                curItem = ((displayItem)selectedList.get(i));
                // Remembered so the overwrite loop below can skip the check for the item named
                // "Symbolic Math Toolbox".
                if (curItem.getName().equalsIgnoreCase("Extended Symbolic Math") && curItem.isSelected()) {
                    foundExtendedSymbolic = true;
                }
                for (int k = i+1; k < selectedList.size(); k++) {
                    displayItem curItem2 = ((displayItem)selectedList.get(k));
                    if (curItem.getName().equalsIgnoreCase(curItem2.getName()) && curItem.isSelected() && curItem2.isSelected()) {
                        MessageBox.errorAlert(myRes.getString("install.copy.title"), myRes.getString("install.multiple1") + " " + curItem.getName() + " " + myRes.getString("install.multiple2"), 99);
                        return false;
                    }
                }
            }
            // Index for the second walk through the selected items, which calls getSelectedIndex
            // again instead of using selectedList.
            int i = 0;
            String overwriteMessage = displayArray.getInstance().getOverwriteMessage();

            if (!util.getUpdate()) {
                // The destination is joined to the relative executable path with no separator
                // added, so this check and the update check below rely on the stored path ending
                // in one; a reply of 2 to the warning stops here.
                if (!new File(Installer.getInstalledList().getFilePath()).exists()
                    && (new File(util.getDestinationPath() + "bin\\win32\\matlab.exe")).exists()) {
                    if (MessageBox.warningAlert(myRes.getString("install.warning.title"),
                                                myRes.getString("install.warning"),
                                                2).getReply()
                        == 2) {
                        return false;
                    }
                }
                // Cleared every time, before any item's CheckOverwrite runs.
                util.setOverwriteAll(false);
                while ((curItem = displayArray.getSelectedIndex(i)) != null) {
                    // Skip the overwrite check for the Symbolic Math Toolbox when Extended Symbolic Math is selected
                    if (curItem.getName().equalsIgnoreCase("Symbolic Math Toolbox") && foundExtendedSymbolic == true) {
                    } else {
                        // The first item that returns false stops the whole check, and no later
                        // items are asked.
                        keepChecking = curItem.CheckOverwrite(overwriteMessage);
                        if (keepChecking == false) {
                            return false;
                        }
                    }
                    i++;
                }
            }
            // If only the license manager is selected, turn off all shortcuts
            if (displayArray.getInstance().onlyLicenseManager()) {
                // All three shortcut kinds are turned off, and checkML is cleared so the check
                // requiring an existing or selected main product is skipped.
                util.setDesktopShortcut(false);
                util.setStartMenuShortcuts(false);
                util.setMLRootShortcut(false);
                checkML = false;
            }
            // If nothing is selected, show an error message
            if (displayArray.getInstance().nbrToOverwrite() == 0) {
                MessageBox.errorAlert(myRes.getString("selectalert.title"),
                                      myRes.getString("selectalert.message"),
                                      99);
                return false;
            } else if (!util.getUpdate()) {

                // checkSpace runs first, and because && short-circuits, checkDestination (which
                // may create folders) runs only when space is sufficient.
                if (checkSpace() == true && checkDestination() == true) {
                    if (checkML && !displayArray.getInstance().isMatlabSelected() && !util.checkMatlabExists()) {
                        MessageBox.errorAlert(myRes.getString("selectmatlab.nomatlabtoupdate.title"),
                                              myRes.getString("selectmatlab.msg"),
                                              99);
                        keepChecking = false;
                    }
                } else {
                    keepChecking = false;
                }
                // Recorded whether or not the earlier checks passed.
                util.setMLAlreadyExists(util.checkMatlabExists());
            } else {
                if (!(new File(util.getDestinationPath() + "bin\\win32\\matlab.exe")).exists()) {
                    MessageBox.errorAlert(myRes.getString("selectmatlab.nomatlabtoupdate.title"),
                                          myRes.getString("selectmatlab.nomatlabtoupdate.msg"),
                                          99);
                    keepChecking = false;
                }
            }


            return keepChecking;
        }   // checkProductInput

        /**
         * Returns false when the selection needs at least as much space as is free, unless an
         * interactive user with an existing install answers the question with reply 0.
         */
        static boolean checkSpace() {
            displayArray.getInstance();

            // Check for enough space to proceed
            long spaceRequired = displayArray.getInstance().getSpaceRequired();
            long spaceAvail    = util.getFreeSpace(util.getDestinationPath());
            boolean keepChecking = true;
            // A free-space value of zero or less skips the check: needing 500 with 500 free fails
            // because of >=, while needing 400 with 0 reported passes.
            if (spaceAvail > 0 && spaceRequired >= spaceAvail) {
                if (util.checkMatlabExists() && util.isInteractive()) {
                    if (MessageBox.questionAlert(
                        myRes.getString("installspace.title"),
                        myRes.getString("installspace.question"),
                        0).getReply()
                        == 0) {
                        keepChecking = true;
                    } else {
                        keepChecking = false;
                    }
                } else {
                    MessageBox.errorAlert(
                        myRes.getString("installspace.title"),
                        myRes.getString("installspace.message"),
                        99);
                    keepChecking = false;
                }
            }
            // Both figures are logged at debug level two whatever the outcome.
            util.debugLevelTwo(myRes.getString("product.spaceproduct")
                               + spaceRequired);
            util.debugLevelTwo(myRes.getString("product.spaceavail")
                               + spaceAvail);

            return keepChecking;
        }

        /**
         * Rejects unusable paths, creates the destination and temp folders if missing, clears
         * *.enc files from an existing temp folder, and tries to create a work folder; only the
         * first three steps can make it return false.
         */
        static boolean checkDestination() {
            boolean keepChecking = true;
            // Stays 0 for non-interactive runs, which therefore always go on to create a missing
            // destination.
            int reply = 0;

            // Verify the destination directory
            String destPath = new String(util.getDestinationPath());
            String lowerCaseDestPath = destPath.toLowerCase();
            File destDir = new File(destPath);

            // Show a message box if non-English characters are used
            for (int i = 0; i < destPath.length(); i++) {
                // Only the first non-English character is reported, appended to the message.
                if (util.isNonEnglishCharacter(destPath.charAt(i)) == true) {
                    MessageBox.errorAlert(myRes.getString("directory.title"),
                                          myRes.getString("directory.nonenglish") + destPath.charAt(i),
                                          99);
                    return false;
                }
            }

            // Rejects spaces, '@', and any folder component named private in any case:
            // "D:\x\Private" and "D:\private\y" fail, while "D:\privateer" passes.
            if (destPath.indexOf(" ") > -1
                || destPath.indexOf("@") > -1
                || lowerCaseDestPath.endsWith("\\private")
                || lowerCaseDestPath.indexOf("\\private\\") > -1) {
                MessageBox.errorAlert(
                    myRes.getString("directory.title"),
                    myRes.getString("directory.invalid"),
                    99);
                return false;
            }

            if (!destDir.exists()) {
                // The dialog is built even for non-interactive runs, but its reply is read only
                // when interactive.
                MessageBox tempAlertBox = MessageBox.questionAlert(
                                              myRes.getString("directory.title"),
                                              myRes.getString("directory.create1")
                                              + " "
                                              + destPath
                                              + " "
                                              + myRes.getString("directory.create2"),
                                              0);
                // Non-interactive installs create the directory automatically; otherwise take the dialog's answer.
                if (util.isInteractive()) {
                    reply = tempAlertBox.getReply();
                }
                // A reply of 1 declines to create the folder and ends the check.
                if (reply == 1) {
                    return false;
                }
                boolean result = false;
                try {
                    // Both a false return and a thrown exception leave result false, so either one
                    // leads to the failure message.
                    result = destDir.mkdirs();
                }
                catch (Exception e) {
                    MessageBox.exception(e);
                }
                if (!result) {
                    MessageBox.errorAlert(myRes.getString("directory.title"),
                                          myRes.getString("directory.failed")
                                          + " "
                                          + destPath,
                                          99);
                    return false;
                }
            }

            // A missing temp folder is created; if creation fails, the message names the
            // destination path, not the temp path.
            File tempDir = new File(util.getTempDir());
            if (!tempDir.exists()) {
                boolean result = false;
                try {
                    result = tempDir.mkdirs();
                }
                catch (Exception e) {
                    MessageBox.exception(e);
                }
                if (!result) {
                    MessageBox.errorAlert(
                        myRes.getString("directory.title"),
                        myRes.getString("directory.access1")
                        + destPath
                        + myRes.getString("directory.access2"),
                        99);
                    return false;
                }
            } else {
                // An existing temp folder is kept, but its *.enc files are removed.
                util.DeleteFiles(tempDir, "*.enc");
            }

            // If more than the license manager is selected, create a work folder
            if (!displayArray.getInstance().onlyLicenseManager()) {
                // A failure here never changes the result; it is shown only when the debug mode is
                // 1 or higher.
                File tempWorkDir = new File(destPath + "work");
                if (!tempWorkDir.exists()) {
                    boolean result = false;
                    try {
                        result = tempWorkDir.mkdirs();
                    }
                    catch (Exception e) {
                        MessageBox.exception(e);
                    }
                    if (!result) {
                        if (util.getDebugMode() >= 1) {
                            MessageBox.errorAlert(myRes.getString("directory.title"),
                                                  myRes.getString("directory.failed")
                                                  + " "
                                                  + tempWorkDir.toString(),
                                                  99);
                        }
                    }
                }
            }

            // Nothing in this method sets it to false, so reaching this line means every check
            // passed.
            return keepChecking;
        }
    }

    /**
     * Handles keys inside the product table: space toggles the selected row, Tab walks the rows
     * one by one and then leaves, arrows are blocked, and Enter acts as Next.
     */
    private static final class ProductKeyListener extends KeyAdapter {
        /**
         * True until the first Tab inside the table; it is reset after Tab leaves the last row, so
         * the next visit starts again at row 0.
         */
        boolean first = true;
        public final void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            InstallerTable aTable = (InstallerTable)e.getSource();
            int row = aTable.getSelectedRow();

            if ((keyCode == KeyEvent.VK_SPACE)) {
                // Flips both the table cell and the displayArray item, so the checkbox and the
                // install selection stay in step; then the required-space label is refreshed.
                Boolean aBoolean = (Boolean)aTable.getValueAt(row, 0);
                try {
                    aTable.setValueAt(
                        new Boolean(!aBoolean.booleanValue()),
                        row,
                        0);
                    displayArray.getInstance().getItemAtRow(row).setSelection(!aBoolean.booleanValue());
                    resetSpaceRequired();
                } catch (Exception theException) {
                    MessageBox.exception(theException);
                }

                // Consumed so the table's own key bindings do not also act on the space key.
                e.consume();
            } else if (keyCode == KeyEvent.VK_TAB) {
                e.consume();
                // With three rows, successive Tabs select rows 0, 1 and 2, and the fourth moves
                // focus to the component that follows the table in focusTraversalPolicy.
                if (first) {
                    aTable.setRowSelectionInterval(0, 0);
                    first = false;
                } else {
                     if (row < (aTable.getRowCount() -1)) {
                         aTable.setRowSelectionInterval(row + 1, row + 1);
                     } else {
                        getInstance().focusTraversalPolicy.getComponentAfter(new Container(), aTable).requestFocus();
                        first = true;
                     }
                }
            } else if ((keyCode == KeyEvent.VK_LEFT)
                       || (keyCode == KeyEvent.VK_RIGHT)) {
                // Block the left and right arrow keys
                e.consume();
            } else if (keyCode == KeyEvent.VK_ENTER) {
                // Consumed so the table does not also move its selection, and then the same path
                // as pressing Next runs.
                e.consume();
                nextButton.doClick();
            }
        }
    }

    /**
     * A press anywhere on a row flips that row's checkbox and the matching displayArray item, then
     * refreshes the required-space label.
     */
    private static final class ProductMouseListener extends MouseAdapter {
        public final void mousePressed(MouseEvent e) {
            InstallerTable aTable = (InstallerTable)e.getSource();
            // The row comes from the press position, not from the table's current selection.
            int row = aTable.rowAtPoint(new Point(e.getX(), e.getY()));
            boolean aBoolean = ((Boolean)aTable.getValueAt(row, 0)).booleanValue();
            if (aBoolean) {
                aTable.setValueAt(new Boolean(false), row, 0);
                displayArray.getInstance().getItemAtRow(row).setSelection(false);
            } else {
                aTable.setValueAt(new Boolean(true), row, 0);
                displayArray.getInstance().getItemAtRow(row).setSelection(true);
            }
            resetSpaceRequired();
        }
    }
}
