/*
 * Mirrors one table column of the selected row into the NetBeans editor panel or the text area
 * given to the constructor, and when editable writes changed text back to the model. Each
 * constructor registers the instance on the table's selection model, so valueChanged runs on every
 * selection change; lastIndex and lastMsg carry the previously shown row and its text between
 * calls.
 */
package com.obvelor.util.swing;

import com.obvelor.util.StrUtil;
import com.obvelor.util.netbeans.NetBeansEditorPanel;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps a text panel in sync with the value of a table column in the selected row,
 * writing edits back to the table model when editable.
 */
public class TableSourcePanelSync implements ListSelectionListener {
    private JTable table;
    private NetBeansEditorPanel longFieldNB;
    private JTextArea longFieldTA;
    private int col;
    private boolean editable;
    /**
     * Text last loaded into the panel; comparing against it keeps unchanged text from being
     * written back.
     */
    private String lastMsg = "";
    private int lastIndex = -1;
    
    public TableSourcePanelSync(JTable table, int col, NetBeansEditorPanel longField) {
        this(table, col, longField, false);
    }

	public TableSourcePanelSync(JTable table, int col, NetBeansEditorPanel longField, boolean editable) {
        this.table = table;
        this.col = col;
        this.longFieldNB = longField;
        this.editable = editable;
        table.getSelectionModel().addListSelectionListener(this);
	}

	public TableSourcePanelSync(JTable table, int col, JTextArea longField) {
        this(table, col, longField, false);
    }

	public TableSourcePanelSync(JTable table, int col, JTextArea longField, boolean editable) {
        this.table = table;
        this.col = col;
        this.longFieldTA = longField;
        this.editable = editable;
        table.getSelectionModel().addListSelectionListener(this);
	}

	public void valueChanged(ListSelectionEvent lse) {
		int index = table.getSelectedRow();
		// A repeated event for the same row returns here, so the panel's text is neither saved nor
		// reloaded.
		if (index == lastIndex) {
			return;
		}
		
		// check if we need to update a previous message
		if (editable && lastIndex != -1) {
			String thisMsg = null;
			if (longFieldNB != null) {
				thisMsg = longFieldNB.getText();
			} else if (longFieldTA != null) {
				thisMsg = longFieldTA.getText();
			}
			if (thisMsg != null && !thisMsg.equals(lastMsg)) {
				table.getModel().setValueAt(thisMsg, lastIndex, col);
			}
		}
		
		lastIndex = index;
		// getSelectedRow gives -1 with no selection, which clears the panel.
		if (index == -1) {
			lastMsg = "";
		} else {
	        lastMsg = StrUtil.safeString(table.getModel().getValueAt(index, col));
	    }
	    if (longFieldNB != null) {
	    	longFieldNB.setText(lastMsg);
	        // Resetting the caret shows the new text from its start.
	        longFieldNB.setCaretPosition(0);    	
	    } else if (longFieldTA != null) {
	    	longFieldTA.setText(lastMsg);
	    	longFieldTA.setCaretPosition(0);    	
	    }
	}
}
