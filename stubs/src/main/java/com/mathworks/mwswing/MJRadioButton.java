/*
 * Stand-in for the maker's com.mathworks.mwswing.MJRadioButton (not served by any registry):
 * a plain javax.swing.JRadioButton.
 */
package com.mathworks.mwswing;

import javax.swing.JRadioButton;

public class MJRadioButton extends JRadioButton {
    public MJRadioButton(String text, boolean selected) {
        super(text, selected);
    }
}
