/*
 * Checks that GenerateString.forRegex builds text its regex accepts, returns an empty string for
 * malformed, empty or null input, and merges repeated character sets unless a system property
 * turns that off.
 */
package com.ca.sv.devtest.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GenerateStringTest {

    @Test
    void makesAStringMatchingTheRegex() {
        assertTrue(GenerateString.forRegex("[0-9]{5}").matches("[0-9]{5}"));
        assertEquals("", GenerateString.forRegex("("));
        assertDoesNotThrow(() -> GenerateString.forRegex("a]b[c]{2}"));
        assertEquals("", GenerateString.forRegex(""));
        assertEquals("", GenerateString.forRegex(null));
    }

    @Test
    void collapsesRepeatedSetsUnlessTurnedOff() {
        String key = "lisa.generate.string.fix.duplicate.sets.of.characters";
        // By default the repeated set counts once, so the output has two characters rather than
        // three.
        assertTrue(GenerateString.forRegex("[a-c][a-c]{2}").matches("[a-c]{2}"));
        try {
            System.setProperty(key, "false");
            assertTrue(GenerateString.forRegex("[a-c][a-c]{2}").matches("[a-c]{3}"));
        } finally {
            System.clearProperty(key);
        }
    }
}
