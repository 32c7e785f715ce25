package com.mathworks.installer;

import com.mathworks.instwiz.FixedLengthDocument;
import com.mathworks.instwiz.WIContextMenuListener;

import javax.swing.JTextField;

/**
 * A derivation of JTextField that represents a field that can only contain a certain number of
 * characters.
 */
public class FixedLengthTextField extends JTextField
{
    FixedLengthTextField(int numChars)
    {
        super();
        addMouseListener(WIContextMenuListener.getInstance());
        // Replacing the default document caps the field at numChars characters.
        setDocument(new FixedLengthDocument(numChars));
    }
}
