package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import org.apache.commons.logging.Log;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It is made to be threads safe but only when each thread implementation has it's own DebugSupport instance.
 * If it shares one then it could be thread interleaving but at least it shoudn't crash.<br>
 * 
 * Also when logging is turned off it is made to be as cheap as possible. Thus the use of the static final boolean noLoggingProperty.<br>
 * 
 * Usage:<br>
 * 
 *   Create a DebugSupport instance:<br>
 *     private final DebugSupport DBUG = new DebugSupport();<br>
 *   or<br>
 *     private final DebugSupport DBUG = (new DebugSupportFactory()).create();<br>
 *     
 *   If you have a group of methods calling them like this can help in debugging:<br>
 *     // ...method that is usually called by MethodX and MethodY,
 *     // and you want to distinguish in the log file which is calling
 *     
 *     private void MethodA() {
 *       DBUG.setCaller();
 *       // ...do stuff
 *       DBUG.resetCaller();
 *     }<br>
 *   
 *   Logging messages:
 *     // method A
 *     DBUG.setCaller();
 *     DBUG.debugMessageBegin("hey i'm here now");<br>
 *     
 *     // method B
 *     DBUG.setCaller();
 *     DBUG.debugMessageNext("so am i");
 *     DBUG.setMessagePrefix("myDebug"); // Use this feature to filter your messages when hunting
 *     DBUG.debugMessage("I have found the cause of the problem!");<br>
 *   
 *   Generally you don't want to hard code a message in println or logger.trace usually use the
 *   DebugSupport that way you can focus your log files on what you're work on and if you like 
 *   keep the messages for use in support.
 */
@NonNls public class DebugSupport {
  final private Logger log4jLogger;
  final private org.slf4j.Logger slf4jLogger;
  final private Log log;
  final private org.slf4j.Logger myLogger;
  final private boolean useSysOut;
  final private boolean noLogging;
  private String callingMethodName = "";
  private String callingClassName = "";
  private String msgPrefix;
  private long currentTime = 0;

  /**
   * Use this instead of the following in your code to set up to log or not:
   * final static boolean noLogging = true;
   */
  final static boolean noLoggingProperty = 
    !StrUtil.safeBooleanValue(System.getProperty("lisa.debuggingsupport.logging", "true"), true); //$NON-NLS-1$ //$NON-NLS-2$
  private final static String useSysOutProperty =
    System.getProperty("lisa.debuggingsupport.useSysOut"); //$NON-NLS-1$
  
  /**
   * Used to set the useSysOut, log4jLogger, slf4jLogger and log.
   */
  public DebugSupport(boolean useSysOut, Log log, Logger log4jLogger, org.slf4j.Logger slf4jLogger) {
    this.noLogging = noLoggingProperty;
    this.msgPrefix = ""; //$NON-NLS-1$
    
    // system property overrides whatever else
    this.useSysOut = StrUtil.isEmpty(useSysOutProperty) ? 
                     useSysOut : 
                     StrUtil.safeBooleanValue(useSysOutProperty, true);

    // order of preference is log4J, then slf4j, then apache-commons-logging
    this.log4jLogger = log4jLogger;
    this.log = log;
    this.slf4jLogger = slf4jLogger;
    
    // make sure we have one
    this.myLogger = ((log4jLogger == null) && (log == null) && (slf4jLogger == null)) ?
                    LoggerFactory.getLogger(DebugSupport.class) : null;
    
    // main concern is that this gets out to the user - message using the log
    if (((log != null) && (log4jLogger != null)) ||
        ((log != null) && (slf4jLogger != null)) ||
        ((log4jLogger != null) && (slf4jLogger != null)))
      debugMessage("More than one logger has been set, only one will be used."); //$NON-NLS-1$
  }
  /**
   * Default settings.
   */
  public DebugSupport() {
    this(false, null, null, null);
  }
  
  /**
   * Set useSysOut to control from within code whether sysout is used.
   * @param useSysOut if true, System.out.println is used.
   */
  public DebugSupport(boolean useSysOut) {
    this(useSysOut, null, null, null);
  }
  
  /**
   * Set useSysOut and log4jLogger to control from within code 
   * whether log4j logger is used and whether sysout is used.
   * @param useSysOut if true, System.out.println is used.
   * @param log4jLogger - if not null, the logger is used
   */
  public DebugSupport(boolean useSysOut, Logger log4jLogger) {
    this(useSysOut, null, log4jLogger, null);
  }
  /**
   * Set useSysOut and slf4jLogger to control from within code 
   * whether slf4j logger is used and whether sysout is used.
   * @param useSysOut if true, System.out.println is used.
   * @param slf4jLogger - if not null, the logger is used
   */
  public DebugSupport(boolean useSysOut, org.slf4j.Logger slf4jLogger) {
    this(useSysOut, null, null, slf4jLogger);
  }
  
  /**
   * Set useSysOut and log to control from within code 
   * whether apache-commons-logging is used and whether sysout is used.
   * @param useSysOut if true, System.out.println is used.
   * @param log - if not null, the logger is used
   */
  public DebugSupport(boolean useSysOut, Log log) {
    this(useSysOut, log, null, null);
  }

  /**
   * Send to begin type message and sets the current time.
   *   ......  *** the code ***
   */
  public void debugMessageBegin(String msg) {
    if (this.noLogging) return;
    debugMessage("Begin - "+msg); //$NON-NLS-1$
    setCurrentTime();
  }
  
  /**
   * Send to next type message (keeps the previous current time).
   *   ......  *** the code ***
   *   ......  debugMessageNext(msg)
   *   ......  *** the code ***
   */
  public void debugMessageNext(String msg) {
    if (this.noLogging) return;
    debugMessage("Next  - ", msg); //$NON-NLS-1$
  }
  
  /**
   * Send to next type message and reset current time to now.
   *   ......  *** the code ***
   *   ......  debugMessageNext(msg)
   *   ......  *** the code ***
   */
  public void debugMessageNextResetTime(String msg) {
    if (this.noLogging) return;
    debugMessage("Next  - ", msg); //$NON-NLS-1$
    setCurrentTime();
  }
  
  /**
   * Send to end type message - automatically resets the current time.
   *   ......  *** the code ***
   *   ......  debugMessageNext(msg)
   *   ......  *** the code ***
   *   ......  debugMessageEnd(msg)
   */
  public void debugMessageEnd(String msg) {
    if (this.noLogging) return;
    debugMessage("End   - ", msg); //$NON-NLS-1$
    setCurrentTime();
    resetCaller(); // done here so that the usual end of a set of messages - happens automagically
  }

  /**
   * Used for debugMessageBegin, debugMessageNext, and debugMessageEnd.
   */
  private void debugMessage(String prefix, String msg) {
    if (this.noLogging) return;
    debugMessage(prefix +
                 msg +
                 " : "+(System.currentTimeMillis()-this.currentTime)); //$NON-NLS-1$
  }

  /**
   * Send the message to the system.out or logger.info.
   */
  public void debugMessage(String msg) {
    if (this.noLogging) return;
    String msgWithPrefix = (this.callingClassName.equals("") ? "" : this.callingClassName + "/") + //$NON-NLS-1$ //$NON-NLS-2$
                           this.callingMethodName + " " + //$NON-NLS-1$
                           this.msgPrefix + " " + //$NON-NLS-1$ 
                           msg;
    if (this.useSysOut) System.out.println(msgWithPrefix);
    if (log4jLogger != null)
      log4jLogger.info(msgWithPrefix);
      else if (slf4jLogger != null)
        slf4jLogger.info(msgWithPrefix); 
      else if (log != null)
        log.info(msgWithPrefix);
      else if (myLogger != null)
        myLogger.info(msgWithPrefix); 
  }
  
  /**
   * Set a prefix that will be added to every message - use to when hunting in the log file.
   */
  public void setMessagePrefix(String msgPrefix) {
    if (this.noLogging) return;
    this.msgPrefix = (msgPrefix == null) ? "" : msgPrefix; //$NON-NLS-1$
  }
  
  /**
   * Reset the prefix that will no longer be added to messages.
   */
  public void resetMessagePrefix() {
    if (this.noLogging) return;
    this.msgPrefix = ""; //$NON-NLS-1$
  }
  
  /**
   * Call it at the start of use. This prepends each message that follows with calling 
   * method name. You can use this when a method is called from many places to help discover where
   * it's being called and to slice and dice your log file.
   * Note: to filter down on one method - use command line (assumes log is a text file):
   *  findstr /N .... filename | findstr ....
   */
  public void setCaller() {
    if (this.noLogging) return;
    StackTraceElement[] ste = Thread.currentThread().getStackTrace();
    if (ste.length > 3) {
      this.callingMethodName = ste[2].getMethodName();
      this.callingClassName = extractClassName(ste[2].getClassName());
    } else {
      resetCaller();
    }
    if (this.callingMethodName == null) {
      this.callingMethodName = "";
    }
  }
  
  /**
   * Call it to stop using calling method name. Automatic call at debugMessageEnd.
   * @see setCaller
   */
  public void resetCaller() {
    if (this.noLogging) return;
    this.callingMethodName = "";
    this.callingClassName = "";
  }

  private void setCurrentTime() {
    this.currentTime = System.currentTimeMillis();
  }
  
  /**
   * Extract the class name from the fully qualified class name.
   */
  private final String extractClassName(String fqClassName) {
    if (fqClassName != null && !fqClassName.equals("")) { //$NON-NLS-1$
      int lastQual = fqClassName.lastIndexOf('.');
      return (lastQual == -1) ? fqClassName : fqClassName.substring(lastQual + 1);
    } else {
      return "";
    }
  }
}
