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
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * table display for the list of products to be uninstalled
 */
final class UninstallerTable extends MJTable {
    /**
     * The rows are static and shared by every table. setupData must run before a table is built,
     * because the model reads data.length.
     */
    private static Object[][] data;  // row, column
    private String[] columnNames;
    private static final class AccessibleTableSelectionListener implements ListSelectionListener
    {
        private JTable table;

        /**
         * Constructs a AccessibleTableSelectionListener from a table.
         * On each row select event, by default the "accessible name" of the
         * table cell renderer of the selected row shall be set to the row values.
         *
         * @param table The table representing the JTable.
         */
        AccessibleTableSelectionListener(JTable table)
        {
            this.table = table;
        }
        /**
         * This class implements a ListSelectionListener.
         * It provides the implementation of how an assistive technology like screen
         * reader shall get the "focused item" using the row value change event.
         *
         * @param e The ListSelectionEvent.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            //Fire the event on selection change
            if(e.getValueIsAdjusting())
                return;

            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            // Runs only when the table has rows and a selection exists.
            if ((table.getRowCount() > 0) && (!lsm.isSelectionEmpty()))
                {
                setAccessibleNameForSelectedCell(table);
                }
        }

        /**
         * Obtains the TableCellRenderer from the JTable and sets the selected
         * row as the "accessible name" to the table cell component's AccessibleContext.
         *
         * @param table The table component.
         */
        private static void setAccessibleNameForSelectedCell(JTable table)
        {
            int switchRow = table.getSelectionModel().getLeadSelectionIndex();
            int switchColumn = table.getSelectedColumn();
            // Either index is -1 when nothing is selected, and then no name is set.
            if ( switchRow>-1 && switchColumn>-1 )
                {
                final Object cellValue = table.getValueAt(switchRow, switchColumn);
                final Component component = table.getCellRenderer(switchRow, switchColumn).
                        getTableCellRendererComponent(table, cellValue, true,true, switchRow, switchColumn);
                AccessibleContext ac = component.getAccessibleContext();
                // Code to set the accessible name for focus event
                Object [][] myData = UninstallerTable.data;
                // Column 0 always holds a Boolean, and it chooses between the checked and
                // not-checked messages. Both the state and the product name are passed to the
                // message.
                Boolean checked = (Boolean) myData[switchRow][0];
                WIResourceBundle resources = Installer.getInstance().getResources();
                MessageFormat format;
                if(checked) {
                    format = new MessageFormat(resources.getString("uninstall.checked"));
                }else{
                    format = new MessageFormat(resources.getString("uninstall.notchecked"));
                }

                ac.setAccessibleName(format.format(new Object[] { myData[switchRow][0], myData[switchRow][1] }));
                }
        }
    }

    UninstallerTable() {
        final WIResourceBundle resources = Installer.getInstance().getResources();

        // get and set column names
        // Column Zero (0) cleared here to disable column header
        columnNames = new String[]{"", resources.getString("product.header")};
        setModel(new UninstallerTableModel());

        setShowVerticalLines(false);
        setShowHorizontalLines(true);

        // lets adjust the column widths
        // get our default models, and set column widths
        TableColumnModel model = getColumnModel();

        // The width of 25 is scaled by the font converter, so the checkbox column follows the font
        // size.
        model.getColumn(0).setMaxWidth(Installer.getInstance().getFontConverter().getSize(25));
        setPreferredScrollableViewportSize (new Dimension(100, 140));

        tableHeader.setVisible(true);
        model.getColumn(1).setHeaderRenderer(new LeftAlignRenderer());

        setRowHeight(getFont().getSize() + 4);
        // a click on the product name toggles its checkbox
        addMouseListener(new ProductMouseListener());
        this.setFocusCycleRoot(true);

        AccessibleTableSelectionListener tSelectionListener = new AccessibleTableSelectionListener(this);
        selectionModel.addListSelectionListener(tSelectionListener);
        // The lead starts at row 0, so the accessibility listener has a row before the user
        // clicks.
        selectionModel.setLeadSelectionIndex(0);
    }

    /**
     * Called when this component gains focus.
     *
     * @param focusEvent Event signalling a change in focus
     */
    @Override
    protected void processFocusEvent(final FocusEvent focusEvent) {
        super.processFocusEvent(focusEvent);

        final Component otherComponent = focusEvent.getOppositeComponent();
        // When focus arrives from outside the table, including from nowhere, and nothing is
        // selected, cell (0,0) is selected so keyboard users start on the first row. Focus coming
        // back from the table's own child is ignored.
        if (focusEvent.getID() == FocusEvent.FOCUS_GAINED &&
                (otherComponent == null || !equals(otherComponent.getParent())) &&
                    getRowCount() > 0 && getColumnCount() > 0 && getSelectedRows().length == 0 &&
                        getSelectedColumns().length == 0) {
            setColumnSelectionInterval(0, 0);
            setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Method to select all the checkboxes in this panel.
     */
    void selectAllCheckboxes() {
        for (int x = 0; x < getRowCount(); ++x) {
            setValueAt(Boolean.TRUE, x, 0);
        }
    }

    /**
     * This method sets the array (data) of check boxes that are passed into it.
     * 
     * @param listChecks a list of JCheckBox
     */
    static void setupData(List<JCheckBox> listChecks) {
        int rowsNeeded = listChecks.size();
        // Each row is a snapshot: column 0 holds the checkbox state as a Boolean, and column 1
        // holds its text. Later changes to the checkboxes are not reflected here.
        data = new Object[rowsNeeded][2];
        
        JCheckBox product;
        for (int x = 0; x < rowsNeeded; ++x) {
           product = listChecks.get(x);
           data[x][0]= Boolean.valueOf(product.isSelected());
           data[x][1]= product.getText();
        }
    }

    private final class UninstallerTableModel extends AbstractTableModel {
        private final String[] myColumnNames = columnNames;

        public String getColumnName(int column) {
            if (column > -1){
                return myColumnNames[column];
            } else {
                return null;
            }
        }

        public int getRowCount() {
            return data.length;
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int row, int col) {
            if (row > -1 && col > -1){
                return data[row][col];
            } else {
                return null;
            }
        }

        public Class getColumnClass(int column) {
            // The class comes from row 0. A Boolean in column 0 makes JTable render and edit that
            // column as a checkbox.
            Object value = getValueAt(0, column);
            if (null != value) {
                return value.getClass();
            } else {
                return super.getColumnClass(column); // Return the object class
            }
        }

        public boolean isCellEditable(int row, int column) {
            // Product names cannot be edited; they are toggled through the mouse listener instead.
            return column == 0;   // only the checkbox are editable
        }

        public void setValueAt(Object value, int row, int col) {
            if (row > -1 && col > -1){
                data[row][col] = value;
                fireTableCellUpdated(row, col);
            }
        }
    }

    private static class LeftAlignRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Uses the header's default renderer so the header keeps its normal look, then forces
            // left alignment.
            final TableCellRenderer renderer =
                    table.getTableHeader().getDefaultRenderer();
            final Component comp =
                    renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
            return comp;
        }
    }

    private static final class ProductMouseListener extends MouseAdapter {
        private int pressedRow = 0;
        private int pressedColumn = 0;

        @Override
        public void mousePressed(final MouseEvent evt) {
            if (evt.getButton() == MouseEvent.BUTTON1) {
                UninstallerTable uninstallerTable = (UninstallerTable) evt.getSource();
                final Point location = new Point(evt.getX(), evt.getY());
                pressedRow = uninstallerTable.rowAtPoint(location);
                pressedColumn = uninstallerTable.columnAtPoint(location);
            }
        }

        @Override
        public void mouseReleased(final MouseEvent evt) {
            if (evt.getButton() == MouseEvent.BUTTON1) {
                UninstallerTable uninstallerTable = (UninstallerTable) evt.getSource();
                final Point location = new Point(evt.getX(), evt.getY());
                final int row = uninstallerTable.rowAtPoint(location);
                final int column = uninstallerTable.columnAtPoint(location);

                // A click on the product name toggles the checkbox; the checkbox column handles itself
                if (row == pressedRow && column == pressedColumn && column > 0) {
                    boolean isChecked = ((Boolean)uninstallerTable.getValueAt(row, 0)).booleanValue();
                    uninstallerTable.setValueAt(!isChecked, row, 0);
                }
            }
        }
    }
}
