/*
 * Runs DOMTree's main on a small XML file written to a temporary folder and checks the tree it
 * shows. The expected labels show attributes, text and CDATA as child nodes, with no node for the
 * comment. The test then calls searchTreeFor with different flag settings, including a search that
 * starts from a found node and wraps past the last row.
 */
package com.obvelor.util.xmltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obvelor.util.swing.Gui;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

class DOMTreeTest {

    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    @Test
    void mainShowsElementsAttributesTextAndCdataAndSearchFindsANode(@TempDir Path dir) throws Exception {
        Path xml = Files.writeString(dir.resolve("t.xml"),
                "<order id='7'><!-- c --><item qty='2'> Tea </item><note><![CDATA[a < b]]></note></order>");
        // main opens its own frame, which is then found by its title.
        Gui.run(() -> DOMTree.main(new String[] {xml.toString()}));
        JFrame frame = Gui.window(JFrame.class, f -> "Test XMLTree".equals(f.getTitle()));
        DOMTree dt = Gui.find(frame, DOMTree.class, t -> true);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) dt.getModel().getRoot();
        // The expected string has no node for the comment and shows the item's text without its
        // surrounding spaces.
        assertEquals("(order(id=\"7\", item(qty=\"2\", Tea), note(a < b)))", Gui.labels(root));

        DefaultMutableTreeNode hit = dt.searchTreeFor(root, "A <", false, true);
        assertEquals(Node.CDATA_SECTION_NODE, dt.getNode(hit).getNodeType());
        assertEquals("qty=\"2\"", dt.searchTreeFor(root, "QTY", false, false).toString());
        // With the first flag set, the upper-case QTY finds nothing, although the call above
        // without it matched qty.
        assertNull(dt.searchTreeFor(root, "QTY", true, true));
        // past the last row the search wraps to the top
        assertEquals("item", dt.getNode(dt.searchTreeFor(hit, "item", true, true)).getNodeName());
    }
}
