/*
 * Stand-in for the maker's com.mathworks.mwswing.MJLabel (not served by any registry):
 * a plain javax.swing.JLabel.
 */
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JLabel;

public class MJLabel extends JLabel {
    public MJLabel(Icon icon) {
        super(icon);
    }
}
