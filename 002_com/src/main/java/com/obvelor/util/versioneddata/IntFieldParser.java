/*
 * Parser for the "int" type keyword; the superclass reads what follows the keyword and passes the
 * chosen byte order to createFactory.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

final class IntFieldParser extends ReversibleNumberFieldParser
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	@NonNls
	static final String INT_TYPE = "int";

	IntFieldParser()
	{
		super(INT_TYPE);
	}

	@Override
	protected DataFactory createFactory(String name, boolean littleEndian)
	{
		return new IntFieldFactory(name, littleEndian);
	}
}
