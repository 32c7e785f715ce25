package com.mathworks.installer;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

/**
 * Class wrapper for MJScrollPane. Scrolls an MJTable and keeps its column header transparent.
 */
final class InstallerScrollPane extends MJScrollPane {

    /**
     * Constructor for MJScrollPane
     * @param theTable JTable to be scrolled
     */
    public InstallerScrollPane(MJTable theTable) {
        super(theTable);
    }


    /**
     * Overrides default addNotify() to set column header to be transparent
     */
    public void addNotify() {
        super.addNotify();
        // getColumnHeader() only exists once the table's own addNotify has run inside
        // super.addNotify(), so this line must come after it.
        getColumnHeader().setOpaque(false);
    }

}
