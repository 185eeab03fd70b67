/*
 * Builds ArrayedField items whose element factory is set later through setChild, which also copies
 * that child's version range. A constant extent pre-sizes each new array; otherwise the array
 * starts empty and takes its size from another field, named by getReferenceName.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

/**
 * Factory for creating an {@link ArrayedField}.
 *
 */
final class ArrayFactory extends DataFactory implements ReferenceSource {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    private DataFactory child;
    private ExtentInfo extentInfo;
    private boolean isByteSize;

    ArrayFactory(String name, ExtentInfo ei, boolean isByteSize) {
	super(name);
	extentInfo = ei;
	this.isByteSize = isByteSize;
    }
    /**
     * Must run before createItem or toString, since both use the child.
     */
    void setChild(DataFactory c) {
	child = c;
	inheritVersionInfo(c);
    }
    @Override
	protected DataItem createItem(Version ver) {
	ArrayedField a = new ArrayedField(child, ver, isByteSize);

	if (extentInfo.isConstant()) {
	    a.setExtent(extentInfo.getExtent());
	}

	return a;
    }
    public String getReferenceName() {
	return extentInfo == null ? null : extentInfo.getReference();
    }
    @Override
	public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append(super.toString());
	sb.append(" [");
	sb.append(extentInfo);
	if (isByteSize) sb.append(":bytes");
	sb.append(']');
	// Drop the child's name, keeping the rest of its description...
	String s = child.toString();
	// Keeps the child's text from its first space on, so "f boolean(r, 0x1);" becomes " boolean(r,
	// 0x1);".
	int p = s.indexOf(' ');
	sb.append(s.substring(p));

	return sb.toString();
    }
}
