/*
 * A single installer screen that shows a block of text, passed to activatePanel, in a read-only
 * scrolled area beside an image, with Back, Next, Cancel and Help buttons. The text label and the
 * Next button are static, so activatePanel can fill the text before the panel exists; it then
 * selects the singleton in InstallerCardPanel, creating it on first use. Button clicks go to
 * ButtonListener, which quits, opens a help page, returns to TypicalCustomPanel, or activates
 * ProductSelectionPanel and starts doSilentInstall. The constructor adds a listener to the shared
 * static Next button, so it must run only once, which getInstance ensures.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

public final class WebUpdatePanel extends InstallerPanel {
	/**
	 * Created lazily by getInstance, which is synchronized so two first calls cannot build two
	 * panels and attach two listeners to the shared nextButton.
	 */
	private static WebUpdatePanel ourInstance;

	/**
	 * Static so the static activatePanel can write to it without an instance; the constructor only
	 * names it and wraps it in a scroll pane.
	 */
	private static final InstallerTextLabel fWebText = new InstallerTextLabel();

	/**
	 * Built when the class is initialized, before any panel exists, and returned by getNextButton.
	 */
	private static final MJButton nextButton = new MJButton(myRes
			.getString("button.next"));

	// method to get ourInstance
	public static synchronized WebUpdatePanel getInstance() {
		if (ourInstance == null)
			ourInstance = new WebUpdatePanel();
		return ourInstance;
	}

	// constructor
	private WebUpdatePanel() {
		super(myRes.getString("web"));

		setLayout(new BorderLayout());

		final ButtonListener btnListener = new ButtonListener();

		// The body uses a null layout, so every child added below is sized by an explicit
		// setBounds call.
		final MJLabel image = createImage();

		// create buttons and action commands
		final MJButton backButton = new MJButton(myRes.getString("button.back"));
		backButton.setActionCommand("back");
		backButton.addActionListener(btnListener);
		backButton.setName(myRes.getString("web.back"));

		nextButton.setActionCommand("next");
		nextButton.addActionListener(btnListener);
		nextButton.setName(myRes.getString("web.next"));

		final MJButton cancelButton = new MJButton(myRes
				.getString("button.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(btnListener);
		cancelButton.setName(myRes.getString("web.cancel"));

		final MJButton helpButton = new MJButton(myRes.getString("button.help"));
		helpButton.setActionCommand("help");
		helpButton.addActionListener(btnListener);
		helpButton.setName(myRes.getString("web.help"));

		fWebText.setName(myRes.getString("web.text.name"));

		final MJScrollPane jspWebText = new MJScrollPane(fWebText);
		// With no border on the scroll pane, the text sits directly in the body area.
		jspWebText.setBorder(null);

		final InstallerTextLabel topText = new InstallerTextLabel(myRes
				.getString("web.message.top"));
		topText.setFont(boldFont);

		getAccessibleContext().setAccessibleName(myRes.getString("web.accessible"));
		backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
		nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));		
		
		// Add the buttons to the panel
		this.add(layoutButtons(backButton, nextButton, cancelButton, helpButton),
				BorderLayout.SOUTH);

		// Without a layout manager, a child without bounds would have zero size and would not be
		// shown.
		final MJPanel body = new MJPanel(null);
		this.add(body, BorderLayout.CENTER);

		body.add(image);
		body.add(jspWebText);
		body.add(topText);
		
		// Add locations and sizes
		image.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10),
				sizeConverter.getSize(230), sizeConverter.getSize(238));
		// Every coordinate passes through sizeConverter.getSize, so the whole layout scales
		// together: the image covers x 10 to 240 and the text column starts at 250, leaving a
		// 10-unit gap.
		topText.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(10), sizeConverter.getSize(375),sizeConverter.getSize(30));
		// Starts at y 50, below the top message, which spans y 10 to 40.
		jspWebText.setBounds(sizeConverter.getSize(250),
				sizeConverter.getSize(50), sizeConverter.getSize(375),
				sizeConverter.getSize(225));

		// Tab goes from Next to Cancel, and from Help back into the text area, so focus cycles
		// into the body.
		focusTraversalPolicy.setComponentAfter(nextButton, cancelButton);
		focusTraversalPolicy.setComponentAfter(helpButton, fWebText);
		focusTraversalPolicy.addComponent(backButton);

		setDefaults(nextButton, nextButton, myRes.getString("web.title"));
	}

	// activate web panel showing the given text
	static void activatePanel(String urlString) {
		// Editing is switched off again right after the text is set, so the user cannot change
		// what is shown.
		fWebText.setEditable(true);
		fWebText.setText(urlString);
		fWebText.setEditable(false);

		// Moving the caret to 0 scrolls long text back to its start instead of leaving the view at
		// the end.
		fWebText.setCaretPosition(0);

		String message = myRes.getString("web.message.top");
		// Screen readers hear the top message and the text together, e.g. message "A" and text "B"
		// give the name "A B".
		fWebText.getAccessibleContext().setAccessibleName(message + " " + urlString);
		
		fDialog.getAccessibleContext().setAccessibleName(myRes.getString("web.accessible"));
		
		// getInstance may build the panel here, after fWebText already holds the new text.
		InstallerCardPanel.getInstance().selectPanel(getInstance());
	}

	private static final class ButtonListener implements ActionListener {
		// perform actions based on the button clicked
		public void actionPerformed(final ActionEvent e) {
			final String cmd = e.getActionCommand();

			// Commands come from setActionCommand in the constructor; a command that matches no
			// branch does nothing.
			if (cmd.equals("cancel"))
				Installer.doQuit();
			else if (cmd.equals("help"))
				if (licenseUtil.isIndividual())
					goToURL(util.getSourcePath() + myRes.getString("help.web"));
				else
					goToURL(util.getSourcePath()
							+ myRes.getString("help.web.conc"));
			else if (cmd.equals("back"))
				InstallerCardPanel.getInstance().selectPanel(
						TypicalCustomPanel.getInstance());
			else if (cmd.equals("next")) {
				// The next panel is activated before doSilentInstall is called.
				ProductSelectionPanel.getInstance().activatePanel();
				Installer.doSilentInstall();
			} // user decided to select a new destination
			else if (cmd.equals("browse")) {
				// let the user pick a directory and make it the destination
				JFileChooser jfc = new JFileChooser(util.getDestinationPath());
				// The chooser opens at util's current destination and only directories can be
				// picked.
				jfc.setDialogTitle(myRes.getString("product.browse.title"));
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				if (jfc.showDialog(Installer.fDialog, myRes
						.getString("product.browse.button")) == JFileChooser.APPROVE_OPTION) {
					// If the dialog is cancelled or closed, the destination is left unchanged.
					util.setDestinationPath(jfc.getSelectedFile()
							.getAbsolutePath());

					// The value passed on is re-read from util, not taken from the chooser, so
					// both hold the same path.
					ProductSelectionPanel.getInstance().setDestination(
							util.getDestinationPath());

					// The available-space figure is reset once the new destination is in place.
					ProductSelectionPanel.getInstance().resetAvailSpace();
				}
			}
		}
	}

	/**
	 * Returns the same static button for every caller.
	 */
	public MJButton getNextButton() {
		return nextButton;
	}
}
