/*
 * Shows a modal dialog that lists a PrefillCombo's items in a JList and lets the user add an
 * entry, delete selected entries, clear all saved entries, or pick an item. The constructor builds
 * the list panel and the button panel, then fills the list from the combo's getItemList. Each
 * button first changes the combo through saveThisEntry, removeUserEntry or removeAllUserState,
 * then calls updateList, so the JList is reloaded from the combo instead of being edited in place.
 * Double-clicking a non-empty item selects it in the combo and disposes the dialog.
 */
package com.obvelor.util.swing;

import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.controls.ButtonManagerBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 PrefillCombo maintenance dialog, lets the user see the list of strings in the menu 
 for maintenance purposes. Called by prefill combo PrefillCombo
 * 
 */
class PrefillComboMaintDialog extends JDialog
{
	protected Log cat = LogFactory.getLog("com.obvelor.util.swing.PrefillComboMaintDialog");
	/**
	 * Created with the field so it exists before getList attaches the renderer and the mouse
	 * listener; deleteElement and updateList read the same instance.
	 */
	private JList nodeList = new JList();
	private PrefillCombo PFC = null;
	/**
	 * Assigned only once construction finishes; the delete-all handler uses it as the parent and
	 * title source of its confirm dialog.
	 */
	private PrefillComboMaintDialog me;

	/**
	 * @param pfc
	 *            prefill combo
	 * @param frame
	 *            creating frame
	 * @param title
	 *            text for title bar
	 */
	public PrefillComboMaintDialog(PrefillCombo pfc, Window frame, String title)
	{
		super(frame, title, DEFAULT_MODALITY_TYPE);

		try
		{
			// This must run before getList and getButtonPanel, because both call
			// PFC.styleComponent.
			PFC = pfc;
			JPanel p = new JPanel(new BorderLayout(0, 0));
			this.setContentPane(p);

			p.add(getList(), BorderLayout.CENTER);
			p.add(getButtonPanel(), BorderLayout.SOUTH);
			// Nothing is selected yet, so the saved index is -1 and updateList restores no
			// selection.
			updateList();
			// Set on the content pane before pack, so pack sizes the dialog to 300 by 200.
			p.setPreferredSize(new Dimension(300, 200));
			this.pack();
			me = this;
		}
		catch (Exception e)
		{
			// Any failure while building the dialog is logged here and not rethrown, so the caller
			// still receives a dialog object.
			cat.error("Failed trying to construct a Maintenance List View...", e);
		}
	}

	/**
	 * build button panel
	 * 
	 * @return button panel
	 */
	private Component getButtonPanel()
	{
		// returns JPanel

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		PFC.styleComponent(buttons);

		buttons.add(ButtonManagerBase.makeIconButton(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillComboMaintDialog.str.1"), ModuleITKOUtils.resources
				.getIcon("autogen.util.swing.PrefillComboMaintDialog.str.0"), new ActionListener() { @Override
				public void actionPerformed(ActionEvent e) { addElement(); } }));

		buttons.add(ButtonManagerBase.makeIconButton(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillComboMaintDialog.str.3"), ModuleITKOUtils.resources
				.getIcon("autogen.util.swing.PrefillComboMaintDialog.str.2"), new ActionListener() { @Override
				public void actionPerformed(ActionEvent e) { deleteElement(); } }));

		buttons.add(ButtonManagerBase.makeIconButton(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillComboMaintDialog.str.5"), ModuleITKOUtils.resources
				.getIcon("autogen.util.swing.PrefillComboMaintDialog.str.4"), new ActionListener() { @Override
				public void actionPerformed(ActionEvent e)
				{
					// Only an explicit Yes clears the entries; No or closing the confirm dialog
					// leaves the combo unchanged.
					int s = JOptionPane.showConfirmDialog(me, ModuleITKOUtils.resources.get("autogen.util.swing.PrefillComboMaintDialog.str.6"), me.getTitle(), JOptionPane.YES_NO_OPTION);
					if (s == JOptionPane.YES_OPTION)
						deleteAllElements();
				} }));

		buttons.add(ButtonManagerBase.makeIconButton(ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.9"), ModuleITKOUtils.resources
				.getIcon("autogen.util.swing.PrefillComboMaintDialog.str.7"), new ActionListener() { @Override
				public void actionPerformed(ActionEvent e) { closeListDialog(); } }));

		return buttons;
	}

	/**
	 * builds the panel holding the title and the list of items
	 * 
	 * @return panel with the item list
	 */
	private JPanel getList()
	{
		JPanel p = new JPanel(new BorderLayout());
		PFC.styleComponent(p);

		JPanel tLeft = new JPanel(new BorderLayout());
		PFC.styleComponent(tLeft);
		JLabel tTitle = new JLabel(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillComboMaintDialog.str.8"));
		tLeft.add(tTitle, BorderLayout.CENTER);

		nodeList.setCellRenderer(new PrefillComboCellRenderer());
		JScrollPane jsp = new JScrollPane(nodeList);

		nodeList.addMouseListener(new MouseListener() { @Override
		public void mouseClicked(MouseEvent e)
		{
			// A selection check is needed because a double-click on empty space can leave nothing
			// selected; toString on a PrefillEntry returns its value.
			if (e.getClickCount() == 2 && (nodeList.getSelectedValue() != null))
			{
				String item = nodeList.getSelectedValue().toString();
				// An empty item is ignored and the dialog stays open.
				if (item.length() > 0)
				{
					PFC.setSelectedItem(item);
					closeListDialog();
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
		}
		});

		p.add(tLeft, BorderLayout.NORTH);
		p.add(jsp, BorderLayout.CENTER);
		return p;
	}

	/**
	 * delete the saved items from the menu
	 */
	private void deleteAllElements()
	{
		PFC.removeAllUserState();
		updateList();
	}

	/**
	 * remove individual element from the list
	 */
	private void deleteElement()
	{
		// Every selected value is cast to PrefillEntry, so the combo's item list must hold
		// PrefillEntry objects.
		Object[] os = nodeList.getSelectedValues();
		if(os != null)
		{
			for (int i = 0; i < os.length; i++)
			{
				Object o = os[i];
				PrefillEntry pe = (PrefillEntry)o;
				// Entries whose timestamp is FOREVER are skipped without notice, so they remain in
				// the list after the refresh.
				if(pe.timestamp != PrefillEntry.FOREVER)
				{
					PFC.removeUserEntry(pe);
				}
			}
			// The selection is cleared first so that updateList does not reselect the old index,
			// which now points at a different item.
			nodeList.clearSelection();
			updateList();
		}
	}

	/**
	 * add an element to the list
	 */
	private void addElement()
	{
		String s = JOptionPane.showInputDialog(SwingMisc.getOwnerWindow(this), ModuleITKOUtils.resources.get("autogen.util.swing.PrefillComboMaintDialog.str.9"), ModuleITKOUtils.resources
				.get("autogen.util.swing.PrefillComboMaintDialog.str.10"), JOptionPane.QUESTION_MESSAGE);
		// The input dialog returns null on cancel and an empty string when nothing was typed; both
		// cases leave the combo untouched.
		if (s == null || s.length() == 0)
			return; // no string input

		// save the entry in the combo and refresh
		PFC.saveThisEntry(s);
		updateList();
	}

	/**
	 * reload the combo's items into the JList, keeping the selected index
	 */
	private void updateList()
	{
		// The selection is kept by position, not by value. If index 1 was selected and an entry is
		// saved ahead of it, index 1 then selects a different item.
		int index = nodeList.getSelectedIndex();
		// Container.removeAll removes child components, not list data; the data is replaced by
		// setListData on the next line.
		nodeList.removeAll();
		ArrayList l = PFC.getItemList();
		nodeList.setListData(l.toArray());
		if (index > -1)
			nodeList.setSelectedIndex(index);
	}

	/**
	 * close the dialog
	 */
	private void closeListDialog()
	{
		// Because the dialog is modal, disposing it returns control to the code that showed it.
		dispose();
	}
}
