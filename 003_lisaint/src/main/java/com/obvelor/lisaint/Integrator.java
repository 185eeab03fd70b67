package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The primary class that will live in the virtual service image, and that the user
 * can access to collect timings and other data.
 * 
 * <p>
 * In a VS, this class should be only created once, and stored somewhere global to the broker VM.
 * This allows it to store 'boot time' params, and provides a centralized place to interact
 * with it.  In the case of multithreaded FSEs, or service components, it can be used to
 * create new TransInfo objects, which are then held by ThreadLocal objects.
 * In addition, the user only needs to maintain references to one object from the
 * LISA API.  In order to collect data on components, they must be nested inside of transactions.
 * If any components are called outside of a transaction, then a "dummy" transaction
 * will be created and wrap them.
 * </p>
 * 
 *
 */
public class Integrator {
  // runtime behavioral and configuration params

  private boolean logTrace;
  private boolean logCompContent;
  private boolean debug;

  // state data
  protected TransInfo curTrans;
  /**
   * Transactions in the order they were started or read; curTrans is normally the last one added.
   */
  protected List<TransInfo> transactions = new ArrayList<TransInfo>(4);
  private Map<String, String> attributes = new HashMap<String, String>();

  public static final String INTEGRATOR_TAG = "LisaInt";
  public static final String VERSION = "ver";
  public static final String ATTRIBS_TAG = "Attributes";
  public static final String TRANSACTION_TAG = "Transaction";

  private static Logger LOGGER = Logger.getLogger("com.obvelor.lisaint.Integrator");

  /**
   * fromXML sets this to mark an Integrator rebuilt from XML.
   */
  protected transient boolean immutable = false;

  /**
   * reconstitutes an Integrator from XML.
   *
   * @param xml the content to read
   * @return the Integrator
   */
  public static Integrator fromXML(String xml) throws Exception {
    // With debug logging on, the XML is parsed twice. A failure here is only logged; the parse
    // below then throws to the caller.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Attempting to construct new Integrator from xml: " + xml);
      LOGGER.debug("Validating XML...");
      try {
        Document doc = DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(xml);
        LOGGER.debug(DoNotUseThisXMLUtils.docToFormattedXML(doc));
      } catch (Exception e) {
        LOGGER.warn("Probable corrupt XML: " + xml);
      }
    }
    Document doc = DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(xml);
    Element iel = doc.getDocumentElement();
    return fromXML(iel);
  }

  /**
   * reconstitutes an Integrator from XML.
   *
   * @param iel the Element to read from
   * @return the Integrator
   */
  public static Integrator fromXML(Element iel) {
    Integrator i = new Integrator();
    Element attribs = DoNotUseThisXMLUtils.findChildElement(iel, ATTRIBS_TAG);
    if (attribs != null) {
      DoNotUseThisXMLUtils.readIntoMap(attribs, i.attributes);
    }

    // Each Transaction element becomes one TransInfo in document order, and curTrans ends on the
    // last one. With none, curTrans stays null.
    List transactions = DoNotUseThisXMLUtils.getChildNodeList(iel, TRANSACTION_TAG);
    for (Iterator it = transactions.iterator(); it.hasNext();) {
      Element trans = (Element) it.next();
      TransInfo ti = new TransInfo();
      ti.readXML(trans);
      i.curTrans = ti;
      i.transactions.add(i.curTrans);
    }

    i.immutable = true;
    return i;
  }

  /**
   * Returns the specified transaction.
   *
   * @param trans the transaction to start
   * @return the transaction wrapper.
   */
  public TransInfo startTransaction(String trans) {
    // Starting a transaction replaces curTrans; earlier transactions stay in the list.
    curTrans = new TransInfo(this, trans);
    transactions.add(curTrans);
    return curTrans;
  }


  /**
   * returns the current Transaction object.
   * @return the current Transaction
   */
  public TransInfo getCurTrans() {
    // A null curTrans falls back to the first transaction in the list, not the last. With an empty
    // list, a dummy transaction is started, which is also added to the list and so written by
    // toXML.
    if (curTrans == null) {
      if (transactions != null && transactions.size() > 0) {
        curTrans = transactions.get(0);
      } else { // provide a dummy transaction
        this.startTransaction("Unnamed Transaction");
      }
    }
    return curTrans;
  }

  /** resets the Integrator back to being 'new' */
  public void reset() {
    // Attributes and the logging flags are kept; only transaction state is cleared.
    curTrans = null;
    if (transactions != null) {
      transactions.clear();
    }
  }

  /**
   * returns the list of transactions.
   * @return the list of transactions
   */
  public List<TransInfo> getTransactionList() {
    // Returns the live list, so changes made by the caller show up in toXML.
    return transactions;
  }

  public boolean isLogTrace() {
    return logTrace;
  }

  public void setLogTrace(boolean logTrace) {
    this.logTrace = logTrace;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public boolean isLogCompContent() {
    return logCompContent;
  }

  public void setLogCompContent(boolean loggingCompContent) {
    this.logCompContent = loggingCompContent;
  }

  /**
   * Establishes an attribute key=value pair.
   *
   * @param name  the key
   * @param value the value
   */
  public void putAttribute(String name, String value) {
    attributes.put(name, value);
  }

  /**
   * returns the value associated with the key.
   *
   * @param name the key
   * @return the value associated with the key
   */
  public String getAttribute(String name) {
    return attributes.get(name);
  }

  /**
   * Parses a String to a primitive boolean.
   *
   * @param val the String value
   * @param def the default value if <code>val</code> is null
   * @return the value from evaluating <code>val</code>.  Either first char is 'y' or 't'.
   */
  public static boolean getBool(String val, boolean def) {
    // Only null yields def. Any other value is true just when its first letter is Y or T, ignoring
    // case: "yes" and "True" give true, while "1" and "on" give false.
    if (val == null) {
      return def;
    }
    val = val.toUpperCase();
    return (val.startsWith("Y") || val.startsWith("T"));
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(100);
    sb.append("Integrator of type ");
    sb.append(this.getClass().getName());
    sb.append("  ");
    if (this.curTrans == null) {
      sb.append("no curTrans");
    }
    else {
      sb.append(this.curTrans.toString());
    }

    return sb.toString();
  }


  /**
   * returns the XML representing this object.
   *
   * @return the XML
   */
  public String getLisaIntegrator() {
    return toXML();
  }

  /**
   * returns the XML representing this object. Do not enclose this string in another XML
   * document.
   * @return the XML
   */
  public String toXML() {
    // Includes the XML prologue, which is why the result must not be placed inside another
    // document.
    return toXML(true);
  }

  /**
   * returns the XML representing this object
   * @param fullXMLDoc if false, then returns the integrator xml without the XML prologue
   * @return the XML
   */
  public String toXML(boolean fullXMLDoc) {
    StringWriter sw = new StringWriter(2048);
    PrintWriter pw = new PrintWriter(sw);
    if (fullXMLDoc) {
      DoNotUseThisXMLUtils.streamXMLHeader(pw);
    }
    // The version attribute is always written as 1.0; fromXML does not read it.
    DoNotUseThisXMLUtils.streamOpenTag(pw, INTEGRATOR_TAG, VERSION + "=\"1.0\"");
    // The Attributes element is left out when there are no attributes; fromXML treats a missing
    // one as an empty map.
    if (attributes != null && attributes.size() > 0) {
      DoNotUseThisXMLUtils.streamOpenTag(pw, ATTRIBS_TAG);
      DoNotUseThisXMLUtils.streamMap(pw, attributes);
      DoNotUseThisXMLUtils.streamCloseTag(pw, ATTRIBS_TAG);
    }

    for (Iterator i = transactions.iterator(); i.hasNext();) {
      TransInfo ti = (TransInfo) i.next();
      // Each TransInfo is wrapped in a Transaction element, matching the child elements that
      // fromXML iterates.
      DoNotUseThisXMLUtils.streamOpenTag(pw, TRANSACTION_TAG);
      ti.writeXML(pw);
      DoNotUseThisXMLUtils.streamCloseTag(pw, TRANSACTION_TAG);
    }
    DoNotUseThisXMLUtils.streamCloseTag(pw, INTEGRATOR_TAG);
    // Flushes the PrintWriter so that all output is in the StringWriter before it is read.
    pw.flush();
    return sw.toString();
  }

  /**
   * returns the XML representing this object, pretty-printed.
   *
   * @return the XML
   */
  public String toPrettyXML() {
    String raw = toXML();
    try {
      Document doc = DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(raw);
      return DoNotUseThisXMLUtils.docToFormattedXML(doc);
    }
    catch (Exception e) {
      LOGGER.warn("Could not prettyPrint " + raw, e);
      // Returns null instead of throwing, so callers must handle a null result.
      return null;
    }
  }

  /**
   * sets whether this object is immutable, i.e. only to be read from
   * rather than written to.
   * @param b true to disallow writing
   */
  public void setImmutable(boolean b) {
    this.immutable = b;
  }
}
