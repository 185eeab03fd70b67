/*
 * Checks that ITKOLoggingOutputStream, wrapped in a PrintStream and installed as System.out, does
 * two things with each write. It turns every finished line into one log message at the given
 * level. It also passes the raw bytes on unchanged to the chained stream. A log4j appender
 * captures the log side and a byte buffer captures the chained side.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class ITKOLoggingOutputStreamTest {

    /** Installed as System.out, each printed line becomes one log message, and the text still reaches the chained stream. */
    @Test
    void logsEachLinePrintedToSystemOut() {
        StringWriter log = new StringWriter();
        // The "%p %m%n" layout puts the level and the message on one line. This only sees the
        // messages if LogFactory.getLog("stdout") reaches this same log4j logger.
        Logger.getLogger("stdout").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), log));
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(new ITKOLoggingOutputStream(LogFactory.getLog("stdout"), Level.INFO,
            new PrintStream(console, true)), true));
        try {
            System.out.println("one");
            System.out.print("two\r\nthree\n");
            System.out.println(4);
            System.out.flush();
        } finally {
            // Restoring System.out in finally keeps a failing print from leaving the redirect in
            // place for later tests.
            System.setOut(original);
        }
        // "two\r\nthree\n" gives two messages, so both CRLF and LF end a line and neither ending
        // is kept in the message text.
        assertEquals(String.format("INFO one%nINFO two%nINFO three%nINFO 4%n"), log.toString());
        // The chained stream gets the bytes as written, with "\r\n" kept as it was.
        assertEquals(String.format("one%ntwo\r\nthree\n4%n"), console.toString());
    }
}
