/*
 * Stand-in for the maker's com.mathworks.mwswing.MJMultilineCheckBox (not served by any registry):
 * a check box whose text wraps over several lines (a panel of the box and a wrapping label).
 */
package com.mathworks.mwswing;

import javax.swing.Icon;

public class MJMultilineCheckBox extends MultilineButtonPanel {
    public MJMultilineCheckBox(String text, boolean selected) {
        this(text, null, selected);
    }

    public MJMultilineCheckBox(String text, Icon icon, boolean selected) {
        super(new MJCheckBox(null, icon, selected), text);
    }

    public MJCheckBox getCheckBox() {
        return (MJCheckBox) getButton();
    }
}
