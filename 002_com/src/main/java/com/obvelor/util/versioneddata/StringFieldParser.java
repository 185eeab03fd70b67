/*
 * Parses the parenthesised argument list of a string field definition and builds a
 * StringFieldFactory from it. The list holds an extent, then an optional encoding, then an
 * optional quoted pad string, and a pad is accepted only when the extent is constant. Tokens are
 * read one at a time, and a token that belongs to a later part of the list is pushed back.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.BounderToken;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.OperatorToken;
import com.obvelor.util.lex.StringToken;
import com.obvelor.util.lex.Token;
import com.obvelor.util.module.ModuleITKOUtils;

import java.nio.charset.Charset;

/**
 * Parses definitions for COBOL "String" fields
 */
final class StringFieldParser extends FieldParser {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Passed to the FieldParser constructor as this parser's type name.
     */
    @NonNls static final String STRING_TYPE = "string";

    /**
     * Creates a new instance
     */
    StringFieldParser() {
        super(STRING_TYPE);
    }

    @Override
    public DataFactory parseFactory(DefinitionParser context,
                                    LexicalParser parser,
                                    String fieldName) {
        Token token = parser.getRequiredToken();
        testExpected(parser, token, BounderToken.LEFT_PAREN);

        ExtentInfo extentInfo;
        Charset charset = null;
        // Zero means no pad character was given.
        char pad = 0;

        extentInfo = parseExtentInfo(context, parser);
        token = parser.getRequiredToken();
        if ( OperatorToken.COMMA.equals(token) ) {
            token = parser.getRequiredToken();
            // A quoted string right after the first comma is a pad, not an encoding, so it is
            // pushed back and the comma restored for the pad step below to read.
            if ( token instanceof StringToken ) {
                parser.returnToken(token);
                token = OperatorToken.COMMA;
            } else {
                charset = verifyEncoding(parser, token);
                token = parser.getRequiredToken();
            }
        }

        // A pad is read only for a constant extent; otherwise this comma is left for the
        // right-paren check.
        if ( OperatorToken.COMMA.equals(token) && extentInfo.isConstant() ) {
            token = parser.getRequiredToken();
            if ( token instanceof StringToken ) {
                String text = token.getText();
                // Only the first character of the pad string is used, and an empty string leaves
                // pad at zero.
                if ( text.length() > 0 ) {
                    pad = text.charAt(0);
                }

                token = parser.getRequiredToken();
            } else {
                // Anything but a quoted string after the second comma is reported as a token
                // error.
                parser.throwTokenException(
                        ModuleITKOUtils.resources.get("autogen.util.swing.layouts.ConstraintsParser.str.15", new String[0]),
                        token);
            }
        }

        testExpected(parser, token, BounderToken.RIGHT_PAREN);
        return new StringFieldFactory(fieldName, extentInfo, charset, pad);
    }
}
