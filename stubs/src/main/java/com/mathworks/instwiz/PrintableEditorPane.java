/*
 * Stand-in for the maker's com.mathworks.instwiz.PrintableEditorPane (not served by any registry):
 * a read-only document view (white, with a text caret) whose content can be printed with Swing's
 * printing, pages numbered in the footer.
 */
package com.mathworks.instwiz;

import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.UIManager;

public class PrintableEditorPane extends WIEditorPane
{
    public PrintableEditorPane(InstWizardIntf app, String text)
    {
        super(app, text);
        setOpaque(true);
        setBackground(UIManager.getColor("TextArea.background"));
        setFont(UIManager.getFont("TextArea.font"));
    }

    /** Shows the print dialog and prints the content; false if the user cancelled. */
    @Override
    public boolean print() throws PrinterException
    {
        return print(null, new MessageFormat("{0}"));
    }
}
