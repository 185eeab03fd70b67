/*
 * A thin draggable bar that resizes its Tray. Dragging with the left mouse button turns pointer
 * movement along one axis into size changes passed to the tray's adjustTrackingSize. The tray's
 * orientation sets the resize cursor, the drag axis and the sign of each change together in
 * getResizeCursor, so orientationChanged must run again whenever the tray's orientation changes.
 * The mouse handler reads those shared fields and keeps a screen coordinate as its reference
 * point.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

final public class SizingBar extends JComponent {
    
    private static final ITKOUtilsHelper ITKO_UTILS_HELPER = ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);

    static final int CONTROL_WIDTH = 1;

    private static final Dimension MINIMUM_SIZE = new Dimension(CONTROL_WIDTH, CONTROL_WIDTH);

    private static final Color BASE_COLOR = new Color(120, 170, 220);

    private static final Color DOT_COLOR = BASE_COLOR.brighter();

    private static final Color SHADOW_COLOR = BASE_COLOR.darker();

    private Tray tray;

    private boolean vertical;

    /**
     * Turns a screen movement into a size change: for a BOTTOM or RIGHT tray, moving the bar up or
     * left gives a positive delta; for TOP or LEFT, moving it down or right does.
     */
    private int deltaFactor;

    private final MouseHandler mouseHandler = new MouseHandler();

    SizingBar(Tray tray) {
        this.tray = tray;
        setBackground(UIManager.getColor("Panel.background").darker());
        setOpaque(true);
        orientationChanged();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        Component glassPane = (ITKO_UTILS_HELPER.getLisaFrame()).getGlassPane();
        if (glassPane instanceof TransparentGlassPane) {
            TransparentGlassPane pane = (TransparentGlassPane) glassPane;
            pane.register(SizingBar.this);
        }
    }

    void orientationChanged() {
        setCursor(getResizeCursor());
    }

    /**
     * Besides returning the cursor, this sets vertical and deltaFactor. If the orientation matches
     * none of the four cases, which stays 0 (the default cursor) and deltaFactor keeps its
     * previous value.
     */
    public Cursor getResizeCursor() {
        int which = 0;
        switch (tray.getOrientation()) {
            case TOP:
                which = Cursor.S_RESIZE_CURSOR;
                deltaFactor = -1;
                break;
            case LEFT:
                which = Cursor.E_RESIZE_CURSOR;
                deltaFactor = -1;
                break;
            case BOTTOM:
                which = Cursor.N_RESIZE_CURSOR;
                deltaFactor = 1;
                break;
            case RIGHT:
                which = Cursor.W_RESIZE_CURSOR;
                deltaFactor = 1;
                break;
        }

        // A LEFT or RIGHT tray has an upright bar, so drags are measured along x; TOP and BOTTOM
        // measure along y.
        vertical = (which == Cursor.W_RESIZE_CURSOR || which == Cursor.E_RESIZE_CURSOR);

        return Cursor.getPredefinedCursor(which);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(MINIMUM_SIZE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        int w = getWidth();
        int h = getHeight();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (isOpaque()) {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, w, h);
        }
    }

    public TrayOrientation getTrayOrientation() {
        return tray.getOrientation();
    }

    public MouseHandler getMouseHandler() {
        return mouseHandler;
    }

    /**
     * Resizes the tray while the bar is dragged with the left mouse button.
     */
    public final class MouseHandler extends MouseAdapter implements MouseMotionListener {

        /**
         * Screen coordinate along the drag axis where the last applied step ended;
         * Integer.MIN_VALUE means no left-button drag is in progress.
         */
        private int pressed = Integer.MIN_VALUE;

        MouseHandler() {
        }

        public int getPressed() {
            return pressed;
        }

        @Override
        public void mousePressed(MouseEvent event) {
            if (SwingUtilities.isLeftMouseButton(event)) {
                Point locationOnScreen = new Point(event.getPoint());
                // Screen coordinates stay fixed while the bar itself moves as the tray resizes,
                // whereas coordinates relative to the bar would shift under the pointer.
                SwingUtilities.convertPointToScreen(locationOnScreen, event.getComponent());
                pressed = (vertical) ? locationOnScreen.x : locationOnScreen.y;
            } else {
                pressed = Integer.MIN_VALUE;
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            pressed = Integer.MIN_VALUE;
        }

        @Override
        public void mouseMoved(MouseEvent event) {
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            if (pressed != Integer.MIN_VALUE) {
                Point locationOnScreen = new Point(event.getPoint());
                SwingUtilities.convertPointToScreen(locationOnScreen, event.getComponent());
                int newLocation = (vertical) ? locationOnScreen.x : locationOnScreen.y;

                // Example: a BOTTOM tray pressed at y 500 and dragged to y 480 gives delta (500 -
                // 480) * 1 = 20.
                int delta = (pressed - newLocation) * deltaFactor;

                // The tray reports how much of the delta it could not apply
                int diff = tray.adjustTrackingSize(delta);
                // If the tray applies all of it, diff is 0 and the next step starts at 480. With
                // diff 5 the reference becomes 485, so a later event at 480 asks again for 5.
                pressed = newLocation + diff * deltaFactor;

            }
        }
    }
}
