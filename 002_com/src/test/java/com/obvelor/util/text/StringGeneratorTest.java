package com.obvelor.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringGeneratorTest {

    @Test
    void generatedStringsFitTheirPattern() {
        StringGenerator g = new StringGenerator("DDD-DDDD");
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
    }
}
