/*
 * Tests lexers built by ParserFactory.createParser from a specification made of clauses, each
 * ending in a semicolon, such as whitespace, bounders, identifiers, numbers, strings, operators,
 * keywords and comments. The tokens helper sets a source and collects getNextToken results until
 * null. The cases check token order and equality, keywords matched only as whole words, default
 * bounders, comment markers, line and column numbers in errors, and that setSource drops a token
 * already peeked.
 */
package com.obvelor.util.lex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParserFactoryTest {

    /**
     * The tests compare tokens with equals, so a token built from the same text must equal the one
     * the lexer produces.
     */
    private static List<Token> tokens(String spec, String input) {
        LexicalParser parser = ParserFactory.createParser(spec);
        parser.setSource(new StringReader(input));
        List<Token> result = new ArrayList<Token>();
        for (Token t = parser.getNextToken(); t != null; t = parser.getNextToken())
            result.add(t);
        return result;
    }

    @Test
    void specParserTokenizesInOrder() {
        // Whitespace is dropped because it is not reported, the single-quoted 'ab' becomes a
        // string token, and 1.5 becomes a BigDecimal number.
        List<Token> got = tokens("whitespace; bounders \"(){}[]\"; identifiers; numbers; strings; operators;",
                "x = (1.5 + 'ab');");
        assertEquals(List.of(new IdToken("x"), new OperatorToken("="), BounderToken.LEFT_PAREN,
                new NumberToken(new BigDecimal("1.5")), new OperatorToken("+"), new StringToken("ab"),
                BounderToken.RIGHT_PAREN, OperatorToken.SEMI_COLON), got);
        assertEquals(new BigDecimal("1.5"), ((NumberToken) got.get(3)).getNumber());
    }

    @Test
    void keywordsAreReportedOnlyForWholeWords() {
        // With report true, whitespace comes back as tokens, which puts the other tokens at the
        // even positions 0, 2, 4 and 6. iffy starts with if but is still an identifier.
        List<Token> got = tokens("whitespace report true; keywords if then; identifiers; numbers;", "if iffy then 3");
        assertEquals(new KeywordToken("if"), got.get(0));
        assertEquals(WhitespaceToken.class, got.get(1).getClass());
        assertEquals(new IdToken("iffy"), got.get(2));
        assertEquals(new KeywordToken("then"), got.get(4));
        assertEquals(new NumberToken(BigDecimal.valueOf(3)), got.get(6));
    }

    @Test
    void defaultBoundersAndEndOfLineComments() {
        // "bounders;" reports (){}[]; "standard" adds no marker; an empty ender ends at the line end
        List<Token> got = tokens("whitespace; comments standard \"#\" \"\"; bounders; identifiers;",
                "f [a] # note (x)\n{b}\n");
        assertEquals(List.of(new IdToken("f"), BounderToken.OPEN_BRACKET, new IdToken("a"),
                BounderToken.CLOSE_BRACKET, BounderToken.OPEN_BRACE, new IdToken("b"), BounderToken.CLOSE_BRACE), got);
    }

    @Test
    void commentMarkersSharingAFirstCharacterAndAnEndOfLineCommentAtTheEnd() {
        List<Token> got = tokens("whitespace; comments \"//\" \"\" \"/*\" \"*/\"; identifiers; operators;",
                "one /* two */ three // four");
        assertEquals(List.of(new IdToken("one"), new IdToken("three")), got);
        // A block comment still open at the end of the input raises TokenException.
        assertThrows(TokenException.class, () -> tokens("whitespace; comments \"/*\" \"*/\"; identifiers;", "one /* two"));
    }

    @Test
    void errorsCarryLineAndColumn() {
        TokenException bad = assertThrows(TokenException.class,
                () -> tokens("whitespace; identifiers;", "a\n  b #"));
        assertEquals(2, bad.getLineNumber());
        assertEquals(5, bad.getColumnNumber());

        TokenException unknown = assertThrows(TokenException.class,
                () -> ParserFactory.createParser("whitespace;\n nosuch;"));
        assertEquals(2, unknown.getLineNumber());
        assertEquals(2, unknown.getColumnNumber());
        // A clause followed by an unexpected argument is refused as well.
        assertThrows(TokenException.class, () -> ParserFactory.createParser("numbers 3;"));
    }

    @Test
    void aNewSourceStartsWithoutTheTokenPeekedFromTheOldOne() {
        LexicalParser parser = ParserFactory.createParser("whitespace; identifiers;");
        parser.setSource(new StringReader("old"));
        // Peeking holds "old" as the next token, so setSource must drop it; otherwise getNextToken
        // would return "old".
        assertEquals(new IdToken("old"), parser.peekNextToken());
        parser.setSource(new StringReader("new"));
        assertEquals(new IdToken("new"), parser.getNextToken());
    }
}
