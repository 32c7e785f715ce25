/*
 * Stand-in for the maker's com.mathworks.mwswing.MJFrame (not served by any registry):
 * a plain javax.swing.JFrame.
 */
package com.mathworks.mwswing;

import javax.swing.JFrame;

public class MJFrame extends JFrame {
    public MJFrame() {
        super();
    }
}
