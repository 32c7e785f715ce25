/*
 * Stand-in for the maker's com.mathworks.instwiz.WIMultilineRadioButton (not served by any registry):
 * a wizard radio button (not selected at first) whose text wraps over several lines, in the wizard's label font.
 */
package com.mathworks.instwiz;

import com.mathworks.mwswing.MJMultilineRadioButton;

import javax.swing.UIManager;

public class WIMultilineRadioButton extends MJMultilineRadioButton
{
    /** @param app the wizard the button belongs to */
    public WIMultilineRadioButton(InstWizardIntf app, String text)
    {
        super(text, false);
        setFont(UIManager.getFont("Label.font"));
        setOpaque(false);
    }
}
