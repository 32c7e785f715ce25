/*
 * Shows the wizard step where the user picks a typical or a custom installation, and routes Back
 * and Next to the steps around it. The panel is a lazily built singleton. Its constructor seeds
 * util's typical flag and builds two radio buttons that write that flag through ButtonListener,
 * each placed above a description label. activatePanel refreshes the label texts from the license
 * type and records in state which choice held on entry. NextAction compares that record with the
 * current flag to decide whether earlier product choices must be reset before moving on.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WICardPanel;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class TypicalCustomPanel extends InstallerPanel
{
    /**
     * Static, so setRBText can rewrite the shared description texts each time the panel is
     * activated.
     */
    private static final WILabel typicalText = new WILabel();
    
    private static final WILabel customText = new WILabel();
    
    /**
     * Static and assigned only in the constructor, so getNextButton returns null until getInstance
     * has built the panel.
     */
    private static WIButton nextButton;
    
    private static final int TYPICAL = 0;
    private static final int CUSTOM = 1;
    /**
     * Set only by activatePanel, from util.isTypical(), so it holds the choice in effect when the
     * panel was last shown, not the current one.
     */
    private static int state;
    
    //Initialization on demand holder idiom
    private static class LazyHolder
    {
	static final TypicalCustomPanel instance = 
	    new TypicalCustomPanel(Installer.getInstance());
    }
    
    public static synchronized TypicalCustomPanel getInstance()
    {
	return LazyHolder.instance;
    }
    
    private final class ButtonListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
	{
	    String command = evt.getActionCommand();
	    
	    // Both radio buttons share this listener and are told apart by action command. Each writes
	    // util's typical flag; the custom button writes the negation of its selected state.
	    if ("typical".equals(command)) {
		util.setTypical( ((JRadioButton) evt.getSource()).isSelected() );
	    }
	    else if ("custom".equals(command)) {
		util.setTypical( ! ((JRadioButton) evt.getSource()).isSelected() );
	    }
	}	
    }
    
    private class NextAction extends AbstractAction
    {
	public void actionPerformed(ActionEvent evt)
        {           
            // switched from custom back to typical: reset the product selection
            if (TypicalCustomPanel.state == CUSTOM && util.isTypical()) {
                // Because state is recorded on entry, this runs only when the user arrived with
                // custom and leaves with typical. The reverse change keeps the selection, and here
                // the license manager install flag is also cleared.
                Installer.getProductContainer().resetSelection();
                licenseUtil.setInstallLmFlag(false);
            }
            
            DirectorySelectionPanel fDirectorySelectionPanel = 
                DirectorySelectionPanel.getInstance();

            // Login matters only when the user is not logged in and the license is not a student
            // one; otherwise directory selection follows directly.
            boolean needToLogin = 
                !AccountLoginPanel.getInstance().loggedIn() && !licenseUtil.isStudent();
            
	    if (needToLogin) {
		// Get the message for the web update screen
               String currentMsg = 
                   DownloadServiceWrapper.getWebUpdateScreenText(); 
               
               if ("".equals(currentMsg)) {
                   //no message present, no action needed
                   fDirectorySelectionPanel.activatePanel();
               } else {                    
                   // A non-empty web update text sends the user to WebUpdatePanel with that text,
                   // which is also written to the level-zero debug log.
                   WebUpdatePanel fWebUpdatePanel = 
                       WebUpdatePanel.getInstance();
                   
                   fWebUpdatePanel.activatePanel(currentMsg);
                   util.debugLevelZero(currentMsg);
               }
	    }
	    else {
		fDirectorySelectionPanel.activatePanel();
	    }
        }
    }
        
    private class BackAction extends AbstractAction
    {
	public void actionPerformed(ActionEvent evt)
        {
            WICardPanel cardPanel = getApp().getCardPanel();
            // Back mirrors the path into this step: student licenses return to StudentPanel, all
            // others to the license agreement.
            if (licenseUtil.isStudent()) {
                cardPanel.selectPanel( StudentPanel.getInstance() );
            } else {
                cardPanel.selectPanel( LicenseAgreementPanel.getInstance() );
            } 
        }
    }
    
    private TypicalCustomPanel(InstWizard app)
    {
	super(app, app.getResources().getString("typcust"));
	
	ButtonListener buttonListener = new ButtonListener();
        
        WIButtonFactory factory = app.getButtonFactory();
        
        WIResourceBundle resources = getResources();
        
        JLabel icon = createImage();
        
        WIButton backButton = factory.createBackButton( new BackAction() );
        nextButton = factory.createNextButton( new NextAction() );
        WIButton cancelButton = factory.createCancelButton();
        
        String helpDir = util.getSourcePath();
        
        WIButton helpButton = factory.createHelpButton( 
                                    new InstallerHelpAction( 
                                            helpDir + 
                                            resources.getString( "help.typicalcustom" ), 
                                            helpDir + 
                                            resources.getString( "help.typicalcustom.conc" ) ) );
	
	ButtonGroup rbGroup = new ButtonGroup();
        
	// The default choice follows the wizard mode, typical when interactive and custom otherwise,
	// and both radio buttons are preselected from this flag.
	util.setTypical(app.isInteractive());
	
        String text = resources.getString("button.typical");
	boolean isTypical = util.isTypical();
        
	JRadioButton typicalButton = new JRadioButton(text, isTypical);
        
	// The mnemonic is the resource string's hash code; for a one-character string that equals the
	// character's code.
	typicalButton.setMnemonic(resources.getString("button.typical.mnemonic").hashCode());
        
	typicalButton.setActionCommand("typical");
        
	typicalButton.addActionListener(buttonListener);
        
	typicalButton.setName(resources.getString("typcust.typical"));
	rbGroup.add(typicalButton);
        
        // The accessible name joins the button's own accessible name and the description label's
        // current text with ". ".
        AccessibleContext jCont = typicalButton.getAccessibleContext();
        String jaccName = jCont.getAccessibleName();
        String textAccName = typicalText.getText();
        jCont.setAccessibleName(jaccName + ". " + textAccName);
        
	
	text = resources.getString("button.custom");
	JRadioButton customButton = new JRadioButton(text, !isTypical);
        
	customButton.setMnemonic(resources.getString("button.custom.mnemonic").hashCode());
        
	customButton.setActionCommand("custom");
	customButton.addActionListener(buttonListener);
        
	customButton.setName(resources.getString("typcust.custom"));
	rbGroup.add(customButton);
        
        AccessibleContext jCust = customButton.getAccessibleContext();
        String jCustAccName = jCust.getAccessibleName();
        String textCust = customText.getText();
        jCust.setAccessibleName(jCustAccName + ". " + textCust);
        
        // Fills the description labels before layout; activatePanel repeats this so the texts
        // follow later license or product changes.
        setRBText();
        
        // Back and Next form one button group and Cancel and Help the other, laid out along the
        // south edge.
        add( layoutButtons( new WIButton[] { backButton, nextButton }, 
                            new WIButton[] { cancelButton, helpButton } ),
             BorderLayout.SOUTH );
        
	JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	
	add(p, BorderLayout.CENTER);
	c.anchor = GridBagConstraints.NORTHWEST;
	// The icon spans all four rows of column 0, while the buttons and their descriptions take rows
	// 0 to 3 of column 1.
	c.gridheight = 4;
        c.insets = new Insets(10, 10, 0, 10);
	p.add(icon, c);
	
	c.gridheight = 1;
	c.gridx = 1;
        c.insets = new Insets(10, 0, 0, 10);
	p.add(typicalButton, c);
	
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridy = 1;
        // Descriptions get a 20-pixel left inset so they sit indented under their radio buttons.
        c.insets = new Insets(0, 20, 0, 10);
	p.add(typicalText, c);
	
	c.gridy = 2;
        c.insets = new Insets(20, 0, 0, 10);
	p.add(customButton, c);
	
	c.gridy = 3;
        c.insets = new Insets(0, 20, 0, 10);
	// Only the last row carries weight, so spare space collects below the custom description and
	// the content stays at the top left.
	c.weightx = 1;
	c.weighty = 1;
	p.add(customText, c);
	
	add(p, BorderLayout.CENTER);
        
	// Tab order visits the two choices first, then the navigation buttons.
	setFocusOrder( new Component[] { typicalButton, customButton,
                                         backButton, nextButton, 
                                         cancelButton, helpButton } );
	
        String title = resources.getString("typicalcustom.title");
	setDefaults(nextButton, typicalButton, title);
    }
    
    @Override
    public void activatePanel()
    {
        setRBText();
        
	if (util.isTypical()) {
            state = TYPICAL;
        } else {
            state = CUSTOM;
        }
        
        WIResourceBundle resources = getResources();
        
        String accName = resources.getString("typicalcustom.accessible");
        getApp().getAccessibleContext().setAccessibleName(accName);
        getApp().getCardPanel().selectPanel(this);
    }
    
    private void setRBText()
    {
        WIResourceBundle resources = getResources();
        
        String typicalTextStr = resources.getString("typicalcustom.text.typical");
        String customTextStr = resources.getString("typicalcustom.text.custom");
        
        ProductContainer productContainer = Installer.getProductContainer();
        // Concurrent licenses take precedence, then student, then all others. Concurrent always
        // gets its own custom text, plus a typical text that depends on downloadable products.
        // Student changes only the custom text. Otherwise the typical text changes only when
        // downloadable products exist. Example: a non-concurrent, non-student license with
        // downloadable products gets "typicalcustom.text.typical1" and the default custom text.
        if (licenseUtil.isConcurrent()) {
            customTextStr = resources.getString("typicalcustom.text.custom.conc");
            if (productContainer.hasDownloadableProductsAvailable()) {
                typicalTextStr = resources.getString("typicalcustom.text.typical.conc1");
            } else {
                typicalTextStr = resources.getString("typicalcustom.text.typical.conc");
            }
        } else if (licenseUtil.isStudent()) {
            customTextStr = resources.getString("typicalcustom.text.custom.student");
        } else if (productContainer.hasDownloadableProductsAvailable()) {
            typicalTextStr = resources.getString("typicalcustom.text.typical1");
        }
        
        typicalText.setText(typicalTextStr);
        customText.setText(customTextStr);
    }
    
    public WIButton getNextButton()
    {
        return nextButton;
    }
}
