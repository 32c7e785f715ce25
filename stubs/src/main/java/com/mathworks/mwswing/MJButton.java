/*
 * Stand-in for the maker's com.mathworks.mwswing.MJButton (not served by any registry):
 * a plain javax.swing.JButton.
 */
package com.mathworks.mwswing;

import javax.swing.JButton;

public class MJButton extends JButton {
    public MJButton(String text) {
        super(text);
    }
}
