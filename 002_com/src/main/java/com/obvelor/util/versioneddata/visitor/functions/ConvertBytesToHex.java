package com.obvelor.util.versioneddata.visitor.functions;

import com.google.common.base.Function;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.BinaryUtil;

import javax.annotation.Nullable;

/**
* Convert a byte array to a string in hex format.
* <p/>
* If null or empty array, will return empty string
*/
public final class ConvertBytesToHex implements Function<byte[], String> {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Each call returns a new instance.
     */
    public static ConvertBytesToHex convertBytesToHex() {
        return new ConvertBytesToHex();
    }

    @Override
    public String apply(@Nullable byte[] bytes) {
        // Null and zero-length input both give "", so BinaryUtil.toHex only ever sees non-empty
        // arrays.
        if (bytes == null || bytes.length < 1) {
            return "";
        }
        return BinaryUtil.toHex(bytes);
    }
}
