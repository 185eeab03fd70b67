package com.obvelor.util.swing.layouts;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates the setting of a single property on a component. For example,
 * might set the x position of the component.
 */
final class Assignment
{
  /**
   * Maps x, y, w, h, rx, and by to Fields.
   */
  private static final Map<String, Field> FIELDS = new HashMap<>();
  static
  {
    FIELDS.put( "x", JavaUtils.getField( Rectangle.class, "x" ) ); //NON-NLS
    FIELDS.put( "y", JavaUtils.getField( Rectangle.class, "y" ) ); //NON-NLS
    FIELDS.put( "w", JavaUtils.getField( Rectangle.class, "width" ) ); //NON-NLS
    FIELDS.put( "h", JavaUtils.getField( Rectangle.class, "height" ) ); //NON-NLS
    // "rx" and "by" write width and height too; apply turns the evaluated right edge or bottom
    // edge into a size by subtracting x or y.
    FIELDS.put( "rx", JavaUtils.getField( Rectangle.class, "width" ) ); //NON-NLS
    FIELDS.put( "by", JavaUtils.getField( Rectangle.class, "height" ) ); //NON-NLS
  }

  /** The context in which assignment applies. */
  private LayoutContext context;

  /** The name of the property to assign to. */
  @NonNls
  private String target;
  /** The term to assign. */
  private Term source;

  /**
   * Creates a new Assignment that assigns the given source term to the given
   * target.
   *
   * @param context The context in which the assignment applies(might be
   * LayoutContext.BOTH or another).
   * @param target The name of the property to set.
   * @param source The term to assign to the target.
   */
  Assignment( LayoutContext context, String target, Term source )
  {
    // Only the six keys in FIELDS are accepted; "name" and "os" are handled by the parser and
    // never become Assignments.
    if( !FIELDS.containsKey( target ) )
    {
      throw new IllegalArgumentException(
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.Assignment.str.8" , new String[] { target } ) );
    }

    this.context = context;
    this.target = target;
    this.source = source;
  }

  /**
   * Gathers the names of all the components and containers depended on by this
   * assignment.
   *
   * @param info The ContainerInfo for the container being laid out.
   * @param names The Set into which to add each name.
   */
  void gatherDependentNames( ContainerInfo info, Set<String> names )
  {
    source.gatherDependentNames( info, names );
  }

  /**
   * Checks if the assignment references the given component, and replaces that
   * name with the new component name.
   *
   * @param oldName The previous name for the component.
   * @param newName The new name for the component.
   */
  void renameComponentReference( String oldName, String newName )
  {
    source.renameComponentReference( oldName, newName );
  }

  /**
   * Checks if this assignment should apply to the given layout context.
   *
   * @param context The context in question.
   *
   * @return TRUE if this assignment applies to LayoutContext.BOTH or the given
   * context; FALSE otherwise.
   */
  boolean applies( LayoutContext context )
  {
    // An assignment made in BOTH applies in every context; any other context applies only to
    // itself.
    return (this.context == LayoutContext.BOTH) || (this.context == context);
  }

  /**
   * Evaluates the source term and assigns the resulting value to the target
   * rectangle.
   *
   * @param info The ContainerInfo being laid out.
   * @param cache A mapping of names to the rectangles of the components being
   * laid out. This is used to resolve component names from identifiers.
   * @param target The rectangle to assign.
   */
  void apply( final ContainerInfo info, final Map<String, Rectangle> cache,
              final Rectangle target )
  {
    Field field = FIELDS.get( this.target );
    // The result is rounded to the nearest whole pixel before assignment, so 10.5 becomes 11 and
    // 10.4 becomes 10.
    int value = (int) StrictMath.round( source.evaluate( info, cache ) );

    // The right edge is stored as a width, so x must already hold its final value. For example, rx
    // evaluating to 150 with x at 40 gives a width of 110.
    if( "rx".equals( this.target ) )
    {
      value -= target.x;
    }
    else if( "by".equals( this.target ) )
    {
      value -= target.y;
    }

    try
    {
      field.setInt( target, value );
    }
    catch( Exception x )
    {
      // The reflection failure is reported through the source term, with the field named in the
      // message.
      source.throwException( info,
          ModuleITKOUtils.resources.get( "autogen.util.swing.layouts.Assignment.str.9" , new Object[] { field } ),
          x );
    }
  }

  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append( context.name().toLowerCase() ).append( ": " ).
        append( target ).append( " = " ).append( source );
    return buffer.toString();
  }
}
