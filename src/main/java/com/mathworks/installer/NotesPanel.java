/*
 * Builds the wizard page that lists numbered setup notes for the current installation, then moves
 * on to the completion page. needSetup builds the notes once, through setupMessages, from the
 * selected products, license service state and download status. Each note is appended to a buffer
 * and logged. preDisplay later copies that buffer into a read-only editor pane. Notes must be
 * built before the page is shown, or the pane appears empty.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.TextAreaFocusListener;
import com.mathworks.instwiz.WIButtonProperties;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

public final class NotesPanel extends InstallerPanel
{
    /**
     * The panel is built on the first getInstance call, when the holder class is initialized, and
     * is then shared.
     */
    private static class LazyHolder
    {
        static final NotesPanel instance = new NotesPanel(Installer.getInstance());
    }

    public synchronized static NotesPanel getInstance()
    {
        return LazyHolder.instance;
    }

    static final String SETUP_TITLE = "setup.title";
    static final String HELP_SETUP = "help.setup";
    static final String HELP_SETUP_NETWORK = "help.setup.network";
    static final String SETUP_TOP = "setup.top";
    static final String BUTTON_NEXT_ACCESSIBLE = "button.next.accessible";
    static final String SETUP_ACCESSIBLE = "setup.accessible";

    /**
     * setupNotes gathers the text of every note in order. fMsgNbr is -1 until setupMessages runs
     * and afterwards holds the number of notes added.
     */
    private StringBuffer setupNotes = new StringBuffer(64);
    private JTextComponent setupField;
    private int fMsgNbr = -1;
    private JButton nextButton;

    /**
     * Private constructor for singleton class
     */
    private NotesPanel(final InstWizardIntf app)
    {
        super(app, InstallerComponentName.NOTES_PANEL);

        NextAction nextAction = new NextAction();

        InstUtilResourceBundle resources = this.getResources();
        String helpName = resources.getString(HELP_SETUP);
        String helpNetwork = resources.getString(HELP_SETUP_NETWORK);
        InstallerHelpAction helpAction = new InstallerHelpAction(helpName, helpNetwork);

        // The default constructor gives no back action, and the back button it gets is disabled in
        // init anyway.
        this.init(app, nextAction, helpAction, null);
    }

    public NotesPanel(final InstWizardIntf app, Action nextAction, Action helpAction, Action backAction)
    {
        super(app, InstallerComponentName.NOTES_PANEL);

        this.init(app, nextAction, helpAction, backAction);
    }

    private void init(final InstWizardIntf app, Action nextAction, Action helpAction, Action backAction)
    {
        InstUtilResourceBundle resources = this.getResources();
        ButtonFactory buttonFactory = app.getButtonFactory();
        JButton back = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.NOTES_BACK_BUTTON);
        // Back and Cancel are created but disabled, so from this page the user can only press Next
        // or Help.
        back.setEnabled(false);

        this.nextButton = buttonFactory.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.NOTES_NEXT_BUTTON);

        JButton cancel =buttonFactory. createCancelButton(InstallerComponentName.NOTES_CANCEL_BUTTON);
        cancel.setEnabled(false);

        JButton help = buttonFactory.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.NOTES_HELP_BUTTON);

        String setupText = resources.getString(SETUP_TOP);
        SwingComponentFactory factory = app.getSwingComponentFactory();
        JComponent setupLabel = factory.createLabel(setupText);
        Font boldFont = getBoldFont();
        setupLabel.setFont(boldFont);

        // The pane starts empty; its text is filled in preDisplay from the accumulated notes.
        this.setupField = factory.createPrintableEditorPane(app, "", InstallerComponentName.NOTES_TEXTAREA);
        this.setupField.setEditable(false);
        // The pane is read-only but shows a text cursor and gets the shared focus listener, so the
        // user can still select and copy the notes.
        this.setupField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.setupField.addFocusListener(new TextAreaFocusListener(this.setupField));
        this.setupField.setMargin(new Insets(5, 5, 5, 5));

        JScrollPane scrollPane = new JScrollPane(this.setupField);
        JViewport viewport = scrollPane.getViewport();
        // A zero preferred viewport size stops a long text from inflating the page; the grid
        // weights alone decide the pane's size.
        viewport.setPreferredSize(new Dimension(0, 0));

        this.add(layoutButtons(new JButton[] {back, this.nextButton}, new JButton[] {cancel, help}), BorderLayout.SOUTH);

        JPanel notesPanel = new JPanel(new GridBagLayout());
        int space = this.getSpace();
        int halfSpace = space / 2;
        GridBagConstraints constraints = new GridBagConstraints();

        this.add(notesPanel, BorderLayout.CENTER);

        constraints.anchor = GridBagConstraints.NORTHWEST;

        int margin = this.getMainImageWidth();
        constraints.insets = new Insets(space, margin, halfSpace, space);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.weightx = 1.0;

        notesPanel.add(setupLabel, constraints);

        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridy = 1;
        // The scroll pane row gets all the vertical weight, so it grows with the page while the
        // heading stays at its natural height.
        constraints.weighty = 1.0;

        constraints.insets = new Insets(halfSpace, margin, space, space);
        notesPanel.add(scrollPane, constraints);

        this.add(notesPanel, BorderLayout.CENTER);

        this.nextButton.getAccessibleContext().setAccessibleName(resources.getString(BUTTON_NEXT_ACCESSIBLE));

        this.setupField.getAccessibleContext().setAccessibleName(setupText + ' ' + this.setupField.getText());

        this.setDefaults(this.nextButton, this.nextButton, resources.getString(SETUP_TITLE));

        notesPanel.setOpaque(false);
    }

    /**
     * When panel is about to be displayed
     *
     * {@inheritDoc}
     */
    @Override
    public void preDisplay()
    {
        // The caret is moved back to 0 after the text is replaced so the pane shows the first note
        // rather than scrolling to the end.
        this.setupField.setText(this.setupNotes.toString());
        this.setupField.setCaretPosition(0);

        this.getApp().getAccessibleContext().setAccessibleName(this.getResources().getString(SETUP_ACCESSIBLE));
    }

    private void setupMessages()
    {
        InstUtilResourceBundle resources = this.getResources();
        String newLine = System.getProperty("line.separator");
        String lineBreak = newLine + newLine;
        // Numbering continues from any earlier count, or starts at 0; each added note increments
        // it first, so the first note is numbered 1.
        int msgNbr = (this.fMsgNbr >= 0) ? this.fMsgNbr : 0;
        ProductContainer allProds = Installer.getProductContainer();

        // Exactly one license manager note is added when that product is selected, chosen by
        // whether the service was installed. Each template gets the note number as argument 0 and
        // a blank line as argument 1.
        if (allProds.isLicenseManagerSelected() == true)
        {
            ++msgNbr;

            if (licenseUtil.getServiceInstalled() == true)
            {
                MessageFormat form = new MessageFormat(resources.getString("setup.lmservice"));
                String note = form.format(new Object[] {Integer.valueOf(msgNbr), lineBreak});
                this.addSetupNote(note);
            }
            else
            {
                MessageFormat form = new MessageFormat(resources.getString("setup.lmfiles"));
                String note = form.format(new Object[] {Integer.valueOf(msgNbr), lineBreak});
                this.addSetupNote(note);
            }
        }

        // Each product id checked here that is selected adds one note with its own resource key,
        // in this fixed order.
        if (allProds.isProductSelected(48) == true)
        {
            ++msgNbr;

            MessageFormat form = new MessageFormat(resources.getString("setup.rtwin"));
            String note = form.format(new Object[] {Integer.valueOf(msgNbr), lineBreak});
            this.addSetupNote(note);
        }

        if (allProds.isProductSelected(94) == true)
        {
            ++msgNbr;

            MessageFormat form = new MessageFormat(resources.getString("setup.mdce"));
            String note = form.format(new Object[] {Integer.valueOf(msgNbr), lineBreak});
            this.addSetupNote(note);
        }

        if (allProds.isProductSelected(56) == true)
        {
            ++msgNbr;

            MessageFormat form = new MessageFormat(resources.getString("setup.xpc"));
            String note = form.format(new Object[] {Integer.valueOf(msgNbr), lineBreak});
            this.addSetupNote(note);
        }

        if (allProds.isProductSelected(28) == true)
        {
            ++msgNbr;

            MessageFormat form = new MessageFormat(resources.getString("setup.compiler"));
            String note = form.format(new Object[] {Integer.valueOf(msgNbr), lineBreak});
            this.addSetupNote(note);
        }

        // At most one web note is added: the second applies only when the first does not and all
        // three of its conditions hold.
        if (DownloadServiceWrapper.noWebButNewProds() == true)
        {
            ++msgNbr;

            MessageFormat form = new MessageFormat(resources.getString("web.message.text4"));
            String note = form.format(new Object[] {Integer.valueOf(msgNbr), lineBreak});
            this.addSetupNote(note);
        }
        else if ((licenseUtil.isDemo() == false) && (Installer.webServicesEnabled() == true) &&
                (DownloadServiceWrapper.couldNotConnect() == true))
        {
            ++msgNbr;

            MessageFormat form = new MessageFormat(resources.getString("web.message.text2"));
            String note = form.format(new Object[] {Integer.valueOf(msgNbr), lineBreak});
            this.addSetupNote(note);
        }

        // Even when no note applies, fMsgNbr becomes 0, so needSetup does not rebuild the notes on
        // later calls.
        this.fMsgNbr = msgNbr;
    }

    private void addSetupNote(String note)
    {
        // Each note is also written to the installer log as it is added.
        this.setupNotes = this.setupNotes.append(note);
        this.getApp().logInfo(note);
    }

    /**
     * With the license manager selected, its service installed and product 48 selected, the count
     * goes from 0 to 2 and this returns true; with nothing applicable it returns false.
     */
    boolean needSetup()
    {
        if (this.fMsgNbr < 0)
        {
            this.setupMessages();
        }

        return this.fMsgNbr > 0;
    }

    private class NextAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Next always moves to the completion page, passing the shared singleton as the page
            // being left.
            CompletePanel.getInstance().flipForwardTo(NotesPanel.getInstance());
        }
    };

    public JButton getNextButton()
    {
        return this.nextButton;
    }
}
