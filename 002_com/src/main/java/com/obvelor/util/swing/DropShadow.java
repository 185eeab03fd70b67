/*
 * Paints a black shadow outside a rectangle's left, right and bottom edges. It uses one-pixel
 * lines whose alpha comes from the three fade tables, strongest at the edge. The side columns
 * start 4 pixels below the top. Corner pixels take the smaller of two table alphas, so the fades
 * blend. getSideWidth and getBottomHeight return the table lengths, which is how many pixels the
 * shadow reaches out.
 */
package com.obvelor.util.swing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Helper class for rendering shadow effects
 */
public final class DropShadow {

    private static final int [] TOP_SHADOW_CONTROL = new int[] {
        200, 100, 40, 0
    };

    private static final int [] SIDE_SHADOW_CONTROL = new int[] {
        200, 128, 60, 30, 16, 8, 2, 0
    };

    private static final int [] BOTTOM_SHADOW_CONTROL = new int[] {
        200, 160, 120, 100, 80, 60, 50, 40, 32, 20, 16, 12, 8, 6, 2, 0
    };

    /**
     * Calculates the side width
     * @return the width
     */
    public static int getSideWidth() {
        return SIDE_SHADOW_CONTROL.length;
    }

    /**
     * Calculates the bottom height
     * @return the height
     */
    public static int getBottomHeight() {
        return BOTTOM_SHADOW_CONTROL.length;
    }

    /**
     * Render any shadows to box
     * @param g2 - the graphics to use for rendering
     * @param rect - the 'box' to render
     */
    public static void render(Graphics2D g2, final Rectangle rect) {
        final int x1 = rect.x;
        final int x2 = x1 + rect.width;
        final int y1 = rect.y;
        final int y2 = y1 + rect.height;

        for (int loop = 0; loop < SIDE_SHADOW_CONTROL.length; loop++) {
            g2.setColor(new Color(0, 0, 0, SIDE_SHADOW_CONTROL[loop]));
            // Index 0 lies on x1 and x2, so with 8 entries the side shadow covers x1-7 through x1
            // and x2 through x2+7.
            g2.drawLine(x1-loop, y1+4, x1-loop, y2);
            g2.drawLine(x2+loop, y1+4, x2+loop, y2);
        }
        for (int y = 0; y < TOP_SHADOW_CONTROL.length; y++) {
            for (int x = 1; x < SIDE_SHADOW_CONTROL.length; x++) {
                g2.setColor(new Color(0,0,0, StrictMath.min(SIDE_SHADOW_CONTROL[x], TOP_SHADOW_CONTROL[y])));
                // For example, x=1 and y=0 draws at (x1, y1+3) with alpha min(128, 200) = 128, and
                // higher y values move up and fade.
                g2.drawLine(x1-x + 1, y1+3-y, x1-x + 1, y1+3-y);
                g2.drawLine(x2+x - 1, y1+3-y, x2+x-1, y1+3-y);
            }
        }


        for (int loop = 0; loop < BOTTOM_SHADOW_CONTROL.length; loop++) {
            g2.setColor(new Color(0, 0, 0, BOTTOM_SHADOW_CONTROL[loop]));
            g2.drawLine(x1, y2+loop, x2, y2+loop);
        }

        for (int y = 1; y < BOTTOM_SHADOW_CONTROL.length; y++) {
            for (int x = 1; x < SIDE_SHADOW_CONTROL.length; x++) {
                g2.setColor(new Color(0, 0, 0, StrictMath.min(SIDE_SHADOW_CONTROL[x], BOTTOM_SHADOW_CONTROL[y])));

                g2.drawLine(x1-x, y2+y, x1-x, y2+y);
                g2.drawLine(x2+x, y2+y, x2+x, y2+y);
            }
        }

    }


    private DropShadow() {}

}
