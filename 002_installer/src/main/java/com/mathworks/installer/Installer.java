/*
 * Starts the installer or uninstaller from the command line and keeps the main thread alive until
 * the run ends. main parses the flags into settings on util, silent, licenseUtil and
 * uninstallUtil, then checks for mwinstall.dll and for the input and output files. It then builds
 * either the Uninstaller or an Installer, whose constructor sets the look and feel, shows the
 * shared frame with the card panel and the welcome page, and, in non-interactive runs, starts a
 * one-shot timer that presses Next. main then blocks on waitObj until doneNow is called, and only
 * after that runs doExit to dispose of the frame and clean up files.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.NativeJavaSwitch;
import com.mathworks.util.PostVMInit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public final class Installer
{
	
	private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.installer.resources.RES_Installer");
	/**
	 * The one application frame that every page shares (InstallerPanel reads it). It is created in
	 * the static block below, so it exists before any instance or panel is built.
	 */
	static final MJFrame fDialog;

	private InstallerCardPanel fCardPanel;


	/**
	 * Shared latch between the main thread and whatever ends the run: main blocks on it after
	 * setup, and doneNow releases it.
	 */
	private static final WaitUntilDone waitObj = new WaitUntilDone();

	/**
	 * One-way gate: once stopwaiting clears the flag nothing sets it again, so any later wait
	 * returns at once.
	 */
	static final class WaitUntilDone
	{
	    private boolean stillWaitingToExit = true;

	    private synchronized void stopwaiting()
	    {
	        stillWaitingToExit = false;
	        notifyAll();
	    }

	    private synchronized void waitUntilNotifiedofCompletion()
	    {
	        // Loops on the flag instead of waiting once, so a spurious wakeup or a caught
	        // interruption goes back to waiting until stopwaiting has run.
	        while(stillWaitingToExit){
	            try{
	                wait();
	            }catch(Throwable e){
	                // Any Throwable from wait, including an interruption, is reported and the loop
	                // goes on; it does not end the wait.
	                MessageBox.exception(e);
	            }
	        }
	    }
	}

	/**
	 * Assigned only in non-interactive runs; doQuit checks it for null before pausing or resuming
	 * it.
	 */
	private static SilentTimer silentTimer;

	static
	{
		// Runs on first use of the class, so native loading is switched off before the frame is
		// constructed.
		NativeJavaSwitch.setLoadingEnabled(false);
		fDialog = new MJFrame();
	}

	public Installer()
	{
		// The look-and-feel defaults must be in UIManager before doInstaller creates any panel
		// component.
		setupLookAndFeel();
		silent.validateProducts(productArray.getInstance());
		final int errCODE = 0;
		if (errCODE != 0) {
			MessageBox.errorAlert(productArray.errTitle, productArray.errMsg, 99);
			doneNow();
		}
		else {
			doInstaller();
			doSilentInstall();
		}
	}

	/**
	 * Runs the PostVMInit setup, then writes the installer's fonts and colours into UIManager. In
	 * high-contrast mode the colours are left alone and the font is made bold instead.
	 */
	static void setupLookAndFeel()
	{
		new PostVMInit();
		PostVMInit.perform(true);

		InstallerFont.getInstance();
		Font font = InstallerFont.getFont();
		final Color c = new Color(185, 192, 224);
		if(!util.highContrast()){
			UIManager.put("Panel.background", c);
			UIManager.put("RadioButton.background", c);
			UIManager.put("CheckBox.background", c);
			UIManager.put("ToolBar.background", c);
			UIManager.put("ScrollBar.track", Color.lightGray);
		}else{
			font = font.deriveFont(Font.BOLD);
		}

		UIManager.put("Panel.font", font);
		UIManager.put("RadioButton.font", font);
		UIManager.put("CheckBox.font", font);
		UIManager.put("TextField.font", font);
		UIManager.put("Table.font", font);
		UIManager.put("ScrollPane.font", font);
		UIManager.put("Label.font", font);
		UIManager.put("TextArea.font", font);
		UIManager.put("Button.font", font);
		UIManager.put("TitledBorder.font", font);

		UIManager.put("Table.focusCellHighlightBorder", UIManager.get("Table.selectionBackground"));
	}

	static void doSilentInstall()
	{
		if(!util.isInteractive()){
			silentTimer = new SilentTimer();
		}
	}

	/**
	 * One-shot Swing timer: after silent.TIME_OUT it fires once on the event thread and presses
	 * Next on whatever page is showing.
	 */
	private static final class SilentTimer extends Timer
	{
		private SilentTimer()
		{
			super(silent.TIME_OUT, new SilentListener());
			setRepeats(false);
			start();
		}
	}

	private static final class SilentListener implements ActionListener
	{
		public final void actionPerformed(ActionEvent event)
		{
			// The base InstallerPanel returns null here, so a page that does not override
			// getNextButton is left as it is.
			final MJButton nextButton = InstallerCardPanel.getInstance().getCurrentPanel().getNextButton();
			if(nextButton != null){
				nextButton.doClick();
			}
		}
	}

	public static void main(String args[])
	{
		// The arguments are copied into a 100-slot array, and the scan below stops at the first
		// null slot, which marks the end of the real arguments.
		final String allArgs[] = new String[100];
		
		for(int index = 0;index != args.length; index++){
			allArgs[index] = args[index];
		}
		
		// The default source path is the working directory plus a trailing separator; -srcdir
		// replaces it.
		util.setSourcePath(System.getProperty("user.dir") + File.separator);
		boolean validInstaller = true;

		for(int index = 0; index < allArgs.length && (allArgs[index] != null); index++){

			// Each flag that takes a value reads the next argument and moves index past it. Most
			// flag names match ignoring case, but -prefs, -t, -uninstall, -license, -update,
			// -invisible and the -cd prefix must match exactly.
			if(allArgs[index].equalsIgnoreCase("-archives")){
				util.setArchivePath(allArgs[index + 1]);
				index++;
			}
			else if (allArgs[index].equalsIgnoreCase("-srcdir")){
				util.setSourcePath(allArgs[index + 1]);
				index++;

			}
			else if (allArgs[index].equalsIgnoreCase("-tmpdir")){
				util.setTempSource(allArgs[index + 1]);
				index++;

			}
			else if (allArgs[index].equalsIgnoreCase("-plp")){
				licenseUtil.setPLP(allArgs[index + 1]);
				index++;
			}
			else if (allArgs[index].equalsIgnoreCase("-name")){
				util.setName(allArgs[index + 1]);
				index++;
			}
			else if (allArgs[index].equalsIgnoreCase("-company")){
				util.setCompany(allArgs[index + 1]);
				index++;
			}
			else if (allArgs[index].equalsIgnoreCase("-destdir")){
				util.setDestinationPath(allArgs[index + 1]);
				index++;
			}
			else if (allArgs[index].equalsIgnoreCase("-lfile")){
				util.setLicenseFileName(allArgs[index + 1]);
				index++;
			}
			else if(allArgs[index].equalsIgnoreCase("-debug")){
				util.setDebugMode(allArgs[index + 1]);
				index++;
			}
			else if(allArgs[index].equalsIgnoreCase("-if")){
				// -if both selects silent mode and names the input file that handleInandOutFiles
				// reads later.
				util.setSilent();
				silent.setInputFile(allArgs[index + 1]);
				index++;
			}
			else if(allArgs[index].equalsIgnoreCase("-of")){
				silent.setOutputFile(allArgs[index + 1]);
				index++;
			}
			else if(allArgs[index].equals("-prefs"))
			{
				uninstallUtil.setPrefsUninstall(true);
			}
			else if(allArgs[index].equals("-t"))
			{
				index++;
				silent.setTimeOut(args[index]);
			}
			else if(allArgs[index].equals("-uninstall"))
			{
                    util.setUninstalling();
			}
			else if(allArgs[index].equals("-license"))
			{
				final String item = args[++index];
				// Any value other than yes, in any case, records a refusal.
				if(item.equalsIgnoreCase("yes")){
					util.setAgreeToLicense(true);
				}else{
					util.setAgreeToLicense(false);
				}
			}
			else if(allArgs[index].equalsIgnoreCase("-prod")){
				// Reads product names until the next argument that starts with '-'. A name may
				// carry ';' and a media path: for -prod A;D:\m B, productList gets A and then B,
				// and archive 0 is set to D:\m. The word all sets allProducts and stops the list.
				int count = 0;
				index++;
				while(index < allArgs.length && allArgs[index] != null && !allArgs[index].startsWith("-")){
					final int semicolon = allArgs[index].indexOf(';');
					if(semicolon != -1){
							final int endIndex = allArgs[index].length();
							final String mediaPath = allArgs[index].substring(semicolon+1, endIndex).trim();
							allArgs[index] = allArgs[index].substring(0, semicolon);
							util.setArchive(count, mediaPath);
					}
					if(allArgs[index].equalsIgnoreCase("all")){
						silent.allProducts = true;
						break;
					}
					silent.allProducts = false;
					silent.productList[count] = allArgs[index];
					count++;
					index++;
				}
				// Steps back one so that the outer loop's increment lands on the argument that
				// ended the list instead of skipping it.
				index--;
			}
			else if (allArgs[index].equalsIgnoreCase("-readonly")){
				util.setReadOnly(true);
			}else if (allArgs[index].equalsIgnoreCase("-bat")){
				util.areInBat();
			}
			else if(allArgs[index].equals("-update")){
				util.setUpdate(true);
			}else if(allArgs[index].indexOf("-cd") == 0){
				// The digits after -cd become a number and the next argument becomes that CD's
				// path, so -cd2 E:\ gives setCDPath(2, E:\). A suffix that is not a number throws
				// NumberFormatException.
				util.setCDPath(new Integer(allArgs[index].substring(3)), allArgs[++index]);
			}
			else if(allArgs[index].equals("-invisible")){
				util.setVisible(false);
			}
		}

		// In silent mode an explicit product list overrides any all, whatever order the flags came
		// in.
		if(!util.isInteractive()){
			if(silent.productList[0] != null){
				silent.allProducts = false;
			}
		}

		final String path = util.getSourcePath();

		// When this file is present under the source path, licensing switches to student mode and
		// the source path moves into its win32 subfolder.
		final File student_file = new File(path + "win32\\bin\\win32\\HINSTD.dll");
		if (student_file.isFile()){
			licenseUtil.setToStudent();
			util.setSourcePath(path + "win32");
		}

		// Each check runs only if the one before it passed; any failure ends the run through
		// doneNow without showing the wizard.
		validInstaller = checkforMwinstall();

		if(validInstaller){
			validInstaller = handleInandOutFiles();
		}
		if(validInstaller){
			if (util.isUninstaller()) {
				Uninstaller.getInstance();
			} else {
				util.setWebInstall();
				final Installer install = new Installer();
			}
		}

		if(!validInstaller){
			doneNow();
			return;
		}
		// Blocks the main thread until doneNow is called; the cleanup in doExit runs only after
		// that.
		waitObj.waitUntilNotifiedofCompletion();
		Installer.doExit();
	}

	/**
	 * The frame ignores its close box (DO_NOTHING_ON_CLOSE) and routes closing here, so closing
	 * the window always brings up the quit confirmation.
	 */
	private static final class DialogAdapter extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			doQuit();
		}
	}

	private void doInstaller()
	{
		// pack makes the frame displayable, so getInsets returns the real border sizes used in the
		// sizing below.
		fDialog.pack();
		final Insets insets = fDialog.getInsets();
		fDialog.setName(sRes.getString("main"));
		fDialog.addWindowListener(new DialogAdapter());
		fDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		fDialog.setResizable(false);
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final int h = screenSize.height;
		final int w = screenSize.width;
		InstallerFont.getInstance();

		// A content size of 635 by 353 is scaled by the font multiplier and then widened by the
		// frame insets, and the height also drops by 23. At a multiplier of 1.0 with 4-pixel side
		// insets, the width is 643.
		final int dialogWidth = InstallerFont.getSize(635)
							   + insets.left + insets.right;
		InstallerFont.getInstance();
		final int dialogHeight = InstallerFont.getSize(353)
								+ insets.top - 23 + insets.bottom;

		// If either dimension does not fit, the frame fills the screen. Otherwise it is centred
		// horizontally and placed a third of the free height down; a width of 643 on a 1280 screen
		// gives x = 318.
		if(h < dialogHeight || w < dialogWidth){
			fDialog.setSize(w, h);   // give up on trying to keep everything onscreen
		}else{
			final int x = (w - dialogWidth) / 2;
			final int y = (h - dialogHeight) / 3;
			fDialog.setLocation(x, y);
			fDialog.setSize(dialogWidth, dialogHeight);
		}

		fCardPanel = InstallerCardPanel.getInstance();
		// The card panel is sized to the content area less 10 pixels each way, and it is wrapped
		// in a borderless scroll pane.
		fCardPanel.setPreferredSize(new Dimension(dialogWidth - insets.left
									- insets.right - 10, dialogHeight
									- insets.top - insets.bottom - 10));
		final MJScrollPane pane = new MJScrollPane(fCardPanel);
		pane.setBorder(null);
		fDialog.getContentPane().add(pane);
		// The welcome page is selected before the frame appears; with -invisible the frame is
		// never shown.
		WelcomePanel.getInstance().activatePanel();
		if(util.isVisible()){
			fDialog.show();
			fDialog.toFront();
		}
	}

	/**
	 * Pauses the status panel and any silent timer while the quit question is open. A reply of 0
	 * ends the run, and any other reply resumes both.
	 */
	static void doQuit()
	{
		final StatusPanel statusPanel = StatusPanel.getInstance();
		statusPanel.pause();
		if(silentTimer != null && silentTimer.isRunning()){
			silentTimer.stop();
		}

		final MessageBox cancelInstall = MessageBox.questionAlert(sRes.getString("quit.title"), sRes.getString("quit.message.info") + sRes.getString("quit.message.confirm"), 0);
		final int reply = cancelInstall.getReply();
		if(reply == 0){
			doneNow();
		}else{
			statusPanel.restart();
			if(silentTimer != null && !silentTimer.isRunning()){
				silentTimer.start();
			}
		}
	}

	static void doneNow()
	{
		waitObj.stopwaiting();
	}

	private static void doExit()
	{
		if(fDialog != null){
			fDialog.setVisible(false);
			fDialog.dispose();
		}
		// When there was no existing installation and the status panel is suspended, all installed
		// files are deleted. Otherwise only the temporary folder is removed and the installed-list
		// file is rewritten.
		if(!util.getMLAlreadyExists() && (StatusPanel.getInstance().isSuspended())){
			getInstalledList();
			InstalledList.deleteAllFiles();
		}else{
			util.DeleteDirectory(new File(util.getTempDir()));
			getInstalledList().updateFile();
		}
	}

	private static boolean checkforMwinstall()
	{
        boolean valid = true;
        // Looked for under the temp source path that -tmpdir sets; if it is absent, that is
        // reported and the install is blocked.
        final File mwinstall = new File(util.getTempSource() + "bin\\win32\\mwinstall.dll");
        if(!mwinstall.exists()){
        	MessageBox.errorAlert(sRes.getString("installalert.title"), sRes.getString("installalert.mwinstall"), 99);
        	valid = false;
        }
		return valid;
	}

	private static boolean handleInandOutFiles()
	{
		// Each step runs only after the one before it returned true, and the input file is opened
		// only in silent runs.
		boolean handled = silent.checkforInputFile();

		if(handled && !util.isInteractive()){
			handled = silent.OpenArgInputFile();
		}
		if(handled){
			handled = silent.CreateOutputFile();
		}
		return handled;
	}

	static ResourceBundle getResources()
	{
		return sRes;
	}

	private static InstalledList fInstalledListTxt;
	/**
	 * Created on the first call and reused afterwards; resetInstalledList replaces it with a fresh
	 * one.
	 */
	static InstalledList getInstalledList()
	{
		if(fInstalledListTxt == null){
			fInstalledListTxt = new InstalledList();
		}
		return fInstalledListTxt;
	}

	static void resetInstalledList()
	{
		fInstalledListTxt = new InstalledList();
	}
}
