// Stand-in for jniwrapper (a native bridge to Windows that no registry serves): an unsigned 32-bit value.
package com.jniwrapper;

public class UInt32 extends Parameter {
    private long value;

    public UInt32() {
    }

    public UInt32(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public long getValue() {
        return value;
    }
}
