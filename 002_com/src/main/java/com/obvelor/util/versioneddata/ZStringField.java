/*
 * Holds a text value stored as bytes ending in a single zero byte, converted with the given
 * charset or the platform default. The value can be read at once from a stream or in pieces from
 * successive ByteBuffers. Both routes collect bytes in a transient buffer and finish through
 * finalizeValue, which sets the value and clears that buffer. Writing and the byte count both come
 * from getData, which encodes the value and appends the terminator.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Represents a standard NULL-terminated string such as most C developers
 * are familiar with.
 */
public final class ZStringField extends DataItem {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    private Charset charset;
    private String value;
    /**
     * Collects bytes while a read is in progress, including across several readFrom calls.
     */
    private transient ByteArrayOutputStream out;

    /**
     * Creates a new instance
     * @param name          The name of the field
     * @param charset       The Charset for the field or null for platform default
     */
    public ZStringField(String name, Charset charset) {
        super(name);
        this.charset = charset;
    }

    @Override
    public String getString() {
        return value;
    }

    public void setString(String string) {
        value = string;
    }

    public byte[] getData() {
        if ( value == null ) {
            // A null value is written as the terminator alone, one zero byte.
            return new byte[1];
        }

        byte[] bytes = (charset == null ? value.getBytes() : value.getBytes(charset));
        // copyOf pads with a single zero, so "abc" becomes 4 bytes ending in 0.
        return Arrays.copyOf(bytes, bytes.length+1);
    }

    @Override
    public int getByteCount() {
        return getData().length;
    }

    @Override
    public void read(InputStream in) throws IOException {
        int data = in.read();
        out = new ByteArrayOutputStream();

        // Loops until the terminator (0) or end of stream (-1); the terminator is consumed but not
        // stored.
        while ( data > 0 ) {
            out.write(data);
            data = in.read();
        }

        // A stream that ends without a terminator throws, so no partial value is set.
        if ( data < 0 ) throw new EOFException();
        finalizeValue();
    }

    /**
     * Move bytes from a buffer into the value field
     */
    private void finalizeValue() {
        String value = null;
        if ( out != null ) {
            byte[] bytes = out.toByteArray();
            // No bytes before the terminator gives an empty string, not null.
            if ( bytes.length == 0 ) {
                value = "";
            } else if ( charset == null ) {
                value = new String(bytes);
            } else {
                value = new String(bytes, charset);
            }
        }

        setString(value);
        out = null;
    }

    @Override
    boolean readFrom(ByteBuffer buffer, int previous) {
        // Bytes kept from earlier calls are joined with these, so a value split over several
        // buffers is read whole.
        if ( out == null ) {
            out = new ByteArrayOutputStream();
        }

        while ( buffer.hasRemaining() ) {
            byte data = buffer.get();
            if ( data == 0 ) {
                finalizeValue();
                return true;
            } else {
                out.write(data);
            }
        }

        // False means the terminator has not been reached yet, and the bytes so far stay buffered.
        return false;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(getData());
    }
}
