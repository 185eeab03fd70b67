package com.obvelor.lisaint.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers of the integration agent (its own copy). The stream methods write one element a
 * line; element text is written escaped and read back unchanged, and a null text is not written
 * at all, so that it reads back as null.
 */
public class DoNotUseThisXMLUtils {

  private static final String ENTRY = "Entry";
  private static final String KEY = "Key";
  private static final String VALUE = "Value";

  private DoNotUseThisXMLUtils() {
  }

  public static void streamXMLHeader(PrintWriter pw) {
    pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
  }

  public static void streamOpenTag(PrintWriter pw, String tag) {
    pw.println("<" + tag + ">");
  }

  /**
   * @param rawAttrs attributes as written, e.g. <code>ver="1.0"</code>
   */
  public static void streamOpenTag(PrintWriter pw, String tag, String rawAttrs) {
    pw.println("<" + tag + " " + rawAttrs + ">");
  }

  public static void streamCloseTag(PrintWriter pw, String tag) {
    pw.println("</" + tag + ">");
  }

  /**
   * Writes <code>&lt;tag&gt;text&lt;/tag&gt;</code>; nothing if text is null.
   */
  public static void streamTagAndChild(PrintWriter pw, String tag, String text) {
    if (text == null) {
      return;
    }
    pw.println("<" + tag + ">" + escape(text, false) + "</" + tag + ">");
  }

  /**
   * Writes an empty element with the given attributes in the map's order; null values are left
   * out.
   */
  public static void streamOpenAndCloseTag(PrintWriter pw, String tag, Map attrs) {
    StringBuilder sb = new StringBuilder("<").append(tag);
    for (Iterator i = attrs.entrySet().iterator(); i.hasNext();) {
      Map.Entry en = (Map.Entry) i.next();
      if (en.getValue() != null) {
        sb.append(' ').append(en.getKey()).append("=\"").append(escape(en.getValue().toString(), true)).append('"');
      }
    }
    pw.println(sb.append("/>"));
  }

  /**
   * Writes each entry as <code>&lt;Entry&gt;&lt;Key&gt;k&lt;/Key&gt;&lt;Value&gt;v&lt;/Value&gt;&lt;/Entry&gt;</code>,
   * the value as its string form; read back with {@link #readIntoMap(Element, Map)}.
   */
  public static void streamMap(PrintWriter pw, Map<String, ?> map) {
    for (Map.Entry<String, ?> en : map.entrySet()) {
      streamOpenTag(pw, ENTRY);
      streamTagAndChild(pw, KEY, en.getKey());
      streamTagAndChild(pw, VALUE, (en.getValue() == null) ? null : en.getValue().toString());
      streamCloseTag(pw, ENTRY);
    }
  }

  /**
   * Reads the entries written by {@link #streamMap(PrintWriter, Map)} below e into map.
   */
  public static void readIntoMap(Element e, Map<String, String> map) {
    for (Iterator i = getChildNodeList(e, ENTRY).iterator(); i.hasNext();) {
      Element en = (Element) i.next();
      map.put(findChildGetItsText(en, KEY), findChildGetItsText(en, VALUE));
    }
  }

  private static String escape(String s, boolean attr) {
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append(attr ? "&quot;" : "\""); break;
        case '\r': sb.append("&#13;"); break;
        case '\n': sb.append(attr ? "&#10;" : "\n"); break;
        case '\t': sb.append(attr ? "&#9;" : "\t"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static boolean isNamed(Node n, String name) {
    return n.getNodeType() == Node.ELEMENT_NODE
        && (name.equals(n.getNodeName()) || name.equals(n.getLocalName()));
  }

  /**
   * @return the first direct child element of e with that name (local name or name as written),
   *     or null if e is null or has none
   */
  public static Element findChildElement(Element e, String name) {
    if (e == null) {
      return null;
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (isNamed(n, name)) {
        return (Element) n;
      }
    }
    return null;
  }

  /**
   * @return the direct child elements of e with that name; an empty list if there are none
   */
  public static List getChildNodeList(Element e, String name) {
    List list = new ArrayList();
    if (e != null) {
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (isNamed(n, name)) {
          list.add(n);
        }
      }
    }
    return list;
  }

  /**
   * @return the text of e (its text and CDATA children joined), "" if it has none, null if e is
   *     null
   */
  public static String getChildText(Element e) {
    if (e == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(n.getNodeValue());
      }
    }
    return sb.toString();
  }

  /**
   * @return the text of the named child of e, or null if there is no such child
   */
  public static String findChildGetItsText(Element e, String name) {
    return getChildText(findChildElement(e, name));
  }

  /**
   * @return the attribute's value if e has it, else the text of the named child (null if neither)
   */
  public static String getAttributeOrChildText(Element e, String name) {
    if (e.hasAttribute(name)) {
      return e.getAttribute(name);
    }
    return findChildGetItsText(e, name);
  }

  /**
   * @return def if e has no such attribute (or an empty one), else whether it is "true"
   */
  public static boolean getBooleanAttribute(Element e, String name, boolean def) {
    String v = e.getAttribute(name);
    return (v == null || v.length() == 0) ? def : Boolean.valueOf(v.trim()).booleanValue();
  }

  /**
   * Parses the XML text into a namespace-aware DOM document.
   */
  public static Document openXMLDocFromStrBuffer(String xml)
      throws IOException, SAXException, ParserConfigurationException {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /**
   * @return the document as indented XML text; the document itself is left as it is
   */
  public static String docToFormattedXML(Document doc) throws Exception {
    Node copy = doc.cloneNode(true);
    dropIndentation(copy);
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    StringWriter sw = new StringWriter();
    t.transform(new DOMSource(copy), new StreamResult(sw));
    return sw.toString();
  }

  /** removes the white space between elements, which the indenting would otherwise double */
  private static void dropIndentation(Node n) {
    boolean hasElements = false;
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
      hasElements |= c.getNodeType() == Node.ELEMENT_NODE;
    }
    for (Node c = n.getFirstChild(); c != null;) {
      Node next = c.getNextSibling();
      if (hasElements && c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().length() == 0) {
        n.removeChild(c);
      } else {
        dropIndentation(c);
      }
      c = next;
    }
  }
}
