package com.obvelor.util.versioneddata;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * This class binds a {@link DataItem} to a {@link ByteBuffer}.
 * The data item is initially flattened into a list, which is then
 * processed in order as the content of the buffer is read. The
 * reader will stop reading data in two cases: when the first item
 * in the list cannot be successfully completed with the data available
 * or when all the items in the list have been read. The <code>readFrom</code>
 * method returns <code>true</code> in the first case and <code>false</code>
 * in the second.
 *
 */
public final class BufferReader {
    private LinkedList<DataItem> items = new LinkedList<DataItem>();
    private int previous = 0;

    /**
     * Create a reader to maintain state for the specified data item.
     * @param item the data item to read.
     *
     */
    public BufferReader(DataItem item) {
	item.flatten(items);
    }
    /**
     * Reads contents of buffer into the data item specified at
     * creation of the instance. Reading will stop when the data
     * item is complete, or the data in the buffer is exhausted,
     * whichever comes first.
     * @param buf the buffer to read data from.
     * @return <code>true</code> if the buffer did not contain enough
     * data to fill the data item, <code>false</code> if the data item
     * was completely read.
     *
     */
    public boolean readFrom(ByteBuffer buf) {
	if (items.isEmpty()) {
	    throw new IllegalStateException();
	}

	while (buf.hasRemaining() && !items.isEmpty()) {
	    DataItem di = getNext();
	    int startPos = buf.position();

	    if (di instanceof ArrayedField) {
		((ArrayedField)di).adjustListAsNecessary(items, false);
		di = getNext();
	    }
	    if (di == null) break;

	    di.logReadAttempt();

	    if (di.readFrom(buf, previous)) {
		di.logReadComplete();
		items.removeFirst();
		if (di instanceof OptionalField) {
		    OptionalField of = (OptionalField)di;
		    if (of.getBoolean()) {
			addFirstFlattened(of.getItem());
		    }
		}
		previous = 0;
	    } else {
		previous += buf.position()-startPos;
	    }
	}

	// Let a pending array at the front settle its remaining elements.
	if (!items.isEmpty() && items.getFirst() instanceof ArrayedField) {
	    ((ArrayedField)items.getFirst()).adjustListAsNecessary(items, true);
	}
	// Throw away an empty variable field at the end.
	if (items.size() == 1 && items.getFirst() instanceof VariableField
	    && ((VariableField)items.getFirst()).getByteCount() == 0) {
	    items.removeFirst();
	}

	return !items.isEmpty();
    }
    private DataItem getNext() {
	if (items.isEmpty()) return null;

	DataItem di = items.getFirst();

	if (di instanceof SwitchCaseItem) {
	    // the selected item takes the place of the switch
	    items.removeFirst();
	    di = ((SwitchCaseItem)di).getItem();
	    if (di != null) {
		addFirstFlattened(di);
	    }
	    return getNext();
	}

	if (di instanceof ReferencedItem) {
	    di = ((ReferencedItem)di).getItem();
	}

	return di;
    }
    private void addFirstFlattened(DataItem di) {
	List<DataItem> list = new LinkedList<DataItem>();
	di.flatten(list);
	items.addAll(0, list);
    }
}
