package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * An object for holding data regarding a component of work.
 *
 */
public class CompInfo extends LisaCollector {
  /**
   * The most recently created direct child; while null, this component counts as its own current
   * component.
   */
  private CompInfo currentComp;

  public static final String COMP_INFO = "CompInfo";

  private static Logger LOGGER = Logger.getLogger("com.obvelor.lisaint.CompInfo");

  /** Default constructor */
  public CompInfo() {
  }

  /**
   * Constructor
   * @param name the name of this component
   */
  CompInfo(String name) {
    this(null, name);
  }

  /**
   * Constructs a new CompInfo.
   *
   * @param parent the parent CompInfo
   * @param name   component name
   */
  private CompInfo(CompInfo parent, String name) {
    super(parent, name);
  }

  /**
   * Create a new child component
   *
   * @param name the name of this component
   * @return the newly created component
   */
  public CompInfo newChildComp(String name) {
    CompInfo child = new CompInfo(this, name);
    getChildren().add(child);
    // A new child always becomes the current component of the parent that created it, so
    // getCurrentComp on that parent returns its latest child, not a deeper descendant.
    setCurrentComp(child);
    return child;
  }

  /**
   * Returns the current CompInfo. If this is the top CompInfo, then it returns self.
   *
   * @return the appropriate CompInfo
   */
  public CompInfo getCurrentComp() {
    CompInfo ret = (currentComp == null) ? this : currentComp;
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("getCurrentComp:" + ret);
    }
    return ret;
  }

  /**
   * sets the current component
   *
   * @param currentComp the current component to set
   */
  void setCurrentComp(CompInfo currentComp) {
    this.currentComp = currentComp;
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("setCurrentComp:" + currentComp);
    }
  }

  /**
   * Returns a list of response payloads from all child components.
   *
   * @return a list of payloads or an empty list if there are no children
   */
  public List<String> getAllChildResponses() {
    List<String> result = new LinkedList<String>();
    getChildResponsesDeeply(this, result);
    return result;
  }

  /**
   * deeply recurses through children collecting responses
   * @param comp the CompInfo to start on
   * @param list the list to fill
   */
  private static void getChildResponsesDeeply(CompInfo comp, List<String> list) {
    // Collects depth-first, parent before its children: for A with children B(B1) and C, the list
    // is B, B1, C. The starting component's own response is not included, and a component with no
    // children adds nothing.
    if (comp.getChildren() != null) {
      for (CompInfo child : comp.getChildren()) {
        list.add(child.getResponse());
        getChildResponsesDeeply(child, list);
      }
    }
  }

  /**
   * writes the cominfo as XML out to the given PrintWriter
   *
   * @param pw the printwriter to write to
   */
  public void writeXML(PrintWriter pw) {
    // Wraps the inherited collector XML in a CompInfo element; readXML accepts both the wrapped
    // and the bare form.
    DoNotUseThisXMLUtils.streamOpenTag(pw, COMP_INFO);
    super.writeXML(pw);
    DoNotUseThisXMLUtils.streamCloseTag(pw, COMP_INFO);
  }

    /**
   * DOM read.
   *
   * @param e element the Element to populate
   */
  public void readXML(Element e) {
    // read from a nested 'CompInfo' element if there is one, otherwise from e itself
    Element ci = DoNotUseThisXMLUtils.findChildElement(e, CompInfo.COMP_INFO);
    super.readXML((ci != null) ? ci : e);
  }

  /**
   * returns the XML as a string
   *
   * @return the XML string
   */
  public String toXML() {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    this.writeXML(pw);
    return sw.toString();
  }

  public String toString() {
    // Uses identity hashes rather than the children's own toString, so printing never walks the
    // tree; a null currentComp prints as 0.
    return "CompInfo [" + System.identityHashCode(this) + "]{" +
        "currentComp=" + System.identityHashCode(currentComp) +
        '}';
  }
}
