package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

/**
 * {@link FieldFactory} for creating data values corresponding to
 * <code>byte</code> values. Byte values can be a single byte, fixed
 * size, or have a size dependent on a reference field. The values
 * created will be an {@link OrdinalField.Byte} for a single byte,
 * a {@link FixedField} for a fixed size, or a {@link VariableField}
 * otherwise.
 *
 */
final class ByteFieldFactory extends FieldFactory implements ReferenceSource {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    private ExtentInfo extentInfo;
    private boolean inclusive;

    ByteFieldFactory(String name, ExtentInfo extentInfo, boolean inclusive) {
	super(name, ByteFieldParser.BYTE_TYPE);
	this.extentInfo = extentInfo;
	this.inclusive = inclusive;
    }
    @Override
	boolean isIntegral() {
	return extentInfo == null;
    }
    @Override
	protected void appendPredicate(StringBuilder sb) {
	if (extentInfo != null) {
	    sb.append('(').append(extentInfo);
	    if (inclusive) sb.append(":"). append(ByteFieldParser.INCLUSIVE_STYLE);
	    sb.append(')');
	}
    }
    @Override
	protected DataItem createItem(Version ver) {
	DataItem rv;

	if (extentInfo == null) {
	    rv = new OrdinalField.Byte(getName());
	} else if (extentInfo.isConstant()) {
	    rv = new FixedField(getName(), extentInfo.getExtent());
	} else {
	    rv = new VariableField(getName(), inclusive);
	}

	return rv;
    }
    public String getReferenceName() {
	return extentInfo == null ? null : extentInfo.getReference();
    }
}
