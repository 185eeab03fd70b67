package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DeferredElementNSImpl;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * <p>
 *
 * This is intended to allow safe Java Object serialization of even `troublesome' Objects. It does this by xml
 * encoding them. Usage is: <code>
 *   SerialBox sb = new SerialBox( someObject );
 *   oos.writeObject( sb );
 * ...
 * Obj o = (Obj) ois.readObject();
 * </code>
 * <p>
 * Beware the limitations of using XStream. If your object doesn't simply serialize, it won't be revived on unmarshalling.
 * You will have to implement <code>SerialBoxAware</code> and some other tricks to ensure your object survives serialization.
 * <p>
 * You will definitly always have troubles with threads and objects that are part of particular VMs like Swing threads
 * or RMI interfaces.
 * <p>
 */

public class SerialBox<E> implements Serializable
{
  private byte[] compressedXML;
  private transient E object;

  private static final Logger LOGGER = Logger.getLogger("com.obvelor.util.SerialBox");

  /** The boxed object's class, written and read back through the SerialBoxConverter. */
  private Class boxedClass;

  private transient SerialBoxConverter sbc;

  public SerialBox(E object)
  {
    if (object != null) {
      this.object = object;
      XStream xstream = new XStream();

      sbc = new SerialBoxConverter(xstream.getMapper(), xstream.getReflectionProvider());

      AntipatternConverter roc = new AntipatternConverter(xstream.getMapper(), xstream.getReflectionProvider());

      boxedClass = object.getClass();

      // Register the support converters
      xstream.registerConverter(sbc, 10000);
      xstream.registerConverter(roc, 10000);
      xstream.registerConverter(new ElementConverter(), 10000);

      if (SerialBoxAware.class.isAssignableFrom(object.getClass())) ((SerialBoxAware) object).willBox(this);
      String xml = xstream.toXML(object);
      compressedXML = StrUtil.compressZlib(xml);
      if (LOGGER.isDebugEnabled()) LOGGER.debug("Got length: " + xml.length() + " compressed " + compressedXML.length);
    }
  }

  public E get()
  {
    return object;
  }

  Object readResolve() throws ObjectStreamException
  {
    if (compressedXML == null) return null;
    XStream xstream = new XStream();
    xstream.addPermission(AnyTypePermission.ANY);
    // register support converters
    xstream.registerConverter(new ElementConverter(), 10000);
    sbc = new SerialBoxConverter(xstream.getMapper(), xstream.getReflectionProvider());
    xstream.registerConverter(sbc, 10000);

    object = (E) xstream.fromXML(StrUtil.decompressZlib(compressedXML));
    if (SerialBoxAware.class.isAssignableFrom(object.getClass())) ((SerialBoxAware) object).didUnbox(this);
    if (LOGGER.isDebugEnabled()) LOGGER.debug("xml in transformed to " + object.toString());
    compressedXML = null;
    return get();
  }

  private class SerialBoxConverter extends ReflectionConverter
  {
    public void marshal(Object original, HierarchicalStreamWriter writer, MarshallingContext context)
    {
      doMarshal(original, writer, context);
    }

    public boolean canConvert(Class type)
    {
      return type == boxedClass;
    }

    public SerialBoxConverter(Mapper mapper, ReflectionProvider reflectionProvider)
    {
      super(mapper, reflectionProvider);
    }
  }

  private class AntipatternConverter extends ReflectionConverter
  {
    public boolean canConvert(Class type)
    {
      if (UnicastRemoteObject.class.isAssignableFrom(type)) {
        ConversionException ce = new ConversionException(ModuleITKOUtils.resources.get("autogen.util.SerialBox.AntipatternConverter.str.0", new Object[] { type }));
        LOGGER.error(ce.getMessage(), ce);
        throw ce;
      }
      if (LOGGER.isTraceEnabled()) LOGGER.trace("Asked canConvert " + type.getName());

      return false;
    }

    public AntipatternConverter(Mapper mapper, ReflectionProvider reflectionProvider)
    {
      super(mapper, reflectionProvider);
    }
  }

  public static class ElementConverter implements Converter
  {
    public static void registerConverter(XStream xstream)
    {
      xstream.registerConverter(new ElementConverter(), 10000);
    }

    public boolean canConvert(Class clazz)
    {
      return DeferredElementNSImpl.class.equals(clazz);
    }

    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
    {
      Element element = (Element) value;
      writer.startNode("element");
      try {
        writer.setValue(XMLUtils.toXML(element, false));
      } catch (IOException e) {
        throw new ConversionException(e);
      }

      writer.endNode();
      LOGGER.trace("marshalled an Element");
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
      reader.moveDown();
      Element element;
      try {
        element = XMLUtils.openXMLDocFromStrBuffer(reader.getValue()).getDocumentElement();
      } catch (IOException e) {
        throw new ConversionException(e);
      } catch (SAXException e) {
        throw new ConversionException(e);
      }
      reader.moveUp();
      LOGGER.trace("unmarshalled an Element");
      return element;
    }
  }

  private static final long serialVersionUID = -3286243940489223271L;
}
