/*
 * Shows products for uninstall as a checkbox column and a name column, backed by a static array
 * that setupData fills from JCheckBox objects and that the inner model reads and writes directly.
 * A click elsewhere in a row toggles that row's checkbox. Focus arriving with nothing selected
 * selects the first cell. Each settled row selection gives that cell's renderer an accessible name
 * built from the row's checked state and name. Callers read results back through
 * isCheckBoxSelectedAtRow and getProductNameAtRow.
 */
package com.mathworks.installer;

import com.mathworks.instutil.FontHandler;
import com.mathworks.instutil.InstUtilResourceBundle;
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
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class UninstallerTable extends MJTable 
{
    /**
     * Rows of {Boolean checked, String name}, shared by every table instance and the static
     * selection listener; setupData must fill it before a table is shown or queried.
     */
    private static Object[][] data;
    private String[] columnNames;
    
    UninstallerTable(InstUtilResourceBundle resources, FontHandler fontHandler)
    {
        // Filled before setModel because the model copies this array reference when it is created;
        // if this ran later, the model would hold null.
        columnNames = new String[2];
        columnNames[0] = "";
        columnNames[1] = resources.getString("product.header");

        setModel(new UninstallerTableModel());
        setShowVerticalLines(false);
        setShowHorizontalLines(true);
        
        TableColumnModel tcm = getColumnModel();
        // Caps the checkbox column at fontHandler.getSize(25), which leaves the spare width to the
        // name column.
        tcm.getColumn(0).setMaxWidth(fontHandler.getSize(25));
        this.setPreferredScrollableViewportSize(new Dimension(100, 140));
        
        this.tableHeader.setVisible(true);
        
        TableColumn column = tcm.getColumn(1);
        column.setHeaderRenderer(new LeftAlignRenderer());
        
        // Row height is the font size plus 4, e.g. size 12 gives rows 16 high.
        this.setRowHeight(this.getFont().getSize() + 4);
        this.addMouseListener(new ProductMouseListener());
        AccessibleTableSelectionListener sl = new AccessibleTableSelectionListener(this);
        this.selectionModel.addListSelectionListener(sl);

        this.selectionModel.setLeadSelectionIndex(0);

    }
    
    // to support keyboard selection change
    protected void processFocusEvent(FocusEvent evt)
    {      
        super.processFocusEvent(evt);
        // Skips focus coming back from a child of this table, such as a cell editor, so the
        // selection is only set up when focus enters from outside.
        Component oppositePeer = evt.getOppositeComponent();
        if (evt.getID() == FocusEvent.FOCUS_GAINED &&
                (oppositePeer == null || !equals(oppositePeer.getParent())))
        {
            // With cells present and nothing selected, cell (0,0) is selected so arrow keys start
            // from there.
            if (this.getRowCount() > 0 && this.getColumnCount() > 0 && this.getSelectedRows().length == 0 && this.getSelectedColumns().length == 0)
            {
                // Column goes first: the listener fires on the row selection and needs
                // getSelectedColumn to return 0 by then, or it names nothing.
                this.setColumnSelectionInterval(0, 0); 
                this.setRowSelectionInterval(0, 0);
            }
        }
    }
    
    private static final class AccessibleTableSelectionListener implements ListSelectionListener
    {
        private JTable table;
        
        AccessibleTableSelectionListener(final JTable table)
        {
            this.table = table;
        }
        
        public void valueChanged(ListSelectionEvent lse)
        {   
            // Only the final event of an adjusting selection renames the cell.
            if (lse.getValueIsAdjusting())
            {
                return;
            }
            else
            {
                ListSelectionModel lsm = (ListSelectionModel)lse.getSource();
                if (table.getRowCount() > 0 && !lsm.isSelectionEmpty())
                {
                    setAccessibleNameForSelectedCell(table);
                }
            }
        }

        private static void setAccessibleNameForSelectedCell(JTable table)
        {
            // Lead row and first selected column; either is -1 when absent, and then nothing is
            // named.
            int row = table.getSelectionModel().getLeadSelectionIndex();
            int column = table.getSelectedColumn();
            
            if (row > -1 && column > -1)
            {
                // Get the selected cell's value.
                Object objTFComp = table.getValueAt(row, column);

                // Get renderer.
                TableCellRenderer renderer = table.getCellRenderer(row, column);

                // Get actual selected cell renderer component.
                Component tableCellRendererComponent = renderer.getTableCellRendererComponent(table, objTFComp, true, true, row, column);

                // Get selected cell renderer component's accessibility context.
                AccessibleContext ac = tableCellRendererComponent.getAccessibleContext();

                MessageFormat messageFormat;
                // The checked state comes from the static array by the same row index, not through
                // the table.
                Boolean checked = (Boolean)data[row][0];
                InstUtilResourceBundle resources = Installer.getInstance().getResources();

                // Both patterns get {0} as the Boolean and {1} as the name, e.g. a pattern '{1}
                // checked' on row {true, "Alpha"} gives 'Alpha checked'.
                if (checked)
                    messageFormat = new MessageFormat(resources.getString("uninstall.checked"));
                else
                    messageFormat = new MessageFormat(resources.getString("uninstall.notchecked"));

                // Construct the name to use for the cell component for Accessibility reasons.
                String accessibleName = messageFormat.format(new Object[] {data[row][0], data[row][1]});

                // Set the selected cell renderer component's accessibility context's name.
                ac.setAccessibleName(accessibleName);
            }
        }
    }
    
    /**
     * Returns the last Boolean cell in the row, which is column 0 with this model, or false if the
     * row has none.
     */
    boolean isCheckBoxSelectedAtRow(int row)
    {
        Boolean selected = false;
        
        for (int i = 0; i < getColumnCount(); i++)
        {
            Object obj = getValueAt(row, i); 
            if (obj.getClass() == Boolean.class)    
                selected = (Boolean)obj; 
        }

        return selected;
    }
    
    /**
     * Returns the last String cell in the row, which is the name in column 1 here, or an empty
     * string if the row has none.
     */
    String getProductNameAtRow(int row) 
    {
        String prodName = "";
        
        for (int i = 0; i < getColumnCount(); i++)
        {   //locate The class of the object at position...the class tells its type.
            Object obj = getValueAt(row, i); 
            if (obj.getClass() == String.class)     //compare the classes
                prodName = (String) obj;            //and extract product name
        }
        return prodName;
    }
    
    /**
     * Goes through the table's setValueAt so each cell fires an update; the source checkboxes are
     * not changed.
     */
    void selectAllCheckboxes()
    {
        for (int i = 0; i < this.getRowCount(); i++)
            this.setValueAt(true, i, 0);
    }
    
    /**
     * Replaces the shared array with one row per checkbox, copying its selected state and text at
     * call time, so later checkbox changes do not reach the table.
     */
    static void setupData(List<JCheckBox> products)
    {
        final int numProducts = products.size();
        data = new Object[numProducts][2];
        
        for (int i = 0; i < numProducts; i++)
        {
            JCheckBox checkbox = products.get(i);
            
            data[i][0] = checkbox.isSelected();
            data[i][1] = checkbox.getText();
        }
    }
    
    private final class UninstallerTableModel extends AbstractTableModel
    {
        private final String[] myColumnNames = columnNames;

        public String getColumnName(int column) 
        {
            if (column > -1)
                return myColumnNames[column]; 
            else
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
            if (row > -1 && col > -1)
                return data[row][col]; 
            else
                return null;
        }

        /**
         * The class comes from row 0: Boolean makes JTable render and edit column 0 as a checkbox,
         * and a null value falls back to Object.
         */
        public Class<?> getColumnClass(int column) 
        {
            Object obj = getValueAt(0, column); 
            if (obj != null)
                return obj.getClass();
            else
                return super.getColumnClass(column);
        }

        /**
         * Only the checkbox column is editable; clicks on a name are toggled by
         * ProductMouseListener.
         */
        public boolean isCellEditable(int row, int col) 
        {
            if (col == 0) 
                return true; 
            else 
                return false;
        }

        public void setValueAt(Object value, int row, int col) 
        {
            if (row > -1 && col > -1)
            {
                // Writes the shared array, then fires a cell update so the view repaints that
                // cell; negative indexes are ignored.
                data[row][col] = value;
                fireTableCellUpdated(row, col);
            }
        }
    }

    /**
     * Reuses the header's default renderer, keeping its look, and only left-aligns its text; the
     * cast assumes that renderer is a JLabel.
     */
    private static class LeftAlignRenderer extends DefaultTableCellRenderer 
    {
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            JTableHeader header = table.getTableHeader(); 
            Component cellRenderer = header.getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            ((JLabel) cellRenderer).setHorizontalAlignment(SwingConstants.LEFT);
            return cellRenderer;
        }
    }

    private final class ProductMouseListener extends MouseAdapter
    {
        /**
         * Cell of the last left press; a release in another cell, as after a drag, toggles
         * nothing.
         */
        private int pressedRow = 0;
        private int pressedColumn = 0;
        
        public void mousePressed(MouseEvent e)
        {
            if(e.getButton() == 1) 
            {
                UninstallerTable source = (UninstallerTable)e.getSource();
                Point point = new Point(e.getX(),e.getY());
                this.pressedRow = source.rowAtPoint(point);
                this.pressedColumn = source.columnAtPoint(point);
            }
        }
        
        public void mouseReleased(MouseEvent e)
        {
            if(e.getButton() == 1) 
            {
                UninstallerTable source = (UninstallerTable)e.getSource();
                Point point = new Point(e.getX(),e.getY());
                int row = source.rowAtPoint(point);
                int column = source.columnAtPoint(point);
                
                // Example: a press and release at row 2, column 1 find the Boolean in column 0, so
                // row 2 flips from true to false.
                if(row == this.pressedRow && column == this.pressedColumn)
                {              
                    int checkboxColumn = 0;
                    
                    //this loops thru the columns to tell where the checkboxes are
                    for (int i = 0; i < getColumnCount(); i++)
                    {
                        // getColumnCount and getValueAt resolve to the enclosing table's methods,
                        // and the last Boolean column found wins.
                        Object obj = getValueAt(row, i); 
                        if (obj.getClass() == Boolean.class)    
                            checkboxColumn = i; 
                    }

                    // Clicks in the checkbox column are left to JTable's checkbox editor, so they
                    // are not toggled twice.
                    if (column != checkboxColumn)
                        source.setValueAt(!(Boolean)source.getValueAt(row, checkboxColumn), row, checkboxColumn);         
                }
            }
        }
    }

}
