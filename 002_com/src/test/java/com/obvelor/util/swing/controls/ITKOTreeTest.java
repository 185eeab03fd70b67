/*
 * Shows an ITKOTree of four leaves in a frame on the event thread and drives its quick search with
 * synthetic key events. The key helper sends one event of any type, and type sends only KEY_TYPED
 * events, one per character. The test is skipped without a display.
 */
package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

class ITKOTreeTest {

    static void key(java.awt.Component c, int id, int modifiers, int code, char ch) {
        c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch));
    }

    /**
     * Each character becomes a KEY_TYPED event with an undefined key code, which is how typed text
     * reaches the search field.
     */
    static void type(java.awt.Component c, String text) {
        for (char ch : text.toCharArray()) {
            key(c, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, ch);
        }
    }

    @Test
    void quickSearchSelectsTheNextMatchingNode() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
            for (String s : new String[] {"alpha", "Beta", "gamma", "alphabet"}) {
                root.add(new DefaultMutableTreeNode(s));
            }
            ITKOTree tree = new ITKOTree();
            tree.setModel(new DefaultTreeModel(root));
            JFrame frame = new JFrame();
            frame.add(new JScrollPane(tree));
            frame.pack();
            frame.setVisible(true);
            try {
                int ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
                // The "b" typed before Ctrl+F must not count toward the search: if it did, the
                // search would read "bBE" and find no node.
                type(tree, "b");
                key(tree, KeyEvent.KEY_PRESSED, ctrl, KeyEvent.VK_F, 'f');
                assertTrue(tree.getQuickSearch().isShowing());
                // "BE" selects "Beta", the first node in order that contains it, ignoring case.
                type(tree, "BE");
                assertEquals("Beta", tree.getSelectionPath().getLastPathComponent().toString());
                // Down moves on to the next match, "alphabet", which contains "be" in the middle,
                // so matches are not limited to prefixes.
                key(tree, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
                assertEquals("alphabet", tree.getSelectionPath().getLastPathComponent().toString());
                // Adding "x" leaves no match, and the selection stays on the last match.
                type(tree, "x");
                assertEquals("alphabet", tree.getSelectionPath().getLastPathComponent().toString());
                key(tree, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
                assertFalse(tree.getQuickSearch().isShowing());
                assertTrue(tree.wasRecentlyShowing());
            } finally {
                frame.dispose();
            }
        });
    }
}
