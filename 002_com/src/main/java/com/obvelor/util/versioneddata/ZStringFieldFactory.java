package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.nio.charset.Charset;

/**
 * Creates instances of ZStringField
 */
final class ZStringFieldFactory extends FieldFactory {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    private Charset charset;

    /**
     * Creates a new instance
     * @param name          The name of the Field that will be created
     * @param charset       The optional CharSet that will be used for translation or null for
     *                      platform-specific charset.
     */
    ZStringFieldFactory(String name, Charset charset) {
        super(name, ZStringFieldParser.Z_STRING_TYPE);
        this.charset = charset;
    }

    /**
     * Prints "(charset)" only when one was given, matching the optional syntax that
     * ZStringFieldParser accepts.
     */
    @Override
    protected void appendPredicate(StringBuilder builder) {
        if ( charset != null ) {
            builder.append("(").append(charset.name()).append(")");
        }
    }

    @Override
    protected DataItem createItem(Version currentVersion) {
        return new ZStringField(getName(), charset);
    }
}
