/*
 * Reads integer literals that begin with 0 and a base marker (b or B for binary, x or X for hex,
 * or an octal digit) and yields NumberTokens. canStart puts the two-character prefix in the
 * buffer. parseNextText appends each following digit valid for that base, and underscores.
 * createEmptyToken strips the prefix and underscores and parses the rest.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.NumberToken;
import com.obvelor.util.lex.Token;
import com.obvelor.util.lex.Tokenizer;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Tokenizer for parsing numeric forms such as 0b10101010, 0377, 0x0F56.
 * 
 *
 */
final class BasedNumberTokenizer extends Tokenizer {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    private static final String BINARY = "01";
    private static final String OCTAL = "01234567";
    private static final String HEX = "0123456789abcdefABCDEF";
    private static final String MARKERS = "01234567bBxX";

    BasedNumberTokenizer(LexicalParser owner) { super(owner); }
    @Override
	protected boolean canStart(char c) throws IOException {
	boolean rv = c == '0';

	if (rv) {
	    int n = read();

	    // A lone 0, or a 0 followed by 9, a dot or end of input, is not claimed, and the lookahead
	    // goes back.
	    if (MARKERS.indexOf(n) < 0) {
		unread(n);
		rv = false;
	    } else {
		buffer.append(c);
		buffer.append((char)n);
	    }
	}

	return rv;
    }
    @Override
	protected void parseNextText() throws IOException {
	String valids = getValidChars();
	int c = read();

	while (c >= 0 && (valids.indexOf(c) >= 0 || c == '_')) {
	    buffer.append((char)c);
	    c = read();
	}

	unread(c);
    }
    private String getValidChars() {
	String rv = OCTAL;
	char c = buffer.charAt(1);

	if (c == 'b' || c =='B') {
	    rv = BINARY;
	} else if (c =='x' || c == 'X') {
	    rv = HEX;
	}

	return rv;
    }
    @Override
	protected Token createEmptyToken() {
	char b = Character.toLowerCase(buffer.charAt(1));
	// Rip off the prefix...
	String str = buffer.toString().substring(Character.isDigit(b) ? 1 : 2);
	int srcBase = Character.isDigit(b) ? 8 : b == 'x' ? 16 : 2;
	str = str.replaceAll("_", "");

	try {
	    // Out-of-range values, or no digits as in "0x", throw NumberFormatException, which is
	    // caught below.
	    long num = Long.parseLong(str, srcBase);
	    return new NumberToken(new BigDecimal(num));
	} catch (IllegalArgumentException iae) {
            throwTokenException(ModuleITKOUtils.resources.get("util.versioneddata.BasedNumberTokenizer.error", str), null, null);
	}

	return null;
    }
}
