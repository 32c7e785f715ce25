package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Information panel that displays messages after product files list are
 * installed.
 */
public final class NotesPanel extends InstallerPanel {

    /**
     * Accumulated setup notes to display
     */
    private static StringBuffer setupNotes = new StringBuffer(64);

    /**
     * Text component that displays the setup note.
     */
    private static final JTextArea setupField = WISwingComponentFactory.createTextArea();

    /**
     * Number of setup messages generated; negative until they are generated
     */
    private static int fMsgNbr = -1;

	/**
	 * The holder creates the single instance on first access. That construction is also what
	 * assigns the static nextButton and configures the shared setupField.
	 */
	private static class LazyHolder {
		static final NotesPanel instance = new NotesPanel(Installer.getInstance());
	}
	public synchronized static NotesPanel getInstance() {
		return LazyHolder.instance;
	}

    /**
     * Information panel that displays messages after product files list are
     * installed.
     * @param wiz the installer wizard.
     */
    private NotesPanel(final InstWizard wiz) {
        super(wiz, wiz.getResources().getString("setup"));

        final WIResourceBundle res = getResources();
        final JLabel pic = createImage();

        final WIButtonFactory bfact = wiz.getButtonFactory();
        // Back has no action and is disabled, and Cancel is disabled too, so from this panel the
        // user can only move forward.
        final WIButton backButton = bfact.createBackButton(null);
        backButton.setEnabled(false);
        // This assigns a static field from the constructor. It is null until getInstance has been
        // called once.
        nextButton = bfact.createNextButton(new NextAction());
        final WIButton cancelButton = bfact.createCancelButton();
        cancelButton.setEnabled(false);
        final String helpDir = util.getSourcePath();
        final WIButton helpButton = bfact.createHelpButton(
                new InstallerHelpAction(helpDir + res.getString("help.setup"),
                                        helpDir + res.getString("help.setup.conc")));

        final WILabel topLabel = new WILabel(res.getString("setup.top"));
        topLabel.setFont(getBoldFont());

        // setupField is static, so this configuration runs once, when the single instance is
        // built.
        setupField.setLineWrap(true);
        setupField.setWrapStyleWord(true);
        setupField.setEditable(false); // will allow selection and copying while not editable
        setupField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setupField.addFocusListener(new TextAreaFocusListener(setupField));
        setupField.setName(res.getString("setup.text"));
        setupField.setMargin(new Insets(5, 5, 5, 5));
        // Add panel and scroll bars to TextArea
        final JScrollPane editArea = new JScrollPane(setupField);
        // A zero preferred viewport size stops the scroll pane from growing to fit the notes. The
        // grid weights set its size instead, and long notes scroll.
        editArea.getViewport().setPreferredSize(new Dimension(0,0));

        // Set up bottom panel with next, back etc. buttons.
        add(layoutButtons(new WIButton[] {backButton, nextButton},
                          new WIButton[] {cancelButton, helpButton}), BorderLayout.SOUTH);


        // Layout center with picture on left and setup instructions on right
        final JPanel centerPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        add(centerPanel, BorderLayout.CENTER);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridheight = 2;
        gbc.insets = new Insets(10, 10, 0, 10);
        centerPanel.add(pic, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 0, 0, 10);
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weightx = 1.0;

        centerPanel.add(topLabel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        centerPanel.add(editArea, gbc);
        add(centerPanel, BorderLayout.CENTER);

        setFocusOrder(new Component[]{nextButton, helpButton, setupField});

        nextButton.getAccessibleContext().setAccessibleName(res.getString("button.next.accessible"));
        setupField.getAccessibleContext().setAccessibleName(res.getString("setup.top") + ' ' + setupField.getText());
        setDefaults(nextButton, nextButton, res.getString("setup.title"));
    }

    /**
     * Go to this panel. This method is called to set more dynamic panel settings.
     */
    public void activatePanel() {
        // The text is refreshed from the accumulated buffer on every activation. Resetting the
        // caret to 0 scrolls the view back to the first note.
        setupField.setText(setupNotes.toString());
        setupField.setCaretPosition(0);
        final InstWizard wiz = getApp();
        wiz.getCardPanel().selectPanel(this);
        wiz.getAccessibleContext().setAccessibleName(getResources().getString("setup.accessible"));
    }

    /**
     * Generate any 'post file installation' messages that might be needed.
     */
    private void setupMessages(){
        final WIResourceBundle res = getResources();
        final String newline = System.getProperty("line.separator");
        final String newlines = newline + newline;

        // This starts at 0 on the first run and otherwise continues from the stored count. Each
        // note increments the number before formatting, so the first note is numbered 1.
        int msgNbr = (fMsgNbr < 0) ? 0 : fMsgNbr;

            // Handle license manager message + additional license service
            // message if appropriate
            final ProductContainer prodContainer = Installer.getProductContainer();
            // Each resource pattern takes {0} as the note number and {1} as a blank-line
            // separator. For example, if the license manager and product 48 are both selected, the
            // notes are numbered 1 and 2 and fMsgNbr ends at 2.
            if (prodContainer.isLicenseManagerSelected()) {
                msgNbr++;

                if (licenseUtil.getServiceInstalled()) {
                    final String msg = res.getString("setup.lmservice");
                    final MessageFormat mf = new MessageFormat(msg);
                    final Object[] args = {new Integer(msgNbr), newlines};
                    addSetupNote(mf.format(args));
                } else {
                    final String msg = res.getString("setup.lmfiles");
                    final MessageFormat mf = new MessageFormat(msg);
                    final Object[] args = {new Integer(msgNbr), newlines};
                    addSetupNote(mf.format(args));
                }
            }

            // Handle real-time Windows target message if applicable
            if (prodContainer.isProductSelected(48)) {
                msgNbr++;
                final String msg = res.getString("setup.rtwin");
                final MessageFormat mf = new MessageFormat(msg);
                final Object[] args = {new Integer(msgNbr), newlines};
                addSetupNote(mf.format(args));
            }

            // Handle MDCE message if applicable
            if (prodContainer.isProductSelected(94)) {
                msgNbr++;
                final String msg = res.getString("setup.mdce");
                final MessageFormat mf = new MessageFormat(msg);
                final Object[] args = {new Integer(msgNbr), newlines};
                addSetupNote(mf.format(args));
            }

            // If user selected CCS Link, display how to get started
            if (prodContainer.isProductSelected(73)) {
                msgNbr++;
                final String msg = res.getString("setup.ccslink");
                final MessageFormat mf = new MessageFormat(msg);
                final Object[] args = {new Integer(msgNbr), newlines};
                addSetupNote(mf.format(args));
            }

            // Handling setup of xPC target
            if (prodContainer.isProductSelected(56)) {
                msgNbr++;
                final String msg = res.getString("setup.xpc");
                final MessageFormat mf = new MessageFormat(msg);
                final Object[] args = {new Integer(msgNbr), newlines};
                addSetupNote(mf.format(args));
            }

            // Handle setup note for updated products and new products
            // when not logged in to web services.
            final String NO_MESSAGE = "";
            String prodIDs;

            // Handle updated products
            prodIDs = DownloadServiceWrapper.getUpdatedProductSetupNote();
            final AccountLoginPanel loginPanel = AccountLoginPanel.getInstance();
            // The returned text is itself used as the MessageFormat pattern, so braces and single
            // quotes in it are treated as format syntax. An empty result adds no note.
            if (!loginPanel.loggedIn() && !NO_MESSAGE.equals(prodIDs)) {
                msgNbr++;
                MessageFormat mf = new MessageFormat(prodIDs);
                Object[] args = {new Integer(msgNbr), newlines};
                addSetupNote(mf.format(args));
            }

            // Handle new products
            prodIDs = DownloadServiceWrapper.getNewProductSetupNote();
            // The else branch runs when logged in or when there is no new-product note. At most
            // one of the new-product, no-web or could-not-connect notes is added.
            if (!loginPanel.loggedIn() && !NO_MESSAGE.equals(prodIDs)) {
                msgNbr++;
                final MessageFormat mf = new MessageFormat(prodIDs);
                final Object[] args = new Object[]{new Integer(msgNbr), newlines};
                addSetupNote(mf.format(args));
            } else {
                // Handle new products -- before logging into web services
                // where can't connect or already up to date
                if (DownloadServiceWrapper.noWebButNewProds()) {
                     msgNbr++;
                     final MessageFormat mf = new MessageFormat(res.getString("web.message.text4"));
                     final Object[] args = {new Integer(msgNbr), newlines};
                     addSetupNote(mf.format(args));
                } else {
                    // Post message that couldn't connect to webservices to
                    // check for updates if not demo mode
                    if (licenseUtil.isDemo() == false
                        && DownloadServiceWrapper.couldNotConnect()) {
                        msgNbr++;
                        final MessageFormat mf = new MessageFormat(res.getString("web.message.text2"));
                        final Object[] args = {new Integer(msgNbr), newlines};
                        addSetupNote(mf.format(args));
                    }
                }
            }

        // Storing a non-negative count marks the messages as generated, so later needSetup calls
        // neither regenerate nor append duplicates.
        fMsgNbr = msgNbr;
    }

    /**
     * Appends a line of text to the setupNote buffer.
     * @param setupstr the String to add.
     */
    private static void addSetupNote(final String setupstr){
        // append returns this same buffer, so notes accumulate across calls and are never cleared
        // here.
        setupNotes = setupNotes.append(setupstr);

        // Also send to log file at 0 debug level
        util.debugLevelZero(setupstr);
    }

    /**
     * Determine whether a setup note will appear in this panel.
     */
    boolean needSetup() {
        // Messages are generated on the first call only. The result is true when at least one note
        // was added.
        if (fMsgNbr < 0) {
            setupMessages();
        }
        return (fMsgNbr > 0) ? true : false;
    }

    /**
     * The user has pushed the next button.
     */
    private class NextAction extends AbstractAction {
        public void actionPerformed(final ActionEvent evt) {
        	 // Next always leads to the completion panel.
        	 final InstallerPanel panelToActivate = CompletePanel.getInstance();
        	 panelToActivate.activatePanel();
            }
    }

	/**
	 * This field is static but is assigned in the constructor. It stays null until the single
	 * instance exists.
	 */
	private static WIButton nextButton;

    public WIButton getNextButton() {
        return nextButton;
    }
}
