/*
 * Edits a table cell as a button: each edit wraps one shared JButton in a fresh panel whose
 * background follows the row's stripe or the selection color. The cell's value is stored and
 * handed back unchanged when editing stops.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** 
 * Table button editor panel.
 */
class ButtonEditor extends AbstractCellEditor implements TableCellEditor {

	private JButton    editor;
	private Color      listColor1;
	private Color      listColor2;
	private Object     value;

	/** 
	 * Simplest constructor.
	 */
	public ButtonEditor(final JButton b, final Color listColor1, final Color listColor2) {
		// The same button is reused for every edited cell. When Utilities.isOSX() is true its
		// content area is left unfilled so the panel background shows through.
		editor = b;
		if (Utilities.isOSX()) {
			editor.setContentAreaFilled(false);
		} else {
			editor.setContentAreaFilled(true);
		}
		this.listColor1 = listColor1;
		this.listColor2 = listColor2;
	}

	/** 
	 * Pull out the button.
	 */
	public JButton editor() { return editor; }

	/** 
	 * This is called when the table wants to edit a button cell.
	 */
	@Override
	public Component getTableCellEditorComponent(final JTable table,
            final Object value, final boolean selected, final int row, final int column) {
		final JPanel p = new JPanel(new BorderLayout(0,0));
		// Stored so getCellEditorValue returns exactly the value the cell held; the button never
		// changes it.
		this.value = value;
		editor.setText(value == null ? "" : value.toString());
		editor.setForeground(table.getForeground());
		if (!selected) {
			if (listColor1 != null && listColor2 != null) {
				// Even rows take listColor1 and odd rows listColor2 (row 3: 3 & 1 = 1, so
				// listColor2). If either color is null the panel keeps its default background.
				if ((row & 1) == 0) {
					p.setBackground(listColor1);
				} else {
					p.setBackground(listColor2);
				}
			}
		} else {
			p.setBackground(table.getSelectionBackground());
		}
		p.add(editor, BorderLayout.CENTER);
		return p;
	}

	/** 
	 * Returns the value of the cell being edited.
	 */
	@Override
	public Object getCellEditorValue() { return value; }
}
