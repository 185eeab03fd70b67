/*
 * Exercises the tray panel in a real frame. A gutter button opens a tray holding its content, and
 * the tray's dock, retract and sizing controls decide how much room the main component keeps. A
 * mouse drag through the frame's glass pane resizes an open tray. Each test builds an AppFrame,
 * whose constructor installs the glass pane as a toolkit-wide listener, and disposes it in a
 * finally block so that no listener or frame reference is left for later tests. The first test
 * drives a real Robot and so needs a display; the second calls the components directly and reads
 * bounds after each validate.
 */
package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.swing.Gui;
import com.obvelor.util.swing.LisaFrameBase;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TrayPanelTest {

    /** The application frame that the trays' sizing bars register with, as the README's example makes it. */
    static class AppFrame extends LisaFrameBase {
        AppFrame() {
            me = this;
            TransparentGlassPane glass = new TransparentGlassPane(this);
            setGlassPane(glass);
            glass.setVisible(true);
            // Registered with the toolkit for mouse and motion events, the glass pane receives
            // them wherever they land in the application; dispose must remove it again, or later
            // tests would keep a listener on a disposed frame.
            Toolkit.getDefaultToolkit().addAWTEventListener(glass, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        public boolean isEclipsePlugin() {
            return false;
        }

        /**
         * No preferences are stored, so every lookup answers null.
         */
        public Object getPersistentPref(String i) {
            return null;
        }

        /** Disposed, it is no longer the application frame (for the tests that follow). */
        public void dispose() {
            super.dispose();
            Toolkit.getDefaultToolkit().removeAWTEventListener((TransparentGlassPane) getGlassPane());
            me = null;
        }
    }

    /** A drag that starts a few pixels beside the one-pixel sizing bar widens the tray, through the frame's glass pane. */
    @Test
    void aDragBesideTheSizingBarResizesTheTray() throws Exception {
        // The content is created outside the lambda so that the lookup further down can climb from
        // it to its Tray.
        JPanel notes = content();
        AppFrame frame = Gui.edt(() -> {
            AppFrame f = new AppFrame();
            TrayPanel panel = new TrayPanel(new JScrollPane(new JTextArea(20, 60)));
            GutterButton button = ButtonManagerBase.makeGutterButton("Notes", null, null, notes, null);
            panel.getGutter(TrayOrientation.RIGHT).add(button);
            f.setContentPane(panel);
            f.setSize(600, 400);
            f.setVisible(true);
            // Clicking the gutter button opens the tray with the notes in it, and validate lays it
            // out before the bar's screen position is read.
            button.doClick();
            f.validate();
            return f;
        });
        try {
            Tray tray = Gui.edt(() -> (Tray) SwingUtilities.getAncestorOfClass(Tray.class, notes));
            SizingBar bar = Gui.find(tray, SizingBar.class, b -> true);
            int width = Gui.edt(tray::getWidth);
            Point at = Gui.edt(bar::getLocationOnScreen);
            Robot robot = new Robot();
            robot.setAutoDelay(20);
            // Two small moves leave the pointer two pixels left of the bar, outside its own
            // one-pixel area, so the press can only reach the sizing code by way of the glass
            // pane.
            robot.mouseMove(at.x - 3, at.y + 100);
            robot.mouseMove(at.x - 2, at.y + 100);
            robot.waitForIdle();
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            // The moves step by 8 from at.x - 10 down to at.x - 42, five moves in all; the release
            // lies 40 pixels left of the press at at.x - 2. Because the tray sits on the right
            // edge, dragging left widens it by exactly 40.
            for (int x = at.x - 10; x >= at.x - 42; x -= 8)
                robot.mouseMove(x, at.y + 100);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.waitForIdle();
            assertEquals(width + 40, Gui.edt(tray::getWidth));
        } finally {
            // Disposing in finally also takes the glass pane off the toolkit when an assertion
            // fails.
            Gui.run(frame::dispose);
        }
    }

    private static JPanel content() {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(120, 100));
        return p;
    }

    @Test
    void gutterButtonsOpenAndCloseTheTray() throws Exception {
        // The whole scenario runs inside one Gui.run call, and each validate lays the frame out
        // before any bounds are read.
        Gui.run(() -> {
            AppFrame frame = new AppFrame();
            JScrollPane main = new JScrollPane(new JTextArea(20, 60));
            TrayPanel panel = new TrayPanel(main);
            JPanel notes = content(), log = content();
            GutterButton notesButton = ButtonManagerBase.makeGutterButton("Notes", null, null, notes, new JLabel("Notes"));
            GutterButton logButton = ButtonManagerBase.makeGutterButton("Log", null, null, log, null);
            panel.getGutter(TrayOrientation.RIGHT).add(notesButton);
            panel.getGutter(TrayOrientation.TOP).add(logButton);
            List<Object> shown = new ArrayList<Object>();
            // Records every TrayVisibleProperty value, so the two opens and two closes below must
            // leave true, false, true, false.
            panel.addPropertyChangeListener("TrayVisibleProperty", e -> shown.add(e.getNewValue()));
            frame.setContentPane(panel);
            frame.setSize(600, 400);
            frame.setVisible(true);
            try {
                frame.validate();
                int gutter = panel.getGutter(TrayOrientation.RIGHT).getWidth();
                int top = panel.getGutter(TrayOrientation.TOP).getHeight();
                assertTrue(gutter > 0 && top > 0);
                // With no tray open, the main component gets the frame width less the right
                // gutter: for a gutter 20 wide, 580.
                assertEquals(600 - gutter, main.getWidth());

                notesButton.doClick();
                frame.validate();
                assertTrue(panel.isTrayOpen() && notesButton.isSelected() && notes.isShowing());
                assertSame(notes, panel.getTrayContent());
                // undocked, the tray lies over the main component at the gutter's edge
                assertEquals(600 - gutter, main.getWidth());
                Tray tray = (Tray) SwingUtilities.getAncestorOfClass(Tray.class, notes);
                assertTrue(tray.getWidth() >= 150, "tray width " + tray.getWidth());

                // docked (the tray's dock button), it takes its room from the main component
                tray.getDockButton().doClick();
                frame.validate();
                // Docked, the main component shrinks by the tray's width, for example 600 - 20 -
                // 150 = 430.
                assertEquals(600 - gutter - tray.getWidth(), main.getWidth());

                // another gutter's button moves the tray to its edge with its own content
                logButton.doClick();
                frame.validate();
                assertSame(log, panel.getTrayContent());
                assertTrue(logButton.isSelected() && !notesButton.isSelected());
                // The TOP tray starts just below the top gutter, and the main component starts
                // right beneath the tray.
                assertEquals(top, tray.getY());
                assertEquals(top + tray.getHeight(), main.getY());
                // the sizing bar runs along the tray's lower edge, below its content
                SizingBar bar = Gui.find(tray, SizingBar.class, b -> true);
                assertEquals(tray.getHeight(), bar.getY() + bar.getHeight());
                JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, log);
                assertEquals(bar.getY(), scroll.getY() + scroll.getHeight());

                // A second click on the button that opened the tray closes it and gives the main
                // component back its width and its top.
                logButton.doClick();
                frame.validate();
                assertFalse(panel.isTrayOpen() || logButton.isSelected());
                assertEquals(600 - gutter, main.getWidth());
                assertEquals(top, main.getY());

                // the tray's retract button closes it too
                notesButton.doClick();
                // No validate is needed here, because only the open and selected states are
                // checked.
                tray.getRetractButton().doClick();
                assertFalse(panel.isTrayOpen() || notesButton.isSelected());
                assertEquals(List.of(true, false, true, false), shown);

                // a gutter emptied and filled again lays its new buttons out side by side
                Gutter refilled = panel.getGutter(TrayOrientation.TOP);
                refilled.removeAll();
                refilled.add(ButtonManagerBase.makeGutterButton("Find", null, null, content(), null));
                refilled.add(ButtonManagerBase.makeGutterButton("Help", null, null, content(), null));
                frame.validate();
                assertTrue(refilled.getComponent(1).getX() > refilled.getComponent(0).getX());
            } finally {
                // Disposal also clears the frame's static reference before the next test.
                frame.dispose();
            }
        });
    }
}
