/*
 * Runs the main methods of several small utilities with System.out captured and checks the printed
 * text. Some tests also call the same classes directly to pin down single results.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.html.HTMLHelp;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The small programs of com.obvelor.util, each run through its main as the README starts it. */
class ProgramsTest {

    /**
     * Unlike Runnable, run may throw checked exceptions, so main methods can be passed straight
     * in.
     */
    interface Main {
        void run() throws Exception;
    }

    /**
     * Output is captured as UTF-8, System.out is restored in finally, and platform line separators
     * become "\n" so the expected text is the same on every system.
     */
    static String out(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8").replace(System.lineSeparator(), "\n");
    }

    @Test
    void exceptionUtilsPrintsEachCauseAfterItsOuterException() throws Exception {
        String s = out(() -> ExceptionUtils.main(new String[0]));
        // Output starts with the outer exception's message and then its type.
        assertTrue(s.startsWith("baz\njava.lang.Exception: baz\n"), s);
        int bar = s.indexOf("Caused by: bar\njava.lang.RuntimeException: bar\n");
        int foo = s.indexOf("Caused by: foo\njava.lang.IllegalArgumentException: foo\n");
        // Each cause follows "Caused by:" and comes after the exception that wraps it: bar before
        // foo.
        assertTrue(bar > 0 && foo > bar, s);
        assertEquals("", ExceptionUtils.exceptionToString(null));
    }

    @Test
    void dbxferAndMStringStart() throws Exception {
        // DBXFer prints exactly one line, the resource string under that key.
        assertEquals(ModuleITKOUtils.resources.get("autogen.util.DBXFer.str.0") + "\n",
                out(() -> DBXFer.main(new String[] {"ignored"})));
        assertEquals("", out(() -> MString.main(new String[0])));
        MString m = new MString("Hello");
        // indexOfIgnoreCase finds "ll" at 2, while the case-sensitive indexOf finds nothing.
        assertEquals(2, m.indexOfIgnoreCase("LL"));
        assertEquals(-1, m.indexOf("LL"));
    }

    @Test
    void mStringConcatenatesSearchesComparesAndCopies() {
        MString m = new MString("");
        assertEquals("", m.toString());
        m.concat("Hello, ");
        m.concat(new MString("world"));
        assertEquals("Hello, world", m.toString());
        // In "Hello, world" the last 'l' is at index 10.
        assertEquals(10, m.lastIndexOf('l'));
        assertEquals(-1, m.lastIndexOf('z'));
        // The strings first differ at index 3, 'l' against 'p'; the result is -1, not the
        // character difference of -4.
        assertEquals(-1, m.compareTo(new MString("Help")));
        assertEquals(1, new MString("Help").compareTo(m));
        assertTrue(new MString("Hel").compareTo("Help") < 0);
        // The second constructor argument affects neither equality nor the hash.
        assertEquals(new MString("ab"), new MString("ab", 16));
        assertEquals(new MString("ab").hashCode(), new MString("ab", 16).hashCode());
        char[] chars = new char[5];
        // Copies the characters from index 7 up to 12, exclusive, which is "world".
        m.getChars(7, 12, chars, 0);
        assertEquals("world", new String(chars));
        byte[] bytes = new byte[5];
        m.getBytes(0, 5, bytes, 0);
        assertEquals("Hello", new String(bytes, StandardCharsets.US_ASCII));
    }

    @Test
    void objectPoolHandsOutMadeObjectsThenMakesMore() throws Exception {
        String[] lines = out(() -> ObjectPool.main(new String[0])).split("\n");
        // 10 made up front, the first line of the pool, then 100 checked out (90 of them newly made)
        assertEquals("0", lines[11]);
        // "99" is third from the end, so two lines follow the last object checked out.
        assertEquals("99", lines[lines.length - 3]);
        assertEquals(10 + 1 + 100 + 90 + 2, lines.length);
    }

    @Test
    void htmlHelpDecodesEachSampleThreeWays() throws Exception {
        String s = out(() -> HTMLHelp.main(new String[0]));
        // Each output line holds the input followed by three tab-separated results.
        assertTrue(s.contains("cron%27s+Disease\tcron&#39s Disease\tcron\tcron''s Disease\n"), s);
        assertTrue(s.contains("cron%27s Di%20se%41se%27\tcron&#39sDi&#32se&#65se&#39\tcron\tcron''sDi seAse''\n"), s);
        // escapes are hexadecimal, in either case
        assertEquals("a&#47b", HTMLHelp.decodeFormValue("a%2Fb"));
        // Lowercase "%2c" decodes to a comma and "+" to a space.
        assertEquals("Ann, Lee", HTMLHelp.makeFormValueSQLFriendly("Ann%2c+Lee"));
    }

}
