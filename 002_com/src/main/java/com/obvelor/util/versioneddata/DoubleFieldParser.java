/*
 * Parser for the "double" type keyword; the superclass handles the tokens after the keyword and
 * calls createFactory with the byte order it decides.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

final class DoubleFieldParser extends ReversibleNumberFieldParser
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	@NonNls
	static final String DOUBLE_TYPE = "double";

	DoubleFieldParser()
	{
		super(DOUBLE_TYPE);
	}

	@Override
	protected DataFactory createFactory(String name, boolean littleEndian)
	{
		return new DoubleFieldFactory(name, littleEndian);
	}
}
