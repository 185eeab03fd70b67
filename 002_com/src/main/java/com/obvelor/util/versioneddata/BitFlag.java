package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Represents a single boolean value in the data definition.
 * Boolean values are implemented as virtual fields, and require a
 * reference to an ordinal field holding the actual bits, as well a
 * bit mask indicating the position in the ordinal value.
 *
 */
public final class BitFlag extends DataItem implements Referenceable {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    private long mask;
    private ReferencedExtent referencedExtent;

    BitFlag(String name, long mask) {
	super(name);
	this.mask = mask;
    }
    public void setReference(ReferencedExtent ref) {
	referencedExtent = ref;
    }
    /**
     * Returns the state of the flag as indicated by 
     * the source field.
     * @return <code>true</code> if the the assigned bit
     * is <code>1</code>.
     *
     */
    public boolean get() {
	long val = ((OrdinalField)referencedExtent.getField()).getLong();
	return (val & mask) != 0;
    }
    /**
     * Sets the state of the flag in the source field.
     * @param val the new state for the flag.
     *
     */
    public void set(boolean val) {
	long srcVal = ((OrdinalField)referencedExtent.getField()).getLong();
	srcVal = val ? (srcVal | mask) : (srcVal & ~mask);
	((OrdinalField)referencedExtent.getField()).setValue(srcVal);
    }
    @Override
	public int getByteCount() {
	return 0;
    }
    @Override
	public String getString() {
	return get() ? "true" : "false";
    }
    void flatten(List<DataItem> list) {}
    @Override
	public void read(InputStream is) {}
    public void write(OutputStream os) {}
    @Override
	boolean readFrom(ByteBuffer buf, int previousPartialByteCount) {
	return true;
    }
}
