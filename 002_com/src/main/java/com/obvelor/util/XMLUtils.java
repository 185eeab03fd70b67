package com.obvelor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.google.common.xml.XmlEscapers;

/**
 * Writing XML by hand, one tag a line, and reading elements and texts back from a DOM.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    // ---- writing

    /** indent spaces. */
    public static void streamIndent(PrintWriter pw, int indent) {
        for (int i = 0; i < indent; i++) {
            pw.print(' ');
        }
    }

    /** "&lt;tag&gt;" and a line end. */
    public static void streamOpenTag(PrintWriter pw, String tag) {
        pw.println("<" + tag + ">");
    }

    /** "&lt;/tag&gt;" and a line end. */
    public static void streamCloseTag(PrintWriter pw, String tag) {
        pw.println("</" + tag + ">");
    }

    /** "&lt;tag&gt;text&lt;/tag&gt;" with the text escaped (null as empty) and a line end. */
    public static void streamTagAndChild(PrintWriter pw, String tag, String text) {
        pw.println("<" + tag + ">" + XmlEscapers.xmlContentEscaper().escape(StrUtil.safeString(text)) + "</" + tag + ">");
    }

    /**
     * Stores a secret as the child encTag, not readable at a glance; {@link
     * #findEncryptedChildGetItsText} reads it back. This is a reversible encoding (Base64 of the
     * UTF-8 text), not encryption: whoever holds the file can recover the secret.
     */
    public static void streamTagAndEncryptedChild(PrintWriter pw, String encTag, String tag, String secret) {
        streamTagAndChild(pw, encTag, Base64.encodeBase64String(StrUtil.safeString(secret).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The secret written by {@link #streamTagAndEncryptedChild} under encTag, or, when there is no
     * such child, the plain text of the child tag; null when neither is there.
     */
    public static String findEncryptedChildGetItsText(Element e, String encTag, String tag) {
        String enc = findChildGetItsText(e, encTag);
        if (enc == null) {
            return findChildGetItsText(e, tag);
        }
        return new String(Base64.decodeBase64(enc.trim()), StandardCharsets.UTF_8);
    }

    /** The text with XML's special characters and every non-ASCII character as references. */
    public static String encodeString(String s) {
        return StringEscapeUtils.escapeXml(s);
    }

    /** The text of {@link #encodeString} with every entity and character reference resolved. */
    public static String decodeString(String s) {
        return StringEscapeUtils.unescapeXml(s);
    }

    /** Whether every character is printable ASCII, tab or a line end. */
    public static boolean isAllSafeXMLBytes(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < 0x20 || c > 0x7e) && c != '\t' && c != '\n' && c != '\r') {
                return false;
            }
        }
        return true;
    }

    /** The element and its content as text, without an XML declaration; indented when asked. */
    public static String toXML(Element e, boolean indent) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(out));
            return out.toString();
        } catch (TransformerException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    // ---- reading

    private static DocumentBuilder newBuilder() throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /** The document that the XML text holds. */
    public static Document openXMLDocFromStrBuffer(String xml) throws IOException, SAXException {
        return newBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The document in the named file, URL or classpath resource (see {@link StreamHelp#fileOpener}). */
    public static Document openXMLDoc(String name) throws IOException, SAXException {
        try (InputStream in = StreamHelp.fileOpener(name)) {
            return newBuilder().parse(in);
        }
    }

    private static boolean isNamed(Node n, String name) {
        return n.getNodeType() == Node.ELEMENT_NODE && (name.equals(n.getNodeName()) || name.equals(n.getLocalName()));
    }

    /** The first child element of e named name (with or without a prefix); null if none, or if e is null. */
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

    /** The text of e's text and CDATA children, "" when it has none; null for a null element. */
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

    /** The text of the first child named name; null when there is no such child. */
    public static String findChildGetItsText(Element e, String name) {
        return getChildText(findChildElement(e, name));
    }

    /**
     * The elements named name below parent, in document order: its children, or with deep all
     * its descendants. Never null.
     */
    public static List<Element> getChildNodeList(Element parent, String name, boolean deep) {
        List<Element> list = new ArrayList<Element>();
        getChildNodeList(list, parent, name, deep);
        return list;
    }

    /** Adds to list the elements that {@link #getChildNodeList(Element, String, boolean)} answers. */
    public static void getChildNodeList(List<Element> list, Element parent, String name, boolean deep) {
        if (parent == null) {
            return;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isNamed(n, name)) {
                list.add((Element) n);
            }
            if (deep && n.getNodeType() == Node.ELEMENT_NODE) {
                getChildNodeList(list, (Element) n, name, true);
            }
        }
    }
}
