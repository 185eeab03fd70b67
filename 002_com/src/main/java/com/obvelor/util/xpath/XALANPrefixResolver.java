package com.obvelor.util.xpath;

import java.util.Map;

import org.apache.xml.utils.PrefixResolver;
import org.w3c.dom.Node;

/**
 * Resolves the prefixes of an XPath expression from a prefix-to-URI map. The empty prefix stands
 * for the default namespace (computeXPath writes such steps as ":name").
 */
public class XALANPrefixResolver implements PrefixResolver {

    private final Map<String, String> prefixToNamespaceUriMap;

    public XALANPrefixResolver(Map<String, String> prefixToNamespaceUriMap) {
        this.prefixToNamespaceUriMap = prefixToNamespaceUriMap;
    }

    public String getNamespaceForPrefix(String prefix) {
        return prefixToNamespaceUriMap.get(prefix);
    }

    public String getNamespaceForPrefix(String prefix, Node context) {
        return getNamespaceForPrefix(prefix);
    }

    public String getBaseIdentifier() {
        return null;
    }

    public boolean handlesNullPrefixes() {
        return false;
    }
}
