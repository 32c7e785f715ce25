/*
 * Builds the installer wizard page where the user picks read-only mode, desktop and start-menu
 * shortcuts, and file-extension associations. The private constructor wires default actions and
 * handlers around Installer and the shared util object, and getInstance exposes that one panel;
 * the public constructor lets a caller inject every collaborator instead. init lays out the page
 * once, running the init handler before it fetches the extension check boxes. Each time the page
 * is shown, preDisplay runs the pre-display handler, which reloads check-box states from util and
 * syncs associations with the product selection. Shortcut clicks are written to util at once by
 * the listener, while Next stores the read-only flag and moves to ConfirmationPanel.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandler;
import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.mwswing.MJMultilineCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public final class OptionsPanel extends InstallerPanel {
  // Resource keys and action commands.
  static final String OPTIONS_TITLE = "options.title"; //$NON-NLS-1$
  static final String HELP_OPTIONS = "help.options"; //$NON-NLS-1$
  static final String HELP_OPTIONS_NETWORK = "help.options.network"; //$NON-NLS-1$
  static final String OPTIONS_TEXT = "options.text"; //$NON-NLS-1$
  static final String READONLY = "readonly"; //$NON-NLS-1$
  static final String OPTIONS_READONLY = "options.readonly"; //$NON-NLS-1$
  static final String OPTIONS_DESKTOP = "options.desktop"; //$NON-NLS-1$
  static final String DESKTOP = "desktop"; //$NON-NLS-1$

  static final String OPTIONS_STARTMENU = "options.startmenu"; //$NON-NLS-1$
  static final String STARTMENU = "startmenu"; //$NON-NLS-1$

  static final String OPTIONS_SHORTCUTS = "options.shortcuts"; //$NON-NLS-1$
  static final String OPTIONS_ASSOCIATE = "options.associate"; //$NON-NLS-1$
  static final String BUTTON_BACK_ACCESSIBLE = "button.back.accessible"; //$NON-NLS-1$
  static final String BUTTON_NEXT_ACCESSIBLE = "button.next.accessible"; //$NON-NLS-1$
  static final String OPTIONS_ACCESSIBLE = "options.accessible"; //$NON-NLS-1$

  /**
   * Columns in the extension grid; the row count in init is derived from it.
   */
  private static final int EXTENSION_COLUMNS = 4;

  /**
   * Wraps a check box plus a separate text label; init and PreDisplayHandler set the inner check
   * box, not this wrapper.
   */
  private final MJMultilineCheckBox readonlyCheckBox = new MJMultilineCheckBox("", false);
  private final JCheckBox startMenuCheckBox = new JCheckBox();
  private final JCheckBox desktopCheckBox = new JCheckBox();

  /**
   * Kept as a field because setDefaults and getNextButton need it after init.
   */
  private JButton nextButton;

  /**
   * Last selection states seen by prepareFileExtensionCheckBoxes; all start false, so a product
   * not selected on the first call triggers no association change.
   */
  private boolean matlabSelectionStatus = false;
  private boolean simulinkSelectionStatus = false;
  private boolean simscapeSelectionStatus = false;
  private boolean symbolicSelectionStatus = false;

  private static final Component[] COMPONENT_ARRAY = new Component[0];
  private DisplayHandler fPreDisplayHandler;

  /**
   * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
   * class initialization runs that only once.
   */
  private static class LazyHolder {
    static final OptionsPanel instance = new OptionsPanel(Installer.getInstance());
  }

  public static synchronized OptionsPanel getInstance() {
    return (LazyHolder.instance);
  }

  /**
   * Default wiring: PreDisplayHandler, FileExtensionInitHandler, NextAction and a
   * RadioButtonListener, with the initial read-only state taken from util.
   */
  private OptionsPanel(InstWizardIntf app) {
    super(app, InstallerComponentName.OPTIONS_PANEL);

    final RadioButtonListener radioButtonListener = new RadioButtonListener();
    final DefaultBackAction backAction = new DefaultBackAction(this);
    final NextAction nextAction = new NextAction();
    final InstUtilResourceBundle res = this.getResources();
    final InstallerHelpAction helpAction = new InstallerHelpAction(
      res.getString(HELP_OPTIONS),
      res.getString(HELP_OPTIONS_NETWORK));
    final FileExtensionHandler fileExtensionHandler = FileExtensionHandlerFactory.getFileExtensionHandler();
    final FileExtensionInitHandler initHandler = new FileExtensionInitHandler();

    this.init(app, backAction, nextAction, helpAction, new PreDisplayHandler(), initHandler, radioButtonListener,
              fileExtensionHandler, util.getReadOnly());
  }

  /**
   * Lets a caller supply every action, handler and the initial read-only state in place of the
   * defaults.
   */
  public OptionsPanel(InstWizardIntf app, Action backAction, Action nextAction, Action helpAction,
                      DisplayHandler preDisplayHandler, DisplayHandler initHandler,
                      ActionListener radioButtonListener,
                      FileExtensionHandler fileExtensionHandler, boolean readOnly) {
    super(app, InstallerComponentName.OPTIONS_PANEL);

    this.init(app, backAction, nextAction, helpAction, preDisplayHandler, initHandler, radioButtonListener,
              fileExtensionHandler, readOnly);
  }

  /**
   * Creates the buttons and check boxes, fills the shortcut and association panels, and adds
   * everything to this panel's BorderLayout.
   */
  private void init(InstWizardIntf app, Action backAction, Action nextAction,
                    Action helpAction, DisplayHandler preDisplayHandler, DisplayHandler initHandler,
                    ActionListener radioButtonListener,
                    FileExtensionHandler fileExtensionHandler, boolean readOnly) {
    final InstUtilResourceBundle res = this.getResources();
    this.fPreDisplayHandler = preDisplayHandler;

    final ButtonFactory buttonFactory = app.getButtonFactory();
    final JButton backButton = buttonFactory.createButton(WIButtonProperties.BACK, backAction,
                                                          InstallerComponentName.OPTIONS_BACK_BUTTON);
    this.nextButton = buttonFactory.createButton(WIButtonProperties.NEXT, nextAction,
                                                 InstallerComponentName.OPTIONS_NEXT_BUTTON);
    final JButton cancelButton = buttonFactory.createCancelButton(InstallerComponentName.OPTIONS_CANCEL_BUTTON);
    final JButton helpButton = buttonFactory.createButton(WIButtonProperties.HELP, helpAction,
                                                          InstallerComponentName.OPTIONS_HELP_BUTTON);

    final String optionsText = res.getString(OPTIONS_TEXT);
    final JComponent optionsLabel = app.getSwingComponentFactory().createLabel(optionsText);
    optionsLabel.setFont(getBoldFont());
    final JCheckBox checkBox = this.readonlyCheckBox.getCheckBox();
    checkBox.setActionCommand(READONLY);
    // Only the starting state; in the default wiring PreDisplayHandler overwrites it from util
    // each time the page is shown.
    checkBox.setSelected(readOnly);
    final String readonlyText = res.getString(OPTIONS_READONLY);

    // Create the check boxes for the locations to create the shortcuts.
    final String desktopText = res.getString(OPTIONS_DESKTOP);
    this.desktopCheckBox.setText(desktopText);
    this.desktopCheckBox.setActionCommand(DESKTOP);
    // The listener writes to util on every click, so NextAction never needs to read this box.
    this.desktopCheckBox.addActionListener(radioButtonListener);

    final String startMenuText = res.getString(OPTIONS_STARTMENU);
    this.startMenuCheckBox.setText(startMenuText);
    this.startMenuCheckBox.setActionCommand(STARTMENU);
    this.startMenuCheckBox.addActionListener(radioButtonListener);

    final int space = this.getSpace();
    final int halfSpace = space / 2;
    final JPanel shortcutsPanel = new JPanel(new GridBagLayout());
    shortcutsPanel.setBorder(BorderFactory.createTitledBorder(res.getString(OPTIONS_SHORTCUTS)));

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, halfSpace, 0, 0);
    gbc.weightx = 1.0;

    shortcutsPanel.add(this.desktopCheckBox, gbc);
    // Puts the start-menu box on the row below the desktop box.
    gbc.gridy = 1;
    shortcutsPanel.add(this.startMenuCheckBox, gbc);

    final JPanel associatePanel = new JPanel(new GridBagLayout());
    final TitledBorder associateBorder = BorderFactory.createTitledBorder(res.getString(OPTIONS_ASSOCIATE));
    associateBorder.setTitleFont(this.getFont());
    associatePanel.setBorder(associateBorder);

    // Runs before getCheckBoxes so any association changes the handler makes are applied before
    // the boxes are laid out; by default it calls prepareFileExtensionCheckBoxes.
    initHandler.handle();

    final List extensionsList =  fileExtensionHandler.getCheckBoxes();
    // Ceiling division: 10 boxes give 10/4 = 2 rows plus one for the remainder 2, so 3 rows; an
    // empty list gives 0 rows and the panel stays empty.
    int rowCount = extensionsList.size()/EXTENSION_COLUMNS;
    if (extensionsList.size()%EXTENSION_COLUMNS > 0) {
      rowCount++;
    }

    int extensionIter = 0;

    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(0, halfSpace, 0, halfSpace);
    gbc.weightx = 1.0;
    // Fills column by column, top to bottom. With 10 boxes and 3 rows, columns 0 to 2 take boxes 0
    // to 8 and column 3 holds only box 9, because the size guard stops at the list's end.
    for (int columnIter = 0; columnIter < EXTENSION_COLUMNS; columnIter++) {
      gbc.gridx = columnIter;
      for (int rowIter = 0; rowIter < rowCount; rowIter++) {
        if (extensionIter < extensionsList.size()) {
          gbc.gridy = rowIter;
          // The list is raw, so each element must be a JCheckBox or this cast throws.
          associatePanel.add((JCheckBox) extensionsList.get(extensionIter), gbc);
          extensionIter++;
        }
      }
    }

    final String optionsTitle = res.getString(OPTIONS_TITLE);

    // Accessible names for the navigation buttons.
    backButton.getAccessibleContext()
      .setAccessibleName(res.getString(OptionsPanel.BUTTON_BACK_ACCESSIBLE));
    this.nextButton.getAccessibleContext()
      .setAccessibleName(res.getString(OptionsPanel.BUTTON_NEXT_ACCESSIBLE));

    // Use the label text of the read-only check box as its accessible name.
    final AccessibleContext context = this.readonlyCheckBox.getAccessibleContext();
    final JTextComponent label = this.readonlyCheckBox.getLabel();
    // The label text must be set before it is read, so the accessible name matches the localized
    // read-only text.
    label.setText(readonlyText);
    context.setAccessibleName(label.getText());

    // Back and Next are passed as one group and Cancel and Help as the other.
    this.add(this.layoutButtons(new JButton[] {backButton, this.nextButton},
                                new JButton[] {cancelButton, helpButton}), BorderLayout.SOUTH);

    final JPanel centerPanel = new JPanel(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    this.add(centerPanel, BorderLayout.CENTER);

    // Lay out the components in column 1.
    c.anchor = GridBagConstraints.NORTHWEST;
    final int mainImageWidth = this.getMainImageWidth();
    // A left inset equal to the main image width keeps this column clear of that horizontal space.
    c.insets = new Insets(space, mainImageWidth, halfSpace, space);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridheight = 1;
    // Everything in the center panel sits in column 1, so column 0 stays empty.
    c.gridx = 1;
    centerPanel.add(optionsLabel, c);

    c.gridy = 1;
    c.insets = new Insets(halfSpace, mainImageWidth, halfSpace, space);
    centerPanel.add(this.readonlyCheckBox, c);

    // weightx is 0 for the label and read-only box, and 1 from here on, so the two titled panels
    // stretch horizontally.
    c.weightx = 1.0;
    c.gridx = 1;
    c.gridy = 2;
    centerPanel.add(shortcutsPanel, c);

    // Giving the last row all the vertical weight pushes the rows above it to the top.
    c.weighty = 1;
    c.gridy = 3;
    c.weighty = 1;
    centerPanel.add(associatePanel, c);

    this.add(centerPanel, BorderLayout.CENTER);

    this.setDefaults(this.nextButton, this.nextButton, optionsTitle);
    // Make the panels and check boxes transparent.
    centerPanel.setOpaque(false);
    this.readonlyCheckBox.setOpaque(false);

    this.desktopCheckBox.setOpaque(false);
    this.startMenuCheckBox.setOpaque(false);

    shortcutsPanel.setOpaque(false);
    associatePanel.setOpaque(false);
  }

  /**
   * For each product, calls the handler only when the selection differs from the last recorded
   * state. If the check boxes were already shown once with the product selected, and the user
   * unchecks one, the next pass with the selection unchanged makes no call, so this method does
   * not reset the user's choice.
   */
  private void prepareFileExtensionCheckBoxes() {
    final ProductContainer productContainer = Installer.getProductContainer();
    final boolean matlabIsSelected = productContainer.isMatlabSelected();
    // Simulink
    final boolean simulinkIsSelected = productContainer.isProductSelected(2);
    // Simscape
    final boolean simscapeIsSelected = productContainer.isProductSelected(104);
    // Symbolic Math
    final boolean symbolicIsSelected = productContainer.isProductSelected(15);
    
    if (matlabIsSelected != this.matlabSelectionStatus) {
      FileExtensionHandlerFactory.getFileExtensionHandler().setAllMatlabFileAssociations(matlabIsSelected);

      // Shortcut defaults follow this selection only in interactive runs.
      if (getApp().isInteractive()) {
        util.setShortcuts(matlabIsSelected);
      }
      // Recorded after the handler call, so the next pass compares against the state just applied.
      this.matlabSelectionStatus = matlabIsSelected;
    }

    if (simulinkIsSelected != this.simulinkSelectionStatus) {
      FileExtensionHandlerFactory.getFileExtensionHandler().setAllSimulinkFileAssociations(simulinkIsSelected);
      this.simulinkSelectionStatus = simulinkIsSelected;
    }
    
    if (simscapeIsSelected != this.simscapeSelectionStatus) {
      FileExtensionHandlerFactory.getFileExtensionHandler().setAllSimscapeFileAssociations(simscapeIsSelected);
      this.simscapeSelectionStatus = simscapeIsSelected;
    }
    
    if (symbolicIsSelected != this.symbolicSelectionStatus) {
      FileExtensionHandlerFactory.getFileExtensionHandler().setAllSymbolicFileAssociations(symbolicIsSelected);
      this.symbolicSelectionStatus = symbolicIsSelected;
    }
  }

  /**
   * Default init handler: runs the association sync once before init fetches the extension check
   * boxes.
   */
  private class FileExtensionInitHandler implements DisplayHandler {
    public void handle() {
      prepareFileExtensionCheckBoxes();
    }
  }

  /**
   * Run the pre-display handler and set the accessible name when the panel is displayed.
   */
  @Override
  public void preDisplay() {
    // The handler comes from the constructor; by default it is PreDisplayHandler.
    this.fPreDisplayHandler.handle();

    final InstWizardIntf app = this.getApp();
    final InstUtilResourceBundle res = this.getResources();
    // Give the root pane an accessible name for this panel
    app.getAccessibleContext().setAccessibleName(res.getString(OPTIONS_ACCESSIBLE));
  }

  /**
   * Restores the three option boxes from util. The sync runs before the shortcut boxes are read,
   * so they show any shortcut default that setShortcuts set during that same pass.
   */
  private class PreDisplayHandler implements DisplayHandler {
    public void handle() {
      final JCheckBox readonlyBox = (JCheckBox) OptionsPanel.this.readonlyCheckBox.getCheckBox();
      readonlyBox.setSelected(util.getReadOnly());

      prepareFileExtensionCheckBoxes();
      OptionsPanel.this.desktopCheckBox.setSelected(util.getDesktopShortcut());
      OptionsPanel.this.startMenuCheckBox.setSelected(util.getStartMenuShortcuts());
    }
  }

  /**
   * Stores only the read-only flag, because shortcut flags are already in util and the association
   * boxes are not read here. It then moves forward to ConfirmationPanel, passing the singleton
   * panel, which is this panel in the default wiring.
   */
  private class NextAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      util.setReadOnly(((JCheckBox) OptionsPanel.this.readonlyCheckBox.getCheckBox()).isSelected());

      ConfirmationPanel.getInstance().flipForwardTo(OptionsPanel.getInstance());
    }
  }

  /**
   * Serves both shortcut check boxes and routes on their action commands, ignoring any other
   * command; it is static and holds no reference to the panel.
   */
  private static final class RadioButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      final String command = e.getActionCommand();
      // The source's state after the click gives the new flag value.
      final boolean enable = ((AbstractButton) e.getSource()).isSelected();

      if (DESKTOP.equals(command)) {
        util.setDesktopShortcut(enable);
      } else if (STARTMENU.equals(command)) {
        util.setStartMenuShortcuts(enable);
      }
    }
  }

  /**
   * Get the next button.
   */
  public JButton getNextButton() {
    // Set in init, which every constructor calls, so it is non-null once construction completes.
    return (this.nextButton);
  }

}
