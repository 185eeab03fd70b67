package com.obvelor.util.lex;

/**
 * General parsed identifier
 */
public class IdToken extends Token {

    IdToken() {
    }

    /**
     * Constructor
     * @param text The text
     */
    public IdToken(String text) {
        super(text);
    }

    /**
     * For printing
     * @return The object as a string
     */
    public String toString() {
        return "Token[identifier=" + getText() + "]";
    }
}
