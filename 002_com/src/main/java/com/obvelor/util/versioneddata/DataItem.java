package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Components of a {@link DataDefinition}. Even complex types
 * are considered to be a data item.
 *
 */
public abstract class DataItem extends NamedItem {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    protected static final Log log = LogFactory.getLog(DataItem.class);

    private Structure parent = null;

    protected DataItem(String name) {
	super(name);
    }
    /**
     * Returns the Structure containing this item, or null if
     * this item exists at the root of the definition.
     * @return the parent structure, if any.
     */
    public Structure getParent() {
	return parent;
    }
    void setParent(Structure p) {
	parent = p;
    }
    /**
     * Returns a string interpretation of the content of the field in
     * a human readable format. Derived classes should override this to
     * return their values in an appropriate format.
     *
     * @return a string representing the wrapped data.
     *
     */
    public String getString() {
	return getClass().getSimpleName()+'['+getName()+']';
    }
    /**
     * Return the number of actual bytes that would be output for
     * this data item.
     *
     * @return the number of bytes this element is occupying.
     */
    public abstract int getByteCount();
    /**
     * Reads new data from the specified stream.
     *
     * @param is the stream to read from.
     * @throws IOException if an error occurs reading the data.
     */
    public abstract void read(InputStream is) throws IOException;
    /**
     * A simple method that logs the next field to be read, if trace
     * logging is enabled.
     *
     */
    protected final void logReadAttempt() {
	if (log.isTraceEnabled()) {
	    log.trace("About to read field "+getName());
	}
    }
    /**
     * A simple method that logs a field was completely read, if trace
     * logging is enabled.
     *
     */
    protected final void logReadComplete() {
	if (log.isTraceEnabled()) {
	    log.trace("---> Field read: "+getName()+"="+getString());
	}
    }
    /**
     * Takes the item, or it's decendants (in the case of a {@link Structure}), and
     * adds their flattened representation to the list. By default an item
     * just adds itself to the list. A container item overrides this to handle
     * variable size content (e.g., length designated arrays) and/or
     * visibility of content.
     * 
     * @param list The List that this items flattens it self into.
     */
    void flatten(List<DataItem> list) { list.add(this); }
    /**
     * Read the content of the field from the specified buffer.
     * The buffer's position is advanced by the bytes consumed. If a
     * read cannot get enough data to satisfy the entire amount required,
     * the return value of <code>false</code> indicates this. To support
     * reading repeatedly as more data arrives, the
     * <code>previousPartialByteCount</code> parameter carries the number
     * of bytes already consumed for this item by earlier failed reads.
     *
     * @param bb The buffer to read data from.
     * @param previousPartialByteCount The number of bytes consumed
     * for this item during previous reads that returned <code>false</code>.
     *
     * @return <code>true</code> if the buffer contained
     * enough for the entire amount required. <code>false</code>
     * will indicate that not all data could be read.
     *
     */
    abstract boolean readFrom(ByteBuffer bb, int previousPartialByteCount);

    public abstract void write(OutputStream os) throws IOException;
}
