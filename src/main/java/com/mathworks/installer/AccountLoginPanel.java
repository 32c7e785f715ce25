package com.mathworks.installer;

import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.FixedLengthDocument;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mlwebservices.EmailValidator;
import com.mathworks.mwswing.MJMultilineRadioButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class AccountLoginPanel extends InstallerPanel {
	
    private WIButton 			nextButton;
    private FixedLengthTextField	emailTextField;
    private JPasswordField 		passwordField;
    private boolean 			loggedIn = false;
    private String 			licenseNumber;
    private boolean			localOnly = false;
    private MJMultilineRadioButton fDownloadRadioButton = new MJMultilineRadioButton("", true);
    private MJMultilineRadioButton fLocalRadioButton = new MJMultilineRadioButton("", false);
    private final WIEditorPane boldLabel = new WIEditorPane(this,"");
    
    private static class LazyHolder {
        static final AccountLoginPanel instance = new AccountLoginPanel(Installer.getInstance());
    }

    public static synchronized AccountLoginPanel getInstance() {
        return LazyHolder.instance;
    }
    
    private AccountLoginPanel(InstWizard inst) {		

        super(inst,inst.getResources().getString("ALpanel"));
        setLayout(new BorderLayout());
    		
        // Create the user interface components for this wizard panel.
        WIResourceBundle res = getResources();	
        JLabel logo = createImage();
        WIButtonFactory bf = inst.getButtonFactory();
        WIButton backButton = bf.createBackButton(new AccountLoginPanel.BackAction());
        WIButton nextButton = bf.createNextButton(new AccountLoginPanel.NextAction());
        WIButton cancelButton = bf.createCancelButton();
        String sourcePath = util.getSourcePath();
        WIButton helpButton = bf.createHelpButton(new InstallerHelpAction(sourcePath + res.getString("help.plp"),sourcePath + res.getString("help.plp.conc")));
        
        ButtonGroup bgroup = new ButtonGroup();
        String name;
        String key;
        
        JRadioButton tmpRadioButton = fDownloadRadioButton.getRadioButton();
        key = "login.rb1";
        name = res.getString(key);
        fDownloadRadioButton.getLabel().setText(name);
        key = "ALpanel.rb1.name";
        name = res.getString(key);
        tmpRadioButton.setName(name);
        
        JRadioButton tmpRadioButton1 = fLocalRadioButton.getRadioButton();
        key = "login.rb2";
        name = res.getString(key);
        fLocalRadioButton.getLabel().setText(name);
        key = "ALpanel.rb2.name";
        name = res.getString(key);
        tmpRadioButton1.setName(name);
        
        RBListener rbListener = new RBListener();
        tmpRadioButton.addItemListener(rbListener);
        tmpRadioButton1.addItemListener(rbListener);
    	
        bgroup.add(tmpRadioButton);
        bgroup.add(tmpRadioButton1);

        WILabel emailLabel = new WILabel(res.getString("label.email"));
        Color panelBackground = (Color) UIManager.get("Panel.background");
        emailLabel.setBackground(panelBackground);
        FixedLengthTextField emailField = new FixedLengthTextField(70);
        emailField.setMargin(getTextfieldinsets());

        WILabel passwordLabel = new WILabel(res.getString("label.password"));
        passwordLabel.setBackground(panelBackground);
        JPasswordField passwordField = WISwingComponentFactory.createPasswordField();
        passwordField.setDocument(new FixedLengthDocument(50));
        passwordField.setMargin(getTextfieldinsets());
        
        WIEditorPane forgotPasswordLabel = new WIEditorPane(this, res.getString("label.forgotpassword"));
        WIEditorPane createAccountLabel = new WIEditorPane(this, res.getString("label.createaccount"));
        
        WILabel acctLogin = new WILabel(res.getString("login.label"));
        
        add(layoutButtons(new WIButton[] { backButton, nextButton},
        		new WIButton[] { cancelButton, helpButton }), BorderLayout.SOUTH);
        
        JPanel mainPanel = new JPanel(new GridBagLayout());
        add(mainPanel, BorderLayout.NORTH);
    	
        final int space = getSpace();

        GridBagConstraints con = new GridBagConstraints();
        con.gridheight = 8;
        con.gridwidth = 1;
        con.anchor = GridBagConstraints.NORTHEAST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = new Insets(space, space, 0, 0);
        con.weightx = 0;
        mainPanel.add(logo, con);
    	
        con.gridx = 1;
        con.gridheight = 1;
        con.gridwidth = 2;
        con.anchor = GridBagConstraints.WEST;
        mainPanel.add(boldLabel, con);
    	
        con.gridy = 1;
        con.insets = new Insets(space, space, 0, space);
        mainPanel.add(fDownloadRadioButton, con);

        con.gridy = 2;
        con.insets = new Insets(space/2, space + 7 + 14, 0, 0);
        mainPanel.add(acctLogin, con);

        con.gridy = 3;
        con.gridwidth = 1;
        mainPanel.add(emailLabel, con);
        con.gridx = 2;
        con.weightx = 1.0;
        con.insets = new Insets(space/2, space, 0, space);
        mainPanel.add(emailField, con);
    	
        con.gridx = 1;
        con.gridy = 4;
        con.weightx = 0;
        con.insets = new Insets(space/2, space + 7 + 14, 0, 0);
        mainPanel.add(passwordLabel, con);
        con.gridx = 2;
        con.weightx = 1.0;
        con.insets = new Insets(space/2, space, 0, space);
        mainPanel.add(passwordField, con);

        con.gridy = 5;
        mainPanel.add(createAccountLabel, con);

        con.gridy = 6;
        mainPanel.add(forgotPasswordLabel, con);
    	
        con.gridx = 1;
        con.gridy = 7;
        con.gridwidth = 2;
        con.weightx = 0;
        con.insets = new Insets(space, space, 0, space);
        mainPanel.add(fLocalRadioButton, con);

        if (fDownloadRadioButton.isVisible() && fLocalRadioButton.isVisible()) {        
            this.setFocusOrder(new Component[] {
                     tmpRadioButton, 
                     emailField, 
                     passwordField, 
                     tmpRadioButton1, 
                     backButton, 
                     nextButton, 
                     cancelButton, 
                     helpButton
            });                        
        } else {
            this.setFocusOrder(new Component[] {
                     emailField, 
                     passwordField, 
                     backButton, 
                     nextButton, 
                     cancelButton, 
                     helpButton
            });            
        }

        setDefaults(nextButton, emailField, res.getString("login.title"));
        this.nextButton = nextButton;
        this.emailTextField = emailField;
        this.passwordField = passwordField;
    }

    @Override
    public void activatePanel() {
    	
        WIResourceBundle res = getResources();
        ProductContainer pContainer = Installer.getProductContainer();
        String boldLabelText = null;
        
        if (!pContainer.getSoftwareProducts().isEmpty() && (!pContainer.onlyLicenseManager() || licenseUtil.isConcurrent())) {
        	boldLabelText = res.getString("login.text1");
        	
        	fDownloadRadioButton.setVisible(true);
            fLocalRadioButton.setVisible(true);
        
        } else {
        	boldLabelText = res.getString("login.text2");
        	
        	fDownloadRadioButton.setVisible(false);
            fLocalRadioButton.setVisible(false);
        }
               
        boldLabel.setText(boldLabelText);
        getApp().getCardPanel().selectPanel(this);
    }
    
    private void setLoggedIn(String licenseNumber) {
        loggedIn = true;
        this.licenseNumber = licenseNumber;
    }

    public boolean loggedIn() {
    	String currentLicenseNumber = licenseUtil.getLicenseNumber();
        return loggedIn && currentLicenseNumber.equalsIgnoreCase(licenseNumber);
    }
    
    private final class RBListener implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				JRadioButton tmpButton = (JRadioButton) event.getSource();
				String name = tmpButton.getName();			
				JPasswordField  pwd = passwordField;
				WIResourceBundle res = getApp().getResources();
	            if (name.equalsIgnoreCase(res.getString("ALpanel.rb1.name"))) {
	            	localOnly = false;
	            	emailTextField.setEnabled(true);
	            	pwd.setEnabled(true);
	            	pwd.setBackground(Color.WHITE);
              
	            } else if (name.equalsIgnoreCase(res.getString("ALpanel.rb2.name"))) {
	            	localOnly = true;
	            	emailTextField.setEnabled(false);
	            	pwd.setEnabled(false);
	            	pwd.setBackground((Color)UIManager.get("TextField.inactiveBackground"));
	            }

			}
		}
    }
    
    private class NextAction extends AbstractAction {
      
        public void actionPerformed(ActionEvent event) {

        	String login=emailTextField.getText();
            char[] tmpPass=passwordField.getPassword();
        	String pass=new String(tmpPass);
        	        	
            if (localOnly) {
            	this.nextPanel();
            } else if (EmailValidator.validate(getApp(), login)==true) {
            	WIResourceBundle res = getResources();
            	if (pass.length() == 0) {
            		String errText = res.getString("passworderror3.text");
            		String errTitle = res.getString("passworderror.title");
            		WIOptionPane.show(getApp(), errText, errTitle, JOptionPane.OK_OPTION, JOptionPane.PLAIN_MESSAGE);
            	} else if (pass.length() < 6) {
            		String errText = res.getString("passworderror1.text");
            		String errTitle = res.getString("passworderror.title");
            		WIOptionPane.show(getApp(), errText, errTitle, JOptionPane.OK_OPTION, JOptionPane.PLAIN_MESSAGE);
            	} else {
            		licenseUtil.setup();
            		if (licenseUtil.isConcurrent() && util.getUpdate()) {
                        String errTitle = res.getString("plperroralert.title");
                        String errText= res.getString("plperroralert.update");
                        WIOptionPane.show(getApp(), errText, errTitle, JOptionPane.OK_OPTION, JOptionPane.PLAIN_MESSAGE);
                        if(getApp().isInteractive()==false && util.getWait()==false) {
                        	getApp().cancel();
                        }
            		} else {
            			if (ActivationServiceWrapper.getInstance().login(login, pass) == ServiceThreadState.SUCCESS && DownloadServiceWrapper.getWebData()) {
            				AccountLoginPanel.this.setLoggedIn(licenseUtil.getLicenseNumber());
            				nextPanel();
            			}
    
            		}          	
            	}            	
            }
        }

        private void nextPanel() {
        	WIPanel objPanel;

            if (licenseUtil.isConcurrent()) {
                objPanel = LicenseFilePanel.getInstance();
            } else {
                objPanel = LicenseAgreementPanel.getInstance();
            }

            objPanel.activatePanel();
        }
       	
		
    }
    
   private class BackAction extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {

            loggedIn = false;
            CustomerInfoPanel.getInstance().activatePanel();
        }
    }
    
   public WIButton getNextButton() {
	   return nextButton;
   }
   
   void logOut() {
	   loggedIn = false;
   }

   boolean shouldDisplay() {
	   return (!licenseUtil.isDemo() && !licenseUtil.isStudent() && getApp().isInteractive() && Installer.webServicesEnabled() && !util.getUpdate() && DownloadServiceWrapper.newOrUpdatedProductsAvailable());
   }
}
