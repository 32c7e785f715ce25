/*
 * Builds the installer's product checklist as a Swing table. The constructor copies each display
 * item's selection flag, name and version into a static array. A nested table model serves and
 * edits that same array, and a selection listener reads it to name the rendered cell for screen
 * readers. Because the array and row count are static, each new table replaces the data that
 * earlier tables and models share. For a typical install the constructor also overwrites each
 * item's selection before copying it.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.event.FocusEvent;

import javax.accessibility.AccessibleContext;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class InstallerTable extends MJTable
{
    /**
     * Set by the constructor and read by processFocusEvent; because it is static, the last table
     * built decides its value.
     */
    private static int rowCount=0;
	private static final int colCount=4;

	/**
	 * Each row holds a Boolean selected flag, then the name, then the version. The model edits
	 * this same array, so checkbox changes are visible to the accessibility listener.
	 */
	private static Object data[][];

	InstallerTable()
    {
		displayArray da = displayArray.getInstance();
		displayItem dia[] = da.getItems();
		rowCount = da.length();
		data = new Object[rowCount][colCount];
		boolean typical = util.isTypical();

		for (int i=0; i<rowCount; i++)
		{
			displayItem item = dia[i];
			// A typical install forces a fixed selection: the flexlm product is off and every
			// other item is on. Other install types keep each item's own flag.
			if (typical==true)
			{
				/*
				* ensure that if we are doing a typical install then
				* we dont select fnp install
				*/
				if (item.getName().equalsIgnoreCase(Installer.getResources().getString("productname.flexlm")))
				{
					item.setSelection(false);
				}
  				else
  				{
					item.setSelection(true);
				}
			}
			data[i][0] = new Boolean(item.isSelected());
			data[i][1] = item.getName();
			data[i][2] = item.getVersion();
			// Table rows follow the display array order, and each item keeps its own row index.
			item.setRow(i);
		}
		// The model is created only after the array is filled, because it captures the array
		// reference when it is constructed.
		setModel(new InstallerTableModel());
		setShowVerticalLines(false);
		setShowHorizontalLines(false);
		tableHeader.setVisible(false);
		setRowSelectionAllowed(true);
		// Row height is the font size plus four pixels; for example, a 12-point font gives
		// 16-pixel rows.
		setRowHeight(getFont().getSize() + 4);

		getAccessibleContext().setAccessibleName(Installer.getResources().getString("product.table.accessible"));

		InstallerTable.AccessibleTableSelectionListener listener = new InstallerTable.AccessibleTableSelectionListener(this);

        ListSelectionModel lsm = getSelectionModel();
		lsm.addListSelectionListener(listener);
		lsm.setLeadSelectionIndex(0);
		TableColumnModel tcm = getColumnModel();
		TableColumn column = tcm.getColumn(0);
		column.setMaxWidth( InstallerFont.getSize(25));
		column = tcm.getColumn(2);
		column.setMaxWidth( InstallerFont.getSize(55));
    }

	// If want to get to the table by tab, then we have to select the first row.
	// Otherwise, nothing will be selected and keyboard accessibility will not work
	// Overriding protected void processFocusEvent(FocusEvent e) from JComponent
	// to do this
	protected void processFocusEvent(final FocusEvent e) {
	   super.processFocusEvent(e);
	   Component opposite = e.getOppositeComponent();
	   if(e.getID() == FocusEvent.FOCUS_LOST) {
		  // A null opposite means focus left the window. Focus moving to a child of the table,
		  // such as a cell editor, is skipped, so editing does not change the selection.
		  if(opposite == null || opposite.getParent() != this) {
				int[] selectedRows = this.getSelectedRows();
				int [] selectedCols = this.getSelectedColumns();

				// Cell (0,0) is selected only when there are rows and nothing is selected, so an
				// existing user selection is kept.
				if (rowCount>0 && selectedRows.length==0 && selectedCols.length==0)
				{    
				   this.setColumnSelectionInterval(0, 0);
				   this.setRowSelectionInterval(0, 0);

				} // else we should already be set
		  }
	   }
	}
 
    private static final class AccessibleTableSelectionListener implements ListSelectionListener
    {
 
		private MJTable table;
  
        AccessibleTableSelectionListener(MJTable table) {
            this.table = table;
        }


        public void valueChanged(ListSelectionEvent event)
        {
            ListSelectionModel tempSM;
                            // Kill events while the model is still adjusting
            if(event.getValueIsAdjusting()) return;
            tempSM = (ListSelectionModel)event.getSource();

            // An empty table or an empty selection has no cell to describe.
            if(table.getRowCount() <= 0) return;
            if(tempSM.isSelectionEmpty()) return;
            setAccessibleNameForSelectedCell(table);
        }

        private static void setAccessibleNameForSelectedCell(JTable table)
        {
            int row = table.getSelectionModel().getLeadSelectionIndex();
            int column = table.getSelectedColumn();
            // Falls back to row 0 or column 0 when there is no lead row or selected column.
            if(row == -1) row = 0;
            if(column == -1) column = 0;
            Object value = table.getValueAt(row, column);
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component tableCellRendererComp =
                renderer.getTableCellRendererComponent(table, value, true, true, row, column);
            AccessibleContext cellAC = tableCellRendererComp.getAccessibleContext();
            Object temp[][] = data;
            // The name is the row's name, version and checkbox state; for example, name A and
            // version 2, checked, gives "A 2 checkbox checked". It reads the static array, not the
            // rendered value.
            String cellName = (new StringBuffer()).append(temp[row][1]).append(" ").append(temp[row][2]).append(' ').toString();
            if(((Boolean)temp[row][0]).booleanValue())
                cellName = cellName.concat("checkbox checked");
            else
                cellName = cellName.concat("checkbox not checked");
            cellAC.setAccessibleName(cellName);
        }
    }

    private static final class InstallerTableModel extends AbstractTableModel
    {
    	/**
    	 * Captures the static array when the model is built, so getValueAt and setValueAt work on
    	 * the same rows the listener reads.
    	 */
    	final	Object	myData[][] = InstallerTable.data;

	    public final String getColumnName(int column)
    	{
	    	return null;
    	}

        public final int getRowCount()
        {
        	return myData.length;
        }

        public final int getColumnCount()
        {
            // Exposes three columns: the selected flag, the name and the version.
            return (colCount-1);
        }

        public final Object getValueAt(int row, int col)
        {
            return myData[row][col];
        }

        public final Class getColumnClass(int col)
        {
            // The column class comes from the first row's value, so column 0 reports Boolean and
            // gets JTable's checkbox renderer and editor.
            return getValueAt(0, col).getClass();
        }

        public final boolean isCellEditable(int row, int col)
        {
        	// Only the checkbox column can be edited.
        	if (col==0)
        	{
        		return(true);
        	}
            return false;
        }

        public final void setValueAt(Object value, int row, int col)
        {
            // Writes straight into the shared array, then notifies the table so that cell is
            // repainted.
            myData[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }
}
