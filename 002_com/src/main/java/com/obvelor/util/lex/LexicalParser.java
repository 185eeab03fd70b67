package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A character-based lexical parser with pluggable tokenizers. This supports the lexical
 * parsing notion but is completely independent of a grammer.
 * @see Tokenizer
 */
public final class LexicalParser {

    private List<Tokenizer> tokenizers = new ArrayList<Tokenizer>();

    private Reader source;

    private int line;

    private int column;

    private LinkedList<Token> returnedTokens;

    private LinkedList<Integer> savedCounts;

    private char[] returnedCharacters = new char[16];

    private int rccp;

    private boolean lastWasCR;

    private boolean lastWasLineEnd;

    /**
     * Constructor
     */
    public LexicalParser() {
        returnedTokens = new LinkedList<Token>();
        savedCounts = new LinkedList<Integer>();
    }

    /**
     * Factory registration of tokenizers.
     * @param parser the tokenizer to register with this parser
     **/
    void register(Tokenizer parser) {
        tokenizers.add(parser);
    }

    /**
     * Sets source to a new Reader resetting any previous parse state. When at end of input, the parser will close
     * the Reader.
     * @param source the Reader to input from
     * @see #reset()
     */
    public void setSource(Reader source) {
        reset();
        this.source = source;
    }

    /**
     * Loops through all tokenizers, returning first with one to return, null if source is exhausted
     * This may be called outside the context of a given parse operation.
     * @return next token in the input Reader, or null if at end of stream
     * @throws TokenException if input isn't valid
     * @see #setSource(Reader)
     */
    public Token getNextToken() {
        if (!returnedTokens.isEmpty())
            return returnedTokens.removeFirst();

        if (source == null)
            return null;

        // process or return EOF
        try {
            Token token;
            char ch;
            do {
                token = null;
                int data = getNextChar();
                int l = line;
                int c = column;
                if (data < 0)
                    return null;
                else
                    ch = (char) data;

                for (Iterator<Tokenizer> i = tokenizers.iterator(); i.hasNext(); ) {
                    Tokenizer next = i.next();
                    if (next.canStart(ch)) {
                        token = next.parseToken(l, c);
                        if (next.isReportTokens())
                            return token; // done
                        else
                            break; // go get the next one
                    }
                }
            } while (token != null);

            throw newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.LexicalParser.str.0", ch), null, null);
        }
        catch (IOException ioe) {
            throw newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.LexicalParser.str.1"), null, ioe);
        }
    }

    int getNextChar() throws IOException {
        int ch;
        if (rccp >= 0)
            ch = returnedCharacters[rccp--];
        else
            ch = (source == null) ? -1 : source.read();

        if (ch < 0) {
            if (source != null) {
                try {
                    source.close();
                }
                catch (IOException ioe) {
                    // ignore
                }
                finally {
                    source = null;
                }
            }
            return ch;
        }

        if (ch == '\n') {
            if (lastWasLineEnd && !lastWasCR)
                noteNewLine();
            lastWasLineEnd = true;
        } else if (ch == '\r') {
            if (lastWasLineEnd)
                noteNewLine();
            lastWasLineEnd = true;
        } else if (lastWasLineEnd) {
            noteNewLine();
            lastWasLineEnd = false;
        }

        column++;
        lastWasCR = ch == '\r';
        return ch;
    }

    private void noteNewLine() {
        if (line > 0) // only store if past first line
            savedCounts.addLast(column);
        line++;
        column = 0;
    }

    void returnChar(char ch) {
        int max = returnedCharacters.length;
        if (rccp + 1 >= max) {
            int length = max + (max / 2);
            char[] work = new char[length];
            System.arraycopy(returnedCharacters, 0, work, 0, max);
            returnedCharacters = work;
        }
        returnedCharacters[++rccp] = ch;

        // line and column counts
        column -= 1;

        lastWasLineEnd = false; // since we know the line prevails for another char

        if (column < 0) {
            line -= 1;
            column = savedCounts.removeLast();
        }
    }   

    /**
     * Gets next token, if not present throws a TokenException
     * This may be called outside the context of a given parse operation.
     * @return non-null next token in the input Reader
     * @throws TokenException if input isn't valid or end of source
     * @see #setSource(Reader)
     */
    public Token getRequiredToken() {
        Token result = getNextToken();
        if (result == null)
            throwTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.LexicalParser.str.2"), null);
        return result;
    }

    /**
     * Fails if match is not next token according to the selector rules
     * @param match the token to match
     * @param requiresMatch whether or not the token is required
     * @param message the error message to use in case of failure
     * @throws TokenException if match fails
     * @see #getNextToken()
     * @see #getRequiredToken()
     */
    public void matchToken(Token match, boolean requiresMatch, String message) {
        Token token = requiresMatch ? getRequiredToken() : getNextToken();
        if (token != null && !token.equals(match))
            throwTokenException(message, token);
    }

    /**
     * Gets next token and then returns it
     * This may be called outside the context of a given parse operation.
     * @return the next token, null if at end of source
     * @see #setSource(Reader)
     */
    public Token peekNextToken() {
        Token token = getNextToken();
        returnToken(token);
        return token;
    }

    /**
     * Puts non-null token in the queue
     * @param token the token to return
     */
    public void returnToken(Token token) {
        if (token != null)
            returnedTokens.addFirst(token);
    }

    /**
     * Resets the line, column, and parse source status
     * This is called from setSource(Reader)
     * @see #setSource(Reader)
     * @see #peekNextToken()
     */
    public void reset() {
        this.source = null;
        this.line = 0;
        this.column = 0;
        this.rccp = -1;
        this.lastWasCR = false;
        this.lastWasLineEnd = true;
        this.savedCounts.clear();
        this.returnedTokens.clear();
    }

    /**
     * Throws TokenException initialized with given arguments
     * @param message the message associated with failure
     * @param token the considered failing token
     * @throws TokenException always
     */
    public void throwTokenException(String message, Token token) {
        throw newTokenException(message, token);
    }

    /**
     * @see #newTokenException(String, Token, Throwable)
     * @throws TokenException always
     */
    public void throwTokenException(String message, Token token, Throwable cause) {
        throw newTokenException(message, token, cause);
    }

    /**
     * @see #newTokenException(String, Token, Throwable)
     */ 
    public TokenException newTokenException(String message, Token token) {
        return newTokenException(message, token, null);
    }

    /**
     * Creates a new exception with the parse location (line, column)
     * @param message explanation
     * @param token offending token or null
     * @param t any nested throwable to enable "exception chaining"
     * @return a new exception
     */
    public TokenException newTokenException(String message, Token token, Throwable t) {
        int l = this.line;
        int c = this.column;

        if (token != null) {
            message = message + ", Token=" + token + "";
            l = token.getLineNumber();
            c = token.getColumnNumber();
        }

        return new TokenException(message, l, c, t);
    }
}
