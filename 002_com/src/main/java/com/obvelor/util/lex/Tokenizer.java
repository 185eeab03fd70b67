package com.obvelor.util.lex;

import java.io.IOException;

/**
 * Base class (and pseudo-API) for the various Tokenizer implementations.
 * Tokenizer implementations used with ParserFactory must provide
 * public static Tokenizer getInstance(LexicalParser, List), that is
 * to be called by ParserFactory.
 */
public abstract class Tokenizer {

    /** The lexical parser that this is working for. */
    private LexicalParser parser;

    /** The current token buffer; contains the last token read. */
    protected StringBuilder buffer;

    /** Determines if this parser reports back the tokens it parses. */
    private boolean reportTokens;


    /**
     * Constructor that creates and initializes a tokenizer for the given
     * parser.  The implementation registers this instance with the given
     * parser.
     *
     * @param parser the parser to operate on
     */
    protected Tokenizer(LexicalParser parser) {
        // Registers before the subclass constructor body runs. The parser therefore holds this
        // tokenizer before fields such as singles or bounders are assigned.
        this.parser = parser;
        buffer = new StringBuilder();
        // Tokens are reported by default. WhitespaceTokenizer turns this off, and a spec's report
        // or swallow setting is applied after construction.
        reportTokens = true;
        parser.register(this);
    }

    /**
     * Returns a flag indicating whether this tokenizer will return
     * the tokens it finds.

     * @return true if and only if this tokenizer will return tokens
     */
    public boolean isReportTokens() {
        return reportTokens;
    }

    /**
     * Sets a flag indicating whether this tokenizer should return
     * the tokens it finds.
     *
     * @param newSetting if true, tokens will be returned by this tokenizer
     */
    public void setReportTokens(boolean newSetting) {
        reportTokens = newSetting;
    }

    /**
     * Determines whether or not the first character in the tokenizer's
     * buffer represents the begining of a token that this tokenizer is
     * responsible for.  If the tokenizer determines that it is the correct
     * tokenizer, it should perform any one time preliminary work and cache
     * any reuseable values.
     *
     * @param firstChar the first character in the buffer
     * @return true if this is handling the tokenizing
     * 
     * @exception IOException on I/O error
     */
    protected abstract boolean canStart(char firstChar) throws IOException;

    /**
     * Parses the token text and builds the resulting token with its
     * position details.
     *
     * @param line the line of where the token starts
     * @param column the column of where the token starts
     * @return the resulting Token
     * 
     * @exception IOException on I/O error
     */
    final Token parseToken(int line, int column) throws IOException {
        // The order matters. parseNextText fills the buffer, which may already hold the first
        // character from canStart. createEmptyToken may read state set while parsing. The buffer
        // is copied and then cleared for the next token.
        parseNextText();
        Token result = createEmptyToken();
        result.setTokenInfo(buffer.toString(), line, column);
        buffer.setLength(0);

        return result;
    }

    /**
     * Parses the next token in the input.
     *
     * @exception IOException on I/O error
     */
    protected abstract void parseNextText() throws IOException;

    /**
     * Returns an empty Token instance, for population of the targeted
     * Token instance.
     *
     * @return a Token
     */
    protected abstract Token createEmptyToken();

    /**
     * Reads and returns the next character in the input.
     *
     * @return the next character in the input
     * 
     * @exception IOException on I/O error
     */
    protected final int read() throws IOException {
        return parser.getNextChar();
    }

    /**
     * Unreads all of the characters within the buffer.
     * 
     * @param overrideFirst if true, then the first character is unread
     * and the buffer is reset, otherwise the first character is left
     * intact in the buffer
     * 
     * @exception IOException on I/O error
     */
    protected final void unreadAll(boolean overrideFirst)
        throws IOException {
        // With overrideFirst false the first character stays: the buffer "abc" unreads c and then
        // b, and keeps "a".
        int start = overrideFirst ? 0 : 1;

        for (int loop = buffer.length()-1; loop >= start; loop--) {
            unread(buffer.charAt(loop));
        }

        buffer.setLength(start);
    }

    /**
     * Returns the given character to input.
     *
     * @param next the character to return to the input
     * 
     * @exception IOException on I/O error
     */
    protected final void unread(int next) throws IOException {
        // -1 marks end of input and is dropped, so callers can pass a read() result straight back.
        if (next >= 0)
            parser.returnChar((char) next);
    }

    /**
     * Throws a TokenException built from the given arguments.
     *
     * @param message the Tokenizer specific message
     * @param token the offending token or null
     * @param parent the parent exception or null
     */
    protected void throwTokenException(String message, Token token,
                                       Throwable parent) {
        this.parser.throwTokenException(message, token, parent);
    }
}
