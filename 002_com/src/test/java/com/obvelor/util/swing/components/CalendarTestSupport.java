package com.obvelor.util.swing.components;

import java.awt.Point;

/** Where a day of the shown month is drawn in a CalendarPanel. */
public final class CalendarTestSupport {
    private CalendarTestSupport() {
    }

    public static Point pointOfDay(CalendarPanel panel, int day) {
        for (int y = 0; y < panel.getHeight(); y += 2)
            for (int x = 0; x < panel.getWidth(); x += 2)
                if (panel.dayAt(x, y) == day)
                    return new Point(x + 2, y + 2);
        throw new AssertionError("day " + day + " not shown");
    }
}
