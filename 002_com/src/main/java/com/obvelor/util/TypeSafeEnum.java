package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for type-safe enums. Instances are registered by name per class,
 * so deserialization resolves back to the same unique instance.
 *
 */
public abstract class TypeSafeEnum
    implements Serializable
{
    /**
     * Map from class to map of name to instance of that class.
     */
    private static final Map CLASS_TO_INSTANCE_MAP = new HashMap( );
    
    /**
     * Name of this enum.
     */
    private final String name;
    
    /**
     * Display of this enum.
     */
    private final String display;
    
    /**
     * Construct a new enum instance with the given name.
     * 
     * @param name Name of the instance being constructed.
     */
    protected TypeSafeEnum(
        @NonNls String name )
    {
        this( name, name );
    }

    /**
     * Construct a new enum instance with the given name and display.
     *
     * @param display Display of the instance being constructed.
     * @param name Name of the instance being constructed.
     */
    protected TypeSafeEnum(
        String display,
        @NonNls String name )
    {
        this.name = name;
        this.display = display;
        
        Map nameToInstance;
        synchronized ( CLASS_TO_INSTANCE_MAP )
        {
            if ( !CLASS_TO_INSTANCE_MAP.containsKey( getClass() ) )
            {
                CLASS_TO_INSTANCE_MAP.put( getClass(), new HashMap( ) );
            }
            nameToInstance = (Map)CLASS_TO_INSTANCE_MAP.get( getClass() );
        }
        synchronized ( nameToInstance )
        {
            if ( nameToInstance.containsKey( name ) )
            {
                throw new IllegalArgumentException( 
                    ModuleITKOUtils.resources.get(
                        "autogen.util.TypeSafeEnum.str.0", new String[] {name, getClass().getName()} ) );
            }
            nameToInstance.put( name, this );
        }
    }
    
    /**
     * Resolve the type-safe enum after deserialization process
     * returns an object of the wrong type or an invalid instance.
     * 
     * @param theClass The class to use to access the instances
     * @param name The name of the instance to retrieve
     *
     * @throws InvalidObjectException if cannot find class
     *  or named instance.
     */
    protected static Object resolve( Class theClass, String name )
        throws InvalidObjectException
    {
        Map nameToInstance;
        synchronized ( CLASS_TO_INSTANCE_MAP )
        {
            nameToInstance = (Map)CLASS_TO_INSTANCE_MAP.get( theClass );
        }
        if ( nameToInstance == null )
        {
            throw new InvalidObjectException(
                ModuleITKOUtils.resources.get( "autogen.util.TypeSafeEnum.str.1", new Object[] {theClass} ) );
        } 
        Object result;
        synchronized ( nameToInstance )
        {
            result = nameToInstance.get( name );
        }
        if ( result == null )
        {
            throw new InvalidObjectException(
                ModuleITKOUtils.resources.get( "autogen.util.TypeSafeEnum.str.2", new Object[] {name, theClass} ) );
        }
        return result;
    }

    /**
     * Gets the mapping of names to instances.
     * @param theClass to get instance map for.
     * @return map of instances by names.
     * @throws InvalidObjectException on error getting map from class.
     */
    protected static Map getInstanceMap( Class theClass )
        throws InvalidObjectException
    {
        Map nameToInstance;
        synchronized ( CLASS_TO_INSTANCE_MAP )
        {
            nameToInstance = (Map)CLASS_TO_INSTANCE_MAP.get( theClass );
        }
        if ( nameToInstance == null )
        {
            throw new InvalidObjectException(
                ModuleITKOUtils.resources.get( "autogen.util.TypeSafeEnum.str.1", new Object[] {theClass} ) );
        }
        return nameToInstance;
    }

    /**
     * Implemented in a final class to ensure that children classes
     * do not override and implement a custom serialized form.
     * @return the registered instance with this name.
     * @throws ObjectStreamException on error getting resolved object.
     */
    protected final Object readResolve( )
        throws ObjectStreamException
    {
        return resolve( getClass(), name );
    }
    
    /**
     * Implemented in a final class to allow the instances to be
     * compared by reference because they are unique instances.
     * @param obj for an equals comparison.
     * @return true when objects are equal.
     */
    public final boolean equals( Object obj )
    {
        return super.equals( obj );
    }
    
    /**
     * Implemented in a final class to allow the instances to be
     * used for a hash key in a map because they are unique instances.
     * @return hash code of this instance.
     */
    public final int hashCode( )
    {
        return super.hashCode( );
    }
    
    /**
     * Implemented to return the display text. The name can
     * be obtained by using the <code>name</code> method.
     * @return String representation of the enum.
     */
    public String toString( )
    {
        return display;
    }
    
    /**
     * Get the name of this instance.
     *
     * @return String name of this instance.
     */
    public final String name( )
    {
        return name;
    }

    private static final long serialVersionUID = -3899980603812910113L;
}
