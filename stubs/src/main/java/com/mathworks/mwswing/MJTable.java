/*
 * Stand-in for the maker's com.mathworks.mwswing.MJTable (not served by any registry):
 * a plain javax.swing.JTable.
 */
package com.mathworks.mwswing;

import javax.swing.JTable;

public class MJTable extends JTable {
    public MJTable() {
        super();
    }
}
