/*
 * Stand-in for the maker's com.mathworks.mwswing.MJCheckBox (not served by any registry):
 * a plain javax.swing.JCheckBox.
 */
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class MJCheckBox extends JCheckBox {
    public MJCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }
}
