/*
 * Stand-in for the maker's com.mathworks.mwswing.MJOptionPane (not served by any registry):
 * a plain javax.swing.JOptionPane.
 */
package com.mathworks.mwswing;

import javax.swing.JOptionPane;

public class MJOptionPane extends JOptionPane {
    public MJOptionPane() {
        super();
    }
}
