/*
 * Checks how ParameterList splits "&"-separated key=value text, looks terms up by key and by
 * index, and writes them back. The later tests cover protected regions and other separators, an
 * XML round trip through Parameter with a nested list, renaming by UniqueKeysParameterList, and
 * the size budget of LruCache.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ParameterListTest {

    @Test
    void textIsReadByKeyAndIndexAndWrittenBack() {
        // The trailing "&" adds no term, "flag" without "=" is a bare key, and only the first "="
        // splits "c", which gives "x=y"; that makes four terms.
        ParameterList pl = new ParameterList("a=1&b=2&flag&c=x=y&");
        assertEquals(4, pl.size());
        assertEquals("a", pl.get(0).getKey());
        assertEquals("2", pl.get("b"));
        assertEquals("x=y", pl.get("c"));
        assertTrue(pl.get(2).isSingle());
        assertNull(pl.get("z"));
        // Written back in the same order, without the trailing "&".
        assertEquals("a=1&b=2&flag&c=x=y", pl.toEncodedArgumentString());
        assertEquals(0, new ParameterList("").size());
        // Null text writes back as null, while empty text gives an empty list.
        assertNull(new ParameterList((String) null).toEncodedArgumentString());
    }

    @Test
    void protectedRegionsAndOtherDelimitersKeepTermsWhole() {
        // "{{|}}" names the opening and closing markers; text between them is not split on "&" or
        // "=", and the markers stay in the value.
        ParameterList q = new ParameterList("q={{a&b=c}}&r=1", "{{|}}");
        assertEquals(2, q.size());
        assertEquals("{{a&b=c}}", q.get("q"));
        // The third argument makes ";" the separator, so the "&" in y's value is plain text.
        ParameterList path = new ParameterList("x=1;y=a&b", null, ";");
        assertEquals("a&b", path.get("y"));
        assertEquals("x=1;y=a&b", path.toEncodedArgumentString());
    }

    @Test
    void xmlRoundTripThroughParameterKeepsNestedList() throws Exception {
        ParameterList headers = new ParameterList("h1=v1&h2=v<2>");
        // From the checks below, the arguments are name, key and value, followed by a nested list
        // that comes back as the type.
        Parameter part = new Parameter("the part", "part", "body & more", headers);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        part.writeXML(pw, 0);
        pw.flush();
        // A standard DOM parser accepting the output shows that the "&" and "<" in values were
        // escaped.
        Element el = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.UTF_8))).getDocumentElement();

        Parameter back = new Parameter(el);
        assertEquals("part", back.getKey());
        assertEquals("body & more", back.getValue());
        assertEquals("the part", back.getName());
        ParameterList type = (ParameterList) back.getType();
        assertArrayEquals(new String[] {"h1", "h2"}, type.getKeyArray());
        assertEquals("v<2>", type.get("h2"));
    }

    @Test
    void uniqueKeysListRenamesDuplicates() {
        ParameterList source = new ParameterList("k=1&k=2&k=3");
        UniqueKeysParameterList u = new UniqueKeysParameterList(source);
        // Keys after the insert: the original three become "k", "k_1" and "k_2" in order, and the
        // inserted "k" becomes "k_3" even though it sits first.
        u.addParameter(0, new Parameter("k", "4"));
        assertArrayEquals(new String[] {"k_3", "k", "k_1", "k_2"}, u.getKeyArray());
        assertEquals("3", u.get("k_2"));
        // Building the unique list drains the source list.
        assertEquals(0, source.size());
    }

    @Test
    void lruCacheRefusesAListHeavierThanItsBudget() {
        LruCache<String, Object> cache = new LruCache<String, Object>(4);
        ParameterList heavy = new ParameterList();
        // Both entries fit any limit that merely counts entries, so dropping the heavy one shows
        // the cache weighs entries by size.
        heavy.addParameter(new Parameter("body", new String(new char[2097152])));
        cache.put("heavy", heavy);
        cache.put("light", new ParameterList("a=1"));
        assertFalse(cache.containsKey("heavy"));
        assertTrue(cache.containsKey("light"));
    }
}
