package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The NotesPanel displays setup notes that need to be conveyed during installation. It is loaded only if there is
 * information of this form.
 * <p>
 * The NotesPanel is a singleton.
 * </p>
 * 
 *  
 */
public final class NotesPanel extends InstallerPanel
{
    // Declare the singleton instance
    private static NotesPanel ourInstance;

    /**
     * These are static, so notes and numbering persist for the class's lifetime. setupMessages
     * runs only from the single constructor.
     */
    private static StringBuffer setupNotes = new StringBuffer(64);
    private static int fMsgNbr = 0;

    /**
     * Created when the class is initialised and shared by the singleton; getNextButton hands out
     * this same instance.
     */
    private final static MJButton nextButton = new MJButton(myRes.getString("button.next"));

    /**
     * Access the class singleton in a thread-safe fashion
     * 
     * @return instance of NotesPanel
     */
    public static synchronized NotesPanel getInstance()
    {
	if (ourInstance == null) ourInstance = new NotesPanel();
	return ourInstance;
    }

    /**
     * Constructor sets up the panel
     */
    private NotesPanel()
    {
	super(myRes.getString("setup"));
	setLayout(new BorderLayout());

	ButtonListener listener = new ButtonListener();

	MJLabel setupImage = createImage();
	MJButton backButton = new MJButton(myRes.getString("button.back"));
	// Back and cancel are shown disabled. Only next and help have listeners.
	backButton.setEnabled(false);
	backButton.setName(myRes.getString("setup.back"));
	nextButton.setActionCommand("next");
	nextButton.addActionListener(listener);
	nextButton.setName(myRes.getString("setup.next"));
	MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
	cancelButton.setEnabled(false);
	cancelButton.setName(myRes.getString("setup.cancel"));
	MJButton helpButton = new MJButton(myRes.getString("button.help"));
	helpButton.setActionCommand("help");
	helpButton.addActionListener(listener);
	helpButton.setName(myRes.getString("setup.help"));
	InstallerTextLabel topLabel = new InstallerTextLabel(myRes.getString("setup.top"));
	topLabel.setFont(boldFont);
	MJTextArea text = new MJTextArea(setupNotes.toString());
	text.setName(myRes.getString("setup.text"));
	text.setLineWrap(true);
	text.setWrapStyleWord(true);
	text.setEditable(false);
	text.setCaretPosition(0);
	text.setMargin(new java.awt.Insets(5, 5, 5, 5));
	MJScrollPane scrollPane = new MJScrollPane(text);
	// Initialize accessible elements
        getAccessibleContext().setAccessibleName(myRes.getString("setup.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        String accName = topLabel.getText() + text.getText();
        text.getAccessibleContext().setAccessibleName(accName);
        

	add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);
	MJPanel contentPanel = new MJPanel(null);
	add(contentPanel, BorderLayout.CENTER);

	contentPanel.add(setupImage);
	contentPanel.add(topLabel);
	contentPanel.add(scrollPane);
	setupImage.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10), sizeConverter.getSize(230), sizeConverter.getSize(238));
	topLabel.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10), sizeConverter.getSize(375), sizeConverter.getSize(30));
	scrollPane.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(50), sizeConverter.getSize(375), sizeConverter.getSize(235));

	// Set focus order. nextButton is the default focus for the window
	focusTraversalPolicy.setComponentAfter(nextButton, helpButton);
	focusTraversalPolicy.setComponentAfter(helpButton, text);

	// Notes must be collected before the text is reset. The caret then goes to 0 so the view opens
	// at the first note.
	setupMessages();
	text.setText(setupNotes.toString());
	text.setCaretPosition(0);

	// These two elements define what is done with the next and back
	// buttons from this panel
	setDefaults(nextButton, nextButton, myRes.getString("setup.title"));
    }

    /**
     * activate this panel by calling the selectPanel function in the InstallerCardPanel reference to the singleton
     */
    void activatePanel()
    {
	InstallerCardPanel.getInstance().selectPanel(this);
    }

    /**
     * Notes are numbered in this order: license manager, the rtwin product, the updated-product
     * note, then at most one of the new-product note, the no-web text or the could-not-connect
     * text. For example, a license manager selection plus a new-product note gives "1. ..." and
     * "2. ...".
     */
    private static void setupMessages()
    {
	displayArray.getInstance();
	if (displayArray.isLicenseManagerSelected())
	{
	    fMsgNbr++;
	    if (licenseUtil.getServiceInstalled())
	    {
		addSetupNote(fMsgNbr + ". " + myRes.getString("setup.lmservice") + "\n\n");
	    }
	    else
	    {
		addSetupNote(fMsgNbr + ". " + myRes.getString("setup.lmfiles") + "\n\n");
	    }

	}
	displayArray.getInstance();
	if (displayArray.isProductSelected(myRes.getString("productname.rtwin")))
	{
	    fMsgNbr++;
	    addSetupNote(fMsgNbr + ". " + myRes.getString("setup.rtwin") + "\n\n");

	}
	/**
	 * Insert updated product setup notes, procedures, new line, etc. below.
	 */

	String setupNote;
	setupNote = UpdateCheck.getUpdatedProductSetupNote();
	if (setupNote != null)
	{
	    fMsgNbr++;
	    addSetupNote(fMsgNbr + ". " + setupNote + "\n\n");
	}

	setupNote = UpdateCheck.getNewProductSetupNote();
	if (setupNote != null)
	{
	    fMsgNbr++;
	    addSetupNote(fMsgNbr + ". " + setupNote + "\n\n");
	}
	else if (UpdateCheck.noWebButNewProds)
	{ // no web access and new products detected
	    fMsgNbr++;
	    addSetupNote(fMsgNbr + ". " + myRes.getString("web.message.text4") + "\n\n");
	}
	else if (!licenseUtil.isDemo() && UpdateCheck.couldNotConnect())
	{
	    fMsgNbr++;
	    addSetupNote(fMsgNbr + ". " + myRes.getString("web.message.text2") + "\n\n");
	}

    }

    private static void addSetupNote(String setupNote)
    {
	// Each note is also written to the level-zero debug output.
	setupNotes = setupNotes.append(setupNote);
	/**
	 * Log the setup notes to the debug output
	 */
	util.debugLevelZero(setupNote);
    }

    /**
     * @return whether or not the setup panel needs to be displayed
     */
    static boolean needSetup()
    {
	// Returns false until getInstance has built the panel, since only the constructor adds notes.
	if (fMsgNbr > 0)
	    return true;
	else
	    return false;
    }

    /**
     * Button Listener
     */
    private final static class ButtonListener implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    final String command = e.getActionCommand();

	    if (command.equals("help"))
	    {
	    // The help page depends on whether the license is individual.
	    if (licenseUtil.isIndividual())
	        goToURL(util.getSourcePath() + myRes.getString("help.setup"));
	    else
	    goToURL(util.getSourcePath() + myRes.getString("help.setup.conc"));
	    }
	    else if (command.equals("next"))
	    {
		// The complete panel is selected before the silent install starts.
		CompletePanel.getInstance().activatePanel();
		Installer.doSilentInstall();
	    }

	}
    }
    public MJButton getNextButton(){
   return( nextButton);
   }
}
