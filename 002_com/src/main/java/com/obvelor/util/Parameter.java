/*
 * Holds either a key=value pair or a single token, with an optional display name, a type object
 * and an encrypted flag, and renders it as "key=value" text or as XML. writeXML and the
 * Parameter(Element) constructor mirror each other: a Parameter element with an optional Type
 * child, then key, value or value_enc, and name children. streamType and readType handle the type.
 * A ParameterList or Map is written as nested Parameter elements and is read back through the
 * ParameterList constructor, so a Map returns as a ParameterList. A Class is written by name and
 * loaded again, and any other type is written and read back as its string.
 */
package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class represents "key=value", or a single token when {@link #isSingle()} is true.
 */
public class Parameter implements CloneImplemented, Serializable {

    private static final long serialVersionUID = 1364162435857899419L;
    static final String PARAMETER_TAG = "Parameter";
    @NonNls
    public static final String ENC_SUFFIX = "_enc";
    
    protected static final String TYPE_MAP_TAG = "Type";
    protected static final String KEY_TAG = "key";
    protected static final String NAME_TAG = "name";
    protected static final String VALUE_TAG = "value";
    /**
     * Resolves to "value_enc". Its presence on read marks the parameter as encrypted.
     */
    protected static final String ENC_VALUE_TAG = VALUE_TAG + ENC_SUFFIX;

    // permitted types
    protected static final String CLASS_TYPE_TAG = "class";
    protected static final String OTHER_TYPE_TAG = "other";

    /**
     * When true, toString renders only the key and equals ignores values.
     */
    private boolean single;
    @NonNls
    private String key;
    private String value;
    private String name;
    /**
     * streamType decides how this is written: as a ParameterList, a Map, a Class, or any other
     * object by its toString.
     */
    private Object type;

    /**
     * Selects the encrypted child form in both XML writers.
     */
    private boolean encrypted = false;

    private boolean enableValidation = false;

    public Parameter(String name, @NonNls String key, String value, Object type) {
        this(key, value);
        setName(name);
        setType(type);
    }

    public Parameter(String name, @NonNls String key, String value, Object type, boolean enableValidation) {
        this(key, value);
        setName(name);
        setType(type);
        setEnableValidation(enableValidation);
    }

    public Parameter(String name, @NonNls String key, String value) {
        this(key, value);
        setName(name);
    }

    public Parameter(@NonNls String key, String value, Object type) {
        this(key, value);
        setType(type);
    }

    /**
     * A null value is replaced by "" so a pair made here always has a value; setValue(null) alone
     * would leave the field null.
     */
    public Parameter(@NonNls String key, String value) {
        setKey(key);
        setValue(value);
        if (this.value == null) {
            setValue("");
        }
        single = false;
    }

    /**
     * setValue clears single whenever the value changes, so single must be set after it. Otherwise
     * Parameter("x") would end up as a pair.
     */
    public Parameter(String singleToken) {
        setKey(singleToken);
        setValue(singleToken);
        single = true;
    }

    public Parameter(Element paramEl) {
        readType(paramEl);

        setKey(StrUtil.safeString(XMLUtils.findChildGetItsText(paramEl, KEY_TAG)));
        setName(XMLUtils.findChildGetItsText(paramEl, NAME_TAG));
        // Reads the value from value_enc if present, else from value. The next check keeps the
        // encrypted flag so a later writeXML writes the encrypted form again.
        setValue(StrUtil.safeString(XMLUtils.findEncryptedChildGetItsText(paramEl, ENC_VALUE_TAG, VALUE_TAG)));
        if (XMLUtils.findChildGetItsText(paramEl, ENC_VALUE_TAG) != null) {
            setEncrypted(true);
        }

    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Falls back to the key when no name was set. writeXML reads the field directly, so the
     * fallback is never written out.
     */
    public String getName() {
        if (name == null) {
            return key;
        } else {
            return name;
        }

    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setEnableValidation(boolean enableValidation) {
        this.enableValidation = enableValidation;
    }

    public boolean isEnableValidation() {
        return enableValidation;
    }

    /**
     * Shallow copy: type is deep-copied only when it implements CloneImplemented. A Map or Class
     * type is shared with the original.
     */
    public Object clone() {
        try {
            Parameter clone = (Parameter) super.clone();
            if (type instanceof CloneImplemented) {
                clone.setType(((CloneImplemented) type).clone());
            }
            return clone;
        } catch (CloneNotSupportedException ignore) {
            return null;
        }
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setKey(@NonNls String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        // a changed value turns a single token into a key=value pair
        if ((value != null && !value.equals(this.value)) || (value == null && this.value != null)) {
            this.value = value;
            single = false;
        }
    }

    public String getValue() {
        return value;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
        // Switching to pair form fills a null value with "", matching the constructors.
        if (single == false && this.value == null) {
            setValue("");
        }
    }

    public String toString() {
        return toString(false);
    }

    /**
     * With decoded true, each part passes through HtmlUtils.encodeDecodeString with mode 0. Any
     * exception there falls back to the raw text.
     */
    public String toString(boolean decoded) {
        if (single) {
            try {
                return decoded ? HtmlUtils.encodeDecodeString(key, 0) : key;
            } catch (Exception e) {
                return key;
            }
        }

        // Capacity is the key length plus one for "=" plus the value length. Key "id" with value
        // "42" gives 5, then "id=42". A null key omits the "=".
        int len = 0;
        if (key != null) {
            len += key.length() + 1;
        }
        if (value != null) {
            len += value.length();
        }
        StringBuffer b = new StringBuffer(len);

        if (key != null) {
            try {
                b.append(decoded ? HtmlUtils.encodeDecodeString(key, 0) : key);
            } catch (Exception e) {
                b.append(key);
            }
            b.append("=");
        }

        if (value != null) {
            try {
                b.append(decoded ? HtmlUtils.encodeDecodeString(value, 0) : value);
            } catch (Exception e) {
                b.append(value);
            }
        }

        return b.toString();
    }

    /**
     * Fixed separator "&" for placing between rendered terms.
     */
    public static String betweenTerms() {
        return "&";
    }

    /**
     * Keys and values are compared null-safely, and two single parameters with equal keys match
     * whatever their values. Name, type and encrypted are never compared.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Parameter)) {
            return false;
        }
        Parameter t = (Parameter) o;

        if (key != null || t.key != null) {
            if (key == null) {
                return false;
            }
            if (!key.equals(t.key)) {
                return false;
            }
        }

        if (single && t.single) {
            return true;
        }

        if (value != null || t.value != null) {
            if (value == null) {
                return false;
            }
            if (!value.equals(t.value)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Combines the key and value hashes with the multiplier 31, treating null as 0.
     */
    public int hashCode() {
        int result = 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    /**
     * Uses the key itself as the element name. When encrypted, the outer tag becomes key + "_enc"
     * with the key as the inner tag.
     */
    public void writeSimpleUnsafeXML(PrintWriter pw) {
        if (encrypted) {
            XMLUtils.streamTagAndEncryptedChild(pw, getKey() + ENC_SUFFIX, getKey(), getValue());
        } else {
            XMLUtils.streamTagAndChild(pw, getKey(), getValue());
        }
    }

    /**
     * A null or empty key writes nothing at all. Children follow the order Type, key, value or
     * value_enc, then name only when non-empty.
     */
    public void writeXML(PrintWriter pw, int indent) {
        if (StrUtil.isEmpty(getKey())) {
            return;
        }

        XMLUtils.streamIndent(pw, indent);
        XMLUtils.streamOpenTag(pw, PARAMETER_TAG);

        streamType(pw, indent);

        XMLUtils.streamIndent(pw, indent);
        XMLUtils.streamTagAndChild(pw, KEY_TAG, getKey());

        XMLUtils.streamIndent(pw, indent);
        if (encrypted) {
            XMLUtils.streamTagAndEncryptedChild(pw, ENC_VALUE_TAG, VALUE_TAG, getValue());
        } else {
            XMLUtils.streamTagAndChild(pw, VALUE_TAG, getValue());
        }

        if (!StrUtil.isEmpty(name)) {
            XMLUtils.streamIndent(pw, indent);
            XMLUtils.streamTagAndChild(pw, NAME_TAG, name);
        }

        XMLUtils.streamIndent(pw, indent);
        XMLUtils.streamCloseTag(pw, PARAMETER_TAG);
    }

    /**
     * Nested parameters are indented by indent + 2. A class or other type line always uses an
     * indent of 2, whatever indent is passed.
     */
    protected void streamType(PrintWriter pw, int indent) {
        if (getType() == null) {
            return;
        }
        XMLUtils.streamIndent(pw, indent);
        XMLUtils.streamOpenTag(pw, TYPE_MAP_TAG);
        if (getType() instanceof ParameterList) {
            ParameterList pl = (ParameterList) getType();
            Iterator<Parameter> i = pl.terms.iterator();
            while (i.hasNext()) {
                Parameter p = i.next();
                p.writeXML(pw, indent + 2);
            }
        } else if (getType() instanceof Map) {
            Map<?, ?> map = (Map) getType();
            Iterator<?> i = map.entrySet().iterator();

            while (i.hasNext()) {
                Map.Entry<?, ?> me = (Map.Entry) i.next();
                // Each map entry becomes a pair of the entry key's and value's toString results,
                // written like any other Parameter.
                Parameter p = new Parameter(me.getKey().toString(), me.getValue().toString());
                p.writeXML(pw, indent + 2);
            }
        } else if (getType() instanceof Class) {
            Class<?> clazz = (Class) getType();
            XMLUtils.streamIndent(pw, 2);
            XMLUtils.streamTagAndChild(pw, CLASS_TYPE_TAG, clazz.getName());
        } else {
            try {
                XMLUtils.streamIndent(pw, 2);
                XMLUtils.streamTagAndChild(pw, OTHER_TYPE_TAG, getType().toString());
            } catch (Exception ex) {
                // A failure is only logged at debug level. The Type element is still closed below.
                ParameterList.cat.debug("Error building type attribs: " + ex.getMessage(), ex);
            }
        }
        XMLUtils.streamIndent(pw, indent);
        XMLUtils.streamCloseTag(pw, TYPE_MAP_TAG);
    }

    /**
     * Only the first matching child counts, checked in the order Parameter, class, other. A Type
     * element with none of these leaves type unset.
     */
    private void readType(Element param) {
        Element type = XMLUtils.findChildElement(param, TYPE_MAP_TAG);
        if (type == null) {
            return;
        }

        Element t;
        if ((t = XMLUtils.findChildElement(type, PARAMETER_TAG)) != null) {
            ParameterList pl = new ParameterList(type);
            setType(pl);
        } else if ((t = XMLUtils.findChildElement(type, CLASS_TYPE_TAG)) != null) {
            String clazz = XMLUtils.getChildText(t);
            try {
                // Loads and initialises the class through the loader from Dependencies. On failure
                // it logs at info and leaves type null.
                setType(Class.forName(clazz, true, Dependencies.getClassLoader()));
            } catch (Exception ex) {
                ParameterList.cat.info("Could not load class: " + clazz, ex);
            }
        } else if ((t = XMLUtils.findChildElement(type, OTHER_TYPE_TAG)) != null) {
            setType(XMLUtils.getChildText(t));
        }
    }

    /**
     * Matches on the element's node name only, ignoring its children.
     */
    public static boolean isParameterTag(Element e) {
        return PARAMETER_TAG.equals(e.getNodeName());
    }
}
