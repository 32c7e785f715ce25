/*
 * Builds the product selection table once, from the list returned by getSoftwareProductsToDisplay.
 * Column 0 holds each product's selected flag as an editable Boolean and column 1 its name and
 * version text; a third source column appears only when downloadable products are available. The
 * constructor fills an Object array that the inner model holds by reference, so check box edits
 * land in the same array the accessibility listener later reads to describe each row. Focus
 * handling selects the first cell when the table is entered from outside, and the accessibility
 * listener renames the selected cell's renderer as the selection moves.
 */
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
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class InstallerTable extends MJTable
{
    /**
     * Number of products, fixed at construction; processFocusEvent uses it to avoid selecting a
     * cell in an empty table.
     */
    private int rowCount;
    /**
     * Starts at 2 and is raised to 3 when a source column is needed; the model reports this value
     * as its column count.
     */
    private int columnCount = 2;

    /**
     * Row-by-column cell values, shared by reference with InstallerTableModel, so its setValueAt
     * writes here too.
     */
    private Object[][] data;
    private String[] columnNames;

    InstallerTable()
    {
        final ProductContainer products = Installer.getProductContainer();

        List<MWProduct> productList = products.getSoftwareProductsToDisplay();
        rowCount = productList.size();

        // A third column shows the product source when downloadable products are available
        if (products.hasDownloadableProductsAvailable())
        {
            columnCount = 3;
        }

        Object[][] tableData = new Object[rowCount][columnCount];
        String newProductStr;

        WIResourceBundle res = Installer.getInstance().getResources();
        FontUIResource font = ((FontUIResource) UIManager.getFont("Table.font"));
        int addition;
        int maxColumnWidth = 0;

        int rowNum = 0;
        newProductStr = null;

        for (MWProduct product : productList)
        {
            String legalProductNameStr= product.getLegalName();

            // A product on disk number 0 that is the latest version gets the new-product wording,
            // and every other product uses the plain wording; both formats receive the legal name
            // as argument 0 and the version as argument 1.
            if ((product.getDiskNumber() == 0) &&
                    product.isLatestProductVersion())
            {
                // Get text describing the product to be displayed
                MessageFormat productOverviewfmt = new MessageFormat(res.getString("product.name&version.new"));
                newProductStr = productOverviewfmt.format(new Object[] {legalProductNameStr, product.getVersionNumber() });

            }
            else
            {
                // Get text describing the product to be displayed
                MessageFormat productOverviewfmt = new MessageFormat(res.getString("product.name&version"));
                newProductStr = productOverviewfmt.format(new Object[] {legalProductNameStr, product.getVersionNumber() });
            }

            // Keep a product selected only if the silent install settings allow it
            final boolean selected = (silent.isValid(product.getLegalName())) && product.isSelected();
            // The computed flag is written back to the product before column 0 reads it, so the
            // check box and the product agree.
            product.setSelection(selected);

            tableData[rowNum][0] = product.isSelected();
            tableData[rowNum][1] = newProductStr;

            // Get text describing the download or local install to be displayed
            if (columnCount == 3)
            {
                // Based on product size text, find optimal table width
                Graphics2D g = (Graphics2D) Installer.getInstance().getGraphics();
                // Widths are measured with the metrics of the same Table.font that also sets the
                // row height.
                FontMetrics metrics = g.getFontMetrics(font);
                String sizeStr;
                // Disk number 0 shows the download size in MB through the download format; any
                // other disk shows the local text.
                if (product.getDiskNumber() == 0)
                {
                    MessageFormat productSizeFmt = new MessageFormat(res.getString("download"));
                    sizeStr = productSizeFmt.format(new Object[] {product.getDownloadSizeMB()});
                }
                else
                {
                    sizeStr = res.getString("local");
                }

                // Tracks the widest source text plus 3 pixels, so texts 40 and 52 pixels wide give
                // a column width of 55.
                addition = metrics.stringWidth(sizeStr);
                // padding around the text
                addition += 3;
                if (addition > maxColumnWidth)
                {
                    maxColumnWidth = addition;
                }
                tableData[rowNum][2] = sizeStr;
            }
            // The product records its row index, so it can later be matched to its table row.
            product.setDisplayTableRow(rowNum);

            rowNum++;
        }
        // done populating table

        data = tableData;
        // Column 0 gets an empty header because it holds only check boxes.
        columnNames = (columnCount == 3 ? new String[] {"", res.getString("product.header"), res.getString("source.header")} :
            new String[] {"", res.getString("product.header")} );
        // data and columnNames must be assigned before this line, because the model's constructor
        // takes both references.
        setModel(new InstallerTableModel());

        setShowVerticalLines(false);
        tableHeader.setReorderingAllowed(false);

        // Set the column headings.
        for (int i=0; i< columnNames.length; i++)
        {
            String columnHeader = columnNames[i];
            getColumnModel().getColumn(i).setHeaderValue(columnHeader);
        }

        TableColumn column;
        TableColumnModel colModel = getColumnModel();

        setRowSelectionAllowed(true);
        // Row height is the Table.font size plus 4, so a font of size 12 gives rows 16 pixels
        // high.
        int rowHeight = font.getSize() + 4;
        setRowHeight(rowHeight);

        getAccessibleContext().setAccessibleName(res.getString("product.table.accessible"));
        setFocusCycleRoot(true);
        AccessibleTableSelectionListener accessibleTableSelectionListener =  new AccessibleTableSelectionListener(this);

        ListSelectionModel lsm = getSelectionModel();
        lsm.addListSelectionListener(accessibleTableSelectionListener);
        // Starts the lead at row 0, the index the accessibility listener reads.
        lsm.setLeadSelectionIndex(0);

        // The check box column has a fixed width (maximum set to the minimum so the user cannot resize it)
        column = colModel.getColumn(0);
        column.setMaxWidth(column.getMinWidth());

        // Product column header needs to be left aligned
        column = colModel.getColumn(1);
        LeftAlignRenderer leftAlignRenderer = new LeftAlignRenderer();
        column.setHeaderRenderer(leftAlignRenderer);

        if (columnCount == 3)
        {
            // Fix the source column width to fit its widest text
            column = colModel.getColumn(2);
            column.setHeaderRenderer(leftAlignRenderer);
            // Minimum and maximum both equal the measured width, so the source column neither
            // grows nor shrinks.
            column.setMinWidth(maxColumnWidth);
            column.setMaxWidth(maxColumnWidth);
        }
    }

    @Override
    protected void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
        final Component oComp = e.getOppositeComponent();

        if (oComp != null)
        {
            Container oParent = oComp.getParent();
            // Acts only on focus gained from a component whose parent is another container, such
            // as tabbing in from a neighbour; if the table has rows but no selected row or column,
            // cell (0,0) is selected so keyboard users land on the first check box.
            if (e.getID() == FocusEvent.FOCUS_GAINED && oParent != null && !oParent.equals(this))
            {
                int[] selectedRows = getSelectedRows();
                int[] selectedColumns = getSelectedColumns();

                if ((rowCount > 0) && (selectedRows.length == 0) && (selectedColumns.length == 0))
                {
                    setColumnSelectionInterval(0,0);
                    setRowSelectionInterval(0,0);
                }
            }
        }
    }

    @Override
    public void editingStopped(ChangeEvent e)
    {
        super.editingStopped(e);

        // After editing, we need to focus on table again
        requestFocusInWindow();
    }

    /**
     * Model over the rows built by the constructor, in which only the check box column is
     * editable.
     */
    private final class InstallerTableModel extends AbstractTableModel
    {
        private final Object[][] myData;
        private final String[] myColumnNames;

        public InstallerTableModel()
        {
            myData = data;
            myColumnNames = columnNames;
        }

        @Override
        public String getColumnName(int columnIndex)
        {
            // A negative index gives null instead of an array access.
            if (columnIndex > -1)
            {
                return myColumnNames[columnIndex];
            }
            else
            {
                return null;
            }
        }

        public int getRowCount()
        {
            return myData.length;
        }

        public int getColumnCount()
        {
            // Comes from the outer table's field, not from the row arrays.
            return columnCount;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if ((rowIndex > -1) && (columnIndex > -1))
            {
                return myData[rowIndex][columnIndex];
            }

            return null;
        }

        @Override
        public Class getColumnClass(int columnIndex)
        {
            // The type is taken from row 0, so column 0 reports Boolean and JTable renders and
            // edits it as a check box, while the text columns report String.
            Object data = this.getValueAt(0,columnIndex);
            return data != null ? data.getClass() : super.getColumnClass(columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return (columnIndex == 0);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            if ((rowIndex > -1) && (columnIndex > -1))
            {
                // Writes into the shared array, then notifies listeners so the cell repaints.
                myData[rowIndex][columnIndex] = aValue;
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }
    }

    /**
     * Keeps the accessible name of the selected cell's renderer component in step with the
     * selection.
     */
    private final class AccessibleTableSelectionListener implements ListSelectionListener
    {
        private JTable table;

        AccessibleTableSelectionListener(JTable infoTable)
        {
            table = infoTable;
        }

        public void valueChanged(ListSelectionEvent e)
        {
            // Skips intermediate events of an ongoing change and acts only on the final one.
            if (e.getValueIsAdjusting())
            {
                return;
            }

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            // Only label the cell when the table has rows and something is selected.
            if (table.getRowCount() > 0 && !lsm.isSelectionEmpty())
            {
                setAccessibleNameForSelectedCell(table);
            }
        }

        private void setAccessibleNameForSelectedCell(JTable table)
        {
            // Uses the selection's lead row together with the selected column, and both must be
            // non-negative.
            int rowIndex = table.getSelectionModel().getLeadSelectionIndex();
            int colIndex = table.getSelectedColumn();

            if (rowIndex > -1 && colIndex > -1)
            {
                Object value = table.getValueAt(rowIndex, colIndex);
                TableCellRenderer tableCellRenderer = table.getCellRenderer(rowIndex, colIndex);
                // Asks the renderer for the component it would paint at that cell as selected and
                // focused, then names that component's accessible context.
                Component comp = tableCellRenderer.getTableCellRendererComponent(table, value, true, true, rowIndex, colIndex);
                AccessibleContext currentCellAC = comp.getAccessibleContext();

                // Add a note to the accessible name, to provide the user with some context help
                // Product text
                String accessibleName = data[rowIndex][1].toString();
                // If row 2 holds true and column 1 is selected, the name is that row's product
                // text followed by " Checked selected."; in column 0 the name is the product text
                // alone.
                if (colIndex != 0)
                {
                    // Outside the check box column, say whether the row's check box is checked
                    if ((Boolean)data[rowIndex][0])
                    {
                        accessibleName = accessibleName + " Checked selected.";
                    }
                    else
                    {
                        accessibleName = accessibleName + " Not checked selected.";
                    }
                }
                currentCellAC.setAccessibleName(accessibleName);
            }
        }
    }

    /**
     * Header renderer for the product and source columns: it reuses the table header's default
     * renderer and only switches its label to left alignment, casting the result to JLabel.
     */
    private static class LeftAlignRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            TableCellRenderer cellRenderer = table.getTableHeader().getDefaultRenderer();
            Component component = cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            ((JLabel)component).setHorizontalAlignment(SwingConstants.LEFT);

            return component;
        }
    }
}
