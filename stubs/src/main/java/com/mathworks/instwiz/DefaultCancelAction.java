/*
 * Stand-in for the maker's com.mathworks.instwiz.DefaultCancelAction (not served by any registry):
 * the Cancel button's action and the window's close listener: asks whether to quit and, on Yes,
 * cancels the wizard.
 */
package com.mathworks.instwiz;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class DefaultCancelAction extends AbstractAction implements WindowListener
{
    private final InstWizardIntf fApp;
    private final String fTitle;
    private final String fMessage;

    /** Asks with the wizard's texts "quit.title" and "quit.message.info" + "quit.message.confirm". */
    public DefaultCancelAction(InstWizardIntf app)
    {
        this(app, null, null);
    }

    public DefaultCancelAction(InstWizardIntf app, String title, String message)
    {
        fApp = app;
        fTitle = title;
        fMessage = message;
    }

    /**
     * Asks whether to quit.
     *
     * @return JOptionPane.YES_OPTION if the user (or, when silent, the default) chose to quit
     */
    public int execute()
    {
        WIResourceBundle res = fApp.getResources();
        String title = fTitle != null ? fTitle : res.getString("quit.title");
        String message = fMessage != null ? fMessage
                : res.getString("quit.message.info") + " " + res.getString("quit.message.confirm");
        return WIOptionPane.show(fApp, message, title, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    private void cancelIfConfirmed()
    {
        if (execute() == JOptionPane.YES_OPTION)
        {
            fApp.cancel();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        cancelIfConfirmed();
    }

    public void windowClosing(WindowEvent e)
    {
        cancelIfConfirmed();
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }
}
