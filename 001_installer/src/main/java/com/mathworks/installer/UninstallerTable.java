/*
 * Shows the products offered for uninstall as a two-column table of check state and product name,
 * backed by a static array that setupData fills from a list of JCheckBox objects and that the
 * model reads and writes. setupData has to run before a table is built, because the model takes
 * its row count and column classes from that array. A click released on the same name cell it was
 * pressed on toggles that row's box, and selection changes give the selected cell an accessible
 * name that reports the row's check state and text.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.accessibility.AccessibleContext;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

final class UninstallerTable extends MJTable {

    /**
     * Shared by every instance because it is static; row i holds a Boolean check state at [i][0]
     * and the product text at [i][1].
     */
    private static Object[][] data;

    UninstallerTable()
    {
        super(new UninstallerTableModel());

        // Turn off the vertical and horizontal lines in the table.
        setShowVerticalLines(false);
        setShowHorizontalLines(false);
        Installer i = Installer.getInstance();
        // The checkbox column is capped at a width scaled from 25 by the font converter, so it
        // tracks the user's font size.
        int checkBoxWidth = i.getFontConverter().getSize(25);
        getColumnModel().getColumn(0).setMaxWidth(checkBoxWidth);

        setPreferredScrollableViewportSize(new Dimension(100, 140));

        // Turn off the header.
        tableHeader.setVisible(false);

        // Set the row height which is the "height of the font" plus 4.
        setRowHeight(getFont().getSize() + 4);

        // The listener only toggles from clicks on the name column; the checkbox column itself is
        // edited by the table's own Boolean editor, since isCellEditable allows column 0.
        ProductMouseListener listener = new ProductMouseListener();
        addMouseListener(listener);

        AccessibleTableSelectionListener atsl = new AccessibleTableSelectionListener(this);
        ListSelectionModel model = this.getSelectionModel();
        model.addListSelectionListener(atsl);

        model.setLeadSelectionIndex(0);
    }

    protected void processFocusEvent(FocusEvent fe)
    {
        super.processFocusEvent(fe);
        // Only focus that arrives from outside the table counts, so focus coming back from a child
        // component such as a cell editor does not reset the selection.
        Component com = fe.getOppositeComponent();
        if  (fe.getID() == FocusEvent.FOCUS_GAINED &&
             (com == null || !this.equals(com.getParent()))) {
            if (getRowCount() > 0 && getColumnCount() > 0 
                && this.getSelectedRows().length == 0 && this.getSelectedColumns().length == 0) {
                // Selecting cell (0,0) when nothing is selected gives keyboard users a starting
                // row and fires the selection listener, which then sets the accessible name.
                this.setColumnSelectionInterval(0, 0);
                this.setRowSelectionInterval(0, 0);
            }
        }
    }

    private static final class AccessibleTableSelectionListener implements ListSelectionListener
    {
        private JTable table;

        AccessibleTableSelectionListener(JTable table)
        {
            this.table = table;
        }

        public void valueChanged(ListSelectionEvent e)
        {
            // Intermediate events during a drag are skipped so only the final selection is
            // announced.
            if (e.getValueIsAdjusting())
                return;

            ListSelectionModel listSelectionModel = (ListSelectionModel) e.getSource();
            if ((table.getRowCount() > 0) && (!listSelectionModel.isSelectionEmpty()))
                setAccessibleNameForSelectedCell(table);
        }

        private static void setAccessibleNameForSelectedCell(JTable table)
        {
            int lead = table.getSelectionModel().getLeadSelectionIndex();
            int col = table.getSelectedColumn();
            if (lead == 0)
                lead = 0;
            if (col == 0)
                col = 0;
            Object dataObject = table.getValueAt(lead, col);
            TableCellRenderer tableCellRenderer = table.getCellRenderer(lead, col);
            // The renderer component is fetched as selected and focused, and its accessible
            // context is the one that receives the name.
            Component selectedCell = tableCellRenderer.getTableCellRendererComponent(table, dataObject, true, true, lead, col);
            AccessibleContext accessibleContext = selectedCell.getAccessibleContext();
            // The check state always comes from column 0 of the lead row, whichever column is
            // selected; it picks the message, which is then formatted with {0} as that Boolean and
            // {1} as the product text.
            Boolean selected = (Boolean) data[lead][0];
            Installer app = Installer.getInstance();
            WIResourceBundle resources = app.getResources();
            final MessageFormat msf;
            if (selected)
                msf = new MessageFormat(resources.getString("uninstall.checked"));
            else
                msf = new MessageFormat(resources.getString("uninstall.notchecked"));
            String accessibleName = msf.format(new Object[] {data[lead][0], data[lead][1]});
            accessibleContext.setAccessibleName(accessibleName);
        }
    }

    // Checks every row.
    void selectAllCheckboxes()
    {
        for (int i = 0; i < getRowCount(); i++) {
            setValueAt(Boolean.TRUE, i, 0);
        }
    }

    /**
     * Copies each checkbox's state and text at call time, so later changes to the checkboxes do
     * not reach the table; the whole array is replaced, and a table built earlier sees the new
     * rows on its next model query.
     */
    static void setupData(ArrayList v)
    {
        // Holds each checkbox's state in the first column and its text in the second.
        int entries = v.size();

        Object[][] temp = new Object[entries][2];

        for (int i = 0; i < entries; i++) {
            JCheckBox boxi = (JCheckBox) v.get(i);
            temp[i][0] = boxi.isSelected();
            temp[i][1] = boxi.getText();
        }
        data = temp;
    }

    private static final class UninstallerTableModel extends AbstractTableModel {

        public String getColumnName(int column)
        {
            return null;
        }

        public int getRowCount()
        {
            return data.length;
        }

        public int getColumnCount()
        {
            return 2;
        }

        public Object getValueAt(int row, int col)
        {
            return data[row][col];
        }

        // JTable uses this method to determine the Class of each cell.
        public Class getColumnClass(int c)
        {
            // Column classes are taken from row 0, so column 0 reports Boolean and JTable draws it
            // with check boxes, while column 1 reports String.
            return getValueAt(0,c).getClass();
        }

        // Only allow the first column (checkboxes) to be editable.
        public boolean isCellEditable(int row, int col)
        {
            return (col == 0) ? true : false;
        }

        public void setValueAt(Object value, int row, int col)
        {
            // Writes go into the shared array, and the update event makes the table repaint that
            // cell; selectAllCheckboxes and the mouse listener both reach the data through this
            // path.
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

    private static final class ProductMouseListener extends MouseAdapter {
        private int pressedRow;
        private int pressedCol;

        public ProductMouseListener()
        {
            pressedRow = 0;
            pressedCol = 0;
        }

        public void mousePressed(MouseEvent e)
        {
            if ((e.getButton() == MouseEvent.BUTTON1)) {
                UninstallerTable table = (UninstallerTable) e.getSource();
                Point p = new Point(e.getX(), e.getY());
                pressedRow = table.rowAtPoint(p);
                pressedCol = table.columnAtPoint(p);
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON1) {
                UninstallerTable table = (UninstallerTable) e.getSource();
                Point p = new Point(e.getX(), e.getY());
                int row = table.rowAtPoint(p);
                int col = table.columnAtPoint(p);
                // The press and release must hit the same cell outside column 0. For example,
                // pressing on row 2's name and releasing on row 3 changes nothing.
                if (row == pressedRow && col == pressedCol && col > 0) {
                    boolean checkValue = ((Boolean) table.getValueAt(row, 0)).booleanValue();
                    table.setValueAt(!checkValue, row, 0);
                }
            }
        }
    }
}
