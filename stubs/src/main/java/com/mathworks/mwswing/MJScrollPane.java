/*
 * Stand-in for the maker's com.mathworks.mwswing.MJScrollPane (not served by any registry):
 * a plain javax.swing.JScrollPane.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.JScrollPane;

public class MJScrollPane extends JScrollPane {
    public MJScrollPane(Component view) {
        super(view);
    }
}
