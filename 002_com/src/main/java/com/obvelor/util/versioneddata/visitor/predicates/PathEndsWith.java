/*
 * Tests whether the path finishes with the configured names in order, by finding their last
 * occurrence and checking that it sits exactly at the tail.
 */
package com.obvelor.util.versioneddata.visitor.predicates;

import com.google.common.base.Predicate;
import com.obvelor.lisa.annotations.NonNls;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * This predicate tests whether the last elements of the evented path matches the elements provided in the constructor to be true
 */
public class PathEndsWith implements Predicate<List<String>> {
    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    private final List<String> elements;

    public static PathEndsWith pathEndsWith(@Nullable String... elements) {
        return new PathEndsWith(elements);
    }

    public PathEndsWith(@Nullable String... elements) {
        if(elements == null) {
            this.elements = Collections.emptyList();
        } else {
            // Without names, every non-empty path matches, because lastIndexOfSubList returns
            // path.size() for an empty list, which equals the expected index.
            this.elements = Arrays.asList(elements);
        }
    }

    @Override
    public boolean apply(@Nullable List<String> path) {
        if(path == null || path.isEmpty()) {
            // A null or empty path matches only when no names were given.
            return elements.isEmpty();
        }
        int lastIndex = Collections.lastIndexOfSubList(path, elements);
        // For path [a, b, c] and names [b, c], lastIndexOfSubList gives 1 and 3 − 2 is 1, so it
        // matches; names [a, b] give 0 against 1 and fail.
        int expectedLastIndex = path.size() - elements.size();
        return lastIndex != -1 && lastIndex == expectedLastIndex;
    }
}
