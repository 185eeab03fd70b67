/*
 * Evaluates the min function: the smallest value among the visible, pattern-expanded arguments,
 * skipping hidden ones; with none visible the result is Double.MAX_VALUE.
 */
package com.obvelor.util.swing.layouts;

import java.awt.Rectangle;
import java.util.Map;

final class Minimum extends FunctionTerm
{
    Minimum(Term parent)
    {
        super(parent);
    }

    @Override
    protected String getName()
    {
        return "min";
    }

    double evaluate(ContainerInfo cInfo, Map<String, Rectangle> comps)
    {
        double min = Double.MAX_VALUE;

        for(Term term : getArguments(cInfo))
        {
            if(term.isVisible(cInfo))
            {
                min = StrictMath.min(min, term.evaluate(cInfo, comps));
            }
        }

        return min;
    }
}
