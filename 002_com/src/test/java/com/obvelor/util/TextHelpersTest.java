/*
 * Exercises the text helpers against exact expected strings. Durations with a unit letter and a
 * sign are converted to and from milliseconds or seconds. Charset names resolve with a fallback,
 * and download file names become an HTTP filename attribute chosen by user agent. Passwords are
 * masked in logged system properties, and byte arrays are shown as a hex dump of sixteen bytes a
 * line. The charset test sets a system property and loads EncodingUtils again in a class loader of
 * its own, then clears the property so later tests see the default.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Text in and out: StrDateUtils, EncodingUtils, LogUtilities and DebugSupportUtils.toHexDump. */
class TextHelpersTest {

    @Test
    void durationsParseWithTheirUnitAndSign() {
        // Two minutes are 2 x 60000 = 120000 ms, and the leading minus keeps its sign.
        assertEquals(-120000L, StrDateUtils.stringToMillis("-2m"));
        // Surrounding spaces are ignored and an upper-case W is read as weeks: 7 x 86400 = 604800
        // seconds.
        assertEquals(604800L, StrDateUtils.stringToSeconds(" 1W "));
        // 7200000 ms is a whole number of hours, so it is written as 2h.
        assertEquals("2h", StrDateUtils.millisToString(7200000));
        // 1500 ms is not a whole number of seconds, so it stays in milliseconds with the suffix t,
        // and the next line parses that suffix back to 1500. Likewise 90 seconds is not a whole
        // number of minutes and stays 90s.
        assertEquals("1500t", StrDateUtils.millisToString(1500));
        assertEquals(1500L, StrDateUtils.stringToMillis("1500t"));
        assertEquals("90s", StrDateUtils.secondsToString(90));
        // An unknown unit letter gives null from stringToMillis, while getNumSecs returns 0 for
        // text with no number.
        assertNull(StrDateUtils.stringToMillis("2x"));
        assertEquals(0L, StrDateUtils.getNumSecs("abc"));
        // With the flags as passed, a negative duration and a bare 0 are rejected, and an empty
        // string passes when all three flags are false.
        assertFalse(StrDateUtils.numValid("-1s", true, false, true));
        assertFalse(StrDateUtils.numValid("0", true, true, false));
        assertTrue(StrDateUtils.numValid("", false, false, false));
    }

    @Test
    void charsetsFallBackAndDownloadNamesAreEncodedPerBrowser() throws Exception {
        // The lower-case name is matched to ISO-8859-1. An unknown name falls back to UTF-8 rather
        // than throwing, and the two-argument form returns the given fallback for null.
        assertEquals(StandardCharsets.ISO_8859_1, EncodingUtils.safeCharsetValue("iso-8859-1"));
        assertEquals(StandardCharsets.UTF_8, EncodingUtils.safeCharsetValue("no such charset"));
        assertEquals(StandardCharsets.US_ASCII, EncodingUtils.safeCharsetValue(null, StandardCharsets.US_ASCII));

        // the property sets the default charset when the class loads (here in a loader of its own)
        List<URL> path = new ArrayList<>();
        // Each class path entry is turned into a URL for a new loader whose parent is the platform
        // loader. EncodingUtils is therefore loaded afresh and its static initializer runs with
        // the property set, while the copy already loaded keeps its value.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            path.add(new File(entry).toURI().toURL());
        System.setProperty(EncodingUtils.DEFAULT_CHARSET_PROPERTY_NAME, "ISO-8859-1");
        try (URLClassLoader fresh = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            // The field is read by reflection because the freshly loaded class is a different
            // Class object from the one this test was compiled against.
            assertEquals(StandardCharsets.ISO_8859_1, fresh.loadClass(EncodingUtils.class.getName()).getField("DEFAULT_CHARSET").get(null));
        } finally {
            // Cleared in finally so the property cannot leak into other tests in the same JVM.
            System.clearProperty(EncodingUtils.DEFAULT_CHARSET_PROPERTY_NAME);
        }

        // A current desktop browser's user agent string.
        String firefox = "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0";
        // With a non-ASCII character the name becomes an extended value: its UTF-8 bytes are
        // percent-encoded in lower-case hex, so é becomes %c3%a9 and the space %20.
        assertEquals("filename*=UTF-8''a%20b%c3%a9.txt", EncodingUtils.getFileNameAsHTTPAttr(firefox, "a b\u00e9.txt"));
        // A plain ASCII name with nothing to escape stays a simple filename attribute.
        assertEquals("filename=ab.txt", EncodingUtils.getFileNameAsHTTPAttr(firefox, "ab.txt"));
        // The percent sign itself becomes %25, so the encoded value decodes back without
        // ambiguity.
        assertEquals("filename*=UTF-8''100%25%20%c3%a9.txt", EncodingUtils.getFileNameAsHTTPAttr(firefox, "100% \u00e9.txt"));
        // The older compatible agent gets the plain attribute with percent escapes, and a null
        // agent gets the name unchanged.
        assertEquals("filename=a%20b.txt", EncodingUtils.getFileNameAsHTTPAttr("Mozilla/4.0 (compatible; MSIE 8.0)", "a b.txt"));
        assertEquals("filename=a b.txt", EncodingUtils.getFileNameAsHTTPAttr(null, "a b.txt"));
    }

    @Test
    void passwordsAreMaskedBeforeTheyAreLogged() {
        // sun.java.command holds the JVM's launch command. The values after -p and after
        // -password= become ten asterisks whatever their length, and other arguments such as -x
        // are kept.
        Map<String, String> props = new HashMap<>();
        props.put("sun.java.command", "Main -p se-cret -password=hid-den -x");
        props.put("db.pw", "pw");
        props.put("java.class.path", "a.jar");
        assertEquals("Command: Main -p ********** -password=********** -x", LogUtilities.logSunJavaCommand(props));
        // Logging the command also removes its key from the map.
        assertFalse(props.containsKey("sun.java.command"));

        // Afterwards only db.pw remains, its value replaced by PASSWORD_PROP_SUBSTITUSION. So
        // logJavaClassPath removed the class path entry, and the named encrypted property was
        // masked in place.
        LogUtilities.logEncryptedProperties(props, Collections.singleton("db.pw"));
        LogUtilities.logJavaClassPath(props);
        assertEquals(Collections.singletonMap("db.pw", LogUtilities.PASSWORD_PROP_SUBSTITUSION), props);

        props.put("sun.java.command", "Main -x");
        // With no password option the command comes back bare, without the Command: prefix of the
        // first call.
        assertEquals("Main -x", LogUtilities.logSunJavaCommand(props));
    }

    @Test
    void hexDumpShowsSixteenBytesALine() {
        // Each line, the first included, starts with the platform line separator, so the dump
        // begins on a fresh line.
        String nl = System.lineSeparator();
        String rule = "-----+-------------------------------------+------------------+";
        // Eighteen bytes give one full row of 16 and a row of 2. CR and LF show as dots in the
        // text column, the short row is padded so the columns line up, and offsets are four hex
        // digits, 0010 being byte 16.
        assertEquals(nl + rule
                + nl + "     |  0 1 2 3  4 5 6 7  8 9 A B  C D E F | 0123456789ABCDEF |"
                + nl + "0000 | 48656C6C 6F2C2077 6F726C64 210D0A30 | Hello, world!..0 |"
                + nl + "0010 | 3132                                | 12               |"
                + nl + rule, DebugSupportUtils.toHexDump("Hello, world!\r\n0123".getBytes(StandardCharsets.US_ASCII), 18));
        // Zero bytes print as 00, and the row holding byte 32 is labelled 0020 in hex.
        assertTrue(DebugSupportUtils.toHexDump(new byte[40], 40, 32).contains(
                nl + "0020 | 00000000 00000000"));
        // An empty array yields just <> instead of a table, even with a length of 5.
        assertEquals("<>", DebugSupportUtils.toHexDump(new byte[0], 5));
    }
}
