package com.obvelor.util.lex;

/**
 * A token representing a comment
 */
public class CommentToken extends Token {

    CommentToken() {
    }

    /**
     * Constructor
     * @param text the text
     */
    public CommentToken(String text) {
        super(text);
    }

    /**
     * Overridden to display the contents
     * @return a string form of the token
     */
    public String toString() {
        return "Token[comment=" + getText() + "]";
    }
}
