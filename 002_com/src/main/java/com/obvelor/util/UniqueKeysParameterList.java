package com.obvelor.util;

/**
 * Similar to ParameterList, but renames the key of an added Parameter when that key is already present.
 */
public class UniqueKeysParameterList
    extends ParameterList
{
    /**
     * Default constructor.
     */
    public UniqueKeysParameterList()
    {
        // blank constructor
    }

    /**
     * Constructor for one ParameterList to be loaded with the all the Parameters of another ParameterList
     *
     * @param parameterList The ParameterList to load this one with
     */
    public UniqueKeysParameterList( ParameterList parameterList )
    {
        for ( Parameter p : parameterList )
        {
            addParameter( p );
        }
        parameterList.clear();
    }

    @Override
    public void addParameter( int index, Parameter parameter )
        throws ArrayIndexOutOfBoundsException
    {
        if ( containsKey( parameter.getKey() ) )
        {
            String newKey = getUniqueKeyName( this, parameter.getKey(), 0 );
            parameter.setKey( newKey );
        }
        terms.add( index, parameter );
    }

    @Override
    public void addParameter( Parameter parameter )
    {
        if ( containsKey( parameter.getKey() ) )
        {
            String newKey = getUniqueKeyName( this, parameter.getKey(), 0 );
            parameter.setKey( newKey );
        }
        terms.add( parameter );
    }

    private static String getUniqueKeyName( ParameterList argList, String key, int suffix )
    {
        String uniqueKey = ( suffix == 0 ) ? key : ( key + "_" + suffix );
        if ( argList.containsKey( uniqueKey ) )
        {
            suffix++;
            uniqueKey = getUniqueKeyName( argList, key, suffix );
        }

        return uniqueKey;
    }
}
