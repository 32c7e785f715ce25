/*
 * Builds the final wizard page shown when the installer cannot reach the network, presenting a
 * formatted text built from this machine's details that the user can print. The private
 * constructor gathers the architecture, OS release, locking string and machine name, builds the
 * default actions, and calls init. The public constructor takes all of these from the caller. init
 * formats the message into a printable editor pane and lays out Back, Print, Finish and Help.
 * Finish ends the installer, and Print sends the pane to a print action.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.TextAreaFocusListener;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.actions.PrintAction;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class OffNetworkPanel extends InstallerPanel
{
    private static class LazyHolder
    {
        // Instance not created until getInstance() is called
        static final OffNetworkPanel instance = new OffNetworkPanel(Installer.getInstance());
    }

    public synchronized static OffNetworkPanel getInstance()
    {
        return LazyHolder.instance;
    }

    /**
     * One stateless properties object serves every Print button; the string constants are resource
     * keys, and LABEL_USER is only a prefix that init completes.
     */
    static final ButtonProperties PRINT_BUTTON_PROPERTIES = new PrintButtonProperties();
    static final String OFFNETWORK_TITLE = "offnetwork.title";
    static final String LABEL_USER = "label.user.";
    static final String HELP_OFFNETWORK = "help.offnetwork";
    static final String HELP_OFFNETWORK_NETWORK = "help.offnetwork.network";
    static final String OFFNETWORK_TEXT = "offnetwork.text";
    static final String HOSTID_NODETECT = "hostid.nodetect";
    static final String OFFNETWORK_ACCESSIBLE = "offnetwork.accessible";

    private JButton nextButton;
    /**
     * The editor pane is kept in a field so the print action can reach the text shown on the page.
     */
    private PrintableEditorPane fEditorPane;

    private OffNetworkPanel(final InstWizardIntf app)
    {
        super(app, InstallerComponentName.OFFLINE_PANEL);

        // The machine architecture
        String HostId = MachineInfo.getArch();
        Machine machineInfo = util.getMachineInfo();

        // The Operating System version
        String OSVersion = util.getExtendedRelease();

        String Model = machineInfo.getLockingString();
        String UName = machineInfo.getUName();

        DefaultBackAction backAction = new DefaultBackAction(this);
        NextAction nextAction = new NextAction();
        MyPrintAction printAction = new MyPrintAction();

        InstUtilResourceBundle resources = app.getResources();
        String helpName = resources.getString(HELP_OFFNETWORK);
        String helpNetwork = resources.getString(HELP_OFFNETWORK_NETWORK);
        InstallerHelpAction helpAction = new InstallerHelpAction(helpName, helpNetwork);

        // All machine strings are gathered before init, so init itself does no lookups.
        this.init(app, backAction, nextAction, helpAction, printAction, HostId, OSVersion, Model, UName);
    }

    /**
     * Callers provide every action and all four machine strings, so nothing is read from the
     * installer's utilities here.
     */
    public OffNetworkPanel(final InstWizardIntf app, Action backAction, Action nextAction,
            Action helpAction, Action printAction, String HostId, String OSVersion, String Model, String UName)
    {
        super(app, InstallerComponentName.OFFLINE_PANEL);

        this.init(app, backAction, nextAction, helpAction, printAction, HostId, OSVersion, Model, UName);
    }

    private void init(final InstWizardIntf app, Action backAction, Action nextAction,
            Action helpAction, Action printAction, String HostId, String OSVersion, String Model, String UName)
    {
        InstUtilResourceBundle resources = app.getResources();

        String format = resources.getString(OFFNETWORK_TEXT);
        MessageFormat form = new MessageFormat(format);

        // The key is the prefix followed by the HostId value, so a value "abc" gives the key
        // "label.user.abc"; the bundle needs a matching key for each such value.
        String labelUser = resources.getString(LABEL_USER + HostId);
        String HostId2 =  OSVersion;

        String Model2 =  Model;

        // A null or empty locking string is replaced by the not-detected message, so the first
        // placeholder is never blank.
        if (Model2 == null || "".equalsIgnoreCase(Model2))
        {
            Model2 = resources.getString(HOSTID_NODETECT);
        }

        // Placeholder order is fixed by the template: argument 0 is the locking string or its
        // substitute, 1 the looked-up label, 2 UName, and 3 the OS version.
        String message = form.format(new Object[] {
                Model2,
                labelUser,
                UName,
                HostId2
        });

        SwingComponentFactory factory = app.getSwingComponentFactory();
        this.fEditorPane = factory.createPrintableEditorPane(app, message, InstallerComponentName.OFFLINE_TEXTPANE);
        Cursor textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
        this.fEditorPane.setCursor(textCursor);
        this.fEditorPane.addFocusListener(new TextAreaFocusListener(this.fEditorPane));

        JScrollPane scrollPane = new JScrollPane(this.fEditorPane);
        JViewport viewport = scrollPane.getViewport();
        // A zero preferred viewport size keeps long text from inflating the page, so the single
        // weighted grid cell decides the pane's size.
        viewport.setPreferredSize(new Dimension(0, 0));

        ButtonFactory buttonFactory = app.getButtonFactory();
        JButton back = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.OFFLINE_BACK_BUTTON);
        // The forward button uses the Finish properties because its action ends the installer
        // rather than moving to another page.
        this.nextButton = buttonFactory.createButton(WIButtonProperties.FINISH, nextAction, InstallerComponentName.OFFLINE_NEXT_BUTTON);
        JButton print = buttonFactory.createButton(PRINT_BUTTON_PROPERTIES, printAction, InstallerComponentName.OFFLINE_PRINT_BUTTON);
        JButton help = buttonFactory.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.OFFLINE_HELP_BUTTON);

        // This page has no Cancel button; the user can only go back, print, finish or get help.
        this.add(layoutButtons(new JButton[] {back, print, this.nextButton}, new JButton[] {help}), BorderLayout.SOUTH);

        JPanel mainPanel = new JPanel(new GridBagLayout());
        int space = this.getSpace();
        this.add(mainPanel, BorderLayout.CENTER);

        GridBagConstraints constraints = new GridBagConstraints();

        int margin = this.getMainImageWidth();
        constraints.insets = new Insets(space, margin, space, space);

        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        mainPanel.add(scrollPane, constraints);

        String title = resources.getString(OFFNETWORK_TITLE);
        this.setDefaults(this.nextButton, this.nextButton, title);

        mainPanel.setOpaque(false);
    }

    /**
     * When panel is about to be displayed
     *
     * {@inheritDoc}
     */
    @Override
    public void preDisplay()
    {
        final InstWizardIntf installer = getApp();
        // The wizard window's accessible name is set from the localized string each time the page
        // is shown.
        String accessibleName = installer.intlString(OFFNETWORK_ACCESSIBLE);
        installer.getAccessibleContext().setAccessibleName(accessibleName);
    }

    public JButton getNextButton()
    {
        return this.nextButton;
    }

    /**
     * Properties for Print button displayed in panel
     *
     */
    private static class PrintButtonProperties implements ButtonProperties
    {
        private static final String BUTTON_PRINT = "button.print";
        private static final String BUTTON_PRINT_MNEMONIC = "button.print.mnemonic";

        @Override
        public String getText(InstUtilResourceBundle installerResource)
        {
            return installerResource.getString(BUTTON_PRINT);
        }

        @Override
        public int getMnemonic(InstUtilResourceBundle installerResource)
        {
            String mnemonicString = installerResource.getString(BUTTON_PRINT_MNEMONIC);
            // For a one-character resource value, String.hashCode equals that character's code, so
            // "P" yields 80.
            return mnemonicString.hashCode();
        }

        @Override
        public String getAccessibleName(InstUtilResourceBundle installerResource)
        {
            return getText(installerResource);
        }
    }

    /**
     * Static because it uses no panel state; pressing Finish just calls done on the installer
     * singleton.
     */
    private static class NextAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Installer.getInstance().done();
        }
    };

    /**
     * An inner class so it can reach the app and the editor pane. Each click builds a new
     * PrintAction over the current pane and forwards the event to it.
     */
    private class MyPrintAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            final InstWizardIntf installer = getApp();
            PrintAction printAction = new PrintAction(installer, fEditorPane);
            printAction.actionPerformed(e);
        }
    };
}
