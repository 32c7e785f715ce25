package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Web based Update Panel.
 *
 */

public final class WebUpdatePanel extends InstallerPanel {

private static WebUpdatePanel ourInstance;
/**
 * Static and shared, so activatePanel can set the text on it; the constructor only configures it.
 */
private static final InstallerTextLabel fWebText = new InstallerTextLabel("");
/**
 * Static, so every instance and getNextButton share this one button.
 */
private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));


// Singleton implementation.
public static synchronized WebUpdatePanel getInstance()
{
	// getInstance is synchronized, so concurrent first calls still create a single panel.
	if (ourInstance == null) {
		ourInstance = new WebUpdatePanel();
	}

	return ourInstance;
}


// Constructor.
private WebUpdatePanel()
{
	super(myRes.getString("web"));

	setLayout(new BorderLayout());

	// Single listener class for all of the buttons.
	ButtonListener bListener = new ButtonListener();

	// Image on left side.
	MJLabel image = InstallerPanel.createImage();

	// Buttons on the bottom.
	MJButton backButton = new MJButton(myRes.getString("button.back"));
	backButton.setActionCommand("back");
	backButton.addActionListener(bListener);
	backButton.setName(myRes.getString("web.back"));

	nextButton.setActionCommand("next");
	nextButton.addActionListener(bListener);
	nextButton.setName(myRes.getString("web.next"));

	MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
	cancelButton.setActionCommand("cancel");
	cancelButton.addActionListener(bListener);
	cancelButton.setName(myRes.getString("web.cancel"));

	MJButton helpButton = new MJButton(myRes.getString("button.help"));
	helpButton.setActionCommand("help");
	helpButton.addActionListener(bListener);
	helpButton.setName(myRes.getString("web.help"));

	// Words.
	fWebText.setName(myRes.getString("web.text.name"));
	fWebText.setEditable(false);

	// Text area.
	MJScrollPane scroller = new MJScrollPane(fWebText);
	scroller.setBorder(null);

	InstallerTextLabel webLabel = new InstallerTextLabel(myRes.getString("web.message.top"));
	webLabel.setFont(boldFont);

	// Accessible names for panel and all components of panel
	getAccessibleContext().setAccessibleName(myRes.getString("web.accessible"));
	backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
	nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));

	// Add that button panel.
	add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);

	// With a null layout, children show only where the setBounds calls below place them.
	MJPanel panel = new MJPanel(null);
	add(panel, BorderLayout.CENTER);

	panel.add(image);
	panel.add(scroller);
	panel.add(webLabel);

	// Set up bounds of fixed text components.
	image.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10), sizeConverter.getSize(230), sizeConverter.getSize(238));
	webLabel.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10), sizeConverter.getSize(375), sizeConverter.getSize(30));
	// Starts at 50, just below webLabel, which spans 10 to 40.
	scroller.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(50), sizeConverter.getSize(375), sizeConverter.getSize(225));

	// Set up tab order.
	focusTraversalPolicy.setComponentAfter(nextButton, cancelButton);
	focusTraversalPolicy.setComponentAfter(helpButton, scroller);
	focusTraversalPolicy.setComponentAfter(scroller, backButton);


	// Add button and default button.
	setDefaults(nextButton, nextButton, myRes.getString("web.title"));
}


/*
 * Activate this panel.
 */
static void activatePanel(String filename)
{
	// The text ends up read-only, and caret position 0 scrolls the view to the top of the text.
	fWebText.setEditable(true);
	fWebText.setText(filename);
	fWebText.setEditable(false);
	fWebText.setCaretPosition(0);
	fWebText.getAccessibleContext().setAccessibleName(filename);
	// getInstance builds the panel on first use, so activatePanel works before any instance
	// exists.
	InstallerCardPanel.getInstance().selectPanel(getInstance());

} // end activatePanel


/*
 * Handle the various buttons.
 */
private static final class ButtonListener implements ActionListener {

   /*
    * Handle the different buttons.
    */
    public void actionPerformed(ActionEvent ae)
    {

	// These strings must match the setActionCommand values given in the constructor.
	String command = ae.getActionCommand();

	// What do we do when cancel is selected.
	if (command.equals("cancel")) {
		Installer.doQuit();
	}
	// What do we do when help is selected.
	else if (command.equals("help")) {
		// The help page depends on whether the license is individual.
		if (licenseUtil.isIndividual()) {
			goToURL(util.getSourcePath() + myRes.getString("help.web"));
		} else {
			goToURL(util.getSourcePath() + myRes.getString("help.web.conc"));
		}
	}
	// What about back?
	else if (command.equals("back")) {
		// Back goes to TypicalCustomPanel.
		InstallerCardPanel.getInstance().selectPanel(TypicalCustomPanel.getInstance());
	}
	// How about next?
	else if (command.equals("next")) {
		// Activate the product selection panel.
		ProductSelectionPanel.getInstance().activatePanel();
		// Do silent installation, if applicable.
		Installer.doSilentInstall();
	}
	// Browse.
	else if (command.equals("browse")) {
		// Set up.
		JFileChooser chooser = new JFileChooser(util.getDestinationPath());
		chooser.setDialogTitle(myRes.getString("product.browse.title"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Browse...
		int ret = chooser.showDialog(Installer.fDialog, myRes.getString("product.browse.button"));
		if (ret == JFileChooser.APPROVE_OPTION) {
			// Save new destination.
			util.setDestinationPath(chooser.getSelectedFile().getAbsolutePath());
			// Re-initialize.
			ProductSelectionPanel.getInstance().setDestination(util.getDestinationPath());
			ProductSelectionPanel.getInstance().resetAvailSpace();
		}
	}

  } // end actionPerformed

} // end ButtonListener


// Panel-wide accessor.
public MJButton getNextButton() { return nextButton; }

} // end WebUpdatePanel
