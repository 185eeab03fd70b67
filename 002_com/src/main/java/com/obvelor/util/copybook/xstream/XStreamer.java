/*
 * Wraps a single XStream instance set up for the copybook beans. A lazily created singleton
 * restricts which types may be deserialized, maps the three root element names to their bean
 * classes and installs the converters that do the actual reading. fromXML delegates directly,
 * while toXML prepends an XML declaration naming UTF-8 because XStream does not emit one.
 */
package com.obvelor.util.copybook.xstream;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.EncodingUtils;
import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.beans.mapping.PayloadMappingDoc;
import com.obvelor.util.copybook.beans.payload.Payload;
import com.obvelor.util.copybook.xstream.converters.definition.CopybookDefConverter;
import com.obvelor.util.copybook.xstream.converters.mapping.MappingConverter;
import com.obvelor.util.copybook.xstream.converters.payload.PayloadConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * <code>XStreamer</code> is a singleton that serves as the binding layer between xml and the bean classes defined in
 * this system through xstream.  This class holds the xml encoding constant and the well-formed
 * xml generation method (since xstream doesn't write the xml declaration on its own).
 */
public class XStreamer {
  @NonNls
  public static final String CPYBK_XML_ENCODING = "UTF-8";

  private XStream xstream;

  /**
   * Synchronized so that concurrent first calls cannot build two instances; later calls return the
   * cached one.
   */
  public static synchronized XStreamer getInstance() {
    if (instance == null) {
      instance = new XStreamer();
    }
    return instance;
  }

  public static XStreamer instance;

  private XStreamer() {
    this.xstream = new XStream();
    // Permissions start by denying every type, then allow only nulls, primitives, String and
    // anything under the copybook beans package and its subpackages, since the double-star
    // wildcard crosses package dots.
    xstream.addPermission(NoTypePermission.NONE);
    xstream.addPermission(NullPermission.NULL);
    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
    xstream.allowTypes(new Class[]{String.class});
    xstream.allowTypesByWildcard(new String[]{"com.obvelor.util.copybook.beans.**"});

    // Each alias ties a root element name to a bean class, and the converter whose canConvert
    // accepts that class does the reading; for example, a payloads root goes through
    // MappingConverter into a PayloadMappingDoc.
    alias("payloads", PayloadMappingDoc.class);
    alias("copybook", CopybookDef.class);
    alias("copybook-payload", Payload.class);

    registerConverter(new MappingConverter());
    registerConverter(new CopybookDefConverter());
    registerConverter(new PayloadConverter());

  }

  public Object fromXML(String xml) {
    return xstream.fromXML(xml);
  }

  public String toXML(Object obj) {
    StringBuilder sb = new StringBuilder();

    sb.append("<?xml version=\"1.0\" encoding=\"" + CPYBK_XML_ENCODING + "\"?>");
    sb.append(System.getProperty("line.separator"));
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    // Encodes the XStream output as UTF-8 bytes so the decoded text matches the declared encoding;
    // if decoding by name fails, the fallback uses the platform default charset.
    Writer           writer       = new OutputStreamWriter(outputStream, EncodingUtils.safeCharsetValue(CPYBK_XML_ENCODING));
    xstream.toXML(obj, writer);

    try {
      sb.append(outputStream.toString(CPYBK_XML_ENCODING));
    } catch (UnsupportedEncodingException e) {
      sb.append(outputStream.toString());
    }

    return sb.toString();

  }

  protected void alias(String alias, Class target) {
    xstream.alias(alias, target);
  }

  protected void registerConverter(Converter converter) {
    xstream.registerConverter(converter);
  }
}
