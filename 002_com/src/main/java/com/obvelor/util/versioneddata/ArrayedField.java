package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An array of one particular type of data item. The factory used
 * to create the items is configured at construction time. Size of
 * the array is either fixed, or is determined by a {@link OrdinalField reference} in another
 * {@link DataItem} specified by the {@link #setReference(ReferencedExtent)} method.
 * 
 *
 */
public final class ArrayedField extends Structure implements Referenceable {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    private DataFactory factory;
    private Version version;
    private int extent;
    private ReferencedExtent referencedExtent;
    private boolean isByteSize;

    ArrayedField(DataFactory factory, Version v, boolean isByteSize) {
	super(factory.getName(), new ArrayList<DataItem>());
	this.factory = factory;
	version = v;
	this.isByteSize = isByteSize;
    }
    public void setReference(ReferencedExtent ref) {
	if (ref != null) extent = 0;
	referencedExtent = ref;
    }
    void setExtent(int val) {
	extent = val;
	referencedExtent = null;
	preCreateItems(extent);
    }
    /**
     * Creates and returns an instance of an array element.
     * @param <T> the object type you are assigning to.
     * @return a new array element.
     */
    @SuppressWarnings("unchecked") // Confident in correctness of the generics type here...
	public <T extends DataItem> T createItemPrototype() {
	return (T)factory.createFor(version);
    }
    private void preCreateItems(int count) {
	items.clear();
	for (int ii=0; ii<count; ii++) {
	    items.add(factory.createFor(version));
	}
    }
    /**
     * Appends a new element to the array, and return it. Throws an exception if
     * the array does not have a {@link OrdinalField reference} used to determine its size.
     * 
     * @return the newly added element.
     * @param <T> the object type you are assigning to.
     */
    @SuppressWarnings("unchecked") // Confident in correctness of the generics type here...
	public <T extends DataItem> T addItem() {
	if (referencedExtent == null) {
	    throw new IllegalStateException(ModuleITKOUtils.resources.get("util.versioneddata.ArrayItem.bad.state"));
	}
	T item = (T)factory.createFor(version);
	items.add(item);
	update();

	return item;
    }
    /**
     * Update method to be called if the array is configured to be read into an
     * unknown length, and element are being added later (using {@link #addItem}).
     * This method will update, as appropriate, the count, by number of items or
     * the byte size (depending on how the field was declared in the definition).
     */
    public void update() {
	if (referencedExtent != null) {
	    int val = 0;
	    if (isByteSize) {
		for (DataItem it: items) {
		    val += it.getByteCount();
		}
	    } else {
		val = items.size();
	    }

	    ((OrdinalField)referencedExtent.getField()).setValue(val);
	}
    }
    /**
     * Returns the number of elements in the array.
     * @return the number of elements currently in the array.
     */
    public int getItemCount() {
	return items.size();
    }
    /**
     * Gets the target item at the specified index.
     * @param <T> the object type you are assigning.
     * @param index The index of the requested element.
     * @return The requested element.
     */
    @SuppressWarnings("unchecked") // Confident in correctness of the generics type here...
	public <T extends DataItem> T getItem(int index) {
	return (T)items.get(index);
    }
    @Override
	public void read(InputStream is) throws IOException {
	int count = referencedExtent == null ? extent
	    : ((OrdinalField)referencedExtent.getField()).getInt();

	items.clear();

	// If reading based on byte count, read until specified number of bytes read...
	if (isByteSize) {
	    while (count > 0) {
		DataItem it = factory.createFor(version);
		it.logReadAttempt();
		it.read(is);
		it.logReadComplete();
		items.add(it);
		count -= it.getByteCount();
	    }
	} else { // Using item count, create empty elements, then let super read them...
	    preCreateItems(count);
	    super.read(is);
	}
    }
    @Override
	void flatten(List<DataItem> list) {
	if (extent > 0) {
	    super.flatten(list);
	} else if (referencedExtent != null) {
	    // For unspecified items, add a reference as a 'dummy'.
	    list.add(this);
	}
    }
    void adjustListAsNecessary(List<DataItem> list, boolean forCleanup) {
	List<DataItem> tmp = null;

	if (referencedExtent != null) {
	    if (isByteSize) {
		if (getByteCount() < ((OrdinalField)referencedExtent.getField()).getInt()) {
		    DataItem di = factory.createFor(version);
		    tmp = new LinkedList<DataItem>();
		    items.add(di);
		    di.flatten(tmp);
		} else if (forCleanup) {
		    list.remove(0);
		}
	    } else {
		list.remove(0);
		preCreateItems(((OrdinalField)referencedExtent.getField()).getInt());
		tmp = new LinkedList<DataItem>();
		super.flatten(tmp);
	    }
	}
	if (tmp != null) {
	    for (int ii=0; ii<tmp.size(); ii++) {
		list.add(ii, tmp.get(ii));
	    }
	}
    }
}
