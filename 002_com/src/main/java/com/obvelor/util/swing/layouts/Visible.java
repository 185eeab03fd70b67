package com.obvelor.util.swing.layouts;

import java.awt.Rectangle;
import java.util.List;
import java.util.Map;

/**
 * visible function similar to if statement for components, allowing the layout to evaluate the expression depending on another component state.  If the name argument is visible, arg1 clause is evaluated, else the arg2 clause is evaluated.
 * <dl>
 *   <dt>visible(compName, arg1, arg2)</dt>
 *   <dd>returns evaluates arg1 or arg2 depending on the <code>compName</code> component state</dd>
 *   <dt><code>compName</code></dt><dd>Name of component</dd>
 *   <dt><code>arg1</code></dt><dd>Return this expression if <code>compName</code> is visible</dd>
 *   <dt><code>arg2</code></dt><dd>Return this expression if <code>compName</code> is not visible</dd>
 * </dl>
 */
final class Visible extends FunctionTerm
{
  /**
   * Constructor
   * 
   * @param parent parent term
   */
  Visible(Term parent)
  {
    super(parent);
  }

  @Override
  protected String getName()
  {
    return "visible";
  }

  @Override
  @SuppressWarnings(
      { "RedundantCast" })
  double evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap)
  {
    // "Visible" here means the named component already has bounds in the map, not
    // Component.isVisible. Only the chosen branch is evaluated.
    List<Term> args = getArguments(context);
    // The first argument must be a StringTerm holding the component name, or the cast fails.
    StringTerm nameTerm = (StringTerm) args.get(0);
    // A component that has bounds in the map uses the second term (arg index 1),
    // otherwise the third term (arg index 2) is used.
    int which = componentBoundsMap.containsKey(nameTerm.getTextValue()) ? 1 : 2;
    return args.get(which).evaluate(context, componentBoundsMap);
  }
}
