package com.obvelor.lisaint;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Interface for printing to/from a PrintWriter
 *
 */
public interface IReport {

  /**
   * Writes out this object to the given PrintWriter.
   *
   * @param pw the PrintWriter to send output to
   */
  public void writeXML(PrintWriter pw);

  /**
   * reads into this object from the given DOM element.
   *
   * @param e the DOM element to read from
   */
  public void readXML(Element e);

}
