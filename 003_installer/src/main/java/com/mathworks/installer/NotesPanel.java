/*
 * Builds the single installer screen that shows numbered setup notes to read after installation,
 * with Next and Help buttons. getInstance creates the panel lazily. The constructor calls
 * setupMessages, which adds a note to a shared static buffer for each case that applies: license
 * manager selected, a given product selected, and web update checker results. It then shows that
 * text in a read-only area. needSetup reports whether any note was counted. Next moves to the
 * completion panel and starts the silent install, while Help opens a help page.
 */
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

public final class NotesPanel extends InstallerPanel
{
    /**
     * Created on first getInstance call; the method is synchronized so concurrent callers share
     * one instance.
     */
    private static NotesPanel ourInstance;

    private static StringBuffer setupNotes = new StringBuffer(64);
	/**
	 * Counts the notes added so far and supplies each note's number prefix; needSetup reads it.
	 */
	private static int fMsgNbr = 0;

    /**
     * Created when the class loads, so getNextButton returns the same button this panel lays out.
     */
    private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));

    public static synchronized NotesPanel getInstance()
    {
        if(ourInstance == null)
        {
            ourInstance = new NotesPanel();
        }

        return ourInstance;
    }

    private NotesPanel()
    {
        super(myRes.getString("setup"));

        setLayout(new BorderLayout());

        final ButtonListener listener = new ButtonListener();

        final MJLabel label = createImage();

        final MJButton backButton = new MJButton(myRes.getString("button.back"));
        // Back and Cancel stay disabled and get no listener; only Next and Help react to clicks.
        backButton.setEnabled(false);
        backButton.setName(myRes.getString("setup.back"));

        nextButton.setActionCommand("next");
        nextButton.addActionListener(listener);
        nextButton.setName(myRes.getString("setup.next"));

        final MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setEnabled(false);
        cancelButton.setName(myRes.getString("setup.cancel"));

        final MJButton helpButton = new MJButton(myRes.getString("button.help"));
        helpButton.setActionCommand("help");
        helpButton.addActionListener(listener);
        helpButton.setName(myRes.getString("setup.help"));

        final InstallerTextLabel topLabel = new InstallerTextLabel(myRes.getString("setup.top"));
        topLabel.setFont(boldFont);

        // Must run before the text area is built, because the area copies the buffer's contents
        // once here.
        setupMessages();

        final MJTextArea area = new MJTextArea(setupNotes.toString());
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        // Puts the caret at the start so the notes show from the top rather than scrolled to the
        // end.
        area.setCaretPosition(0);
        area.setEditable(false);
        area.setName(myRes.getString("setup.text"));
        area.setMargin(new Insets(5, 5, 5, 5));

        final MJScrollPane pane = new MJScrollPane(area);

        add(layoutButtons(backButton, nextButton, cancelButton, helpButton), BorderLayout.SOUTH);

        // Null layout: the image, heading and notes are positioned absolutely below
        final MJPanel panel = new MJPanel(null);
        add(panel, BorderLayout.CENTER);

        panel.add(label);
        panel.add(topLabel);
        panel.add(pane);

        // Sizes go through sizeConverter; the image sits in the left column at x 10, and the
        // heading and notes share the column at x 250, width 375, with the notes starting at y 50
        // below the heading's 10 + 30.
        label.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10), sizeConverter.getSize(230), sizeConverter.getSize(238));
        topLabel.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10), sizeConverter.getSize(375), sizeConverter.getSize(30));
        pane.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(50), sizeConverter.getSize(375), sizeConverter.getSize(235));

        //Set the closest forward traversable component
        focusTraversalPolicy.setComponentAfter(nextButton, helpButton);
        focusTraversalPolicy.setComponentAfter(helpButton, area);

        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));

		// Screen readers get the heading and the whole note text as one name.
		area.getAccessibleContext().setAccessibleName(myRes.getString("setup.top") + " " + area.getText());

        setDefaults(nextButton, nextButton, myRes.getString("setup.title"));
    }

    void activatePanel()
    {
        InstallerCardPanel.getInstance().selectPanel(this);

        fDialog.getAccessibleContext().setAccessibleName(myRes.getString("setup.accessible"));
    }

    private static void setupMessages()
    {
        //LICENSE MANAGER
        if(displayArray.getInstance().isLicenseManagerSelected()) {
			// The counter goes up before it is used, so the first note reads "1. ", the next "2.
			// ", and each ends with a blank line.
			fMsgNbr++;
            if(licenseUtil.getServiceInstalled())
                addSetupNote(fMsgNbr + ". " + myRes.getString("setup.lmservice") + "\r\n\r\n");
            else
                addSetupNote(fMsgNbr + ". " + myRes.getString("setup.lmfiles") + "\r\n\r\n");
        }

		//RTWIN
		if(displayArray.getInstance().isProductSelected(myRes.getString("productname.rtwin"))) {
			fMsgNbr++;
	        addSetupNote(fMsgNbr + ". " + myRes.getString("setup.rtwin") + "\r\n\r\n");
		}

        //new versions on the web for installed products
        String productUpdates, newProducts;
        // Updated-product and new-product notes from the web update checker are numbered
        // separately; the else branch below runs only when no new-product note is added.
        if((productUpdates = util.getWebUpdateChecker().getUpdatedProductSetupNote()) != "")
        {
			++fMsgNbr;
            addSetupNote(fMsgNbr + ". " + productUpdates + "\r\n\r\n");
        }

        if ((newProducts = util.getWebUpdateChecker().getNewProductSetupNote()) != "")
        {
            ++fMsgNbr;
            addSetupNote(fMsgNbr + ". " + newProducts + "\r\n\r\n");
        }
        else
		{
			// At most one fallback note is added here; noWebButNewProds takes precedence, and the
			// connection-failure note is skipped for demo licenses.
			if(util.getWebUpdateChecker().noWebButNewProds())
			{
				fMsgNbr++;
	            addSetupNote(fMsgNbr + ". " + myRes.getString("web.message.text4") + "\r\n\r\n");
			}
			else if(!licenseUtil.isDemo() && util.getWebUpdateChecker().couldNotConnect())
			{
				fMsgNbr++;
				addSetupNote(fMsgNbr + ". " + myRes.getString("web.message.text2") + "\r\n\r\n");
			}
		}
    }

    private static void addSetupNote(String str)
    {
        // append returns the same buffer, and every note is also written to the debug log.
        setupNotes = setupNotes.append(str);
        util.debugLevelZero(str);
    }

    static boolean needSetup()
    {
		// Stays false until setupMessages has counted at least one note, which happens during
		// construction.
		if(fMsgNbr > 0)
		{
			return true;
		}
         return false;
    }

    public MJButton getNextButton()
    {
        return nextButton;
    }

    private static final class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            final String actionCommand = e.getActionCommand();

            if(actionCommand.equals("help"))
            {
                // The help page path is the install source path plus a resource entry that depends
                // on whether the license is individual.
                if(licenseUtil.isIndividual())
                    goToURL(util.getSourcePath() + myRes.getString("help.setup"));
                else
                    goToURL(util.getSourcePath() + myRes.getString("help.setup.conc"));
            }
            else if(actionCommand.equals("next"))
            {
                // Switches to the completion panel before starting the silent install.
                CompletePanel.getInstance().activatePanel();
                Installer.doSilentInstall();
            }
        }
    }
}
