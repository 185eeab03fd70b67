package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Keeps a throwable's class name, message and stack trace as plain strings, so it can be
 * serialized and written as XML without holding the Throwable.
 */
public class ExceptionInfo implements IReport, Serializable {
  private String classname;
  private String msg;
  private String stack;

    /** serialVersionUID */
  private static final long serialVersionUID = -6536339230744235848L;

  private static final String EXINFO = "ExInfo";
  private static final String MESSAGE = "message";
  private static final String STACK = "stack";

  /**
   * Default constructor
   */
  public ExceptionInfo() {
  }

    /**
   * Initialize using the supplied throwable
   * @param tw the Throwable
   */
  public ExceptionInfo(Throwable tw) {
    this.classname = tw.getClass().getName();
    this.msg = tw.getMessage();
    // msg stays null when the throwable has no message.
    stack = readStack(tw);
  }

  public void setClassName(String s) {
    classname = s;
  }

  public void setMsg(String s) {
    msg = s;
  }

  public void setStack(String s) {
    stack = s;
  }

  public String getClassName() {
    return classname;
  }

  public String getMsg() {
    return msg;
  }

  public String getStack() {
    return stack;
  }

  /**
   * return the stack trace as a String
   * @param tw the exception
   * @return the trace
   */
  private String readStack(Throwable tw) {
    ByteArrayOutputStream s = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(s);
    tw.printStackTrace(ps);
    // The flush moves everything printed into the byte buffer before it is read; the bytes are
    // decoded with the platform default charset.
    ps.flush();
    return s.toString();
  }

  /**
   * turns this exception into a string
   * @return the message
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(128);
    sb.append("Exception: ").append(classname);
    sb.append("  Class: ").append(msg);
    sb.append("  Stack trace: ").append(stack);
    return sb.toString();
  }

  /**
   * writes out as XML
   * @param pw the output stream
   */
  public void writeXML(PrintWriter pw) {
    DoNotUseThisXMLUtils.streamOpenTag(pw, EXINFO);
    // Only message and stack are written, so the class name does not survive a write/read round
    // trip.
    DoNotUseThisXMLUtils.streamTagAndChild(pw, MESSAGE, DoNotUseThisStrUtil.safeString(msg));
    DoNotUseThisXMLUtils.streamTagAndChild(pw, STACK, DoNotUseThisStrUtil.safeString(stack));
    DoNotUseThisXMLUtils.streamCloseTag(pw, EXINFO);
  }

  /**
   * Read out of XML
   * @param e the xml to read
   */
  public void readXML(Element e) {
    // Expects an ExInfo child of e, not the ExInfo element itself.
    e = DoNotUseThisXMLUtils.findChildElement(e, EXINFO);
    msg = DoNotUseThisXMLUtils.findChildGetItsText(e, MESSAGE);
    stack = DoNotUseThisXMLUtils.findChildGetItsText(e, STACK);
  }
}
