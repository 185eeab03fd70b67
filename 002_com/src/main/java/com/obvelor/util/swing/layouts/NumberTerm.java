/*
 * A fixed number in an expression, evaluating to the same double for any rectangles; as a
 * ConstantTerm it counts as constant in ExpressionTerm.isVisible.
 */
package com.obvelor.util.swing.layouts;

import java.awt.Rectangle;
import java.util.Map;

final class NumberTerm extends ConstantTerm
{
    private double value;

    NumberTerm(Term parent, double value)
    {
        super(parent);
        this.value = value;
    }

    double evaluate(ContainerInfo cInfo, Map<String, Rectangle> comps)
    {
        return value;
    }

    @Override
    public String toString()
    {
        return Double.toString(value);
    }
}
