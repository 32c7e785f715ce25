/*
 * Builds the installer step where the user picks a read-only install, desktop, Start Menu and
 * Quick Launch shortcuts, and the file types to associate, and then starts the installation.
 * getInstance creates one panel lazily, and its constructor wires and lays out the static
 * checkboxes and next button. activatePanel copies the current settings from util into each
 * checkbox before showing the panel in the card panel. ButtonListener sends every action by its
 * command string: checkbox actions write their state straight back to util, and the buttons
 * navigate, open help, quit or begin the install.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * The checkboxes and next button are static, so they are shared by the class. The constructor adds
 * a listener to each of them, so only one constructor call may run, or every click would be
 * handled twice.
 */
public final class OptionsPanel extends InstallerPanel {

    //******************* DECLARE MEMBER VARIABLES ******************//

    /**
     * Global reference to the single instance of OptionsPanel
     */
    private static OptionsPanel ourInstance;

    /**
     * Checkbox user can select to enable readonly INSTALL ONLY.
     */
    private static final MJCheckBox readonlyCheckBox = new MJCheckBox("", false);

    /**
     * Checkbox user can select to enable Start Menu Button.
     */
    private static final MJCheckBox startMenuCheckBox = new MJCheckBox(myRes.getString("options.startmenu"));

    /**
     * Checkbox user can select to enable Quicklaunch Shortcut.
     */
    private static final MJCheckBox quickLaunchCheckBox = new MJCheckBox(myRes.getString("options.quicklaunch"));

    /**
     * Checkbox user can select to enable Desktop Button.
     */
    private static final MJCheckBox desktopCheckBox = new MJCheckBox(myRes.getString("options.desktop"));

    /**
     * Checkbox user can select to associate .m filetypes with MATLAB.
     */
    private static final MJCheckBox mCheckBox = new MJCheckBox(myRes.getString("options.m"));

    /**
     * Checkbox user can select to associate .p filetypes with MATLAB.
     */
    private static final MJCheckBox pCheckBox = new MJCheckBox(myRes.getString("options.p"));

    /**
     * Checkbox user can select to associate .mat filetypes with MATLAB.
     */
    private static final MJCheckBox matCheckBox = new MJCheckBox(myRes.getString("options.mat"));

    /**
     * Checkbox user can select to associate .mdl filetypes with MATLAB.
     */
    private static final MJCheckBox mdlCheckBox = new MJCheckBox(myRes.getString("options.mdl"));

    /**
     * Checkbox user can select to associate .fig filetypes with MATLAB.
     */
    private static final MJCheckBox figCheckBox = new MJCheckBox(myRes.getString("options.fig"));

    /**
     * Button that starts the installation.
     */
    private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));

    //**************** SINGLETON AND CONSTRUCTION CONTROL ***********//

    /**
     * Static method to access singleton instance of OptionsPanel in a synchronized manner.
     *
     * @return an instance of OptionsPanel
     */
    public static synchronized OptionsPanel getInstance()
    {
        // The method is synchronized, so two threads calling at once cannot both see null and
        // build two panels that both attach listeners to the shared static controls.
        if (ourInstance == null)
        {
            ourInstance = new OptionsPanel();
        }
        return ourInstance;
    }

    /**
     * Constructor (private), which actually creates the Options Panel.
     */
    private OptionsPanel()
    {
        super(myRes.getString("options"));
        setLayout(new BorderLayout());

        // Declare listeners...
        final ButtonListener listener = new ButtonListener();

        // Instantiate and set up the controls
        final MJLabel installationImage = createImage();
        MJButton backButton, cancelButton, helpButton;
        InstallerTextLabel textLabel, readonlyLabel;
        MJPanel shortcutsPanel, associatePanel;

        // instantiate all buttons
        backButton = new MJButton(myRes.getString("button.back"));
        // Each action command string must match a branch in ButtonListener.actionPerformed
        // exactly; a command with no matching branch is ignored without any error.
        backButton.setActionCommand("back");
        backButton.addActionListener(listener);
        backButton.setName(myRes.getString("options.back"));

        nextButton.setActionCommand("next");
        nextButton.addActionListener(listener);
        nextButton.setName(myRes.getString("options.next"));

        cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(listener);
        cancelButton.setName(myRes.getString("options.cancel"));

        helpButton = new MJButton(myRes.getString("button.help"));
        helpButton.setActionCommand("help");
        helpButton.addActionListener(listener);
        helpButton.setName(myRes.getString("options.help"));

        // set up the instruction label
        textLabel = new InstallerTextLabel(myRes.getString("options.text") + "\n");
        textLabel.setFont(boldFont);

        // set up the readonly checkbox and label
        readonlyCheckBox.setName(myRes.getString("options.readonly.name"));
        readonlyCheckBox.setActionCommand("readonly");
        readonlyCheckBox.addActionListener(listener);
        // The box is seeded from util here and set again in activatePanel each time the panel is
        // shown.
        readonlyCheckBox.setSelected(util.getReadOnly());
        readonlyLabel = new InstallerTextLabel(myRes.getString("options.readonly"));
        addButtonTextComponentListeners(readonlyCheckBox, readonlyLabel, false);

        // set up the desktop button checkbox
        desktopCheckBox.setName(myRes.getString("options.desktop.name"));
        desktopCheckBox.setActionCommand("desktop");
        desktopCheckBox.addActionListener(listener);

        // set up the startmenu button checkbox
        startMenuCheckBox.setName(myRes.getString("options.startmenu.name"));
        startMenuCheckBox.setActionCommand("startmenu");
        startMenuCheckBox.addActionListener(listener);

        // set up the quicklaunch shortcut checkbox
        quickLaunchCheckBox.setName(myRes.getString("options.quicklaunch.name"));
        quickLaunchCheckBox.setActionCommand("quicklaunch");
        quickLaunchCheckBox.addActionListener(listener);

        // With a null layout, each child is placed only by its setBounds call; a child added
        // without bounds keeps a zero size and is not visible.
        shortcutsPanel = new MJPanel(null);
        shortcutsPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                myRes.getString("options.shortcuts")));
        shortcutsPanel.add(desktopCheckBox);
        // The three shortcut boxes form one column 250 units wide, with rows at y 20, 45 and 70
        // (25 apart), all converted through sizeConverter.getSize.
        desktopCheckBox.setBounds(sizeConverter.getSize(10),
                sizeConverter.getSize(20),
                sizeConverter.getSize(250),
                sizeConverter.getSize(20));
        shortcutsPanel.add(startMenuCheckBox);
        startMenuCheckBox.setBounds(sizeConverter.getSize(10),
                sizeConverter.getSize(45),
                sizeConverter.getSize(250),
                sizeConverter.getSize(20));
        shortcutsPanel.add(quickLaunchCheckBox);
        quickLaunchCheckBox.setBounds(sizeConverter.getSize(10),
                sizeConverter.getSize(70),
                sizeConverter.getSize(250),
                sizeConverter.getSize(20));

        // set up filetype association checkboxes
        mCheckBox.setName(myRes.getString("options.m.name"));
        mCheckBox.setActionCommand("m");
        mCheckBox.addActionListener(listener);

        matCheckBox.setName(myRes.getString("options.mat.name"));
        matCheckBox.setActionCommand("mat");
        matCheckBox.addActionListener(listener);

        figCheckBox.setName(myRes.getString("options.fig.name"));
        figCheckBox.setActionCommand("fig");
        figCheckBox.addActionListener(listener);

        mdlCheckBox.setName(myRes.getString("options.mdl.name"));
        mdlCheckBox.setActionCommand("mdl");
        mdlCheckBox.addActionListener(listener);

        pCheckBox.setName(myRes.getString("options.p.name"));
        pCheckBox.setActionCommand("p");
        pCheckBox.addActionListener(listener);

        // The association boxes form a grid with columns at x 10, 70 and 130 and rows at y 20 and
        // 45: m and mat fill column one, fig and mdl fill column two, and p sits alone at the top
        // of column three.
        associatePanel = new MJPanel(null);
        TitledBorder associateBorder = BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                myRes.getString("options.associate"));
        // Only this border gets the panel's font as its title font; the shortcuts border keeps its
        // default title font.
        associateBorder.setTitleFont(getFont());
        associatePanel.setBorder(associateBorder);
        associatePanel.add(mCheckBox);
        mCheckBox.setBounds(sizeConverter.getSize(10),
                sizeConverter.getSize(20),
                sizeConverter.getSize(50),
                sizeConverter.getSize(20));
        associatePanel.add(matCheckBox);
        matCheckBox.setBounds(sizeConverter.getSize(10),
                sizeConverter.getSize(45),
                sizeConverter.getSize(50),
                sizeConverter.getSize(20));
        associatePanel.add(figCheckBox);
        figCheckBox.setBounds(sizeConverter.getSize(70),
                sizeConverter.getSize(20),
                sizeConverter.getSize(50),
                sizeConverter.getSize(20));
        associatePanel.add(mdlCheckBox);
        mdlCheckBox.setBounds(sizeConverter.getSize(70),
                sizeConverter.getSize(45),
                sizeConverter.getSize(50),
                sizeConverter.getSize(20));
        associatePanel.add(pCheckBox);
        pCheckBox.setBounds(sizeConverter.getSize(130),
                sizeConverter.getSize(20),
                sizeConverter.getSize(50),
                sizeConverter.getSize(20));

        // Set additional accessibility names
        getAccessibleContext().setAccessibleName(myRes.getString("options.accessible"));
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        // The accessible name joins the checkbox's own text with the separate label's text, so
        // assistive tools announce the description shown beside the box.
        readonlyCheckBox.getAccessibleContext().setAccessibleName(readonlyCheckBox.getText() + readonlyLabel.getText());

        //layout the buttons
        add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);

        // Create the main panel for the installer panel
        final MJPanel mainPanel = new MJPanel(null);
        // The button row goes in SOUTH and this absolutely positioned main panel fills CENTER.
        add(mainPanel, BorderLayout.CENTER);

        // Add the components to the main panel
        mainPanel.add(installationImage);
        mainPanel.add(textLabel);
        mainPanel.add(readonlyCheckBox);
        mainPanel.add(readonlyLabel);
        mainPanel.add(shortcutsPanel);
        mainPanel.add(associatePanel);

        // ...and set their bounds
        installationImage.setBounds(sizeConverter.getSize(10),
                sizeConverter.getSize(10),
                sizeConverter.getSize(230),
                sizeConverter.getSize(238));
        textLabel.setBounds(sizeConverter.getSize(250),
                sizeConverter.getSize(10),
                sizeConverter.getSize(375),
                sizeConverter.getSize(17));
        // The width of 22 is raw pixels and is not passed through getSize. The label below
        // therefore starts at getSize(250) + 22, which puts it directly right of the box at any
        // scale.
        readonlyCheckBox.setBounds(sizeConverter.getSize(250),
                sizeConverter.getSize(37),
                22,
                sizeConverter.getSize(17));
        // For Japanese, bumpSizeEight is 14. This raises the label height from 52 to 66 and moves
        // the shortcuts panel from y 92 to 106 and the association panel from 202 to 216, in units
        // before conversion.
        int bumpSizeEight = 0;
        if (isJapanese()) {bumpSizeEight = 14;} // to accommodate Japanese font
        readonlyLabel.setBounds(sizeConverter.getSize(250) + 22,
                sizeConverter.getSize(37),
                sizeConverter.getSize(357),
                sizeConverter.getSize(52 + bumpSizeEight));
        shortcutsPanel.setBounds(sizeConverter.getSize(250),
                sizeConverter.getSize(92 + bumpSizeEight),
                sizeConverter.getSize(375),
                sizeConverter.getSize(100));
        associatePanel.setBounds(sizeConverter.getSize(250),
                sizeConverter.getSize(202 + bumpSizeEight), sizeConverter.getSize(375), sizeConverter.getSize(75));

        // fix up the focus traversal policy
        focusTraversalPolicy.setComponentAfter(nextButton, cancelButton);
        focusTraversalPolicy.setComponentAfter(helpButton, readonlyCheckBox);
        focusTraversalPolicy.setComponentAfter(desktopCheckBox, startMenuCheckBox);
        focusTraversalPolicy.addComponent(quickLaunchCheckBox);
        focusTraversalPolicy.setComponentAfter(mCheckBox, figCheckBox);
        focusTraversalPolicy.setComponentAfter(pCheckBox, matCheckBox);
        focusTraversalPolicy.setComponentAfter(mdlCheckBox, backButton);

        setDefaults(nextButton, nextButton, myRes.getString("options.title"));
    }

    //********************* INHERITED METHODS ***********************//

    /**
     * Sets the controls on the panel.
     */
    void activatePanel()
    {
        // Set the state of controls on the panel and display it.
        readonlyCheckBox.setSelected(util.getReadOnly());
        // Each box is reloaded from util so the panel reflects settings changed elsewhere, for
        // example after going back. setSelected does not fire an ActionEvent, so this reload does
        // not trigger ButtonListener or write anything back to util.
        desktopCheckBox.setSelected(util.getDesktopShortcut());
        startMenuCheckBox.setSelected(util.getStartMenuShortcuts());
        quickLaunchCheckBox.setSelected(util.getQuickLaunchShortcut());

        mCheckBox.setSelected(util.getM());
        mdlCheckBox.setSelected(util.getMdl());
        figCheckBox.setSelected(util.getFig());
        pCheckBox.setSelected(util.getP());
        matCheckBox.setSelected(util.getMat());

        // The panel is selected only after all boxes are set, so it is displayed with current
        // values.
        InstallerCardPanel.getInstance().selectPanel(this);
    }

    //******************* LISTENER CLASS ****************************//

    private static final class ButtonListener implements ActionListener
    {
        /**
         * Called when a control acts on an action event (a button press, a selection or a key press).
         *
         * @param e The ActionEvent.
         */
        public void actionPerformed(final ActionEvent e)
        {
            // Commands are compared one branch at a time; a command with no matching branch does
            // nothing.
            final String command = e.getActionCommand();
            if (command.equals("cancel"))
            {
                Installer.doQuit();
            }
            else if (command.equals("help"))
            {
                // The help page name differs by license type and is appended to
                // util.getSourcePath(), so the help file is opened from the install source.
                if (licenseUtil.isIndividual())
                {
                    goToURL(util.getSourcePath() + myRes.getString("help.options"));
                }
                else
                {
                    goToURL(util.getSourcePath() + myRes.getString("help.options.conc"));
                }
            }
            else if (command.equals("back"))
            {
                // Back returns to the license service panel when a license manager was selected in
                // displayArray, and to product selection otherwise.
                if (displayArray.getInstance().isLicenseManagerSelected())
                {
                    LicenseServicePanel.getInstance().activatePanel();
                }
                else
                {
                    ProductSelectionPanel.getInstance().activatePanel();
                }
            }
            else if (command.equals("next"))
            {
                // user hit the begin install button
                ConfirmationPanel.getInstance().activatePanel();
                // The confirmation panel is activated before doSilentInstall is called.
                Installer.doSilentInstall();
            }
            else if (command.equals("readonly"))
            {
                // Only checkboxes carry the setting commands, so the cast holds. Each click stores
                // the new state in util at once, so clicking next needs no separate save step.
                util.setReadOnly(((MJCheckBox) e.getSource()).isSelected());
            }
            else if (command.equals("desktop"))
            {
                util.setDesktopShortcut(((MJCheckBox) e.getSource()).isSelected());
            }
            else if (command.equals("startmenu"))
            {
                util.setStartMenuShortcuts(((MJCheckBox) e.getSource()).isSelected());
            }
            else if (command.equals("quicklaunch"))
            {
                util.setQuickLaunchShortcut(((MJCheckBox) e.getSource()).isSelected());
            }
            else if (command.equals("m"))
            {
                util.setM(((MJCheckBox) e.getSource()).isSelected());
            }
            else if (command.equals("mat"))
            {
                util.setMat(((MJCheckBox) e.getSource()).isSelected());
            }
            else if (command.equals("mdl"))
            {
                util.setMdl(((MJCheckBox) e.getSource()).isSelected());
            }
            else if (command.equals("fig"))
            {
                util.setFig(((MJCheckBox) e.getSource()).isSelected());
            }
            else if (command.equals("p"))
            {
                util.setP(((MJCheckBox) e.getSource()).isSelected());
            }
        }
    }

    //******************** ACCESSORS *******************************//

    /**
     * return a handle to the nextButton MJButton.
     *
     * @return nextButton, a handle to the nextButton MJButton.
     */
    public MJButton getNextButton()
    {
        // The returned button is the shared static instance that the constructor wired to
        // ButtonListener.
        return nextButton;
    }
}
