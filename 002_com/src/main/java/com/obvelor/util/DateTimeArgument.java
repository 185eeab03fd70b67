/*
 * Parses a command-line argument into a Date by trying each allowed Format in the order given, and
 * the first one that parses wins. validate reports failure only when every format returns null,
 * and its message names the first format's noun. The three DateFormat instances are shared
 * statics, so parsing locks on each one.
 */
package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parser
 *
 */
public final class DateTimeArgument extends CmdLineArgument<Date> {

    /**
     * Each of these is shared by every instance through the Format constants; SimpleDateFormat
     * keeps parse state, so it is locked in toDate.
     */
    private static final DateFormat DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd");

    private static final DateFormat TIME_ONLY = new SimpleDateFormat("HH:mm:ss");

    private static final DateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * The various date formats supported by this class.
     */
    public enum Format {

        /**
         * yyyy-MM-dd
         */
        DATE_ONLY(DateTimeArgument.DATE_ONLY, ModuleITKOUtils.resources.get("com.obvelor.util.DateTimeArgument.date")),
        /**
         * HH:mm:ss
         */
        TIME_ONLY(DateTimeArgument.TIME_ONLY, ModuleITKOUtils.resources.get("com.obvelor.util.DateTimeArgument.time")),
        /**
         * yyyy-MM-dd'T'HH:mm:ss
         */
        DATE_TIME(DateTimeArgument.DATE_TIME, ModuleITKOUtils.resources.get("com.obvelor.util.DateTimeArgument.date.time"));

        private final DateFormat format;

        private String noun;

        Format(DateFormat format, String noun) {
            this.format = format;
            this.noun = noun;
        }

        Date toDate(String text) {
            try {
                // The lock is needed because SimpleDateFormat is not thread-safe and these
                // instances are shared.
                synchronized (format) {
                    return format.parse(text);
                }
            } catch (ParseException pe) {
                // Null instead of an exception lets asObject move on to the next format.
                return null;
            }
        }

        String getNoun() {
            return noun;
        }
    }

    private Format[] formats;

    public DateTimeArgument(char shortTag, String longTag, String description, Format... formats) {
        // Uses the first format's noun as the argument word.
        this(shortTag, longTag, formats[0].getNoun(), description, formats);
    }

    public DateTimeArgument(char shortTag, String longTag, String argumentWord, String description, Format... formats) {
        super(shortTag, longTag, argumentWord, description);
        // At least one format is required because validate reads formats[0].
        if (formats == null || formats.length == 0) throw new NullPointerException();
        this.formats = formats;
    }

    /** @return null if validation passes, else a validation failure message */
    @Override
    public String validate(String text) {
        Date date = asObject(text);
        return date == null ? ModuleITKOUtils.resources.get("com.obvelor.util.DateTimeArgument.error", text, formats[0].getNoun()) : null;
    }

    /** Attempts to parse text according to possible formats. Used by validate */
    @Override
    public Date asObject(String text) {
        Date date = null;
        // Order matters: DateFormat.parse(String) may stop before the end of the text, so a
        // shorter pattern listed earlier can accept text meant for a longer one.
        for (Format format : formats) {
            date = format.toDate(text);
            if (date != null) break;
        }
        return date;
    }
}
