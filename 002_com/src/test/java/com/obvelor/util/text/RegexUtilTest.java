/*
 * Checks RegexUtil's pattern cache and its match, find and replace helpers. It also checks that a
 * cached compiled pattern is not handed back for a pattern with the same text but other flags.
 */
package com.obvelor.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RegexUtilTest {

    @Test
    void cachesPatternsAndFindsAndReplaces() {
        assertSame(RegexUtil.getPattern("a+b"), RegexUtil.getPattern("a+b"));
        // The flags come back as the inline (?is) prefix of the pattern's text.
        assertEquals("(?is)a", RegexUtil.getPattern("a", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).pattern());
        assertTrue(RegexUtil.isMatch("a.*", "abc"));
        assertFalse(RegexUtil.isMatch("b", "abc"));
        assertEquals("12", RegexUtil.findMatch("\\d+", "ab12cd3"));
        assertNull(RegexUtil.findMatch("x", "abc"));
        // Two runs of digits give two results, 12 and 3.
        assertEquals(2, RegexUtil.getMatchResults("\\d+", "ab12cd3").length);
        // replace changes only the first run, while replaceAll on the next line changes both.
        assertEquals("ab#cd3", RegexUtil.replace("\\d+", "#", "ab12cd3"));
        assertEquals("ab#cd#", RegexUtil.replaceAll("\\d+", "#", "ab12cd3"));
    }

    @Test
    void matchCacheKeepsPatternsOfOtherFlagsApart() {
        assertFalse(RegexUtil.isMatch(Pattern.compile("abc"), "ABC"));
        assertTrue(RegexUtil.isMatch(Pattern.compile("abc", Pattern.CASE_INSENSITIVE), "ABC"));
        // After the case-insensitive pattern has been used, the plain one with the same text must
        // still fail on ABC.
        assertFalse(RegexUtil.isMatch(Pattern.compile("abc"), "ABC"));
        // The caches are cleared before the string form is tried.
        RegexUtil.clearCaches();
        assertTrue(RegexUtil.isMatch("(?i)abc", "ABC"));
    }
}
