package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

/**
 * Parses the "short" type; the superclass handles the endian keyword.
 */
final class ShortFieldParser extends ReversibleNumberFieldParser {

	@NonNls
	static final String SHORT_TYPE = "short"; //$NON-NLS-1$

	ShortFieldParser() {
		super(SHORT_TYPE);
	}

	@Override
	protected DataFactory createFactory(String name, boolean littleEndian) {
		return new ShortFieldFactory(name, littleEndian);
	}

}
