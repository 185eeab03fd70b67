/*
 * Draws a table cell as a button. One ButtonRenderer instance is set up for each cell in turn,
 * then wrapped in a new panel that carries the striped-row or selection background.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** 
 * Table button renderer.
 */
class ButtonRenderer extends JButton implements TableCellRenderer {

	/**
	 * The focus flag of the cell currently being rendered. hasFocus returns it instead of real
	 * keyboard focus, so the look-and-feel draws a focus cue only on that cell.
	 */
	private boolean     focused;
	private Color       listColor1;
	private Color       listColor2;

	/** 
	 * Simplest constructor.
	 */
	public ButtonRenderer(final Color listColor1, final Color listColor2) {
		if (Utilities.isOSX()) {
			setContentAreaFilled(false);
		} else {
			setContentAreaFilled(true);
		}
		this.listColor1 = listColor1;
		this.listColor2 = listColor2;
	}

	/** 
	 * Am I focused?
	 */
	@Override
	public boolean hasFocus() { return focused; }

	/** 
	 * Grab the renderer component for the cell.
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table,
		final Object value, final boolean selected, final boolean focused,
		final int row, final int column) {
		final JPanel p = new JPanel(new BorderLayout(0,0));
		setEnabled(table.isEnabled());
		setForeground(table.getForeground());
		setText(value == null ? "" : value.toString());
		// Has to be set before the panel is painted, since hasFocus reads it.
		this.focused = focused;
		p.add(this, BorderLayout.CENTER);
		// A focused but unselected cell also gets the selection background. Otherwise even rows
		// use listColor1 and odd rows listColor2 (row 4 & 1 = 0, so listColor1).
		if (!selected && !focused) {
			if (listColor1 != null && listColor2 != null) {
				if ((row & 1) == 0) {
					p.setBackground(listColor1);
				} else {
					p.setBackground(listColor2);
				}
			}
		} else
		{
			p.setBackground(table.getSelectionBackground());
		}
		return p;
	}
}
