package com.obvelor.util;

/**
 * A command-line option: a short tag (-P), a long tag (--port), the word that stands for its value
 * in help (null for a flag, which takes no value) and a description.
 *
 * @param <T> the type the value text converts to
 */
public abstract class CmdLineArgument<T> {

    protected final char shortTag;
    protected final String longTag;
    protected final String argumentWord;
    protected final String description;

    public CmdLineArgument(char shortTag, String longTag, String argumentWord, String description) {
        this.shortTag = shortTag;
        this.longTag = longTag;
        this.argumentWord = argumentWord;
        this.description = description;
    }

    /**
     * @return the value text converted to its type
     */
    public abstract T asObject(String text);

    /**
     * @return null if the text is a valid value, else a message for the user
     */
    public String validate(String text) {
        return null;
    }

    public String getArgumentWord() {
        return argumentWord;
    }
}
