package com.obvelor.util.lex;

/**
 * Represents a String token.
 */
public class StringToken extends Token {

    /** The bounder. */
    private String bounder;


    /**
     * Constructor for a string token with no bounder, that is, an
     * unbounded string.
     *
     * @param text the token text
     */
    public StringToken(String text) {
        // A null bounder prints with double quotes in toString.
        this(null, text);
    }

    /**
     * Constructor for when the bounder is known.
     *
     * @param bounder the bounder
     * @param text the string
     */
    StringToken(String bounder, String text) {
        // Package-private; StringTokenizer passes the bounder that opened the string.
        super(text);
        this.bounder = bounder;
    }

    /**
     * Returns the bounder.
     *
     * @return a String
     */
    public String getBounder() {
        return bounder;
    }

    /**
     * Two StringToken instances are equal if their text is equal;
     * the bounder is not compared.
     *
     * @param rhs the right hand side of the equals expression
     * @return true if and only if the objects are equivalent
     */
    public boolean equals(Object rhs) {
        // The bounder is ignored, so 'a' and "a" are equal. This stays consistent with hashCode,
        // which hashes the text alone.
        return super.equals(rhs);
    }

    /**
     * Returns the hashCode for this object;
     *
     * @return an int
     */
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Returns a string representation of this string.
     *
     * @return a String
     */
    public String toString() {
        String localBnd = bounder;
        if (localBnd == null)
            localBnd = "\"";

        StringBuilder buffer = new StringBuilder();
        buffer.append("Token[string=").append(localBnd).
               append(getText()).append(localBnd).append("]");

        return buffer.toString();
    }
}
