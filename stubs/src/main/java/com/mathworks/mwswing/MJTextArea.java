/*
 * Stand-in for the maker's com.mathworks.mwswing.MJTextArea (not served by any registry):
 * a plain javax.swing.JTextArea.
 */
package com.mathworks.mwswing;

import javax.swing.JTextArea;

public class MJTextArea extends JTextArea {
    public MJTextArea() {
        super();
    }

    public MJTextArea(String text) {
        super(text);
    }
}
