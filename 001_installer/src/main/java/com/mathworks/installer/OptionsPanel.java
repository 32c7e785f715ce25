/*
 * Builds the wizard page where the user picks read-only mode, desktop, start menu and quick launch
 * shortcuts, and file associations, and keeps those checkboxes in step with the settings held by
 * util. A single instance is created lazily through getInstance. Its constructor creates the
 * navigation buttons, wires every shortcut and association checkbox to one shared listener and
 * lays out the page. Each time the page is shown, activatePanel resets the settings if the
 * isMatlabSelected result has changed, then copies the current util values into the checkboxes
 * before selecting the card. Shortcut and association ticks are written to util as soon as they
 * change, while the read-only choice is stored only when Next is pressed.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJMultilineCheckBox;
import com.mathworks.mwswing.MJMultilineLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 *
 * The custom installation wizard panel that controls the custom installation options
 */
@SuppressWarnings("serial")
public final class OptionsPanel extends InstallerPanel
{
  /**
   * These checkboxes are static, so they are shared class-wide and configured by the single
   * instance's constructor. The read-only box wraps an inner JCheckBox and a multiline label,
   * which is why later code reaches them through getCheckBox and getLabel.
   */
  private static final MJMultilineCheckBox readonlyCheckBox = new MJMultilineCheckBox("", false);
  private static final JCheckBox startMenuCheckBox = new JCheckBox();
  private static final JCheckBox quickLaunchCheckBox = new JCheckBox();
  private static final JCheckBox desktopCheckBox = new JCheckBox();
  private static final JCheckBox mCheckBox = new JCheckBox();
  private static final JCheckBox pCheckBox = new JCheckBox();
  private static final JCheckBox matCheckBox = new JCheckBox();
  private static final JCheckBox mdlCheckBox = new JCheckBox();
  private static final JCheckBox figCheckBox = new JCheckBox();
  private static final JCheckBox mexCheckBox = new JCheckBox();

  /**
   * Holds the last isMatlabSelected value seen by activatePanel and starts false. For example, the
   * first activation with that product selected differs from false, so associations and shortcuts
   * are reset to true.
   */
  private boolean matlabSelectionStatus;

  /**
   * Assigned by the constructor and handed out by getNextButton to code outside this page.
   */
  private static WIButton nextButton;

  /**
   * Holder idiom: the instance is built only when getInstance first touches LazyHolder, so
   * Installer.getInstance must already be usable at that moment.
   */
  private static class LazyHolder {
    static final OptionsPanel instance = new OptionsPanel(Installer.getInstance());
  }
  public static synchronized OptionsPanel getInstance()
  {
    return LazyHolder.instance;
  }

  private OptionsPanel(InstWizard app)
  {
    // The page name passed to InstallerPanel comes from the "options" resource key.
    super(app, app.getResources().getString("options"));

    final RadioButtonListener radioListener = new RadioButtonListener();

    final JLabel imageLabel = this.createImage();

    final WILabel optionsLabel;
    final WIResourceBundle resources = getResources();
    final WIButtonFactory buttonFactory = app.getButtonFactory();
    final WIButton backButton = buttonFactory.createBackButton(new BackAction());
    nextButton = buttonFactory.createNextButton(new NextAction());
    final WIButton cancelButton = buttonFactory.createCancelButton();

    final String srcPath = util.getSourcePath();
    // Each help path is the source path joined directly to a resource value with no separator
    // added, so any needed separator must come from the resource text.
    final WIButton helpButton = buttonFactory.createHelpButton(new InstallerHelpAction(srcPath+resources.getString("help.options"),srcPath+resources.getString("help.options.conc")));

    final String title;
    String label;

    label = resources.getString("options.text");
    optionsLabel = new WILabel(label);
    optionsLabel.setFont(this.getBoldFont());

    this.readonlyCheckBox.setName(resources.getString("options.readonly.name"));

    // getCheckBox is cast to JCheckBox so the inner box can carry an action command and a selected
    // state like the plain boxes.
    final JCheckBox readonlyJCheckBox = (JCheckBox) this.readonlyCheckBox.getCheckBox();
    readonlyJCheckBox.setActionCommand("readonly");
    // This initial state comes from util, and activatePanel reads it again on every showing.
    readonlyJCheckBox.setSelected(util.getReadOnly());

    final String readonlyLabel = resources.getString("options.readonly");

    // Each shortcut and association box gets an action command that RadioButtonListener matches
    // exactly. If a command string here is changed without also changing the listener, that box
    // stops updating util.
    label = resources.getString("options.desktop");
    desktopCheckBox.setText(label);
    desktopCheckBox.setName(resources.getString("options.desktop.name"));
    desktopCheckBox.setActionCommand("desktop");
    desktopCheckBox.addActionListener(radioListener);

    label = resources.getString("options.startmenu");
    startMenuCheckBox.setText(label);
    startMenuCheckBox.setName(resources.getString("options.startmenu.name"));
    startMenuCheckBox.setActionCommand("startmenu");
    startMenuCheckBox.addActionListener(radioListener);

    label = resources.getString("options.quicklaunch");
    quickLaunchCheckBox.setText(label);
    quickLaunchCheckBox.setName(resources.getString("options.quicklaunch.name"));
    quickLaunchCheckBox.setActionCommand("quicklaunch");
    quickLaunchCheckBox.addActionListener(radioListener);

    // The shortcut boxes are stacked in one column at rows 0 to 2, and weightx 1 lets them stretch
    // to the titled panel's width.
    final JPanel shortcutsPanel = new JPanel(new GridBagLayout());
    final Border etchedBorder = BorderFactory.createEtchedBorder();
    shortcutsPanel.setBorder(BorderFactory.createTitledBorder(etchedBorder, resources.getString("options.shortcuts")));
    final GridBagConstraints shortcutsGbc = new GridBagConstraints();
    shortcutsGbc.anchor = GridBagConstraints.NORTHWEST;
    shortcutsGbc.fill = GridBagConstraints.HORIZONTAL;
    shortcutsGbc.insets = new Insets(0,5,0,0);
    shortcutsGbc.weightx = 1;
    shortcutsPanel.add(desktopCheckBox,shortcutsGbc);
    shortcutsGbc.gridy = 1;
    shortcutsPanel.add(startMenuCheckBox,shortcutsGbc);
    shortcutsGbc.gridy = 2;
    shortcutsPanel.add(quickLaunchCheckBox,shortcutsGbc);

    label = resources.getString("options.m");
    mCheckBox.setText(label);
    mCheckBox.setName(resources.getString("options.m.name"));
    mCheckBox.setActionCommand("m");
    mCheckBox.addActionListener(radioListener);

    label = resources.getString("options.mat");
    matCheckBox.setText(label);
    matCheckBox.setName(resources.getString("options.mat.name"));
    matCheckBox.setActionCommand("mat");
    matCheckBox.addActionListener(radioListener);

    label = resources.getString("options.fig");
    figCheckBox.setText(label);
    figCheckBox.setName(resources.getString("options.fig.name"));
    figCheckBox.setActionCommand("fig");
    figCheckBox.addActionListener(radioListener);

    label = resources.getString("options.mdl");
    mdlCheckBox.setText(label);
    mdlCheckBox.setName(resources.getString("options.mdl.name"));
    mdlCheckBox.setActionCommand("mdl");
    mdlCheckBox.addActionListener(radioListener);

    label = resources.getString("options.p");
    pCheckBox.setText(label);
    pCheckBox.setName(resources.getString("options.p.name"));
    pCheckBox.setActionCommand("p");
    pCheckBox.addActionListener(radioListener);
 
    // The mex label depends on the architecture. Only "win32", in any letter case such as "WIN32",
    // gets the mexw32 text; every other arch string gets mexw64. Both labels share the "mex"
    // command and name.
    if (util.getArch().equalsIgnoreCase("win32"))
    {
      label = resources.getString("options.mexw32");
    }
    else
    {
      label = resources.getString("options.mexw64");
    }
    mexCheckBox.setText(label);
    mexCheckBox.setName(resources.getString("options.mex.name"));
    mexCheckBox.setActionCommand("mex");
    mexCheckBox.addActionListener(radioListener);

    // The association boxes form three columns and two rows: m and mat in column 0, fig and mdl in
    // column 1, p and mex in column 2. Only column 2 gets weightx 1, so spare width goes there.
    final JPanel associatePanel = new JPanel(new GridBagLayout());

    final TitledBorder associateTitleBorder;
    associateTitleBorder = BorderFactory.createTitledBorder(etchedBorder, resources.getString("options.associate"));
    associateTitleBorder.setTitleFont(this.getFont());
    associatePanel.setBorder(associateTitleBorder);
    final GridBagConstraints associateGbc = new GridBagConstraints();
    associateGbc.anchor = GridBagConstraints.WEST;
    associateGbc.insets = new Insets(0,5,0,20);

    associatePanel.add(mCheckBox,associateGbc);
    associateGbc.gridy = 1;
    associatePanel.add(matCheckBox,associateGbc);

    associateGbc.gridx = 1;
    associateGbc.gridy = 0;
    associatePanel.add(figCheckBox,associateGbc);
    associateGbc.gridy = 1;
    associatePanel.add(mdlCheckBox,associateGbc);

    associateGbc.gridx = 2;
    associateGbc.gridy = 0;
    associateGbc.weightx = 1;
    associatePanel.add(pCheckBox,associateGbc);
    associateGbc.gridy = 1;
    associatePanel.add(mexCheckBox,associateGbc);

    backButton.getAccessibleContext().setAccessibleName(resources.getString("button.back.accessible"));
    nextButton.getAccessibleContext().setAccessibleName(resources.getString("button.next.accessible"));

    // The accessible name is copied from the label after its text is set, so assistive tools
    // announce the same wording the user sees.
    final AccessibleContext rCBACC = this.readonlyCheckBox.getAccessibleContext();
    final MJMultilineLabel rCBLabel = (MJMultilineLabel) readonlyCheckBox.getLabel();
    rCBLabel.setText(readonlyLabel);
    rCBACC.setAccessibleName(rCBLabel.getText());

    // Back and Next form one group along the south edge, and Cancel and Help form the other.
    this.add(this.layoutButtons(new WIButton[] { backButton, nextButton },
        new WIButton[] { cancelButton, helpButton }), BorderLayout.SOUTH);
    
    final JPanel panel = new JPanel(new GridBagLayout());
    final GridBagConstraints gbc = new GridBagConstraints();

    this.add(panel, BorderLayout.CENTER);

    // The image spans four rows in column 0, so the heading, read-only box, shortcuts panel and
    // associations panel sit beside it in column 1, rows 0 to 3.
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridheight = 4;
    gbc.insets = new Insets(10, 10, 0, 10);
    panel.add(imageLabel, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(10, 0, 10, 10);
    gbc.gridheight = 1;
    gbc.gridx = 1;
    panel.add(optionsLabel, gbc);

    gbc.gridy = 1;
    gbc.insets = new Insets(0, 0, 0, 10);
    panel.add(this.readonlyCheckBox, gbc);

    gbc.weightx = 1;
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.insets = new Insets(5,0,0,10);
    panel.add(shortcutsPanel, gbc);

    // Giving the last row weighty 1 lets the associations panel absorb all extra height, which
    // keeps the rows above it pinned to the top.
    gbc.weighty = 1;
    gbc.gridy = 3;
    gbc.weighty = 1;
    panel.add(associatePanel, gbc);

    this.add(panel, BorderLayout.CENTER);

    // Focus starts at Next, then moves through Cancel and Help and the options in their on-screen
    // order, and ends at Back.
    this.setFocusOrder(new Component[] { nextButton, cancelButton, helpButton,
        this.readonlyCheckBox.getCheckBox(), desktopCheckBox, startMenuCheckBox,
        quickLaunchCheckBox, mCheckBox, figCheckBox, pCheckBox, matCheckBox,
        mdlCheckBox, mexCheckBox, backButton });

    title = resources.getString("options.title");

    this.setDefaults(nextButton, nextButton, title);
  }

  /**
   * The settings are reset only when isMatlabSelected differs from the previous activation.
   * Shortcuts are reset only in interactive mode, so a non-interactive run leaves its shortcut
   * settings as they were.
   */
  @Override
  public void activatePanel()
  {
    final InstWizard app = this.getApp();
    final WIResourceBundle resources = this.getResources();

    // Reset file associations and shortcuts whenever the MATLAB selection changes
    boolean currSelectionStatus = Installer.getProductContainer().isMatlabSelected();
    if (currSelectionStatus != this.matlabSelectionStatus)
    {
      util.setAllFileAssociations(currSelectionStatus);
      if (getApp().isInteractive())
        util.setShortcuts(currSelectionStatus);
      this.matlabSelectionStatus = currSelectionStatus;
    }

    ((JCheckBox) this.readonlyCheckBox.getCheckBox()).setSelected(util.getReadOnly());
    desktopCheckBox.setSelected(util.getDesktopShortcut());
    startMenuCheckBox.setSelected(util.getStartMenuShortcuts());
    quickLaunchCheckBox.setSelected(util.getQuickLaunchShortcut());

    mCheckBox.setSelected(util.getM());
    mdlCheckBox.setSelected(util.getMdl());
    figCheckBox.setSelected(util.getFig());
    pCheckBox.setSelected(util.getP());
    matCheckBox.setSelected(util.getMat());
    mexCheckBox.setSelected(util.getMex());
    
    app.getAccessibleContext().setAccessibleName(resources.getString("options.accessible"));

    // The card is selected last, so the page appears with every box already set.
    app.getCardPanel().selectPanel(this);
  }
  
  /**
   * The Back target depends on whether the license manager is among the selected products: its
   * license service page if so, otherwise product selection.
   */
  private class BackAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent ae)
    {
      if (Installer.getProductContainer().isLicenseManagerSelected())
      {
        LicenseServicePanel.getInstance().activatePanel();
      } 
      else
      {
        ProductSelectionPanel.getInstance().activatePanel();
      }
    }
  }

  /**
   * This is the only place the read-only choice is written to util. It is stored before
   * ConfirmationPanel is activated.
   */
  private class NextAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent ae)
    {
      util.setReadOnly(((JCheckBox) readonlyCheckBox.getCheckBox()).isSelected());
      ConfirmationPanel.getInstance().activatePanel();
    }
  }

  /**
   * One listener serves all nine shortcut and association boxes. It matches the action command and
   * copies the source box's selected state to the matching util setter, and a command that matches
   * none is ignored. The read-only box is not registered, so it never reaches this code.
   */
  private final static class RadioButtonListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Every registered source is a JCheckBox, which is what makes the casts in each branch hold.
      final String command = e.getActionCommand();

      if ("desktop".equals(command))
      {
        util.setDesktopShortcut(((JCheckBox) e.getSource()).isSelected());
      }
      else if ("startmenu".equals(command))
      {
        util.setStartMenuShortcuts(((JCheckBox) e.getSource()).isSelected());
      }
      else if ("quicklaunch".equals(command))
      {
        util.setQuickLaunchShortcut(((JCheckBox) e.getSource()).isSelected());
      }
      else if ("m".equals(command))
      {
        util.setM(((JCheckBox) e.getSource()).isSelected());
      }
      else if ("mat".equals(command))
      {
        util.setMat(((JCheckBox) e.getSource()).isSelected());
      }
      else if ("mdl".equals(command))
      {
        util.setMdl(((JCheckBox) e.getSource()).isSelected());
      }
      else if ("fig".equals(command))
      {
        util.setFig(((JCheckBox) e.getSource()).isSelected());
      }
      else if ("p".equals(command))
      {
        util.setP(((JCheckBox) e.getSource()).isSelected());
      }
      else if ("mex".equals(command))
      {
        util.setMex(((JCheckBox) e.getSource()).isSelected());
      }
    }
  }

  /**
   * Exposes the shared Next button to other code.
   */
  public WIButton getNextButton() {
    return nextButton;
  }
}
