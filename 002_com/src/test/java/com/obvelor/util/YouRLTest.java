/*
 * Checks YouRL, which splits a URL string into protocol, user info, host, port, path with its
 * semicolon parameters, query and fragment. Those parts can be changed and rebuilt by toString,
 * relative references replace the parts they name, and a YouRL is written to XML and read back.
 * The last two tests cover HtmlUtils, which encodes only parameter values within a URL and removes
 * anchor tags.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class YouRLTest {

    @Test
    void parsesAndAppliesParameterLists() {
        // The port stays a string, and the ;x=1 parameter stays part of the path.
        YouRL u = new YouRL("http://u:p@h:8080/a;x=1/b?q=1#r");
        assertEquals("http", u.getProtocol());
        assertEquals("u:p", u.getUserInfo());
        assertEquals("h", u.getHost());
        assertEquals("8080", u.getPort());
        assertEquals("/a;x=1/b", u.getPath());
        assertEquals("q=1", u.getQuery());
        assertEquals("r", u.getRef());
        // With nothing after the port, the port must still be split off from the host and the user
        // info.
        YouRL bare = new YouRL("https://carol:pw@db.example.org:8443"); // no path after the port
        assertEquals("carol:pw", bare.getUserInfo());
        assertEquals("db.example.org", bare.getHost());
        assertEquals("8443", bare.getPort());

        // Each list is taken from the URL, changed, and put back with its apply method. The added
        // query value joins with &, and the path parameter is appended after the existing path as
        // ;y=2.
        ParameterList query = u.getQueryParameterList();
        query.addParameter(new Parameter("s", "2"));
        u.applyQueryParameterList(query);
        ParameterList path = u.getPathParameterList();
        // A path parameter value runs to the end of the path, so x is 1/b, slash included, not 1.
        assertEquals("1/b", path.get("x"));
        path.addParameter(new Parameter("y", "2"));
        u.applyPathParameterList(path);
        assertEquals("http://u:p@h:8080/a;x=1/b;y=2?q=1&s=2#r", u.toString());
    }

    @Test
    void relativePartsReplaceWhatTheyName() {
        YouRL u = new YouRL("http://h/a/b.html?q=1");
        // A bare file name replaces only the last path segment and drops the old query. A leading
        // slash replaces the whole file part, and a leading // replaces host and port while the
        // protocol stays.
        u.applyPartOrWholeURL("c.html");
        assertEquals("/a/c.html", u.getPath());
        assertNull(u.getQuery());
        u.applyPartOrWholeURL("/d?z=1");
        assertEquals("/d?z=1", u.getFile());
        u.applyPartOrWholeURL("//other:81/e");
        assertEquals("http://other:81/e", u.toString());
    }

    @Test
    void fragmentsEndTheirPartAndShortSpecsParse() {
        // A # ends the host, the port and the path, so a ? after it belongs to the fragment.
        assertEquals("h", new YouRL("http://h#top").getHost());
        assertEquals("8080", new YouRL("http://h:8080#top").getPort());
        assertEquals("/p", new YouRL("http://h/p#a?b").getPath());
        // A scheme-like text with nothing after the colon must not throw.
        assertDoesNotThrow(() -> new YouRL("host:"));
        YouRL u = new YouRL("http://h/b.html");
        // With a one-segment path, a relative name replaces that segment under the root.
        u.applyPartOrWholeURL("c.html");
        assertEquals("/c.html", u.getPath());
    }

    @Test
    void xmlRoundTrip() throws Exception {
        YouRL u = new YouRL("https://me:secret@h:8443/p?q=1#top");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        u.writeXML(pw);
        pw.flush();
        // Parsed with the plain JDK DOM builder. Equality and the password show that user info
        // survives the round trip.
        YouRL back = YouRL.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        assertEquals(u, back);
        assertEquals("secret", back.getPassword());
    }

    @Test
    void encodeDecodeURLStringConvertsParameterValuesOnly() {
        String url = "http://h/p;n=a b?q=x y&r={{v}}&flag";
        // Values after = in path and query parameters are form-encoded, spaces becoming +, while
        // {{v}} and the valueless flag are left alone. Decoding restores the original string
        // exactly.
        String encoded = HtmlUtils.encodeDecodeURLString(url, HtmlUtils.ENCODE);
        assertEquals("http://h/p;n=a+b?q=x+y&r={{v}}&flag", encoded);
        assertEquals(url, HtmlUtils.encodeDecodeURLString(encoded, HtmlUtils.DECODE));
    }

    @Test
    void removeHrefsStripsAnchorsInAnyCaseAndLeavesOtherTags() {
        // Anchors are removed in either letter case with their text kept, while abbr, though it
        // starts with a, is left intact.
        assertEquals("1 2 <abbr>t</abbr>", HtmlUtils.removeHrefs("<a href=\"x\">1</a> <A HREF=\"y\">2</A> <abbr>t</abbr>"));
    }
}
