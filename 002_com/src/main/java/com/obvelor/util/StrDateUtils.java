/*
 * Converts duration strings that end in an optional one-letter unit (s, m, h, d, w, plus t for raw
 * milliseconds in the millisecond variants) into numeric seconds or milliseconds, and formats
 * numbers back into that form. The parsers return null on unparseable input. The formatters pick
 * the largest unit that divides the value evenly, so their output parses back to the same number.
 * numValid and the getNum helpers build on the parsers.
 */
package com.obvelor.util;

/**
 * Convenience functions for dates and strings.
 */
public class StrDateUtils {
    /**
     * Millisecond factor for each suffix letter. The 't' suffix in stringToMillis uses a factor of
     * 1.
     */
    private static final long SECOND_TO_MILLIS = 1000L;
    private static final long MINUTE_TO_MILLIS = 60000L;
    private static final long HOUR_TO_MILLIS = 3600000L;
    private static final long DAY_TO_MILLIS = 86400000L;
    private static final long WEEK_TO_MILLIS = 604800000L;

    private static final long MINUTE_TO_SECONDS = 60L;
    private static final long HOUR_TO_SECONDS = 3600L;
    private static final long DAY_TO_SECONDS = 86400L;
    private static final long WEEK_TO_SECONDS = 604800L;

    /**
     * Strips one trailing unit letter, parses the rest as a long and multiplies. With no known
     * suffix the value is taken as seconds. For example, "2h" gives 2*3600 = 7200, and " 90 "
     * gives 90. Long.parseLong handles a sign, so "-5m" gives -300. A bare "h" leaves an empty
     * string, which fails to parse and yields null.
     */
    public static Long stringToSeconds(final String s) {
        if(StrUtil.isEmpty(s)) return null;
        String clean = StrUtil.trimBoth(s);
        char lastChar = Character.toLowerCase(clean.charAt(clean.length()-1));
        long multiplier = 1L;
        boolean validLast = true;

        switch(lastChar) {
            case 's':
                multiplier = 1L; break;
            case 'm':
                multiplier = MINUTE_TO_SECONDS; break;
            case 'h':
                multiplier = HOUR_TO_SECONDS; break;
            case 'd':
                multiplier = DAY_TO_SECONDS; break;
            case 'w':
                multiplier = WEEK_TO_SECONDS; break;
            default:
                validLast = false;
                break;
        }

        if(validLast) {
            // Trimming after removing the suffix lets "5 m" parse like "5m".
            clean = clean.substring(0, clean.length()-1);
            clean = clean.trim();
        }
        long val = 0L;
        try {
            val = Long.parseLong(clean);
            val = val * multiplier;
            return new Long(val);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks units from largest to smallest and takes the first that divides evenly. For example,
     * 7200 is not a whole number of weeks or days but is 2 whole hours, so it becomes "2h", while
     * 90 becomes "90s". Zero, negatives and values under 60 fail the >= tests and end in "s".
     */
    public static String secondsToString(long secs) {
        if(secs >= WEEK_TO_SECONDS && (secs % WEEK_TO_SECONDS) == 0) {
            return String.valueOf(secs / WEEK_TO_SECONDS + "w");
        }
        if(secs >= DAY_TO_SECONDS && (secs % DAY_TO_SECONDS) == 0) {
            return String.valueOf(secs / DAY_TO_SECONDS + "d");
        }
        if(secs >= HOUR_TO_SECONDS && (secs % HOUR_TO_SECONDS) == 0) {
            return String.valueOf(secs / HOUR_TO_SECONDS + "h");
        }
        if(secs >= MINUTE_TO_SECONDS && (secs % MINUTE_TO_SECONDS) == 0) {
            return String.valueOf(secs / MINUTE_TO_SECONDS + "m");
        }
        return secs + "s";
    }

    /**
     * Removes a leading sign before reading the suffix and applies it after multiplying, so "-2s"
     * gives -2000. With no suffix, or with 't', the number is milliseconds. Any exception along
     * the way, including one from an empty remainder, returns null.
     */
    public static Long stringToMillis(final String s) {
        try {
            if(StrUtil.isEmpty(s)) return null;
            String clean = StrUtil.trimBoth(s);
            boolean isNegative = false;
            if(clean.startsWith("-")) {
                isNegative = true;
                clean = clean.substring(1);
            }
            // Runs after the '-' check, so "-+3s" is also accepted and gives -3000.
            if(clean.startsWith("+")) {
                clean = clean.substring(1);
            }
            char lastChar = Character.toLowerCase(clean.charAt(clean.length()-1));
            long multiplier = 1L;
            boolean validLast = true;

            switch(lastChar) {
                case 's':
                    multiplier = SECOND_TO_MILLIS; break;
                case 'm':
                    multiplier = MINUTE_TO_MILLIS; break;
                case 'h':
                    multiplier = HOUR_TO_MILLIS; break;
                case 'd':
                    multiplier = DAY_TO_MILLIS; break;
                case 'w':
                    multiplier = WEEK_TO_MILLIS; break;
                // Matches the "t" suffix that millisToString emits for values that are not whole
                // seconds.
                case 't':
                    multiplier = 1L; break;
                default:
                    validLast = false;
                    break;
            }

            if(validLast) {
                clean = clean.substring(0, clean.length()-1);
                clean = clean.trim();
            }

            long val = Long.parseLong(clean);
            val = val * multiplier;
            if(isNegative) {
                val *= -1;
            }

            return new Long(val);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks units from largest to smallest, like secondsToString. For example, 90000 leaves
     * remainder 30000 for minutes, so it becomes "90s". 1500 becomes "1500t".
     */
    public static String millisToString(long millis) {
        if(millis >= WEEK_TO_MILLIS && (millis % WEEK_TO_MILLIS) == 0) {
            return String.valueOf(millis / WEEK_TO_MILLIS + "w");
        }
        if(millis >= DAY_TO_MILLIS && (millis % DAY_TO_MILLIS) == 0) {
            return String.valueOf(millis / DAY_TO_MILLIS + "d");
        }
        if(millis >= HOUR_TO_MILLIS && (millis % HOUR_TO_MILLIS) == 0) {
            return String.valueOf(millis / HOUR_TO_MILLIS + "h");
        }
        if(millis >= MINUTE_TO_MILLIS && (millis % MINUTE_TO_MILLIS) == 0) {
            return String.valueOf(millis / MINUTE_TO_MILLIS + "m");
        }
        if(millis >= SECOND_TO_MILLIS && (millis % SECOND_TO_MILLIS) == 0) {
            return String.valueOf(millis / SECOND_TO_MILLIS + "s");
        }

        return millis + "t";
    }

    /**
     * An empty value passes only when it is not required. Otherwise the value is parsed as
     * milliseconds or seconds, and null fails. A negative fails unless allowed, and zero fails
     * when required. An empty required value parses to null and so fails.
     */
    public static boolean numValid(String v, boolean required, boolean allowNegative, boolean allowMillis) {
        if(StrUtil.isEmpty(v) && !required) {
            return true;
        }

        Long num;
        if(allowMillis) {
            num = stringToMillis(v);
        } else {
            num = stringToSeconds(v);
        }

        if(num == null) return false;
        if(num < 0 && !allowNegative) return false;
        if(num == 0 && required) return false;

        return true;
    }

    /**
     * Returns 0 for unparseable input, which cannot be told apart from a parsed "0".
     */
    public static long getNumSecs(String v) {
        Long num = stringToSeconds(v);
        if(num == null) {
            return 0L;
        } else {
            return num.longValue();
        }
    }

    /**
     * Like getNumSecs, this returns 0 on a parse failure as well as for a parsed zero.
     */
    public static long getNumMillis(String v) {
        Long num = stringToMillis(v);
        if(num == null) {
            return 0L;
        } else {
            return num.longValue();
        }
    }
}
