package com.obvelor.util.swing.layouts;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Map;
import java.util.Set;

/**
 * Mathematical term that supports a visible state.
 */
abstract class Term
{
  /**
   * Null for the root of an expression tree. Error messages walk these links up to the root.
   */
  private Term parent;

  /**
   * Constructor.
   * 
   * @param parent parent term
   */
  protected Term(Term parent)
  {
    this.parent = parent;
  }

  /**
   * Return the parent
   * 
   * @return parent
   */
  Term getParent()
  {
    return parent;
  }

  /**
   * Set the parent of the term
   * 
   * @param parent parent term
   */
  void setParent(Term parent)
  {
    this.parent = parent;
  }

  /**
   * In many cases, a term does not retain a reference to another term.  This method gives
   * derivatives to add to the set names in which they reference.
   * 
   * @param context contextual information helpful in determining the dependent names
   * @param dependentNames set of dependent names
   */
  void gatherDependentNames(ContainerInfo context, Set<String> dependentNames)
  {
    // DO NOTHING
  }

  /**
   * Derivatives have different visibility behavior.  Terms that access
   * properties of other components should return true if the component
   * is visible.
   *
   * @param context contextual information helpful in determining the visibility
   * @return true if element is visible
   */
  boolean isVisible(ContainerInfo context)
  {
    // By default, all terms are visible
    return true;
  }

  /**
   * This method is especially useful to reassign a component reference that matches a new
   * assigned name.  <b>Caution</b>:  <code>oldName</code> and <code>newName</code> should have
   * valid component names with valid java identifier chars.
   * 
   * @param oldName old name of component
   * @param newName new name for component
   */
  void renameComponentReference(String oldName, String newName)
  {
    // By default, do nothing
  }

  /**
   * Return the value of this term as String.  Normally, this is just the toString()
   * representation.  However, for terms that contain a String value, it
   * contains more than just the String value.
   *
   * @return value of this term as String
   */
  String getTextValue()
  {
    // Overridden by terms holding text, so that '+' concatenates their value rather than their
    // printed form.
    return toString();
  }

  /**
   * Carry out the operation on the value(s) of the arguments.  This can be 
   * tricky because certain terms have different behavior dependending on 
   * which arguments can be ignored.
   *
   * @param context contextual information helpful in determining the result
   * @param componentBoundsMap map of dynamically setup component names with the rectangle values
   * @return evaluate the term
   */
  abstract double evaluate(ContainerInfo context, Map<String, Rectangle> componentBoundsMap);

  /**
   * Throw an exception.
   * 
   * @param context contextual information helpful in throwing exceptions
   * @param msg message
   * @param cause cause of the throwable
   */
  protected void throwException(final ContainerInfo context, final String msg, final Throwable cause)
  {
    StringBuilder sb = new StringBuilder();
    Component c = context.getComponent("this");
    // A missing "this" component only leaves the component part out of the message.
    String objName = c == null ? null : c.getName();
    sb.append(msg).append(": ").append(getErrorContext());
    if (objName != null)
      sb.append(" for component ").append(objName);
    // Always throws, so callers never continue past this call. The message is msg, then this term
    // and its root expression, then the component name when a "this" component exists.
    throw new RuntimeException(sb.toString(), cause);
  }

  /**
   * Build an error message
   * 
   * @return error message
   */
  private String getErrorContext()
  {
    StringBuilder errorContext = new StringBuilder();
    Term ctx = this;
    // Climbs to the root so the message shows the failing term inside the whole expression it came
    // from.
    while (ctx.parent != null)
      ctx = ctx.parent;
    errorContext.append(this).append(" from ").append(ctx);
    return errorContext.toString();
  }
}
