/*
 * Holds a flat infix expression as parallel lists of terms and operators, and evaluates it by
 * folding one operator with its two neighbouring terms, again and again, until a single term
 * remains, with operator precedence respected. Dependency gathering, visibility and renaming pass
 * straight to the member terms.
 */
package com.obvelor.util.swing.layouts;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ExpressionTerm extends Term
{
    private List<Term>     terms     = new ArrayList<Term>();
    private List<Operator> operators = new ArrayList<Operator>();

    ExpressionTerm(Term parent)
    {
        super(parent);
    }

    /**
     * The first term is added with a null operator, so n terms carry n-1 operators; evaluate and
     * toString rely on this pairing.
     */
    void addTerm(Operator op, Term term)
    {
        if(op != null)
        {
            operators.add(op);
        }

        terms.add(term);
    }

    void gatherDependentNames(ContainerInfo cInfo, Set<String> components)
    {
        for(Term term : terms)
        {
            term.gatherDependentNames(cInfo, components);
        }
    }

    /**
     * True when any non-constant term is visible, or when every term is a constant (an empty list
     * included); false when all non-constant terms are hidden, so a hidden component's term plus a
     * constant gives false.
     */
    boolean isVisible(ContainerInfo cInfo)
    {
        int constants = 0;
        for(Term term : terms)
        {
            if(term instanceof ConstantTerm)
              constants += 1;
            else if(term.isVisible(cInfo))
              return true;
        }
        return constants == terms.size();
    }

    void renameComponentReference(String srcName, String dstName)
    {
        for(Term term : terms)
          term.renameComponentReference(srcName, dstName);
    }

    double evaluate(ContainerInfo cInfo, Map<String, Rectangle> comps)
    {
        // Works on copies so the stored lists stay intact for the next evaluation.
        List<Operator> ops = new ArrayList<Operator>(operators);
        List<Term> notsTerms = new ArrayList<Term>(terms);

        while(!ops.isEmpty())
        {
            int opIndex = 0;

            // advance to the first operator not followed by one of higher precedence
            if(ops.size() > 1)
            {
                // With precedences [1, 2], index 0 is not >= index 1, so the operator at index 1
                // folds first; with equal precedences the scan stops at the leftmost, so ties fold
                // left to right.
                for(; opIndex < ops.size() - 1; ++opIndex)
                {
                    if(ops.get(opIndex).getPrecedence() >= ops.get(opIndex+1).getPrecedence())
                      break;
                }
            }

            Operator op = ops.get(opIndex);
            // The result replaces the right operand's slot once the left operand and the operator
            // are removed, keeping the lists paired.
            Term term = op.evaluate(cInfo, comps, notsTerms.get(opIndex), notsTerms.get(opIndex+1));

            ops.remove(opIndex);
            notsTerms.remove(opIndex);

            notsTerms.set(opIndex, term);
        }

        Term finalTerm = notsTerms.get(0);
        return finalTerm.evaluate(cInfo, comps);
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        Iterator<Term>     termItr = terms.iterator();
        if(termItr.hasNext())
        {
            Iterator<Operator> opItr   = operators.iterator();

            buf.append(termItr.next());

            while(opItr.hasNext())
            {
                buf.append(' ').append(opItr.next()).append(' ').append(termItr.next());
            }
        }

        return buf.toString();
    }
}
