package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.BounderToken;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.Token;

/**
 * Parses the parts of a byte data item. The possible forms are:
 * <ul>
 * <li> <i>name</i>;
 * <li> <i>name</i>(<i>number</i>);
 * <li> <i>name</i>(<i>ref</i>);
 * <li> <i>name</i>(<i>ref</i>:<i>style</i>);
 * </ul>
 * The first form represents a simple byte. The second a fixed number of bytes.
 * The third and fourth forms, however, create data that is stored as one or more bytes, depending on
 * the value of the specified <i>ref</i>erence field.
 *
 */
final class ByteFieldParser extends FieldParser {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    @NonNls
    static final String BYTE_TYPE = "byte";
    @NonNls
    static final String INCLUSIVE_STYLE = "inclusive";

    ByteFieldParser() { super(BYTE_TYPE); }
    @Override
	public DataFactory parseFactory(DefinitionParser def, LexicalParser parser, String defName) {
	Token tmp = parser.getRequiredToken();
	ExtentInfo ei = null;
	boolean inclusive = false;

	if (BounderToken.LEFT_PAREN.equals(tmp)) {
	    ei = parseExtentInfo(def, parser);
	    if (ei.getReference() != null) {
		String style = parseInterpretationKeyword(parser, "util.versioneddata.DefinitionParser.bad.length.qualifier", INCLUSIVE_STYLE);
		inclusive = INCLUSIVE_STYLE.equals(style);
	    }
	    testExpected(parser, parser.getRequiredToken(), BounderToken.RIGHT_PAREN);
	} else {
	    parser.returnToken(tmp);
	}

	return new ByteFieldFactory(defName, ei, inclusive);
    }
}
