/*
 * Builds the installer's opening wizard page. It holds welcome text that differs for student
 * licenses, online and offline radio choices, an Advanced button that opens a proxy dialog, and
 * Back, Next, Cancel and Help buttons. One shared instance is built lazily from Installer, while a
 * public constructor takes caller-supplied actions; both paths run init to create and lay out the
 * page. On Next, NextAction checks administrator rights and running programs, and turns web
 * services on or off from the radio choice, connecting when they are on. It then moves to the
 * license agreement page.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIMultilineRadioButton;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.proxy.ProxyDialog;
import com.mathworks.instwiz.proxy.ProxyUIFactory;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class WelcomePanel extends InstallerPanel
{
    /**
     * Resource keys looked up in the installer's bundle for this page's texts, help paths and
     * dialogs.
     */
    final static String WELCOME_TITLE = "welcome.title";
    final static String HELP_WELCOME_SV = "help.welcome.sv";
    final static String HELP_WELCOME = "help.welcome";
    final static String HELP_WELCOME_NETWORK = "help.welcome.network";
    final static String WELCOME_HEADER_STUDENT = "welcome.header.student";
    final static String WELCOME_TEXT_STUDENT = "welcome.text.student";
    final static String WELCOME_HEADER_PROFESSIONAL = "welcome.header.professional";
    final static String HELP_ACTIVATE = "help.activate";
    final static String WELCOME_TEXT_PROFESSIONAL = "welcome.text.professional";
    final static String WELCOME_RB1 = "welcome.rb1";
    final static String WELCOME_RB2 = "welcome.rb2"; 
    final static String WELCOME_ACCESSIBLE = "welcome.accessible";

    /**
     * Kept as fields because NextAction reads the online choice and getNextButton returns Next.
     */
    private JButton fNextButton;
    private MJRadioButton fOnlineRadioButton;
    /**
     * Created on the first Advanced click and reused afterwards.
     */
    private ProxyDialog fProxyDialog;

    
    /**
     * Kept so preDisplay can build the page's accessible name from theirs.
     */
    private JComponent upperLabel, lowerLabel;
    
    // lazy initialization
    private static class LazyHolder
    {
        /**
         * Built on the first getInstance call, when the JVM initialises this holder class; class
         * initialisation runs once, so every call returns the same panel wired to
         * Installer.getInstance().
         */
        static final WelcomePanel instance = new WelcomePanel(Installer.getInstance());
    }

    public static synchronized WelcomePanel getInstance()
    {
        return LazyHolder.instance;
    }
    
    /**
     * Singleton path: picks the student or standard help page from licenseUtil.isStudent(), and
     * wires the panel's own Next and Advanced actions.
     */
    private WelcomePanel(InstWizardIntf app)
    {
        super(app, InstallerComponentName.WELCOME_PANEL);
        
        InstUtilResourceBundle resources = getResources();
        
        String helpPath;
        
        if (licenseUtil.isStudent())
        {
            helpPath = resources.getString(HELP_WELCOME_SV);
        }
        else
        {
            helpPath = resources.getString(HELP_WELCOME);
        }
        
        Action nextAction = new NextAction();
        Action helpAction = new InstallerHelpAction(helpPath, resources.getString(HELP_WELCOME_NETWORK));
        
        boolean isStudent = licenseUtil.isStudent();
        init(app, nextAction, helpAction, new AdvancedAction(app), isStudent);
    }

    /**
     * Lets a caller supply its own actions and student flag in place of the ones the singleton
     * builds; both constructors end in init.
     */
    public WelcomePanel(InstWizardIntf app, Action nextAction, Action helpAction,
          Action advancedAction, boolean isStudent)
    {
        super(app, InstallerComponentName.WELCOME_PANEL);

        init(app, nextAction, helpAction, advancedAction, isStudent);
    }

    private void init(InstWizardIntf app, Action nextAction, Action helpAction, Action advancedAction,
      boolean isStudent)
    {
        InstUtilResourceBundle res = getResources();
        
        ButtonFactory bf = app.getButtonFactory();

        // Back gets no action and stays disabled.
        JButton backButton = bf.createButton(WIButtonProperties.BACK, null, InstallerComponentName.WELCOME_BACK_BUTTON);
        backButton.setEnabled(false);

        this.fNextButton = bf.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.WELCOME_NEXT_BUTTON);
        JButton cancelButton = bf.createButton(WIButtonProperties.CANCEL, new DefaultCancelAction(app), InstallerComponentName.WELCOME_CANCEL_BUTTON);
        JButton helpButton = bf.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.WELCOME_HELP_BUTTON);

        String trademark =  res.getString("trademark.text");
        // Used to put two line breaks between the body text and the trademark notice.
        String newline = System.getProperty("line.separator");
        
        SwingComponentFactory scf = app.getSwingComponentFactory();
        
        String welcome1, welcome2;
        
        if (isStudent)
        {
            welcome1 = "&nbsp" + res.getString(WELCOME_HEADER_STUDENT);
            welcome2 = res.getString(WELCOME_TEXT_STUDENT) + newline + newline + trademark;
        }
        else
        {
            String sVar = res.getString(WELCOME_HEADER_PROFESSIONAL);
            MessageFormat hf = new MessageFormat(sVar);
            // Fills {0} of the professional header with util.getSourcePath() directly followed by
            // the help.activate text, with no separator added; e.g. path P and text H give PH.
            Object[] oa = { util.getSourcePath() + res.getString(HELP_ACTIVATE) };        
            welcome1 = "&nbsp" + hf.format(oa);
            welcome2 = res.getString(WELCOME_TEXT_PROFESSIONAL) + newline + newline + trademark;
        }
        
        upperLabel = scf.createWIEditorPane(app, welcome1, InstallerComponentName.WELCOME_UPPER_TEXT);
        lowerLabel = scf.createWIEditorPane(app, welcome2, InstallerComponentName.WELCOME_LOWER_TEXT);

        String sRadio1 = res.getString(WELCOME_RB1);
        MJMultilineRadioButton rb1 = new WIMultilineRadioButton(app, sRadio1);
        rb1.getRadioButton().setName(InstallerComponentName.WELCOME_ONLINE_RADIOBUTTON.toString());
        fOnlineRadioButton = rb1.getRadioButton();
        // Online is the default choice; the ButtonGroup below keeps only one option selected.
        fOnlineRadioButton.setSelected(true);
        fOnlineRadioButton.getAccessibleContext().setAccessibleName(sRadio1);

        JButton advancedButton = bf.createButton(WIButtonProperties.ADVANCED, advancedAction, InstallerComponentName.WELCOME_ADVANCED_BUTTON);

        String sRadio2 = res.getString(WELCOME_RB2); 
        MJMultilineRadioButton rb2 = new WIMultilineRadioButton(app, sRadio2);
        rb2.getRadioButton().setName(InstallerComponentName.WELCOME_OFFLINE_RADIOBUTTON.toString());
        JRadioButton radioButton2 = rb2.getRadioButton();
        radioButton2.getAccessibleContext().setAccessibleName(sRadio2);

        // Passed to setDefaults along with Next: it is Next itself in student mode, where the
        // radio buttons and Advanced are hidden, and otherwise the online radio button.
        AbstractButton defaultButton;

        // Simplify content for student version
        if (isStudent)
        {
            rb1.setVisible(false);
            rb2.setVisible(false);
            advancedButton.setVisible(false);
            defaultButton = fNextButton;
        }
        else
        {
            defaultButton = fOnlineRadioButton;
        }

        // The group is built before the non-interactive check so that selecting offline there also
        // deselects online.
        ButtonGroup bg = new ButtonGroup();
        bg.add(fOnlineRadioButton);
        bg.add(radioButton2);

        // Non-interactive runs default to offline, so NextAction turns web services off.
        if (!app.isInteractive())
            radioButton2.setSelected(true);

        JButton[] left = { backButton, fNextButton };
        JButton[] right = { cancelButton, helpButton };

        this.add(layoutButtons(left, right), BorderLayout.SOUTH);
        
        // Four grid rows: upper text across both columns; the online option beside Advanced; the
        // offline option across both; the lower text across both.
        JPanel p = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space / 2 ;
        
        GridBagConstraints c = new GridBagConstraints();
        
        this.add(p, BorderLayout.CENTER);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 2;
        
        c.weightx = 1.0;
        // Every row's left inset is getMainImageWidth(), so content starts that far from the
        // panel's left edge.
        final int g = getMainImageWidth();
        c.insets = new Insets(space, g, halfSpace, space); 
        p.add(upperLabel, c);

        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.insets = new Insets(halfSpace, g, halfSpace, halfSpace); 
        p.add(rb1, c);
        
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
       	// Advanced keeps its preferred size and takes no extra width, leaving spare width to the
       	// online option.
       	c.weightx = 0.0;
        p.add(advancedButton, c);    	

        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 2;
        c.insets = new Insets(halfSpace, g, halfSpace, halfSpace);
        p.add(rb2, c);

        c.gridy = 3;
        // Only the lower text has vertical weight, so extra height goes to it and the rows above
        // stay packed at the top.
        c.weighty = 1.0;
        p.add(lowerLabel, c);
        
        String title = res.getString(WELCOME_TITLE);
        setDefaults(fNextButton, defaultButton, title);

        
        // Non-opaque so the parent's background shows behind the options and grid.
        rb1.setOpaque(false);
        rb2.setOpaque(false);
        p.setOpaque(false);
    }
    
    /**
     * Sets the wizard window's accessible name to the welcome.accessible text followed by the
     * upper and lower texts' accessible names, each joined by a space.
     */
    public void preDisplay()
    {
        super.preDisplay();
       
        AccessibleContext ac = getApp().getAccessibleContext();
        InstUtilResourceBundle res = getResources();
        String accessibleString = res.getString(WELCOME_ACCESSIBLE);
        StringBuffer sb = new StringBuffer(accessibleString);
        sb.append(' ');
        String upper = upperLabel.getAccessibleContext().getAccessibleName();
        sb.append(upper);
        sb.append(' ');
        String lower = lowerLabel.getAccessibleContext().getAccessibleName();
        sb.append(lower);
        ac.setAccessibleName(sb.toString());
    }

    /**
     * Runs the checks in order: administrator rights, running programs, the web service
     * connection, then a WOW64 notice. Only after these does it move to the license agreement
     * page.
     */
    private class NextAction extends AbstractAction
    {
        private final static String INSTALL_ADMIN_TITLE = "install.admin.title";
        private final static String INSTALL_ADMIN_TEXT = "install.admin.text";
        private final static String INSTALLALERT_ERROR = "installalert.error";
        private final static String OPENMATLAB_TEXT = "openmatlab.text";
        private final static String EMULATIONMODE_TITLE = "emulationmode.title";
        private final static String EMULATIONMODE_MSG = "emulationmode.msg";

        public void actionPerformed(ActionEvent e)
        {
            Installer app = Installer.getInstance();
            InstUtilResourceBundle res = getResources();
            String title, msg;

            // A result of -1 from RunningAsAdministrator ends the install: an error dialog is
            // shown, then the wizard is cancelled.
            if (mwinstall.RunningAsAdministrator() == -1)
            {
                title = res.getString(INSTALL_ADMIN_TITLE);
                msg = res.getString(INSTALL_ADMIN_TEXT);
                WIOptionPane.show(app, msg, title, JOptionPane.ERROR_MESSAGE, -1);
                app.cancel();
                return;
            }

            boolean matlabsRunning = false;
            // The native call can throw, e.g. when the native library did not load; the error goes
            // to app.exception and the check counts as no programs running.
            try
            {
                matlabsRunning = Win32.AnyMatlabsRunning();
            }
            catch (Throwable t)
            {
                app.exception(t, false);
            }

            if (matlabsRunning)
            {
                title = res.getString(INSTALLALERT_ERROR);
                msg = res.getString(OPENMATLAB_TEXT);
                WIOptionPane.show(app, msg, title, JOptionPane.ERROR_MESSAGE, -1);
                // Interactive, wait or batch runs stay on this page after the dialog unless
                // util.getBat() is true, in which case the flow carries on; any other run is
                // marked fatal and cancelled.
                if (app.isInteractive() || util.getWait() || util.getBat())
                {
                    if (!util.getBat())
                        return;
                }
                else
                {
                    app.setFatalError(true);
                    app.cancel();
                    return;
                }
            }

            // Web services are turned on only for the online choice outside student mode; every
            // other case turns them off.
            if (fOnlineRadioButton.isSelected() && !licenseUtil.isStudent())
            {
                Installer.selectWebServices(true);

                if (Installer.webServicesEnabled())
                {
                    ActivationServiceWrapper asw = ActivationServiceWrapper.getInstance();
                    ServiceThreadState serviceState = asw.connectNow(false);

                    // A failed or cancelled connection keeps the user on this page; any other
                    // state goes on.
                    if (serviceState == ServiceThreadState.FAIL || serviceState == ServiceThreadState.CANCELLED)
                    {
                        return;
                    }
                }
            }
            else
            {
                Installer.selectWebServices(false);
            }
            
            // This message is informational only and does not stop the flow.
            if (!licenseUtil.isStudent() && Win32.isWow64())
            {
                title = res.getString(EMULATIONMODE_TITLE);
                msg = res.getString(EMULATIONMODE_MSG);
                WIOptionPane.show(app, msg, title, JOptionPane.INFORMATION_MESSAGE, -1);
            }      	
            
            InstallerPanel lap = LicenseAgreementPanel.getInstance();
            
            // Moves forward to the license agreement page, passing WelcomePanel.getInstance().
            lap.flipForwardTo(getInstance());
        }
    }

    public JButton getNextButton()
    {
        return fNextButton;
    }
    
    
    private class AdvancedAction extends AbstractAction
    {
        private final InstWizardIntf fApp;
        
        AdvancedAction(InstWizardIntf app)
        {
            super();

            this.fApp = app;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Creates the dialog on first use, then shows that same dialog on later clicks.
            if (fProxyDialog == null)
                fProxyDialog = ProxyUIFactory.createProxyDialog(fApp);

            fProxyDialog.setVisible(true);
        }
    }
}
