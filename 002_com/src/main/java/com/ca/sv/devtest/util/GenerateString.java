package com.ca.sv.devtest.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.StrUtil;
import com.mifmif.common.regex.Generex;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generates a random string using the Generex library, which generates a random
 * string matching a provided Regex. 
 */
public class GenerateString {

    @NonNls
    public static final String copyrightNotice = "Copyright 2014 Example Corp. All rights reserved";
    private static final Log log = LogFactory.getLog(GenerateString.class.getName());
    private static final String GENERATE_STRING_FIX_DUPLICATE_SETS_OF_CHARACTERS = "lisa.generate.string.fix.duplicate.sets.of.characters";

    /**
     * Returns a random string matching the provided regex
     *
     * @implNote If the regex repeats the same bracket expression N times
     * followed by a {N} (or {N,N}) quantifier, such as "[a-z][a-z]{2}", the
     * repeated bracket expressions are collapsed into a single one before the
     * string is generated. See {@link #fixDuplicateSetsOfCharacters(String) }.
     * <br><br>
     * If this is not desired behavior, set the system setting
     * "lisa.generate.string.fix.duplicate.sets.of.characters" to false
     *
     * @param regex Regex for which to generate a string
     * @return random string matching the regex, or empty string if an error
     * occurred or an invalid value was passed to the method.
     */
    public static String forRegex(String regex) {
        String result = "";
        if ((regex != null) && (regex.length() >= 1)) {
            // Collapsing is on unless the system property turns it off. The property is read on
            // every call, so a change takes effect without a restart.
            boolean fixDuplicateSetsOfCharacters = StrUtil.safeBooleanValue(
                    System.getProperty(GENERATE_STRING_FIX_DUPLICATE_SETS_OF_CHARACTERS), true);
            if (fixDuplicateSetsOfCharacters) {
                regex = fixDuplicateSetsOfCharacters(regex);
                log.trace("after fixDuplicateSetsOfCharacters, regex=" + regex);
            } else {
                log.trace("Not handling edge case: fixDuplicateSetsOfCharacters");
            }
            try {
                // Any Throwable from Generex, including bad regex syntax, is logged and becomes an
                // empty string, so callers cannot tell a failure from an empty match.
                Generex generex = new Generex(regex);
                result = generex.random();
                log.debug("forRegex:  regex=" + regex + "  --generated random string=" + result);
            } catch (Throwable t) {
                log.error("Error occurred generating random string from regex: " + regex, t);
                result = "";
            }
        } else {
            log.trace("regex is null or empty, returning empty string");
        }
        return result;
    }

    /**
     * Collapses a regex made of the same bracket expression repeated N times
     * and followed by a {N} quantifier into that bracket expression followed by
     * the quantifier.
     *
     * @param regex Regular expression presumably having the same bracket
     * expression N times
     * @return the collapsed regex, or the given regex unchanged if it does not
     * have that form
     */
    private static String fixDuplicateSetsOfCharacters(String regex) {

        if ((regex != null) && (regex.length() >= 1)) {

            // count is {min, max} from the first brace quantifier, or {-1, -1} when there is none
            // or it does not parse.
            int[] count = getCounts(regex);

            // only an exact, positive repetition count can be collapsed
            if ((count[0] >= 1) && (count[1] >= 1) && (count[0] == count[1])) {

                int openBracketIdx = regex.indexOf("[");
                int closeBracketIdx = regex.indexOf("]");
                if ((openBracketIdx != -1) && (closeBracketIdx > openBracketIdx)) {
                    // contents of the first bracket expression
                    String bracketData = regex.substring(openBracketIdx + 1, closeBracketIdx);

                    // rebuild the regex as count repetitions of the first bracket expression
                    StringBuilder testRegex = new StringBuilder();
                    for (int i = 0; i < count[0]; i++) {
                        testRegex.append("[").append(bracketData).append("]");
                    }

                    // Example: "[a-z][a-z]{2}" gives count {2,2} and bracketData "a-z".
                    // "[a-z][a-z]" plus "{2}" equals the input, so "[a-z]{2}" is returned.
                    int openBraceIdx = regex.indexOf("{");
                    String toTest = testRegex.toString() + regex.substring(openBraceIdx);
                    // Exact equality means nothing may precede the first '[' or sit between the
                    // repeats. Any other shape is returned unchanged.
                    if (toTest.equals(regex)) {
                        return "[" + bracketData + "]" + regex.substring(openBraceIdx);
                    }
                }
            }
        }
        return regex;
    }

    /**
     * Parses the first {...} in the regex into {min, max}: "{3}" gives {3,3} and "{2,5}" gives
     * {2,5}. Both stay -1 when there is no brace pair, when a bound is empty as in "{2,}", or when
     * a bound is not an integer. min is stored only after both bounds parse.
     */
    private static int[] getCounts(String regex) {
        int[] count = new int[2];
        count[0] = -1;
        count[1] = -1;

        int startBraceIdx = regex.indexOf("{");
        int endBraceIdx = regex.indexOf("}");
        // Requiring '}' at or after '{' keeps substring from throwing when a '}' appears first.
        if ((endBraceIdx >= startBraceIdx) && (startBraceIdx != -1) && (endBraceIdx != -1)) {
            // increment by one to pull out starting brace
            String braceData = regex.substring(startBraceIdx + 1, endBraceIdx);
            int commaSeparatorIdx = braceData.indexOf(",");
            if (commaSeparatorIdx > -1) {
                try {
                    int minInt = Integer.parseInt(braceData.substring(0, commaSeparatorIdx));
                    int maxInt = Integer.parseInt(braceData.substring(commaSeparatorIdx + 1));
                    count[0] = minInt;
                    count[1] = maxInt;
                } catch (NumberFormatException e) {
                    log.warn("NumberFormatException occurred while getting minimum and maximum characters", e);
                }
            } else {
                try {
                    int minMaxInt = Integer.parseInt(braceData);
                    count[0] = minMaxInt;
                    count[1] = minMaxInt;
                } catch (NumberFormatException e) {
                    log.warn("NumberFormatException occurred while getting minimum and maximum characters", e);
                }
            }
        }
        return count;
    }

}
