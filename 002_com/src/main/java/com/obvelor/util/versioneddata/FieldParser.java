package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.IdToken;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.NumberToken;
import com.obvelor.util.lex.OperatorToken;
import com.obvelor.util.lex.Token;
import com.obvelor.util.module.ModuleITKOUtils;

import java.nio.charset.Charset;

/**	Base support for raw type definition parsers for the {@link DefinitionParser}. */
public abstract class FieldParser
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	/**
	 * This reads an optional ": keyword" suffix. It returns the matching option in its declared
	 * spelling, or null after pushing back a non-colon token. A colon followed by anything else is
	 * an error reported with the message key bad.
	 */
	public static String parseInterpretationKeyword(LexicalParser parser, String bad, String... options)
	{
		Token token = parser.getRequiredToken();
		if (OperatorToken.COLON.equals(token))
		{
			token = parser.getRequiredToken();
			if (token instanceof IdToken)
			{
				String option = token.getText().toLowerCase();
				for (String item : options)
				{
					if (option.equalsIgnoreCase(item))
					{
						return item;
					}
				}
			}
			parser.throwTokenException(ModuleITKOUtils.resources.get(bad, new String[0]), token);
		}
		else
		{
			parser.returnToken(token);
		}
		return null;
	}

	/**	Resolve the given token into a Java {@link Charset} object, or throw a token exception. */
	public static Charset verifyEncoding(LexicalParser parser, Token token)
	{
		if (token instanceof IdToken)
		{
			String name = token.getText();
			try
			{
				// A null, illegal or unsupported charset name all land in the catch below,
				// reported as a bad encoding.
				return Charset.forName(name);
			}
			catch (Throwable thr)
			{
				parser.throwTokenException(ModuleITKOUtils.resources.get(
						"util.versioneddata.DefinitionParser.bad.encoding",
						new String[]{name}),
						token);
			}
		}
		parser.throwTokenException(ModuleITKOUtils.resources.get(
				"autogen.util.swing.layouts.ConstraintsParser.str.4", new String[0]), token);
		return null;
	}

	/**	This method digs an ID token from the input, and ensures that it is a field factory reference
		(an integral one, if {@code ordinalOnly} is set). If it's not, a token exception is thrown.
	 */
	public static ExtentInfo parseReference(DefinitionParser context, LexicalParser parser, boolean ordinalOnly)
	{
		Token token = parser.getRequiredToken();
		if (token instanceof IdToken)
		{
			String refV = token.getText();
			DataFactory factory = context.find(refV, false);
			// The lookup uses only the innermost scope. With ordinalOnly set, the field must also
			// be integral.
			if (factory != null && factory instanceof FieldFactory && (ordinalOnly == false || ((FieldFactory)factory).isIntegral()))
			{
				return new ExtentInfo(refV);
			}
			// Message key suffix 1 is for integral-only references, and 2 for any field.
			String bad = "util.versioneddata.DefinitionParser.bad.ref." + (ordinalOnly ? "1" : "2");
			parser.throwTokenException(ModuleITKOUtils.resources.get(bad, new String[]{refV}), token);
		}
		parser.throwTokenException(ModuleITKOUtils.resources.get(
				"util.versioneddata.DefinitionParser.missing.ref", new String[0]), token);
		return null;
	}

	/**	This method digs an extent specification from the input. */
	public static ExtentInfo parseExtentInfo(DefinitionParser context, LexicalParser parser)
	{
		Token tok = parser.getRequiredToken();
		if (tok instanceof NumberToken)
		{
			// The number is converted with intValue, and results below 1 are rejected.
			int extent = ((NumberToken)tok).getNumber().intValue();
			if (extent < 1)
			{
				parser.throwTokenException(ModuleITKOUtils.resources.get(
						"util.versioneddata.DefinitionParser.bad.extent",
						new String[]{tok.getText()}),
						tok);
			}
			return new ExtentInfo(extent);
		}
		else if (tok instanceof IdToken)
		{
			return parseExtentRefs(context, parser, tok);
		}
		parser.throwTokenException(ModuleITKOUtils.resources.get(
				"util.versioneddata.DefinitionParser.missing.extent", new String[0]), tok);
		return null;
	}

	/**
	 * This resolves a dotted path such as hdr.len. The first segment is looked up in the innermost
	 * scope, then each further segment is looked up among the structure's children. Reference
	 * items are followed to their target. The last segment must be an integral field.
	 */
	private static ExtentInfo parseExtentRefs(DefinitionParser context, LexicalParser parser, Token token)
	{
		StringBuilder builder = new StringBuilder(token.getText());
		String[] refs = token.getText().split("\\.");
		DataFactory at = context.find(refs[0], false);
		int ndx = 0;
		boolean optRef = false;
		while (at != null)
		{
			// If any step on the path is optional, the length may be absent, so another reference
			// is required.
			optRef |= at.isOptional();
			if (at instanceof ReferenceItemFactory)
			{
				at = ((ReferenceItemFactory)at).getFactory();
			}
			// The integral field is accepted only as the final segment. An integral field earlier
			// in the path ends the loop in error.
			if (at instanceof FieldFactory && ((FieldFactory)at).isIntegral() && ndx == refs.length-1)
			{
				/* an optional item on the path needs a further, comma-separated reference */
				if (optRef)
				{
					// The extra reference follows after a comma and is resolved the same way,
					// recursively. The text joins the paths, e.g. "hdr.len, alt.len".
					if (OperatorToken.COMMA.equals(parser.peekNextToken()))
					{
						parser.getNextToken(); // the comma
						token = parser.getRequiredToken(); // another ID
						if (token instanceof IdToken)
						{
							ExtentInfo benen = parseExtentRefs(context, parser, token);
							builder.append(", ").append(benen.getReference());
						}
						else
						{
							break;
						}
					}
					else
					{
						throw parser.newTokenException(ModuleITKOUtils.resources.get(
								"util.versioneddata.DefinitionParser.too.few.refs", new String[0]),
								parser.peekNextToken());
					}
				}
				return new ExtentInfo(builder.toString());
			}
			if (at instanceof StructureFactory)
			{
				StructureFactory sf = (StructureFactory)at;
				ndx++;
				if (ndx >= refs.length)
				{
					break;
				}
				// A missing child yields null, which ends the loop and reports the path.
				at = sf.getChild(refs[ndx]);
			}
			else
			{
				break;
			}
		}
		// The message shows the full reference text gathered so far.
		parser.throwTokenException(ModuleITKOUtils.resources.get(
				"util.versioneddata.DefinitionParser.bad.ref.1", new Object[]{builder}),
				token);
		return null;
	}

	/**
	 * The error message names only the first expected token.
	 */
	public static void testExpected(LexicalParser parser, Token token, Token... expecteds)
	{
		for (Token test : expecteds)
		{
			if (test.equals(token))
			{
				return;
			}
		}
		parser.throwTokenException(ModuleITKOUtils.resources.get(
				"util.versioneddata.DefinitionParser.missing.token",
				new String[]{expecteds[0].getText()}),
				token);
	}

	private String keyword;

	/**	Create the instance. */
	protected FieldParser(String keyword)
	{
		this.keyword = keyword;
	}

	/**	Get the keyword. */
	public String getKeyword()
	{
		return keyword;
	}

	/** Just before this method is called, the current lexical token will be the
		one right after the keyword type matched for this parser. This "type" token
		is NOT passed to this method; what follows it *is*.
	 */
	public abstract DataFactory parseFactory(DefinitionParser context, LexicalParser parser, String name);
}
