/*
 * Keeps an ordered list of child factories and, for a given version, builds a Structure whose
 * children come from them. A child that yields no item for the version is left out. A child
 * factory that names a reference has its item bound to a ReferencedExtent over the new structure.
 * toString renders the factory and its children in brace syntax.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.util.ArrayList;
import java.util.List;

/**
 * A DataFactory for Structure instances
 */
final class StructureFactory extends DataFactory {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Insertion order is the order of items in each built structure and in toString.
     */
    private List<DataFactory> children = new ArrayList<DataFactory>();

    /**
     * Creates a new instance
     * @param name      The name of the structure
     */
    StructureFactory(String name) {
        super(name);
    }

    /**
     * Add a new child to this instance
     * @param child     The child to add
     */
    void add(DataFactory child) {
        children.add(child);
    }

    /**
     * Linear search that returns the first child with this name; a null name or no match gives
     * null.
     */
    DataFactory getChild(String name) {
        if ( name != null ) {
            for ( DataFactory child : children ) {
                if ( name.equals(child.getName()) ) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    protected DataItem createItem(Version currentVersion) {
        List<DataItem> items = new ArrayList<DataItem>(children.size());
        // The structure is created before its items exist so reference extents can point at it,
        // and the same list is filled in place afterwards.
        Structure result = new Structure(getName(), items);

        for ( DataFactory factory : children ) {
            DataItem item = factory.createFor(currentVersion);
            // A null from createFor leaves this child out of the structure.
            if ( item != null ) {
                if ( factory instanceof ReferenceSource && item instanceof Referenceable ) {
                    String ref = ((ReferenceSource)factory).getReferenceName();
                    if ( ref != null ) {
                        ReferencedExtent extent = new ReferencedExtent(result, ref);
                        ((Referenceable)item).setReference(extent);
                    }
                }

                items.add(item);
            }
        }

        // The constructor saw an empty list and set no parents, so the items added since need
        // their parent set here.
        result.setParentage();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        boolean first = true;
        builder.append(super.toString());
        appendVersion(builder);
        builder.append(" {");
        for ( DataFactory child : children ) {
            if ( first ) {
                first = false;
            } else {
                builder.append(' ');
            }

            builder.append(child);
        }

        return builder.append('}').toString();
    }
}
