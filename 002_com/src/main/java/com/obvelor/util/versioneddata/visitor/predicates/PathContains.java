/*
 * Tests whether the configured names appear in the path as one contiguous run in order, anywhere
 * along it. For example, [a, b] matches [x, a, b, y] but not [a, x, b].
 */
package com.obvelor.util.versioneddata.visitor.predicates;

import com.google.common.base.Predicate;
import com.obvelor.lisa.annotations.NonNls;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * This predicate tests whether the elements provided in the constructor are contained within the evented path.
 */
public class PathContains implements Predicate<List<String>> {
    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    private final List<String> elements;

    public static PathContains pathContains(@Nullable String... elements) {
        return new PathContains(elements);
    }

    public PathContains(@Nullable String... elements) {
        if(elements == null) {
            // With no names given, any non-empty path matches, since indexOfSubList finds an empty
            // list at index 0.
            this.elements = Collections.emptyList();
        } else {
            this.elements = Arrays.asList(elements);
        }
    }

    @Override
    public boolean apply(@Nullable List<String> path) {
        if(path == null || path.isEmpty()) {
            // A null or empty path matches only when no names were given.
            return elements.isEmpty();
        }
        return Collections.indexOfSubList(path, elements) != -1;
    }
}
