/*
 * Builds an absolute XPath location path that selects one given DOM node, and evaluates XPath
 * expressions through Xalan. computeXPath starts at the node and climbs through parent elements,
 * or through the owner element for an attribute. At each level it prepends one step: a name test
 * plus an optional positional predicate worked out by the sibling-counting helpers. Before the
 * walk, getXPathNamespaceInfo gathers the prefixes and URIs along the node's ancestor chain, and
 * these decide whether element steps use qualified names or local-name() tests. executeXPath
 * stands apart and resolves prefixes from a caller-supplied map.
 */
package com.obvelor.util.xpath;

import com.obvelor.lisa.annotations.NonNls;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XPathUtilsBase {

	/**
	 * Produces an XPath expression that selects exactly the node
	 * passed as an argument.  No two elements in an XML document can get the same XPath expression.
	 * @param node the node for which an XPath expression is computed
	 * @return an XPath expression that selects exactly one node
	 */
    @SuppressWarnings({"UnusedDeclaration"})
    public static String computeXPath(Node node) {
        // The local-name flag comes from a system property, and an index is added only when a step
        // would otherwise be ambiguous.
        return computeXPath(node, alwaysUseLocalNameFunctionForXPathGeneration(), false);
    }


    public static String computeXPath(Node node, boolean alwaysUseLocalNameFunction) {
        return computeXPath(node, alwaysUseLocalNameFunction, false);
    }


    public static String computeXPath(Node node, boolean alwaysUseLocalNameFunction, boolean alwaysUseIndex) {
        // Namespace info is gathered from this node's own ancestor chain, so prefixes used
        // elsewhere in the document are never considered.
        return computeXPath(node, alwaysUseLocalNameFunction, alwaysUseIndex, getXPathNamespaceInfo(node));
    }


    @NonNls
    public static String computeXPath(Node node, boolean alwaysUseLocalNameFunction, boolean alwaysUseIndex, XPathNamespaceInfo xPathNamespaceInfo) {
        // A null node yields null instead of an exception, while a null namespace info throws at
        // once because every element step consults it.
        if (node == null) {
            return null;
        }
        if (xPathNamespaceInfo == null) {
            throw new NullPointerException("xPathNamespaceInfo");
        }

        StringBuilder stringBuilder = new StringBuilder();
        Node temp = node;

        // The path is built right to left, and each pass inserts one step at the front. A "/"
        // separator goes in first only when a deeper step is already present.
        do {
            if (stringBuilder.length() > 0) {
                stringBuilder.insert(0, "/");
            }
            // Any other node type (document, comment, processing instruction) ends the walk. If
            // the starting node is of such a type, the result is just "/".
            switch (temp.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    Element tempElement = (Element) temp;
                    String elementName;
                    boolean useLocalNameFunction = false;
                    // A prefix that maps to more than one URI along the path cannot pick out the
                    // element by name alone, so the local-name() test is used instead.
                    if (alwaysUseLocalNameFunction || !xPathNamespaceInfo.isUniqueNamespacePrefix(tempElement.getPrefix())) {
                        useLocalNameFunction = true;
                        String localName = (tempElement.getLocalName() != null) ? tempElement.getLocalName() : tempElement.getTagName();
                        elementName = "*[local-name()='" + localName + "']";
                    }
                    else {
                        // An element in a namespace whose tag has no prefix gets a leading colon,
                        // so a default-namespace tag "item" becomes ":item", an empty prefix
                        // followed by the name.
                        if ((tempElement.getNamespaceURI() != null) && (!tempElement.getTagName().contains(":"))) {
                            elementName = ":" + tempElement.getTagName();
                        }
                        else {
                           elementName = tempElement.getTagName();
                        }
                    }
                    // Siblings are counted with the same naming mode as the emitted test. In
                    // qualified mode the full tag name, prefix included, is compared.
                    ChildNodeIndexInfo indexInfo = getChildElementIndex(tempElement, useLocalNameFunction);
                    // A null result means the element has no parent, so no predicate is added. For
                    // the third of three "b" siblings the step becomes "b[3]", and a lone "b"
                    // stays bare unless alwaysUseIndex is set.
                    if ((indexInfo != null) && (alwaysUseIndex || (indexInfo.getNumberOfEqualChildNodes() > 1))) {
                        String xpathIndex = "[" + indexInfo.getIndexOfChildNode() + "]";
                        elementName = elementName + xpathIndex;
                    }
                    stringBuilder.insert(0, elementName);
                    // When the parent is the Document, getParentElement returns null and the walk
                    // stops, so the root element is the topmost step.
                    temp = getParentElement(temp);
                    break;
                }
                case Node.ATTRIBUTE_NODE: {
                    // Casting the original node is valid because the walk only ever moves up to
                    // elements, so an attribute can only be the starting node.
                    Attr attr = (Attr) node;
                    String prefix = attr.getPrefix();
                    // Namespace declarations, both "xmlns:p" and a bare "xmlns", become
                    // namespace:: axis steps instead of "@" steps.
                    boolean isNamespaceDeclaration = "xmlns".equals(prefix) || (prefix == null && "xmlns".equals(attr.getLocalName()));
                    String attributePrefix = isNamespaceDeclaration? "namespace::":"@";
                    String attributeName;
                    boolean useLocalNameFunction = false;
                    // Unlike element steps, attribute steps switch to local-name() only when
                    // forced, with no check on prefix uniqueness.
                    if (alwaysUseLocalNameFunction) {
                        useLocalNameFunction = true;
                        String localName = (attr.getLocalName() != null) ? attr.getLocalName() : attr.getName();
                        // A bare "xmlns" declaration has local name "xmlns", which is emptied so
                        // the test reads local-name()='', the empty name XPath gives the default
                        // namespace node.
                        if("xmlns".equals(localName)){
                            //remove the prefix "xmlns" from the local name
                            localName = "";
                        }
                        attributeName = attributePrefix + "*[local-name()='" + localName + "']";
                    }
                    else {
                        attributeName = attributePrefix + attr.getName();
                    }
                    // Attributes on one element normally have distinct qualified names, so a
                    // predicate mostly appears in local-name mode. For example "a:id" and "b:id"
                    // share local name "id", giving "[1]" and "[2]" in NamedNodeMap order.
                    ChildNodeIndexInfo indexInfo = getAttributeIndex(attr, useLocalNameFunction);
                    if ((indexInfo != null) && (alwaysUseIndex || (indexInfo.getNumberOfEqualChildNodes() > 1))) {
                        String xpathIndex = "[" + indexInfo.getIndexOfChildNode() + "]";
                        attributeName = attributeName + xpathIndex;
                    }
                    stringBuilder.insert(0, attributeName);
                    // The walk continues at the owner element. A detached attribute has none, so
                    // the result is just "/@name".
                    temp = ((Attr) node).getOwnerElement();
                    break;
                }
                // Text and CDATA nodes are both emitted as text(), and their position is counted
                // across both kinds together.
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE: {
                    String textName = "text()";
                    // For an element holding text, then a child element, then more text, the
                    // second text node becomes "text()[2]".
                    ChildNodeIndexInfo indexInfo = getChildTextIndex((Text) temp);
                    if ((indexInfo != null) && (alwaysUseIndex || (indexInfo.getNumberOfEqualChildNodes() > 1))) {
                        String xpathIndex = "[" + indexInfo.getIndexOfChildNode() + "]";
                        textName = textName + xpathIndex;
                    }
                    stringBuilder.insert(0, textName);
                    temp = getParentElement(temp);
                    break;
                }
                default: {
                    temp = null;
                }
            }
        }
        while (temp != null);
        // The leading slash makes the whole path absolute from the document root.
        stringBuilder.insert(0, "/");
        return stringBuilder.toString();
    }


    /**
     * Walks the parent's children in order, counting elements whose name matches the target under
     * the chosen naming mode. It returns the target's 1-based position and the total match count,
     * or null when the element has no parent.
     */
    private static ChildNodeIndexInfo getChildElementIndex(Element element, boolean useLocalNameFunction) {
        ChildNodeIndexInfo indexInfo = new ChildNodeIndexInfo();
        int childIndex = 0;
        String targetElementName;
        if (useLocalNameFunction) {
            targetElementName = (element.getLocalName() != null) ? element.getLocalName() : element.getTagName();
        }
        else {
            targetElementName = element.getTagName();
        }
        Node parent = element.getParentNode();
        if (parent != null) {
            NodeList childNodes = parent.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String elementName;
                    Element childElement = (Element) child;
                    if (useLocalNameFunction) {
                        elementName = (childElement.getLocalName() != null) ? childElement.getLocalName() : childElement.getTagName();
                    }
                    else {
                        elementName = childElement.getTagName();
                    }
                    // The counter is raised before the identity check, so the target records its
                    // own 1-based position: the first match gets 1.
                    if (elementName.equals(targetElementName)) {
                        childIndex++;
                    }
                    if (child == element) {
                        indexInfo.indexOfChildNode = childIndex;
                    }
                }
            }
            // The total includes the target itself, so a value of 1 means the name is unique among
            // its siblings.
            indexInfo.numberOfEqualChildNodes = childIndex;
            
            return indexInfo;
        }
        else {
            return null;
        }
    }


    /**
     * Counts attributes of the owner element that match by qualified or local name, in
     * NamedNodeMap order. It returns null for an attribute with no owner element.
     */
    private static ChildNodeIndexInfo getAttributeIndex(Attr targetAttribute,boolean useLocalNameFunction) {
        Element element = targetAttribute.getOwnerElement();
        if (element == null) {
            return null;
        }

        ChildNodeIndexInfo indexInfo = new ChildNodeIndexInfo();
        int index = 0;
        String targetAttributeName ;
        if (useLocalNameFunction) {
            targetAttributeName = (targetAttribute.getLocalName() != null) ? targetAttribute.getLocalName() : targetAttribute.getName();
        } else {
            targetAttributeName = targetAttribute.getName();
        }
        NamedNodeMap namedNodeMap = element.getAttributes();
        for (int i = 0; i < namedNodeMap.getLength(); i++) {
            Attr attribute = (Attr) namedNodeMap.item(i);
            String attributeName;
            if (useLocalNameFunction) {
                attributeName = (attribute.getLocalName() != null) ? attribute.getLocalName() : attribute.getName();
            } else {
                attributeName = attribute.getName();
            }
            if (attributeName.equals(targetAttributeName)) {
                index++;
            }
            if (attribute == targetAttribute) {
                indexInfo.indexOfChildNode = index;
            }
        }
        indexInfo.numberOfEqualChildNodes = index;
        return indexInfo;
    }


    /**
     * Counts text and CDATA children of the parent in document order, with a 1-based position for
     * the given node. It returns null for a parentless text node.
     */
    private static ChildNodeIndexInfo getChildTextIndex(Text text) {
        int index = 0;
        Node node = text.getParentNode();
        if (node == null) {
            return null;
        }

        ChildNodeIndexInfo indexInfo = new ChildNodeIndexInfo();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            switch (childNode.getNodeType()) {
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE: {
                    index++;
                    if (childNode == text) {
                        indexInfo.indexOfChildNode = index;
                    }
                    break;
                }
                default: {
                    // no processing
                }
            }
        }
        indexInfo.numberOfEqualChildNodes = index;
        return indexInfo;
    }


    @SuppressWarnings({"WeakerAccess"})
    public static XPathNamespaceInfo getXPathNamespaceInfo(Node leafNode) {
        if (leafNode == null) {
            return null;
        }
        XPathNamespaceInfo pathNamespaceInfo = new XPathNamespaceInfo();
        Map<String, Set<String>> prefixToNamespaceURIMap = new LinkedHashMap<String, Set<String>>();

        computeNamespaces(leafNode,prefixToNamespaceURIMap);
        pathNamespaceInfo.prefixToNamespaceURISetMap = Collections.unmodifiableMap(prefixToNamespaceURIMap);

        return pathNamespaceInfo;
    }


    /**
     * Recurses from the node through each ancestor, recording the URIs seen for every prefix. An
     * unprefixed element is filed under "" and a missing URI is stored as "". Unprefixed
     * attributes are skipped, since no default prefix is written for them. For <a xmlns="u1"><b
     * xmlns="u2"/></a> starting at b, "" maps to {u2, u1}, so "" is not unique. Recursion depth
     * equals the node's depth in the tree.
     */
    private static void computeNamespaces(Node node, Map<String, Set<String>> prefixToNamespaceURIMap) {
        if ((node.getNodeType() == Node.ELEMENT_NODE) || (node.getNodeType() == Node.ATTRIBUTE_NODE)) {
            String prefix = node.getPrefix();
            if ((prefix == null) && (node.getNodeType() == Node.ELEMENT_NODE)) {
                prefix = "";
            }
            if (prefix != null) {
                String namespaceURI = node.getNamespaceURI();
                if (namespaceURI == null) {
                    namespaceURI = "";
                }
                Set<String> namespaceURISet;
                if (prefixToNamespaceURIMap.containsKey(prefix)) {
                    namespaceURISet = prefixToNamespaceURIMap.get(prefix);
                }
                else {
                    // LinkedHashSet keeps first-seen order, and because the walk starts at the
                    // leaf, the URI nearest the leaf comes first in each set.
                    namespaceURISet = new LinkedHashSet<String>();
                }
                namespaceURISet.add(namespaceURI);
                prefixToNamespaceURIMap.put(prefix, namespaceURISet);
            }
        }
        Node parentNode;
        // An attribute's getParentNode gives null in DOM, so the owner element is used to keep
        // climbing.
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            parentNode = ((Attr) node).getOwnerElement();
        }
        else {
            parentNode = node.getParentNode();
        }
        if (parentNode != null) {
            computeNamespaces(parentNode,prefixToNamespaceURIMap);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static class XPathNamespaceInfo {

        protected Map<String, Set<String>> prefixToNamespaceURISetMap = Collections.emptyMap();


        public Map<String, Set<String>> getPrefixToNamespaceURIMapRef() {
            // Returns the stored map itself, not a copy.
            return prefixToNamespaceURISetMap;
        }

        // Returns true when no prefix has more than one URI, which includes an empty map.
        public boolean isXPathContainsUniqueNamespacePrefixes() {
            for(Map.Entry<String, Set<String>> entry:prefixToNamespaceURISetMap.entrySet()){
                if(entry.getValue()!=null && entry.getValue().size() >1){
                    return false;
                }
            }
            return true;
        }

        /**
         * Checks if the namespace prefix is assigned to at most one namespace URI along the collected
         * node path.  A <code>null</code> prefix is treated as the empty (default) prefix.
         * @param prefix namespace prefix.
         * @return true if namespace prefix is unique, or unknown.
         */
        public boolean isUniqueNamespacePrefix(String prefix) {
            if (prefix == null) {
                prefix = "";
            }
            Set<String> namespaceURISet = prefixToNamespaceURISetMap.get(prefix);
            if (namespaceURISet != null) {
                return namespaceURISet.size() <= 1;
            }
            return true;
        }

        /**
         * Maps each prefix to its first namespace URI, or to an empty string if it has none.
         *
         * @return map.
         */
        @SuppressWarnings({"WeakerAccess"})
        public Map<String, String> getPrefixToNamespaceURIMap() {
            // The "first" URI is the one met nearest the starting node, because collection begins
            // at the leaf.
            Map<String, String> prefixToNamespaceURIMap  = new LinkedHashMap<String, String>(prefixToNamespaceURISetMap.size());
            for (Map.Entry<String, Set<String>> entry: prefixToNamespaceURISetMap.entrySet()) {
                String value = "";
                if ((entry.getValue() != null) && (entry.getValue().size() >= 1)) {
                    value = entry.getValue().iterator().next();
                }
                prefixToNamespaceURIMap.put(entry.getKey(),value);
            }
            return prefixToNamespaceURIMap;
        }

        @Override
        public String toString(){
            StringBuilder sb = new StringBuilder();
            sb.append("XPathNamespaceInfo");
            sb.append("{prefixToNamespaceURISetMap=").append(prefixToNamespaceURISetMap);
            sb.append('}');
            return sb.toString();
        }

    }

    /**
     * Holds a 1-based position and the number of same-named siblings, both written directly by the
     * counting helpers. The position stays 0 if the node is never met during counting.
     */
    private static class ChildNodeIndexInfo {

        private int indexOfChildNode;
        private int numberOfEqualChildNodes;


        public int getIndexOfChildNode() {
            return indexOfChildNode;
        }


        public int getNumberOfEqualChildNodes() {
            return numberOfEqualChildNodes;
        }
    }

    /**
     * Name of the system property read by alwaysUseLocalNameFunctionForXPathGeneration.
     */
    public static final String LISA_XML_XPATH_COMPUTEXPATH_ALWAYS_USE_LOCAL_NAME = "lisa.xml.xpath.computeXPath.alwaysUseLocalName";
    public static final boolean DEFAULT_XML_XPATH_COMPUTEXPATH_ALWAYS_USE_LOCAL_NAME = false;


    /**
     * Computes the system property that defines default value of the boolean parameter <i>alwaysUseLocalNameFunction</i>
     * in method {@link #computeXPath(org.w3c.dom.Node, boolean, boolean)}
     * and similar methods.
     * <p>
     *   The default value is identified by property name
     *   <br><code>{@link #LISA_XML_XPATH_COMPUTEXPATH_ALWAYS_USE_LOCAL_NAME}=true|false</code>
     *   <br> Default is <code>{@link #DEFAULT_XML_XPATH_COMPUTEXPATH_ALWAYS_USE_LOCAL_NAME}</code>
     * </p>
     *
     * @see org.w3c.dom.Node#getLocalName()
     */
    public static boolean alwaysUseLocalNameFunctionForXPathGeneration() {
        // The property is read on every call. Any value other than "true", ignoring case, parses
        // to false, and an absent property falls back to the default.
        String alwaysUseLocalNameString = System.getProperty(LISA_XML_XPATH_COMPUTEXPATH_ALWAYS_USE_LOCAL_NAME, String.valueOf(DEFAULT_XML_XPATH_COMPUTEXPATH_ALWAYS_USE_LOCAL_NAME));
        return Boolean.parseBoolean(alwaysUseLocalNameString);
    }

   /**
    * Returns null for a null node, for a node whose parent is not an Element (such as the root
    * element under the Document), and for an attribute, whose parent node is null.
    */
   public static Element getParentElement(Node node){
         if(node == null){
          return null;
         }
        Node parent = node.getParentNode();
        if(parent instanceof Element){
               return (Element)parent;
        }
        return null;
   }


    protected XPathUtilsBase() {
        //protected so that subclasses can be instantiated
    }


    /**
     * Executes an XPath expression.
     * @param expression XPath expression to execute.
     * @param document XML document to execute XPath expression in.
     * @param prefixToNamespaceUriMap prefix-to-URI map of namespaces to use with execution.
     * @return XObject generated by Xalan once we evaluate XPath. Could be either stringified result of XPath, or
     * boolean, or NodeSet, or whatever Xalan makes out of the expression: that's why it's XObject.
     * Returns <code>null</code> if any argument is <code>null</code>.
     * @throws Exception if the evaluation fails.
     */
    public static XObject executeXPath(String expression, Document document,
                                       Map<String, String> prefixToNamespaceUriMap)
          throws Exception {
       if ((expression != null) && (document != null) && (prefixToNamespaceUriMap != null)) {
          // The map feeds a prefix resolver so that prefixes in the expression resolve. The
          // document is used as the context node, so relative expressions start at the document
          // node.
          XALANPrefixResolver pf = new XALANPrefixResolver(prefixToNamespaceUriMap);
          return XPathAPI.eval(document, expression, pf);
       }
       return null;
    }


}
