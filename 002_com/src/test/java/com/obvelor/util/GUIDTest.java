package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GUIDTest {

    /** Time-based and random GUIDs are distinct strings of exactly 32 upper-case hex digits, leading zeros kept. */
    @Test
    void givesDistinct32HexDigitIds() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            for (String id : new String[] {GUID.newGUID(), GUID.newGUID(GUID.Type.RANDOM)}) {
                assertTrue(id.matches("[0-9A-F]{32}"), id);
                ids.add(id);
            }
        }
        assertEquals(4000, ids.size());
    }
}
