package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.Token;
import com.obvelor.util.lex.Tokenizer;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;

/**
 * Tokenizes version tokens in the format {@code (+|-)v\d+.\d+.\d+}.  All example are tokenized as
 * an individual {@code VersionToken} instance.
 * <ul>
 *     <li>{@code +v1.2.3}</li>
 *     <li>{@code +v1.1}</li>
 *     <li>{@code -v4}</li>
 * </ul>
 */
final class VersionTokenizer extends Tokenizer {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Creates a new instance
     * @param parser        The lexical parser that created this instance
     */
    VersionTokenizer(LexicalParser parser) {
        super(parser);
    }

    @Override
    protected boolean canStart(char ch) throws IOException {
        // Only "+v" or "-v" starts a version. Otherwise the peeked character is pushed back so the
        // sign is left for other tokenizers.
        boolean result = ch == '+' || ch == '-';
        if ( result ) {
            int next = read();
            if ( next == 'v' ) {
                buffer.append(ch);
                buffer.append((char)next);
            } else {
                unread(next);
                result = false;
            }
        }

        return result;
    }

    @Override
    protected void parseNextText() throws IOException {
        // Takes digits and dots; the first other character is pushed back.
        int data = read();
        while ( data >= 0 && (Character.isDigit((char)data) || data == '.' ) ) {
            buffer.append((char)data);
            data = read();
        }

        unread(data);
    }

    @Override
    protected Token createEmptyToken() {
        // Drops the two leading characters (sign and 'v'): "+v1.2" gives "1.2".
        String text = buffer.toString().substring(2);

        try {
            Version version = new Version(text);
            return new VersionToken(version);
        } catch ( IllegalArgumentException iae ) {
            throwTokenException(ModuleITKOUtils.resources.get("util.versioneddata.VersionTokenizer.error", new String[]{text}), null, null);
            return null;    // Won't actually reach here
        }
    }
}
