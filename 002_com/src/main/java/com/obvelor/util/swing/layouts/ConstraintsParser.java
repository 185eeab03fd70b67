package com.obvelor.util.swing.layouts;

import com.obvelor.util.lex.BounderToken;
import com.obvelor.util.lex.IdToken;
import com.obvelor.util.lex.LexicalParser;
import com.obvelor.util.lex.NumberToken;
import com.obvelor.util.lex.OperatorToken;
import com.obvelor.util.lex.ParserFactory;
import com.obvelor.util.lex.StringToken;
import com.obvelor.util.lex.Token;
import com.obvelor.util.lex.TokenException;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A parser used to parse strings that define the constraints that make up the
 * layout.
 */
final class ConstraintsParser
{
  /** The language spec used to parse. */
  private static final String LANGUAGE_SPEC = "whitespace; comments standard; bounders; identifiers; numbers; strings; operators;"; //NON-NLS

  /** The parser used to parse. */
  private static final LexicalParser PARSER;
  static
  {
    // One shared parser serves every call, and each parse method resets its source, so parses must
    // not overlap.
    PARSER = ParserFactory.createParser( LANGUAGE_SPEC );
  }

  /** The legal names on the right-hand side. */
  private static final String RIGHT_HAND_SIDES = " x y w h rx by "; //NON-NLS
  /** The legal names on the left-hand side. */
  private static final String LEFT_HAND_SIDES = " x y w h rx by name os "; //NON-NLS

  /**
   * Maps each assignment operator(not =) to the operator that would be used in
   * the expression:
   * <code>
   * a op= b
   * is the same as
   * a = a op b
   * </code>
   */
  private static final Map<String, Operator> OPERATORS;
  static
  {
    OPERATORS = new HashMap<String, Operator>();
    // Keys are single characters because parseAssignment looks up the first character of "+=",
    // "-=" and so on. "|" is reachable only as an infix operator.
    OPERATORS.put( "+", Operator.ADDITION );
    OPERATORS.put( "-", Operator.SUBTRACTION );
    OPERATORS.put( "*", Operator.MULTIPLICATION );
    OPERATORS.put( "/", Operator.DIVISION );
    OPERATORS.put( "|", Operator.OR );
  }

  /**
   * Creates a new ConstraintsParser.
   */
  private ConstraintsParser()
  {
    super();
  }

  /**
   * Parses the constraints file found at the given resource name.
   *
   * @param resourceName The name of the resource to find and parse.
   * @param resourceStream The stream to parse, then close. Must not be null.
   *
   * @return A Map of component names to their layout information.
   */
  static final Map<String, ComponentInfo> parseResourceFile(
      final String resourceName, final InputStream resourceStream )
  {
    Map<String, ComponentInfo> result = new HashMap<String, ComponentInfo>();
    Token token;

    try
    {
      // The stream is read with the platform default charset.
      PARSER.setSource( new InputStreamReader( resourceStream ) );

      // Each top-level "Name : { ... }" block is parsed until input runs out.
      for( token = PARSER.getNextToken(); token != null; token = PARSER.getNextToken() )
      {
        parseLayoutDefinition( token, result );
      }
    }
    catch( TokenException te )
    {
      // The resource name is added so a syntax error can be traced to its file.
      throw new RuntimeException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.3" , new String[] { resourceName } ),
          te );
    }
    finally
    {
      // The stream is closed whether parsing succeeds or fails, and errors from close are ignored.
      if( resourceStream != null )
      {
        try
        {
          resourceStream.close();
        }
        catch( IOException x )
        {
          // do nothing
        }
      }
    }

    return result;
  }

  /**
   * Parses a Name : {} definition and adds it to the given Map.
   *
   * @param token The first token of the definition.
   * @param map The Map to which to add the name and layout information.
   */
  private static void parseLayoutDefinition( Token token,
                                             Map<String, ComponentInfo> map )
  {
    String name = null;
    if( token instanceof IdToken )
    {
      name = token.getText();
    }
    else
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.4" , new String[0] ), token );
    }

    PARSER.matchToken( OperatorToken.COLON, true,
                       ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.5" , new String[0] ) );
    PARSER.matchToken( BounderToken.OPEN_BRACE, true,
                       ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.6" , new String[0] ) );
    // The target is null here, so a "name" assignment inside a resource file is rejected. Parsing
    // runs up to the matching close brace.
    ComponentInfo info = parseConstraint( null, BounderToken.CLOSE_BRACE );
    // A later definition with the same name replaces the earlier one.
    map.put( name, info );
  }

  /**
   * Parses the given layout constraints string, given the target component. If
   * the string contains assignments to <code>name</code>, then those are made
   * to the given target component, using Component.setName.
   *
   * @param target The component whose name should be set, should a name
   * assignment be specified.
   * @param constraints The constraints to parse.
   *
   * @return The ComponentInfo that represents the layout info on the component.
   */
  static final ComponentInfo parseConstraint( Component target,
                                              String constraints )
  {
    // Null constraints are treated as empty text, which yields a ComponentInfo with no
    // assignments.
    PARSER.setSource( new StringReader( (constraints == null ? "" : constraints) ) );
    try
    {
      // The cast selects the private overload. A null break token means parsing runs to the end of
      // input.
      return parseConstraint( target, (Token) null );
    }
    catch( TokenException te )
    {
      throw new RuntimeException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.7",
                      new String[] { constraints } ), te );
    }
  }

  /**
   * Parses the given target string, and expects to find assignments until the
   * given token finishes.
   *
   * @param target The component whose name should be set, should a name
   * assignment be specified.
   * @param breakToken The token to break up to.
   *
   * @return The ComponentInfo that represents the layout info on the component
   * described by the given constraints.
   */
  private static final ComponentInfo parseConstraint( Component target,
                                                      final Token breakToken )
  {
    ComponentInfo info = new ComponentInfo();
    LayoutContext context = LayoutContext.BOTH;
    Token token = null;

    for( token = PARSER.getNextToken();
         (token != null) && !token.equals( breakToken );
         token = PARSER.getNextToken() )
    {
      if( !(token instanceof IdToken) )
      {
        PARSER.throwTokenException(
            ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.4" , new String[0] ), token );
      }

      // The context carries over to later assignments until another "context:" prefix appears. For
      // example, in "c: x = 1; y = 2" both assignments are in c.
      context = parseContext( token, context );
      // parseContext has pushed the identifier back, so parseAssignment reads it again as the
      // left-hand side.
      parseAssignment( context, target, info, breakToken );
    }

    // Running out of input while a break token is expected means the closing brace is missing.
    if( (token == null) && (breakToken != null) )
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.8" , new String[0] ), null );
    }
    return info;
  }

  /**
   * Checks if there is a colon following the given token. If so, expects the
   * token text to be a LayoutContext name, and parses accordingly. If there is
   * no colon following the token, returns the token to the parser.
   *
   * @param token The token to check and parse.
   * @param defaultContext The default context.
   *
   * @return The context of the assignments to follow. If no context is
   * specified, returns <code>defaultContext</code>.
   */
  private static LayoutContext parseContext( Token token,
                                             LayoutContext defaultContext )
  {
    Token subToken = PARSER.getRequiredToken();
    LayoutContext result = defaultContext;
    if( OperatorToken.COLON.equals( subToken ) )
    {
      try
      {
        // Context names are case-insensitive. ENGLISH is used so that the default locale cannot
        // change how letters are uppercased.
        result = LayoutContext.valueOf( token.getText().toUpperCase(
            Locale.ENGLISH ) );
      }
      catch( IllegalArgumentException x )
      {
        PARSER.throwTokenException(
            ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.9" , new String[0] ), token );
      }
    }
    else
    {
      // Tokens are pushed back in reverse order so the identifier is read again first, followed by
      // the token after it.
      PARSER.returnToken( subToken );
      PARSER.returnToken( token );
    }

    return result;
  }

  /**
   * Parses a term assignment in the given context on the given component,
   * adding the given term to the ComponentInfo.
   *
   * @param context The context of the assignment.
   * @param target The target component for name assignments. May be null.
   * @param info The ComponentInfo being defined/modified.
   * @param breakToken The token to break up to.
   */
  private static void parseAssignment( LayoutContext context,
      Component target, ComponentInfo info,
      Token breakToken )
  {
    String left = parseLeft();
    Token op = parseAssignmentOperator();

    // "name" and "os" support plain "=" only; compound operators are rejected for them.
    if( ("name".equals( left ) || "os".equals( left )) && !OperatorToken.EQUALS.equals( op ) ) //NON-NLS
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.11" , new String[0] ), op );
    }
    // Setting a name needs a component to set it on, which the resource-file path never supplies.
    if( "name".equals( left ) && (target == null) ) //NON-NLS
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.12" , new String[0] ), null );
    }

    if( "name".equals( left ) ) //NON-NLS
    {
      handleNameSet( target );
    }
    else if( "os".equals( left ) ) //NON-NLS
    {
      handleOccupySpaceSet( info );
    }
    else
    {
      Operator assignmentOp = null;
      if( !OperatorToken.EQUALS.equals( op ) )
      {
        // The first character of the compound operator selects the arithmetic. For example, "x +=
        // 5" is parsed as "x = this.x + 5".
        String opText = op.getText().substring( 0, 1 );
        assignmentOp = OPERATORS.get( opText );
      }

      Assignment aInfo = new Assignment( context, left,
          parseExpression( null, left, assignmentOp,
                           OperatorToken.SEMI_COLON, breakToken ) );
      info.addAssignment( aInfo );
    }
  }

  /**
   * Parses the left-hand side of an assignment.
   *
   * @return The left-hand side's name.
   */
  private static String parseLeft()
  {
    String result = null;
    String name = null;
    Token subToken = PARSER.getRequiredToken();
    if( subToken instanceof IdToken )
    {
      name = subToken.getText();
    }
    else
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.4" , new String[0] ), subToken );
    }

    // This keeps unknown names out, so the Assignment constructor never sees an invalid target
    // from here.
    if( LEFT_HAND_SIDES.indexOf( (" " + name + " ") ) < 0 ) //NON-NLS
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.13" , new String[0] ), subToken );
    }
    result = name;

    return result;
  }

  /**
   * Checks that the next token is an assignment operator, including =, +=, -=,
   * *=, and /=.
   *
   * @return The assignment operator token.
   */
  private static Token parseAssignmentOperator()
  {
    Token subToken = PARSER.getRequiredToken();
    // There is no "|=" operator; "|" is accepted only between terms.
    if( !OperatorToken.EQUALS.equals( subToken )
        && !OperatorToken.PLUS_EQUALS.equals( subToken )
        && !OperatorToken.MINUS_EQUALS.equals( subToken )
        && !OperatorToken.MULTIPLY_EQUALS.equals( subToken )
        && !OperatorToken.DIVIDE_EQUALS.equals( subToken ) )
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.14" , new String[0] ), subToken );
    }

    return subToken;
  }

  /**
   * Parses a name = 'string'; clause and sets the given target component's name
   * accordingly.
   *
   * @param target The component whose name is being set.
   */
  private static void handleNameSet( Component target )
  {
    Token strToken = PARSER.getRequiredToken();
    if( strToken instanceof StringToken )
    {
      // The trailing semicolon is optional after a name string.
      target.setName( strToken.getText() );
      Token scToken = PARSER.peekNextToken();
      if( OperatorToken.SEMI_COLON.equals( scToken ) )
      {
        PARSER.getNextToken();
      }
    }
    else
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.15" , new String[0] ), strToken );
    }
  }

  /**
   * Parses and handles an assignment of a boolean literal to os.
   *
   * @param info The ComponentInfo being handled.
   */
  private static void handleOccupySpaceSet( ComponentInfo info )
  {
    Token boolToken = PARSER.getRequiredToken();
    String text = boolToken.getText();
    if( !(boolToken instanceof IdToken)
        || (!"true".equalsIgnoreCase( text ) && !"false".equalsIgnoreCase( text )) ) //NON-NLS
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.16" , new String[0] ), boolToken );
    }

    // "TRUE", "True" and "true" are all accepted. The trailing semicolon is optional.
    info.setOccupySpace( "true".equalsIgnoreCase( text ) ); //NON-NLS
    Token scToken = PARSER.peekNextToken();
    if( OperatorToken.SEMI_COLON.equals( scToken ) )
    {
      PARSER.getNextToken();
    }
  }

  /**
   * Parses the right-hand side as an expression.
   *
   * @param parent The parent of the new term.
   * @param leftHandName The name of the left-hand side of the assigment. This
   * may be null.
   * @param operator The first operator to use. This may be null, but if it is
   * not, then <code>leftHandName</code> must be specified.
   * @param expressionEnd The end token for the expression at hand.
   * @param breakToken The token to break up to. May be null.
   *
   * @return A Term that represents the RHS.
   */
  private static Term parseExpression( Term parent, String leftHandName,
                                       Operator operator,
                                       Token expressionEnd,
                                       Token breakToken )
  {
    //------- Expression can be:
    //------- term
    //------- term & operator & term
    //------- term & (operator & term) & (operator & term) &...
    ExpressionTerm result = new ExpressionTerm( parent );
    // A single term with no compound operator is returned without an ExpressionTerm wrapper. Its
    // parent is reset because it was created under the wrapper.
    Term first = parseTerm( result );

    if( operator == null )
    {
      if( !hasMoreExpressionTokens( expressionEnd, breakToken ) )
      {
        // optimization(we don't need to create an Expression term)
        first.setParent( parent );
        return first;
      }
    }
    else
    {
      // we have the left-hand side so add that as the first term of the expression
      VariableTerm leftHandTerm = new VariableTerm( result, "this", leftHandName ); //NON-NLS
      // For a compound assignment, the current value of the target becomes the first term. For
      // example, "w *= 2" becomes "this.w * 2".
      result.addTerm( null, leftHandTerm );
    }

    // The operator is null here unless this is a compound assignment, in which case it joins the
    // left-hand value to the first term.
    result.addTerm( operator, first );

    // add the rest of the terms as we go
    while( hasMoreExpressionTokens( expressionEnd, breakToken ) )
    {
      operator = parseOperator();
      Term term = parseTerm( result );
      result.addTerm( operator, term );
    }

    return result;
  }

  /**
   * Peeks at the next token to see whether the expression continues. If the
   * next token is <code>expressionEnd</code>, it is consumed; any other token
   * is left in the parser.
   *
   * @param expressionEnd The end token for the expression at hand.
   * @param breakToken The token to break up to. May be null.
   *
   * @return TRUE if there are more expression tokens(the next token is neither
   * missing, expressionEnd nor breakToken); FALSE otherwise.
   */
  private static boolean hasMoreExpressionTokens( Token expressionEnd,
                                                  Token breakToken )
  {
    Token token = PARSER.peekNextToken();
    // The expression ends at end of input, at expressionEnd, or at breakToken.
    boolean result = (token != null) && !token.equals( expressionEnd )
        && !token.equals( breakToken );
    if( !result )
    {
      // Inside parentheses, reaching end of input or the break token before ")" means the
      // parenthesis was never closed.
      if( BounderToken.RIGHT_PAREN.equals( expressionEnd )
          && ((token == null) || token.equals( breakToken )) )
      {
        PARSER.throwTokenException(
            ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.17" , new String[0] ), token );
      }
      // A function argument list that hits end of input before ")" is unterminated.
      if( OperatorToken.COMMA.equals( expressionEnd ) && (token == null) )
      {
        PARSER.throwTokenException(
            ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.18" , new String[0] ), null );
      }

      // Only expressionEnd is consumed. The break token is left so the caller's loop can see it,
      // such as ")" after the last argument or "}" after the last assignment.
      if( expressionEnd.equals( token ) )
      {
        token = PARSER.getNextToken();
      }
    }

    return result;
  }

  /**
   * Parses an infix operator(+, -, *, /, or |).
   *
   * @return The Operator to use.
   */
  private static Operator parseOperator()
  {
    Operator result = null;
    Token nextToken = PARSER.getRequiredToken();
    if( nextToken instanceof OperatorToken )
    {
      // Only the five infix operators map to a value. Any other operator, or a non-operator token,
      // leaves the result null and is rejected.
      result = OPERATORS.get( nextToken.getText() );
    }
    if( result == null )
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.19" , new String[0] ), nextToken );
    }

    return result;
  }

  /**
   * Parses an atomic term.
   *
   * @param parent The parent of the new term.
   *
   * @return The term found.
   */
  private static Term parseTerm( Term parent )
  {
    Term result = null;
    Token token = PARSER.getRequiredToken();

    if( token instanceof NumberToken )
    {
      result = new NumberTerm( parent, ((NumberToken) token).getNumber().
                               doubleValue() );
    }
    else if( token instanceof StringToken )
    {
      result = new StringTerm( parent, token.getText() );
    }
    else if( BounderToken.LEFT_PAREN.equals( token ) )
    {
      // A parenthesized group parses as a nested expression that ends at ")", with that ")"
      // consumed.
      result = parseExpression( parent, null, null,
                                BounderToken.RIGHT_PAREN, null );
    }
    else if( token instanceof IdToken )
    {
      // One token of lookahead decides what an identifier is. A dot makes it a component property,
      // "(" makes it a function call, and a bare property name refers to the current component.
      Token nextToken = PARSER.peekNextToken();
      if( OperatorToken.DOT.equals( nextToken ) )
      {
        result = parseVariable( token, parent );
      }
      else if( BounderToken.LEFT_PAREN.equals( nextToken ) )
      {
        result = parseFunctionCall( token, parent );
      }
      else if( RIGHT_HAND_SIDES.indexOf( (" " + token.getText() + " ") ) >= 0 ) //NON-NLS
      {
        result = new VariableTerm( parent, "this", token.getText() );
      }
    }

    if( result == null )
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.20" , new String[0] ), token );
    }

    return result;
  }

  /**
   * Parses a Variable term, given the next token, which better be the first
   * part of the variable name and the dot after the variable name.
   *
   * @param nameToken The first part of the variable name.
   * @param parent The parent of the new term.
   *
   * @return The new Term.
   */
  private static Term parseVariable( final Token nameToken, final Term parent )
  {
    // This skips the dot already seen by peeking.
    PARSER.getNextToken();
    Token rhsToken = PARSER.getRequiredToken();
    String nameText = nameToken.getText();
    String rhsText = rhsToken.getText();

    if( !(rhsToken instanceof IdToken) || (RIGHT_HAND_SIDES.indexOf( (" " + rhsText + " ") ) < 0) ) //NON-NLS
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.21" , new String[0] ), rhsToken );
    }
    return new VariableTerm( parent, nameText, rhsText );
  }

  /**
   * Parses the next term as a function call.
   *
   * @param nameToken The function name token.
   * @param parent The parent of the new term.
   *
   * @return The new Term.
   */
  private static Term parseFunctionCall( final Token nameToken,
                                         final Term parent )
  {
    // This skips the "(" already seen by peeking.
    PARSER.getNextToken();
    String name = nameToken.getText();
    FunctionTerm function = FunctionTerm.createFunction( parent, name );
    if( function == null )
    {
      PARSER.throwTokenException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.ConstraintsParser.str.22" , new String[0] ), nameToken );
    }

    // Arguments are parsed until ")" is next, so "f()" yields no arguments. Each argument ends at
    // a comma, which is consumed, or at ")", which is left for this loop.
    for( Token nextToken = PARSER.peekNextToken();
         !BounderToken.RIGHT_PAREN.equals( nextToken );
         nextToken = PARSER.peekNextToken() )
    {
      Term arg = parseExpression( function, null, null,
                                  OperatorToken.COMMA,
                                  BounderToken.RIGHT_PAREN );
      function.addArgument( arg );
    }

    // This consumes the closing ")" of the call.
    PARSER.getNextToken();

    return function;
  }
}
