/*
 * Joins path elements into one string with the given separator between neighbours and none at
 * either end, giving an empty string for a null or empty path. For example, with "." the path
 * [rec, element0, amt] becomes "rec.element0.amt".
 */
package com.obvelor.util.versioneddata.visitor.functions;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.obvelor.lisa.annotations.NonNls;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Flatten a list of strings into a single string using the separator provided to the constructor
 */
public final class FlattenPathUsing implements Function<List<String>, String> {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    private final String separator;

    public static FlattenPathUsing flattenPathUsing(String separator) {
        return new FlattenPathUsing(separator);
    }

    public FlattenPathUsing(String separator) {
        // A null separator fails here at construction rather than later inside apply.
        this.separator = Preconditions.checkNotNull(separator);
    }

    @Override
    public String apply(@Nullable List<String> path) {
        if (path == null || path.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            sb.append(path.get(i));
            // Skips the separator after the last element, so a one-element path comes back
            // unchanged.
            if (i < path.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
