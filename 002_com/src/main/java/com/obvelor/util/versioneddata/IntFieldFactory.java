/*
 * Factory for int fields: each item it creates is an OrdinalField.Integer holding the field name
 * and this factory's byte order.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

final class IntFieldFactory extends ReversibleNumberFieldFactory
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	IntFieldFactory(String name, boolean littleEndian)
	{
		super(name, IntFieldParser.INT_TYPE, littleEndian);
	}

	@Override
	protected DataItem createItem(Version currentVersion)
	{
		return new OrdinalField.Integer(getName(), isLittleEndian());
	}
}
