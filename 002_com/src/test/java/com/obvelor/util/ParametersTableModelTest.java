/*
 * Drives ParametersTableModel through a sorting wrapper and a JTable and checks that each row
 * operation lands on the underlying ParameterList in the list's own order. It also checks that URL
 * encoding is applied on the way in and undone on the way out.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;

import com.smardec.asc.table.SortedTableModel;

import org.junit.jupiter.api.Test;

class ParametersTableModelTest {

    @Test
    void addDeleteMoveAndEditRows() {
        ParameterList pl = new ParameterList("b=2&a=1&c=3&d=4");
        ParametersTableModel model = new ParametersTableModel(pl);
        SortedTableModel sorted = new SortedTableModel(model);
        sorted.sortColumn(0, 1, false); // keys descending: d c b a
        JTable view = new JTable(sorted);
        view.setRowSelectionInterval(1, 3); // c b a
        // The selected view rows c, b and a are mapped back through the sorter before being
        // deleted, which leaves only d.
        model.delRow(view);
        assertArrayEquals(new String[] {"d"}, pl.getKeyArray());
        assertEquals("d", sorted.getValueAt(0, 0));

        model.setNewKeyValueDefaults("Key", "v");
        // A second new row would repeat "Key", so it is numbered "Key1".
        model.addRow();
        model.addRow();
        assertArrayEquals(new String[] {"d", "Key", "Key1"}, pl.getKeyArray());
        // Moving row 2 up gives d, Key1, Key; the top row cannot move up and the last row cannot
        // move down, so the next two calls change nothing.
        model.moveRowUp(2);
        model.moveRowUp(0);
        model.moveRowDown(2);
        assertArrayEquals(new String[] {"d", "Key1", "Key"}, pl.getKeyArray());

        model.setUrlEncodeDecode(true);
        model.setValueAt("x y&z", 1, model.getValueColId());
        // Stored encoded ("x y&z" becomes "x+y%26z") and shown decoded.
        assertEquals("x+y%26z", pl.get(1).getValue());
        assertEquals("x y&z", model.getValueAt(1, model.getValueColId()));
        // The marker value turns the row into a bare key, which is written without "=".
        model.setValueAt(ParametersTableModel.singleValueString, 2, model.getValueColId());
        assertTrue(pl.get(2).isSingle());
        assertEquals("d=4&Key1=x+y%26z&Key", pl.toEncodedArgumentString());
    }
}
