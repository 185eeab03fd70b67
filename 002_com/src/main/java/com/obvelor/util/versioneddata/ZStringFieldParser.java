/*
 * Reads the optional parenthesised encoding after a zstring field and returns a
 * ZStringFieldFactory for it. Without a left paren the charset stays null, which means the
 * platform default.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.BounderToken;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.Token;

import java.nio.charset.Charset;

/**
 * A parser plugin that reads zstring definitions
 */
final class ZStringFieldParser extends FieldParser {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    @NonNls static final String Z_STRING_TYPE = "zstring";

    /**
     * Creates a new instance
     */
    ZStringFieldParser() {
        super(Z_STRING_TYPE);
    }

    @Override
    public DataFactory parseFactory(DefinitionParser context, LexicalParser parser, String fieldName) {
        Token token = parser.getRequiredToken();
        Charset charset = null;

        // Only one argument, the encoding, is accepted, and the token after it is checked against
        // a right paren.
        if ( BounderToken.LEFT_PAREN.equals(token) ) {
            token = parser.getRequiredToken();
            charset = verifyEncoding(parser, token);

            token = parser.getRequiredToken();
            testExpected(parser, token, BounderToken.RIGHT_PAREN);
        } else {
            // The token belongs to whatever follows the field, so it is returned to the parser.
            parser.returnToken(token);
        }

        return new ZStringFieldFactory(fieldName, charset);
    }
}
