package com.obvelor.util.lex;

/**
 * A token representing various bounders, like parentheses, braces, brackets. Instances
 * for the single character bounders are provided: left and right parentheses, open and close
 * square and curly brackets.
 */
public class BounderToken extends Token {

    public static final Token LEFT_PAREN = new BounderToken("(");

    public static final Token RIGHT_PAREN = new BounderToken(")");

    public static final Token OPEN_BRACKET = new BounderToken("[");

    public static final Token CLOSE_BRACKET = new BounderToken("]");

    public static final Token OPEN_BRACE = new BounderToken("{");

    public static final Token CLOSE_BRACE = new BounderToken("}");

    BounderToken() {
    }

    /**
     * Constructor
     * @param text the text
     */
    public BounderToken(String text) {
        super(text);
    }

    /**
     * Overridden to display the contents
     * @return a string form of the token
     */
    public String toString() {
        return "Token[bounder=" + getText() + "]";
    }
}
