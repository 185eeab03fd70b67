/*
 * Carries a matched keyword's text; KeywordTokenizer creates it through the no-argument
 * constructor.
 */
package com.obvelor.util.lex;

/**
 * General parsed keyword
 */
public class KeywordToken extends Token {

    KeywordToken() {
    }

    public KeywordToken(String text) {
        super(text);
    }

    public String toString() {
        return "Token[keyword=" + getText() + "]";
    }
}
