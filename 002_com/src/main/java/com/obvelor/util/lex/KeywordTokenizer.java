package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Tokenizer implementation that parses a keyword. A keyword is
 * an identifier from a set of input defined words. An example of this may be boolean
 * operators like "and", "or", "not", and "xor".
 * <p>
 * From a parameter perspective, allowed fields are 1) identifier config, 2) separator,
 * and 3) known words. The identifier config is optional and, when given, is followed by a
 * "|" operator separating it from the known words. If only part of the identifier config is given,
 * default values are applied. The known words must be IdToken values.
 * @see IdTokenizer
 * @see LexicalParser
 * @see KeywordToken
 */
public class KeywordTokenizer extends IdTokenizer {

    private static final OperatorToken SEPARATOR_TOKEN = new OperatorToken("|");

    private String[] keywords;

    /**
     * Called by LexicalParser to get an instance of parser
     * @param parser the parser making the call
     * @param tokens the arguments for the parser
     * @return an instance of the tokenizer  	
     */
   public static Tokenizer getInstance(LexicalParser parser, List<Token> tokens) {
        int index = tokens.indexOf(SEPARATOR_TOKEN);
        List<Token> idArgs;
        String[] ary;
        String starts = null;
        String parts = null;
        Style s = null;
        List<String> keywords = new ArrayList<String>();
        if (index >= 0) {
            idArgs = tokens.subList(0, index);
            starts = getStringLiteral(parser, idArgs);
            parts = getStringLiteral(parser, idArgs);
            s = getStyle(parser, idArgs);
            if (idArgs.size() > 0)
                throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.0"), idArgs.get(0), null);
            tokens.remove(0);
        }
        for (Token token: tokens) {
            if (!(token instanceof IdToken))
                throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.KeywordTokenizer.str.0"), token, null);
            keywords.add(token.getText());
        }

        ary = new String[keywords.size()];
        keywords.toArray(ary);
        return new KeywordTokenizer(parser, starts, parts, s, ary);
    }

    /**
     * Constructor, provided for public uses
     * @param parser the parent lexical parser
     * @param keywords the phrase that can be matched
     */
    public KeywordTokenizer(LexicalParser parser, String... keywords) {
        this(parser, null, null, null, keywords);
    }

    /**
     * Constructor, provided for public uses
     * @param parser the parent lexical parser
     * @param extraStartCharacters Allowed initial identifier characters beyond Java identifier start characters
     * @param extraPartCharacters Allowed following identifier characters beyond Java identifier part characters
     * @param style how to style the matched identifier and the keywords
     * @param keywords the phrase that can be matched
     */
    public KeywordTokenizer(LexicalParser parser, String extraStartCharacters, String extraPartCharacters, Style style, String... keywords) {
        super(parser, extraStartCharacters, extraPartCharacters, style);
        if (keywords == null || keywords.length == 0)
            throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.lex.KeywordTokenizer.str.1"));

        for (int loop = 0; loop < keywords.length; loop++) {
            if (keywords[loop] != null)
                keywords[loop] = keywords[loop].trim();
            if (keywords[loop] == null || keywords[loop].length() == 0)
                throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.lex.KeywordTokenizer.str.2", loop));
            if (style == Style.LOWER_CASE)
                keywords[loop] = keywords[loop].toLowerCase();
            else if (style == Style.UPPER_CASE)
                keywords[loop] = keywords[loop].toUpperCase();
        }

        this.keywords = keywords;
    }

    protected boolean canStart(char firstChar) throws IOException {
        boolean result = super.canStart(firstChar);
        if (result) {
            parseNextText();
            String id = buffer.toString();
            boolean found = false;
            for (String key: keywords) {
                if (key.equals(id)) {
                    found = true;
                    break;
                }
            }
            result = found;
            unreadAll(false); // all read from the stream
            if (!result)
            buffer.setLength(0); // and the buffer for the failed match
        }
        return result;
    }

    protected Token createEmptyToken() {
        return new KeywordToken();
    }
}
