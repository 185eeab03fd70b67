package com.obvelor.util.lex;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.util.List;

/**
 * Parses operator tokens from the input, that is, special characters
 * such a <tt>=</tt>, <tt>;</tt>, etc.
 */
public class OperatorTokenizer extends Tokenizer {

    /** The set of special, non-bounding characters. */
    @NonNls
    private static final String OPERATOR_CHARS = "`~!@#$%^&*-_=+\\|;:/?.>,<";

    /** Factory method for ParserFactory to use. */
    public static Tokenizer getInstance(LexicalParser parser, List<Token> arguments) {

        // With no arguments the default singles "?,;" apply.
        if (arguments.size() == 0)
            return new OperatorTokenizer(parser);

        // Removes the argument from the caller's list. Only one argument is accepted, and a second
        // one is reported at its own position.
        Token operatorList = arguments.remove(0);
        if (arguments.size() > 0)
            throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.0",new String[0]),
                    arguments.get(0), null);

        // The argument must be a quoted string, and its text becomes the set of singles.
        if (!(operatorList instanceof StringToken))
            throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.1",new String[0]),
                    operatorList, null);

        return new OperatorTokenizer(parser, operatorList.getText());
    }

    /** The characters that should be tokenized individually. */
    @NonNls
    private String singles;

    /** Controls repeated character joining. */
    private boolean consolidateRepeats;


    /**
     * Given a parser, creates an OperatorTokenizer with a default set of
     * special, non-bounding characters and registers it with the parser
     * for later use.
     *
     * @param parser the parser to get input from
     */
    public OperatorTokenizer(LexicalParser parser) {
        this(parser, null);
    }

    /**
     * Given a parser and a set of "singles," creates an OperatorTokenizer
     * with the given set of "singles" and registers it with the parser
     * for later use.
     *
     * @param parser the parser to get input from
     * @param singles the set of characters that should always be
     * tokenized as single tokens or null for default behavior
     */
    public OperatorTokenizer(LexicalParser parser, String singles) {
        super(parser);
        // A blank singles string trims to empty, which leaves no singles, so every run of operator
        // characters joins into one token.
        this.singles = singles == null ? "?,;" : normalize(singles);
    }

    /**
     * Given a string value, trims it and checks that no whitespace
     * characters remain.  If any whitespace is found, an
     * IllegalArgumentException is thrown.  Otherwise, the trimmed string
     * is returned.
     *
     * @param value the string to normalize
     * @return the singles with leading and trailing whitespace removed
     * 
     * @exception IllegalArgumentException if the string contains
     * whitespace characters.
     */
    private static String normalize(String value) {
        value = value.trim();
        for (int loop = 0; loop < value.length(); loop++) {
            if (Character.isWhitespace(value.charAt(loop)))
                throw new IllegalArgumentException(ModuleITKOUtils.resources.get
                        ("autogen.util.lex.OperatorTokenizer.str.2",new String[0]));
        }
        return value;
    }

    /**
     * Sets the consolidateRepeats field to true, meaning that repeats of
     * a single character will be combined.
     */
    public void setConsolidateRepeats() { consolidateRepeats = true; }

    /**
     * Returns true if the given character is an operator character and,
     * if so, appends it to #buffer.
     *
     * @param firstChar the first character read from the input
     * @return true if firstChar is an operator character
     * 
     * @exception IOException on I/O error
     */
    protected boolean canStart(char firstChar) throws IOException {
        // The first character goes into the buffer here because parseNextText reads it back with
        // buffer.charAt(0).
        boolean result = OPERATOR_CHARS.indexOf(firstChar) >= 0;
        if (result)
            buffer.append(firstChar);

        return result;
    }

    /**
     * Parses out a single operator token.
     */
    protected void parseNextText() throws IOException {
        char first = buffer.charAt(0);
        // A single ends the token after one character unless consolidateRepeats is set. Then a run
        // of the same character joins: ";;;" gives one token. Other operator characters join
        // greedily but stop before any single: "+=" is one token, and "=;" gives "=" and then ";".
        boolean single = singles.indexOf(first) >= 0;
        if (!single || consolidateRepeats) {
            int next = read();
            char nextChar = (char) next;
            while (next >= 0 && (   (single && nextChar == first)
                                 || (   !single
                                     && OPERATOR_CHARS.indexOf(nextChar) >= 0
                                     && singles.indexOf(nextChar) < 0))) {
                buffer.append(nextChar);
                next = read();
                nextChar = (char) next;
            }
            // Returns the character that stopped the run so that it can start the next token.
            // unread ignores -1.
            unread(next);
        }
    }

    /**
     * Returns a new, empty OperatorToken instance.
     *
     * @return an OperatorToken
     */
    protected Token createEmptyToken() {
        return new OperatorToken();
    }
}
