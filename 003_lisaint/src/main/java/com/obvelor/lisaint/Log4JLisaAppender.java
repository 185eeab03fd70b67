package com.obvelor.lisaint;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * A log4j appender that adds the log lines of its thread to the component open on that thread in
 * TestHarness; a line that carries a throwable is also added as an exception event. Every
 * thread's appender hangs on the same loggers, so each one takes only the events of the thread
 * that created it.
 */
public class Log4JLisaAppender extends AppenderSkeleton {

  private final Thread owner = Thread.currentThread();

  public Log4JLisaAppender(Level threshold) {
    setThreshold(threshold);
  }

  protected void append(LoggingEvent event) {
    if (Thread.currentThread() != owner) {
      return;
    }
    CompInfo ci = TestHarness.getCompInfoForCurrentThread();
    if (ci == null) {
      return;
    }
    ci.addLogMessage(event.getLoggerName(), String.valueOf(event.getLevel()), event.getRenderedMessage());
    ThrowableInformation ti = event.getThrowableInformation();
    if (ti != null && ti.getThrowable() != null) {
      TestHarness.addExceptionEvent(ti.getThrowable());
    }
  }

  public void close() {
    closed = true;
  }

  public boolean requiresLayout() {
    return false;
  }
}
