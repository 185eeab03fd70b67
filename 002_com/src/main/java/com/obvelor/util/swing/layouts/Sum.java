package com.obvelor.util.swing.layouts;

import java.awt.Rectangle;
import java.util.Map;

/**
 * sum function adds up the values of the visible component references among its arguments,
 * skipping the component being laid out.  If a gap is given as the third argument, it is added
 * once for every value that is summed.
 */
final class Sum extends FunctionTerm
{
  /**
   * Constructor
   * 
   * @param parent parent term
   */
  Sum(Term parent)
  {
    super(parent);
  }

  @Override
  protected String getName()
  {
    return "sum";
  }

  @Override
  @SuppressWarnings(
      { "RedundantCast" })
  double evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap)
  {
    // A "this" component must exist. References to it are skipped, so the component being laid out
    // never adds to its own sum.
    String referenceComponentName = context.getComponent("this").getName();
    double result = 0;
    double gap = 0;

    // The gap is read from the third argument whatever its visibility. It is added once per summed
    // value: three values of 20 with a gap of 5 give 75.
    if (arguments.size() > 2)
    {
      Term gapTerm = arguments.get(2);
      gap = gapTerm.evaluate(context, componentBoundsMap);
    }

    for (Term arg : getArguments(context))
    {
      // Each argument from getArguments must be a VariableTerm, or the cast throws
      // ClassCastException.
      String componentName = ((VariableTerm) arg).getComponentName();
      if (arg.isVisible(context) && ! componentName.equals(referenceComponentName))
        result += arg.evaluate(context, componentBoundsMap) + gap;
    }

    return result;
  }
}
