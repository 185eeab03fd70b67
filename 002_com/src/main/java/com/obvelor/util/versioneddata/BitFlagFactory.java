package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

/**
 * Factory for {@link BitFlag}'s, which can only be created from an {@link OrdinalField ordinal} field
 * (as indicated by the definition) and an applicable mask when defined. Specifying
 * the mask during definition must follow the following rules, or a parse error will occur:
 * 
 * <ul>
 * <li>have only one bit set (e.g., 0x0100, not 0x0300)
 * </ul>
 *
 */
final class BitFlagFactory extends DataFactory implements ReferenceSource {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    private String reference;
    private long mask;

    BitFlagFactory(String name, String reference, long mask) {
	super(name);
	this.reference = reference;
	this.mask = mask;
    }
    @Override
	protected DataItem createItem(Version ver) {
	return new BitFlag(getName(), mask);
    }
    public String getReferenceName() {
	return reference;
    }
    @Override
	public String toString() {
	StringBuilder sb = new StringBuilder();

	sb.append(super.toString()).append(' ');
	sb.append("boolean");
	sb.append('(').append(reference);
	sb.append(", 0x").append(Long.toHexString(mask).toUpperCase());
	sb.append(')').append(';');

	return sb.toString();
    }
}
