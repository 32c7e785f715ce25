package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.accessibility.AccessibleContext;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class holds a table with selectable check boxes and MathWorks product
 * names.
 */

final class InstallerTable extends MJTable {
    /**
     * Starts at checkbox plus name. The constructor adds a third column for the source when
     * downloads are available.
     */
    private int columnCount = 2;
    /**
     * Static, like data and columnNames, so each new table replaces the content that the model and
     * the accessibility listener read.
     */
    private static int rowCount = 0;
    private static Object[][] data;
    private static String[] columnNames;

    /**
     * Constructor for the table.
     */
    InstallerTable() {
    	ProductContainer productContainer = Installer.getProductContainer();
        ArrayList productsToDisplay = productContainer.getSoftwareProductsToDisplay();
        Iterator i;

        rowCount = productsToDisplay.size();
        
        final int length = rowCount;
        final boolean withDownloadColumn = productContainer.hasDownloadableProductsAvailable();

        if (withDownloadColumn)
        	++columnCount;

        final int numColumns = columnCount;

        final Object[][] d = new Object[length][numColumns];

        final WIResourceBundle res = Installer.getInstance().getResources();

        int downloadColumnWidth= 0;
        int row= 0;
        for(i= productsToDisplay.iterator(); i.hasNext();) 
        {
            MWProduct p = (MWProduct) i.next();

            String legalName= p.getLegalName();
            String labelString;
            
            // The "new" label applies only to products on disk 0 that are also the latest version.
            if (p.getDiskNumber() == 0 && p.isLatestProductVersion()) {
                final MessageFormat msg = new MessageFormat(
                        res.getString("product.name&version.new"));
                final Object[] msg_args = { legalName, p.getVersionNumber() };
                labelString = msg.format(msg_args);
            } else {
                final MessageFormat msg1 = new MessageFormat(
                        res.getString("product.name&version"));
                final Object[] msg_args1 = { legalName, p.getVersionNumber() };
                labelString = msg1.format(msg_args1);
            }

            boolean selectionValue= false;
            // A row is checked only if silent accepts the name and the product was already
            // selected. The product's selection is then overwritten with that result.
            if (silent.isValid(p.getLegalName()))
            	if (p.isSelected())
            		selectionValue= true;

            p.setSelection(selectionValue);
            d[row][0] = selectionValue;
            d[row][1] = labelString;

            if (withDownloadColumn)
            {
                // The 'Source' column shows either the download size or
                // that the product is local.
                String downloadString;

                // Requires the installer window to be displayable, because getGraphics returns
                // null otherwise.
                final Graphics2D g2d= (Graphics2D) Installer.getInstance().getGraphics();
                final FontMetrics fontMetrics= g2d.getFontMetrics();

                if (p.getDiskNumber() == 0)     // Download?
                {
                    MessageFormat msg2= new MessageFormat(res.getString("download"));
                    Object[]      msg_args2= { p.getDownloadSizeMB() };

                    downloadString= msg2.format(msg_args2);
                }
                else
                {
                    downloadString= res.getString("local");
                }

                // The widest source string plus 3 pixels, later fixed as both the minimum and
                // maximum width of that column.
                int width= fontMetrics.stringWidth(downloadString) + 3;
                if (width > downloadColumnWidth)
                    downloadColumnWidth= width;

                d[row][2]= downloadString;
            }

            // Rows follow the iteration order of getSoftwareProductsToDisplay.
            p.setDisplayTableRow(row++);
        }

        // The model picks up data and columnNames in its constructor, so both must be set before
        // setModel.
        data= d;

        String[] columns;
        if (withDownloadColumn)
        {
        	columns= new String[] { "", res.getString("product.header"),
                                    res.getString("source.header") };
        }
        else
        {
        	columns= new String[] { "", res.getString("product.header") };
        }

        columnNames= columns;

        setModel(new InstallerTableModel());

        setShowVerticalLines(false);
        tableHeader.setReorderingAllowed(false);

        for (int j = 0; j < columns.length; j++) {
			final String c = (String) columns[j];
			final TableColumn tc = columnModel.getColumn(j);
			tc.setHeaderValue(c);
		}

        setRowSelectionAllowed(true);
        
        // Supply the row height from the font size
        setRowHeight(getFont().getSize() + 4);

        getAccessibleContext().setAccessibleName(
                res.getString("product.table.accessible"));

        // Keep the accessible name in step with the selection
        final ListSelectionModel selectionModel1 = selectionModel;
        final AccessibleTableSelectionListener selectionListener = new AccessibleTableSelectionListener(
                this);

        selectionModel1.addListSelectionListener(selectionListener);
        // Lead index 0 gives the accessibility listener a starting row.
        selectionModel1.setLeadSelectionIndex(0);

        final TableColumnModel columnModel1 = columnModel;

        // Set up the first column with check boxes only
        final TableColumn column0 = columnModel1.getColumn(0);
        // Setting the maximum to the minimum pins the checkbox column at its minimum width.
        column0.setMaxWidth(column0.getMinWidth());

        // Make the header text align left
        final TableCellRenderer headerRenderer = new LeftAlignRenderer();
        final TableColumn column1 = columnModel1.getColumn(1);

        column1.setHeaderRenderer(headerRenderer);

        if (withDownloadColumn)
        {
            final TableColumn column2= columnModel1.getColumn(2);

            column2.setHeaderRenderer(headerRenderer);

            column2.setMinWidth(downloadColumnWidth);
            column2.setMaxWidth(downloadColumnWidth);
        }
    }

    /*
     * If we get focus from another component when the selection is empty,
     * set the selection to the first row, so that keyboard navigation has a
     * starting point.
     *
     * @param Focus event This is fired by the system and passed to us by
     * MJTable.
     */
    @Override
    protected void processFocusEvent(FocusEvent event) {
        super.processFocusEvent(event);

        Component component = event.getOppositeComponent();
        if (component != null) {
            Container parent = component.getParent();
            // Acts only when focus comes from a component outside this table, not from one of its
            // own children such as an editor.
            if (event.getID() == FocusEvent.FOCUS_GAINED
                    && !(parent == null || parent.equals(this))) {
                final int[] rowsSelected = getSelectedRows();
                final int[] columnsSelected = getSelectedColumns();
                // The rowCount check keeps an empty table from selecting a row that does not
                // exist.
                if (rowCount > 0 && rowsSelected.length == 0
                        && columnsSelected.length == 0) {
                    setColumnSelectionInterval(0, 0);
                    setRowSelectionInterval(0, 0);
                }
            }
        }
    }

    /*
     * Class member: fires listener event on a row selection change Used for
     * accessibility support
     */
    private static final class AccessibleTableSelectionListener implements
            ListSelectionListener {
        /**
         * Constructor for the AccessibleTableSelectionListener Class
         *
         * @param t
         *            the table that we want to listen for selection events on
         */
        AccessibleTableSelectionListener(JTable t) {
            table = t;
        }

        /**
         * Called whenever the value of the selection changes.
         *
         * @param e
         *            the event that characterizes the change.
         */
        public void valueChanged(final ListSelectionEvent e) {
            // Intermediate events are skipped while the selection is still changing.
            if (e.getValueIsAdjusting()) {
                return;
            }

            final ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            // We only care about selections, not about when it has been
            // deselected.
            if (table.getRowCount() > 0 && !lsm.isSelectionEmpty()) {
                setAccessibleNameForSelectedCell(table);
            }
        }

        /*
         * Update the accessible name for screen reader users. Sets the name
         * on the renderer component of the selected cell. This name will be
         * spoken by the screen reader.
         *
         * @param table {JTable} Table to update
         */
        private static void setAccessibleNameForSelectedCell(JTable table) {
            final ListSelectionModel selectionModel = table
                    .getSelectionModel();

            // Even if a range is selected we announce the lead selection
            // index only.

            final int leadRow = selectionModel.getLeadSelectionIndex();
            final int leadSelectedColumn = table.getSelectedColumn();

            // Get the value of the indexed table cell
            final Object valueOfCell = table.getValueAt(leadRow,
                    leadSelectedColumn);

            // Get the default rendered component for the indexed table cell
            final Component component = table.getCellRenderer(leadRow, leadSelectedColumn)
                    .getTableCellRendererComponent(table, valueOfCell,
                            true, true, leadRow, leadSelectedColumn);

            final AccessibleContext ac = component.getAccessibleContext();

            // Reads the shared static data rather than the model. The name always comes from
            // column 1, whatever column is selected.
            String s = (String) data[leadRow][1];

            // Outside the checkbox column, add the checkbox state to the
            // accessible name
            if (leadSelectedColumn != 0) {
                // Column 0 holds the checkbox state as a Boolean boxed in the constructor. It
                // reflects edits because the model writes into this same array.
                final Boolean selected = (Boolean) data[leadRow][0];

                if (selected.booleanValue()) {
                    s += "Checked selected.";
                } else {
                    s += "Not checked selected.";
                }
            }

            // Finally set the accessible name for screen reader users.
            ac.setAccessibleName(s);
        }

        // The table whose selection is listened to
        private JTable table;
    }

    /**
     * This class describes a TableModel for a checkbox with a product name
     * table.
     */
    private final class InstallerTableModel extends AbstractTableModel {
        private final Object[][] myData;
        private final String[] myColumnNames;

        /**
         * Constructor for the table model
         */
        private InstallerTableModel() {
            // Shares the static arrays rather than copying them, so setValueAt changes are seen by
            // the accessibility listener.
            myData = InstallerTable.data;
            myColumnNames = InstallerTable.columnNames;
        }

        /**
         * Method which returns the name (header) of the specified column.
         *
         * @return Header for column.
         */
        @Override
        public String getColumnName(int col) {
            return myColumnNames[col];
        }

        /**
         * Method which returns the number of rows in the table.
         *
         * @return Number of rows.
         */
        public int getRowCount() {
            return myData.length;
        }

        /**
         * Method which returns the number of columns in the table.
         *
         * @return Number of columns.
         */
        public int getColumnCount() {
            // Reads the enclosing table's columnCount, which is 2 or 3.
            return columnCount;
        }

        /**
         * Method which returns the object at the specified location in the
         * table.
         *
         * @return Object at specified coordinates.
         */
        public Object getValueAt(int row, int col) {
            return myData[row][col];
        }

        /**
         * Method which returns the class of the table cell at the specified
         * coordinates.
         *
         * @param column
         *            column whose class you want to retrieve
         * @return The class of the appropriate cell.
         */
        @Override
        public Class getColumnClass(int column) {
            // The class comes from row 0, so column 0 reports Boolean and is drawn as a checkbox.
            final Object valueAt = getValueAt(0, column);
            return valueAt != null ? valueAt.getClass() : super.getColumnClass(column);
        }

        /**
         * Method which returns true if the cell with the given coordinates
         * is editable.
         *
         * @param row
         *            Row coordinate.
         * @param col
         *            Column coordinate.
         * @return True if specified cell is editable.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            boolean editable;

            // Only the checkbox column can be edited.
            if (col == 0) {
                editable = true;
            } else {
                editable = false;
            }

            return editable;
        }

        /**
         * Method which sets the value of the cell at the specified coordinates.
         *
         * @param value
         *            Value to set.
         * @param row
         *            Row coordinate.
         * @param col
         *            Column coordinate.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            // Negative coordinates are ignored.
            if ((row > -1) && (col > -1)) {
                myData[row][col] = value;

                fireTableCellUpdated(row, col);
            }
        }
    }

    /*
     * Class member: overload the default header renderer to produce left
     * aligned text
     */
    private static class LeftAlignRenderer extends DefaultTableCellRenderer {
        /**
         * Returns the default component used for drawing the header in a column.
         *
         * @param table {JTable} This component
         */
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // Delegates to the header's default renderer to keep its look. The cast below expects
            // that renderer to return a JLabel.
            final TableCellRenderer renderer = table.getTableHeader()
                    .getDefaultRenderer();
            final Component c = renderer.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);

            // Set the alignment for the text
            ((JLabel) c).setHorizontalAlignment(SwingConstants.LEFT);

            return c;
        }
    }

    /**
     * Returns the focus to the table when editing stops.
     *
     * @param arg0 The change event.
     */
    @Override
    public void editingStopped(final ChangeEvent arg0) {
        super.editingStopped(arg0);
        requestFocusInWindow();
    }

}
