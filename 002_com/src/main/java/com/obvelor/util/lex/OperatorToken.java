package com.obvelor.util.lex;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Represents a non-identifier operator; eg, <tt>;</tt>, <tt>+=</tt>, etc.
 */
public class OperatorToken extends Token {

    /** Represents the <tt>;</tt>token. */
    public static final Token       SEMI_COLON = new OperatorToken(";");

    /** Represents the <tt>:</tt>token. */
    public static final Token       COLON = new OperatorToken(":");
    
    /** Represents the <tt>=</tt>token. */
    public static final Token       EQUALS = new OperatorToken("=");

    /** Represents the <tt>+=</tt>token. */
    @NonNls
    public static final Token       PLUS_EQUALS = new OperatorToken("+=");

    /** Represents the <tt>-=</tt>token. */
    @NonNls
    public static final Token       MINUS_EQUALS = new OperatorToken("-=");

    /** Represents the <tt>*=</tt>token. */
    @NonNls
    public static final Token       MULTIPLY_EQUALS = new OperatorToken("*=");
    
    /** Represents the <tt>/=</tt>token. */
    @NonNls
    public static final Token       DIVIDE_EQUALS = new OperatorToken("/=");

    /** Represents the <tt>.</tt>token. */
    public static final Token       DOT = new OperatorToken(".");
    
    /** Represents the <tt>,</tt>token. */
    @NonNls
    public static final Token       COMMA = new OperatorToken(",");


    /**
     * Constructor, for Tokenizer use only.
     */
    OperatorToken() {
        // Leaves the text null until setTokenInfo fills it in. Until then equals and hashCode on
        // this token throw, because Token dereferences the text.
        super();
    }

    /**
     * Constructor for the specified operator.
     *
     * @param text the token text
     */
    public OperatorToken(String text) {
        // Token.equals compares the class and the text only, so a constant such as SEMI_COLON
        // equals any parsed OperatorToken whose text is ";", wherever it was found.
        super(text);
    }

    /**
     * Returns a string presentation of this token.
     *
     * @return a String
     */
    public String toString() {
        return ModuleITKOUtils.resources.get("autogen.util.lex.OperatorToken.str.5",new String[]{getText()});

    }
}
