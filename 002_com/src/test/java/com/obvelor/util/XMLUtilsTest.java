/*
 * Round-trips data through XML text with the project's helpers. A CounterInfo is checked so that
 * its password never appears in readable form. An XMLTableModel must keep its column names and
 * cell texts through escaping, and a DOM element is written by XMLUtils.toXML. Each test writes
 * into a StringWriter, reads the text back through the parse helper and compares with the original
 * values.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obvelor.util.win32.wperfmon.CounterInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XMLUtilsTest {

    private static Element parse(String xml) throws Exception {
        // Every test reads back through here and gets the root element, so each write must form
        // one well-formed document.
        return XMLUtils.openXMLDocFromStrBuffer(xml).getDocumentElement();
    }

    @Test
    void secretIsStoredOutOfPlainSightAndReadBack() throws Exception {
        CounterInfo ci = new CounterInfo();
        // Both values hold characters that must be escaped in XML, such as &, < and >, and the
        // password also holds a non-ASCII ö.
        ci.setUserName("bob & co");
        ci.setPassword("p&ss<w\u00f6rd>");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("<r>");
        ci.writeXML(pw);
        pw.println("</r>");
        pw.flush();
        // The password text must not appear in the output, and the XML itself is the failure
        // message, so a failure shows what was written.
        assertFalse(sw.toString().contains("w\u00f6rd"), sw.toString());

        // Reading back has to undo both the escaping and whatever hides the password.
        CounterInfo back = new CounterInfo(parse(sw.toString()));
        assertEquals("p&ss<w\u00f6rd>", back.getPassword());
        assertEquals("bob & co", back.getUserName());
    }

    @Test
    void plainSecretOfAnOlderFileIsStillRead() throws Exception {
        // A plain Password child with no encrypted Password_enc is still accepted.
        assertEquals("old", new CounterInfo(parse("<r><PerfmonCounter><Password>old</Password></PerfmonCounter></r>")).getPassword());
        // an empty secret is still there as an element: "" rather than null
        Element e = parse("<r><Password_enc></Password_enc></r>");
        // The encrypted tag name comes first and the plain one second. An empty Password_enc gives
        // an empty string, while with neither Other_enc nor Other present the result is null.
        assertEquals("", XMLUtils.findEncryptedChildGetItsText(e, "Password_enc", "Password"));
        assertEquals(null, XMLUtils.findEncryptedChildGetItsText(e, "Other_enc", "Other"));
    }

    @Test
    void tableIsFoundBelowItsParentAndKeepsItsText() throws Exception {
        List<Object> cols = new ArrayList<>(Arrays.asList("a<b", "x & y"));
        List<Object> rows = new ArrayList<>();
        // A null cell is written and read back as an empty string.
        rows.add(new ArrayList<>(Arrays.asList("1", null)));
        // The spaces around sp survive the round trip, so cell text is not trimmed.
        rows.add(new ArrayList<>(Arrays.asList(" sp ", "\u00e9")));
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The table sits two levels down under doc and wrap, so the reading constructor must
        // search below the root.
        pw.println("<doc><wrap>");
        new XMLTableModel(cols, rows).writeTable(pw);
        pw.println("</wrap></doc>");
        pw.flush();

        XMLTableModel back = new XMLTableModel(parse(sw.toString()));
        assertEquals(cols, back.getColumnNames());
        assertEquals(Arrays.asList(Arrays.asList("1", ""), Arrays.asList(" sp ", "\u00e9")), back.getRowData());
    }

    @Test
    void elementTextParsesBackToTheSameElement() throws Exception {
        Element e = parse("<a x=\"1\"><b>t&amp;u</b><c/></a>");
        // Passing false, the element is written, parsed again and written once more. Identical
        // text both times shows the output is stable and that &amp; comes back as t&u.
        String text = XMLUtils.toXML(e, false);
        Element back = parse(text);
        assertEquals("t&u", XMLUtils.findChildGetItsText(back, "b"));
        assertEquals(text, XMLUtils.toXML(back, false));
    }

    @Test
    void aTableViewFollowsTheModelAndShortRowsAreWrittenWithEmptyCells() throws Exception {
        XMLTableModel model = new XMLTableModel();
        // The view exists before any data, so its column count becoming 2 shows that readTable
        // tells listeners the table structure changed.
        JTable view = new JTable(model);
        // The only row has one td for two columns.
        model.readTable(parse("<doc><table><col>a</col><col>b</col><tr><td>1</td></tr></table></doc>"));
        assertEquals(2, view.getColumnCount());

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The short row is written with an empty second cell, so reading it back gives 1 and an
        // empty string.
        model.writeTable(pw);
        pw.flush();
        assertEquals(Arrays.asList(Arrays.asList("1", "")), new XMLTableModel(parse(sw.toString())).getRowData());

        // Removing a column must notify the view the same way, leaving b as its only column.
        model.removeColumn(0);
        assertEquals(1, view.getColumnCount());
        assertEquals("b", view.getColumnName(0));
    }
}
