package com.obvelor.util;

/**
 * An option whose value is any text, taken as it is.
 */
public class StringArgument extends CmdLineArgument<String> {

    public StringArgument(char shortTag, String longTag, String argumentWord, String description) {
        super(shortTag, longTag, argumentWord, description);
    }

    @Override
    public String asObject(String text) {
        return text;
    }
}
