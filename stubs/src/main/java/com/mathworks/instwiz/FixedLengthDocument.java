/*
 * Stand-in for the maker's com.mathworks.instwiz.FixedLengthDocument (not served by any registry):
 * a plain text document that holds at most a given number of characters; text beyond it is refused (with a beep).
 */
package com.mathworks.instwiz;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FixedLengthDocument extends PlainDocument
{
    private final int fMaxLength;

    public FixedLengthDocument(int maxLength)
    {
        fMaxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
    {
        if (str == null)
        {
            return;
        }
        int room = fMaxLength - getLength();
        if (str.length() > room)
        {
            Toolkit.getDefaultToolkit().beep();
            str = str.substring(0, Math.max(room, 0));
        }
        if (str.length() > 0)
        {
            super.insertString(offset, str, attributes);
        }
    }
}
