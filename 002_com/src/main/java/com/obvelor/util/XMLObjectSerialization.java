package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Some utility methods to convert an object to XML and back.  This allows a generic more flexible way to represent
 * objects and their content. Uses XStream.
 */

public class XMLObjectSerialization {
	
private static Category log = Category.getInstance("com.obvelor.util.XMLObjectSerialization");

    private static HashMap aliases = new HashMap();

    @NonNls
    private static String[] defaultOmitClasses = {
        "java.lang.Thread",
        "java.io.File",
        "java.net.Socket",
        "java.net.ServerSocket",
        "java.lang.Process",
        "java.rmi.server.UnicastRemoteObject" };

    @NonNls
    public static String TOXML_MODE_NO_REFERENCES = "NOREFERENCES";

    @NonNls
    public static String TOXML_MODE_XPATH_REFERENCES = "XPATHREFERENCES";

    /**
     * Returns the shared XStream instance, lazily created by the holder class and rebuilt after the aliases change.
     * The 'lisa.toxml.serialize.mode' property is read when the instance is built.
     */
    private static synchronized XStream getStreamer()
    {
        if ( XStreamInitializationOnDemandHolder.xstream == null )
        {
            XStreamInitializationOnDemandHolder.xstream = XStreamInitializationOnDemandHolder.createStreamer();
        }
        return XStreamInitializationOnDemandHolder.xstream;
    }

    private static synchronized XStream newStreamer( int mode )
    {
        XStream streamer = XStreamInitializationOnDemandHolder.createStreamer();
        streamer.setMode( mode );
        return streamer;
    }

    /**
     * Lazy initialization holder for the XStream instance.
     */
    private static class XStreamInitializationOnDemandHolder
    {
        private static XStream xstream;
        static
        {
            xstream = createStreamer();
        }

        private static XStream createStreamer()
        {
            String mode = System.getProperty( "lisa.toxml.serialize.mode",
                    XMLObjectSerialization.TOXML_MODE_NO_REFERENCES ); 
            XStream streamer = new XStream();
            streamer.addPermission( AnyTypePermission.ANY );
            
            if ( mode.equalsIgnoreCase( XMLObjectSerialization.TOXML_MODE_NO_REFERENCES ) )
            {
                streamer.setMode( XStream.NO_REFERENCES );
            }
            else
            {
                streamer.setMode( XStream.XPATH_RELATIVE_REFERENCES );
            }
            
            // register the nice class names
            for ( Iterator i = XMLObjectSerialization.aliases.keySet().iterator(); i.hasNext();
                  )
            {
                String key = (String)i.next();
                Class cls = (Class)XMLObjectSerialization.aliases.get( key );
                streamer.alias( key, cls );
            }
            
            // classes whose instances are left out of the XML
            Set<String> omitClasses = new HashSet<String>();
            omitClasses.addAll( Arrays.asList( defaultOmitClasses ) );
            String additionalOmitClasses = System.getProperty( "lisa.toxml.serialize.omit.classes" );
            if ( additionalOmitClasses != null )
            {
                for ( String omitClass : additionalOmitClasses.split( "," ) )
                {
                    omitClasses.add( omitClass.trim() );
                }
            }
            streamer.registerConverter( new IgnoreConverter( omitClasses ) );
            return streamer;
        }
    }

    /**
     * Sets a nice class name to use for XML elements.
     *
     * @param niceName The nice name, for example "vector"
     * @param cls The Class of the Object, for example Vector.class
     */
    public static synchronized void setNiceClassName( String niceName, Class cls )
    {
        aliases.put( niceName, cls );
    	XStreamInitializationOnDemandHolder.xstream = null; //this will force a refresh the xstream instance
    }

    /**
     * Removes a nice class name previously set for XML elements.
     *
     * @param niceName The nice name to remove
     */
    public static synchronized void removeNiceClassName( String niceName )
    {
        aliases.remove( niceName );
        XStreamInitializationOnDemandHolder.xstream = null; //this will force a refresh the xstream instance
    }

    /**
     * Converts an object to XML.
     *
     * @param o The object to convert
     *
     * @return The XML representation of the object
     */
    public static String safeObjectToXML( Object o )
    {
        try {
            XStream xstream = getStreamer();
            String xml = null;
            
            try
            {
                xml = xstream.toXML( o );
            }
            catch ( TreeMarshaller.CircularReferenceException e )
            {
                if(log.isDebugEnabled()){
                	log.debug("LISA got circular refences so we changed to XPATH_RELATIVE_REFERENCES mode to serialize to XML for this instance.");	
                }
                xml = newStreamer( XStream.XPATH_RELATIVE_REFERENCES ).toXML( o );
            }
            
            return xml;
        } catch (Throwable tw ) {
            if ( o != null )
            {
                log.debug("Could not build XML representation of the object " + o.getClass().getName(), tw);
            }
            return "";
        }
    }

    /**
     * Converts an object to XML try hard not to fail, that is try over and over again to serialize the object.
     *
     * @param o The object to convert
     * @param timesToTry The number of attempts to try before failing
     *
     * @return The XML representation of the object
     *
     * @throws Throwable if the XStreams throws a non-recoverable error.
     */
    public static String objectToXMLTryHard( Object o, int timesToTry )
        throws Throwable
    {
        try
        {
            XStream xstream = getStreamer();
            return xstream.toXML( o );
        }
        catch ( Throwable tw )
        {
            if (timesToTry == 0)
            {
                throw tw;
            }
            
            //  Take a little break before trying again
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException iex)
            {
                Thread.currentThread().interrupt();
                throw tw;
            }
            timesToTry--;
            return objectToXMLTryHard(o, timesToTry);   //recursive call let itself try again
        }
    }

    /**
     * Converts an XML representation of an object to a Java Object.
     *
     * @param xml The XML to convert
     *
     * @return The Java Object when it is successfully converted, or null if the XML is empty.
     */
    public static Object xmlToObject( String xml )
    {
        if ( StrUtil.isEmpty( xml ) )
        {
            return null;
        }

        XStream xstream = getStreamer();

        Object o = null;
        try {
            o = xstream.fromXML( xml );
        } catch ( Exception e ) {
            String mode = System.getProperty( "lisa.toxml.serialize.mode",
                    XMLObjectSerialization.TOXML_MODE_NO_REFERENCES );

            if ( mode.equalsIgnoreCase( XMLObjectSerialization.TOXML_MODE_NO_REFERENCES ) )
            {
                xstream = newStreamer( XStream.XPATH_RELATIVE_REFERENCES );
            }
            else
            {
                xstream = newStreamer( XStream.NO_REFERENCES );
            }
            o = xstream.fromXML( xml );
            if(log.isDebugEnabled()){
            	log.debug("Exception while deserializing from XML to object so we attempted a mode change and tried again.");
            }
        }

        return o;
    }

    private static class IgnoreConverter
        implements Converter
    {
        private Set<String> ignoreClasses;

        public IgnoreConverter( Set<String> ignoreClasses )
        {
            this.ignoreClasses = ignoreClasses;
        }

        public void marshal( Object object, HierarchicalStreamWriter hierarchicalStreamWriter,
                             MarshallingContext marshallingContext )
        {
        }

        public Object unmarshal( HierarchicalStreamReader hierarchicalStreamReader,
                                 UnmarshallingContext unmarshallingContext )
        {
            return null;
        }

        public boolean canConvert( Class aClass )
        {
            while ( aClass != null )
            {
                if ( ignoreClasses.contains( aClass.getName() ) )
                {
                    return true;
                }
                aClass = aClass.getSuperclass();
            }
            return false;
        }
    }
}
