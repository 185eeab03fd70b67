package com.obvelor.util.swing.layouts;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents layout information on a single Component.
 */
final class ComponentInfo
{
  /** The assignments on the component. */
  private List<Assignment> assignments;
  /** Whether or not the component occupies space in the container. */
  private boolean occupySpace;

  /**
   * Creates a new ComponentInfo.
   */
  ComponentInfo()
  {
    // A new component has no assignments and occupies no space until an "os = true" clause sets
    // it.
    assignments = new ArrayList<Assignment>();
    occupySpace = false;
  }

  /**
   * Adds an assignment to this component.
   *
   * @param assignment The assignment to add.
   */
  void addAssignment( Assignment assignment )
  {
    assignments.add( assignment );
  }

  /**
   * Checks if the component occupies space in the container.
   *
   * @return TRUE if it occupies space in the container; FALSE otherwise.
   */
  boolean isOccupySpace()
  {
    return occupySpace;
  }

  /**
   * Changes whether or not the component occupies space in the container.
   *
   * @param newState TRUE if it occupies space in the container; FALSE if not.
   */
  void setOccupySpace( final boolean newState )
  {
    occupySpace = newState;
  }

  /**
   * Gathers the names of the components depended on by this component when
   * laying out in the given context.
   *
   * @param info The ContainerInfo for the container being laid out.
   * @param context The context in which we should query for component names.
   *
   * @return The names of the components depended on by this component when
   * laying out in the given context.
   */
  Set<String> getDependentNames( ContainerInfo info, LayoutContext context )
  {
    // A set is used so that a name referenced by several assignments appears only once. Only
    // assignments that apply to the context contribute.
    Set<String> names = new HashSet<String>();
    for( Assignment assignment : assignments )
    {
      if( assignment.applies( context ) )
      {
        assignment.gatherDependentNames( info, names );
      }
    }

    return names;
  }

  /**
   * Calls renameComponentReference with the given args on each stored
   * assignment.
   *
   * @param oldName The previous name for the component.
   * @param newName The new name for the component.
   */
  void renameComponentReference( final String oldName, final String newName )
  {
    for( Assignment assignment : assignments )
    {
      // Renaming touches every assignment, whatever its context, so references stay correct in all
      // contexts.
      assignment.renameComponentReference( oldName, newName );
    }
  }

  /**
   * Applies all assignments in the given layout context.
   *
   * @param info The ContainerInfo being layed out.
   * @param context The context in which we should apply the assignments.
   * @param cache The cache used to resolve components.
   * @param target The target rectangle.
   */
  void applyAssignments( final ContainerInfo info, final LayoutContext context,
                         final Map<String, Rectangle> cache, final Rectangle target )
  {
    // Assignments run in the order they were added. A later one overwrites an earlier write to the
    // same field, and rx or by reads x or y as set so far.
    for( Assignment assignment : assignments )
    {
      if( assignment.applies( context ) )
      {
        assignment.apply( info, cache, target );
      }
    }
  }
}
