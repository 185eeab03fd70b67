// Stand-in for jniwrapper (a native bridge to Windows that no registry serves): a native string buffer,
// wide (UTF-16) when unicode is true.
package com.jniwrapper;

public class Str extends Parameter {
    private String value;
    private final int maxLength;
    private final boolean unicode;

    public Str(String value, boolean unicode) {
        this.value = value;
        this.maxLength = value.length();
        this.unicode = unicode;
    }

    public Str(int maxLength, boolean unicode) {
        this.value = "";
        this.maxLength = maxLength;
        this.unicode = unicode;
    }

    /** Size of the buffer in bytes, terminator included. */
    public int getLength() {
        return (maxLength + 1) * (unicode ? 2 : 1);
    }

    public String getValue() {
        return value;
    }
}
