/*
 * Stand-in for the maker's com.mathworks.instwiz.WIButton (not served by any registry):
 * a wizard button: a JButton running an action, with text, mnemonic and accessible name.
 */
package com.mathworks.instwiz;

import javax.swing.Action;
import javax.swing.JButton;

public class WIButton extends JButton
{
    public WIButton(String text, int mnemonic, String accessibleName, Action action)
    {
        super(action);
        setHideActionText(true);
        setText(text);
        if (mnemonic != 0)
        {
            setMnemonic(mnemonic);
        }
        getAccessibleContext().setAccessibleName(accessibleName);
    }
}
