/*
 * Stand-in for the maker's com.mathworks.mwswing.MJMultilineRadioButton (not served by any registry):
 * a radio button whose text wraps over several lines (a panel of the button and a wrapping label).
 */
package com.mathworks.mwswing;

public class MJMultilineRadioButton extends MultilineButtonPanel {
    public MJMultilineRadioButton(String text) {
        this(text, false);
    }

    public MJMultilineRadioButton(String text, boolean selected) {
        super(new MJRadioButton(null, selected), text);
    }

    public MJRadioButton getRadioButton() {
        return (MJRadioButton) getButton();
    }
}
