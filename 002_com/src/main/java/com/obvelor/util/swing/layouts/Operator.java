package com.obvelor.util.swing.layouts;

import java.awt.Rectangle;
import java.util.Map;

/**
 * Mathematical operators used in layout expressions.
 */
abstract class Operator
{

  /**
   * addition operator
   */
  static final Operator ADDITION = new Addition();

  /**
   * subtraction operator
   */
  static final Operator SUBTRACTION = new Subtraction();

  /**
   * multiplication operator
   */
  static final Operator MULTIPLICATION = new Multiplication();

  /**
   * division operator
   */
  static final Operator DIVISION = new Division();

  /**
   * or operator
   */
  static final Operator OR = new Or();

  /**
   * order that the operator is to be evaluated
   * 
   * @return order that the operator is to be evaluated
   */
  abstract int getPrecedence();

  /**
   * evaluate the application of the operator of the left and right terms
   * 
   * @param context Aid in evaluation
   * @param componentBoundsMap map of component names with their bounds
   * @param leftTerm left side of the expression to evaluate
   * @param rightTerm right side of the expression to evaluate
   * @return evaluated term
   */
  abstract Term evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap, Term leftTerm, Term rightTerm);

  /**
   * addition operator
   */
  private static final class Addition extends Operator
  {
    @Override
    int getPrecedence()
    {
      // Same precedence as subtraction. A higher number binds tighter, so '*' and '/' (10) bind
      // before these and '|' (1) after them.
      return 5;
    }

    @Override
    Term evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap, Term leftTerm, Term rightTerm)
    {
      // An invisible operand drops out together with this operator, so the other operand is
      // returned as it is. When both are invisible, the right term is returned.
      if (! leftTerm.isVisible(context))
        return rightTerm;
      if (! rightTerm.isVisible(context))
        return leftTerm;
      // Only a StringTerm on the left selects concatenation. Otherwise both sides are evaluated as
      // numbers.
      if (leftTerm instanceof StringTerm)
        // For Strings, '+' is concatenate
        return new StringTerm(leftTerm.getParent(), leftTerm.getTextValue() + rightTerm.getTextValue());
      return new NumberTerm(leftTerm.getParent(), leftTerm.evaluate(context, componentBoundsMap) + rightTerm.evaluate(context, componentBoundsMap));
    }

    @Override
    public String toString()
    {
      return "+";
    }
  }

  /**
   * subtraction operator
   */
  private static final class Subtraction extends Operator
  {
    @Override
    int getPrecedence()
    {
      return 5;
    }

    @Override
    Term evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap, Term leftTerm, Term rightTerm)
    {
      if (! leftTerm.isVisible(context))
        return rightTerm;
      if (! rightTerm.isVisible(context))
        return leftTerm;
      return new NumberTerm(leftTerm.getParent(), leftTerm.evaluate(context, componentBoundsMap) - rightTerm.evaluate(context, componentBoundsMap));
    }

    @Override
    public String toString()
    {
      return "-";
    }
  }

  /**
   * multiplication operator
   */
  private static final class Multiplication extends Operator
  {
    @Override
    int getPrecedence()
    {
      // Higher precedence than addition and subtraction
      return 10;
    }

    @Override
    Term evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap, Term leftTerm, Term rightTerm)
    {
      // Same visibility rule as addition: an invisible operand makes the result the other operand,
      // not zero or one.
      if (! leftTerm.isVisible(context))
        return rightTerm;
      if (! rightTerm.isVisible(context))
        return leftTerm;
      return new NumberTerm(leftTerm.getParent(), leftTerm.evaluate(context, componentBoundsMap) * rightTerm.evaluate(context, componentBoundsMap));
    }

    @Override
    public String toString()
    {
      return "*";
    }
  }

  /**
   * division operator
   */
  private static final class Division extends Operator
  {
    @Override
    int getPrecedence()
    {
      // Higher precedence than addition and subtraction
      return 10;
    }

    @Override
    Term evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap, Term leftTerm, Term rightTerm)
    {
      if (! leftTerm.isVisible(context))
        return rightTerm;
      if (! rightTerm.isVisible(context))
        return leftTerm;
      // The values are doubles, so a zero right operand gives an infinite or NaN result rather
      // than an exception.
      return new NumberTerm(leftTerm.getParent(), leftTerm.evaluate(context, componentBoundsMap) / rightTerm.evaluate(context, componentBoundsMap));
    }

    @Override
    public String toString()
    {
      return "/";
    }
  }

  /**
   * or operator
   */
  private static final class Or extends Operator
  {
    @Override
    int getPrecedence()
    {
      // Lowest precedence
      return 1;
    }

    @Override
    Term evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap, Term leftTerm, Term rightTerm)
    {
      // Picks the first visible operand without evaluating either one. When neither is visible,
      // the right term is returned, still invisible.
      return leftTerm.isVisible(context) ? leftTerm : rightTerm;
    }

    @Override
    public String toString()
    {
      return "|";
    }
  }
}
