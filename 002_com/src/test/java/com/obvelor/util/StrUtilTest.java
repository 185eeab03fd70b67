/*
 * Checks that StrUtil's compression round-trips text and produces standard zlib, and that its
 * lenient parsers fall back to the given default on bad input.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class StrUtilTest {

    @Test
    void compressedTextIsPlainZlibAndComesBack() throws Exception {
        // The é and the surrogate pair make the round trip cover multibyte UTF-8.
        String s = "h\u00e9llo \uD83D\uDE00 h\u00e9llo h\u00e9llo";
        byte[] z = StrUtil.compressZlib(s);
        assertEquals(s, StrUtil.decompressZlib(z));

        // A plain java.util.zip Inflater reads the bytes back as UTF-8 text, so the format is
        // ordinary zlib; 256 bytes is room enough for this input.
        Inflater inf = new Inflater();
        inf.setInput(z);
        byte[] out = new byte[256];
        int n = inf.inflate(out);
        assertEquals(s, new String(out, 0, n, StandardCharsets.UTF_8));
    }

    @Test
    void valuesFallBackToTheirDefaults() {
        // "Yes" is accepted after trimming and regardless of case; unrecognised text gives the
        // default.
        assertEquals(true, StrUtil.safeBooleanValue(" Yes ", false));
        assertEquals(false, StrUtil.safeBooleanValue("maybe", false));
        // "5oo" uses letters, not zeros, so parsing fails and the default is returned.
        assertEquals(500L, StrUtil.safeLongValue("5oo", 500L));
        assertEquals(42, StrUtil.safeIntValue(" 42 ", 0));
        // Pieces are trimmed, and empty pieces, including one after a trailing comma, are dropped.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(StrUtil.makeArrayFromCommas(" a, b,,c ,")));
    }
}
