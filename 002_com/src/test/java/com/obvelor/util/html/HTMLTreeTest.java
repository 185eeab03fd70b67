/*
 * Opens HTMLTree on a small page written to a temporary file, then checks the tag tree shown in
 * its frame and searchTreeFor over tags, attribute values and text. The expected string shows
 * numbered tag nodes, an Attributes node for each element that has attributes, and text nodes in
 * document order. The last part presses the menu shortcut with F, cancels the search dialog that
 * opens, and asserts that no exception reached the default handler and that nothing was selected.
 */
package com.obvelor.util.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obvelor.util.swing.Gui;
import com.obvelor.util.swing.SimpleSearchDialog;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLTreeTest {

    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    @Test
    void mainShowsTheTagTreeAndSearchFindsATag(@TempDir Path dir) throws Exception {
        Path page = Files.writeString(dir.resolve("page.html"),
                "<html><body bgcolor=white>Hello <a href=\"/x\">Go <b>on</b></a><br></body></html>");
        // main runs on the event thread. Its first argument is the file, and its second becomes
        // the frame title used to find the window.
        Gui.run(() -> HTMLTree.main(new String[] {page.toString(), "page"}));
        HTMLTree ht = (HTMLTree) Gui.window(JFrame.class, f -> "page".equals(f.getTitle())).getContentPane();
        JTree tree = ht.getTree();
        HTMLTree.HTMLTreeNode root = (HTMLTree.HTMLTreeNode) tree.getModel().getRoot();
        // BODY, A, B and BR carry the numbers 2 to 5 in document order, and each element's
        // attributes hang under their own Attributes node before its content.
        assertEquals("HTML(BODY 2(Attributes(bgcolor=white), Hello, A 3(Attributes(href=/x), Go, B 4(on)), BR 5))",
                Gui.labels((TreeNode) root));

        HTMLTree.HTMLTreeNode hit = ht.searchTreeFor(root, "A", false);
        assertEquals("A 3", hit.toString());
        // Starting from the A node, the search reaches that tag's attribute node and also the text
        // inside its nested B.
        assertEquals("href=/x", ht.searchTreeFor(hit, "/x", false).toString());
        assertEquals("on", ht.searchTreeFor(hit, "on", false).toString());
        // With the flag set to true, a term found nowhere gives null.
        assertNull(ht.searchTreeFor(hit, "nowhere", true));

        // menu shortcut + F asks for the text; cancelling that dialog searches nothing and throws nothing
        List<Throwable> thrown = new ArrayList<>();
        // The default handler is swapped so that an exception thrown on the event thread by the
        // key handling is recorded instead of lost. The old handler is restored in finally.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            int ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
            // The key event is dispatched through invokeLater so the test thread stays free to
            // find and cancel the dialog that the key opens.
            SwingUtilities.invokeLater(() -> tree.dispatchEvent(
                    new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), ctrl, KeyEvent.VK_F, 'f')));
            Gui.click(Gui.window(SimpleSearchDialog.class, d -> true).getCancelb());
            // An empty Gui.run lets the work queued after the cancel run before thrown and the
            // selection are checked.
            Gui.run(() -> { });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(List.of(), thrown);
        assertNull(tree.getSelectionPath());
    }
}
