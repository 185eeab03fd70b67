/*
 * Tests MutableGridPanel on the event thread. Each test builds a grid of labelled button rows and
 * then either cuts rows out through sub-grids or changes the grid's enabled and visible state. It
 * then reads row positions back from the GridBagLayout constraints, and reads the buttons' own
 * flags. Both tests share the rows and gridy helpers. gridy reads the layout of the panel's first
 * child, so it expects that child to hold the rows.
 */
package com.obvelor.util.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** MutableGridPanel: rows added, cut through sub-grids, and the grid's enabled and visible state. */
class MutableGridPanelTest {

    /**
     * Reads the row a component sits in from the GridBagLayout of the panel's first child. The
     * casts fail if that child is not a Container laid out by a GridBagLayout.
     */
    private static int gridy(MutableGridPanel grid, Component c) {
        Container panel = (Container) grid.getPanel().getComponent(0);
        return ((GridBagLayout) panel.getLayout()).getConstraints(c).gridy;
    }

    /**
     * Adds n rows labelled "Row 0:", "Row 1:" and so on, each holding one button. It returns the
     * buttons in order so the tests can locate each row later.
     */
    private static List<JButton> rows(MutableGridPanel grid, int n) {
        List<JButton> buttons = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            JButton b = new JButton("row " + i);
            grid.add("Row " + i + ":", b);
            buttons.add(b);
        }
        return buttons;
    }

    @Test
    void aClearedSubGridClosesTheGapBelowAndAbove() throws Exception {
        Gui.run(() -> {
            MutableGridPanel grid = new MutableGridPanel();
            List<JButton> b = rows(grid, 3);
            // subGrid(1, 2) covers only the middle row here. Clearing it leaves two rows and moves
            // row 2 up from gridy 2 to 1.
            grid.subGrid(1, 2).clear();
            assertEquals(2, grid.size());
            assertEquals(0, gridy(grid, b.get(0)));
            assertEquals(1, gridy(grid, b.get(2)));
            // The cleared button must be taken out of its parent, not merely hidden.
            assertFalse(b.get(1).getParent() != null);

            // rows above the insertion point stay where they are when rows below it go
            grid = new MutableGridPanel();
            b = rows(grid, 6);
            // The insertion point moves above all six rows, then rows 3 and 4 are cleared. Rows
            // 0-2 keep gridy 0-2 and row 5 moves from 5 to 3; the expected array marks removed
            // rows with -1.
            grid.setCurrentRow(0);
            grid.subGrid(3, 5).clear();
            assertEquals(4, grid.size());
            int[] expected = {0, 1, 2, -1, -1, 3};
            for (int i = 0; i < 6; i++)
                if (expected[i] >= 0)
                    assertEquals(expected[i], gridy(grid, b.get(i)), "row " + i);

            // a sub-grid whose first rows are cleared through another keeps the rest, and clears just those
            grid = new MutableGridPanel();
            b = rows(grid, 6);
            // lower covers rows 2-4. Clearing rows 0-2 through another sub-grid also takes row 2
            // from lower, so lower keeps rows 3 and 4. Clearing lower then leaves only row 5, now
            // at gridy 0.
            MutableGrid<Component> lower = grid.subGrid(2, 5);
            grid.subGrid(0, 3).clear();
            assertEquals(2, lower.size());
            lower.clear();
            assertEquals(1, grid.size());
            assertEquals(0, gridy(grid, b.get(5)));
        });
    }

    @Test
    void newRowsTakeTheGridsDisabledAndHiddenState() throws Exception {
        Gui.run(() -> {
            MutableGridPanel grid = new MutableGridPanel();
            JButton before = rows(grid, 1).get(0);
            // Disabling must reach the existing row and also a row added afterwards. Re-enabling
            // must reach that later row as well.
            grid.setEnabled(false);
            JButton added = new JButton("added");
            grid.add(added);
            assertFalse(before.isEnabled());
            assertFalse(added.isEnabled());
            grid.setEnabled(true);
            assertTrue(added.isEnabled());

            // Hiding a sub-grid must hide a button added through it while the grid's earlier row
            // stays visible.
            MutableGrid<Component> sub = grid.subGrid();
            sub.setVisible(false);
            JButton hidden = new JButton("hidden");
            sub.add(hidden);
            assertFalse(hidden.isVisible());
            assertTrue(added.isVisible());
        });
    }
}
