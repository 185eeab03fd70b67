/*
 * Reads XML as a stream without building a tree, and checks the results. XMLProlog parses the
 * declaration at the start of a string. DocumentParser passes each element to a Context, whose
 * getNextContext picks the context for that element. XMLSAXSupport counts tags or finds one within
 * a depth. The forwarding test shows a context handing control to another at a matching element,
 * stopParsing ending a parse without error, and a missing required attribute failing with its line
 * number.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.documentparser.ChildTextContext;
import com.obvelor.util.documentparser.ForwardingContext;
import com.obvelor.util.documentparser.TextContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/** Reading XML without building a tree: XMLProlog, DocumentParser with its contexts, XMLSAXSupport. */
class XmlReadingTest {

    /**
     * Wraps text as UTF-8 bytes for the InputStream overloads; other calls pass the string itself.
     */
    private static InputStream in(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void prologIsParsedAndWrittenBack() {
        // Leading spaces and both single and double quotes are accepted. toString writes double
        // quotes and a space before ?>, and leaves out the absent standalone.
        XMLProlog p = XMLProlog.parse("  <?xml version='1.0' encoding=\"UTF-8\"?><a/>");
        assertEquals("1.0", p.getVersion());
        assertEquals("UTF-8", p.getEncoding());
        assertNull(p.getStandalone());
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", p.toString());
        // No declaration gives null, and so does an unquoted version value.
        assertNull(XMLProlog.parse("<a/>"));
        assertNull(XMLProlog.parse("<?xml version=1.0?>"));
    }

    @Test
    void childTextContextCollectsTextsOfItsTagsAtAnyDepth() throws Exception {
        ChildTextContext texts = new ChildTextContext(new String[] {"a", "b"});
        // Texts are gathered in document order. The a nested under x counts too, and the empty b
        // gives an empty string rather than being skipped.
        new DocumentParser().parse("<r><a>1</a><x><a>2</a></x><b>3</b><b/></r>", texts);
        assertEquals(Arrays.asList("1", "2"), texts.getTexts("a"));
        assertEquals(Arrays.asList("3", ""), texts.getTexts("b"));
    }

    @Test
    void forwardingContextHandsOverAtTheMatchingElementAndStopParsingEndsQuietly() throws Exception {
        List<String> seen = new ArrayList<>();
        DocumentParser.Context collect = new DocumentParser.Context() {
            @Override
            protected DocumentParser.Context getNextContext(String name, Attributes attributes) {
                // Every element handed here is answered with an IgnoreContext, so the z inside the
                // first i never reaches this method.
                seen.add(name + "=" + getRequiredAttr(name, attributes, "v"));
                if (seen.size() == 2) {
                    // After the second element stopParsing ends the parse, so i=3 is never
                    // recorded and parse returns normally.
                    stopParsing();
                }
                return new DocumentParser.IgnoreContext();
            }
        };
        String xml = "<r><s kind='a'><i v='no'/></s><s kind='b'><i v='1'><z/></i><i v='2'/><i v='3'/></s></r>";
        // Only an s whose kind is b is forwarded, so the i with v=no under the first s is never
        // seen.
        new DocumentParser().parse(in(xml), new ForwardingContext("s", Collections.singletonMap("kind", "b"), collect));
        assertEquals(Arrays.asList("i=1", "i=2"), seen);

        SAXParseException e = assertThrows(SAXParseException.class, () -> new DocumentParser().parse(
                "<r><s kind='b'>\n<i/></s></r>", new ForwardingContext("s", null, collect)));
        assertTrue(e.getMessage().contains("Line 2"), e.getMessage());
        // With a TextContext for t, the child element u makes the parse fail.
        assertThrows(SAXParseException.class, () -> new DocumentParser().parse("<r><t><u/></t></r>",
                new ForwardingContext("t", null, new TextContext())));
    }

    @Test
    void saxSupportCountsAndFindsTagsWithinADepth() throws Exception {
        XMLSAXSupport sax = new XMLSAXSupport();
        // countTags counts b at every depth: one directly under a and one under c.
        assertEquals(2, sax.countTags(in("<a><b/><c><b/></c></a>"), "b"));
        // Depth 1 covers only the root, so a is found and b, one level deeper, is not; depth 2
        // reaches b.
        assertTrue(sax.containsTag(in("<a><b/></a>"), "a", 1));
        assertFalse(sax.containsTag(in("<a><b/></a>"), "b", 1));
        // stops at the first find, so a broken rest is never read
        assertTrue(sax.containsTag(in("<a><b/><broken</a>"), "b", 2));
    }
}
