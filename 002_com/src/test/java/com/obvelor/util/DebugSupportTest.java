/*
 * Sends DebugSupport output to a StringWriter through a log4j appender on the parent logger dbg.
 * It checks each line's logger name, caller, prefix and text for both log4j and commons-logging.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class DebugSupportTest {

    /** Messages carry the caller and the prefix, end messages the elapsed ms; both log4j and commons-logging deliver them. */
    @Test
    void tracesThroughLog4jAndCommonsLogging() {
        StringWriter out = new StringWriter();
        // The layout prints only the logger name and the message, so the asserted lines are exact
        // except for the elapsed time.
        Logger.getLogger("dbg").addAppender(new WriterAppender(new PatternLayout("%c|%m%n"), out));

        DebugSupport log4j = new DebugSupportFactory(false, Logger.getLogger("dbg.log4j"), "hunt").create();
        log4j.setCaller();
        log4j.debugMessageBegin("start");
        log4j.debugMessageEnd("done");
        log4j.debugMessage("after");

        DebugSupport commons = new DebugSupportFactory(false, LogFactory.getLog("dbg.cl")).create();
        commons.setCaller();
        commons.debugMessage("via commons");

        String[] lines = out.toString().split("\\R");
        assertEquals("dbg.log4j|DebugSupportTest/tracesThroughLog4jAndCommonsLogging hunt Begin - start", lines[0]);
        assertTrue(lines[1].matches("dbg\\.log4j\\|DebugSupportTest/tracesThroughLog4jAndCommonsLogging hunt End   - done : \\d+"), lines[1]);
        // This message, written after the end message, shows no caller, only the prefix.
        assertEquals("dbg.log4j| hunt after", lines[2]);
        // Commons-logging reaches the same appender, and with no prefix given, two spaces separate
        // the caller from the text.
        assertEquals("dbg.cl|DebugSupportTest/tracesThroughLog4jAndCommonsLogging  via commons", lines[3]);
    }
}
