/*
 * Evaluates the max function: the largest value among the visible, pattern-expanded arguments,
 * skipping hidden ones; with none visible the result is -Double.MAX_VALUE.
 */
package com.obvelor.util.swing.layouts;

import java.awt.Rectangle;
import java.util.Map;

final class Maximum extends FunctionTerm
{
    Maximum(Term parent)
    {
        super(parent);
    }

    @Override
    protected String getName()
    {
        return "max";
    }

    double evaluate(ContainerInfo cInfo, Map<String, Rectangle> comps)
    {
        double max = -Double.MAX_VALUE;

        for(Term term : getArguments(cInfo))
        {
            if(term.isVisible(cInfo))
            {
                max = StrictMath.max(max, term.evaluate(cInfo, comps));
            }
        }

        return max;
    }
}
