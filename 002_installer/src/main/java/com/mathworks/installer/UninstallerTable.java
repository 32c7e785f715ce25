/*
 * Shows the installed products as a table of checkbox and name, with no header. setupData copies
 * each MJCheckBox's state and text into static rows, and the model reads and writes those rows.
 * Only the checkbox column can be edited, and focus coming in from outside selects the first cell.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

final class UninstallerTable extends MJTable {
	/**
	 * Static, so every table and model shares the last rows given to setupData.
	 */
	private static Object[][] data;
	private static int rowCount;

	final private static class UninstallerTableModel
			extends
				AbstractTableModel {
		public String getColumnName(int col) {
			return null;
		}
		public final int getRowCount() {
			return data.length;
		}
		public int getColumnCount() {
			return 2;
		}
		public final Object getValueAt(int rowIndex, int colIndex) {
			return data[rowIndex][colIndex];
		}
		/**
		 * Taken from row 0, so column 0 reports Boolean and is drawn as a checkbox, while column 1
		 * reports String.
		 */
		public Class getColumnClass(int colIndex) {
			return getValueAt(0, colIndex).getClass();
		}
		public final boolean isCellEditable(int row, int col) {
			if (col == 0) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * Writes into the shared rows and fires a cell update so the view repaints.
		 */
		public final void setValueAt(Object input, int rowIndex, int colIndex) {
			data[rowIndex][colIndex] = input;

			fireTableCellUpdated(rowIndex, colIndex);
		}
	}

	/**
	 * Constructor for UninstallerTable.
	 */
	UninstallerTable() {
		// Column 0 is capped at 25 scaled font units to fit the checkbox; the header is hidden.
		super(new UninstallerTableModel());
		setShowVerticalLines(false);
		setShowHorizontalLines(false);
		TableColumn col1 = this.getColumnModel().getColumn(0);
		col1.setMaxWidth(InstallerFont.getSize(25));
		this.setPreferredScrollableViewportSize(new Dimension(100, 140));
		this.tableHeader.setVisible(false);
	}
	/**
	 * When focus arrives from outside the table, not from one of its children such as a cell
	 * editor, and nothing is selected, selects cell (0,0) so keyboard users start on the first
	 * checkbox.
	 */
	protected void processFocusEvent(FocusEvent e) {
		super.processFocusEvent(e);
		if (e.getID() != FocusEvent.FOCUS_GAINED) {
			return;
		}
		Component opposite = e.getOppositeComponent();
		if (opposite == null || opposite.getParent() != this) {
			if (this.getRowCount() > 0 && this.getColumnCount() > 0
					&& this.getSelectedRows().length == 0
					&& this.getSelectedColumns().length == 0) {
				this.addRowSelectionInterval(0, 0);
				this.addColumnSelectionInterval(0, 0);
			}
		}
	}
	/**
	 * Goes through setValueAt, so each row fires its own update event.
	 */
	void selectAllCheckboxes() {
		for (int i=0; i < this.getRowCount(); i++) {
			setValueAt(new Boolean(true), i, 0);
		}
	}
	/**
	 * Rebuilds the rows from a list whose elements must be MJCheckBox; a row stores the selected
	 * state and the label text.
	 */
	static void setupData(ArrayList that) {
		rowCount = that.size();
		data = new Object[rowCount][2];

		for (int i = 0; i < rowCount; i++) {
			MJCheckBox checkbox = (MJCheckBox) that.get(i);
			data[i][0] = new Boolean(checkbox.isSelected());
			data[i][1] = checkbox.getText();
		}
	}
}
