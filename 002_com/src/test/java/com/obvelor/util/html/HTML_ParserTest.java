/*
 * Tests HTML_Parser by loading HTML strings and comparing the resulting node tree, written by
 * shape as nested tag names, with the expected structure. The cases cover a doctype and a comment,
 * quoted attributes containing >, text gathered per tag, li and p closed by their next sibling,
 * script content containing <, and a second load replacing the earlier page.
 */
package com.obvelor.util.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class HTML_ParserTest {

    static HTML_Node child(HTML_Node n, int i) {
        return (HTML_Node) n.getChildren().elementAt(i);
    }

    /**
     * Renders a node as its tag name followed by its children in parentheses, separated by spaces.
     * A leaf gives only its name.
     */
    static String shape(HTML_Node n) {
        StringBuilder sb = new StringBuilder(n.getContent().getName());
        Vector c = n.getChildren();
        if (!c.isEmpty()) {
            sb.append('(');
            for (int i = 0; i < c.size(); i++) {
                sb.append(i > 0 ? " " : "").append(shape((HTML_Node) c.elementAt(i)));
            }
            sb.append(')');
        }
        return sb.toString();
    }

    @Test
    void nestsTagsKeepsAttributesAndText() {
        HTML_Parser p = new HTML_Parser();
        p.load("<!DOCTYPE html><html lang=en><!-- x > y --><body class=\"a > b\">Hi <b>there</b>  you<br/>"
                + "<ul><li>one<li>two</ul><p>x<p>y<script>if (a<b) {}</script></body></html>");
        HTML_Node root = p.getCurrentNode();
        // Each li or p is closed by the next one, so each pair appears as siblings and SCRIPT
        // nests in the second P. The doctype and the comment leave no node.
        assertEquals("HTML(BODY(B BR UL(LI LI) P P(SCRIPT)))", shape(root));
        assertEquals("en", p.getCurrentTag().getAttributes().get("lang"));
        HTML_Tag body = child(root, 0).getContent();
        assertEquals("a > b", body.getAttributes().get("class"));
        // Only text directly inside body is gathered, not that of its children, and the
        // surrounding spaces collapse: "Hi " and "  you" give "Hi you".
        assertEquals("Hi you", body.getChildText().toString());
        assertEquals("there", child(child(root, 0), 0).getContent().getChildText().toString());
        assertEquals("if (a<b) {}", child(child(child(root, 0), 4), 0).getContent().getChildText().toString());
        assertEquals("2", body.number);
        assertEquals(15, p.count());
    }

    @Test
    void loadingAgainReplacesThePage() {
        HTML_Parser p = new HTML_Parser();
        p.load("<p>a</p><p>b</p>");
        // Without an html tag the parser still makes an HTML root for the two P nodes.
        assertEquals("HTML(P P)", shape(p.getCurrentNode()));
        p.load("text only");
        // A page with no tags counts 0, yet the HTML root still exists and holds the text.
        assertEquals(0, p.count());
        assertEquals("HTML", shape(p.getCurrentNode()));
        assertEquals("text only", p.getCurrentTag().getChildText().toString());
        // The stray </b> does not close the open i, so the text after it joins the i's text as "x
        // y", and the root keeps no text of its own, giving null.
        p.load("<i>x</b>y");
        assertEquals("HTML(I)", shape(p.getCurrentNode()));
        assertEquals("x y", child(p.getCurrentNode(), 0).getContent().getChildText().toString());
        assertNull(p.getCurrentTag().getChildText());
    }
}
