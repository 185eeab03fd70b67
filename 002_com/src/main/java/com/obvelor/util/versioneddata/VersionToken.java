package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.lex.Token;

/**
 * A token representing a version. This token is used to conditionally read fields.
 */
public class VersionToken extends Token {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    private Version version;

    /**
     * Creates a new instance
     * @param version   The version to store
     */
    VersionToken(Version version) {
        // The token text is the version's toString, without the sign or 'v' from the source.
        super(version.toString());
        this.version = version;
    }

    /**
     * Retrieve the version held within this token
     * @return      The contained version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Determines if the fields afterwards should be added or removed
     * @return      True if the fields follow should be added or false if removed
     */
    public boolean isAddition() {
        String text = getText();
        return text == null || text.length() == 0 || text.charAt(0) == '+';
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "Token[version=" + version + "]";
    }
}
