package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.util.List;

/**
 * A Tokenizer implementation that parses single character bounder tokens
 * like parentheses and curly braces. The bounders to report are passed in as a single
 * string argument to tokenizer creation; without it the characters of BounderToken's constants,
 * "(){}[]", are reported.
 * <p>
 * USAGE EXAMPLES:
 * <pre><code>keyword("bounder", "()") - will report parentheses only
 * keyword("bounder", "[]{}") - will report bracekts and braces only</code></pre>
 * @see LexicalParser
 * @see BounderToken
 */
public class BounderTokenizer extends Tokenizer {

    private String bounders;

    /**
     * Called by LexicalParser to get an instance of parser
     * @param parser the parser making the call
     * @param tokens the arguments for the parser
     * @return an instance of the tokenizer
     */
    public static Tokenizer getInstance(LexicalParser parser, List<Token> tokens) {
        if (tokens.size() == 0)
            return new BounderTokenizer(parser);

        Token tok = tokens.remove(0);
        if (tokens.size() > 0)
            throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.0"), tokens.get(0), null);
        if (!(tok instanceof StringToken))
            throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.1"), tok, null);
        return new BounderTokenizer(parser, tok.getText());
    }

    /**
     * Constructor, provided for public uses; reports parentheses, brackets and braces
     * @param parser the parent lexical parser
     */
    public BounderTokenizer(LexicalParser parser) {
        this(parser, "(){}[]");
    }

    /**
     * Constructor, provided for public uses
     * @param parser the parent lexical parser
     * @param bounders the bounder characters to report, none if null
     * @see #normalize(String)
     */
    public BounderTokenizer(LexicalParser parser, String bounders) {
        super(parser);
        this.bounders = bounders == null ? "" : normalize(bounders);
    }

    /**
     * Normalizes then given set of bounders. E.g., strip white space and ensure no whitespace on output
     * @param bounders the initial set of bounders
     * @return the normalized set
     * @throws IllegalArgumentException if bounders contains whitespace
     */
    private static String normalize(String bounders) {
        bounders = bounders.trim();
        for (int loop = 0; loop < bounders.length(); loop++) {
            if (Character.isWhitespace(bounders.charAt(loop)))
                throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.3"));
        }
        return bounders;
    }

    protected boolean canStart(char firstChar) throws IOException {
        boolean result = bounders.indexOf(firstChar) >= 0;
        if (result)
            buffer.append(firstChar);
        return result;
    }

    protected void parseNextText() throws IOException {
        // nop
    }

    protected Token createEmptyToken() {
        return new BounderToken();
    }
}
