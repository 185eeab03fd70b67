package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

/**
 * {@link FieldFactory} for creating data values corresponding to
 * <code>boolean</code> values. Boolean values created via this factory
 * will be {@link com.obvelor.util.versioneddata.OrdinalField.Boolean}'s.
 *
 */
final class BooleanFieldFactory extends FieldFactory {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";

    BooleanFieldFactory(String name) {
	super(name, BooleanFieldParser.BOOLEAN_TYPE);
    }
    @Override
	protected DataItem createItem(Version ver) {
	return new OrdinalField.Boolean(getName());
    }
}
