package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

/**
 * A class that correctly compares pieces of a "version string" into standard parts
 */
public final class Version implements Comparable<Version> {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    private int major;
    private int minor;
    private int revision;

    /**
     * Creates a new instance
     * @param version       The version string to parse.  Version fields are delimited
     *                      by full stops (.) like most releases.
     * @throws IllegalArgumentException     If the version string contains illegal characters
     */
    public Version(String version) {
        String[] pieces = version.split("\\.");

        try {
            if ( pieces.length > 2 ) {
                revision = Integer.parseInt(pieces[2].trim());
            }

            if ( pieces.length > 1 ) {
                minor = Integer.parseInt(pieces[1].trim());
            }

            major = Integer.parseInt(pieces[0].trim());
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Cannot parse \"" + version + "\" as a version.");
        }
    }

    /**
     * Create a new instance from known values
     * @param major     The major component of the version
     * @param minor     The minor component of the version
     * @param revision  The revision component of the version
     * @throws IllegalArgumentException     If any value is less than 0
     */
    public Version(int major, int minor, int revision) {
        if ( major < 0 || minor < 0 || revision < 0 ) {
            throw new IllegalArgumentException("Version pieces must be greater than 0.");
        }

        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    /**
     * Retrieve the major component of the version
     * @return      The major component
     */
    public int getMajor() {
        return major;
    }

    /**
     * Retrieve the minor component of the version
     * @return      The minor component
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Retrieve the revision component of the version
     * @return      The revision component
     */
    public int getRevision() {
        return revision;
    }

    @Override
    public int compareTo(Version theOther) {
        // Compares major, then minor, then revision, numerically, so 1.10.0 sorts after 1.9.0.
        int result = Integer.compare(major, theOther.major);
        if ( result == 0 ) {
            result = Integer.compare(minor, theOther.minor);
        }

        if ( result == 0 ) {
            result = Integer.compare(revision, theOther.revision);
        }

        return result;
    }

    @Override
    public boolean equals(Object object) {
        // Equal when all three parts match, consistent with compareTo and hashCode.
        return (object instanceof Version && compareTo((Version)object) == 0);
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + revision;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Always prints three parts, so a version parsed from "4" prints as "4.0.0".
        builder.append(major).append('.').append(minor).append('.').append(revision);
        return builder.toString();
    }
}
