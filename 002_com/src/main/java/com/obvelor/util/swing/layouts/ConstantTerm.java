package com.obvelor.util.swing.layouts;

/**
 * A Term whose value is not dependent on components in the container(i.e.,
 * a constant).
 */
abstract class ConstantTerm extends Term
{
  /**
   * Creates a new ConstantTerm.
   *
   * @param parent The parent of the new term.
   */
  protected ConstantTerm( Term parent )
  {
    // This class only passes the parent along and adds no state of its own.
    super( parent );
  }
}
