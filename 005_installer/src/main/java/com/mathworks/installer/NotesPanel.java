package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.TextAreaFocusListener;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;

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
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The setup notes panel lists the numbered notes about the selected products
 * that the user should check after the installation.
 */

public final class NotesPanel extends InstallerPanel {

    private static class LazyHolder {
        static final NotesPanel instance = new NotesPanel(Installer.getInstance());
    }

    /**
     * Notes are only ever appended here. preDisplay shows the whole buffer.
     */
    private StringBuffer setupNotes = new StringBuffer(64);

    private final JEditorPane setupField;
    /**
     * A value of -1 means the notes have not been built yet. Afterwards it holds the number of
     * notes added, and 0 means built but empty.
     */
    private int fMsgNbr = -1;

    public static synchronized NotesPanel getInstance() {
        return LazyHolder.instance;
    }

    private WIButton nextButton;

    /**
	 * Specific constructor for the Notes panel.
	 */
	private NotesPanel(InstWizard wiz) {
        // Construct the InstallerPanel with the following title
        super(wiz, wiz.getResources().getString("setup.title"));

        WIResourceBundle res = getResources();

        final WIButtonFactory buttonFactory = wiz.getButtonFactory();
        // Back has no action and, like Cancel, is created disabled. Nothing here enables either of
        // them.
        final WIButton backButton = buttonFactory.createBackButton(null);
        backButton.setEnabled(false);

        // Create the next button, which moves on to the complete panel.

        nextButton = buttonFactory.createNextButton(new NextAction());
        final WIButton cancelButton = buttonFactory.createCancelButton();
        cancelButton.setEnabled(false);
        final WIButton helpButton = buttonFactory.createHelpButton(new InstallerHelpAction(res.getString("help.setup"), res.getString("help.setup.network")));

        // Create the top label object.

        final WILabel topText = new WILabel(res.getString("setup.top"));
        topText.setFont(getBoldFont());

        // Create the editor pane for the setup notes.

        setupField = new PrintableEditorPane(wiz, "");
        setupField.setEditable(false);
        setupField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setupField.addFocusListener(new TextAreaFocusListener(setupField));
        setupField.setMargin(new Insets(5,5,5,5));

        // Create a scroll pane to hold the setup notes, and
        // reduce its preferred size so the next button is visible.

        final JScrollPane spane = new JScrollPane(setupField);
        // A zero preferred size stops the notes from pushing the button bar off screen. The grid
        // bag weights still let the pane grow into the free space.
        spane.getViewport().setPreferredSize(new Dimension(0, 0));

        // Put the buttons in the usual place.

        final WIButton[] btn1 = new WIButton[]{backButton, nextButton};
        final WIButton[] btn2 = new WIButton[]{cancelButton, helpButton};
        final JPanel btnBar = layoutButtons(btn1, btn2);
        add(btnBar,BorderLayout.SOUTH);

        // Create the panel for components in the center of the window.

        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int hspace = space/2;
        final GridBagConstraints gbc = new GridBagConstraints();
	    add(mainPanel,BorderLayout.CENTER);

        // Add the components to the panel.  The top text and the scroll pane
        // are pinned to the same left edge.

        gbc.anchor = GridBagConstraints.NORTHWEST;
		int imgWidth = getMainImageWidth();
        gbc.insets = new Insets(space, imgWidth, hspace, space);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weightx = 1;
        mainPanel.add(topText, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(hspace, imgWidth, space, space);
        mainPanel.add(spane, gbc);

        add(mainPanel,BorderLayout.CENTER);

        // Set the order of the focusable components.

        final Component[] fcsOrder = new Component[] {nextButton, helpButton, setupField};
        setFocusOrder(fcsOrder);

        // Set the accessible name for the buttons.

        nextButton.getAccessibleContext().setAccessibleName(res.getString("button.next.accessible"));

        // Set the accessible names for the setup notes
        // text pane

        setupField.getAccessibleContext().setAccessibleName(res.getString("setup.top")
                                                                    + ' ' + setupField.getText());

        // Set the default components.  Next button takes the default focus, the
        // others the default action

        String title = res.getString("setup.title");
        setDefaults(nextButton, nextButton, title);

        mainPanel.setOpaque(false);
    }

    @Override
    public void preDisplay() {
        // The pane is refilled from the buffer on every display. The caret is reset to 0 so the
        // view starts at the first note instead of the end.
        setupField.setText(setupNotes.toString());
        setupField.setCaretPosition(0);
        getApp().getAccessibleContext().setAccessibleName(getResources().getString("setup.accessible"));
    }

    /**
	 * For each selected product that has a known post-installation issue, a numbered
	 * message is appended to the note buffer.  Notes are also added when the download
	 * service could not be used.
	 */
	private void setupMessages() {
		WIResourceBundle res = getResources();
		// Each note gets its number as {0} and a platform blank line as {1}. For example, with the
		// license manager and one listed product selected, the notes are numbered 1 and 2, each
		// followed by two line separators.
		final String eol = System.getProperty("line.separator");
		final String blankLine = eol + eol;

		// Numbering continues from any notes already built. When called from needSetup this is
		// always 0, so the first note is numbered 1.
		int msgNbr = (fMsgNbr>=0) ? fMsgNbr : 0;

		final ProductContainer cont = Installer.getProductContainer();

		// Select License Manager.
		if (cont.isLicenseManagerSelected()) {
			msgNbr++;

			// Which license manager note is shown depends on whether the service was actually
			// installed, not on what the user chose.
			if ( licenseUtil.getServiceInstalled() ) { // service
				Object[] items = {Integer.valueOf(msgNbr), blankLine};
				MessageFormat msgForm = new MessageFormat(res.getString("setup.lmservice"));
				String text = msgForm.format(items);
				addSetupNote(text);
			} else {
				Object[] items = {Integer.valueOf(msgNbr), blankLine};
				MessageFormat msgForm = new MessageFormat(res.getString("setup.lmfiles"));
				String text = msgForm.format(items);
				addSetupNote(text);
			}
		}

		// Real-Time windows target has a note.
		if ( cont.isProductSelected(48) ) {
			msgNbr++;
			Object[] items = {Integer.valueOf(msgNbr), blankLine};
			MessageFormat msgForm = new MessageFormat(res.getString("setup.rtwin"));
			String text = msgForm.format(items);
			addSetupNote(text);
		}

		// Matlab Distributed Computing Engine
		if ( cont.isProductSelected(94) ) {
			msgNbr++;
			Object[] items = {Integer.valueOf(msgNbr), blankLine};
			MessageFormat msgForm = new MessageFormat(res.getString("setup.mdce"));
			String text = msgForm.format(items);
			addSetupNote(text);
		}

        // Add in the CCS (Code Composer Studio) link note
		if ( cont.isProductSelected(73) ) {
			msgNbr++;
			Object[] items = {Integer.valueOf(msgNbr), blankLine};
			MessageFormat msgForm = new MessageFormat(res.getString("setup.ccslink"));
			String text = msgForm.format(items);
			addSetupNote(text);
		}

        // XPC Target
		if ( cont.isProductSelected(56) ) {
			msgNbr++;
			Object[] items = {Integer.valueOf(msgNbr), blankLine};
			MessageFormat msgForm = new MessageFormat(res.getString("setup.xpc"));
			String text = msgForm.format(items);
			addSetupNote(text);
		}

        // Compilers for MATLAB
		if ( cont.isProductSelected(28) ) {
			msgNbr++;
			Object[] items = {Integer.valueOf(msgNbr), blankLine};
			MessageFormat msgForm = new MessageFormat(res.getString("setup.compiler"));
			String text = msgForm.format(items);
			addSetupNote(text);
		}

        // These two download notes are mutually exclusive, so at most one is added. The connection
        // note is also skipped for demo installs and when web services are disabled.
        if ( DownloadServiceWrapper.noWebButNewProds() ) {
            msgNbr++;
            Object[] items = {Integer.valueOf(msgNbr), blankLine};
            MessageFormat msgForm = new MessageFormat(res.getString("web.message.text4"));
            String text = msgForm.format(items);
            addSetupNote(text);
        } else {
            // If the download service could not be reached, add a note unless
            // this is a demo installation.
            if ( !licenseUtil.isDemo() && Installer.webServicesEnabled() && DownloadServiceWrapper.couldNotConnect()) {
                msgNbr++;
                Object[] items = {Integer.valueOf(msgNbr), blankLine};
                MessageFormat msgForm = new MessageFormat(res.getString("web.message.text2"));
                String text = msgForm.format(items);
                addSetupNote(text);
            }
        }

        //Save our msg number off so we don't needlessly recreate the msgs again
        fMsgNbr = msgNbr;
	}

	/**
	 * Add a setup note to the setup text buffer
	 */
	private void addSetupNote(String msg) {
		setupNotes.append(msg);

        // Every note is also written to the installer log.
        getApp().logInfo(msg);
	}

    boolean needSetup() {
        if (fMsgNbr < 0) setupMessages();
        // Returns true only if at least one note was added. Because fMsgNbr is no longer negative
        // afterwards, the notes are built at most once through this path.
        return fMsgNbr > 0;
    }

    /**
	 * The next-button action moves on to the complete panel.
	 */
	private class NextAction extends AbstractAction {
		public void actionPerformed(ActionEvent event) {
            InstallerPanel next = CompletePanel.getInstance();
            next.flipForwardTo(getInstance());
        }
	}

    public WIButton getNextButton() {
        return nextButton;
    }
}
