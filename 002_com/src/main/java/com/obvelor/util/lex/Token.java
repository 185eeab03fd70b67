package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * An parsed piece of input.
 */
public class Token {

    /** The text that this token represents. */
    private String text;

    /** The line number of the first character. */
    private int line;

    /** The column number of the first character. */
    private int column;


    /**
     * Constructor that is used by tokenizers to create an empty token
     * that needs to be populated with real values (the lineNumber, the
     * columnNumber, and the text value.
     */
    protected Token() {
        // The text stays null until setTokenInfo is called, and equals and hashCode throw on such
        // a token.
        this(null);
    }

    /**
     * Constructor for the specified text string.
     *
     * @param text the token text
     */
    protected Token(String text) {
        super();
        this.text = text;
    }

    /**
     * Sets the text, the column number, and the line number for this token.
     *
     * @param text the text that the token represents
     * @param line the line number of the first character
     * @param column the column number of the first character
     */
    void setTokenInfo(String text, int line, int column) {
        // Package-private; Tokenizer.parseToken calls it once the text has been read.
        this.text = text;
        this.line = line;
        this.column = column;
    }

    /**
     * Returns the text that this token represents.
     *
     * @return a String
     */
    public String getText() {
        return text;
    }

    /**
     * The line number of the first character.
     *
     * @return the line number of the first character in the text
     */
    public int getLineNumber() {
        return this.line;
    }

    /**
     * The target column number for this token.
     *
     * @return the column number of the first character in the text
     */
    public int getColumnNumber() {
        return this.column;
    }

    /**
     * Returns a human readable (sort of) expression of the location of
     * this token in the input.
     *
     * @return a String describing the location of this token
     */
    public String getLocation() {
        StringBuilder buffer = new StringBuilder();
        // Tokens that were never positioned, such as the shared constants, report line 0 and
        // column 0.
        buffer.append(ModuleITKOUtils.resources.get("autogen.util.lex.Token.str.0",new String[0])).append(this.line).
               append(", column ").append(this.column);

        return buffer.toString();
    }

    /**
     * Tokens are equal if they are of the exact same class and have
     * equivalent text values.
     *
     * @param rhs the right hand side of the equals expression
     * @return true if and only if the objects are equivalent
     */
    public boolean equals(Object rhs) {
        boolean result = false;
        if (rhs instanceof Token) {
            Token theOther = (Token) rhs;
            // The exact class must match, so a KeywordToken and an IdToken with the same text
            // differ. Line and column are ignored, so a parsed token equals a constant with the
            // same text.
            result = getClass().equals(theOther.getClass()) &&
                     text.equals(theOther.text);
        }

        return result;
    }

    /**
     * Returns the hashCode for this object, which is calculated by
     * hashing the text value.
     *
     * @return an int
     */
    public int hashCode() {
        // Hashes the text alone, which keeps equal tokens on equal hashes.
        return text.hashCode();
    }

    /**
     * Returns a string presentation of this token.
     *
     * @return a String
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Token[").append(getClass().getName()).
               append(", text=\"").append(this.text).append("\"]");

        return buffer.toString();
    }

}
