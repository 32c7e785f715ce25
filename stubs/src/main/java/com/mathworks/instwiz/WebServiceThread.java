/*
 * Stand-in for the maker's com.mathworks.instwiz.WebServiceThread (not served by any registry):
 * a thread that talks to a web service while the wizard shows a small "please wait" window
 * (title and message from the wizard's texts). A subclass's run() calls super.run() first, which
 * shows the window when the wizard is interactive, and calls finish() when done, which closes it.
 */
package com.mathworks.instwiz;

import java.awt.BorderLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public abstract class WebServiceThread extends Thread
{
    private final InstWizard fApp;
    private final String fTitleKey;
    private final String fMessageKey;
    private JDialog fDialog;
    private boolean fFinished;

    /**
     * @param titleKey   the wizard text shown as the window's title
     * @param messageKey the wizard text shown in the window
     */
    protected WebServiceThread(InstWizard app, String titleKey, String messageKey)
    {
        fApp = app;
        fTitleKey = titleKey;
        fMessageKey = messageKey;
        setDaemon(true);
    }

    public InstWizard getApp()
    {
        return fApp;
    }

    /** Shows the wait window (when interactive). */
    public void run()
    {
        if (!fApp.isInteractive() || !fApp.getVisibleFlag())
        {
            return;
        }
        final String title;
        final String message;
        try
        {
            title = fApp.getResources().getString(fTitleKey);
            message = fApp.getResources().getString(fMessageKey);
        }
        catch (MissingResourceException e)
        {
            fApp.exception(e, false);
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                synchronized (WebServiceThread.this)
                {
                    if (fFinished)
                    {
                        return;
                    }
                    fDialog = new JDialog(fApp, title, false);
                    fDialog.setName(title);
                    JLabel label = new JLabel(message);
                    label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                    JProgressBar bar = new JProgressBar();
                    bar.setIndeterminate(true);
                    fDialog.add(label, BorderLayout.CENTER);
                    fDialog.add(bar, BorderLayout.SOUTH);
                    fDialog.pack();
                    fDialog.setLocationRelativeTo(fApp);
                    fDialog.setVisible(true);
                }
            }
        });
    }

    /** Closes the wait window. */
    protected void finish()
    {
        synchronized (this)
        {
            fFinished = true;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                synchronized (WebServiceThread.this)
                {
                    if (fDialog != null)
                    {
                        fDialog.dispose();
                        fDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Starts the thread and waits until it has ended. On the event thread the wait goes on handling the
     * window's events, so that the thread can show its wait window and messages meanwhile.
     */
    public void startAndWait()
    {
        start();
        if (!SwingUtilities.isEventDispatchThread())
        {
            waitForEnd();
            return;
        }
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        Thread waiter = new Thread(new Runnable()
        {
            public void run()
            {
                waitForEnd();
                // run by the loop itself, so that it cannot come before loop.enter()
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        loop.exit();
                    }
                });
            }
        }, getName() + " waiter");
        waiter.setDaemon(true);
        waiter.start();
        loop.enter();
    }

    private void waitForEnd()
    {
        try
        {
            join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the thread without waiting for it. */
    public void startInBackground()
    {
        start();
    }
}
