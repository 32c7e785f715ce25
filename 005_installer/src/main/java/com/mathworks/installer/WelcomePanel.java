/*
 * Builds and runs the wizard's first page, where a professional user picks an online or offline
 * install and a student sees only the welcome text. The constructor creates the navigation
 * buttons, the heading and body panes, the two radio choices and a proxy dialog that is made only
 * when first needed. It lays these out with one GridBagConstraints object that is reused for every
 * cell. When Next is pressed, NextAction checks administrator rights, then running MATLAB
 * sessions, then the web connection for the online choice, and shows any warnings before it moves
 * to the license agreement page. preDisplay rebuilds the wizard's accessible name each time the
 * page is shown.
 */
package com.mathworks.installer;

import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.proxy.ProxyDialog;
import com.mathworks.instwiz.proxy.ProxyUIFactory;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is what the user initially sees and chooses either online or offline
 * installation.
 * 
 */
public final class WelcomePanel extends InstallerPanel {
    private final WIButton fNextButton;
    private final MJRadioButton fOnlineRadioButton;
    private ProxyDialog fProxyDialog;

    /**
     * Holder idiom: the single panel is built the first time getInstance reaches this class, and
     * JVM class initialization builds it only once. Installer.getInstance() must be usable by
     * then.
     */
    private static class LazyHolder {
        static final WelcomePanel instance = new WelcomePanel(Installer.getInstance());
    }

    public static synchronized WelcomePanel getInstance() {
        return LazyHolder.instance;
    }
    /**
     * Constructs a WelcomePanel, which is what the user initially sees, and
     * needs a handle on the Installer object.
     * 
     * @param app
     *            Pointer to Installer object
     */
    private WelcomePanel(final InstWizard app) {
        super(app, app.getResources().getString("welcome.title")); //$NON-NLS-1$

        // The update flag sets the starting choice. The online button is built with !update and
        // the offline button with update, so the two flags are always opposite.
        boolean update = util.getUpdate();

        WIResourceBundle messagesBundle = getResources();

        WIButtonFactory factory = app.getButtonFactory();
        WIButton backButton = factory.createBackButton(null);
        backButton.setEnabled(false);
        fNextButton = factory.createNextButton(new NextAction());
        WIButton cancelButton = factory.createCancelButton();
        WIButton helpButton;

        String helpTarget;
        // Students get their own help topic. Both variants pass the network help topic as the
        // second argument.
        if (licenseUtil.isStudent()) {
            helpTarget = messagesBundle.getString("help.welcome.sv"); //$NON-NLS-1$
        } else {
            helpTarget = messagesBundle.getString("help.welcome"); //$NON-NLS-1$
        }
        helpButton = factory.createHelpButton(new InstallerHelpAction(
            helpTarget, messagesBundle.getString("help.welcome.network"))); //$NON-NLS-1$

        WIEditorPane textWithHeading;
        WIEditorPane textArea;

        String strLogo = messagesBundle.getString("trademark.text"); //$NON-NLS-1$
        String newLine = System.getProperty("line.separator"); //$NON-NLS-1$

        if (licenseUtil.isStudent()) {
            String strHeading =
                messagesBundle.getString("welcome.header.student"); //$NON-NLS-1$
            textWithHeading = new WIEditorPane(app, "&nbsp" + strHeading); //$NON-NLS-1$

            String strMessage =
                messagesBundle.getString("welcome.text.student"); //$NON-NLS-1$
            // The body is the message, one blank line (two line separators) and then the trademark
            // text.
            String strFullMessage = strMessage + newLine + newLine + strLogo;
            textArea = new WIEditorPane(app, strFullMessage);
        } else {
            String strHeading =
                messagesBundle.getString("welcome.header.professional"); //$NON-NLS-1$
            // The professional heading is a MessageFormat pattern. Its {0} placeholder receives
            // the source path with the help.activate text appended directly, with no separator.
            String parmStr = util.getSourcePath();
            strHeading =
                new MessageFormat(strHeading).format(new Object[] { parmStr
                    + messagesBundle.getString("help.activate") }); //$NON-NLS-1$
            textWithHeading = new WIEditorPane(app, "&nbsp" + strHeading); //$NON-NLS-1$
            String strMessage =
                messagesBundle.getString("welcome.text.professional"); //$NON-NLS-1$
            String strFullMessage = strMessage + newLine + newLine + strLogo;
            textArea = new WIEditorPane(app, strFullMessage);
        }

        String labelString = messagesBundle.getString("welcome.rb1"); //$NON-NLS-1$
        MJMultilineRadioButton tempButton =
            new MJMultilineRadioButton(labelString, !update);

        fOnlineRadioButton = tempButton.getRadioButton();
        // Clicking Advanced builds the proxy dialog on first use, from the activation service's
        // login location. Every later click shows that same dialog.
        AbstractAction ra = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (fProxyDialog == null) {
                    String loginServiceLocation =
                        ActivationServiceWrapper.getInstance().getLoginServiceLocation();

                    fProxyDialog =
                        ProxyUIFactory.createProxyDialog(app,
                                                         loginServiceLocation);

                }
                fProxyDialog.setVisible(true);
            }
        };

        WIButton advancedButton = factory.createAdvancedButton(ra);

        labelString = messagesBundle.getString("welcome.rb2"); //$NON-NLS-1$
        MJMultilineRadioButton tempButton2 =
            new MJMultilineRadioButton(labelString, update);
        JRadioButton offlineButton = tempButton2.getRadioButton();
        tempButton2.getAccessibleContext().setAccessibleName(labelString);

        // If it's a student, then selecting Offline Install is correct;
        // the radio buttons should not be visible.
        if (licenseUtil.isStudent()) {
            // Hiding the choice is enough for students, because NextAction ignores the online
            // selection whenever licenseUtil.isStudent() is true.
            tempButton.setVisible(false);
            tempButton2.setVisible(false);
            advancedButton.setVisible(false);
        }

        // Check appropriate button.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fOnlineRadioButton);
        buttonGroup.add(offlineButton);

        // A non-interactive run always forces the offline choice, whatever the update flag
        // selected.
        if (!app.isInteractive()) {
            offlineButton.setSelected(true);
        }

        Component buttonPanel =
            layoutButtons(new WIButton[] { backButton, fNextButton },
                          new WIButton[] { cancelButton, helpButton });

        // Now add the panels to the container
        add(buttonPanel, BorderLayout.SOUTH);

        // Row 0 holds the heading across both columns, row 1 the online choice with Advanced
        // beside it, row 2 the offline choice and row 3 the body text. Every left inset in column
        // 0 equals the main image width, so content starts to the right of the image.
        JPanel grayPanel = new JPanel(new GridBagLayout());
        int gap = getSpace();
        // Integer division: a gap of 7 gives a half gap of 3.
        int halfGap = gap / 2;
        GridBagConstraints c = new GridBagConstraints();
        add(grayPanel, BorderLayout.CENTER);

        // Place components in panel
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.weightx = 1;
        int imageWidth = getMainImageWidth();
        c.insets = new Insets(gap, imageWidth, halfGap, gap);
        grayPanel.add(textWithHeading, c);

        // Row 1
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.insets = new Insets(halfGap, imageWidth, halfGap, halfGap);
        grayPanel.add(tempButton, c);

        c.gridx = 1;
        c.insets = new Insets(halfGap, halfGap, halfGap, gap);
        grayPanel.add(advancedButton, c);

        // Row 2
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.insets = new Insets(halfGap, imageWidth, halfGap, halfGap);
        grayPanel.add(tempButton2, c);

        c.gridy = 3;
        // Only the last row has vertical weight, so it takes all spare height. With the NORTHWEST
        // anchor, the rows above stay packed at the top.
        c.weighty = 1.0;
        grayPanel.add(textArea, c);

        // Tab order follows the visual order and uses the inner radio buttons rather than their
        // wrappers.
        Component[] focusOrder =
            {
                textWithHeading,
                fOnlineRadioButton,
                advancedButton,
                offlineButton,
                textArea,
                fNextButton,
                cancelButton,
                helpButton };

        setFocusOrder(focusOrder);

        final String fTitle = messagesBundle.getString("welcome.title"); //$NON-NLS-1$
        setDefaults(fNextButton, fOnlineRadioButton, fTitle);

        // Clearing opacity on the wrappers and on the grid panel lets the background behind them
        // show through.
        tempButton.setOpaque(false);
        tempButton2.setOpaque(false);
        grayPanel.setOpaque(false);
    }

    /**
     * This overrides method in Installer Panel.
     */
    @Override
    public void preDisplay() {
        super.preDisplay();

        // The accessible name is the welcome prefix, the header and the body text joined by single
        // spaces. The professional header here is the raw resource string, not the formatted
        // heading shown on screen.
        AccessibleContext ac = getApp().getAccessibleContext();
        final WIResourceBundle resources = getResources();
        String a11y = resources.getString("welcome.accessible"); //$NON-NLS-1$

        if (licenseUtil.isStudent()) {
            String header = resources.getString("welcome.header.student"); //$NON-NLS-1$
            String text = resources.getString("welcome.text.student"); //$NON-NLS-1$
            ac.setAccessibleName(a11y + ' ' + header + ' ' + text);

        } else {
            String header =
                resources.getString("welcome.header.professional"); //$NON-NLS-1$
            String text =
                resources.getString("welcome.text.professional"); //$NON-NLS-1$
            ac.setAccessibleName(a11y + ' ' + header + ' ' + text);
        }
    }

    private class NextAction extends AbstractAction {

        /**
         * The checks run in a fixed order and any of them can stop the flow. The move to the
         * license page is reached only when none of them returns.
         */
        public void actionPerformed(ActionEvent event) {
            final Installer app = Installer.getInstance();
            final WIResourceBundle resources = getResources();

            // Only an administrator can run a non-update install
            if (!util.getUpdate() && mwinstall.RunningAsAdministrator() == -1) {
                String title = resources.getString("install.admin.title"); //$NON-NLS-1$
                String extStr =
                    resources.getString("install.admin.text"); //$NON-NLS-1$
                WIOptionPane.show(app, extStr, title,
                                           JOptionPane.ERROR_MESSAGE,
                                           -1);
                app.cancel();
                return;
            }

            boolean MLRunning = false;
            // If the native check fails, the failure is reported as non-fatal and MLRunning stays
            // false, so the install continues as if no MATLAB were running.
            try {
                MLRunning = Win32.AnyMatlabsRunning();
            } catch (Throwable t) {
                app.exception(t, false);
            }

            if (MLRunning) {
                String str = resources.getString("installalert.error"); //$NON-NLS-1$
                String extStr = resources.getString("openmatlab.text"); //$NON-NLS-1$
                WIOptionPane.show(app, extStr, str,
                                           JOptionPane.ERROR_MESSAGE,
                                           -1);
                // When MATLAB is running, a non-interactive run with neither wait nor bat set ends
                // in a fatal error and cancel. Otherwise, without bat the action returns and the
                // user stays on this page. With bat the install carries on after the error dialog.
                if (!app.isInteractive() && !util.getWait()
                    && !util.getBat()) {
                    app.fatalError();
                    app.cancel();
                    return;
                } else if (!util.getBat()) {
                    return;
                }

            }

            // Online mode needs the online choice and a non-student license. When web services end
            // up enabled, the download service connects in the background while the activation
            // service connects right away. A FAIL or CANCELLED result from the activation service
            // returns and keeps the user on this page.
            if (fOnlineRadioButton.isSelected() && !licenseUtil.isStudent()) {
                Installer.selectWebServices(true);
                if (Installer.webServicesEnabled()) {
                    DownloadServiceWrapper.connectInBackground(app);
                    // Stop here if the connection failed or was cancelled
                    ServiceThreadState logoutState =
                        ActivationServiceWrapper.getInstance().connectNow();
                    if (logoutState == ServiceThreadState.FAIL ||
                        logoutState == ServiceThreadState.CANCELLED) {
                        return;
                    }
                }

            } else {
                Installer.selectWebServices(false);
            }

            if (!licenseUtil.isStudent()) {
                // Under WOW64 a non-student install shows an information message, which does not
                // stop the flow.
                if (Win32.isWow64()) {
                    String str =
                        resources.getString("emulationmode.title"); //$NON-NLS-1$
                    String extStr =
                        resources.getString("emulationmode.msg"); //$NON-NLS-1$
                    WIOptionPane.show(app, extStr, str,
                                               JOptionPane.INFORMATION_MESSAGE,
                                               -1);
                }
            }

            // An update that is also a web install shows a warning, then proceeds.
            if (util.getUpdate() && util.isWebInstall()) {
                String str =
                    resources.getString("update.warning.title"); //$NON-NLS-1$
                String extStr =
                    resources.getString("update.warning"); //$NON-NLS-1$
                WIOptionPane.show(app, extStr, str,
                                           JOptionPane.WARNING_MESSAGE,
                                           -1);
            }
            ((InstallerPanel) LicenseAgreementPanel.getInstance()).flipForwardTo(WelcomePanel.getInstance());
        }
    }

    /**
     * The Next button is created once in the constructor and never replaced.
     */
    public WIButton getNextButton() {
        return fNextButton;
    }

}
