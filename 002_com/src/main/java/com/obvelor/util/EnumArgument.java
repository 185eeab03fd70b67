/*
 * Command-line string argument that accepts only one of a fixed set of values, ignoring case. The
 * constructor joins the choices in lower case with '|' as the suggested-value text, e.g.
 * {"Fast","Slow"} gives "fast|slow".
 */
package com.obvelor.util;

public class EnumArgument extends StringArgument {
    private String[] values;

    private String badArgMessage;

    private static String format(String... values) {
        StringBuilder buffer = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (buffer.length() > 0) {
                    buffer.append('|');
                }
                buffer.append(value.toLowerCase());
            }
        }
        return buffer.toString();
    }

    public EnumArgument(char shortTag, String longToken, String description, String badArgMessage, String... values) {
        super(shortTag, longToken, format(values), description);
        this.values = values;
        this.badArgMessage = badArgMessage;
    }

    @Override
    public String validate(String value) {
        // Matching is case-insensitive: "SLOW" passes and asObject then returns "slow".
        for (String option : this.values) {
            if (option.equalsIgnoreCase(value)) {
                return null;
            }
        }
        return this.badArgMessage;
    }

    @Override
    public String asObject(String value) {
        return value.toLowerCase();
    }
}
