/*
 * Shows an ITKOJTable over a SortedTableModel in a frame on the event thread and checks its row
 * striping, header right-click menu, column fitting, quick search, and per-column renderers after
 * setModel. The test is skipped without a display. items and click work on the JMenuItem children
 * of a popup. headerMenu builds a right-click press at the centre of a header cell and asks the
 * table for the menu it would show there.
 */
package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.smardec.asc.table.SortedTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

class ITKOJTableTest {

    /**
     * Only JMenuItem children are collected, so separators and other popup children never appear
     * in the expected lists.
     */
    private static List<String> items(JPopupMenu menu) {
        List<String> texts = new ArrayList<String>();
        for (Component c : menu.getComponents()) {
            if (c instanceof JMenuItem) {
                texts.add(((JMenuItem) c).getText());
            }
        }
        return texts;
    }

    private static void click(JPopupMenu menu, String text) {
        for (Component c : menu.getComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                ((JMenuItem) c).doClick();
                return;
            }
        }
        // A missing item fails the test with the texts that were in the menu.
        throw new AssertionError(text + " not in " + items(menu));
    }

    private static JPopupMenu headerMenu(ITKOJTable table, int column) {
        Rectangle r = table.getTableHeader().getHeaderRect(column);
        // The press is marked as a popup trigger with button 3 and placed at the centre of the
        // column's header rectangle, so the menu is built for that column.
        return table.buildTableHeaderRightClickMenu(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
    }

    @Test
    void stripedSortedFittedAndSearchable() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        SwingUtilities.invokeAndWait(() -> {
            // The rows start unsorted, and the long third name makes that row the widest in the
            // fit check below.
            DefaultTableModel model = new DefaultTableModel(new Object[][] {
                    {"cherry", 3}, {"apple", 1}, {"a banana with a long name", 2}}, new Object[] {"Fruit", "N"});
            ITKOJTable table = new ITKOJTable(new SortedTableModel(model));
            JFrame frame = new JFrame();
            frame.add(new JScrollPane(table));
            frame.pack();
            frame.setVisible(true);
            try {
                // odd rows are tinted
                Color even = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground();
                Color odd = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0).getBackground();
                assertNotEquals(even, odd);

                // the header menu sorts through the SortedTableModel
                JPopupMenu menu = headerMenu(table, 0);
                // An unsorted column offers both sort directions. Once it is sorted ascending, the
                // menu swaps that entry for Unsort, so the menu reflects the column's sort state.
                assertEquals(List.of("Sort Ascending", "Sort Descending", "Column Resize Mode", "Fit All Columns"), items(menu));
                click(menu, "Sort Ascending");
                // Sorting compares character by character: "a banana..." comes before "apple"
                // because a space sorts before 'p'.
                assertEquals("a banana with a long name", table.getValueAt(0, 0));
                assertEquals("cherry", table.getValueAt(2, 0));
                menu = headerMenu(table, 0);
                assertEquals(List.of("Sort Descending", "Unsort", "Column Resize Mode", "Fit All Columns"), items(menu));
                click(menu, "Sort Descending");
                assertEquals("cherry", table.getValueAt(0, 0));

                // fitting a column: the widest cell plus 5
                click(headerMenu(table, 0), "Fit All Columns");
                // Fitting columns switches auto-resize off, so the widths it sets are kept.
                assertEquals(JTable.AUTO_RESIZE_OFF, table.getAutoResizeMode());
                TableColumn fruit = table.getColumnModel().getColumn(0);
                // The expected width is the largest preferred width any cell renderer reports in
                // the column, plus 5 pixels.
                int widest = 0;
                for (int row = 0; row < table.getRowCount(); row++) {
                    widest = Math.max(widest, table.prepareRenderer(table.getCellRenderer(row, 0), row, 0).getPreferredSize().width);
                }
                assertEquals(widest + 5, fruit.getPreferredWidth());

                // quick search: Ctrl+F, then the typed text selects the next matching row of the lead column
                int ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, ctrl, KeyEvent.VK_F, 'f'));
                // Typing "APP" in upper case still finds "apple", so matching ignores case. After
                // the descending sort, apple sits in the middle row.
                for (char ch : "APP".toCharArray()) {
                    table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
                }
                assertEquals("apple", table.getValueAt(table.getSelectedRow(), 0));
                // Typed characters go to the search and do not start a cell edit.
                assertFalse(table.isEditing());
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                assertFalse(table.getQuickSearch().isShowing());
                // Right after Enter closes the search, wasRecentlyShowing still reports it as just
                // shown.
                assertTrue(table.wasRecentlyShowing());

                // a renderer stays on its model column when the user has moved the column and the model is set again
                DefaultTableCellRenderer fruits = new DefaultTableCellRenderer();
                // The renderer is set on model column 0, that column is moved to view position 1,
                // and then a new model is set. The renderer must still be found through
                // convertColumnIndexToView(0).
                table.getColumnModel().getColumn(0).setCellRenderer(fruits);
                table.moveColumn(0, 1);
                table.setModel(new SortedTableModel(model));
                assertSame(fruits, table.getColumnModel().getColumn(table.convertColumnIndexToView(0)).getCellRenderer());
            } finally {
                frame.dispose();
            }
        });
    }
}
