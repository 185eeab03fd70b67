package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.swing.Gui;
import com.obvelor.util.swing.LisaFrameBase;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TrayPanelTest {

    /** The application frame that the trays' sizing bars register with. */
    static class AppFrame extends LisaFrameBase {
        AppFrame() {
            me = this;
        }

        public boolean isEclipsePlugin() {
            return false;
        }

        public Object getPersistentPref(String i) {
            return null;
        }

        /** Disposed, it is no longer the application frame (for the tests that follow). */
        public void dispose() {
            super.dispose();
            me = null;
        }
    }

    private static JPanel content() {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(120, 100));
        return p;
    }

    @Test
    void gutterButtonsOpenAndCloseTheTray() throws Exception {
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
            panel.addPropertyChangeListener("TrayVisibleProperty", e -> shown.add(e.getNewValue()));
            frame.setContentPane(panel);
            frame.setSize(600, 400);
            frame.setVisible(true);
            try {
                frame.validate();
                int gutter = panel.getGutter(TrayOrientation.RIGHT).getWidth();
                int top = panel.getGutter(TrayOrientation.TOP).getHeight();
                assertTrue(gutter > 0 && top > 0);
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
                assertEquals(600 - gutter - tray.getWidth(), main.getWidth());

                // another gutter's button moves the tray to its edge with its own content
                logButton.doClick();
                frame.validate();
                assertSame(log, panel.getTrayContent());
                assertTrue(logButton.isSelected() && !notesButton.isSelected());
                assertEquals(top, tray.getY());
                assertEquals(top + tray.getHeight(), main.getY());
                // the sizing bar runs along the tray's lower edge, below its content
                SizingBar bar = Gui.find(tray, SizingBar.class, b -> true);
                assertEquals(tray.getHeight(), bar.getY() + bar.getHeight());
                JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, log);
                assertEquals(bar.getY(), scroll.getY() + scroll.getHeight());

                logButton.doClick();
                frame.validate();
                assertFalse(panel.isTrayOpen() || logButton.isSelected());
                assertEquals(600 - gutter, main.getWidth());
                assertEquals(top, main.getY());

                // the tray's retract button closes it too
                notesButton.doClick();
                tray.getRetractButton().doClick();
                assertFalse(panel.isTrayOpen() || notesButton.isSelected());
                assertEquals(List.of(true, false, true, false), shown);
            } finally {
                frame.dispose();
            }
        });
    }
}
