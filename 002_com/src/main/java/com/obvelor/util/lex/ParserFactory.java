package com.obvelor.util.lex;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a sequence of Tokenizer instance definitions and configures a
 * LexicalParser to use them.
 * <p>
 * Each definition starts with the symbolic ID of a Tokenizer, optionally
 * followed by <tt>report</tt> or <tt>swallow</tt>, then the arguments
 * passed to that Tokenizer's static <tt>getInstance</tt> factory method,
 * and ends with <tt>;</tt> or the end of the input.
 * <p>
 * Valid Tokenizer symbolic IDs are:
 * <pre>
 *     Id          Class
 *     ----------  -------------------------
 *     bounders    BounderTokenizer
 *     comments    CommentTokenizer
 *     identifiers IdTokenizer
 *     keywords    KeywordTokenizer
 *     numbers     NumberTokenizer
 *     operators   OperatorTokenizer
 *     strings     StringTokenizer
 *     whitespace  WhitespaceTokenizer
 * </pre>
 */
public final class ParserFactory {

    /** The OperatorToken represeting the end of a definition; ie, <tt>;</tt>. */
    private static final OperatorToken STATEMENT_END = new OperatorToken(";");

    /** The IdToken represeting the report instruction. */
    @NonNls
    private static final IdToken REPORT_TOKEN = new IdToken("report");

    /** The IdToken represeting the swallow instruction. */
    @NonNls
    private static final IdToken SWALLOW_TOKEN = new IdToken("swallow");

    /** The name of the static factory method. */
    @NonNls
    private static final String FACTORY_METHOD_NAME = "getInstance";

    /** Map of tokens to tokenizer factory methods. */
    private static final Map<Token, Method> TOKENIZER_FACTORIES =
        new HashMap<Token, Method>();

    /**
     * Static initializer that initializes the map of tokenizer factories.
     */
    static {
        // Keys are KeywordTokens built from these IDs. createSpecParser feeds the same IDs to its
        // KeywordTokenizer, and the containsKey lookup in createParser matches only tokens of the
        // exact class KeywordToken.
        registerTokenizer("bounders", BounderTokenizer.class);
        registerTokenizer("comments", CommentTokenizer.class);
        registerTokenizer("identifiers", IdTokenizer.class);
        registerTokenizer("keywords", KeywordTokenizer.class);
        registerTokenizer("numbers", NumberTokenizer.class);
        registerTokenizer("operators", OperatorTokenizer.class);
        registerTokenizer("strings", StringTokenizer.class);
        registerTokenizer("whitespace", WhitespaceTokenizer.class);
    }

    /**
     * Registers a tokenizer class under the given symbolic ID.
     *
     * @param tokenizerId the symbolic ID of the Tokenizer
     * @param tokenizerClass the class of the Tokenizer
     */
    public static void registerTokenizer(String tokenizerId,
                                         Class<?> tokenizerClass) {
        // IDs are lowercased. Registering an ID again replaces the earlier factory method.
        KeywordToken tokid = new KeywordToken(tokenizerId.toLowerCase());
        Method method = null;
        try {
            // getMethod finds only a public method with exactly the parameters (LexicalParser,
            // List). Its declared return type must be a Tokenizer.
            Class[] parms = { LexicalParser.class, List.class };
            method = tokenizerClass.getMethod(FACTORY_METHOD_NAME, parms);
            Class<?> retType = method.getReturnType();
            if (!Tokenizer.class.isAssignableFrom(retType)) {
                throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.lex.ParserFactory.str.3",
                        new Object[]{method}));
            }
        } catch (Throwable t) {
            // Every failure is wrapped, including a missing method. When this runs from the static
            // initializer, the wrapped exception fails class initialization.
            throw new RuntimeException(ModuleITKOUtils.resources.get
                    ("autogen.util.lex.ParserFactory.str.4",new String[0]), t);
        }
        TOKENIZER_FACTORIES.put(tokid, method);
    }

    /**
     * Creates and configures a LexicalParser according to the given
     * specification string.
     *
     * @param spec the parser configuration specification
     */
    public static LexicalParser createParser(String spec) {
        // A new spec parser is built on each call, so IDs registered since the last call are
        // recognized as keywords.
        LexicalParser parser = createSpecParser();
        LexicalParser userParser = new LexicalParser();

        List<Token> args = new ArrayList<Token>();
        parser.setSource(new StringReader(spec));
        Token id = parser.getNextToken();
        while (id != null) {
            if (TOKENIZER_FACTORIES.containsKey(id)) {
                Token token = parser.getNextToken();
                // Arguments run up to ";" or the end of input. The ";" itself is consumed and is
                // not passed on.
                while (token != null && !STATEMENT_END.equals(token)) {
                    args.add(token);
                    token = parser.getNextToken();
                }
                // The same args list is reused for every definition. Factories remove the
                // arguments they consume, and the list is cleared afterwards.
                addTokenizer(id, parser, userParser, args);
                args.clear();
                // A definition ended by end of input stops the loop. After a trailing ";" the next
                // read returns null and also stops it. An empty definition such as ";;" reaches
                // the unknown-ID branch.
                id = null;
                if (token != null)
                    id = parser.getNextToken();
            } else {
                throw parser.newTokenException(ModuleITKOUtils.resources.get
                        ("autogen.util.lex.ParserFactory.str.13",new String[0]), id, null);
            }
        }
        // An empty spec yields a parser with no tokenizers registered.
        return userParser;
    }

    /**
     * Creates a LexicalParser configured to parse definition of how to
     * parse other input.  ParserFactory is implemented in terms of this
     * methodology to avoid chicken and egg problems.
     *
     * @return a LexicalParser
     */
    private static LexicalParser createSpecParser() {
        // Each tokenizer constructor registers itself with the parser, so building the objects is
        // enough to configure it. Whitespace is swallowed by default.
        LexicalParser parser = new LexicalParser();
        new WhitespaceTokenizer(parser);
        new CommentTokenizer(parser).addStandardMarkers();
        new KeywordTokenizer(parser, getKeywords());
        new IdTokenizer(parser);
        new StringTokenizer(parser);
        new NumberTokenizer(parser);
        new BounderTokenizer(parser);
        new OperatorTokenizer(parser);

        return parser;
    }

    /**
     * Returns the keywords known to the parser.
     *
     * @return an array of Strings
     */
    private static String[] getKeywords() {
        List<String> keys = new ArrayList<String>(TOKENIZER_FACTORIES.size());
        for (Token token : TOKENIZER_FACTORIES.keySet()) {
            keys.add(token.getText());
        }
        String[] result = new String[keys.size()];
        return keys.toArray(result);
    }

    /**
     * Creates the tokenizer indicated by tokid for the given parser.
     *
     * @param tokid the token that indicates the tokenizer
     * @param specParser the parser describing the tokenizer
     * @param parser the parser to add the tokenizers to
     * @param args token arguments for the instance method
     */
    private static void addTokenizer(Token tokid, LexicalParser specParser,
                                     LexicalParser parser, List<Token> args) {
        Method factory = TOKENIZER_FACTORIES.get(tokid);
        // A leading report or swallow is removed here, before the factory sees the arguments.
        Boolean report = determineReportSetting(args);
        try {
            // getInstance is static, so the receiver passed to invoke is null.
            Tokenizer tz = (Tokenizer)
                           factory.invoke(null, new Object[]{parser, args});
            // null keeps the tokenizer's own default, for example swallowed whitespace.
            if (report != null)
                tz.setReportTokens(report.booleanValue());

        } catch (TokenException te) {
            throw te;
        } catch (Throwable t) {
            // Exceptions thrown inside getInstance reach here wrapped by Method.invoke, so they
            // are reported at the tokenizer ID with the original as the cause.
            throw specParser.newTokenException(ModuleITKOUtils.resources.get
                    ("autogen.util.lex.ParserFactory.str.14",new String[0]), tokid, t);
        }
    }

    /**
     * Determines the report setting for a parser.
     *
     * @param args the arguments for the tokenizer factory
     * @return Boolean.TRUE, Boolean.FALSE, or null
     */
    private static Boolean determineReportSetting(List<Token> args) {
        Boolean result = null;
        if (args.size() > 0) {
            Token arg = args.get(0);
            // Only the first argument is checked. It matches only when it was tokenized as an
            // IdToken with the text "report" or "swallow".
            if (REPORT_TOKEN.equals(arg))
                result = Boolean.TRUE;
            else if (SWALLOW_TOKEN.equals(arg))
                result = Boolean.FALSE;

            if (result != null)
                args.remove(0);
        }
        return result;
    }

    /**
     * Prohibit instantiation.
     */
    private ParserFactory() { }
}
