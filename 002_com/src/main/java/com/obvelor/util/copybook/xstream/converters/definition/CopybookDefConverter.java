/*
 * Reads a copybook definition element into a CopybookDef tree and refuses to write one. unmarshal
 * takes the filename attribute and then only the first child element, which unmarshalItemDef turns
 * recursively into ItemDef nodes that each point at the root node as their owner.
 */
package com.obvelor.util.copybook.xstream.converters.definition;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.beans.definition.ItemDef;
import com.obvelor.util.module.ModuleITKOUtils;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;

/**
 * <code>CopybookDefConverter</code> is called to read a single copybook definition file.
 */
public class CopybookDefConverter implements Converter {
  @NonNls
  public static final String COPYBOOK_DEF_ROOT_ELEMENT = "copybook";
  @NonNls public static final String FILENAME_ATTR = "filename";

  public CopybookDefConverter() {
  }

  public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext marshallingContext) {
    // Any attempt to serialize a CopybookDef fails with a localized XStreamException.
    throw new XStreamException(ModuleITKOUtils.resources.get("util.copybook.CopybookDefConverter.EX_marshalling_unsupported"));
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext unmarshallingContext) {
    CopybookDef      copybookDef   = new CopybookDef();
    Iterator<String> attributes = reader.getAttributeNames();
    while (attributes.hasNext()) {
      String attrName = attributes.next();
      if (FILENAME_ATTR.equalsIgnoreCase(attrName)) {
        copybookDef.setFilename(reader.getAttribute(attrName));
      }
    }

    // Only the first child is read as the root item; any further siblings are left unread.
    if (reader.hasMoreChildren()) {
      reader.moveDown();
      copybookDef.setRootNode(unmarshalItemDef(reader, null));
      reader.moveUp();
    }

    return copybookDef;
  }

  public ItemDef unmarshalItemDef(HierarchicalStreamReader reader, ItemDef rootNode) {
    ItemDef itemDef = new ItemDef();
    // The root owns itself, and every descendant receives that same root, because the recursive
    // call passes the root rather than the immediate parent.
    itemDef.setCopybookOwner((rootNode == null) ? itemDef : rootNode);

    Iterator<String> attributes = reader.getAttributeNames();
    while (attributes.hasNext()) {
      String attrName = attributes.next();
      // Attributes are copied verbatim, with no name filtering or type conversion.
      itemDef.setAttribute(attrName, reader.getAttribute(attrName));
    }
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      // Children other than item elements are skipped, but moveUp still runs so the reader stays
      // balanced at the parent's depth.
      if ("item".equalsIgnoreCase(reader.getNodeName())) {
        itemDef.addChild(unmarshalItemDef(reader, (rootNode == null) ? itemDef : rootNode));
      }
      reader.moveUp();
    }
    return itemDef;
  }

  public boolean canConvert(Class aClass) {
    // Matches CopybookDef exactly, so this converter does not handle subclasses.
    return aClass.equals(CopybookDef.class);
  }
}
