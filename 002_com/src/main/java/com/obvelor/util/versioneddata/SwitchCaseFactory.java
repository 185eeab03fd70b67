package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.util.Map;

/**
 * DataFactory generator for SwitchCaseItem instances
 */
final class SwitchCaseFactory extends DataFactory implements ReferenceSource {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Name of the field whose string value selects the case; StructureFactory wires it into each
     * created item.
     */
    private String reference;
    /**
     * The empty-string key is the default case. The map is passed to every created SwitchCaseItem
     * as is.
     */
    private Map<String, DataFactory> cases;

    /**
     * Creates a new instance
     * @param name          The name of the SwitchItem
     * @param reference     The name of the referenced item that controls which case gets executed
     * @param cases         The map of named field groups to their contained items
     */
    @NonNls
    SwitchCaseFactory(String name, String reference, Map<String, DataFactory> cases) {
        super(name);
        this.reference = reference;
        this.cases = cases;
    }

    @Override
    protected DataItem createItem(Version currentVersion) {
        return new SwitchCaseItem(getName(), cases, currentVersion);
    }

    @Override
    public String getReferenceName() {
        return reference;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        builder.append("switch (");
        builder.append(reference).append(") {");
        // Named cases are printed first and the default ("" key) last, whatever the map's order.
        for ( Map.Entry<String, DataFactory> entry : cases.entrySet() ) {
            if ( !"".equals(entry.getKey()) ) {
                if ( first ) {
                    first = false;
                } else {
                    builder.append(' ');
                }
                builder.append("case \"").append(entry.getKey());
                builder.append("\": ").append(entry.getValue());
            }
        }
        DataFactory factory = cases.get("");
        if ( factory != null ) {
            if ( first ) {
                first = false;
            } else {
                builder.append(' ');
            }
            builder.append("default: ").append(factory);
        }

        return builder.append("}").toString();
    }
}
