package com.obvelor.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Bytes written as hexadecimal text and read back.
 */
public final class BinaryUtil
{
    private BinaryUtil()
    {
    }

    /** The bytes as two lower-case hex digits each. */
    public static String toHex(byte[] bytes)
    {
        return Hex.encodeHexString(bytes);
    }

    /** The bytes that hex digits (either case, two a byte) stand for. */
    public static byte[] fromHex(String hex)
    {
        try {
            return Hex.decodeHex(hex);
        }
        catch (DecoderException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
