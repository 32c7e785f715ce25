/*
 * Builds the uninstall window on the installer's shared frame and drives it either interactively
 * or on a timer. The constructor applies the look and feel, validates products through silent, and
 * sizes and shows the frame with UninstallerPanel. If nothing is left to uninstall, it ends at
 * once through Installer.doneNow. In non-interactive mode, a one-shot Swing timer clicks the
 * current panel's Next button after silent.TIME_OUT. doQuit pauses the status panel and the timer
 * while asking a quit question, and resumes both if the reply is not 0.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Timer;

public final class Uninstaller
{
    private static Uninstaller ourInstance;

    private static final ResourceBundle sRes = Installer.getResources();
    /**
     * This is the same frame object as Installer.fDialog, so the layout and listeners set here
     * apply to that shared window.
     */
    final static MJFrame fDialog = com.mathworks.installer.Installer.fDialog;
    private final InstallerCardPanel fCardPanel = InstallerCardPanel.getInstance();
    /**
     * Stays null in interactive mode; doQuit checks for null before using it.
     */
    private static SilentTimer silentTimer;

    public static synchronized Uninstaller getInstance()
    {
        if (ourInstance == null) ourInstance = new Uninstaller();
        return ourInstance;
    }

    private Uninstaller()
    {
        // The look and feel is applied before any component is sized or shown, and products are
        // validated before the panel checks what is left to uninstall.
        Installer.setupLookAndFeel();
        silent.validateProducts();

        if (!doUninstaller())
            com.mathworks.installer.Installer.doneNow();
        else if(!util.isInteractive())
            doSilentUninstall();
    }


    private final static void doSilentUninstall()
    {
        // The timer is created only when not interactive, so the field stays null otherwise.
        if(!util.isInteractive())
            silentTimer = new SilentTimer();
    }

    private final static class SilentTimer extends Timer
    {
        private SilentTimer()
        {
            // Fires once, silent.TIME_OUT milliseconds after construction, because repeats are
            // turned off and start is called immediately.
            super(silent.TIME_OUT, new SilentListener() );
            setRepeats(false);
            start();
        }
    }

    private final static class SilentListener implements ActionListener
    {
        public final void actionPerformed(ActionEvent ev )
        {
            // Clicks Next on whichever panel is current when the timer fires, not on the panel
            // that was current when it started.
            InstallerCardPanel.getInstance().getCurrentPanel().getNextButton().doClick();
        }
    }

    private boolean doUninstaller()
    {
        fDialog.pack();

        Insets insets = fDialog.getInsets();
        // The frame size is the scaled content size plus the window insets; the height also
        // subtracts 23.
        int fWidth = InstallerFont.getSize(544)
        + insets.left + insets.right;
        int fHeight = InstallerFont.getSize(343) + insets.top-23
        + insets.bottom;

        Dimension ScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();

        // Centers the frame horizontally and places a third of the spare height above it. For
        // example, a 1024x768 screen and a 600x400 frame give x 212 and y 122.
        int whereX = (ScreenDimension.width-fWidth)/2;
        int whereY = (ScreenDimension.height-fHeight)/3;

        fDialog.setLocation(whereX, whereY);
        fDialog.setSize(fWidth, fHeight);
        fDialog.addWindowListener(new DialogAdapter());
        // Closing the window does nothing by itself; DialogAdapter routes the close through
        // doQuit's confirmation.
        fDialog.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        fDialog.setResizable(false);
        // Makes the card panel 10 smaller than the frame's content area in each dimension, inside
        // a borderless scroll pane.
        fCardPanel.setPreferredSize(new Dimension (
                                        fWidth - insets.left - insets.right - 10,
                                        fHeight - insets.top - insets.bottom - 10 ));

        MJScrollPane scrollPane = new MJScrollPane(fCardPanel);
        scrollPane.setBorder(null);

        fDialog.getContentPane().add(scrollPane);

        UninstallerPanel panel = UninstallerPanel.getInstance();
        // Returning false makes the constructor end the program without showing the frame.
        if(UninstallerPanel.nothingToUninstall()){
            return false;
        } else {
            panel.activatePanel();
            // The frame is shown only when util.isVisible is true; otherwise the panel is
            // activated but stays hidden.
            if (util.isVisible()) {
                fDialog.show();
                fDialog.toFront();
            }
        }
        return true;
    }

    private final static class DialogAdapter extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            doQuit();
    }
    }


    static void doQuit()
    {
        // Pauses the status panel and any running silent timer while the question is open, so
        // neither advances during the prompt.
        UninstallerStatusPanel usp = UninstallerStatusPanel.getInstance();
        usp.pause();
        if(silentTimer != null && silentTimer.isRunning())
            silentTimer.stop();
        // A reply of 0 ends the program; any other reply resumes the status panel.
        if (MessageBox.questionAlert(sRes.getString("uninstall.quit.title"),
                                     sRes.getString("uninstall.quit.text"), 0).getReply() == 0 )
            com.mathworks.installer.Installer.doneNow();
        else {
            usp.restart();
            // Restarts the timer only if it exists and was stopped here; starting it again waits
            // the full delay before it fires.
            if(silentTimer != null && !silentTimer.isRunning() ) {
                silentTimer.start();
            }
        }
    }

}
