/*
 * Parser for the "float" type keyword; the superclass reads what follows the keyword and passes
 * the chosen byte order to createFactory.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

final class FloatFieldParser extends ReversibleNumberFieldParser
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	@NonNls
	static final String FLOAT_TYPE = "float";

	FloatFieldParser()
	{
		super(FLOAT_TYPE);
	}

	@Override
	protected DataFactory createFactory(String name, boolean littleEndian)
	{
		return new FloatFieldFactory(name, littleEndian);
	}
}
