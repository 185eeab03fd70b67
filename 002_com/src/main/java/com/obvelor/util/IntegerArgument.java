/*
 * Checks and converts one integer command-line argument, optionally bounded. validate returns null
 * when the text parses and lies within the bounds, otherwise a localized message; asObject
 * converts without any range check.
 */
package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Parse a integer in
 */
public class IntegerArgument extends CmdLineArgument<Integer> {

    /**
     * A bound left at Integer.MIN_VALUE or Integer.MAX_VALUE counts as unset, so the one-bound
     * constructor means no limits.
     */
    private int min;
    private int max;

    public IntegerArgument(char shortTag, String longTag, String argumentWord, String description) {
        this(shortTag, longTag, argumentWord, Integer.MIN_VALUE, Integer.MAX_VALUE, description);
    }

    public IntegerArgument(char shortTag, String longTag, String argumentWord, int min, int max, String description) {
        super(shortTag, longTag, argumentWord, description);
        this.min = min;
        this.max = max;
    }

    @Override
    public String validate(String text) {
        try {
            int port = Integer.parseInt(text);
            // Bounds are inclusive: with min 1 and max 65535, "65535" passes while "0" and "70000"
            // fail.
            if ((min > Integer.MIN_VALUE && port < min) || (max < Integer.MAX_VALUE && port > max)) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException nfe) {
            // Unparsable and out-of-range text get the same message, picked by which bounds are
            // set: none, only min, only max, or both.
            if (min == Integer.MIN_VALUE && max == Integer.MAX_VALUE)
                return ModuleITKOUtils.resources.get("com.obvelor.util.IntegerArgument.error", new String[]{getArgumentWord()});
            if (max == Integer.MAX_VALUE)
                return ModuleITKOUtils.resources.get("com.obvelor.util.IntegerArgument.error.small", new Object[]{getArgumentWord(), new Integer(min)});
            if (min == Integer.MIN_VALUE)
                return ModuleITKOUtils.resources.get("com.obvelor.util.IntegerArgument.error.large", new Object[]{getArgumentWord(), new Integer(max)});
            return ModuleITKOUtils.resources.get("com.obvelor.util.IntegerArgument.error.range", new Object[]{getArgumentWord(), new Integer(min), new Integer(max)});
        }
        return null;
    }

    @Override
    public Integer asObject(String text) {
        // Non-numeric text throws NumberFormatException here.
        return new Integer(text);
    }

}
