/*
 * Tests ExpressionLayout, which places components from constraint strings. The constraints name
 * components and assign x, y and w from other components' values, the parent's size, and functions
 * such as max and sum; a place: section applies only when laying out. The tests check bounds after
 * doLayout, the preferred size, sum over names matched by a pattern with a gap, and the message
 * reported for constraints that refer to each other in a cycle.
 */
package com.obvelor.util.swing.layouts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ExpressionLayoutTest {

    private static JComponent box(int w, int h) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        return p;
    }

    @Test
    void placesAndSizesComponentsByTheirConstraints() {
        JPanel p = new JPanel(new ExpressionLayout());
        JComponent a = box(30, 20), b = box(50, 20), c = box(40, 10);
        p.add(a, "name='a'; x = 5; y = 5");
        p.add(b, "name='b'; x = a.rx + 10; y = a.y; place: w = parent.w - 20 - x");
        p.add(c, "name='c'; y = max(a.by, b.by) + 4; w = sum(a.w, b.w)");

        // sizing leaves out the place-only width of b
        assertEquals(new Dimension(95, 39), p.getPreferredSize());
        // The 95 x 39 above comes from b's right edge, a.rx + 10 = 45 plus width 50, and from c's
        // bottom, max(25, 25) + 4 = 29 plus height 10.
        p.setSize(200, 100);
        p.doLayout();
        assertEquals(new Rectangle(5, 5, 30, 20), a.getBounds());
        // Laid out in a width of 200, b gets w = 200 - 20 - 45 = 135.
        assertEquals(new Rectangle(45, 5, 135, 20), b.getBounds());
        // c has no x, so it takes 0, and its width is 30 + 135 = 165.
        assertEquals(new Rectangle(0, 29, 165, 10), c.getBounds());
    }

    @Test
    void sumOverMatchingNamesWithAGapAndMaxOfNegatives() {
        JPanel p = new JPanel(new ExpressionLayout());
        p.add(box(30, 20), "name='btn1'");
        p.add(box(50, 20), "name='btn2'; x = btn1.rx + 5");
        JComponent total = box(10, 10);
        p.add(total, "name='total'; w = sum('btn.*', 'w', 5); x = max(-5 - 3, 0 - 12)");
        p.setSize(200, 100);
        p.doLayout();
        // The pattern matches btn1 and btn2: 30 + 50 plus one gap of 5 gives 90, and max(-8, -12)
        // gives -8.
        assertEquals(new Rectangle(-8, 0, 90, 10), total.getBounds());

        // a component without a name is left out of the pattern
        p.add(box(7, 7), "y = 50");
        p.doLayout();
        assertEquals(90, total.getWidth());
    }

    @Test
    void aCycleIsReported() {
        JPanel p = new JPanel(new ExpressionLayout());
        p.add(box(5, 5), "name='p'; x = q.rx");
        p.add(box(5, 5), "name='q'; x = p.rx");
        RuntimeException e = assertThrows(RuntimeException.class, p::getPreferredSize);
        // The message ends with the path of the cycle, back to the name it started from.
        assertTrue(e.getMessage().endsWith("p --> q --> p"), e.getMessage());
    }
}
