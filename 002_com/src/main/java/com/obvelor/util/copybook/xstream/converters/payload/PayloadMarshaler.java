package com.obvelor.util.copybook.xstream.converters.payload;

import com.google.common.base.Strings;
import com.obvelor.util.copybook.beans.payload.Copybook;
import com.obvelor.util.copybook.beans.payload.Item;
import com.obvelor.util.copybook.beans.payload.Payload;
import com.obvelor.util.copybook.beans.payload.Section;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Payload marshaller.
 * All the marshalling concentrated here.
 */
public class PayloadMarshaler
{
    /**
     * Creates XML representation for the given {@link Payload}
     * And writes it to a {@link HierarchicalStreamWriter}.
     * Each of the buffers can be in either <b>Raw</b> or <b>Parsed</b> state.
     * All the cases are being concerned and corresponding XML is produced for every of them.
     * @param payload - the payload
     * @param writer - the writer
     */
    public static void marshalPayload(Payload payload, HierarchicalStreamWriter writer)
    {
        // An unknown payload becomes a single element holding the raw body, with no header, footer
        // or sections. The unmarshaler stops reading as soon as it meets this element.
        if (payload.isUnknown())
        {
            writer.startNode(PayloadConverter.UNKNOWN_PAYLOAD_ELEMENT);
            writer.setValue(payload.getBody());
            writer.endNode();
            return;
        }

        // The header is written before every section and the footer after them, and the
        // unmarshaler keeps that order. A null header is written as empty text, so the element is
        // still emitted.
        if (payload.hasHeaderFooter())
        {
            writer.startNode(PayloadConverter.RAW_HEADER_TAG);
            writer.setValue(Strings.nullToEmpty(payload.getRawHeader()));
            writer.endNode();
        }

        for(Section section : payload.getSections()) {
            marshalSection(section, writer);
        }

        if (payload.hasHeaderFooter())
        {
            writer.startNode(PayloadConverter.RAW_FOOTER_TAG);
            writer.setValue(Strings.nullToEmpty(payload.getRawFooter()));
            writer.endNode();
        }
    }

    /**
     * Marshall section.
     * @param section section to marshall
     * @param writer writer
     */
    private static void marshalSection(Section section, HierarchicalStreamWriter writer) {
        // Section, copybook and item names become element names as they are, so they must be valid
        // XML names.
        writer.startNode(section.getName());
            for (Copybook copybook : section.getCopybooks())
            {
                marshalCopybook(copybook, writer);
            }
        writer.endNode();
    }

    /**
     * Marshall copybook.
     * @param copybook copybook to marshall
     * @param writer writer
     */
    private static void marshalCopybook(Copybook copybook, HierarchicalStreamWriter writer) {
        writer.startNode(copybook.getName());
            for (Item item : copybook.getChildren())
            {
                marshalItem(item, writer);
            }
        writer.endNode();
    }

    /**
     * Marshall item.
     * Recurses for grouping items.
     * @param item - item to marshall
     * @param writer writer
     */
    private static void marshalItem(Item item, HierarchicalStreamWriter writer) {
        writer.startNode(item.getName());
            // A grouping item writes only child elements, with no attributes and no text. On
            // reading, an element with children is taken as a grouping.
            if (item.isGrouping())
            {
                for (Item child : item.getChildren())
                {
                    marshalItem(child, writer);
                }
            }
            else
            {
                // The binary attribute appears only when the item is binary. On reading, a missing
                // attribute leaves the flag at its default.
                if (item.isBinary())
                {
                    writer.addAttribute(PayloadConverter.BINARY_ATTR, Boolean.toString(item.isBinary()));
                }
                // Every leaf carries both length attributes, even when the length is zero.
                writer.addAttribute(PayloadConverter.LEFT_PAD_ATTR, Integer.toString(item.getLeftPadLength()));
                writer.addAttribute(PayloadConverter.ORIGIN_LENGTH_ATTR, Integer.toString(item.getOriginLength()));
                writer.setValue(item.getValue());
            }
        writer.endNode();
    }
}
