/*
 * Base for the named functions of an expression (min, max, sum, visible). It keeps the argument
 * terms, maps a function name to its subclass, and supplies the argument expansion, dependency
 * gathering, visibility and printing that Maximum and Minimum use when they evaluate.
 */
package com.obvelor.util.swing.layouts;

import com.obvelor.lisa.annotations.NonNls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class FunctionTerm extends Term
{
    /**
     * Returns null for any name other than the four listed.
     */
    @NonNls
    static final FunctionTerm createFunction(Term parent, String name)
    {
        if("min".equals(name))
            return new Minimum(parent);
        else if("max".equals(name))
            return new Maximum(parent);
        else if("sum".equals(name))
            return new Sum(parent);
        else if("visible".equals(name))
            return new Visible(parent);
        else
            return null;
    }

    protected List<Term> arguments = new ArrayList<Term>();

    protected FunctionTerm(Term parent)
    {
        super(parent);
    }

    protected abstract String getName();

    void addArgument(Term term)
    {
      arguments.add(term);
    }

    /**
     * When the first two arguments are strings, they are taken as a component name pattern
     * and an attribute, and expand to that attribute of every matching component.
     */
    protected List<Term> getArguments(ContainerInfo cInfo)
    {
        // Example: text arguments "btn.*" and "width" become one VariableTerm per component whose
        // whole name matches btn.*, each with attribute "width"; components without a name are
        // skipped, and the pattern is compiled again on every call.
        if(arguments.size() < 2 || !(arguments.get(0) instanceof StringTerm) || !(arguments.get(1) instanceof StringTerm))
        {
            return arguments;
        }

        List<Term> args = new ArrayList<Term>();
        Pattern pattern = Pattern.compile(arguments.get(0).getTextValue());
        Matcher matcher = pattern.matcher(" ");
        String function = arguments.get(1).getTextValue();

        // ContainerInfo is iterated directly to reach the container's components.
        for(Component component : cInfo)
        {
            @NonNls String compName = component.getName();
            if(compName == null)
                continue;
            matcher.reset(compName);
            if(matcher.matches())
            {
                args.add(new VariableTerm(null, compName, function));
            }
        }

        return args;
    }

    void gatherDependentNames(ContainerInfo cInfo, @NonNls Set<String> components)
    {
        for(Term term : getArguments(cInfo))
          term.gatherDependentNames(cInfo, components);
    }

    /**
     * Any visible argument makes the function visible; with no arguments, or none visible, it is
     * not.
     */
    boolean isVisible(ContainerInfo cInfo)
    {
        for(Term term : getArguments(cInfo))
          if(term.isVisible(cInfo))
            return true;
        return false;
    }

    /**
     * Renaming and toString work on the stored arguments, not on the pattern-expanded list.
     */
    void renameComponentReference(String srcName, String dstName)
    {
        for(Term term : arguments)
          term.renameComponentReference(srcName, dstName);
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        boolean f = true;
        buf.append(getName()).append('(');

        for(Term term : arguments)
        {
            if(f)
              f = false;
            else
              buf.append(", ");

            buf.append(term);
        }
        buf.append(')');

        return buf.toString();
    }
}
