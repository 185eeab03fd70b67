package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Represents a variable length item that has it's contained extent defined by a reference
 * to another field.  For a length, the reference must be an Ordinal field whose value
 * will be set upon any data update to the containing definition.
 */
public class VariableField extends SimpleField implements Referenceable {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    private ReferencedExtent referencedExtent;
    /**
     * When true, the length field's value also counts the bytes of the length field itself and of
     * any fields between it and this one.
     */
    private boolean inclusive;

    /**
     * Creates a new instance
     * @param name          The name of the field
     * @param inclusive     If the reference includes the bytes needed to store it's value as
     *                      part of the size it holds.  The DefinitionParser parses sequential
     *                      Ordinal fields that immediately preceed this instance and determines if
     *                      they are part of the byte count.
     */
    public VariableField(String name, boolean inclusive) {
        super(name);
        this.inclusive = inclusive;
    }

    /**
     * Determine how many bytes must not be stored in this item that were used to hold
     * the reference value.
     * @return              The number of bytes to hold as overhead
     */
    private int overhead() {
        int bytes = 0;
        if ( inclusive ) {
            bytes = referencedExtent.getField().getByteCount();

            Structure parent = getParent();
            if ( parent != null ) {
                // The range starts at the length field and stops before this field, so the length
                // field's own bytes are included in the sum.
                List<String> names = parent.getItemNamesBetween(referencedExtent.getField().getName(), getName());
                if ( names.size() > 0 ) {
                    bytes = 0;
                    for ( String name : names ) {
                        bytes += parent.getItem(name).getByteCount();
                    }
                }
            }
        }

        return bytes;
    }

    @Override
    public void setReference(ReferencedExtent referencedExtent) {
        this.referencedExtent = referencedExtent;
    }

    /**
     * Keeps the referenced length field in step with the data; null data counts as 0 bytes plus
     * overhead.
     */
    public void setData(byte[] data) {
        this.data = data;

        ((OrdinalField)referencedExtent.getField())
            .setValue((data == null ? 0 : data.length) + overhead());
    }

    @Override
    public int getByteCount() {
        return ((OrdinalField)referencedExtent.getField()).getInt() - overhead();
    }

    private int expectedSize() {
        return ((OrdinalField)referencedExtent.getField()).getInt() - overhead();
    }

    /**
     * A negative size means the length field holds less than the overhead. The data array is
     * reused when it already has the expected size.
     */
    void prepareForRead() {
        int size = expectedSize();
        if ( size < 0 ) {
            throw new IllegalStateException("Invalid length " + size + " for field " + getName());
        }
        if ( data == null || data.length != size ) {
            data = new byte[size];
        }
    }

    @Override
    public void read(InputStream in) throws IOException {
        int size = expectedSize();
        if ( size < 0 ) {
            throw new IOException("Invalid length " + size + " for field " + getName());
        }

        // Reads in chunks of at most 8192 bytes. For example, 20000 bytes take at least three
        // reads. A stream that ends early raises EOFException before any data is stored.
        int chunkSize = Math.min(size, 8192);
        ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while ( remaining > 0 ) {
            int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if ( count < 0 ) {
                throw new EOFException();
            }
            received.write(chunk, 0, count);
            remaining -= count;
        }

        // Sized only after all bytes arrived, so super.read gets exactly size bytes from the
        // in-memory copy.
        prepareForRead();
        super.read(new ByteArrayInputStream(received.toByteArray()));
    }

    @Override
    boolean readFrom(ByteBuffer buffer, int previous) {
        prepareForRead();
        return super.readFrom(buffer, previous);
    }
}
