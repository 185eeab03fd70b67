package com.obvelor.util.swing.layouts;

import com.obvelor.lisa.annotations.NonNls;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents the general layout information of a container.
 */
final class ContainerInfo implements Iterable<Component>
{
  /** Index of the minimum size. */
  static final int MINIMUM_SIZE = 0;
  /** Index of the preferred size. */
  static final int PREFERRED_SIZE = 1;
  /** Index of the maximum size. */
  static final int MAXIMUM_SIZE = 2;

  /** The cached minimum, preferred, and maximum sizes of the container. */
  private Dimension[] sizes;
  /** The cache from Components to ComponentInfos. */
  private Map<Component, ComponentInfo> cache;
  /** The current component. */
  private Component currentComponent;

  /**
   * Creates a new ContainerInfo.
   */
  ContainerInfo()
  {
    // There are three slots, indexed by MINIMUM_SIZE through MAXIMUM_SIZE. A null slot means that
    // size has not been computed.
    sizes = new Dimension[3];
    cache = new HashMap<Component, ComponentInfo>();
  }

  /**
   * Returns the container's cached size of the given kind.
   *
   * @param which Which size to get(either MINIMUM_SIZE, PREFERRED_SIZE, or
   * MAXIMUM_SIZE).
   *
   * @return The size.
   */
  Dimension getSize( int which )
  {
    // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException. The result is null after
    // invalidate.
    return sizes[which];
  }

  /**
   * Sets the given dimensions for the given size.
   *
   * @param which Which size to set(either MINIMUM_SIZE, PREFERRED_SIZE, or
   * MAXIMUM_SIZE).
   * @param size The dimension to store.
   */
  void setSize( int which, Dimension size )
  {
    sizes[which] = size;
  }

  /**
   * Invalidates the contaier size stored.
   */
  void invalidate()
  {
    // All three sizes are cleared so each is computed again. The registered components are kept.
    Arrays.fill( sizes, null );
  }

  /**
   * Sets the current component.
   *
   * @param newCurrent The new current component.
   */
  void setCurrentComponent( Component newCurrent )
  {
    currentComponent = newCurrent;
  }

  /**
   * Iterates over the components in the container.
   *
   * @return An iterator over the components encountered thus far.
   */
  public Iterator<Component> iterator()
  {
    // Iteration covers only components added through addComponent, in HashMap order rather than
    // container order.
    return cache.keySet().iterator();
  }

  /**
   * Fetches the component that corresponds to the given name. If no components
   * with the given name can be found, returns null.
   *
   * @param name The name of the component to fetch. If null, just returns null.
   *
   * @return The corresponding component in the container. May be null.
   */
  Component getComponent( final @NonNls String name )
  {
    // "this" always means the current component. A component actually named "this" cannot be found
    // by name.
    if( "this".equals( name ) )
    {
      return currentComponent;
    }
    else if( name != null )
    {
      // This is a linear scan. If two components share a name, whichever the map yields first is
      // returned.
      for( Component component : this )
      {
        if( (component != null) && name.equals( component.getName() ) )
        {
          return component;
        }
      }
    }

    return null;
  }

  /**
   * Returns the ComponentInfo of the given component.
   *
   * @param component The component whose info should be fetched.
   *
   * @return The corresponding ComponentInfo.
   */
  ComponentInfo getComponentInfo( Component component )
  {
    // The result is null for a component that was never added or has been removed.
    return cache.get( component );
  }

  /**
   * Adds a cache for the given component.
   *
   * @param component The component to cache.
   * @param componentInfo The ComponentInfo to associate with the component.
   */
  void addComponent( final Component component, final ComponentInfo componentInfo )
  {
    // Adding the same component again replaces its ComponentInfo.
    cache.put( component, componentInfo );
  }

  /**
   * Removes a cache on the given component.
   *
   * @param component THe component to remove.
   *
   * @return TRUE if no components are found in the container anymore; FALSE if
   * more are found.
   */
  boolean removeComponent( Component component )
  {
    cache.remove( component );
    // A true result tells the caller the last tracked component is gone.
    return cache.isEmpty();
  }
}
