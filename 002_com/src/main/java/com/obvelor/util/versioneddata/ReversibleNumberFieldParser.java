package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.LexicalParser;

/**
 * Shared endian parsing for fixed-width numbers, so subclasses only build the factory.
 */
abstract class ReversibleNumberFieldParser extends FieldParser {

	@NonNls
	private static final String BIG_ENDIAN = "be"; //$NON-NLS-1$
	
	@NonNls
	static final String LITTLE_ENDIAN = "le"; //$NON-NLS-1$
	
	
	protected ReversibleNumberFieldParser(String type) {
	   super(type);
	}
	
	

   @Override
   public DataFactory parseFactory(DefinitionParser currentParser, LexicalParser currentLexer, String name) {
      // Anything other than "le" yields big-endian.
      String endian = parseInterpretationKeyword(currentLexer, "util.versioneddata.DefinitionParser.bad.endian", BIG_ENDIAN, LITTLE_ENDIAN); //$NON-NLS-1$
      return createFactory(name, LITTLE_ENDIAN.equals(endian));
   }

	
   protected abstract DataFactory createFactory(String name, boolean littleEnding);

   
	
}
