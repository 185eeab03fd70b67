package com.obvelor.util.copybook.xstream.converters.payload;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.copybook.beans.payload.Payload;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The converter for {@link Payload}.
 */
public class PayloadConverter implements Converter
{
    /**
     * Payload root element.
     */
    @NonNls
    public static final String COPYBOOK_PAYLOAD_ROOT_ELEMENT = "copybook-payload";

    /**
     * unknown-copybook payload element constant.
     * If the payload hasn't been parsed it has no understandable format it will be stored using this element.
     */
    @NonNls
    public static final String UNKNOWN_PAYLOAD_ELEMENT = "unknown-copybook";

    /**
     * Binary attribute.
     * Binary attribute is added only for binary entities.
     */
    @NonNls public static final String BINARY_ATTR                 = "binary";

    /**
     * Origin length attribute.
     */
    @NonNls public static final String ORIGIN_LENGTH_ATTR         = "origin-length";

    /**
     * Left pad length attribute.
     */
    @NonNls public static final String LEFT_PAD_ATTR              = "left-pad-length";

    /**
     * XML tag for the raw header value.
     */
    @NonNls public static final String RAW_HEADER_TAG = "rawHeader";

    /**
     * XML tag for the raw footer value.
     */
    @NonNls public static final String RAW_FOOTER_TAG = "rawFooter";

    /**
     * The cast in marshal relies on canConvert admitting only Payload, and both directions hand
     * the XML layout to the helper classes, which share the element and attribute names declared
     * above.
     */
    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext marshallingContext)
    {
        // The context is not used; the whole element tree under the current node comes from
        // PayloadMarshaler.
        PayloadMarshaler.marshalPayload((Payload) value, writer);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext unmarshallingContext)
    {
        // This must accept exactly the element and attribute names that PayloadMarshaler writes.
        return PayloadUnmarshaler.unmarshalPayload(reader);
    }

    @Override
    public boolean canConvert(Class type)
    {
        // This is an exact class match, so subclasses of Payload are not handled by this
        // converter.
        return type.equals(Payload.class);
    }

}
