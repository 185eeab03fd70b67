package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.util.List;

/**
 * A Tokenizer implementation that parses liberal Java-like identifier
 * tokens. Initial characters are Java identifier start characters plus any extra start
 * characters; following characters are Java identifier part characters plus any extra part characters.
 * <p>
 * IdToken only returns identifiers. For keywords, combine this with KeywordTokenizer.
 * <p>
 * The optional parameters are, in order: extra start characters (string), extra part
 * characters (string) and the style (identifier naming a Style value).
 * <p>
 * For example, to match standard Perl variable names
 * <pre><code>keyword("identifier", "$")</code></pre>
 * @see KeywordTokenizer
 * @see LexicalParser
 * @see IdToken
 */
public class IdTokenizer extends Tokenizer {

    /**
     * Styling described how we might mangle the matched keyword
     */
    public enum Style {
        /**
         * everything in lower case
         */
        LOWER_CASE,
        /**
         * everything in upper case
         */
        UPPER_CASE,
        /**
         * style the rest character by character as encountered from source
         */
        AS_IS
    }

    private String extraStartCharacters;
    private String extraPartCharacters;
    private Style style;

    /**
     * Called by LexicalParser to get an instance of parser
     * @param parser the parser making the call
     * @param tokens the arguments for the parser
     * @return an instance of the tokenizer  	
     */
    public static Tokenizer getInstance(LexicalParser parser, List<Token> tokens) {
        String starts   = getStringLiteral(parser, tokens);
        String parts    = getStringLiteral(parser, tokens);
        Style  s        = getStyle(parser, tokens);
        if (tokens.size() > 0)
            throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.0"), tokens.get(0), null);
        return new IdTokenizer(parser, starts, parts, s);
    }

    protected static String getStringLiteral(LexicalParser parser, List<Token> tokens) {
        if (tokens.size() > 0 ) {
            Token starters = tokens.remove(0);
            if (!(starters instanceof StringToken))
                throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.IdTokenizer.str.0"), starters, null);
            return starters.getText();
        }
        return null;
    }

    protected static Style getStyle(LexicalParser parser, List<Token> tokens) {
        if (tokens.size() > 0 ) {
            Token s = tokens.remove(0);
            if ((s instanceof IdToken)) {
                try {
                    return Style.valueOf(s.getText().toUpperCase());
                }
                catch(IllegalArgumentException iae) {
                    // bad names for an enum
                }
            }
            throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.IdTokenizer.str.1"), s, null);
        }
        return null;
    }

    /**
     * Constructor, provided for public uses
     * @param parser the parent lexical parser
     */
    public IdTokenizer(LexicalParser parser) {
        this(parser, null, null, null);
    }

    /**
     * Constructor, provided for public uses
     * @param parser the parent lexical parser
     * @param extraStartCharacters Allowed initial identifier characters beyond Java identifier start characters
     * @param extraPartCharacters Allowed following identifier characters beyond Java identifier part characters
     * @param style how to style the matched identifier, AS_IS if null
     */
    public IdTokenizer(LexicalParser parser, String extraStartCharacters, String extraPartCharacters, Style style) {
        super(parser);
        if (style == null)
            style = Style.AS_IS;
        this.extraStartCharacters = normalize(extraStartCharacters);
        this.extraPartCharacters = normalize(extraPartCharacters);
        this.style = style;
    }

    private static String normalize(String chars) {
        chars = (chars == null) ? "" : chars.trim();
        for (int loop = 0; loop < chars.length(); loop++) {
            if (Character.isWhitespace(chars.charAt(loop)))
                throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.lex.IdTokenizer.str.2"));
        }
        return chars;
    }

    private char applyStyle(char ch) {
        switch(style) {
            case LOWER_CASE:
                ch = Character.toLowerCase(ch);
                break;
            case UPPER_CASE:
                ch = Character.toUpperCase(ch);
        }
        return ch;
    }

    protected boolean canStart(char firstChar) throws IOException {
        boolean result = Character.isJavaIdentifierStart(firstChar) || extraStartCharacters.indexOf(firstChar) >= 0; 
        if (result)     
            buffer.append(applyStyle(firstChar));
        return result;
    }

    protected void parseNextText() throws IOException {
        int read = read();
        while (read >= 0  &&
            (Character.isJavaIdentifierPart((char) read) || extraPartCharacters.indexOf((char) read) >= 0)) {
            buffer.append(applyStyle((char) read));
            read = read();
        }      
        unread(read);
    }

    protected Token createEmptyToken() {
        return new IdToken();
    }
}
