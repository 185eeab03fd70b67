package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JTableButtonSupportTest {

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void demoTableButtonNamesItsRow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        JTableButtonSupport.main(new String[0]);
        JFrame[] frame = new JFrame[1];
        for (int i = 0; i < 100 && frame[0] == null; i++) {
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if ("BETest".equals(f.getTitle()) && f.isShowing()) {
                        frame[0] = (JFrame) f;
                    }
                }
            });
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> {
            try {
                JTable table = find(frame[0].getContentPane(), JTable.class);
                Rectangle cell = table.getCellRect(1, 1, false);
                int x = cell.x + cell.width / 2, y = cell.y + cell.height / 2;
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                            x, y, 1, false, MouseEvent.BUTTON1));
                }
                assertEquals("Pressed: beta", find(frame[0].getContentPane(), JLabel.class).getText());
            } finally {
                frame[0].dispose();
            }
        });
    }
}
