package com.obvelor.util;

import org.apache.commons.logging.Log;
import org.apache.log4j.Logger;

// supports DebugSupport
public class DebugSupportFactory {
  final private Logger log4jLogger;
  final private org.slf4j.Logger slf4jLogger;
  final private Log log;
  final private String messagePrefix;
  final private boolean useSysOut;

  public DebugSupportFactory(boolean useSysOut, Log log, Logger log4jLogger, org.slf4j.Logger slf4jLogger, String messagePrefix) {
    this.useSysOut = useSysOut;
    this.log4jLogger = log4jLogger;
    this.log = log;
    this.slf4jLogger = slf4jLogger;
    this.messagePrefix = messagePrefix;
  }
  /**
   * Settings useSysOut false, and log4jLogger and messagePrefix empty.
   */
  public DebugSupportFactory() {
    this(false, null, null, null, "");
  }
  
  /**
   * Set useSysOut to control from within code whether sysout is used.
   * @param useSysOut if true, System.out.println is used.
   */
  public DebugSupportFactory(boolean useSysOut) {
    this(useSysOut, null, null, null, null);
  }

  /**
   * Set useSysOut to control from within code whether sysout is used. Set messagePrefix to prefix all messages.
   * @param useSysOut if true, System.out.println is used.
   */
  public DebugSupportFactory(boolean useSysOut, String messagePrefix) {
    this(useSysOut, null, null, null, messagePrefix);
  }
  
  /**
   * Set useSysOut and log4jLogger to control from within code 
   * whether log4j logger is used and whether sysout is used.
   * @param useSysOut if true, System.out.println is used.
   * @param log4jLogger - if not null, the logger is used
   */
  public DebugSupportFactory(boolean useSysOut, Logger log4jLogger) {
    this(useSysOut, null, log4jLogger, null, null);
  }

  /**
   * Set useSysOut, log4jLogger, and messagePrefix to control from within code 
   * whether log4j logger is used, whether sysout is used and prefix all messages.
   * @param useSysOut if true, System.out.println is used.
   * @param log4jLogger - if not null, the logger is used
   */
  public DebugSupportFactory(boolean useSysOut, Logger log4jLogger, String messagePrefix) {
    this(useSysOut, null, log4jLogger, null, messagePrefix);
  }

  /**
   * Set useSysOut and slf4jLogger to control from within code 
   * whether slf4j logger is used and whether sysout is used.
   * @param useSysOut if true, System.out.println is used.
   * @param slf4jLogger - if not null, the logger is used
   */
  public DebugSupportFactory(boolean useSysOut, org.slf4j.Logger slf4jLogger) {
    this(useSysOut, null, null, slf4jLogger, null);
  }

  /**
   * Set useSysOut, slf4jLogger, and messagePrefix to control from within code 
   * whether slf4j logger is used, whether sysout is used and prefix all messages.
   * @param useSysOut if true, System.out.println is used.
   * @param slf4jLogger - if not null, the logger is used
   */
  public DebugSupportFactory(boolean useSysOut, org.slf4j.Logger slf4jLogger, String messagePrefix) {
    this(useSysOut, null, null, slf4jLogger, messagePrefix);
  }
  
  /**
   * Set useSysOut and log to control from within code 
   * whether apache-commons-logging is used and whether sysout is used.
   * @param useSysOut if true, System.out.println is used.
   * @param log - if not null, the logger is used
   */
  public DebugSupportFactory(boolean useSysOut, Log log) {
    this(useSysOut, log, null, null, null);
  }
  
  /**
   * Set useSysOut, log, and messagePrefix to control from within code 
   * whether apache-commons-logging is used, whether sysout is used and prefix all messages.
   * @param useSysOut if true, System.out.println is used.
   * @param log - if not null, the logger is used
   */
  public DebugSupportFactory(boolean useSysOut, Log log, String messagePrefix) {
    this(useSysOut, log, null, null, messagePrefix);
  }

  /**
   * Create a new DebugSupport instance populated with the previously setting contained by this.
   */
  public DebugSupport create() {
    DebugSupport dbug = new DebugSupport(this.useSysOut, this.log, this.log4jLogger, this.slf4jLogger);
    dbug.setMessagePrefix(this.messagePrefix);
    return dbug;
  }
}
