/*
 * Factory for double-precision number fields: each item it creates is an OrdinalField.Double that
 * carries the field name and the byte order chosen for this factory.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

final class DoubleFieldFactory extends ReversibleNumberFieldFactory
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	DoubleFieldFactory(String name, boolean littleEndian)
	{
		// Its type name is the parser's keyword constant, so the two cannot drift apart.
		super(name, DoubleFieldParser.DOUBLE_TYPE, littleEndian);
	}

	@Override
	protected DataItem createItem(Version currentVersion)
	{
		return new OrdinalField.Double(getName(), isLittleEndian());
	}
}
