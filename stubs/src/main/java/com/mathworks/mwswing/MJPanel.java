/*
 * Stand-in for the maker's com.mathworks.mwswing.MJPanel (not served by any registry):
 * a plain javax.swing.JPanel.
 */
package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class MJPanel extends JPanel {
    public MJPanel() {
        super();
    }

    public MJPanel(LayoutManager layout) {
        super(layout);
    }
}
