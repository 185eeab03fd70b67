/*
 * Tests StringGenerator patterns: generated strings match their pattern, a pattern can be derived
 * from a sample string, two patterns merge into one that covers both, and a pattern that excludes
 * every choice counts as invalid.
 */
package com.obvelor.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class StringGeneratorTest {

    @Test
    void generatedStringsFitTheirPattern() {
        StringGenerator g = new StringGenerator("DDD-DDDD");
        // Twenty draws are taken, since each call may give a different string.
        for (int i = 0; i < 20; i++) {
            String s = g.generate();
            assertTrue(s.matches("\\d{3}-\\d{4}"), s);
        }
        assertEquals("hDPL\\*l", StringGenerator.createPatternFrom("a1-Z*q"));
    }

    @Test
    void mergingLettersWithDigitsGivesAlphaNumerics() {
        assertEquals("A", StringGenerator.mergePatterns("L", "D"));
        assertEquals("A", StringGenerator.mergePatterns("l", "D"));
        assertEquals("DA", StringGenerator.mergePatterns("DD", "DDL"));
        // Merging with an empty pattern leaves the other pattern as it is.
        assertEquals("D", StringGenerator.mergePatterns("", "D"));
        assertEquals("A{5}", StringGenerator.mergePatterns("D{5}", "L"));
    }

    @Test
    void patternThatExcludesEveryChoiceIsInvalid() {
        // The preemptive 5-second limit makes a check that never ends fail the test instead of
        // hanging the build.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertFalse(StringGenerator.isValidPattern("a{a}")));
    }
}
