package com.obvelor.util.text;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.ConcurrentReferenceHashMap;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class simplifies the use of regex. Compiled patterns and match results
 * are cached.
 */
public final class RegexUtil {

    private static final Log log = LogFactory.getLog(RegexUtil.class.getName());
    /**
     * This is read once at class load, so changing the log level later does not turn the timing
     * traces on or off.
     */
    private static final boolean traceEnabled = log.isTraceEnabled();
    /**
     * The default is 2097152 characters (2 * 1024 * 1024). Integer.getInteger falls back to it
     * when the system property is unset or not an integer.
     */
    private static final int maxWeight = Integer.getInteger("lisa.vse.body.cache.weight", 2097152);
    private static final @NonNls String OPTIONAL_REGEX = "(?";

    private RegexUtil() {
    }

    // maps regex strings to previously compiled Pattern objects. A
    // ConcurrentReferenceHashMap with soft references lets the entries be
    // reclaimed under memory pressure.
    private static final Map<String, Pattern> patternCache = new ConcurrentReferenceHashMap<String, Pattern>(1024, ConcurrentReferenceHashMap.ReferenceType.SOFT, ConcurrentReferenceHashMap.ReferenceType.SOFT);
    // targets longer than maxWeight bypass this cache
    private static final Map<PatternTargetTuple, Boolean> isMatchCache = Collections.synchronizedMap(new LRUMap(256));

    /**
     * Return a Pattern instance that can be used to perform the match
     * operation. If the pattern has been previously compiled, then a cached
     * instance is returned, otherwise the given regex string is compiled. This
     * method should only be used when the regex string does not contain
     * flags(i.e. no inline modes). Otherwise use the getPattern(String,int)
     * method.
     * 
     * @return RETURNS a java.util.regex.Pattern object that can be used to find
     *         various matchs or replaces.
     */
    public static Pattern getPattern(String regex) throws PatternSyntaxException {
        // Entries are held by soft references and may disappear under memory pressure; a miss
        // simply recompiles. Two threads that miss together may both compile and put, and both
        // produce equivalent Patterns.
        Pattern p = patternCache.get(regex);

        if (p == null) {
            p = Pattern.compile(regex);
            patternCache.put(regex, p);
        }
        return p;
    }

    /**
     * Return a Pattern instance that can be used to perform the match
     * operation. If the pattern has been previously compiled, then a cached
     * instance is returned, otherwise the given regex string is compiled.
     * 
     * @param regex
     *            regular expression String. This may contain INLINE flags, in
     *            which case the flags param should be set to zero.
     * @param flags
     *            - see Pattern documentation for a list. Note that if flags
     *            are specified, this method can ONLY have its regex string
     *            transformed if only the flags compatible with inline modes are
     *            used. So DON'T use this method to construct Pattern objects
     *            for the case wherein the (a) regex contains flags and (b) the
     *            flags param is non-zero.
     * @return RETURNS a java.util.regex.Pattern object that can be used to find
     *         various matches or replaces.
     */
    public static Pattern getPattern(String regex, int flags) throws PatternSyntaxException {
        // With zero flags the regex is used unchanged, so it may carry its own inline modes.
        if (flags != 0) {
            // LITERAL and CANON_EQ have no embedded forms. If such a flag is
            // specified, call compile directly (uncached)
            if ((flags & Pattern.LITERAL) != 0 || (flags & Pattern.CANON_EQ) != 0) {
                // These patterns bypass the pattern cache, so every call compiles again.
                return Pattern.compile(regex, flags);
            }

            StringBuilder buffer = new StringBuilder(5);

            // prefix the given regex with a standard embedded flag string
            // holding whatever flags are specified.
            buffer.append(OPTIONAL_REGEX);
            if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
                buffer.append('i');
            }
            if ((flags & Pattern.COMMENTS) != 0) {
                buffer.append('x');
            }
            if ((flags & Pattern.DOTALL) != 0) {
                buffer.append('s');
            }
            if ((flags & Pattern.MULTILINE) != 0) {
                buffer.append('m');
            }
            if ((flags & Pattern.UNICODE_CASE) != 0) {
                buffer.append('u');
            }
            if ((flags & Pattern.UNIX_LINES) != 0) {
                buffer.append('d');
            }
            buffer.append(')');
            buffer.append(regex);
            // Example: regex "a.b" with CASE_INSENSITIVE | DOTALL becomes "(?is)a.b" and is cached
            // under that string, so the same regex with different flags takes separate cache
            // entries.
            regex = buffer.toString();
        }

        return getPattern(regex);
    }

    /**
     * This will tell if a string matches a regual expression. Remember, the
     * <i>matches</i> method is implied by the regex, so any regex that you want
     * to have <i>contains</i> semantics needs to have '.*' prepended to it.
     * 
     * @return Returns true IFF the target string matches with the given regex.
     * @throws PatternSyntaxException
     *             if the regex string won't compile.
     */
    public static boolean isMatch(String regex, String target) throws PatternSyntaxException {
        // The regex is compiled through the pattern cache, so a syntax error propagates before any
        // matching.
        return isMatch(getPattern(regex), target);
    }

    /**
     * This will tell if a string matches a regual expression. In the case of
     * possibly malformed regular expressions use RegexUtil.getPattern and catch
     * the PatternSyntaxException
     * 
     * @return Returns true IFF the target string matches with the given regex.
     */
    public static boolean isMatch(Pattern p, String target) {
        // Targets longer than maxWeight characters are matched directly and never stored, which
        // keeps very large strings out of the match cache keys. A null target throws here.
        if (target.length() > maxWeight) {
            return doSimpleRegexMatch(p, target);
        } else {
            return doCachedRegexMatch(p, target);
        }
    }

    /**
     * This uncached path is used for oversized targets. Timing is measured only when trace logging
     * was enabled at class load.
     */
    private static boolean doSimpleRegexMatch(Pattern p, String target) {
        boolean retval = false;
        long start = 0;
        if (traceEnabled)
            start = System.currentTimeMillis();

        // Do the match
        retval = p.matcher(target).matches();
        if (traceEnabled) {
            long ms = System.currentTimeMillis() - start;
            log.trace("cache miss, too big; regexp " + p + " target str len " + target.length() + " ms: " + ms + " match " + retval);
        }
        return retval;
    }

    /**
     * The key pairs the pattern with the full target text, and a hit returns the stored answer
     * without running the matcher.
     */
    private static boolean doCachedRegexMatch(Pattern p, String target) {
        PatternTargetTuple myKey = new PatternTargetTuple(p, target);
        // isMatchCache is an LRUMap capped at 256 entries, so older answers are evicted and
        // recomputed when needed again.
        Boolean bval = isMatchCache.get(myKey);
        boolean retval;
        long start = 0;
        // Null means no cached answer, since only non-null Booleans are ever stored. The get and
        // the later put are separate locked calls, so concurrent callers can compute the same
        // result twice and store the same value.
        if (bval == null) {
            if (traceEnabled)
                start = System.currentTimeMillis();

            retval = p.matcher(target).matches();
            if (traceEnabled) {
                long ms = System.currentTimeMillis() - start;
                log.trace("cache miss; regexp " + p + " target str len " + target.length() + " ms: " + ms + " match " + retval);
            }
            isMatchCache.put(myKey, Boolean.valueOf(retval));
        } else {
            if (traceEnabled)
                log.trace("cache hit; regexp " + p + " target str len " + target.length() + " match " + bval);
            retval = bval.booleanValue();
        }
        return retval;
    }

    /**
     * Search for the first match in the target string and return it. in the
     * case of possibly malformed regular expressions use RegexUtil.getPattern
     * and catch the PatternSyntaxException
     * 
     * @param regex
     *            the regular expresion
     * @param target
     *            the string to search
     * @return the string that was found else null
     * @throws PatternSyntaxException
     */
    public static String findMatch(String regex, String target) throws PatternSyntaxException {
        return findMatch(getPattern(regex), target);
    }

    /**
     * Search for the first match in the target string and return it.
     * 
     * @param p
     *            Regular expression Pattern instance
     * @param target
     *            A string that is the input for the operation.
     * @return the string that was found else null
     */
    public static String findMatch(Pattern p, String target) {
        Matcher m = p.matcher(target);

        // An empty match still counts as found and returns an empty string, which differs from the
        // null returned when nothing matches.
        if (m.find())
            return m.group();
        return null;
    }

    /**
     * Search for a matchresult in the target string and return it. Use
     * RegexUtil.getMatchResults if you need more than one.
     * 
     * @param regex
     *            regular expression String
     * @param target
     *            a String that is the input for the operation.
     * @return java.util.regex.MatchResult if any found, null if none, first
     *         time only (if you need more use RegexUtil.getMatchResults)
     * @throws PatternSyntaxException
     *             if the regex string won't compile.
     */
    public static MatchResult findMatchResult(String regex, String target) throws PatternSyntaxException {
        return findMatchResult(getPattern(regex), target);
    }

    /**
     * Search for the first matchresult in the target string and return it. Use
     * RegexUtil.getMatchResults if you need them all.
     * 
     * @param p
     *            Regular exoression Pattern instance
     * @param target
     *            a String that is the input for the operation.
     * @return java.util.regex.MatchResult if any found, null if none, first
     *         time only (if you need more use RegexUtil.getMatchResults)
     */
    public static MatchResult findMatchResult(Pattern p, String target) {
        Matcher m = p.matcher(target);

        if (m.find()) {
            // found! Retrieve the result and return it
            return m.toMatchResult();
        } else {
            return null;
        }
    }

    /**
     * Get all the match results in a target string.
     * 
     * @param regex
     *            regular expression String
     * @param target
     *            a String that is the input for the operation.
     * @return RETURNS an array of java.util.regex.MatchResult objects.
     * @throws PatternSyntaxException
     *             if the regex string won't compile.
     */
    public static MatchResult[] getMatchResults(String regex, String target) throws PatternSyntaxException {
        return getMatchResults(getPattern(regex), target);
    }

    /**
     * Get all the match results in a string.
     * 
     * @param p
     *            a java.util.Pattern instance
     * @param target
     *            a String that is the input for the operation.
     * @return RETURNS an array of java.util.regex.MatchResult objects.
     */
    public static MatchResult[] getMatchResults(Pattern p, String target) {
        Matcher m = p.matcher(target);
        List<MatchResult> x = new LinkedList<MatchResult>();

        while (m.find()) {
            // toMatchResult takes a snapshot, so each stored result keeps its groups after the
            // matcher moves on. With no match the array is empty, never null.
            x.add(m.toMatchResult());
        }

        return x.toArray(new MatchResult[x.size()]);
    }

    /**
     * Replace first occurrence of regex found in target with the replacement.
     * 
     * @param regex
     *            regular expression String
     * @param replacement
     *            a String that is the replacement.
     * @param target
     *            input String for the operation
     * @return RETURNS a String
     * @throws PatternSyntaxException
     *             if the regex string won't compile.
     */
    public static String replace(String regex, String replacement, String target) throws PatternSyntaxException {
        return replace(getPattern(regex), replacement, target);
    }

    /**
     * Replace first occurrence of regex found in target with the replacement.
     * 
     * @param p
     *            Regular expression Pattern instance
     * @param replacement
     *            a String that is the replacement.
     * @param target
     *            input String for the operation
     * @return RETURNS a String
     */
    public static String replace(Pattern p, String replacement, String target) {
        // replaceFirst treats $ and backslash in the replacement as group references and escapes,
        // so literal text needs Matcher.quoteReplacement.
        return p.matcher(target).replaceFirst(replacement);
    }

    /**
     * Replace all occurrences of regex found in target with the replacement.
     * 
     * @param regex
     *            regular expression String
     * @param replacement
     *            a String that is the replacement.
     * @param target
     *            input String for the operation
     * @return RETURNS a String
     * @throws PatternSyntaxException
     *             if the regex string won't compile.
     */
    public static String replaceAll(String regex, String replacement, String target) throws PatternSyntaxException {
        return replaceAll(getPattern(regex), replacement, target);
    }

    /**
     * Replace all occurrences of regex found in target with the replacement.
     * 
     * @param p
     *            Regular expression Pattern instance
     * @param replacement
     *            a String that is the replacement.
     * @param target
     *            input String for the operation
     * @return RETURNS a String
     */
    public static String replaceAll(Pattern p, String replacement, String target) {
        // The same replacement-string rules as replaceFirst apply here.
        return p.matcher(target).replaceAll(replacement);
    }

    /**
     * Causes this regex cache to clear all cached entries.
     */
    public static void clearCaches() {
        // Patterns already returned to callers stay usable; only later lookups recompile and
        // rematch.
        patternCache.clear();
        isMatchCache.clear();
    }
}
