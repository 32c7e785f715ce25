package com.mathworks.installer;

import com.mathworks.mwswing.MJTable;

import java.awt.event.FocusEvent;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Class wrapper for JTable. Lists the display items with their selection, name and version.
 */
final class InstallerTable extends MJTable {
    /**
     * These fields are static, so each new InstallerTable overwrites them. A model keeps whichever
     * array was current when it was created.
     */
    private static int rowCount;
    private static final int colCount = 4;
    private static Object data[][];

    /**
     * The JTable model for displaying the products
     */
    private static final class InstallerTableModel extends AbstractTableModel {
        // get the data once and never change the reference
        final Object[][] myData = data;

        /**
         * Method overridden from AbstractTableModel. Get the column name
         * @param col Integer column number
         */
        public final String getColumnName(int col) {
            return null;
        }

        /**
         * Method overridden from AbstractTableModel. Get the #rows
         */
        public final int getRowCount() {
            return myData.length;
        }

        /**
         * Method overridden from AbstractTableModel. Get the #cols
         */
        public final int getColumnCount() {
            // Only the first three of the colCount slots are filled, and only those are shown.
            // Slot 3 stays null.
            return 3;
        }

        /**
         * Method overridden from AbstractTableModel. Get the value for the specific cell
         * @param row Integer row number
         * @param col Integer column number
         */
        public final Object getValueAt(int row, int col) {
            return myData[row][col];
        }

        /**
         * Method overridden from AbstractTableModel. Get the class for a specific cell. Used
         *   to determine the renderer.
         * @param col Integer column number
         */
        public final Class getColumnClass(int col) {
            // The renderer comes from row 0, so column 0's Boolean draws as a check box. With no
            // rows, myData[0] is out of bounds.
            return getValueAt(0, col).getClass();
        }

        /**
         * Method overridden from AbstractTableModel. Determine if a cell is editable
         * @param row Integer row number
         * @param col Integer column number
         */
        public final boolean isCellEditable(int row, int col) {
                // Only the check box column can be edited. Name and version are read-only.
                if (col == 0)
                    return true;
                return false;
        }

        /**
         * Method overridden from AbstractTableModel. New value for a specific cell
         * @param value Object - new value
         * @param row Integer row number
         * @param col Integer column number
         */
        public final void setValueAt(Object value, int row, int col) {
            // myData is the static data array, so edits are visible through it until another table
            // replaces it.
            myData[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }


    /**
     * Contructor for generic table
     */
    InstallerTable() {
        // Get the data
        displayItem[] fItems = displayArray.getInstance().getItems();
        // fItems is indexed up to rowCount, so the item array must hold at least
        // displayArray.length() entries.
        rowCount = displayArray.length();
        data = new Object[rowCount][colCount];
        for (int i = 0; i < rowCount; i++) {
            if (i < rowCount) {
                // Column 0 must hold a Boolean for getColumnClass to yield a check box.
                data[i][0] = new Boolean(fItems[i].isSelected());
                data[i][1] = fItems[i].getName();
                data[i][2] = fItems[i].getVersion();
                // Each item is given the row index i at which it is shown.
                fItems[i].setRow(i);
            }
        }

        // Create the data model and set it for the table
        this.setModel(new InstallerTableModel());

        // Clean up the look a little
        this.setShowVerticalLines(false);
        this.setShowHorizontalLines(false);
        // The header is hidden, which matches getColumnName returning null.
        this.tableHeader.setVisible(false);
        this.setRowSelectionAllowed(true);

        // Adjust the size of the column for the checkbox and the version
        TableColumnModel theColumnModel = this.getColumnModel();
        // Capping the check box and version columns leaves the remaining width to the name column.
        theColumnModel.getColumn(0).setMaxWidth(InstallerFont.getSize(25));
        theColumnModel.getColumn(2).setMaxWidth(InstallerFont.getSize(55));
    }


    /**
     * Overrides default processFocusEvent() to set selected row on focus gain
     */
    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);

        if (e.getID() == FocusEvent.FOCUS_GAINED) {
            // This runs only when focus comes from outside the table's own children and nothing is
            // selected yet. Selecting cell (0,0) makes the focus highlight visible.
            if ((e.getOppositeComponent() == null || e.getOppositeComponent().getParent() != this) &&
                    (getRowCount() > 0 && getColumnCount() > 0 && getSelectedRows().length == 0 && getSelectedColumns().length == 0)) {
                // JTable will not highlight cell until it has been entered.  Get
                // highlighting to appear here (if JTable has rows and columns in it).
                addRowSelectionInterval(0,0);
                addColumnSelectionInterval(0,0);
            }
        }
    }

}
