package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.util.List;

/**
 * Parses whitespace from the input.
 * <p>
 * By default whitespace is not reported to listeners.  In a ParserFactory
 * specification the optional argument <tt>true</tt> or <tt>false</tt>
 * selects whether line end characters are reported as tokens separate
 * from other whitespace.
 */
public class WhitespaceTokenizer extends Tokenizer {

    /** Used by getInstance() to determine instance settings. */
    private static final IdToken TRUE_TOKEN = new IdToken("true");

    /** Used by getInstance() to determine instance settings. */
    private static final IdToken FALSE_TOKEN = new IdToken("false");

    /**
     * Creates and returns a new Tokenizer that tokenizes whitespace
     * using the given arguments.
     *
     * @param parser the parser to be modified
     * @param arguments the Tokenizer factory arguments
     * @return a WhitespaceTokenizer
     */
    public static Tokenizer getInstance(LexicalParser parser,
                                        List<Token> arguments) {

        // With no argument, line ends are not separated.
        if (arguments.size() == 0)
            return new WhitespaceTokenizer(parser);

        // Only one argument is accepted, and it must be the identifier true or false. A quoted
        // "true" is a StringToken, which does not equal the IdToken, so it is rejected.
        Token report = arguments.remove(0);
        if (arguments.size() > 0)
            throw parser.newTokenException(ModuleITKOUtils.resources.get
                    ("autogen.util.lex.BounderTokenizer.str.0",new String[0]),
                    arguments.get(0), null);
        if (TRUE_TOKEN.equals(report)) {
            return new WhitespaceTokenizer(parser, true);
        } else if (FALSE_TOKEN.equals(report)) {
            return new WhitespaceTokenizer(parser, false);
        } else {
            throw parser.newTokenException(ModuleITKOUtils.resources.get
                    ("autogen.util.lex.WhitespaceTokenizer.str.0",
                    new String[0]), report, null);
        }
    }

    /** If true, runs of line end characters and other whitespace are separate tokens. */
    private boolean reportLineEndSeparately;


    /**
     * Constructor that creates and initializes a tokenizer for the given
     * parser.  The implementation registers this instance with the given
     * parser.
     *
     * @param parser the parser to operate on
     */
    public WhitespaceTokenizer(LexicalParser parser) {
        this(parser, false);
    }

    /**
     * Constructor that creates and initializes a tokenizer for the given
     * parser.  The implementation registers this instance with the given
     * parser.
     *
     * @param parser the parser to operate on
     * @param reportLineEndSeparately if true, line end characters and
     * other whitespace characters will be reported as separate tokens
     */
    public WhitespaceTokenizer(LexicalParser parser,
                               boolean reportLineEndSeparately) {
        super(parser);
        this.reportLineEndSeparately = reportLineEndSeparately;
        // Whitespace is swallowed unless a report setting is applied later.
        super.setReportTokens(false);
    }

    /**
     * Returns true if the given character is a whitespace character and,
     * if so, appends it to #buffer.
     *
     * @param firstChar the first character read from the input
     * @return true if firstChar is whitespace
     */
    protected boolean canStart(char firstChar) {
        boolean result = Character.isWhitespace(firstChar);
        if (result)
            buffer.append(firstChar);

        return result;
    }

    /**
     * Parses out a whitespace value.
     * 
     * @exception IOException on I/O error
     */
    protected void parseNextText() throws IOException {
        // The first character decides the kind of run. Only \r and \n count as line ends. With
        // separation on, "\r\n  x" gives "\r\n" and then "  ". Without it, both form one token.
        boolean startedWithEOL =    buffer.charAt(0) == '\r'
                                 || buffer.charAt(0) == '\n';

        int next = read();
        while (next >= 0 && Character.isWhitespace((char) next)) {
            boolean nextIsEOL = (char) next == '\r' || (char) next == '\n';
            // Stops at the first character whose kind differs from the first character's kind.
            if (reportLineEndSeparately && startedWithEOL != nextIsEOL) {
                break;
            }
            buffer.append((char) next);
            next = read();
        }
        // The character that ended the run, including one that only switched between line end and
        // other whitespace, goes back to start the next token.
        unread(next);
    }

    /**
     * Returns a new, empty WhitespaceToken instance.
     *
     * @return a WhitespaceToken
     */
    protected Token createEmptyToken() {
        return new WhitespaceToken();
    }
}
