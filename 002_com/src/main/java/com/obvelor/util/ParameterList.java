package com.obvelor.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An ordered list of Parameter terms, written as "k1=v1&amp;k2=v2". A term without '=' is a
 * single token. Keys may repeat; lookups by key return the first match.
 */
public class ParameterList implements Iterable<Parameter>, Serializable {

    private static final long serialVersionUID = 1L;

    static Log cat = LogFactory.getLog("com.obvelor.util.ParameterList");

    protected List<Parameter> terms = new ArrayList<Parameter>();

    /**
     * Written between terms by toEncodedArgumentString and split on when parsing.
     */
    private String delimiter = Parameter.betweenTerms();

    public ParameterList() {
    }

    public ParameterList(String args) {
        this(args, null);
    }

    /**
     * @param protect "open|close", e.g. "{{|}}": inside such a region neither the delimiter nor
     *            '=' splits, so "a={{x&y}}" stays one term. null protects nothing.
     */
    public ParameterList(String args, String protect) {
        this(args, protect, null);
    }

    public ParameterList(String args, String protect, String delimiter) {
        if (delimiter != null) {
            this.delimiter = delimiter;
        }
        if (args == null) {
            return;
        }
        String open = null, close = null;
        if (protect != null && protect.indexOf('|') > 0) {
            open = protect.substring(0, protect.indexOf('|'));
            close = protect.substring(protect.indexOf('|') + 1);
        }
        int start = 0;
        while (start <= args.length()) {
            int end = indexOutside(args, this.delimiter, start, open, close);
            if (end == -1) {
                end = args.length();
            }
            String term = args.substring(start, end);
            if (term.length() > 0) {
                int eq = indexOutside(term, "=", 0, open, close);
                if (eq == -1) {
                    terms.add(new Parameter(term));
                } else {
                    terms.add(new Parameter(term.substring(0, eq), term.substring(eq + 1)));
                }
            }
            start = end + this.delimiter.length();
        }
    }

    /**
     * Reads one Parameter per child Parameter element, e.g. the Type element of a Parameter.
     */
    public ParameterList(Element el) {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && Parameter.isParameterTag((Element) n)) {
                terms.add(new Parameter((Element) n));
            }
        }
    }

    /**
     * First index of target in s at or after from that is not inside an open...close region; -1
     * if none.
     */
    private static int indexOutside(String s, String target, int from, String open, String close) {
        for (int i = from; i < s.length(); i++) {
            if (open != null && s.startsWith(open, i)) {
                int c = s.indexOf(close, i + open.length());
                if (c != -1) {
                    i = c + close.length() - 1;
                    continue;
                }
            }
            if (s.startsWith(target, i)) {
                return i;
            }
        }
        return -1;
    }

    public Iterator<Parameter> iterator() {
        return terms.iterator();
    }

    public Enumeration<Parameter> terms() {
        return Collections.enumeration(terms);
    }

    public void addParameter(Parameter p) {
        terms.add(p);
    }

    public void addParameter(int index, Parameter p) throws ArrayIndexOutOfBoundsException {
        terms.add(index, p);
    }

    public Parameter get(int index) {
        return terms.get(index);
    }

    /**
     * @return the value of the first term with this key, or null
     */
    public String get(String key) {
        for (Parameter p : terms) {
            if (p.getKey() != null && p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }

    public boolean containsKey(String key) {
        for (Parameter p : terms) {
            if (p.getKey() != null && p.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return terms.size();
    }

    public void remove(int index) {
        terms.remove(index);
    }

    public void clear() {
        terms.clear();
    }

    /**
     * Swaps the term with the one above it; the first term stays where it is.
     */
    public void moveUp(int index) {
        if (index > 0 && index < terms.size()) {
            Collections.swap(terms, index, index - 1);
        }
    }

    /**
     * Swaps the term with the one below it; the last term stays where it is.
     */
    public void moveDown(int index) {
        if (index >= 0 && index < terms.size() - 1) {
            Collections.swap(terms, index, index + 1);
        }
    }

    public String[] getKeyArray() {
        String[] keys = new String[terms.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = StrUtil.safeString(terms.get(i).getKey());
        }
        return keys;
    }

    /**
     * Key to value, in list order; a repeated key keeps its first value.
     */
    public Map<String, Object> getAllKeyValuePairs() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Parameter p : terms) {
            if (!map.containsKey(p.getKey())) {
                map.put(p.getKey(), p.getValue());
            }
        }
        return map;
    }

    /**
     * The number of characters held: the lengths of every key and value.
     */
    public int totalWeight() {
        int weight = 0;
        for (Parameter p : terms) {
            weight += StrUtil.safeString(p.getKey()).length() + StrUtil.safeString(p.getValue()).length();
        }
        return weight;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * The terms as they stand, joined by the delimiter: "k=v" or the key alone for a single
     * token. Values are not encoded here. null when the list is empty.
     */
    public String toEncodedArgumentString() {
        if (terms.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < terms.size(); i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(terms.get(i).toString());
        }
        return sb.toString();
    }
}
