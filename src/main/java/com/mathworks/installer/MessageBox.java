/*
 * Builds a modal installer dialog with an icon, a wrapped message and one of several fixed button
 * sets, shows it, and records which button closed it. The static factories choose only the icon.
 * The constructor lays out the panels, sizes the window from the rendered widths of the message
 * lines, logs the message and shows the dialog, so when the dialog is shown the reply is already
 * set by the time a factory returns. Every button shares one listener that turns its action
 * command into a reply code and disposes the dialog. In non-interactive runs a one-shot timer
 * clicks a default button instead.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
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
import java.awt.font.FontRenderContext;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

// A modal dialog that emulates a JOptionPane.

final class MessageBox extends MJOptionPane {
	private final static ResourceBundle myRes = Installer.getInstance().getResources();
	/**
	 * Starts at -1, the same value as JOptionPane.CLOSED_OPTION. It keeps that value until a
	 * button's action fires, so a dialog that is never shown or never answered reports -1.
	 */
	private int reply = -1;
	/**
	 * These custom button-set and reply codes (96 to 99) lie outside the values JOptionPane uses
	 * for options and replies, so they can share the same int parameter and reply field without
	 * clashing.
	 */
	final static int YES_TO_ALL_OPTION = 98;
	final static int JUST_OK_OPTION = 99;
	final static int OK_SKIP_OPTION = 97;
	final static int SKIP_OPTION = 96;
	/**
	 * Starts as the scaled content width; the constructor later adds the dialog's left and right
	 * insets to get the full window width.
	 */
	private int mboxWidth = InstallerFont.getSize(446);

	private final MJDialog dialog;
	private final JFrame mboxParent = Installer.getInstance().getFrame();
	private final MJButton yesButton;
	private final MJButton okButton;
	private final MJButton skipButton;
	/**
	 * The buttons argument picks the button set. A value that matches none of the branches below
	 * leaves the button panel empty.
	 */
	private MessageBox(String title, String message, int buttons, String imageName) {
		// Create dialog
		dialog = new MJDialog(mboxParent, title, true);
		dialog.setName(title);		

		// Create content pane
		MJPanel contentPane = new MJPanel(new BorderLayout());
		MJPanel messagePanel = new MJPanel(new BorderLayout());
		MJPanel buttonPanel = new MJPanel(new GridBagLayout());
		contentPane.add(messagePanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel,  BorderLayout.SOUTH);
		// pack makes the dialog displayable, so the getInsets call on the next line reports real
		// border sizes instead of zeros.
		dialog.pack();
		
		Insets insets = dialog.getInsets();
		
		// Create buttons
		MessageBoxButtonListener l = new MessageBoxButtonListener();
		yesButton = new MJButton(myRes.getString("button.yes"));
		yesButton.setName(yesButton.getText());
		yesButton.setActionCommand("yes");
		yesButton.addActionListener(l);
		MJButton yesToAll = new MJButton(myRes.getString("button.yestoall"));
		yesToAll.setName(yesToAll.getText());
		yesToAll.setActionCommand("yestoall");
		yesToAll.addActionListener(l);
		MJButton noButton = new MJButton(myRes.getString("button.no"));
		noButton.setName(noButton.getText());
		noButton.setActionCommand("no");
		noButton.addActionListener(l);
		okButton = new MJButton(myRes.getString("button.ok"));
		okButton.setName(okButton.getText());
		okButton.setActionCommand("ok");
		okButton.addActionListener(l);
		MJButton button3 = new MJButton(myRes.getString("button.cancel"));
		button3.setName(button3.getText());
		button3.setActionCommand("cancel");
		button3.addActionListener(l);
		skipButton = new MJButton(myRes.getString("button.skip"));
		skipButton.setName(skipButton.getText());
		skipButton.setActionCommand("skip");
		skipButton.addActionListener(l);
		
		// Create message
		InstallerTextLabel messageLabel = new InstallerTextLabel(message);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
		messagePanel.add(messageLabel, BorderLayout.CENTER);
		
		// Create icon
		Image image = new ResLoader(getClass()).loadImage(imageName).getScaledInstance
                  (InstallerFont.getSize(32), InstallerFont.getSize(32), Image.SCALE_FAST);

		MJLabel iconLabel = new MJLabel(new ImageIcon(image));
		iconLabel.setBorder(BorderFactory.createEmptyBorder(10,10,0,0));
		messagePanel.add(iconLabel, BorderLayout.WEST);
		
		// Ensure proper focus ordering for the dialog
		InstallerFocus focusPolicy = new InstallerFocus();
		contentPane.setFocusTraversalPolicy(focusPolicy);
		contentPane.setFocusCycleRoot(true);
		
		// Add buttons
		if (buttons == JOptionPane.YES_NO_CANCEL_OPTION) {
			addButtons(new MJButton[] {yesButton, noButton, button3}, buttonPanel);
			focusPolicy.setComponentAfter(yesButton, noButton);
			focusPolicy.addComponent(button3);
			dialog.setFocusTarget(yesButton);
		} else if (buttons == YES_TO_ALL_OPTION) {
			addButtons(new MJButton[] {yesButton, yesToAll, noButton, button3}, buttonPanel);
			focusPolicy.setComponentAfter(yesButton, yesToAll);
			focusPolicy.setComponentAfter(noButton, button3);
			dialog.setFocusTarget(yesButton);
		} else if (buttons == JOptionPane.YES_NO_OPTION) {
			addButtons(new MJButton[] {yesButton, noButton}, buttonPanel);
			focusPolicy.setComponentAfter(yesButton, noButton);
			dialog.setFocusTarget(yesButton);
		} else if (buttons == JOptionPane.OK_CANCEL_OPTION) {
			addButtons(new MJButton[] {okButton, button3}, buttonPanel);
			focusPolicy.setComponentAfter(okButton, button3);
			dialog.setFocusTarget(okButton);
		} else if (buttons == OK_SKIP_OPTION) {
			addButtons(new MJButton[] {okButton, skipButton}, buttonPanel);
			focusPolicy.setComponentAfter(okButton, skipButton);
			dialog.setFocusTarget(okButton);
		} else if (buttons == JUST_OK_OPTION) {
			addButtons(new MJButton[] {okButton}, buttonPanel);
			focusPolicy.addComponent(okButton);
			dialog.setFocusTarget(okButton);
		} 

		// Size the dialog based on insets, screen width and height measurements 
		Dimension screenRes = Toolkit.getDefaultToolkit().getScreenSize();
				
		mboxWidth = mboxWidth + insets.left + insets.right;
		FontRenderContext g2frc = new FontRenderContext(getFont().getTransform(),
                false, false);
        
		// Take into consideration the line separator to know the number of heights
		String[] newString = message.split("\r\n");
		int counter = 0;
		InstallerFont.getInstance();
		
		for (int i = 0; i < newString.length; i++) {
			// An empty segment, such as the middle of "A\r\n\r\nB", still takes up one row height.
			if (newString[i].equalsIgnoreCase("")) { //Empty String case
				counter += InstallerFont.getSize(17);
			} else {
				// The int cast applies to the width before the division, so this is integer
				// division. For example, a width of 800 against a divisor of 358 gives 800/358 =
				// 2, plus 1, which is 3 rows.
				counter += ((int) getFont().getStringBounds(newString[i], 
							g2frc).getBounds().getWidth() / InstallerFont.getSize(358) + 1)
						    * InstallerFont.getSize(17);
			}
		}
		
		// One more row is added after all the lines have been counted.
		counter += InstallerFont.getSize(17);
		
		messageLabel.setBounds(InstallerFont.getSize(52), 
				               InstallerFont.getSize(10), 
				               InstallerFont.getSize(380), 
				               InstallerFont.getSize(counter));
		
		// The window height is the measured text height plus the top and bottom insets, adjusted
		// by fixed offsets for the icon and button area.
		int mboxHeight = counter+insets.top-23+insets.bottom+75;
		int frameLocX = (screenRes.width - mboxWidth) / 2;
		// The window is centred horizontally and placed one third of the way down the free
		// vertical space. For example, a 1080-pixel screen and a 300-pixel dialog give
		// (1080-300)/3 = 260.
		int frameLocY = (screenRes.height - mboxHeight)/3;
				                
		dialog.setSize(mboxWidth, mboxHeight);
		dialog.setLocation(frameLocX, frameLocY);
		contentPane.setPreferredSize(new Dimension(mboxWidth-insets.left-insets.right-10, 
				                                   mboxHeight-insets.top-insets.bottom-10));
		
		// Wrap the content in a MJScrollPane in case the bounds of the dialog
		// are not large enough.
		MJScrollPane scrollPane = new MJScrollPane(contentPane);
		scrollPane.setBorder(null);
		dialog.getContentPane().add(scrollPane);
		dialog.setModal(true);
		// Closing the window from its title bar does nothing, so the dialog can only end through a
		// button or the timer.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		// Print the error message to the debug log for processing or
		// debugging.
		util.debugLevelZero(message);
		
		// If the user does not select an option with a non-interactive
		// session, the dialog auto-closes after a certain delay. 
		if (!util.isInteractive() && !util.getWait()) {
			// The timer has to start before show, because show on a modal dialog blocks until the
			// dialog is disposed.
			Timer timer = new Timer(Installer.getInstance().getTimeout(), new CloseListener());
			timer.setRepeats(false);
			timer.start();
		}
		
		// When the visible flag is off, the dialog is never shown, and the constructor returns
		// with reply still -1 unless the timer fires later.
		if (Installer.getInstance().getVisibleFlag()) dialog.show();
	}
	
	/**
	 * Picks the default answer by which buttons were actually placed: Yes if present, otherwise
	 * Skip, otherwise OK. With an unmatched button set, it clicks OK, which is parentless, and
	 * that still sets reply through the shared listener.
	 */
	private final class CloseListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
    		if (yesButton.getParent() != null) {
    			yesButton.doClick();
    	    }
    		else if (skipButton.getParent() != null) {
    			skipButton.doClick();
    		} else { 
    			okButton.doClick();
    		}
    		// doClick has already reached the listener, which disposes the dialog; this call makes
    		// sure the dialog closes even if the listener did not.
    		dialog.dispose();
		}
	}

	/**
	 * The params argument is the already-formatted message text, not a list of format arguments.
	 */
	static MessageBox errorAlert(String title, String params, int buttons) {
		return new MessageBox(title, params, buttons,
				"/com/mathworks/mwswing/resources/erroricon.gif");
	}

	/**
	 * Logs the full stack trace, but the dialog shows only the throwable's message, placed into
	 * the {0} slot of the exception.message pattern.
	 */
	static void exception(Throwable t) {
		util.debugLevelZero(getStackTrace(t));
		Object[] args = {t.getMessage()};
		MessageBox.errorAlert(myRes.getString("exception.title"),
							  new MessageFormat(myRes.getString("exception.message")).format(args),
							  JUST_OK_OPTION);	
	}
	
	static void fatalException(Throwable t) {
		String stackTrace = getStackTrace(t);
		// A log path of null or "none", in any letter case, falls back to the emergency log file
		// so the message always names a file.
		String path = silent.getLogFile();
		if (path == null || path.equalsIgnoreCase("none")) {
			path = silent.getEmergencyLogFile();
		}
		util.debugLevelZero(stackTrace);
		Object[] args = {t.getMessage(), path};
		MessageBox.errorAlert(myRes.getString("exception.title"),
							  new MessageFormat(myRes.getString("exception.message1")).format(args),
							  JUST_OK_OPTION);	
	}
	
	// Allows the user to re-try and either proceed to installation or abort.
	static MessageBox retryException(String operation, Throwable t) {
		String path = silent.getLogFile();
		if (path == null || path.equalsIgnoreCase("none")) {
			path = silent.getEmergencyLogFile();
		}
		Object[] args = {operation, t.getMessage(), path};
		// The YES_NO set means the caller decides whether to retry or abort by reading getReply on
		// the returned box.
		MessageBox sb = MessageBox.errorAlert(myRes.getString("exception.title"),
							  new MessageFormat(myRes.getString("exception.retry")).format(args),
							  JOptionPane.YES_NO_OPTION);
		return sb;
	}
	
    // Returns a line-by-line listing of the exception's stack trace,
    // each element followed by a carriage return and line feed.
  
    static String getStackTrace (Throwable e) {
 		// Builds the text from the frames only, without the exception's message or causes. A
 		// throwable with no frames gives "".
 		String result = "";
 		StackTraceElement[] ste = e.getStackTrace();
 		for (int i = 0; i < ste.length; i++) {
 			result = result.concat(ste[i].toString()+"\r\n");
 		}
 		return result;
 	}

	static MessageBox infoAlert(String title, String params, int buttons) {
		return new MessageBox(title, params, buttons,
				"/com/mathworks/mwswing/resources/infoicon.gif");
	}

	static MessageBox questionAlert(String title, String params, int buttons) {
		return new MessageBox(title, params, buttons,
				"/com/mathworks/mwswing/resources/questionicon.gif");
	}

	static MessageBox warningAlert(String title, String params, int buttons) {
		return new MessageBox(title, params, buttons,
				"/com/mathworks/mwswing/resources/warningicon.gif");
	}
	
	int getReply() { return reply; }
	
	/**
	 * Adds the given buttons to the panel as one grid-bag cell or as one cell per button,
	 * depending on the panel's locale. A null or empty array is rejected.
	 */
	static void addButtons(MJButton[] buttons, MJPanel contentPane) {
		if (buttons == null || buttons.length < 1)
			throw new IllegalArgumentException("Must supply at least 1 button");

		//Place a panel that contains the buttons at the bottom.
		GridBagConstraints gbc = new GridBagConstraints();
		final int BTN_PAD = InstallerFont.getSize(10);

		// If the locale is not Japanese, center the buttons in a single row.
		// If Japanese, place each button in its own grid cell.
		if (! contentPane.getLocale().getLanguage().
			equals(Locale.JAPANESE.getLanguage())) {

			gbc.gridx = 0;	
			gbc.gridy = 0;	
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.NONE;  
			gbc.insets = new Insets(BTN_PAD, BTN_PAD, BTN_PAD, BTN_PAD);

			// All buttons sit in a single row of equal-width cells with BTN_PAD between them. The
			// one grid-bag cell has weightx 1 and CENTER anchor, so the row stays centred.
			MJPanel buttonBox = new MJPanel(new GridLayout(1, buttons.length, BTN_PAD, 0));
			for (int i = 0; i != buttons.length; i++) {
	        	buttonBox.add(buttons[i]);
			}
			contentPane.add(buttonBox, gbc);
		} else {
			gbc.gridx = 0;	
			gbc.gridy = 0;	
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			// For Japanese, each button gets its own column. The first button is pushed right and
			// the last pushed left, both with weight 1, so the spare width splits evenly and the
			// group stays together in the middle.
			if (buttons.length == 1)
				gbc.anchor = GridBagConstraints.CENTER;
			else
				gbc.anchor = GridBagConstraints.EAST;

			gbc.fill = GridBagConstraints.NONE;  
			gbc.insets = new Insets(BTN_PAD, BTN_PAD, BTN_PAD, BTN_PAD);
			contentPane.add(buttons[0], gbc);
			
			if (buttons.length > 1) {
				// Later buttons drop their left inset, so neighbouring buttons are separated by
				// just one BTN_PAD.
				gbc.insets = new Insets(BTN_PAD, 0, BTN_PAD, BTN_PAD);
				
				// With three buttons, for example, column 1 gets weight 0 and CENTER, and columns
				// 0 and 2 take all the extra space.
				if (buttons.length > 2) {
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.CENTER;				
					for (int i = 1; i < buttons.length - 1; i++) {
						gbc.gridx = i;
						contentPane.add(buttons[i], gbc);
					}
				}				
				gbc.gridx = buttons.length - 1;
				gbc.weightx = 1;
				gbc.anchor = GridBagConstraints.WEST;
				contentPane.add(buttons[buttons.length - 1], gbc);
			}
        }
	}
	
	/**
	 * An unknown action command leaves reply unchanged, but the dialog is still disposed.
	 */
	private final class MessageBoxButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			String actionName = evt.getActionCommand();
			if (actionName.equals("yes")) {
				reply = JOptionPane.YES_OPTION;
			} else if (actionName.equals("yestoall")) {
				reply = YES_TO_ALL_OPTION;				
			} else if (actionName.equals("no")) {
				reply = JOptionPane.NO_OPTION;
			} else if (actionName.equals("ok")) {
				// OK maps to YES_OPTION, which has the same value as JOptionPane.OK_OPTION, so
				// callers can test OK and Yes replies the same way.
				reply = JOptionPane.YES_OPTION;
			} else if (actionName.equals("cancel")) {
				reply = JOptionPane.CANCEL_OPTION;
			} else if (actionName.equals("skip")) {
				reply = SKIP_OPTION;
			}
			dialog.dispose();
		}
	}
}
