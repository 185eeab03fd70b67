package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

/**
 * Right now, this assumes only one prolog for a given XML input.  It does parse standard sub-tokens.
 */
public final class XMLProlog
{

    @NonNls
    public static final String copyrightNotice="Copyright 2013 Example Corp.  All rights reserved";

    @NonNls
    private static final String PREFIX = "<?xml";
    @NonNls
    private static final String SUFFIX = "?>";
    @NonNls
    private static final String VERSION = "version";
    @NonNls
    private static final String ENCODING = "encoding";
    @NonNls
    private static final String STANDALONE = "standalone";
    
    @NonNls
    private static final String[] ATTRS = { VERSION, ENCODING, STANDALONE };

    private String version;
    private String encoding;
    private String standalone;

    /**
     * Parse and return <code>XMLProlog</code> from the supplied input.
     * If none is registered, <code>null</code> is returned.
     *
     * @param xml The xml text being parsed
     * @return XMLProlog object of the xml element passed in
     */
    public static XMLProlog parse( String xml )
    {
        int p = xml.indexOf( '<' );
        if ( p<0 )
        {
            return null;
        }
        ParsePosition pos = new ParsePosition( p );

        // must start with "<?xml"
        if ( !isHere( xml, pos, PREFIX ) )
        {
            return null;
        }

        // get to the end
        Map<String,String> map = new HashMap<>();
        while( pos.getIndex()<xml.length() )
        {
            eatWhiteSpace( xml, pos );

            // all done?
            if ( isHere( xml, pos, SUFFIX ) )
            {
                return new XMLProlog( map.get( VERSION ), map.get( ENCODING ), map.get( STANDALONE ) );
            }

            // find key and value
            String name = getAttrName( xml, pos );
            String value = name==null ? null : getAttrValue( xml, pos );
            if ( value==null )
            {
                return null;
            }
            map.put( name, value );
        }

        return null;
    }

    /**
     * Gets the attribute name from the input.
     *
     * @param xml The source xml
     * @param pos The wherabouts
     *
     * @return The name found, or null if not found
     */
    private static String getAttrName( String xml, ParsePosition pos )
    {
        for ( String attr: ATTRS )
        {
            if ( isHere( xml, pos, attr ) )
            {
                return attr;
            }
        }
        return null;
    }

    /**
     * Gets the attribute value from the input.
     *
     * @param xml The source xml
     * @param pos The wherabouts
     *
     * @return The value found, or null if not found
     */
    private static String getAttrValue( String xml, ParsePosition pos )
    {
        eatWhiteSpace( xml, pos );
        if ( !isHere( xml, pos, "=" ) )
        {
            return null;
        }
        eatWhiteSpace( xml, pos );

        int p = pos.getIndex();
        char marker = p<xml.length() ? xml.charAt( p ) : ' ';
        if ( marker!='\'' && marker!='"' )
        {
            return null;
        }
        int start = ++p;

        while( p<xml.length() && xml.charAt( p )!=marker )
        {
            p++;
        }
        if ( p<xml.length() )
        {
            pos.setIndex( p+1 ); // move past closing quote
        }
        return p<xml.length() ? xml.substring( start, p ) : null;
    }

    /**
     * Compares the input to see if the specified text is there, and then moves past it.
     *
     * @param xml The source xml
     * @param pos The wherabouts
     * @param text The text to compare.
     *
     * @return <code>true</code> if the text was found, <code>false</code> if not.
     */
    private static boolean isHere( String xml, ParsePosition pos, String text )
    {
        int p = pos.getIndex();
        boolean result = p+text.length()<=xml.length() && xml.regionMatches( p, text, 0, text.length() );
        if ( result )
        {
            move( pos, text.length() );
        }
        return result;
    }

    /**
     * Moves the position by the specified amount.
     *
     * @param pos The current position
     * @param delta The amount to move (can be positive or negative)
     */
    private static void move( ParsePosition pos, int delta )
    {
        pos.setIndex( pos.getIndex()+delta );
    }

    /**
     * Eats the whitespace.
     *
     * @param xml The source xml
     * @param pos The wherabouts
     * 
     */
    private static void eatWhiteSpace( String xml, ParsePosition pos )
    {
        int p;
        for ( p=pos.getIndex(); p<xml.length(); p++ )
        {
            if ( !Character.isWhitespace( xml.charAt( p ) ) )
            {
                break;
            }
        }
        pos.setIndex( p );
    }

    /**
     * Private constructor to limit exposure of this class.
     *
     * @param version
     * @param encoding
     * @param standalone
     */
    private XMLProlog( String version, String encoding, String standalone )
    {
        this.version = version;
        this.encoding = encoding;
        this.standalone = standalone;
    }

    /**
     * Retrieves the version.
     *
     * @return The version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Retrieves the encoding.
     *
     * @return The encoding
     */
    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Retrieves the standalone.
     *
     * @return The standalone
     */
    public String getStandalone()
    {
        return standalone;
    }

    /**
     * Returns the String representation of this XMLProlog object.
     *
     * @return The String representation of this XMLProlog object
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( PREFIX );
        append( buf, VERSION, version );
        append( buf, ENCODING, encoding );
        append( buf, STANDALONE, standalone );
        if ( buf.length()>PREFIX.length() )
        {
            buf.append( ' ' );
        }
        buf.append( SUFFIX );
        return buf.toString();
    }

    /**
     * Method to append name and value to the buffer.
     *
     * @param buf The buffer
     * @param name The name to append
     * @param value The value to append
     * 
     */
    private void append( StringBuilder buf, String name, String value )
    {
        if ( value!=null )
        {
            buf.append( ' ' ).append( name ).append( "=\"" ).append( value ).append( "\"" );
        }
    }
}
