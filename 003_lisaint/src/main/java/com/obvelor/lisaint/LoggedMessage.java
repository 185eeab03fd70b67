package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A log line recorded on a component: the logger's name, the level and the message. A line
 * logged directly on the component has no logger and no level.
 */
public class LoggedMessage implements IReport {

  static final String LOG = "Log";
  private static final String LOGGER = "logger";
  private static final String LEVEL = "level";
  private static final String MESSAGE = "message";

  private String logger;
  private String level;
  private String message;

  LoggedMessage() {
  }

  public LoggedMessage(String logger, String level, String message) {
    this.logger = logger;
    this.level = level;
    this.message = message;
  }

  public String getLogger() {
    return logger;
  }

  public String getLevel() {
    return level;
  }

  public String getMessage() {
    return message;
  }

  public void writeXML(PrintWriter pw) {
    DoNotUseThisXMLUtils.streamOpenTag(pw, LOG);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, LOGGER, logger);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, LEVEL, level);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, MESSAGE, message);
    DoNotUseThisXMLUtils.streamCloseTag(pw, LOG);
  }

  /**
   * @param e the Log element itself
   */
  public void readXML(Element e) {
    logger = DoNotUseThisXMLUtils.findChildGetItsText(e, LOGGER);
    level = DoNotUseThisXMLUtils.findChildGetItsText(e, LEVEL);
    message = DoNotUseThisXMLUtils.findChildGetItsText(e, MESSAGE);
  }
}
