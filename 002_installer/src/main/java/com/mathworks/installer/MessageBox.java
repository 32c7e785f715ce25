package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * <p>
 * Generic Messages Box that takes four arguments: (1) title (2) message (3) type of message box (4) location of icon <br>
 * Determines if the installation is in "silent mode" or not based on an interface from the Silent class.
 * </p>
 * 
 *  
 */
final class MessageBox extends MJOptionPane
{

    /**
     * Resource strings are loaded once, when the class is initialised, and every box shares them.
     */
    private final static ResourceBundle myRes = Installer.getResources();
    /**
     * Stays -1 until a button fires. The window close control does nothing, so only a button or
     * the silent-mode timer sets a reply.
     */
    private int reply = -1;
    /**
     * The custom codes 96-99 sit apart from the option-pane values 0-2 and -1. YES_TO_ALL_OPTION
     * is both a box type and a reply; SKIP_OPTION is only a reply.
     */
    static final int YES_TO_ALL_OPTION = 98;
    static final int JUST_OK_OPTION = 99;
    static final int OK_SKIP_OPTION = 97;
    static final int SKIP_OPTION = 96; 
    /**
     * Base size is 446x175, scaled by InstallerFont; the constructor then widens it by the frame
     * insets.
     */
    private int lyMWindow_w_b_MainFrameHeight = InstallerFont.getSize(175);
    private int lyMWindow_w_b_MainFrameWidth = InstallerFont.getSize(446);
    private final MJDialog dialog;
    private final MJFrame parent = Installer.fDialog;

    private final MJButton yesButton;
    private final MJButton okButton;

    /**
     * Creates a MessageBox dialog. If in silent mode, the appropriate action is taken depending on the type of message
     * box.
     * 
     * @param title
     *            title of message box.
     * @param message
     *            the message to be displayed.
     * @param option
     *            type of message box. Accepted values are 0, 1, 2, YES_TO_ALL_OPTION, JUST_OK_OPTION and
     *            OK_SKIP_OPTION
     * @param iconPath
     *            Location of the icon for the message box. Accepted values are the error, info, question, and warning
     *            icons
     */

    private MessageBox(String title, String message, int option, String iconPath)
    {

	dialog = new MJDialog(parent, title, true);
	dialog.setName(title);
	MJPanel designPanel = new MJPanel(new BorderLayout());
	MJPanel panel = new MJPanel(null);
	MJPanel buttonPanel = new MJPanel( new GridBagLayout());
		
	designPanel.add( panel,"Center" );
	designPanel.add( buttonPanel,"South" );	
	
	// The dialog is packed before its insets are read, because insets are not settled until the
	// window has a native peer.
	dialog.pack();
        Insets frameInsets = dialog.getInsets();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	lyMWindow_w_b_MainFrameWidth = (lyMWindow_w_b_MainFrameWidth + frameInsets.left + frameInsets.right);
	// The height adds the top and bottom insets and then subtracts a fixed 23.
	lyMWindow_w_b_MainFrameHeight = (lyMWindow_w_b_MainFrameHeight + frameInsets.top - 23 + frameInsets.bottom);
	// The box is centred horizontally and placed one third of the way down. On a 1280x1024 screen
	// with a 456x185 box, x = 412 and y = 279.
	int x = (screenSize.width - lyMWindow_w_b_MainFrameWidth) / 2;
	int y = (screenSize.height - lyMWindow_w_b_MainFrameHeight) / 3;
	dialog.setSize(lyMWindow_w_b_MainFrameWidth, lyMWindow_w_b_MainFrameHeight);
	dialog.setLocation(x, y);
	// The inner size does not depend on the insets, because they are added and then removed. With
	// the unscaled base it is 446-10 = 436 wide and 175-23-10 = 142 high.
	Dimension panelSize = new Dimension(lyMWindow_w_b_MainFrameWidth - frameInsets.left - frameInsets.right -10,lyMWindow_w_b_MainFrameHeight - frameInsets.top
		- frameInsets.bottom - 10);
	designPanel.setPreferredSize(panelSize);
	MJScrollPane scrollPane = new MJScrollPane(designPanel);
	scrollPane.setBorder(null);
	dialog.getContentPane().add(scrollPane);

	// One listener serves every button and maps its action command to the reply.
	final MessageBoxButtonListener listener = new MessageBoxButtonListener();

	// Each action command set here must match a string tested in MessageBoxButtonListener.
	yesButton = new MJButton(myRes.getString("button.yes"));
	yesButton.setName(yesButton.getText());
	yesButton.setActionCommand("yes");
	yesButton.addActionListener(listener);
      

	final MJButton yes_to_all_Button = new MJButton(myRes.getString("button.yestoall"));
	yes_to_all_Button.setName(yes_to_all_Button.getText());
	yes_to_all_Button.setActionCommand("yestoall");
	yes_to_all_Button.addActionListener(listener);

	final MJButton noButton = new MJButton(myRes.getString("button.no"));
	noButton.setName(noButton.getText());
	noButton.setActionCommand("no");
	noButton.addActionListener(listener);

	okButton = new MJButton(myRes.getString("button.ok"));
	okButton.setName(okButton.getText());
	okButton.setActionCommand("ok");
	okButton.addActionListener(listener);

	final MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
	cancelButton.setName(cancelButton.getText());
	cancelButton.setActionCommand("cancel");
	cancelButton.addActionListener(listener);

	final MJButton skipButton = new MJButton(myRes.getString("button.skip2"));
	skipButton.setName(skipButton.getText());
	skipButton.setActionCommand("skip");
	skipButton.addActionListener(listener);

	// Add the message box
	InstallerTextLabel messageLabel = new InstallerTextLabel(message);
	panel.add(messageLabel);
	// The panel has a null layout, so the message and the icon need explicit, font-scaled bounds.
	messageLabel.setBounds(InstallerFont.getSize(52), InstallerFont.getSize(10), InstallerFont.getSize(380), InstallerFont.getSize(120));

	// Do the thing with the icon
	final ResLoader resLoader = new ResLoader(getClass());
	Image image = resLoader.loadImage(iconPath);
	final Image scaledImage = image.getScaledInstance(InstallerFont.getSize(32), InstallerFont.getSize(32), Image.SCALE_FAST);
	final MJLabel label = new MJLabel(new ImageIcon(scaledImage));
	panel.add(label);
	label.setBounds(InstallerFont.getSize(10), InstallerFont.getSize(55), InstallerFont.getSize(32), InstallerFont.getSize(32));

        InstallerFocus fPolicy = new InstallerFocus();
        designPanel.setFocusTraversalPolicy(fPolicy);
        designPanel.setFocusCycleRoot(true);

	// Handled box types are YES_NO_CANCEL_OPTION, YES_TO_ALL_OPTION, YES_NO_OPTION,
	// OK_CANCEL_OPTION, OK_SKIP_OPTION and JUST_OK_OPTION. The first button of each set gets the
	// initial focus.
	if (option == YES_NO_CANCEL_OPTION)
	{
	    addButtons(new MJButton[] {yesButton, noButton, cancelButton}, buttonPanel );
             fPolicy.setComponentAfter(yesButton, noButton);
             fPolicy.addComponent(cancelButton);
             dialog.setFocusTarget(yesButton);
             
	}
	else if (option == YES_TO_ALL_OPTION)
	{
	    addButtons(new MJButton[] { yesButton, yes_to_all_Button, noButton, cancelButton },buttonPanel );
 
             fPolicy.setComponentAfter(yesButton, yes_to_all_Button);
             fPolicy.setComponentAfter(noButton, cancelButton);
             dialog.setFocusTarget(yesButton);
	}
	else if (option == YES_NO_OPTION)
	{
	    addButtons(new MJButton[] {yesButton, noButton}, buttonPanel  );
            fPolicy.setComponentAfter(yesButton, noButton);
            dialog.setFocusTarget(yesButton);
	}
	else if (option == OK_CANCEL_OPTION)
	{
	    addButtons( new MJButton[] {okButton, cancelButton}, buttonPanel  );
            fPolicy.setComponentAfter(okButton, cancelButton);
            dialog.setFocusTarget(okButton);
	}
	else if (option == OK_SKIP_OPTION)
	{
	    addButtons(new MJButton[] {okButton, skipButton}, buttonPanel  );
            fPolicy.setComponentAfter(okButton, skipButton);
            dialog.setFocusTarget(okButton);
	}
	else if (option == JUST_OK_OPTION)
	{
	    addButtons(new MJButton[] { okButton}, buttonPanel );
            fPolicy.addComponent(okButton);
            dialog.setFocusTarget(okButton);
	}
	
	// Modal with close disabled, so the box can only be left through a button or the timer. Both
	// paths dispose the dialog.
	dialog.setModal(true);
	dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	// Output message to standard out
	util.debugLevelZero(message);
	if (!util.isInteractive())
	{
	    // In non-interactive runs, a one-shot timer answers the box after silent.TIME_OUT.
	    Timer t = new Timer(silent.TIME_OUT, new CloseListener());
	    t.setRepeats(false);
	    t.start();
	}

	// Because the dialog is modal, show() blocks until dispose, so getReply is already set when
	// the constructor returns. When the box is not shown, the reply stays -1 unless the timer
	// fires later.
	if (util.isVisible()) dialog.show();// Showing this dialog is

    }                                       // blocking call
    
    /**
     * Throws IllegalArgumentException on a null or empty array.
     */
    static void addButtons(MJButton[] buttons, MJPanel panel) {
        
        if (buttons == null || buttons.length < 1) {
            throw new IllegalArgumentException("Must supply at least 1 button");
        }
        
        GridBagConstraints gbc = new GridBagConstraints();
        // Outside Japanese, all buttons share one row of equal-width cells, centred. In Japanese,
        // each button gets its own GridBag cell.
        if (!panel.getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
        
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new java.awt.Insets(InstallerPanel.SPACE, InstallerPanel.SPACE, InstallerPanel.SPACE, InstallerPanel.SPACE);
        
            // GridLayout makes every button as wide as the widest one, with SPACE between them.
            MJPanel buttonPanel = new MJPanel(new GridLayout(1, buttons.length, InstallerPanel.SPACE, 0 ));
            for (int i=0; i!=buttons.length; i++) {
                buttonPanel.add(buttons[i]);
            }
            panel.add(buttonPanel, gbc);
        
        } else {// Internationalize for Japanese
        
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            // A single button is centred. Otherwise the first button is anchored east and the last
            // west, and both take the spare width, which pulls the group to the middle.
            if (buttons.length == 1) {
                gbc.anchor = GridBagConstraints.CENTER;
            } else {
                gbc.anchor = GridBagConstraints.EAST;
            }
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new java.awt.Insets(InstallerPanel.SPACE, InstallerPanel.SPACE, InstallerPanel.SPACE, InstallerPanel.SPACE);
        
            panel.add(buttons[0], gbc);
            if (buttons.length>1) {
                // Buttons after the first get no left inset, so neighbouring buttons are separated
                // by a single SPACE.
                gbc.insets = new java.awt.Insets(InstallerPanel.SPACE, 0, InstallerPanel.SPACE, InstallerPanel.SPACE);
                if (buttons.length>2) {
                    // Middle buttons take no spare width, so they stay packed between the first
                    // and last buttons.
                    gbc.weightx = 0.0;
                    gbc.anchor = GridBagConstraints.CENTER;
                for (int i=1; i<buttons.length-1; i++) {
                    gbc.gridx = i;
                    panel.add(buttons[i], gbc);
                }
                }
                gbc.gridx = buttons.length-1;
                gbc.weightx = 1.0;
                gbc.anchor = GridBagConstraints.WEST;
                panel.add(buttons[buttons.length-1], gbc);
            }
        
        }
        
    }
    
    private final class CloseListener implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    // A yes button has a parent only when its box type showed it. The silent default is
	    // therefore yes when a yes button is present, otherwise ok.
	    if (yesButton.getParent() != null)
		yesButton.doClick();
	    else
		okButton.doClick();
	    dialog.dispose();
	}
    }

    /**
     * Method for displaying an "error box"
     * 
     * @param title
     *            title of message box.
     * @param message
     *            the message to be displayed.
     * @param messageBoxType
     *            type of message box. Accepted values are 0, 1, 2, YES_TO_ALL_OPTION, and JUST_OK_OPTION
     */

    static void errorAlert(final String title, final String message, final int messageBoxType)
    {
	new MessageBox(title, message, messageBoxType, "/com/mathworks/mwswing/resources/erroricon.gif");
    }

    /**
     * Exception handler method that displays the full stack trace as a DEBUG message and a "Just ok" box with the
     * exception message as its message.
     */
    static void exception(final Throwable t)
    {
	/** Create a string with the stack trace for debug output messages */
	String stackTrace = new String();
	// Stack frames are joined with CRLF, one per line, for the level-two debug output.
	StackTraceElement[] stackTraceElements = t.getStackTrace();
	for (int i = 0; i < stackTraceElements.length; i++)
	    stackTrace = stackTrace.concat(stackTraceElements[i].toString() + "\r\n");

	/** Display detailed message to user */
	MessageBox.errorAlert(myRes.getString("exception.title"), t.getMessage(), MessageBox.JUST_OK_OPTION);
	/**
	 * Log the stack trace to the debug output
	 */
	util.debugLevelTwo(stackTrace);
    }

    /**
     * The box is returned so the caller can read getReply after it closes.
     */
    static MessageBox infoAlert(final String title, final String message, final int messageBoxType)
    {
	return new MessageBox(title, message, messageBoxType, "/com/mathworks/mwswing/resources/infoicon.gif");
    }

    /**
     * Method for displaying a question message box
     * 
     * @param title
     *            title of message box.
     * @param message
     *            the message to be displayed.
     * @param messageBoxType
     *            type of message box. Accepted values are 0, 1, 2, YES_TO_ALL_OPTION, and JUST_OK_OPTION
     */

    static MessageBox questionAlert(final String title, final String message, final int messageBoxType)
    {
	return new MessageBox(title, message, messageBoxType, "/com/mathworks/mwswing/resources/questionicon.gif");
    }

    /**
     * Method for displaying a warning message box
     * 
     * @param title
     *            title of message box.
     * @param message
     *            the message to be displayed.
     * @param messageBoxType
     *            type of message box. Accepted values are 0, 1, 2, YES_TO_ALL_OPTION, and JUST_OK_OPTION
     */

    static MessageBox warningAlert(final String title, final String message, final int messageBoxType)
    {
	return new MessageBox(title, message, messageBoxType, "/com/mathworks/mwswing/resources/warningicon.gif");
    }

    /**
     * Returns -1 if no button fired. YES_OPTION and OK_OPTION are both 0, so callers cannot tell
     * yes from ok.
     */
    int getReply()
    {
	return reply;
    }

    /**
     * Button Listener
     */
    private final class MessageBoxButtonListener implements ActionListener
    {
	public final void actionPerformed(ActionEvent ae)
	{
	    final String whichButton = ae.getActionCommand();

	    // An unrecognised command leaves reply unchanged, but the dialog is still disposed.
	    if (whichButton.equals("yes"))
	    {
		reply = YES_OPTION;
	    }
	    else if (whichButton.equals("yestoall"))
	    {
		reply = YES_TO_ALL_OPTION;
	    }
	    else if (whichButton.equals("no"))
	    {
		reply = NO_OPTION;
	    }
	    else if (whichButton.equals("ok"))
	    {
		reply = OK_OPTION;
	    }
	    else if (whichButton.equals("cancel"))
	    {
		reply = CANCEL_OPTION;
	    }
            else if (whichButton.equals("skip"))
	    {
		reply = SKIP_OPTION;
	    }
	    dialog.dispose();

	}
    }

}
