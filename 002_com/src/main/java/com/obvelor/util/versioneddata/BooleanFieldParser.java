package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.BounderToken;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.NumberToken;
import com.obvelor.util.lex.OperatorToken;
import com.obvelor.util.lex.Token;
import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Parses the parts of a boolean data item (must not specify an interpretation). The possible forms are:
 * <ul>
 * <li> <i>name</i>;
 * <li> <i>name</i>(<i>ref</i>, <i>number</i>);
 * </ul>
 * The first form represents a simple boolean, which will be stored as a number internally.
 * The second, however, represents a {@link BitFlag boolean} that is stored in an {@link OrdinalField
 * external ordinal field}.
 *
 */
final class BooleanFieldParser extends FieldParser {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Co.  All rights reserved";
    @NonNls
    static final String BOOLEAN_TYPE = "boolean";

    BooleanFieldParser() { super(BOOLEAN_TYPE); }
    @Override
	public DataFactory parseFactory(DefinitionParser def, LexicalParser parser, String defName) {
	Token tmp = parser.getRequiredToken();

	if (BounderToken.LEFT_PAREN.equals(tmp)) {
	    ExtentInfo ei = parseReference(def, parser, true);
	    long mask = 0;
	    testExpected(parser, parser.getRequiredToken(), OperatorToken.COMMA);

	    tmp = parser.getRequiredToken();

	    if (tmp instanceof NumberToken) {
		mask = ((NumberToken)tmp).getNumber().longValue();
		if (Long.bitCount(mask) != 1) {
                    parser.throwTokenException(ModuleITKOUtils.resources.get("util.versioneddata.DefinitionParser.bad.mask"), tmp);
		}
	    } else {
                parser.throwTokenException(ModuleITKOUtils.resources.get("util.versioneddata.DefinitionParser.missing.number"), tmp);
	    }

	    tmp = parser.getRequiredToken();

	    testExpected(parser, tmp, BounderToken.RIGHT_PAREN);
	    return new BitFlagFactory(defName, ei.getReference(), mask);
	}

	parser.returnToken(tmp);

	return new BooleanFieldFactory(defName);
    }
}
