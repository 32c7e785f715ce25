package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.mwswing.MJUtilities;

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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

public final class TypicalCustomPanel extends InstallerPanel {
	// TYPICALCUSTOM_TITLE: name of the properties file entry that is the title of
	// this panel.
	static final String TYPICALCUSTOM_TITLE          = "typicalcustom.title";
	
	// HELP_TYPICALCUSTOM: name of the properties file entry that contains help
	// for this class.
	static final String HELP_TYPICALCUSTOM           = "help.typicalcustom";
	
	// HELP_TYPICALCUSTOM_NETWORK: name of the properties file entry that
	// contains
	// help for this class for a network install.
	static final String HELP_TYPICALCUSTOM_NETWORK   = "help.typicalcustom."
	+ "network";
	
	// TYPCUST_LABEL: name of the properties file entry that contains the text
	// for
	// the "Typical or Custom" label.
	static final String TYPCUST_LABEL                = "typcust.label";
	
	// BUTTON_TYPICAL: name of the properties file entry that contains the text
	// for the radio button for a Typical install.
	static final String BUTTON_TYPICAL               = "button.typical";
	
	// BUTTON_TYPICAL_MNEMONIC: name of the properties file entry that contains
	// the mnemonic for the radio button for a Typical install.
	static final String BUTTON_TYPICAL_MNEMONIC      = "button.typical."
	+ "mnemonic";
	
	// TYPICAL_ACTION_COMMAND: action command for when the typical radio button
	// status changes.
	static final String TYPICAL_ACTION_COMMAND       = "typical";
	
	// BUTTON_CUSTOM: name of the properties file entry that contains the text
	// for the radio button for the Custom install.
	static final String BUTTON_CUSTOM                = "button.custom";
	
	// BUTTON_CUSTOM_MNEMONIC: name of the properties file entry that contains
	// the
	// mnemonic for the radio button for a Custom install.
	static final String BUTTON_CUSTOM_MNEMONIC       = "button.custom.mnemonic";
	
	// CUSTOM_ACTION_COMMAND: action command for when the Custom radio button
	// status changes.
	static final String CUSTOM_ACTION_COMMAND        = "custom";
	
	// TYPICALCUSTOM_ACCESSIBLE: name of the properties file entry that
	// contains the
	// Accessible information about this panel.
	static final String TYPICALCUSTOM_ACCESSIBLE     = "typicalcustom."
	+ "accessible";
	
	// TYPICALCUSTOM_TEXT_TYPICAL: name of the properties file entry that contains
	// the default text for the typical install.
	static final String TYPICALCUSTOM_TEXT_TYPICAL = "typicalcustom."
	+ "text.typical";
	
	// TYPICALCUSTOM_TEXT_TYPICAL1: name of the properties file entry that
	// contains the
	// text for the typical install when downloadable products are available.
	static final String TYPICALCUSTOM_TEXT_TYPICAL1 = "typicalcustom."
	+ "text.typical1";
	
	// TYPICALCUSTOM_TEXT_TYPICAL_NETWORK: name of the properties file entry that
	// contains the
	// text for the typical when install from network
	static final String TYPICALCUSTOM_TEXT_TYPICAL_NETWORK = "typicalcustom."
	+ "text.typical.network";
	
	// TYPICALCUSTOM_TEXT_TYPICAL_NETWORK1: name of the properties file entry that
	// contains the
	// text for the typical when install from network with downloadable
	// products available
	static final String TYPICALCUSTOM_TEXT_TYPICAL_NETWORK1 = "typicalcustom."
	+ "text.typical.network1";
	
	// TYPICALCUSTOM_TEXT_CUSTOM: name of the properties file entry that contains
	// the text for the custom install.
	static final String TYPICALCUSTOM_TEXT_CUSTOM = "typicalcustom." + "text."
	+ "custom";
	
	private JTextComponent typicalText;
	private WIEditorPane   customText;
	
	private JButton        nextButton;
	
	// Private inner class to implement the radio button Listener
	private final class ButtonListener implements ActionListener {
		public void actionPerformed(final ActionEvent event) {
			final String actionCommand = event.getActionCommand();
			if (TYPICAL_ACTION_COMMAND.equals(actionCommand)) {
				// Both radio buttons share one ButtonGroup, and only the clicked button fires, so
				// the typical flag is taken from whichever button sent the event.
				fUtilIntf.setTypical(((AbstractButton) event.getSource()).isSelected());
			} else if (CUSTOM_ACTION_COMMAND.equals(actionCommand)) {
				// Selecting Custom arrives here with isSelected() true, which stores typical as
				// false.
				fUtilIntf.setTypical(!((AbstractButton) event.getSource()).isSelected());
			}
		}
		
	}
	
	// Don't move on to the directory selection panel if no product is
	// displayed to be selected.
	private class NextAction extends AbstractAction {
		private static final String NOPRODUCTSALERT_TITLE   = "noproductsalert."
		+ "title";
		private static final String NOPRODUCTSALERT_MESSAGE = "noproductsalert."
		+ "message";
		
		public void actionPerformed(final ActionEvent event) {
			// process student license if one.
			if (fLicenseUtilIntf.isStudent()) {
				fLicenseUtilIntf.processStudent();
			}
			
			// Moving from Custom to Typical, uncheck all products on product
			// selection panel.
			if (state == CUSTOM && fUtilIntf.isTypical() == true) {
				Installer.getProductContainer().resetSelection();
				fLicenseUtilIntf.setInstallLmFlag(false);
			}
			
			final InstWizard wizard = Installer.getInstance();
			final InstUtilResourceBundle resources = wizard.getResources();
			final List softwProdToDisplay = Installer.getProductContainer().getSoftwareProductsToDisplay();
			final String title = resources.getString(NOPRODUCTSALERT_TITLE);
			// With no software products to display, an alert is shown and the wizard stays on this
			// panel.
			if (softwProdToDisplay.isEmpty()) {
				WIOptionPane.show(wizard, resources.getString(NOPRODUCTSALERT_MESSAGE), title, 0, -1);
			} else {
				// This passes the shared singleton, not this, as the panel being left.
				DirectorySelectionPanel.getInstance().flipForwardTo(getInstance());
			}
		}
		
	}
	
	// Lazily created singleton holder.
	private static class LazyHolder {
		/**
		 * The instance is built on the first access to LazyHolder, which happens through
		 * getInstance, and the wizard must exist by then.
		 */
		static final TypicalCustomPanel instance = new TypicalCustomPanel(Installer.getInstance());
	}
	
	// Return the static instance of this class, creating it if it has not
	// already
	// been created.
	public static synchronized TypicalCustomPanel getInstance() {
		return LazyHolder.instance;
	}
	
	private static final int TYPICAL = 0;
	private static final int CUSTOM  = 1;
	private int              state;
	
	private ProductContainerIntf fProductContainerIntf;
	private LicenseUtilIntf      fLicenseUtilIntf;
	private UtilIntf             fUtilIntf;
	
	/**
	 * The singleton path builds its own back, next and help actions and the default adapters.
	 */
	private TypicalCustomPanel(final InstWizardIntf wizard) {
		super(wizard, InstallerComponentName.TYPICAL_CUSTOM_PANEL);
		
		final DefaultBackAction backAction = new DefaultBackAction(this);
		final NextAction nextAction = new NextAction();
		
		final InstUtilResourceBundle resources = getResources();
		init(wizard, backAction, nextAction, new InstallerHelpAction(resources.getString(HELP_TYPICALCUSTOM), resources.getString(HELP_TYPICALCUSTOM_NETWORK)), new ProductContainerAdapter(), new LicenseUtilAdapter(), new UtilAdapter());
	}
	
	/**
	 * This constructor lets callers supply every action and collaborator, for example substitutes
	 * in place of the default adapters.
	 */
	public TypicalCustomPanel(final InstWizardIntf wizard, final Action backAction, final Action nextAction, final Action helpAction, final ProductContainerIntf productContainerIntf, final LicenseUtilIntf licenseUtilIntf, final UtilIntf utilIntf) {
		super(wizard, InstallerComponentName.TYPICAL_CUSTOM_PANEL);
		init(wizard, backAction, nextAction, helpAction, productContainerIntf, licenseUtilIntf, utilIntf);
	}
	
	private void init(final InstWizardIntf wizard, final Action backAction, final Action nextAction, final Action helpAction, final ProductContainerIntf productContainerIntf, final LicenseUtilIntf licenseUtilIntf, final UtilIntf utilIntf) {
		// These fields must be assigned first, because setTypical and setRBText below call through
		// them.
		fProductContainerIntf = productContainerIntf;
		fLicenseUtilIntf = licenseUtilIntf;
		fUtilIntf = utilIntf;
		
		// ButtonListener will be the same for both the Radio Buttons - any
		// change
		// will generate
		// an ActionPerformed event passing through this class.
		final ButtonListener listener = new ButtonListener();
		
		// ****** BUTTON PANEL ********
		final ButtonFactory buttonFactory = wizard.getButtonFactory();
		final InstUtilResourceBundle resources = getResources();
		
		final JButton backButton = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.TYPICAL_CUSTOM_BACK_BUTTON);
		// nextButton is kept in a field so getNextButton can return it.
		nextButton = buttonFactory.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.TYPICAL_CUSTOM_NEXT_BUTTON);
		final JButton cancelButton = buttonFactory.createCancelButton(InstallerComponentName.TYPICAL_CUSTOM_CANCEL_BUTTON);
		final JButton helpButton = buttonFactory.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.TYPICAL_CUSTOM_HELP_BUTTON);
		
		// ****** MAIN PANEL ********
		final ButtonGroup group = new ButtonGroup();
		
		// the initial installation mode follows whether the installer is
		// interactive.
		final boolean interactive = wizard.isInteractive();
		// A non-interactive run therefore starts in Custom mode.
		fUtilIntf.setTypical(interactive);
		
		final String labelText = resources.getString(TYPCUST_LABEL);
		final SwingComponentFactory swingComponentFactory = wizard.getSwingComponentFactory();
		final JComponent label = swingComponentFactory.createLabel(labelText);
		label.setFont(getBoldFont());
		
		// Create two radio buttons, and their text fields.
		final String typicalLabel = resources.getString(BUTTON_TYPICAL);
		// The initial button states are read back from fUtilIntf, so the two buttons always start
		// opposite to each other.
		final boolean typical = fUtilIntf.isTypical();
		final JRadioButton typicalButton = new JRadioButton(typicalLabel, typical);
		// A one-character mnemonic entry gives a hash equal to that character's code, so "T"
		// yields 84, which is passed to setMnemonic as the key code.
		final int mnemonic = resources.getString(BUTTON_TYPICAL_MNEMONIC).hashCode();
		
		typicalButton.setMnemonic(mnemonic);
		typicalButton.setActionCommand(TYPICAL_ACTION_COMMAND);
		typicalButton.addActionListener(listener);
		
		group.add(typicalButton);
		
		AccessibleContext aContext = typicalButton.getAccessibleContext();
		String accName = aContext.getAccessibleName();
		
		// The label is still empty here, so the accessible name gets only ". " appended. Later
		// text set by setRBText does not change it.
		typicalText = swingComponentFactory.createLabel("");
		String text = typicalText.getText();
		aContext.setAccessibleName(accName + ". " + text);
		
		final String customLabel = resources.getString(BUTTON_CUSTOM);
		final JRadioButton customButton = new JRadioButton(customLabel, !typical);
		final int mnemonic2 = resources.getString(BUTTON_CUSTOM_MNEMONIC).hashCode();
		
		customButton.setMnemonic(mnemonic2);
		customButton.setActionCommand(CUSTOM_ACTION_COMMAND);
		customButton.addActionListener(listener);
		
		group.add(customButton);
		
		aContext = customButton.getAccessibleContext();
		accName = aContext.getAccessibleName();
		// Like typicalText, this is empty when the accessible name is built from it.
		customText = new WIEditorPane(wizard, "");
		text = customText.getText();
		aContext.setAccessibleName(accName + ". " + text);
		
		// update info text
		setRBText();
		
		// ****** ASSEMBLE PANEL ********
		add(layoutButtons(new JButton[] { backButton, nextButton }, new JButton[] { cancelButton, helpButton }), "South");
		
		final JPanel panel = new JPanel(new GridBagLayout());
		final int space = getSpace();
		final int halfSpace = space / 2;
		final GridBagConstraints constraints = new GridBagConstraints();
		
		add(panel, "Center");
		constraints.anchor = GridBagConstraints.NORTHWEST;
		final int mainImageWidth = getMainImageWidth();
		// The left inset of the main image width places every row to the right of that image.
		constraints.insets = new Insets(space, mainImageWidth, halfSpace, space);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(label, constraints);
		
		constraints.gridy = 1;
		constraints.insets = new Insets(halfSpace, mainImageWidth, 0, space);
		panel.add(typicalButton, constraints);
		
		constraints.gridy++;
		final int checkBoxIndent = MJUtilities.getCheckBoxIndent();
		// The description is indented by the check box indent so that it lines up under the radio
		// button's label text.
		constraints.insets = new Insets(0, mainImageWidth + checkBoxIndent, halfSpace, space);
		panel.add(typicalText, constraints);
		
		constraints.gridy++;
		constraints.insets = new Insets(halfSpace, mainImageWidth, 0, space);
		panel.add(customButton, constraints);
		
		constraints.gridy++;
		constraints.insets = new Insets(0, mainImageWidth + checkBoxIndent, halfSpace, space);
		// Only the last row carries weight, so it takes up the spare space and the rows above stay
		// packed at the top left.
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		panel.add(customText, constraints);
		add(panel, "Center");
		
		final String title = resources.getString(TYPICALCUSTOM_TITLE);
		setDefaults(nextButton, typicalButton, title);
		
		// Making these non-opaque lets the panel background show through.
		panel.setOpaque(false);
		typicalButton.setOpaque(false);
		customButton.setOpaque(false);
	}
	
	// ** PUBLIC METHODS **
	
	@Override
	public void preDisplay() {
		// The texts are refreshed on every display, because the network, student and download
		// states can differ from those at construction.
		setRBText();
		// This records the mode on entry. NextAction compares it with the mode when the user
		// leaves.
		if (fUtilIntf.isTypical())
			state = TYPICAL;
		else
			state = CUSTOM;
		// set speaking accessible name
		final InstUtilResourceBundle resources = getResources();
		final String speakingAccName = resources.getString(TYPICALCUSTOM_ACCESSIBLE);
		getApp().getAccessibleContext().setAccessibleName(speakingAccName);
	}
	
	/**
	 * This must run only after typicalText and customText exist.
	 */
	private void setRBText() {
		final InstUtilResourceBundle resources = getResources();
		String typicalString = resources.getString(TYPICALCUSTOM_TEXT_TYPICAL);
		String customString = resources.getString(TYPICALCUSTOM_TEXT_CUSTOM);
		// Network takes priority over student. A student install keeps the default typical text
		// even when downloads are available. The custom text never varies.
		if (fLicenseUtilIntf.isNetwork()) {
			if (fProductContainerIntf.hasDownloadableProductsAvailable()) {
				typicalString = resources.getString(TYPICALCUSTOM_TEXT_TYPICAL_NETWORK1);
			} else {
				typicalString = resources.getString(TYPICALCUSTOM_TEXT_TYPICAL_NETWORK);
			}
		} else if (!fLicenseUtilIntf.isStudent()) {
			if (fProductContainerIntf.hasDownloadableProductsAvailable()) {
				typicalString = resources.getString(TYPICALCUSTOM_TEXT_TYPICAL1);
			}
		}
		
		// update the typical text and custom text.
		typicalText.setText(typicalString);
		customText.setText(customString);
	}
	
	public JButton getNextButton() {
		return nextButton;
	}
}
