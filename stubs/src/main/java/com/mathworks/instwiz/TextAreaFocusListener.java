/*
 * Stand-in for the maker's com.mathworks.instwiz.TextAreaFocusListener (not served by any registry):
 * shows the caret of a read-only text component while it has the focus, so it can be read with the keyboard.
 */
package com.mathworks.instwiz;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

public class TextAreaFocusListener extends FocusAdapter
{
    private final JTextComponent fText;

    public TextAreaFocusListener(JTextComponent text)
    {
        fText = text;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        fText.getCaret().setVisible(true);
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        fText.getCaret().setVisible(false);
    }
}
