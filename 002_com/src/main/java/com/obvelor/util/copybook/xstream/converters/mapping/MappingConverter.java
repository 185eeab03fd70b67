/*
 * Reads a mapping document into a PayloadMappingDoc and throws on any attempt to write one. Each
 * child of the root must be a payload element. unmarshalPayload reads its attributes and key,
 * collects section elements through unmarshalSection, which gathers copybook elements through
 * unmarshalCopybook, and finally rejects the payload unless name, type and key are all present.
 * Attribute names in the main loops match ignoring case, while the exact-name lookups in
 * unmarshalExtraKeyInfo and unmarshalSection are case-sensitive.
 */
package com.obvelor.util.copybook.xstream.converters.mapping;

import com.google.common.base.Strings;
import com.google.common.collect.Iterators;
import com.google.common.primitives.Ints;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.StrUtil;
import com.obvelor.util.copybook.beans.mapping.CopybookMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping.MatchType;
import com.obvelor.util.copybook.beans.mapping.PayloadMappingDoc;
import com.obvelor.util.copybook.beans.mapping.SectionMapping;
import com.obvelor.util.module.ModuleITKOUtils;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;

/**
 * <code>MappingConverter</code> is called to read one or more mapping files.
 */
public class MappingConverter implements Converter {
  /**
   * These are the element and attribute names recognized in mapping files; lookups ignore case
   * except where an exact match is done through Iterators.contains.
   */
  @NonNls public static final String MAPPING_FILE_ROOT_ELEMENT = "payloads";
  @NonNls public static final String NAME_ATTR                 = "name";
  @NonNls public static final String KEY_ATTR                  = "key";
  @NonNls public static final String KEY_START_ATTR            = "keyStart";
  @NonNls public static final String KEY_END_ATTR              = "keyEnd";
  @NonNls public static final String VALUE_ATTR                = "value";
  @NonNls public static final String MATCH_TYPE_KEY_ATTR       = "matchType";
  @NonNls public static final String ORDER_ATTR                = "order";
  @NonNls public static final String PAYLOAD_TYPE_ATTR         = "type";
  @NonNls public static final String LENGTH_FIELD_ATTR         = "length-field";
  @NonNls public static final String HEADER_BYTES_ATTR         = "headerBytes";
  @NonNls public static final String FOOTER_BYTES_ATTR         = "footerBytes";
  @NonNls public static final String SAVE_HEADER_FOOTER_ATTR   = "saveHeaderFooter";
  @NonNls public static final String DEFINES_RESPONSE_ATTR     = "definesResponse";
  @NonNls public static final String MAX_ATTR                  = "max";
  @NonNls public static final String REQUEST_PAYLOAD_TYPE      = "request";
  @NonNls public static final String RESPONSE_PAYLOAD_TYPE     = "response";
  @NonNls public static final String PAYLOAD_TAG               = "payload";
  @NonNls public static final String KEY_TAG                   = "key";
  @NonNls public static final String SECTION_TAG               = "section";
  @NonNls public static final String COPYBOOK_TAG              = "copybook";


  public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
    throw new XStreamException(ModuleITKOUtils.resources.get("util.copybook.MappingConverter.EX_marshalling_unsupported"));
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    PayloadMappingDoc mappingDoc = new PayloadMappingDoc();

    // Each root child becomes one PayloadMapping in document order, and a non-payload child aborts
    // the whole read.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      mappingDoc.getPayloadMappings().add(unmarshalPayload(reader));
      reader.moveUp();
    }
    return mappingDoc;
  }

  private PayloadMapping unmarshalPayload(HierarchicalStreamReader reader) {
    PayloadMapping payloadDef = new PayloadMapping();

    if (!PAYLOAD_TAG.equalsIgnoreCase(reader.getNodeName())) {
      throw new XStreamException(
          ModuleITKOUtils.resources.get("util.copybook.MappingConverter.EX_unrecognized_tag", reader.getNodeName(), PAYLOAD_TAG));
    }

    // Kept separately because the bean records only a boolean, and the final check needs to know
    // whether a type attribute was given at all.
    String type = null;

    Iterator<String> attrIterator = reader.getAttributeNames();

    while (attrIterator.hasNext()) {
      String attrName = attrIterator.next();

      if (NAME_ATTR.equalsIgnoreCase(attrName)) {
        payloadDef.setName(reader.getAttribute(attrName));
      } else if (PAYLOAD_TYPE_ATTR.equalsIgnoreCase(attrName)) {
        type = reader.getAttribute(attrName);
        // Any value other than request or response, compared ignoring case, fails the read; for
        // example, type="reply" throws.
        if (REQUEST_PAYLOAD_TYPE.equalsIgnoreCase(type)) {
          payloadDef.setIsResponse(false);
        } else if (RESPONSE_PAYLOAD_TYPE.equalsIgnoreCase(type)) {
          payloadDef.setIsResponse(true);
        } else {
          throw new XStreamException(ModuleITKOUtils.resources.get("util.copybook.MappingConverter.EX_bad_type_attr",
                                                                   REQUEST_PAYLOAD_TYPE,
                                                                   RESPONSE_PAYLOAD_TYPE));
        }
      } else if (HEADER_BYTES_ATTR.equalsIgnoreCase(attrName)) {
        // Parsed strictly, so a non-numeric byte count throws NumberFormatException rather than
        // defaulting.
        payloadDef.setHeaderLength(Integer.parseInt(reader.getAttribute(attrName)));
      } else if (FOOTER_BYTES_ATTR.equalsIgnoreCase(attrName)) {
        payloadDef.setFooterLength(Integer.parseInt(reader.getAttribute(attrName)));
      } else if (SAVE_HEADER_FOOTER_ATTR.equalsIgnoreCase(attrName)) {
        // Only the text true, ignoring case, yields true; any other value, including yes or 1,
        // gives false.
        payloadDef.setSaveHeaderFooter(Boolean.parseBoolean(reader.getAttribute(attrName)));
      } else if (DEFINES_RESPONSE_ATTR.equalsIgnoreCase(attrName)) {
        payloadDef.setDefinesResponse(Boolean.parseBoolean(reader.getAttribute(attrName)));
      } else if (KEY_ATTR.equalsIgnoreCase(attrName)) {
        payloadDef.setKey(reader.getAttribute(attrName));
        // Match type, value and key positions may sit on the payload element itself when the key
        // is given as an attribute.
        unmarshalExtraKeyInfo(payloadDef, reader);
      }
    }

    // Children are processed after all attributes, so a key element's text replaces any key
    // attribute; elements other than section and key are ignored.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      if (SECTION_TAG.equalsIgnoreCase(reader.getNodeName())) {
        SectionMapping sectionDef = unmarshalSection(reader);
        payloadDef.getSectionMappings().add(sectionDef);
      } else if (KEY_TAG.equalsIgnoreCase(reader.getNodeName())) {
        // The key element's own attributes supply the match type, value and positions before its
        // text becomes the key.
        unmarshalExtraKeyInfo(payloadDef, reader);
        payloadDef.setKey(reader.getValue());
      }

      reader.moveUp();
    }

    // Validation runs only after the children are read, so a key supplied solely as a child
    // element satisfies the check.
    if (StrUtil.isEmpty(payloadDef.getName()) || StrUtil.isEmpty(type) || StrUtil.isEmpty(payloadDef.getKey())) {
      throw new XStreamException(ModuleITKOUtils.resources.get("util.copybook.MappingConverter.EX_req_attr_missing"));
    }

    return payloadDef;
  }

  private void unmarshalExtraKeyInfo(PayloadMapping payloadDef, HierarchicalStreamReader reader) {
    // Each check fetches a fresh attribute-name iterator because Iterators.contains advances the
    // one it is given.
    if (Iterators.contains(reader.getAttributeNames(), MATCH_TYPE_KEY_ATTR)) {
      final String value = reader.getAttribute(MATCH_TYPE_KEY_ATTR);
      // A present but empty matchType falls back to PAYLOAD; an absent one leaves the current
      // match type as it was.
      MatchType     matchType = StrUtil.isEmpty(value) ? MatchType.PAYLOAD : MatchType.forValue(value);
      payloadDef.setMatchType(matchType);
    }

    if (Iterators.contains(reader.getAttributeNames(), VALUE_ATTR)) {
      payloadDef.setValue(reader.getAttribute(VALUE_ATTR));
    }

    // Match type ALL needs a non-empty value, whether that value came from this element or was set
    // earlier on the same mapping.
    if (payloadDef.getMatchType() == MatchType.ALL && StrUtil.isEmpty(payloadDef.getValue())) {
      throw new XStreamException(ModuleITKOUtils.resources.get("util.copybook.MappingConverter.EX_missing_value_attr",
                                                               MATCH_TYPE_KEY_ATTR,
                                                               MatchType.ALL.getValue()));
    }

    // key positions in the file are 1-based, stored 0-based
    if (Iterators.contains(reader.getAttributeNames(), KEY_START_ATTR)) {
      // For example, keyStart="5" and keyEnd="8" are stored as 4 and 7; a non-numeric value throws
      // NumberFormatException.
      payloadDef.setKeyStart(Integer.parseInt(reader.getAttribute(KEY_START_ATTR)) - 1);

      // keyEnd is read only when keyStart is present; on its own it is ignored.
      if (Iterators.contains(reader.getAttributeNames(), KEY_END_ATTR)) {
        payloadDef.setKeyEnd(Integer.parseInt(reader.getAttribute(KEY_END_ATTR)) - 1);
      }
    }
  }

  private SectionMapping unmarshalSection(HierarchicalStreamReader reader) {
    SectionMapping sectionMapping = new SectionMapping();

    // The name attribute is matched with exact case here, so Name or NAME counts as missing and
    // fails the section.
    if (Iterators.contains(reader.getAttributeNames(), NAME_ATTR)) {
      sectionMapping.setName(reader.getAttribute(NAME_ATTR));
    }

    if (StrUtil.isEmpty(sectionMapping.getName())) {
      throw new XStreamException(ModuleITKOUtils.resources.get("util.copybook.MappingConverter.EX_missing_name_attr"));
    }

    while (reader.hasMoreChildren()) {
      reader.moveDown();
      // Copybook children are kept in document order; other child elements are skipped.
      if (COPYBOOK_TAG.equalsIgnoreCase(reader.getNodeName())) {
        CopybookMapping copybookMapping = unmarshalCopybook(reader);
        sectionMapping.getCopybooks().add(copybookMapping);
      }

      reader.moveUp();
    }

    // Runs once, after every copybook of the section has been added.
    sectionMapping.organizeCopybookGroups();

    return sectionMapping;
  }

  private CopybookMapping unmarshalCopybook(HierarchicalStreamReader reader) {
    CopybookMapping copybookMapping = new CopybookMapping();

    Iterator<String> attrIterator = reader.getAttributeNames();

    while (attrIterator.hasNext()) {
      String attrName = attrIterator.next();

      if (KEY_ATTR.equalsIgnoreCase(attrName)) {
        // Passed through nullToEmpty so the key is never stored as null.
        copybookMapping.setKey(Strings.nullToEmpty(reader.getAttribute(attrName)));
      } else if (ORDER_ATTR.equalsIgnoreCase(attrName)) {
        final String  val = Strings.nullToEmpty(reader.getAttribute(attrName));
        // Parsed leniently: tryParse returns null for empty, non-numeric or out-of-range text,
        // which becomes 0; for example, order="3" gives 3 but order="x" gives 0.
        final Integer i   = Ints.tryParse(val);
        copybookMapping.setOrder(i == null ? 0 : i);
      } else if (MAX_ATTR.equalsIgnoreCase(attrName)) {
        final String  val = Strings.nullToEmpty(reader.getAttribute(attrName));
        final Integer i   = Ints.tryParse(val);
        // Uses the same lenient parsing as order, so an unparseable max is stored as 0.
        copybookMapping.setMaxTimes(i == null ? 0 : i);
      } else if (NAME_ATTR.equalsIgnoreCase(attrName)) {
        copybookMapping.setName(reader.getAttribute(attrName));
      } else if (LENGTH_FIELD_ATTR.equalsIgnoreCase(attrName)) {
        copybookMapping.setLengthField(reader.getAttribute(attrName));
      }
    }

    // The element's text content, not an attribute, names the copybook file.
    copybookMapping.setFile(reader.getValue());

    return copybookMapping;
  }


  public boolean canConvert(Class aClass) {
    // Matches PayloadMappingDoc exactly, the class aliased to the payloads root.
    return aClass.equals(PayloadMappingDoc.class);
  }
}
