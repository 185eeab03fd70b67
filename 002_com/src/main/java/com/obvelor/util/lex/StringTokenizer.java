package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.util.List;

/**
 * Recognizes quoted strings in the input.
 * <p>
 * An instance may be configured to use a set of characters as bounding
 * characters and an escape character, either through a parameterized
 * constructor or through a parser factory specification.  By default
 * <tt>'</tt> and <tt>"</tt> are the bounders and <tt>\</tt> is the
 * escape character.
 */
public class StringTokenizer extends Tokenizer {

    /** Identifies that a bounder character should be escaped by doubling it. */
    public static final char ESCAPE_BY_DOUBLING = (char) 0;

    /** The bounding characters. */
    private String bounders;

    /** The bounder currently being processed. */
    private char bounder;

    /** The escape character, or zero if no escape character is used. */
    private char escapeChar;

    /**
     * Creates and returns a new StringTokenizer initialized using the
     * given arguments and with the given parser.
     *
     * @param parser the parser to be modified
     * @param arguments the Tokenizer factory arguments
     * @return a new StringTokenizer
     */
    public static Tokenizer getInstance(LexicalParser parser,
                                        List<Token> arguments) {
        String bounders = null;
        // Defaults to a backslash escape when the spec gives no second argument.
        String escape = "\\";

        if (arguments.size() > 0) {
            // The first argument is the bounders and the second is the escape character. Both must
            // be quoted strings.
            Token token = arguments.remove(0);
            if (!(token instanceof StringToken)) {
                throw parser.newTokenException
                    (ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.1",new String[0]),
                     token, null);
            }
            bounders = token.getText();
        }

        if (arguments.size() > 0) {
            Token token = arguments.remove(0);
            if (!(token instanceof StringToken)) {
                throw parser.newTokenException
                    (ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.1",new String[0]),
                     token, null);
            }
            escape = token.getText();
            // The escape must be exactly one character long; "" and "\\\\" are both rejected.
            if (escape.length() != 1) {
                throw parser.newTokenException
                    (ModuleITKOUtils.resources.get("autogen.util.lex.StringTokenizer.str.1",new String[0]),
                     token, null);
            }
        }

        return new StringTokenizer(parser, bounders, escape.charAt(0));
    }

    /**
     * Creates an instance of a StringTokenizer using the given parser.
     * The target parser's bounder set is left unchanged.
     *
     * @param parser the parser to be modified
     */
    public StringTokenizer(LexicalParser parser) {
        this(parser, null, '\\');
    }

    /**
     * Creates an instance of a StringTokenizer using the given parser
     * and bounder characters.  The target parser's bounder set
     * is left unchanged.
     *
     * @param parser the parser to be modified
     * @param bounders a string of safe bounder characters
     * @param escapeChar the escape character, or ESCAPE_BY_DOUBLING
     */
    public StringTokenizer(LexicalParser parser, String bounders,
                           char escapeChar) {
        super(parser);
        // null selects ' and " as bounders. Anything else is trimmed, and a string that is blank
        // after trimming is rejected.
        if (bounders == null)
            bounders = "'\"";
        else
            bounders = bounders.trim();

        if (bounders.length() == 0) {
            throw new IllegalArgumentException(ModuleITKOUtils.resources.get
                    ("autogen.util.lex.StringTokenizer.str.3",new String[0]));
        }

        this.bounders = bounders;
        this.escapeChar = escapeChar;
    }

    /**
     * Returns true if the given character is a bounder and sets
     * the bounder field to firstChar.
     *
     * @param firstChar the character to check
     * @return true if firstChar is a bounding character
     * 
     * @exception IOException on I/O error
     */
    protected boolean canStart(char firstChar) throws IOException {
        // Remembers which bounder opened the string, so only that character closes it. Inside
        // "it's" the ' is plain text.
        boolean result = bounders.indexOf(firstChar) >= 0;
        if (result)
            bounder = firstChar;

        return result;
    }

    /**
     * Parses out a quoted string, handling both quoting and escape
     * characters.
     * 
     * @exception IOException on I/O error
     */
    protected void parseNextText() throws IOException {
        boolean lastWasEscape = false;
        // The opening bounder is never added to the buffer, so the token text excludes the quotes.
        int next = read();

        while (true) {
            // A string still open at end of input is an error.
            if (next < 0) {
                throwTokenException
                    (ModuleITKOUtils.resources.get
                     ("autogen.util.lex.StringTokenizer.str.4",new String[0]), null, null);
            }

            char nextChar = (char) next;

            // A string may not span lines, even when the line end follows an escape.
            if (nextChar == '\r' || nextChar == '\n') {
                throwTokenException
                    (ModuleITKOUtils.resources.get
                     ("autogen.util.lex.StringTokenizer.str.5",new String[0]), null, null);
            }

            // With an escape character, an unescaped bounder ends the string. With
            // ESCAPE_BY_DOUBLING it ends only when the next character is not the same bounder.
            if (nextChar == bounder && !lastWasEscape) {
                if (escapeChar != ESCAPE_BY_DOUBLING)
                    break;

                // Looks one character ahead. A non-bounder is returned to the input so that it
                // starts the next token.
                next = read();
                if (next != (int) bounder) {
                    unread(next);
                    break;
                } else {
                    // Both bounders of a doubled pair stay in the text, once here and once below:
                    // 'it''s' gives the text it''s.
                    buffer.append(nextChar);
                }
            }

            // an escape character that is itself escaped does not escape the next one
            lastWasEscape = !lastWasEscape && escapeChar != ESCAPE_BY_DOUBLING
                            && escapeChar == nextChar;

            // Escape characters are kept as well: "a\"b" gives the text a\"b.
            buffer.append(nextChar);
            next = read();
        }
    }

    /**
     * Returns a new, empty StringToken instance initialized with the
     * current bounder.
     *
     * @return an StringToken
     */
    protected Token createEmptyToken() {
        // createEmptyToken runs after parseNextText, so the bounder still holds the character that
        // opened this string.
        return new StringToken(String.valueOf(bounder), null);
    }
}
