/*
 * Holds one node of a component tree: a parent link and a live list of child CompInfos, plus
 * scalar fields, a property map and lists of logs, exceptions, events, EJB events and SQL. The
 * constructor starts JvmInfo timing and finished() ends it. writeXML streams the scalar fields as
 * tags, then JvmInfo, then each non-empty list inside its wrapper tag, recursing into children.
 * readXML finds the same tag names, overwrites the fields and rebuilds every list. assertFailTrans
 * climbs the parent links to fail the whole transaction.
 */
package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * What is recorded for one component of work: its place in the component tree, what it was asked
 * and answered, its build status, properties, log lines, exceptions, events, SQL, timings and the
 * identity the agent gave it. writeXML writes all of it, the children included, and readXML reads
 * it back.
 */
public abstract class LisaCollector implements IReport {

  /**
   * writeXML and readXML share these tag names, so renaming one changes both sides, and XML
   * written under the old name would no longer be found.
   */
  private static final String NAME = "name";
  private static final String TYPE = "type";
  private static final String BUILD_STATUS = "buildStatus";
  private static final String BUILD_STATUS_MSG = "buildStatusMsg";
  private static final String REQUEST = "request";
  private static final String RESPONSE = "response";
  private static final String COMP_CONTENT = "compContent";
  private static final String UNIQUE_ID = "uniqueId";
  private static final String TRANSACTION_ID = "transactionId";
  private static final String METHOD = "method";
  private static final String AGENT_ID = "agentId";
  private static final String CLASS_NAME = "className";
  private static final String STATE = "state";
  private static final String OUTBOUND_ADDRESS = "outboundAddress";
  private static final String RECEIVING_ADDRESS = "receivingAddress";
  private static final String START_TIME = "startTime";
  private static final String END_TIME = "endTime";
  private static final String TOTAL_EXECUTION_TIME = "totalExecutionTime";
  private static final String PROPS = "Props";
  private static final String LOGS = "Logs";
  private static final String EXCEPTIONS = "Exceptions";
  private static final String EXCEPTION = "Exception";
  private static final String EVENTS = "Events";
  private static final String EJB_EVENTS = "EjbEvents";
  private static final String EJB_EVENT = "EjbEvent";
  private static final String SQLS = "Sqls";
  private static final String CHILDREN = "Children";

  /**
   * Null for a root; assertFailTrans follows these links upward to find the transaction.
   */
  private CompInfo parent;
  private List<CompInfo> children = new ArrayList<CompInfo>();

  private String name;
  private String type;
  /** "S" or "F", as set by setBuildStatus */
  private String buildStatus;
  private String buildStatusMsg;
  private String request;
  private String response;
  private String compContent;

  /**
   * Identity and routing values, each written and read as a plain text tag.
   */
  private String uniqueId;
  private String transactionId;
  private String method;
  private String agentId;
  private String className;
  private String state;
  private String outboundAddress;
  private String receivingAddress;
  /**
   * Written as decimal text and read back by readLong, which turns a missing or empty tag into 0.
   */
  private long startTime;
  private long endTime;
  private long totalExecutionTime;

  /**
   * Field initializers run before the constructor body, so jvmInfo already exists when the
   * constructor calls start() on it.
   */
  private JvmInfo jvmInfo = new JvmInfo();
  /**
   * LinkedHashMap keeps Props in the order first set; setting an existing name replaces the value
   * but keeps its place.
   */
  private Map<String, Object> props = new LinkedHashMap<String, Object>();
  private List<LoggedMessage> logs = new ArrayList<LoggedMessage>();
  private List<ExceptionInfo> exceptions = new ArrayList<ExceptionInfo>();
  private List<LisaEventInfo> events = new ArrayList<LisaEventInfo>();
  private List<String> ejbEvents = new ArrayList<String>();
  private List<LoggedSql> sqls = new ArrayList<LoggedSql>();

  /**
   * A root with no name; timing still starts through the other constructor.
   */
  public LisaCollector() {
    this(null, null);
  }

  /**
   * Starts the timing of the new component on the current thread.
   *
   * @param parent the parent component, null for a root
   * @param name   the component's name
   */
  public LisaCollector(CompInfo parent, String name) {
    this.parent = parent;
    this.name = name;
    jvmInfo.start();
  }

  /**
   * @return the child components; the live list, never null
   */
  public List<CompInfo> getChildren() {
    return children;
  }

  /**
   * Does not set the child's parent, so the caller must build the child with this component as its
   * parent.
   */
  public void addChild(CompInfo child) {
    children.add(child);
  }

  public CompInfo getParent() {
    return parent;
  }

  public void setParent(CompInfo parent) {
    this.parent = parent;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setRequest(String request) {
    this.request = request;
  }

  public String getResponse() {
    return response;
  }

  public void setResponse(String response) {
    this.response = response;
  }

  public void setCompContent(String compContent) {
    this.compContent = compContent;
  }

  /**
   * @param status "S" for success or "F" for failure
   * @param msg    the reason
   */
  public void setBuildStatus(String status, String msg) {
    this.buildStatus = status;
    this.buildStatusMsg = msg;
  }

  public String getBuildStatus() {
    return buildStatus;
  }

  /** ends the timing of this component */
  public void finished() {
    jvmInfo.finished();
  }

  public void setLISAProp(String name, Object value) {
    // A second call with the same name replaces the earlier value.
    props.put(name, value);
  }

  public void log(String message) {
    // Stored with no logger and no level, which marks it as logged directly on this component.
    logs.add(new LoggedMessage(null, null, message));
  }

  public void addLogMessage(String logger, String level, String message) {
    logs.add(new LoggedMessage(logger, level, message));
  }

  /**
   * Fails this component and its transaction when expr is false.
   *
   * @param expr the asserted expression
   * @param msg  the reason for the failure
   */
  public void assertFailTrans(boolean expr, String msg) {
    // A true expression leaves the status and the transaction untouched.
    if (expr) {
      return;
    }
    // Only this component is marked failed; components between it and the root keep their own
    // status.
    setBuildStatus("F", msg);
    // Walks up to the top of the tree; for a grandchild of the transaction the loop runs twice and
    // stops at the node with no parent.
    LisaCollector root = this;
    while (root.getParent() != null) {
      root = root.getParent();
    }
    // Only a TransInfo root fails the test; under any other root, this component's "F" status is
    // the only record of the failure.
    if (root instanceof TransInfo) {
      ((TransInfo) root).failTest(msg);
    }
  }

  public void setException(Throwable t) {
    // Each call adds one more entry, so earlier exceptions are kept.
    exceptions.add(new ExceptionInfo(t));
  }

  /**
   * @return the recorded exceptions; the live list
   */
  public List<ExceptionInfo> getExceptionList() {
    return exceptions;
  }

  public JvmInfo getJvmInfo() {
    return jvmInfo;
  }

  public void setJvmInfo(JvmInfo jvmInfo) {
    this.jvmInfo = jvmInfo;
  }

  public void addEjbEvent(String event) {
    ejbEvents.add(event);
  }

  public void addLoggedSql(LoggedSql sql) {
    sqls.add(sql);
  }

  public void sendLISATestEvent(int id, String shortDesc, String longDesc) {
    events.add(new LisaEventInfo(id, shortDesc, longDesc));
  }

  public void setUnqiueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public void setTransactionid(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void setAgentId(String agentId) {
    this.agentId = agentId;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setOutboundAddress(String outboundAddress) {
    this.outboundAddress = outboundAddress;
  }

  public void setReceivingAddress(String receivingAddress) {
    this.receivingAddress = receivingAddress;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setTotalExecutionTime(long totalExecutionTime) {
    this.totalExecutionTime = totalExecutionTime;
  }

  public void writeXML(PrintWriter pw) {
    // readXML finds each of these by tag name.
    DoNotUseThisXMLUtils.streamTagAndChild(pw, NAME, name);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, TYPE, type);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, BUILD_STATUS, buildStatus);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, BUILD_STATUS_MSG, buildStatusMsg);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, REQUEST, request);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, RESPONSE, response);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, COMP_CONTENT, compContent);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, UNIQUE_ID, uniqueId);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, TRANSACTION_ID, transactionId);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, METHOD, method);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, AGENT_ID, agentId);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, CLASS_NAME, className);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, STATE, state);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, OUTBOUND_ADDRESS, outboundAddress);
    DoNotUseThisXMLUtils.streamTagAndChild(pw, RECEIVING_ADDRESS, receivingAddress);
    // The longs are written as text so that readLong can parse them back.
    DoNotUseThisXMLUtils.streamTagAndChild(pw, START_TIME, String.valueOf(startTime));
    DoNotUseThisXMLUtils.streamTagAndChild(pw, END_TIME, String.valueOf(endTime));
    DoNotUseThisXMLUtils.streamTagAndChild(pw, TOTAL_EXECUTION_TIME, String.valueOf(totalExecutionTime));
    // JvmInfo writes its own element, which readXML later finds under JvmInfo.JVM_INFO.
    jvmInfo.writeXML(pw);

    // An empty map writes no Props element at all.
    if (!props.isEmpty()) {
      DoNotUseThisXMLUtils.streamOpenTag(pw, PROPS);
      DoNotUseThisXMLUtils.streamMap(pw, props);
      DoNotUseThisXMLUtils.streamCloseTag(pw, PROPS);
    }
    writeList(pw, LOGS, logs);
    if (!exceptions.isEmpty()) {
      // ExceptionInfo reads from the element around its own, so each one gets a wrapper
      DoNotUseThisXMLUtils.streamOpenTag(pw, EXCEPTIONS);
      for (ExceptionInfo ei : exceptions) {
        DoNotUseThisXMLUtils.streamOpenTag(pw, EXCEPTION);
        ei.writeXML(pw);
        DoNotUseThisXMLUtils.streamCloseTag(pw, EXCEPTION);
      }
      DoNotUseThisXMLUtils.streamCloseTag(pw, EXCEPTIONS);
    }
    writeList(pw, EVENTS, events);
    // EJB events are plain strings, not IReports, so each is written as one text tag rather than
    // through writeList.
    if (!ejbEvents.isEmpty()) {
      DoNotUseThisXMLUtils.streamOpenTag(pw, EJB_EVENTS);
      for (String ev : ejbEvents) {
        DoNotUseThisXMLUtils.streamTagAndChild(pw, EJB_EVENT, ev);
      }
      DoNotUseThisXMLUtils.streamCloseTag(pw, EJB_EVENTS);
    }
    writeList(pw, SQLS, sqls);
    // Children are written last and recursively, and readXML expects each of them as a
    // CompInfo.COMP_INFO element inside Children.
    writeList(pw, CHILDREN, children);
  }

  /**
   * An empty list writes nothing, not even the wrapper tag, so readXML finds no wrapper and leaves
   * that list empty.
   */
  private static void writeList(PrintWriter pw, String tag, List<? extends IReport> list) {
    if (list.isEmpty()) {
      return;
    }
    DoNotUseThisXMLUtils.streamOpenTag(pw, tag);
    // Each item writes its own element, such as LoggedMessage's Log element.
    for (IReport r : list) {
      r.writeXML(pw);
    }
    DoNotUseThisXMLUtils.streamCloseTag(pw, tag);
  }

  /**
   * Reads what writeXML wrote; the children are read as CompInfos whose parent is this component.
   *
   * @param e the element holding this component's fields
   */
  public void readXML(Element e) {
    // Every scalar field is overwritten, so values set before readXML do not survive it.
    name = DoNotUseThisXMLUtils.findChildGetItsText(e, NAME);
    type = DoNotUseThisXMLUtils.findChildGetItsText(e, TYPE);
    buildStatus = DoNotUseThisXMLUtils.findChildGetItsText(e, BUILD_STATUS);
    buildStatusMsg = DoNotUseThisXMLUtils.findChildGetItsText(e, BUILD_STATUS_MSG);
    request = DoNotUseThisXMLUtils.findChildGetItsText(e, REQUEST);
    response = DoNotUseThisXMLUtils.findChildGetItsText(e, RESPONSE);
    compContent = DoNotUseThisXMLUtils.findChildGetItsText(e, COMP_CONTENT);
    uniqueId = DoNotUseThisXMLUtils.findChildGetItsText(e, UNIQUE_ID);
    transactionId = DoNotUseThisXMLUtils.findChildGetItsText(e, TRANSACTION_ID);
    method = DoNotUseThisXMLUtils.findChildGetItsText(e, METHOD);
    agentId = DoNotUseThisXMLUtils.findChildGetItsText(e, AGENT_ID);
    className = DoNotUseThisXMLUtils.findChildGetItsText(e, CLASS_NAME);
    state = DoNotUseThisXMLUtils.findChildGetItsText(e, STATE);
    outboundAddress = DoNotUseThisXMLUtils.findChildGetItsText(e, OUTBOUND_ADDRESS);
    receivingAddress = DoNotUseThisXMLUtils.findChildGetItsText(e, RECEIVING_ADDRESS);
    startTime = readLong(e, START_TIME);
    endTime = readLong(e, END_TIME);
    totalExecutionTime = readLong(e, TOTAL_EXECUTION_TIME);

    Element jvm = DoNotUseThisXMLUtils.findChildElement(e, JvmInfo.JVM_INFO);
    // Without a JvmInfo element, the JvmInfo started by the constructor is kept.
    if (jvm != null) {
      jvmInfo = new JvmInfo();
      jvmInfo.readXML(jvm);
    }

    // Values come back as Strings, whatever type was passed to setLISAProp.
    props.clear();
    Map<String, String> read = new LinkedHashMap<String, String>();
    DoNotUseThisXMLUtils.readIntoMap(DoNotUseThisXMLUtils.findChildElement(e, PROPS), read);
    props.putAll(read);

    // Every list is cleared before it is refilled, so calling readXML twice does not duplicate
    // entries.
    logs.clear();
    for (Element el : elements(e, LOGS, LoggedMessage.LOG)) {
      LoggedMessage lm = new LoggedMessage();
      lm.readXML(el);
      logs.add(lm);
    }
    exceptions.clear();
    // The Exception wrapper itself is handed to ExceptionInfo.readXML, matching how writeXML
    // wrapped it.
    for (Element el : elements(e, EXCEPTIONS, EXCEPTION)) {
      ExceptionInfo ei = new ExceptionInfo();
      ei.readXML(el);
      exceptions.add(ei);
    }
    events.clear();
    for (Element el : elements(e, EVENTS, LisaEventInfo.LISAEVENTTAG)) {
      LisaEventInfo ev = new LisaEventInfo();
      ev.readXML(el);
      events.add(ev);
    }
    ejbEvents.clear();
    for (Element el : elements(e, EJB_EVENTS, EJB_EVENT)) {
      ejbEvents.add(DoNotUseThisXMLUtils.getChildText(el));
    }
    sqls.clear();
    for (Element el : elements(e, SQLS, LoggedSql.SQL)) {
      LoggedSql sql = new LoggedSql();
      sql.readXML(el);
      sqls.add(sql);
    }
    children.clear();
    // The cast means this must be a CompInfo whenever the XML holds children.
    for (Element el : elements(e, CHILDREN, CompInfo.COMP_INFO)) {
      CompInfo child = new CompInfo();
      child.readXML(el);
      // The parent link is not in the XML, so it is restored here after the child reads its own
      // subtree.
      child.setParent((CompInfo) this);
      children.add(child);
    }
  }

  /**
   * Trims before parsing, so " 42 " gives 42; a missing or empty tag gives 0, and text that is not
   * a number throws NumberFormatException.
   */
  private static long readLong(Element e, String tag) {
    String s = DoNotUseThisXMLUtils.findChildGetItsText(e, tag);
    return DoNotUseThisStrUtil.isEmpty(s) ? 0 : Long.parseLong(s.trim());
  }

  /**
   * @return the elements named tag inside the list element named listTag of e
   */
  private static List<Element> elements(Element e, String listTag, String tag) {
    // Copies the raw iterator's nodes into a typed list so the callers can use for-each.
    List<Element> list = new ArrayList<Element>();
    for (Iterator i = DoNotUseThisXMLUtils.getChildNodeList(
        DoNotUseThisXMLUtils.findChildElement(e, listTag), tag).iterator(); i.hasNext();) {
      list.add((Element) i.next());
    }
    return list;
  }
}
