package com.obvelor.util.lex;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Supports comment parsing for common comment types. Parameters are pairs of starter and
 * ender markers. The special parameter keyword "standard" can be used to indicate that the
 * standard markers should be used followed by other marker pairs. Comment tokens are not reported.
 * <p>
 * USAGE EXAMPLES:
 * <pre><code>keyword("comment")
 * keyword("comment", "standard", "&lt;!--", "--&gt;")
 * keyword("comment", "standard", ";", "$$")</code></pre>
 * @see LexicalParser
 * @see CommentToken
 */
public class CommentTokenizer extends Tokenizer {

    /**
     * end-of-line comment ender marker uses empty string
     */
    public static @NonNls final String EOL_ENDER = "";

    private @NonNls static final IdToken EOL_TOKEN = new IdToken(EOL_ENDER);

    // input token parameter for "standard" comment starters
    private @NonNls static final IdToken STANDARD_TOKEN = new IdToken("standard");

    private List<String> markers = new ArrayList<String>(10);

    private String ender;

    /**
     * Called by LexicalParser to get an instance of parser
     * @param parser the parser making the call
     * @param tokens the arguments for the parser
     * @return an instance of the tokenizer
     */
    public static Tokenizer getInstance(LexicalParser parser, List<Token> tokens) {
        CommentTokenizer parse = new CommentTokenizer(parser);

        if (tokens.size() > 0 && STANDARD_TOKEN.equals(tokens.get(0))) {
            tokens.remove(0);
            parse.addStandardMarkers();
        }

        Token starter;
        Token ender;
        for (int loop = 0; loop < tokens.size(); loop += 2) {
            starter = tokens.get(loop);
            if (!(starter instanceof StringToken))
                throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.CommentTokenizer.str.3"), starter, null);
            if (loop + 1 >= tokens.size())
                throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.CommentTokenizer.str.4"), starter, null);
            ender = tokens.get(loop + 1);
            if (!ender.equals(EOL_TOKEN) && !(ender instanceof StringToken))
                throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.CommentTokenizer.str.3"), ender, null);
            parse.addMarkers(starter.getText(), EOL_TOKEN.equals(ender) ? EOL_ENDER : ender.getText());
        }

        return parse;
    }

    /**
     * Constructor, provided for public uses
     * @param parser the parent lexical parser
     */
    public CommentTokenizer(LexicalParser parser) {
        super(parser);
        setReportTokens(false);
    }

    /**
     * Adds the standard markers
     */
    public void addStandardMarkers() {
        addMarkers("", EOL_ENDER);
        addMarkers("", EOL_ENDER);
        addMarkers("", "");
    }

    /**
     * Adds a pair of markers to list of bounder markers
     * @param starter the start marker, the pair adds nothing if null or empty
     * @param ender the end marker, null or empty (EOL_ENDER) for end-of-line comments
     * @throws IllegalArgumentException if the parameters contain whitespace (see normalize(String))
     */
    public void addMarkers(String starter, String ender) {
        starter = normalize(starter);
        ender = normalize(ender);
        if (starter.length() == 0)
            return;
        markers.add(starter);
        markers.add(ender);
    }

    /**
     * Normalizes the given marker. E.g., strip white space and ensure no whitespace on output
     * @param bounder the initial marker
     * @return the normalized marker, empty if bounder is null
     * @throws IllegalArgumentException if bounder contains whitespace
     */
    private static String normalize(String bounder) {
        if (CommentTokenizer.EOL_ENDER.equals(bounder))
        	return EOL_ENDER;
        bounder = (bounder == null) ? "" : bounder.trim();
        for (int loop = 0; loop < bounder.length(); loop++) {
            if (Character.isWhitespace(bounder.charAt(loop)))
                throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.lex.CommentTokenizer.str.7"));
        }
        return bounder;
    }

    protected boolean canStart(char firstChar) throws IOException {
        // markers are stored as starter/ender pairs
        for (int loop = 0; loop < markers.size(); loop += 2) {
            String candidate = markers.get(loop);
            if (candidate.charAt(0) == firstChar) {
                boolean good = true;
                buffer.append(firstChar);
                if (candidate.length() > 1) {
                    for (int inner = 1; inner < candidate.length() && good; inner++) {
                        int i = read();
                        if (i >= 0)
                            buffer.append((char) i);
                        good = i == candidate.charAt(inner);
                    }
                }
                if (good) {
                    ender = markers.get(loop + 1);
                    return true; // buffer contains the starting marker
                }
                // start not matched, unwind
                unreadAll(false); // all read from the stream
                buffer.setLength(0); // and the buffer for the failed match
            }
        }
        return false;
    }

    protected void parseNextText() throws IOException {
        int read = read();
        int len = buffer.length();
        while (read >= 0) {
            // handle endings
            if (ender == EOL_ENDER && (read == 13 || read == 10)) {
                unread(read);
                break;
            } else {
                buffer.append((char) read);
                if (ender != EOL_ENDER && buffer.length() - len >= ender.length() &&
                        buffer.substring(buffer.length() - ender.length()).equals(ender)) {
                    break;
                } else {
                    read = read();
                    continue;
                }
            }
        }
        if (read < 0 && ender != EOL_ENDER)
            throwTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.CommentTokenizer.str.8"), null, null);
    }

    protected Token createEmptyToken() {
        return new CommentToken();
    }
}
