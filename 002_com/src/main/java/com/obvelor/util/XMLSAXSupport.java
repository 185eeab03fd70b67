/*
 * Runs a Xerces SAX parse over an input stream and answers questions about the element tree
 * without building it in memory. SAXWithContext keeps a stack of open elements, and SAXCounter
 * builds on it to count start tags whose qualified name equals a given name, optionally ignoring
 * elements below a maximum depth. It can also abort the parse early by throwing StopProcessing.
 * countTags and containsTag each build a fresh counter and hand it to doParse. doParse configures
 * the parser, swallows only StopProcessing, and lets every other SAXException or IOException reach
 * the caller.
 */
package com.obvelor.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Allows you to discovere certain things about a given piece of XML without having to traverse an entire document.
 *
 */
public class XMLSAXSupport {

/**
 * Shared by every adapter instance; the base startElement and endElement log each element at debug
 * level.
 */
private static Log cat = LogFactory.getLog( "com.obvelor.util.XMLSAXSupport");

    // ===============================================================
    // StopProcessing

    public static class StopProcessing
        extends SAXException
    {
        /**
         * Thrown from a handler callback to unwind out of the parser; doParse catches exactly this
         * subclass, so an early stop ends the parse quietly while other SAXExceptions still
         * propagate.
         */
        public StopProcessing()
        {
            super( "" );
        }
    }

    // ===============================================================
    // SAXAdapter

    public static class SAXAdapter
        implements ContentHandler,
                   ErrorHandler
    {

        public void setDocumentLocator( Locator locator )
        {
        }

        public void startDocument()
            throws SAXException
        {
        }

        public void endDocument()
            throws SAXException
        {
        }

        public void startPrefixMapping( String prefix, String uri )
            throws SAXException
        {
        }

        public void endPrefixMapping( String prefix )
            throws SAXException
        {
        }

        /**
         * Only logs; SAXWithContext overrides this without calling super, so its subclasses
         * produce no per-element debug output.
         */
        public void startElement( String namespaceURI,
                                  String localName,
                                  String qName,
                                  Attributes atts )
            throws SAXException
        {
            cat.debug( "Got startElement: "+localName );
        }

        public void endElement( String namespaceURI,
                                String localName,
                                String qName )
            throws SAXException
        {
            cat.debug( "Got endElement: "+localName );
        }

        public void characters( char[] ch, int start, int length )
            throws SAXException
        {
        }

        public void ignorableWhitespace( char[] ch, int start, int length )
            throws SAXException
        {
        }

        public void processingInstruction( String target, String data )
            throws SAXException
        {
        }

        public void skippedEntity( String name )
            throws SAXException
        {
        }

        /**
         * stop sax processing
         * @throws SAXException SAXException
         */
        public void stopProcessing()
            throws SAXException
        {
            // Never returns normally, so any statement after a call to stopProcessing in a handler
            // is not reached.
            throw new StopProcessing();
        }

        // ===========================================================
        // ErrorHandler

        /**
         * receive notification of a warning
         * @param exception The warning information
         * @throws SAXException SAXException
         */
        public void warning( SAXParseException exception )
            throws SAXException
        {
            // None of the three error callbacks rethrows, so warnings and recoverable errors are
            // only logged and do not abort the parse.
            cat.info( exception.toString(), exception );
        }

        /**
         * receive notification of a recoverable error
         * @param exception The error information
         * @throws SAXException SAXException
         */
        public void error( SAXParseException exception )
            throws SAXException
        {
            cat.warn( exception.toString(), exception );
        }

        /**
         * report a fatal XML parsing error
         * @param exception The error information
         * @throws SAXException SAXException
         */
        public void fatalError( SAXParseException exception )
            throws SAXException
        {
            cat.error( exception.toString(), exception );
        }

    }

    // ===============================================================
    // ElementContext

    private static class ElementContext
    {

        /**
         * Stays null when the four-argument constructor is used, which is the only one
         * SAXWithContext calls.
         */
        ElementContext parent = null;
        String ns;
        String lname;
        String qname;
        Attributes atts;
        private List children = null;

        ElementContext( String ns, String lname, String qname, Attributes atts )
        {
            // Names pass through StrUtil.safeString before being stored, and hasParentNamed later
            // calls equals on the stored qname.
            this.ns = StrUtil.safeString( ns );
            this.lname = StrUtil.safeString( lname );
            this.qname = StrUtil.safeString( qname );
            this.atts = atts;
        }

        ElementContext( ElementContext parent, String ns, String lname, String qname, Attributes atts )
        {
            this.parent = parent;
            this.ns = StrUtil.safeString( ns );
            this.lname = StrUtil.safeString( lname );
            this.qname = StrUtil.safeString( qname );
            this.atts = atts;
        }

        /**
         * Creates the list lazily on the first call and returns that same list on later calls;
         * callers add to it directly.
         */
        List getChildren( )
        {
            if ( children != null )
            {
                return children;
            }
            children = new ArrayList( );
            return children;
        }
    }

    // ===============================================================
    // SAXWithContext

    private static class SAXWithContext
        extends SAXAdapter
    {

        /**
         * Holds one ElementContext per currently open element, pushed in startElement and popped
         * in endElement. Its size is therefore the nesting depth of the element being processed,
         * with the root at 1.
         */
        Stack context = new Stack( );

        @Override
        public void startElement( String namespaceURI,
                                  String localName,
                                  String qName,
                                  Attributes atts )
            throws SAXException
        {
            ElementContext ec = new ElementContext( namespaceURI, localName, qName, atts );
            context.push( ec );
        }

        @Override
        public void endElement( String namespaceURI,
                                String localName,
                                String qName )
            throws SAXException
        {
            context.pop( );
        }

        protected int getDepth( )
        {
            return context.size( );
        }

        /**
         * Scans from the innermost open element out to the root. Once startElement has pushed the
         * current element, a call from there also matches that element's own qName.
         */
        protected boolean hasParentNamed( String qname )
        {
            for ( int p=context.size( )-1; p>=0; p-- )
            {
                ElementContext ec = (ElementContext)context.elementAt( p );
                if ( ec.qname.equals( qname ) )
                {
                    return true;
                }
            }
            return false;
        }
    }

    // ===============================================================
    // SAXCounter

    private static class SAXCounter
        extends SAXWithContext
    {

        private String tagName = "";
        private int count = 0;
        private int maxDepth;
        private int stopAt;

        public SAXCounter( String tagName, int maxDepth, int stopAt )
        {
            super( );
            this.tagName = tagName;
            this.maxDepth = maxDepth;
            this.stopAt = stopAt;
        }

        @Override
        public void startElement( String namespaceURI,
                                  String localName,
                                  String qName,
                                  Attributes atts )
            throws SAXException
        {
            // The push must happen before the depth check, even for elements that are then
            // skipped; otherwise getDepth and the pops in endElement would drift.
            super.startElement( namespaceURI, localName, qName, atts );
            // A maxDepth of -1 disables the limit. For example, with maxDepth 1 the root is at
            // depth 1 and is considered, while its children are at depth 2 and are skipped.
            if ( maxDepth>-1 && getDepth( )>maxDepth )
            {
                return;
            }
            // Matches on the qualified name. When namespaces are enabled, a prefixed element such
            // as a:item is not counted for tagName item.
            if ( qName!=null && qName.equals( tagName ) )
            {
                count++;
            }
            // Checked after every considered element, whether or not it matched. A stopAt of -1
            // never stops, and with stopAt 1 the parse aborts right after the first match.
            if ( stopAt>-1 && count>=stopAt )
            {
                stopProcessing( );
            }
        }

        public int getCount( )
        {
            return count;
        }
    }

    // ===============================================================
    // main methods

    private boolean validationOn;
    private boolean namespacesOn;
    private boolean validateSchemaOn;

    public XMLSAXSupport( )
    {
        this( false, false, false );
    }

    public XMLSAXSupport( boolean validationOn, boolean namespacesOn, boolean validateSchemaOn )
    {
        this.validationOn = validationOn;
        this.namespacesOn = namespacesOn;
        this.validateSchemaOn = validateSchemaOn;
    }

    // ===============================================================
    // countTags

    /**
     * count SAX tags
     * @param docStream InputStream of the xml
     * @param tagName The element name to count
     * @return The number of that tag found
     * @throws IOException When there is an exception reading the doc stream
     * @throws SAXException When there is an exception during SAX
     */
    public int countTags( InputStream docStream, String tagName )
        throws IOException, SAXException
    {
        // Passing -1 for both limits counts matches at every depth and reads the whole document.
        XMLSAXSupport.SAXCounter callback = new XMLSAXSupport.SAXCounter( tagName, -1, -1 );
        doParse( docStream, callback );
        return callback.getCount( );
    }

    // ===============================================================
    // containsTag

    /**
     * Used to see if a certain tag name exists in the doc stream
     * @param docStream The InputStream
     * @param tagName The element name to look for
     * @param maxDepth The maximum depth to go (use 1 for just root elements).
     * @return true if the tag was found
     * @throws IOException When there is an exception reading the doc stream
     * @throws SAXException When there is an exception during SAX
     */    
    public boolean containsTag( InputStream docStream, String tagName, int maxDepth )
        throws IOException, SAXException
    {
        // stopAt 1 makes parsing end at the first match. For instance, with maxDepth 2 a match at
        // depth 3 is ignored and the parse continues to the end, returning false if nothing
        // shallower matches.
        XMLSAXSupport.SAXCounter callback = new XMLSAXSupport.SAXCounter( tagName, maxDepth, 1 );
        doParse( docStream, callback );
        return (callback.getCount( )>0);
    }

    // ===============================================================
    // doParse

    public void doParse( InputStream is, XMLSAXSupport.SAXAdapter callback )
        throws IOException, SAXException
    {
        // parse
        SAXParser parser = new SAXParser( );
        // The same callback object receives both content events and error reports.
        parser.setContentHandler( callback );
        parser.setErrorHandler( callback );
        try
        {
            // do not load external DTDs and limit entity expansion
            parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            // All settings share one try block, so if one of them throws, the remaining ones are
            // skipped. The failure is only logged at debug level, and the parse still runs with
            // the settings applied so far.
            parser.setProperty( "http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager( ) );
            parser.setFeature( "http://xml.org/sax/features/validation", validationOn );
            parser.setFeature( "http://xml.org/sax/features/namespaces", namespacesOn );
            parser.setFeature( "http://apache.org/xml/features/validation/schema", validateSchemaOn );
            // do not resolve external entities
            parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        }
        catch ( Exception ex )
        {
            cat.debug( "SAX Exception: "+ex.toString( ), ex );
        }
        InputSource source = new InputSource( is );
        // Gives the source a fixed system identifier instead of one derived from the stream.
        source.setSystemId( "iTKO" );
        try
        {
            // A StopProcessing thrown by the callback ends the parse here; the results collected
            // so far remain in the callback for the caller to read.
            parser.parse( source );
        }
        catch ( XMLSAXSupport.StopProcessing sp )
        {
            cat.debug( "We were told to stop processing" );
            // ok, ignore
        }
    }
}
