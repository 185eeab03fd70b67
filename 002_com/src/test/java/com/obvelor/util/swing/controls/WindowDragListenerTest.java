/*
 * Checks that a dialog set up by WindowDragListener resizes from each of its eight edges and
 * corners, and that an inward drag stops at the dialog's preferred size while the opposite edges
 * hold still. Mouse events are built by hand and dispatched straight to the dialog. Because the
 * window system may apply new bounds later, settled polls until the expected bounds have held for
 * a while or 5 seconds have passed.
 */
package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvelor.util.swing.Gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WindowDragListenerTest {

    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    /**
     * Moves carry no button; presses, drags and releases carry button 1, held down, with a click
     * count of one.
     */
    private static void mouse(JDialog d, int id, int x, int y) {
        d.dispatchEvent(new MouseEvent(d, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
    }

    /** Dragging an edge or corner inward past the smallest size stops the window; the other edges stay put. */
    @Test
    void resizingPastTheSmallestSizeKeepsTheOppositeEdgesInPlace() throws Exception {
        JDialog d = Gui.edt(() -> {
            JDialog dialog = new JDialog();
            WindowDragListener.setupDragAndLook(dialog);
            JPanel content = new JPanel();
            content.setPreferredSize(new Dimension(200, 150));
            dialog.getContentPane().add(content);
            dialog.setBounds(100, 100, 300, 250);
            dialog.setVisible(true);
            return dialog;
        });
        // The preferred size, taken with the content's 200 x 150 in place, is the smallest size
        // any drag may reach.
        Dimension min = Gui.edt(d::getPreferredSize);
        int w = min.width, h = min.height;
        // name, pressed at (x, y) in the window, dragged by (dx, dy), expected bounds
        Object[][] cases = {
            {"NW", 1, 1, 200, 200, new Rectangle(400 - w, 350 - h, w, h)},
            {"N", 150, 1, 0, 200, new Rectangle(100, 350 - h, 300, h)},
            {"NE", 298, 1, -200, 200, new Rectangle(100, 350 - h, w, h)},
            {"W", 1, 125, 200, 0, new Rectangle(400 - w, 100, w, 250)},
            {"SW", 1, 248, 200, -200, new Rectangle(400 - w, 100, w, h)},
            {"S", 150, 248, 0, -200, new Rectangle(100, 100, 300, h)},
            {"E", 298, 125, -200, 0, new Rectangle(100, 100, w, 250)},
            {"SE", 298, 248, -200, -200, new Rectangle(100, 100, w, h)},
        };
        // Each press lands one pixel inside an edge (x of 1 or 298 of a width of 300, y of 1 or
        // 248 of a height of 250), and each drag goes 200 pixels inward, past the minimum. For NW
        // the right edge at 100 + 300 = 400 and the bottom at 100 + 250 = 350 stay put, so the
        // window's origin becomes 400 - w, 350 - h.
        for (Object[] c : cases) {
            Rectangle start = new Rectangle(100, 100, 300, 250);
            // Every case starts from the same bounds, so an earlier case's result cannot change
            // the next one.
            Gui.run(() -> d.setBounds(start));
            // The start has to settle on screen first, or the press would be measured against old
            // bounds.
            assertEquals(start, settled(d, start));
            int x = (Integer) c[1], y = (Integer) c[2];
            Gui.run(() -> {
                mouse(d, MouseEvent.MOUSE_MOVED, x, y);
                mouse(d, MouseEvent.MOUSE_PRESSED, x, y);
                mouse(d, MouseEvent.MOUSE_DRAGGED, x + (Integer) c[3], y + (Integer) c[4]);
            });
            assertEquals(c[5], settled(d, (Rectangle) c[5]), (String) c[0]);
            // The release comes after the check so that the next case begins with no drag in
            // progress.
            Gui.run(() -> mouse(d, MouseEvent.MOUSE_RELEASED, x + (Integer) c[3], y + (Integer) c[4]));
        }
    }

    /** The bounds once the window server has caught up: the expected ones for 200 ms, or what is there after 5 s. */
    private static Rectangle settled(JDialog d, Rectangle expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // same counts polls in a row, 50 ms apart, where both the bounds and the on-screen
        // location match. Four matches in a row end the wait, and any mismatch sets the count back
        // to zero.
        for (int same = 0; same < 4 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            same = expected.equals(Gui.edt(d::getBounds)) && expected.getLocation().equals(Gui.edt(d::getLocationOnScreen)) ? same + 1 : 0;
        }
        // The real bounds are returned either way, so a failed assertion shows where the dialog
        // ended up.
        return Gui.edt(d::getBounds);
    }
}
