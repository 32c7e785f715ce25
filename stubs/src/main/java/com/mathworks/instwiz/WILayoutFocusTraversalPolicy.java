/*
 * Stand-in for the maker's com.mathworks.instwiz.WILayoutFocusTraversalPolicy (not served by any registry):
 * moves the keyboard focus in layout order (as Swing's LayoutFocusTraversalPolicy), passing over
 * read-only texts used as labels.
 */
package com.mathworks.instwiz;

import java.awt.Component;

import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

public class WILayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
    @Override
    protected boolean accept(Component c)
    {
        if (c instanceof JTextComponent && !((JTextComponent) c).isEditable())
        {
            return false;
        }
        return super.accept(c);
    }
}
