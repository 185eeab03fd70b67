package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

/**
 * A factory for creating {@link DataItem} objects. Each factory
 * may be configured to create items for versions from a specific
 * version on, or for versions before it. A factory may also be
 * configured as optional, which wraps created items in an
 * {@link OptionalField}.
 *
 */
public abstract class DataFactory extends NamedItem {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    private boolean optional;
    private Version version;
    private boolean added;

    /**
     * Creates a data factory using the specified name.
     * @param name The name to use for created items.
     *
     */
    protected DataFactory(String name) {
	super(name);
    }
    /**
     * Sets information needed to produce a data item. Null may
     * be given as a version, yielding items for all versions.
     * If version is not null, <code>added</code> determines
     * if item should be included only in versions greater than or
     * equal to <code>ver</code> or only in versions less than it.
     * @param optional <code>true</code> if item is optional.
     * @param ver the version data item may be in.
     * @param added <code>true</code> if <code>ver</code> was
     * added, <code>false</code> if it was removed.
     *
     */
    void setBasicInfo(boolean optional, Version ver, boolean added) {
	this.optional = optional;
	version = ver;
	this.added = added;
    }
    /**
     * Indicates if items created by this factory are optional items.
     * @return <code>true</code> if item are optional.
     *
     */
    boolean isOptional() {
	return optional;
    }
    void inheritVersionInfo(DataFactory p) {
	version = p.version;
	added = p.added;
    }
    /**
     * Returns <code>true</code> if the factory can create an item given a
     * specified version.
     *
     * @param ver Version being considered, or null to generate
     * all items.
     * @return <code>true</code> if an item can be created.
     */
    private boolean canCreate(Version ver) {
	return version == null || ver == null ||
	    (added && version.compareTo(ver) < 1) ||
	    (!added && version.compareTo(ver) > 0);
    }
    /**
     * Creates an item. This primarily filters out based on version
     * compatibility.
     *
     * @param ver the version to create for.
     * @return The created data item, or null if not compatible with
     * specified version.
     *
     */
    final DataItem createFor(Version ver) {
	DataItem rv = null;

	if (canCreate(ver)) {
	    rv = createItem(ver);
	    if (optional) {
		rv = new OptionalField(rv);
	    }
	}

	return rv;
    }
    protected abstract DataItem createItem(Version ver);
    @Override
	public String toString() {
	StringBuilder sb = new StringBuilder();

	sb.append(getName());
	if (optional) {
	    sb.append('?');
	}

	return sb.toString();

    }
    protected final void appendVersion(StringBuilder sb) {
	if (version != null) {
	    sb.append(' ').append(added ? '+' : '-').append('v').append(version);
	}
    }
}
