package com.obvelor.util.copybook.xstream.converters.payload;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.obvelor.util.copybook.beans.payload.Copybook;
import com.obvelor.util.copybook.beans.payload.Item;
import com.obvelor.util.copybook.beans.payload.Payload;
import com.obvelor.util.copybook.beans.payload.Section;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

import java.util.Iterator;

/**
 * Payload unmarshaller.
 */
public class PayloadUnmarshaler
{
    /**
     * Unmarshalling subroutine.
     * This method represents generic algorithm of copy book deserialization.
     * Obviously it depends on payload structure e.g. it's length, nesting, graph structure.
     * @param reader data source reader
     * @return new payload
     */
    public static Payload unmarshalPayload(HierarchicalStreamReader reader)
    {
        Payload payload = new Payload();

        // Element names are compared ignoring case. Any child that is not one of the three
        // reserved tags is read as a section, so a section cannot use those names.
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            if (PayloadConverter.RAW_HEADER_TAG.equalsIgnoreCase(reader.getNodeName()))
            {
                payload.setRawHeader(reader.getValue());
            }
            else if (PayloadConverter.RAW_FOOTER_TAG.equalsIgnoreCase(reader.getNodeName()))
            {
                payload.setRawFooter(reader.getValue());
            }
            else if (PayloadConverter.UNKNOWN_PAYLOAD_ELEMENT.equalsIgnoreCase(reader.getNodeName()))
            {
                // This returns after moving back up out of this element, so no later siblings
                // are read.
                payload.setUnknown(true);
                payload.setBody(reader.getValue());

                // simply return
                reader.moveUp();
                return payload;
            }
            else
            {
                // unmarshalSection reads only the children of the current element, and the moveUp
                // below returns to the payload level.
                payload.addSection(unmarshalSection(reader));
            }

            // Every moveDown in this loop must be matched by this moveUp, or the following
            // hasMoreChildren checks the wrong level.
            reader.moveUp();
        }
        return payload;
    }

    /**
     * Section unmarshalling.
     * @param reader reader
     * @return section
     */
    private static Section unmarshalSection(HierarchicalStreamReader reader) {
        Section section = new Section();
        section.setName(reader.getNodeName());

        while (reader.hasMoreChildren())
        {
            reader.moveDown();

            Copybook copybook = unmarshalCopybook(reader);
            section.addCopybook(copybook);
            reader.moveUp();
        }
        return section;
    }

    /**
     * Copybook unmarshalling.
     * @param reader reader
     * @return copybook
     */
    private static Copybook unmarshalCopybook(HierarchicalStreamReader reader)
    {
        Copybook copybook = new Copybook();
        copybook.setName(reader.getNodeName());

        while (reader.hasMoreChildren())
        {
            reader.moveDown();

            copybook.addChild(unmarshalItem(reader, copybook));
            reader.moveUp();
        }
        return copybook;
    }

    /**
     * Item unmarshalling (recursive).
     * Recurses for grouping items.
     * @param reader reader
     * @param copybookOwner copybook owner. This argument is being propagated over the whole nested graph.
     * @return new item
     */
    private static Item unmarshalItem(HierarchicalStreamReader reader, Copybook copybookOwner) {
        Item item = new Item();
        // Every nested item gets the top-level copybook as its owner, not its parent item.
        item.setCopybookOwner(copybookOwner);

        Iterator<String> attributes = reader.getAttributeNames();
        while (attributes.hasNext())
        {
            String attrName = attributes.next();
            if (PayloadConverter.BINARY_ATTR.equalsIgnoreCase(attrName))
            {
                // parseBoolean gives true only for "true" in any case; any other text gives false.
                item.setBinary(Boolean.parseBoolean(reader.getAttribute(attrName)));
            } else if (PayloadConverter.LEFT_PAD_ATTR.equalsIgnoreCase(attrName)) {
                // A missing or non-numeric left pad becomes 0 instead of failing. For example,
                // "abc" and "" both give 0.
                String val = Strings.nullToEmpty(reader.getAttribute(attrName));
                Integer padLength = Ints.tryParse(val);
                item.setLeftPadLength(padLength == null ? 0 : padLength);
            } else if (PayloadConverter.ORIGIN_LENGTH_ATTR.equalsIgnoreCase(attrName)) {
                // The origin length is parsed strictly, so non-numeric text throws
                // NumberFormatException and stops unmarshalling.
                item.setOriginLength(Integer.parseInt(reader.getAttribute(attrName)));
            }
        }

        item.setName(reader.getNodeName());

        // An element with children becomes a grouping; otherwise its text becomes the value. A
        // grouping written with no children is therefore read back as a leaf with empty text.
        if (reader.hasMoreChildren())
        {
            while (reader.hasMoreChildren())
            {
                reader.moveDown();

                item.addChild(unmarshalItem(reader, copybookOwner));
                reader.moveUp();
            }
        }
        else
        {
            item.setValue(reader.getValue());
        }
        return item;
    }
}
