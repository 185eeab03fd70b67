package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A class to hold structured descriptive information about an event.
 *
 */
public class LisaEventInfo implements IReport {

  /**
   * The element names that writeXML writes, for the classes of this package that look events up.
   */
  static final String LISAEVENTTAG = "LisaEvent";
  static final String LISAEVENTID = "id";
  static final String LISAEVENTSHORT = "short";
  static final String LISAEVENTLONG = "long";

  private int eventID;
  private String shortDesc, longDesc;

  private static final String LISAEVENT = "LisaEvent";
  private static final String ID = "id";
  private static final String SHORT = "short";
  private static final String LONG = "long";

  /**
   * Default constructor
   *
   */
  LisaEventInfo() {
  }

  /**
   *
   * @param eventID the id of the event
   */
  public void setEventID(int eventID) {
    this.eventID = eventID;
  }

  /**
   *
   * @param shortDesc the short description
   */
  public void setShortDesc(String shortDesc) {
    this.shortDesc = shortDesc;
  }

  public void setLongDesc(String longDesc) {
    this.longDesc = longDesc;
  }

  /**
   * Constructor with all args
   * @param eventID of the event
   * @param shortDesc description
   * @param longDesc full description
   */
  LisaEventInfo(int eventID, String shortDesc, String longDesc) {
    this.eventID = eventID;
    this.shortDesc = shortDesc;
    this.longDesc = longDesc;
  }

  public int getEventID() {
    return eventID;
  }

  public String getShortDesc() {
    return shortDesc;
  }

  public String getLongDesc() {
    return longDesc;
  }

  /**
   * Writes out to the PrintWriter as XML
   * @param pw the stream
   */
  public void writeXML(PrintWriter pw) {
    DoNotUseThisXMLUtils.streamOpenTag(pw, LISAEVENT);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, ID, String.valueOf(eventID));
    DoNotUseThisXMLUtils.streamTagAndChild(pw, SHORT, DoNotUseThisStrUtil.safeString(shortDesc));
    DoNotUseThisXMLUtils.streamTagAndChild(pw, LONG, DoNotUseThisStrUtil.safeString(longDesc));
    DoNotUseThisXMLUtils.streamCloseTag(pw, LISAEVENT);
  }

  /**
   * reads in from the Element as xml
   * @param e xml to parse
   */
  public void readXML(Element e) {
    // Reads id, short and long as direct children of e, so e must be the LisaEvent element itself,
    // unlike ExceptionInfo.readXML, which looks for a child element. A non-numeric id throws a
    // NumberFormatException.
    eventID = Integer.parseInt(DoNotUseThisXMLUtils.findChildGetItsText(e, ID));
    shortDesc = DoNotUseThisXMLUtils.findChildGetItsText(e, SHORT);
    longDesc = DoNotUseThisXMLUtils.findChildGetItsText(e, LONG);
  }
}
