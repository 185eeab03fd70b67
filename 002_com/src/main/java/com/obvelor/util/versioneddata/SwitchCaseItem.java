package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Similar to a case statement in a general-purpose language, this item applies one of its children
 * depending on the value of some value stored in the file.
 */
public final class SwitchCaseItem extends DataItem implements Referenceable {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Must be set before createItem is called, because selection reads the referenced field.
     */
    private ReferencedExtent referencedExtent;
    private Map<String, DataFactory> cases;
    private Version version;
    /**
     * The selected child, or null until the first selection. It is cached, so later changes to the
     * selector take effect only after createItem or read.
     */
    private DataItem item;

    /**
     * Creates a new instance
     * @param name      The name of the SwitchItem instance
     * @param cases     The list of named children
     * @param version   The version of the children to use
     */
    public SwitchCaseItem(String name, Map<String, DataFactory> cases, Version version) {
        super(name);

        this.cases = cases;
        this.version = version;
        item = null;
    }

    @Override
    public void setReference(ReferencedExtent referencedExtent) {
        this.referencedExtent = referencedExtent;
    }

    /**
     * Retrieve the currently selected child
     * @param <T>           The return type
     * @return              The child object
     */
    public <T extends DataItem> T getItem() {
        return getItem(true);
    }

    /**
     * Retrieve the currently selected child
     * @param dereference       If a reference should be dereferenced to the object itself
     * @param <T>               The return type
     * @return                  The child object
     */
    public <T extends DataItem> T getItem(boolean dereference) {
        if ( item == null ) {
            createItem();
        }

        T result = (T)item;
        if ( dereference && result instanceof ReferencedItem ) {
            result = ((ReferencedItem)result).getItem();
        }

        return result;
    }

    /**
     * Creates the current child based on the referenced value
     * @param <T>       The return type
     * @return          The newly created item
     */
    public <T extends DataItem> T createItem() {
        // Cases are looked up by the selector's current string value; with no match the "" default
        // is used.
        DataFactory factory = cases.get(referencedExtent.getField().getString());
        if ( factory == null ) {
            factory = cases.get("");
        }

        // With no match and no default the item stays null. It then counts 0 bytes, writes nothing
        // and reports "(empty-switch)".
        item = (factory == null ? null : factory.createFor(version));
        return (T)item;
    }

    @Override
    public int getByteCount() {
        getItem();
        return item == null ? 0 : item.getByteCount();
    }

    @Override
    public void read(InputStream in) throws IOException {
        // Always re-selects, because the selector was usually just read and may differ from the
        // cached choice.
        createItem();
        if ( item != null ) {
            item.logReadAttempt();
            item.read(in);
            item.logReadComplete();
        }
    }

    @Override
    boolean readFrom(ByteBuffer buffer, int previous) {
        return true;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        getItem();
        if ( item != null ) {
            item.write(out);
        }
    }

    @Override
    public String getString() {
        getItem();
        return item == null ? "(empty-switch)" : item.getString();
    }
}
