package com.obvelor.util.swing.layouts;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Rectangle;
import java.util.Map;

/**
 * A quoted string in a constraint: a component name, a name pattern or attribute of a function, or text that '+'
 * joins. As a number it is its text parsed.
 */
final class StringTerm extends ConstantTerm
{
    private final String text;

    StringTerm(Term parent, String text)
    {
        super(parent);
        this.text = text;
    }

    @Override
    String getTextValue()
    {
        return text;
    }

    double evaluate(ContainerInfo cInfo, Map<String, Rectangle> comps)
    {
        try
        {
            return Double.parseDouble(text.trim());
        }
        catch (NumberFormatException e)
        {
            throwException(cInfo, ModuleITKOUtils.resources.get("autogen.util.swing.layouts.StringTerm.str.0", new String[0]), e);
            // Never reached, since throwException always throws.
            return 0;
        }
    }

    @Override
    public String toString()
    {
        return "'" + text + "'";
    }
}
