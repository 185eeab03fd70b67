package com.obvelor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Base64 text of bytes, optionally gzipped first.
 */
public final class Base64 {

    /** option of {@link #encodeBytes(byte[], int)}: gzip the bytes before encoding */
    private static final int GZIP = 2;

    private Base64() {
    }

    public static String encodeBytes(byte[] source, int options) throws IOException {
        if ((options & GZIP) != 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(source);
            }
            source = bos.toByteArray();
        }
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Decodes the text, and gunzips the bytes when they start with the gzip magic number.
     */
    public static byte[] decode(String s) throws IOException {
        byte[] bytes = java.util.Base64.getDecoder().decode(s);
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                bytes = IOUtils.toByteArray(gz);
            }
        }
        return bytes;
    }
}
