package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.BounderToken;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.NumberToken;
import com.obvelor.util.lex.OperatorToken;
import com.obvelor.util.lex.Token;
import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Reads packed declarations in the form that PackedDecimalFieldFactory writes back.
 */
final class PackedDecimalFieldParser extends FieldParser {
   
   @NonNls
   static final String PACKED_TYPE = "packed"; //$NON-NLS-1$

   
   @NonNls
   static final String UNSIGNED_STYLE = "unsigned"; //$NON-NLS-1$
   
   
   PackedDecimalFieldParser() {
      super(PACKED_TYPE);
   }

   @Override
   public DataFactory parseFactory(DefinitionParser currentParser, LexicalParser currentLexer, String name) {
      testExpected(currentLexer, currentLexer.getRequiredToken(), BounderToken.LEFT_PAREN);
      int precision = 0;
      int fractional = 0;
      Token token = currentLexer.getRequiredToken();
      if (token instanceof NumberToken) {
         precision = ((NumberToken)token).getNumber().intValue();
         // Precision must be at least one digit.
         if (precision < 1) {
            currentLexer.throwTokenException(ModuleITKOUtils.resources.get("util.versioneddata.DefinitionParser.bad.precision"), token); //$NON-NLS-1$
         }
         
      } else {
         currentLexer.throwTokenException(ModuleITKOUtils.resources.get("util.versioneddata.DefinitionParser.missing.number"), token); //$NON-NLS-1$
      }
      token = currentLexer.getRequiredToken();
      if (OperatorToken.COMMA.equals(token)) {
         token = currentLexer.getRequiredToken();
         if (token instanceof NumberToken) {
            fractional = ((NumberToken)token).getNumber().intValue();
            // Fractional digits may range from zero up to the precision.
            if ((fractional < 0)||(fractional > precision)) {
               currentLexer.throwTokenException(ModuleITKOUtils.resources.get("util.versioneddata.DefinitionParser.bad.fractional"), token); //$NON-NLS-1$
            }
         } else {
            currentLexer.throwTokenException(ModuleITKOUtils.resources.get("util.versioneddata.DefinitionParser.missing.number"), token); //$NON-NLS-1$
         }
         token = currentLexer.getRequiredToken();
      }
      // The token after the numbers is pushed back so the qualifier and closing parenthesis checks
      // can see it.
      currentLexer.returnToken(token);
      
      String style = parseInterpretationKeyword(currentLexer, "util.versioneddata.DefinitionParser.bad.packed.qualifier", UNSIGNED_STYLE);
      // Without the qualifier, positive values get the C sign nybble.
      boolean unsignedStyle = UNSIGNED_STYLE.equals(style);
      testExpected(currentLexer, currentLexer.getRequiredToken(), BounderToken.RIGHT_PAREN);
      
      return new PackedDecimalFieldFactory(name, precision, fractional, unsignedStyle);
   }
   
	
}
