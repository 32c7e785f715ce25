/*
 * Stand-in for the maker's com.mathworks.instwiz.actions.PrintAction (not served by any registry):
 * prints the content of an editor pane with Swing's printing (the print dialog lets the user choose);
 * a printing failure is reported through the wizard.
 */
package com.mathworks.instwiz.actions;

import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.PrintableEditorPane;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

import javax.swing.AbstractAction;

public class PrintAction extends AbstractAction
{
    private final InstWizardIntf fApp;
    private final PrintableEditorPane fPane;

    public PrintAction(InstWizardIntf app, PrintableEditorPane pane)
    {
        fApp = app;
        fPane = pane;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            fPane.print();
        }
        catch (PrinterException ex)
        {
            fApp.exception(ex, false);
        }
    }
}
