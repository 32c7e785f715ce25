/*
 * Scroll pane for a table whose column header viewport is made non-opaque.
 */
package com.mathworks.installer;

import javax.swing.JScrollPane;
import javax.swing.JTable;

final class InstallerScrollPane extends JScrollPane {
    InstallerScrollPane(JTable panel) {
        super(panel);
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        // Runs after super.addNotify(), once the table has installed its header.
        columnHeader.setOpaque(false);
    }
}
