/*
 * Runs the JTableButtonSupport demo from its main method and finds its frame by the title
 * "BETest". It sends a left press and release to the centre of cell (1, 1), then expects the
 * frame's label to read "Pressed: beta". The test is skipped without a display.
 */
package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.obvelor.util.swing.Gui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class JTableButtonSupportTest {

    @Test
    void demoTableButtonNamesItsRow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        JTableButtonSupport.main(new String[0]);
        // main returns without waiting, so the frame is looked up afterwards by its title.
        JFrame frame = Gui.window(JFrame.class, f -> "BETest".equals(f.getTitle()));
        try {
            Gui.run(() -> {
                JTable table = Gui.find(frame.getContentPane(), JTable.class, t -> true);
                Rectangle cell = table.getCellRect(1, 1, false);
                int x = cell.x + cell.width / 2, y = cell.y + cell.height / 2;
                // Both a press and a release are sent, with the button held in the modifiers
                // during the pair, as for a real left click.
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                            x, y, 1, false, MouseEvent.BUTTON1));
                }
            });
            // Row 1's entry is beta, so the label names the row whose cell was clicked.
            assertEquals("Pressed: beta", Gui.edt(() -> Gui.find(frame.getContentPane(), JLabel.class, l -> true).getText()));
        } finally {
            Gui.run(frame::dispose);
        }
    }
}
