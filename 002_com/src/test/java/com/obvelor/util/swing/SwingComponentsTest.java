/*
 * Exercises several Swing components. Each one is built on the event thread and, where layout
 * matters, shown in a small frame. Tests feed synthetic mouse and key events through dispatchEvent
 * inside Gui.run, so each handler has finished before the next step. Results are read back through
 * the system clipboard, the list of open windows, table models and a listener log. Tests leave
 * their windows open and rely on closeWindows to dispose every window after each test.
 */
package com.obvelor.util.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.netbeans.NetBeansEditorPanel;
import com.obvelor.util.swing.components.AnimatedJTabbedPane;
import com.obvelor.util.swing.components.FullyShowTree;
import com.obvelor.util.swing.components.ReadOnlyTextView;
import com.obvelor.util.swing.panels.ImagePanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.IconUIResource;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** FullyShowTree, ReadOnlyTextView, ListListModel, TableSourcePanelSync, SwingMisc.insertCheckBoxAsColumn, ImagePanel and AnimatedJTabbedPane. */
class SwingComponentsTest {

    /**
     * Runs after each test, so floating windows and frames from one test cannot turn up in window
     * searches in the next.
     */
    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    /**
     * Builds and shows the frame on the event thread and returns only after setVisible. The
     * component therefore has a size and a place on screen before events are sent to it.
     */
    private static JFrame frame(Component c, int w, int h) throws Exception {
        return Gui.edt(() -> {
            JFrame f = new JFrame("test");
            f.add(c);
            f.setSize(w, h);
            f.setVisible(true);
            return f;
        });
    }

    /**
     * Sends a left-button mouse event with no modifiers straight to the component. Because
     * dispatchEvent runs inside invokeAndWait, the component's listeners have finished when this
     * returns.
     */
    private static void mouse(Component c, int id, int x, int y, int clicks) throws Exception {
        Gui.run(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    @Test
    void fullyShowTreeFloatsTheClippedPartOfANode() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        // The text is far wider than the 120-pixel frame, so the node is clipped and the tree is
        // expected to float the rest.
        DefaultMutableTreeNode longNode = new DefaultMutableTreeNode("a node whose text is far wider than the narrow tree that shows it");
        root.add(longNode);
        FullyShowTree tree = Gui.edt(() -> new FullyShowTree(new DefaultTreeModel(root)));
        frame(new JScrollPane(tree), 120, 200);
        // The bounds are in tree coordinates. Moving 5 pixels into the node at half its height
        // puts the pointer over its text.
        Rectangle r = Gui.edt(() -> tree.getPathBounds(new TreePath(longNode.getPath())));

        mouse(tree, MouseEvent.MOUSE_MOVED, r.x + 5, r.y + r.height / 2, 0);
        // Only showing JWindows are counted; exactly one is expected, the floating copy of the
        // node.
        List<Window> floating = Gui.edt(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JWindow && w.isShowing()).toList());
        assertEquals(1, floating.size());
        assertTrue(floating.get(0).getWidth() > 0);

        // Leaving the tree must hide the floating window again.
        mouse(tree, MouseEvent.MOUSE_EXITED, 0, 0, 0);
        assertFalse(floating.get(0).isShowing());
    }

    /**
     * Empties the clipboard first, so a Ctrl+C that copies nothing reads back as an empty string
     * rather than earlier text. It then sends Ctrl+C to the view and reads the clipboard as a
     * string.
     */
    private static String copied(ReadOnlyTextView view) throws Exception {
        Gui.run(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(""), null));
        Gui.run(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c')));
        return Gui.edt(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    void readOnlyTextViewSelectsWordsAndLinesByClicks() throws Exception {
        ReadOnlyTextView view = Gui.edt(ReadOnlyTextView::new);
        Gui.run(() -> view.setText("alpha beta\ngamma"));
        frame(new JScrollPane(view), 300, 200);
        // The text has two lines, so half the preferred height is taken as one line's height. The
        // width of 'm' approximates one column.
        int lineHeight = view.getPreferredSize().height / 2;
        int charWidth = view.getFontMetrics(view.getFont()).charWidth('m');

        // Seven column widths in lands inside "beta", which starts at column 6 of "alpha beta". A
        // double click there must select just that word.
        mouse(view, MouseEvent.MOUSE_CLICKED, 7 * charWidth, lineHeight / 2, 2);
        assertEquals("beta", copied(view));
        // a triple click past the end of the first line takes that line with its break
        mouse(view, MouseEvent.MOUSE_CLICKED, 200, lineHeight / 2, 3);
        assertEquals("alpha beta\n", copied(view));
        // past the end of the last line there is no word, and a triple click still takes the line
        mouse(view, MouseEvent.MOUSE_CLICKED, 200, lineHeight + lineHeight / 2, 2);
        mouse(view, MouseEvent.MOUSE_CLICKED, 200, lineHeight + lineHeight / 2, 3);
        // The last line has no break, so the line copied is just "gamma".
        assertEquals("gamma", copied(view));
    }

    @Test
    void readOnlyTextViewExtendsTheSelectionALineAtATimeWithShiftDown() throws Exception {
        ReadOnlyTextView view = Gui.edt(ReadOnlyTextView::new);
        frame(new JScrollPane(view), 300, 200);
        // Home on the view while it is still empty
        Gui.run(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED)));
        // The text is set only after the Home key on the empty view. Three Shift+Down presses from
        // offset 0 must then select three whole lines with their breaks.
        Gui.run(() -> view.setText("a\nb\nc\nd\n"));
        for (int i = 0; i < 3; i++)
            Gui.run(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
        assertEquals("a\nb\nc\n", copied(view));

        // a triple click takes the first line, and Shift+Down then adds the next one
        mouse(view, MouseEvent.MOUSE_CLICKED, 5, 3, 3);
        Gui.run(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
        // The triple click selected "a\n", and one Shift+Down extends it by the whole next line to
        // "a\nb\n".
        assertEquals("a\nb\n", copied(view));
    }

    @Test
    void iconsThatAreNotLoadedImagesNeitherHangPaintingNorStopAnimations() throws Exception {
        // an image that failed to load is -1 wide and high; tiling it must still end
        ImagePanel tiled = Gui.edt(() -> new ImagePanel(new ImageIcon(new byte[0])));
        // The panel is sized by hand and painted onto an offscreen image, so no frame is needed.
        // assertTimeoutPreemptively runs paint on another thread and fails after 5 s if tiling
        // never ends.
        tiled.setSize(20, 20);
        BufferedImage canvas = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> tiled.paint(canvas.getGraphics()));

        // a new frame of the second tab's image, past a first tab whose icon is not an ImageIcon
        BufferedImage gif = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        AnimatedJTabbedPane tabs = Gui.edt(() -> new AnimatedJTabbedPane(JTabbedPane.TOP));
        // The first tab's icon is an IconUIResource, not an ImageIcon. imageUpdate for the second
        // tab's image must still return true, which to an ImageObserver means it wants further
        // updates.
        Gui.run(() -> tabs.addTab("plain", new IconUIResource(new ImageIcon(canvas)), new JPanel()));
        Gui.run(() -> tabs.addTab("animated", new ImageIcon(gif), new JPanel()));
        assertTrue(tabs.imageUpdate(gif, ImageObserver.FRAMEBITS, 0, 0, 1, 1));
    }

    @Test
    void listListModelTellsItsListOfEveryChange() throws Exception {
        // Records each ListDataEvent as "kind from-to" so the whole sequence can be compared in
        // one assertion.
        List<String> events = new ArrayList<>();
        ListListModel<String> model = new ListListModel<>(new ArrayList<>(List.of("a", "b", "c")));
        // The JList registers its own listener on the model, and the test's listener is added
        // after it. The model is then changed from the test thread.
        JList<String> list = Gui.edt(() -> new JList<>(model));
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.add("added " + e.getIndex0() + "-" + e.getIndex1());
            }

            public void intervalRemoved(ListDataEvent e) {
                events.add("removed " + e.getIndex0() + "-" + e.getIndex1());
            }

            public void contentsChanged(ListDataEvent e) {
                events.add("changed " + e.getIndex0() + "-" + e.getIndex1());
            }
        });
        model.add("d");
        model.addAll(1, List.of("x", "y"));
        model.set(0, "A");
        model.removeAll(List.of("x", "y"));
        for (java.util.Iterator<String> it = model.iterator(); it.hasNext();)
            if (it.next().equals("b"))
                it.remove();
        // The expected log traces the changes from [a, b, c]. add appends at 3. addAll inserts x
        // and y at 1 and 2, giving [a, x, y, b, c, d]. set replaces index 0. removeAll is expected
        // to report a change over 0-3 and a removal of 4-5 as six items become four. The iterator
        // then removes b at index 1, leaving [A, c, d].
        assertEquals(List.of("added 3-3", "added 1-2", "changed 0-0", "changed 0-3", "removed 4-5", "removed 1-1"), events);
        // The list is read through its own model on the event thread, so it must show the same
        // three items.
        assertEquals(List.of("A", "c", "d"), Gui.edt(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++)
                shown.add(list.getModel().getElementAt(i));
            return shown;
        }));
        model.clear();
        // Clearing the three remaining items is reported as one removal over 0-2.
        assertEquals("removed 0-2", events.get(events.size() - 1));
    }

    @Test
    void tableSourcePanelSyncShowsTheSelectedCellAndWritesEditsBack() throws Exception {
        // Column 1 holds the body text that each sync shows in its panel.
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"1", "first body"}, {"2", "second body"}}, new Object[] {"id", "body"});
        JTable table = Gui.edt(() -> new JTable(model));
        JTextArea area = new JTextArea();
        NetBeansEditorPanel editor = Gui.edt(NetBeansEditorPanel::new);
        // Both syncs share one model. The first, built with true, is expected to write edits from
        // the area back into column 1. The second, built without that argument, is expected only
        // to show the cell.
        new TableSourcePanelSync(table, 1, area, true);
        JTable other = Gui.edt(() -> new JTable(model));
        new TableSourcePanelSync(other, 1, editor);

        Gui.run(() -> table.setRowSelectionInterval(0, 0));
        assertEquals("first body", area.getText());
        Gui.run(() -> area.setText("edited"));
        // Changing the selection is what stores the edit. Row 0 gets "edited" only when row 1 is
        // selected, and the area then shows row 1's body.
        Gui.run(() -> table.setRowSelectionInterval(1, 1));
        assertEquals("second body", area.getText());
        assertEquals("edited", model.getValueAt(0, 1));

        // the read-only sync shows the cell but keeps its edits to itself
        Gui.run(() -> other.setRowSelectionInterval(1, 1));
        assertEquals("second body", editor.getText());
        Gui.run(() -> editor.setText("not kept"));
        Gui.run(() -> other.setRowSelectionInterval(0, 0));
        // The editor now shows row 0's cell, which holds "edited" from the first sync because the
        // tables share the model. Row 1 keeps its body because the editor's text was not written
        // back.
        assertEquals("edited", editor.getText());
        assertEquals("second body", model.getValueAt(1, 1));
    }

    @Test
    void insertCheckBoxAsColumnRendersAndEditsTheFlags() throws Exception {
        // Column 1 holds the Boolean flags that the check box draws and edits.
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a", Boolean.TRUE}, {"b", Boolean.FALSE}}, new Object[] {"name", "on"});
        JTable table = Gui.edt(() -> new JTable(model));
        JCheckBox box = new JCheckBox();
        Gui.run(() -> SwingMisc.insertCheckBoxAsColumn(table, 1, box));

        // one check box draws every cell, ticked as its flag says
        assertTrue(Gui.edt(() -> ((JCheckBox) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).isSelected()));
        assertFalse(Gui.edt(() -> ((JCheckBox) table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1)).isSelected()));
        // insertCheckBoxAsColumn is expected to cap the column at 75 pixels and to make rows at
        // least as tall as the box.
        assertEquals(75, table.getColumnModel().getColumn(1).getMaxWidth());
        assertTrue(table.getRowHeight() >= box.getPreferredSize().height);

        // Editing row 1 must use a DefaultCellEditor built on the very box passed in. Clicking the
        // box ends the edit and stores TRUE in place of FALSE.
        assertTrue(Gui.edt(() -> table.editCellAt(1, 1)));
        assertTrue(((DefaultCellEditor) table.getCellEditor()).getComponent() == box);
        Gui.run(box::doClick);
        assertEquals(Boolean.TRUE, model.getValueAt(1, 1));
    }
}
