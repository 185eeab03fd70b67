/*
 * Runs real, timed logging to see whether the advisor raises advice about it. System properties
 * turn the advisor on and the VseMatchLogger advice off, and log4j is routed to a
 * TimedRollingFileAppender in a temporary folder. The test waits until the JVM has run a minute,
 * then logs as fast as it can between two calls to TimeAdvisor.calcOneMinuteInterval. Finally it
 * matches the advice lines written to the log file.
 */
package com.obvelor.util.advice;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.log4j.TimedRollingFileAppender;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingAdviceTest {

    /**
     * With lisa.advisor.on, heavy logging through the timed appender raises the logger advice once the JVM has run a
     * minute; the VSE advice, switched off by its own property, stays quiet.
     */
    @Test
    void heavyLoggingRaisesTheLoggerAdvice(@TempDir Path dir) throws Exception {
        System.setProperty("lisa.advisor.on", "true");
        System.setProperty("lisa.advisor.VseMatchLogger", "false");
        // refreshConfiguration makes the advice pick up the properties just set. The finally block
        // clears them and refreshes again, so later tests see the defaults.
        Advice.refreshConfiguration();
        Properties config = new Properties();
        config.setProperty("log4j.rootLogger", "DEBUG, file");
        config.setProperty("log4j.appender.file", TimedRollingFileAppender.class.getName());
        config.setProperty("log4j.appender.file.File", dir.resolve("app.log").toString());
        config.setProperty("log4j.appender.file.layout", "org.apache.log4j.PatternLayout");
        // Only logger name and message are written, which keeps the advice lines short enough to
        // match with the pattern below.
        config.setProperty("log4j.appender.file.layout.ConversionPattern", "%c %m%n");
        PropertyConfigurator.configure(config);
        try {
            // On a freshly started JVM this wait can last close to a minute.
            while (ManagementFactory.getRuntimeMXBean().getUptime() <= Advice.ONE_MINUTE) {
                Thread.sleep(200); // advice keeps quiet during the JVM's first minute
            }
            // This first call starts a fresh window, so the measured minute holds only the busy
            // loop below.
            TimeAdvisor.calcOneMinuteInterval(); // starts a fresh window
            long end = System.currentTimeMillis() + 300;
            // For 300 ms both loggers write without pause, so much of the interval is spent in the
            // appender.
            while (System.currentTimeMillis() < end) {
                Logger.getLogger("app").debug("busy");
                Logger.getLogger("VSE.match").debug("busy");
            }
            TimeAdvisor.calcOneMinuteInterval();
        } finally {
            LogManager.resetConfiguration();
            System.clearProperty("lisa.advisor.on");
            System.clearProperty("lisa.advisor.VseMatchLogger");
            Advice.refreshConfiguration();
        }
        String log = new String(Files.readAllBytes(dir.resolve("app.log")), "UTF-8");
        // Everything from the first line starting with ADVICE onward is checked. The pattern
        // accepts a dot or a comma as decimal mark, so the check does not depend on number
        // formatting.
        String advice = log.substring(log.indexOf("\nADVICE") + 1);
        assertTrue(advice.matches("ADVICE \\S+ : Logger : Problem: \\d+[.,]\\d% of the last minute was spent writing to the log\\.\n"
            + "ADVICE \\S+ : Logger : Recommendation: Log less: (?s).*"), advice);
        // The VSE logger was just as busy, yet its advice is switched off by its own property.
        assertFalse(advice.contains(" : VseMatchLogger : "));
    }
}
