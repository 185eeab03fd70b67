/*
 * Turns a text of data definitions into a map of DataFactory objects, keyed by top-level name. The
 * constructor reads definitions until the input ends. parseDefinition sends each one either to the
 * switch grammar or to the item grammar. An item may be marked optional, wrapped in an array, or
 * be a field or a nested structure. A field is a built-in or custom type, or a reference to an
 * earlier top-level definition. usedIds is a stack of name scopes: the top-level map sits at the
 * bottom and each structure pushes its own. find lets this class and the field parsers it is
 * passed to check duplicates and resolve references against the innermost or outermost scope.
 */
package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.BounderToken;
import com.obvelor.util.lex.BounderTokenizer;
import com.obvelor.util.lex.CommentTokenizer;
import com.obvelor.util.lex.IdToken;
import com.obvelor.util.lex.IdTokenizer;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.NumberToken;
import com.obvelor.util.lex.NumberTokenizer;
import com.obvelor.util.lex.OperatorToken;
import com.obvelor.util.lex.OperatorTokenizer;
import com.obvelor.util.lex.StringToken;
import com.obvelor.util.lex.StringTokenizer;
import com.obvelor.util.lex.Token;
import com.obvelor.util.lex.WhitespaceTokenizer;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**	A recursive-descent parser for factory definitions. */
public final class DefinitionParser
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	/**
	 * Placed right after a name, marks the item as optional.
	 */
	@NonNls
	private static final OperatorToken QUESTION_MARK = new OperatorToken("?");

	/**
	 * Keywords that open the entries of a switch body.
	 */
	@NonNls
	private static final IdToken CASE	= new IdToken("case");

	private static final IdToken DEFAULT	= new IdToken("default");

	/**
	 * Values accepted after the colon in an array extent; "bytes" makes the extent a byte count.
	 */
	@NonNls
	private static final String BYTES_STYLE = "bytes";

	@NonNls
	private static final String ITEMS_STYLE = "items";

	/**	Set up the parser. */
	private static LexicalParser createParser(Reader source)
	{
		// IdTokens may contain dots, as the dot checks in verifyName and the path split in
		// FieldParser rely on.
		LexicalParser parser = new LexicalParser();
		new WhitespaceTokenizer(parser);
		new CommentTokenizer(parser).addStandardMarkers();
		new BounderTokenizer(parser);
		new IdTokenizer(parser, null, ".", null);
		new VersionTokenizer(parser);
		new BasedNumberTokenizer(parser);
		new NumberTokenizer(parser);
		new StringTokenizer(parser);
		new OperatorTokenizer(parser);

		parser.setSource(source);
		return parser;
	}

	/**	The map of type keywords to primitive field type parsers. */
	private static final Map<String, FieldParser> FIELD_PARSERS = new LinkedHashMap<>();
	/**
	 * Built-in type keywords; the parser instances are shared by every DefinitionParser, since
	 * only the map is copied per instance.
	 */
	static
	{
		FIELD_PARSERS.put("boolean", new BooleanFieldParser());
		FIELD_PARSERS.put("byte", new ByteFieldParser());
		FIELD_PARSERS.put("short", new ShortFieldParser());
		FIELD_PARSERS.put(IntFieldParser.INT_TYPE, new IntFieldParser());
		FIELD_PARSERS.put("long", new LongFieldParser());
		FIELD_PARSERS.put(FloatFieldParser.FLOAT_TYPE, new FloatFieldParser());
		FIELD_PARSERS.put(DoubleFieldParser.DOUBLE_TYPE, new DoubleFieldParser());
		FIELD_PARSERS.put("packed", new PackedDecimalFieldParser());
		FIELD_PARSERS.put("string", new StringFieldParser());
		FIELD_PARSERS.put("zstring", new ZStringFieldParser());
	}

	/**	The map of type keywords to primitive field type parsers, for this parser. */
	private Map<String, FieldParser> fieldParsers;

	/**	The map of all defined factories, keyed by name. */
	private Map<String, DataFactory> factories;

	/**	The stack of scopes of defined data item names. */
	private LinkedList<Map<String, DataFactory>> usedIds;

	/**	Parse the given data definitions, including the given custom field parsers.

		@param factoryDefs		the factory definitions
		@param customParsers	the custom field parsers (may be {@code null})
	 */
	DefinitionParser(Reader factoryDefs, FieldParser... customParsers)
	{
		// A per-instance copy, so custom parsers never leak into the shared static map.
		fieldParsers = new LinkedHashMap<>(FIELD_PARSERS);
		factories = new LinkedHashMap<>();
		usedIds = new LinkedList<>();

		if (customParsers != null && customParsers.length > 0)
		{
			for (FieldParser fp : customParsers)
			{
				// Keywords are stored lower-cased, and parseFieldDefinition lower-cases the type
				// it looks up, so a custom "Int" would replace the built-in "int".
				fieldParsers.put(fp.getKeyword().toLowerCase(), fp);
			}
		}

		LexicalParser parser = createParser(factoryDefs);
		Token token = parser.getNextToken();
		// The top-level scope must be on the stack before parsing, or find would see nothing. It
		// is popped once input ends, so find returns null after construction.
		usedIds.push(factories);
		while (token != null)
		{
			DataFactory factory = parseDefinition(parser, token);
			// Stored only after the whole definition is parsed, so a definition cannot reference
			// itself as a field type.
			factories.put(factory.getName(), factory);
			token = parser.getNextToken();
		}
		usedIds.pop();
	}

	private DataFactory parseDefinition(LexicalParser parser, Token token)
	{
		String name = verifyName(parser, token);
		// "switch" in name position is a keyword: switch ( ref ) { case key : definition ...
		// default : definition }.
		if ("switch".equals(name))
		{
			return parseSwitchDefinition(parser);
		}
		return parseItemDefinition(parser, name);
	}

	private DataFactory parseSwitchDefinition(LexicalParser parser)
	{
		FieldParser.testExpected(parser, parser.getRequiredToken(), BounderToken.LEFT_PAREN);
		// The selector may be any field in the current scope, not only an integral one.
		ExtentInfo ei = FieldParser.parseReference(this, parser, false);
		Map<String, DataFactory> mappings = new LinkedHashMap<>();
		FieldParser.testExpected(parser, parser.getRequiredToken(), BounderToken.RIGHT_PAREN);
		FieldParser.testExpected(parser, parser.getRequiredToken(), BounderToken.OPEN_BRACE);
		Token token = parser.getRequiredToken();
		while (!BounderToken.CLOSE_BRACE.equals(token))
		{
			String key = null;
			FieldParser.testExpected(parser, token, CASE, DEFAULT);
			if (DEFAULT.equals(token))
			{
				/* the default case is stored under the empty key */
				if (mappings.containsKey(""))
				{
					parser.throwTokenException(ModuleITKOUtils.resources.get(
							"util.versioneddata.DefinitionParser.dupe.default", new String[0]), token);
				}
				// The default entry is stored under the empty key, so a second default is caught
				// by the same containsKey test.
				key = "";
			}
			else
			{
				token = parser.getRequiredToken();
				if (token instanceof StringToken)
				{
					key = token.getText();
				}
				else if (token instanceof NumberToken)
				{
					// Numeric keys are kept as text, e.g. "case 5" is stored under "5".
					key = ((NumberToken)token).getNumber().toString();
				}
				else
				{
					parser.throwTokenException(ModuleITKOUtils.resources.get(
							"util.versioneddata.DefinitionParser.missing.number.or.string", new String[0]), token);
				}
				if (mappings.containsKey(key))
				{
					parser.throwTokenException(ModuleITKOUtils.resources.get(
							"util.versioneddata.DefinitionParser.dupe.case", new String[0]), token);
				}
			}
			FieldParser.testExpected(parser, parser.getRequiredToken(), OperatorToken.COLON);
			// Each case body is a full named definition and may itself be a switch or a structure.
			mappings.put(key, parseDefinition(parser, parser.getRequiredToken()));
			token = parser.getRequiredToken();
		}
		// The switch is stored under a generated name, which the caller then puts into the current
		// scope.
		return new SwitchCaseFactory(determineSwitchName(), ei.getReference(), mappings);	
	}

	private String determineSwitchName()
	{
		// Picks the first "switch_N" not yet used in the current scope; with switch_1 already
		// defined there, it returns switch_2.
		int autoInt = 1;
		String autoId;
		while (find(autoId = "switch_" + autoInt, false) != null)
		{
			autoInt++;
		}
		return autoId;
	}

	/**
	 * Grammar: name [?] ['[' extent [: bytes|items] ']'] then either type ... [version] ; or
	 * [version] { definitions }.
	 */
	private DataFactory parseItemDefinition(LexicalParser parser, String name)
	{
		boolean optional = false;
		DataFactory element = null;
		ArrayFactory array = null;

		Token token = parser.getRequiredToken();
		if (QUESTION_MARK.equals(token))
		{
			token = parser.getRequiredToken();
			optional = true;
		}
		if (BounderToken.OPEN_BRACKET.equals(token))
		{
			array = parseArrayDefinition(parser, name, optional);
			optional = false; // the array holds the flag, not each element
			token = parser.getRequiredToken();
		}

		if (token instanceof IdToken)
		{
			element = parseFieldDefinition(parser, token, name, optional);
		}
		else if (token instanceof VersionToken || BounderToken.OPEN_BRACE.equals(token))
		{
			element = parseStructureDefinition(parser, token, name, optional);
		}
		else
		{
			parser.throwTokenException(ModuleITKOUtils.resources.get(
					"util.versioneddata.DefinitionParser.name.follower", new String[0]),
					token);
		}

		// With an array prefix, the parsed element becomes the array's child and the array is
		// returned in its place.
		if (array != null)
		{
			array.setChild(element);
			element = array;
		}

		return element;
	}

	/**
	 * A definition name must be a single undotted identifier that is unique in the innermost
	 * scope, so sibling structures may reuse member names.
	 */
	private String verifyName(LexicalParser parser, Token token)
	{
		String name = token.getText();
		if (!(token instanceof IdToken) || name.indexOf('.') >= 0)
		{
			parser.throwTokenException(ModuleITKOUtils.resources.get(
					"autogen.util.swing.layouts.ConstraintsParser.str.4", new String[0]), token);
		}
		if (find(name, false) != null)
		{
			parser.throwTokenException(ModuleITKOUtils.resources.get(
					"util.versioneddata.DefinitionParser.dupe.name", new String[]{name}),
					token);
		}
		return name;
	}

	public DataFactory find(String id, boolean top)
	{
		// With top set, the bottom (top-level) map is used; otherwise the innermost. An empty
		// stack yields null.
		Map<String, DataFactory> defMap = (usedIds.isEmpty() ? null : top ? usedIds.getLast() : usedIds.peek());
		return (defMap == null ? null : defMap.get(id));
	}

	private ArrayFactory parseArrayDefinition(LexicalParser parser, String name, boolean optional)
	{
		// Either a constant of at least 1 or a path to an integral field.
		ExtentInfo extent = FieldParser.parseExtentInfo(this, parser);
		String type = FieldParser.parseInterpretationKeyword(parser,
				"util.versioneddata.DefinitionParser.bad.extent.type",
				BYTES_STYLE, ITEMS_STYLE);
		// The keyword is optional; with no colon the type is null, so the extent counts items.
		boolean byteCount = BYTES_STYLE.equals(type);
		FieldParser.testExpected(parser, parser.getRequiredToken(), BounderToken.CLOSE_BRACKET);
		ArrayFactory af = new ArrayFactory(name, extent, byteCount);
		// The array carries the optional flag and never a version.
		af.setBasicInfo(optional, null, false);
		return af;
	}

	private StructureFactory parseStructureDefinition(LexicalParser parser, Token token, String name, boolean optional)
	{
		Map<String, DataFactory> subOps = new LinkedHashMap<>();
		Version version = null;
		boolean plusOp = false;
		// Pushed before the members are read, so each member is checked for duplicates and
		// resolves extents against its earlier siblings.
		usedIds.push(subOps);
		if (token instanceof VersionToken)
		{
			VersionToken vt = (VersionToken)token;
			version = vt.getVersion();
			plusOp = vt.isAddition();
			token = parser.getRequiredToken();
			// A version token must be followed directly by the opening brace.
			FieldParser.testExpected(parser, token, BounderToken.OPEN_BRACE);
		}
		StructureFactory factory = new StructureFactory(name);
		factory.setBasicInfo(optional, version, plusOp);
		token = parser.getRequiredToken();
		while (!BounderToken.CLOSE_BRACE.equals(token))
		{
			DataFactory element = parseDefinition(parser, token); 
			factory.add(element);
			subOps.put(element.getName(), element);
			token = parser.getRequiredToken();
		}
		// Popped so later definitions no longer see these member names.
		usedIds.pop();
		return factory;
	}

	@NonNls
	private DataFactory parseFieldDefinition(LexicalParser parser, Token token, String name, boolean optional)
	{
		// Only the built-in and custom keyword lookup ignores case.
		String typeName = token.getText().toLowerCase();
		FieldParser fieldParser = fieldParsers.get(typeName);
		DataFactory factory = null;

		Version version = null;
		boolean plusOp = false;

		if (fieldParser == null)
		{
			// An unknown type is looked up by its exact text among top-level definitions already
			// completed, so even inside a structure a field can only refer to an earlier top-level
			// item.
			DataFactory referenced = find(token.getText(), true);
			if (referenced == null)
			{
				parser.throwTokenException(ModuleITKOUtils.resources.get(
						"util.versioneddata.DefinitionParser.bad.type",
						new String[]{token.getText()}),
						token);
			}
			else
			{
				factory = new ReferenceItemFactory(name, referenced);
			}
		}
		else
		{
			// The field parser consumes the tokens after the type keyword and leaves the version
			// and semicolon to this method.
			factory = fieldParser.parseFactory(this, parser, name);
		}

		// An optional version token may come before the required semicolon.
		token = parser.getRequiredToken();
		if (token instanceof VersionToken)
		{
			VersionToken vt = (VersionToken)token;
			version = vt.getVersion();
			plusOp = vt.isAddition();
			token = parser.getRequiredToken();
		}
		FieldParser.testExpected(parser, token, OperatorToken.SEMI_COLON);
		if (factory != null)
		{
			factory.setBasicInfo(optional, version, plusOp);
		}
		return factory;
	}

	/**	Get the parsed top-level factories, keyed by name. */
	Map<String, DataFactory> getFactories()
	{
		// The live map is returned, so changes made by the caller are seen by later holders too.
		return factories;
	}
}
