/*
 * Stand-in for the maker's com.mathworks.instwiz.WILabel (not served by any registry):
 * a read-only text that looks like a label and wraps over lines (or not), selectable and readable
 * with the keyboard; its accessible name is its text.
 */
package com.mathworks.instwiz;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class WILabel extends JTextArea
{
    public WILabel()
    {
        this("");
    }

    public WILabel(String text)
    {
        this(text, true);
    }

    public WILabel(String text, boolean wrap)
    {
        setEditable(false);
        setLineWrap(wrap);
        setWrapStyleWord(true);
        setOpaque(false);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
        setBackground(UIManager.getColor("Panel.background"));
        setText(text);
    }

    @Override
    public void setText(String text)
    {
        super.setText(text);
        getAccessibleContext().setAccessibleName(text);
    }
}
