/*
 * Times each rolling-file write by registering a time advice before the inherited append and
 * ending it afterwards, using a separate advice for loggers whose names start with "VSE".
 */
package com.obvelor.util.log4j;

import com.obvelor.util.advice.TimeAdvice;
import com.obvelor.util.advice.TimeAdvisor;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class TimedRollingFileAppender extends RollingFileAppender {
    private static final TimeAdvice vseLoggingAdvice = new VseMatchLoggerAdvice();
    private static final TimeAdvice loggingAdvice = new LoggerAdvice();
    
    protected void subAppend(LoggingEvent event) {
	boolean isVseLogger = event.getLoggerName().startsWith("VSE");
	TimeAdvisor ta = TimeAdvisor.register(isVseLogger ? vseLoggingAdvice : loggingAdvice, 10);
	try {
	    super.subAppend(event);
	} finally {
	    // The handle is ended only when registration returned one, and the finally block ends
	    // timing even if the write throws.
	    if (ta != null) {
		ta.end();
	    }
	}
    }
}
