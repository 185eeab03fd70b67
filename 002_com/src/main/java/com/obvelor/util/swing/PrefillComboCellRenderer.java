package com.obvelor.util.swing;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the PrefillEntry items of the maintenance list. Fixed entries (from properties or the
 * static list, stamped FOREVER), which Delete leaves alone, are shown in italics.
 */
public class PrefillComboCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof PrefillEntry && ((PrefillEntry) value).timestamp == PrefillEntry.FOREVER)
			setFont(getFont().deriveFont(Font.ITALIC));
		return this;
	}
}
