package com.mathworks.installer;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.accessibility.AccessibleContext;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Table of one checkbox column and one name column, backed by the static rows that setupData fills
 * in.
 */
final class UninstallerTable extends MJTable {
    /**
     * These fields are static, so every instance and the model share one data set. setupData must
     * run before a table is built, because the model reads data.length.
     */
    private static int rowCount;
    private static Object[][] data;

    UninstallerTable() {
        // The model takes its rows and column classes from the static data, so setupData must
        // already have been called.
        super(new UninstallerTableModel());
        /* Code to make the checkboxes look better in the Java L&F: */
        setShowVerticalLines(false);
        setShowHorizontalLines(false);
        /* Code to make the selectable column only as wide as necessary: */
        getColumnModel().getColumn(0).setMaxWidth(InstallerFont.getSize(25));
        /* Code to set the table size: */
        setPreferredScrollableViewportSize(new Dimension(100, 140));
        /* Code to hide the table header: */
        tableHeader.setVisible(false);
        /* Code to make the text look good: */
        setRowHeight(getFont().getSize()+4);
        /* Code to make the checkbox selectable when its row is clicked: */
        this.addMouseListener(new ProductMouseListener());
        
        /*
         * Keeps the accessible name of the selected cell up to date
         */
        AccessibleTableSelectionListener acntl = new AccessibleTableSelectionListener(this);
        selectionModel.addListSelectionListener(acntl);

        /*
         * Selects the first row when the table first loads
         */                
        selectionModel.setLeadSelectionIndex(0);
    }

    /*
     * Selects the first cell when the focus is gained and nothing is selected yet
     */
    protected void processFocusEvent(final FocusEvent pfe) { 
        super.processFocusEvent(pfe);

        if(pfe.getID() == FocusEvent.FOCUS_GAINED) {
            // Selects the first cell only when focus comes from outside the table. Focus coming
            // back from a component inside the table, such as a cell editor, keeps the current
            // selection.
            if (((pfe.getOppositeComponent() == null) || 
                (pfe.getOppositeComponent().getParent() != this))  && 
                getRowCount() > 0 && 
                getColumnCount() > 0 &&
                getSelectedRows().length == 0 && 
                getSelectedColumns().length == 0) {                        
                setColumnSelectionInterval(0,0);
                setRowSelectionInterval(0,0); 
            }
        }
    } 
    
    /*
     * Sets the accessible name of the selected cell whenever the selection changes
     */
    private static final class AccessibleTableSelectionListener implements ListSelectionListener {
        private MJTable table;
        
        AccessibleTableSelectionListener(MJTable table) {
            this.table = table;
        }

        public void valueChanged(ListSelectionEvent event) {
            // Intermediate events during a drag are skipped, so the name is set once per finished
            // selection change.
            if (event.getValueIsAdjusting()) { return; }

            final ListSelectionModel source = (ListSelectionModel) event.getSource();

            if ((table.getRowCount() > 0) && (!source.isSelectionEmpty())) {
                setAccessibleNameForSelectedCell(table);
            }                
        }

        private static void setAccessibleNameForSelectedCell(JTable table) {
            // Determine the value of the selected cell:
            int rowIndex = table.getSelectionModel().getLeadSelectionIndex(); 
            int colIndex = table.getSelectedColumn();
            
            /* these lines are to reset to zero when the table is accessed with
             * the tab key, rather than a mouse click
             */
            if(rowIndex==-1) rowIndex=0;
            if(colIndex==-1) colIndex=0;
             
            Object cellValue = table.getValueAt(rowIndex, colIndex);
            TableCellRenderer renderer = table.getCellRenderer(rowIndex, colIndex);
            // The name is set on the context of the component the renderer returns, rendered as
            // selected and focused.
            Component component = renderer.getTableCellRendererComponent(table, cellValue, true, true, rowIndex, colIndex);
            AccessibleContext context = component.getAccessibleContext();

            // Column 0 holds a Boolean, so the text reads, for example, "true Foo checkbox
            // checked" for a checked row named Foo.
            String strToSet = new StringBuffer().append(data[rowIndex][0]).append(" ").append(data[rowIndex][1]).append(' ').toString();
            
            if(((Boolean)data[rowIndex][0]).booleanValue()) strToSet += "checkbox checked";
            else strToSet +="checkbox not checked";
            
            context.setAccessibleName(strToSet);
        }        
    }
    
    void selectAllCheckboxes() {
        for (int ii=0; ii < this.getRowCount(); ii++) {
            // Going through the table's setValueAt lets the model fire a cell update for each row.
            this.setValueAt(new Boolean(true), ii, 0);
        }
    }

    private static final class ProductMouseListener extends MouseAdapter {
        /**
         * Remembers where the press happened so that release can be compared with it. It starts at
         * cell 0,0.
         */
        private int pressedRow = 0;
        private int pressedColumn = 0;
        public void mousePressed(MouseEvent me) {
            /* Necessary to check whether the same row is released on as was pressed on */
            UninstallerTable t = (UninstallerTable)me.getSource();
            Point p = new Point(me.getX(), me.getY());
            pressedRow = t.rowAtPoint(p);
            pressedColumn = t.columnAtPoint(p);
        }
        public void mouseReleased(MouseEvent me) {
            /* Required to make text selectable when clicked on, not just the box */
            UninstallerTable t = (UninstallerTable)me.getSource();
            Point p = new Point(me.getX(), me.getY());
            int rowReleased = t.rowAtPoint(p);
            int columnReleased = t.columnAtPoint(p);
            /* The following IF ensures column 0 (checkbox) is not being toggled twice. */
            if (rowReleased == pressedRow && columnReleased == pressedColumn && columnReleased > 0) {
                t.setValueAt(new Boolean(!((Boolean)t.getValueAt(rowReleased, 0)).booleanValue()), rowReleased, 0);
            }
        }
    }

    /**
     * Each element must be an MJCheckBox. Its state and text are copied, so later changes in the
     * table do not reach the checkboxes.
     */
    static void setupData(final ArrayList cpa) {
        rowCount = cpa.size();
        data = new Object[rowCount][2];
        for (int ii = 0; ii < rowCount; ii++) {
            MJCheckBox cpt = (MJCheckBox)cpa.get(ii);
            data[ii][0] = new Boolean(cpt.isSelected());
            data[ii][1] = cpt.getText();
        }
    }

    private static final class UninstallerTableModel extends AbstractTableModel {
        /* Implemented to remove column header */
        public String getColumnName(int column) {
            // A null name leaves the header without text.
            return null;
        }

        public final int getRowCount() {
            return data.length;
        }

        public int getColumnCount() {
            return 2;
        }

        public final Object getValueAt(int row, int column) {
            return data[row][column];
        }

        /* Implemented to make Checkbox checkable */
        public Class getColumnClass(int ii) {
            // Reads row 0, so at least one row must exist. Column 0 reporting Boolean makes JTable
            // use a checkbox renderer and editor.
            return getValueAt(0, ii).getClass();
        }

        /* Implemented to make Checkbox checkable */
        public final boolean isCellEditable(int row, int column) {
            // Only the checkbox column can be edited.
            if (column == 0) {
                return true;
            }
            return false;
        }

        /* Implemented to make Checkbox checkable */
        public final void setValueAt(Object value, int row, int column) {
            // Writes into the shared static array, which the accessibility listener also reads.
            data[row][column] = value;
            fireTableCellUpdated(row,column);  /* update the model */
        }
    }
}
