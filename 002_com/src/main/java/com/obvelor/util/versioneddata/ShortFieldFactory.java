package com.obvelor.util.versioneddata;

final class ShortFieldFactory extends ReversibleNumberFieldFactory {

	ShortFieldFactory(String name, boolean littleEndian) {
		super(name, ShortFieldParser.SHORT_TYPE, littleEndian);
	}

	@Override
	protected DataItem createItem(Version currentVersion) {
		// Two-byte integer field, reversed when it is declared little-endian.
		return new OrdinalField.Short(getName(), isLittleEndian());
	}

}
