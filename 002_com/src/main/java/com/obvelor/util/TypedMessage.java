package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Contains a message along with a type that expresses the severity of the message.
 *
 */
public final class TypedMessage
{
    private Type type;

    private String text;

    /**
     * Creates a typed message of INFORMATION type.
     * @param text the text of the message.
     * @return the message.
     */
    public static TypedMessage info( String text )
    {
        return new TypedMessage( Type.INFORMATION, text );
    }

    /**
     * Creates a typed message of WARNING type.
     * @param text the text of the message.
     * @return the message.
     */
    public static TypedMessage warning( String text )
    {
        return new TypedMessage( Type.WARNING, text );
    }

    /**
     * Creates a typed message of ERROR type.
     * @param text the text of the message.
     * @return the message.
     */
    public static TypedMessage error( String text )
    {
        return new TypedMessage( Type.ERROR, text );
    }

    /**
     * Creates a typed message.
     * @param type The message type (severity)
     * @param text the text of the message
     */
    public TypedMessage( Type type, String text )
    {
        if ( type == null )
        {
            throw new NullPointerException(
                ModuleITKOUtils.resources.get( "autogen.util.TypedMessage.str.0", new String[0] ) );
        }
        this.type = type;
        this.text = text;
    }

    /**
     * Return a string representation of this object.  This is the same as the text of the message.
     * @return  a string representation of this object.
     */
    @Override
    public String toString( )
    {
        return text;
    }

    /**
     * Gets the text of this message.
     * @return the text of this message.
     */
    public String getText( )
    {
        return text;
    }

    /**
     * Gets the type of this message.
     * @return the type of this message.
     */
    public Type getType( )
    {
        return type;
    }

    /**
     * Enum for the message severity.
     */
    public enum Type
    {
        INFORMATION, WARNING, ERROR;
    }
}
