/*
 * Checks that XPathUtilsBase.computeXPath builds a path that selects exactly the node it was built
 * from when run through executeXPath with the namespaces in scope at that node. It covers a
 * namespaced attribute, an element addressed by local name, and a text node.
 */
package com.obvelor.util.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.obvelor.util.XMLUtils;

import org.apache.xpath.objects.XObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XPathUtilsBaseTest {

    /**
     * Resolves prefixes through the namespace map in scope at from, then asserts exactly one
     * match, using the xpath as the failure message, and returns that match.
     */
    static Node selectOne(String xpath, Document doc, Node from) throws Exception {
        XObject x = XPathUtilsBase.executeXPath(xpath, doc, XPathUtilsBase.getXPathNamespaceInfo(from).getPrefixToNamespaceURIMap());
        NodeList nl = x.nodelist();
        assertEquals(1, nl.getLength(), xpath);
        return nl.item(0);
    }

    @Test
    void computedXPathOfANamespacedNodeSelectsThatNodeBack() throws Exception {
        Document doc = XMLUtils.openXMLDocFromStrBuffer(
                "<root xmlns='urn:d' xmlns:p='urn:p'><a/><a>t<p:c y='1'/><p:c y='2'/></a></root>");
        // item(1) is the second a, so the empty a before it is what makes this step a[2].
        Element a2 = (Element) doc.getDocumentElement().getElementsByTagNameNS("urn:d", "a").item(1);
        Element c2 = (Element) a2.getElementsByTagNameNS("urn:p", "c").item(1);
        Node y = c2.getAttributeNode("y");

        String xpath = XPathUtilsBase.computeXPath(y, false);
        // The default namespace appears as an empty prefix before the colon, and the positions
        // count same-named siblings only: the second a, then the second p:c.
        assertEquals("/:root/:a[2]/p:c[2]/@y", xpath);
        assertSame(y, selectOne(xpath, doc, y));

        // Passing true builds local-name() steps, which need no prefix map to resolve.
        String byLocalName = XPathUtilsBase.computeXPath(c2, true);
        assertEquals("/*[local-name()='root']/*[local-name()='a'][2]/*[local-name()='c'][2]", byLocalName);
        assertSame(c2, selectOne(byLocalName, doc, c2));

        // The text node "t" that comes before the two p:c children.
        Node text = a2.getFirstChild();
        assertSame(text, selectOne(XPathUtilsBase.computeXPath(text, false), doc, text));
    }
}
