package com.obvelor.util.lex;

import java.math.BigDecimal;

/**
 * A parsed number, holding its value as a BigDecimal
 */
public class NumberToken extends Token {

    private BigDecimal number;

    /**
     * Constructor
     * @param number the value
     */
    public NumberToken(BigDecimal number) {
        super(number.toString());
        this.number = number;
    }

    /**
     * @return the value of the number
     */
    public BigDecimal getNumber() {
        return number;
    }

    /**
     * Overridden to display the contents
     * @return a string form of the token
     */
    public String toString() {
        return "Token[number=" + getText() + "]";
    }
}
