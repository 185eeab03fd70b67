/*
 * Stateful predicate that answers true once, for the first non-empty path, and false for every
 * call after that. Null and empty paths are rejected without using up that one true.
 */
package com.obvelor.util.versioneddata.visitor.predicates;

import com.google.common.base.Predicate;
import com.obvelor.lisa.annotations.NonNls;

import java.util.List;

import javax.annotation.Nullable;

/**
 * This predicate is true only for the first non-empty path it is applied to.
 */
public class OneTimeOnly implements Predicate<List<String>> {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    public static OneTimeOnly oneTimeOnly() {
        return new OneTimeOnly();
    }

    /**
     * Set once and never reset, so each new walk needs a fresh instance.
     */
    private boolean fired = false;

    @Override
    public boolean apply(@Nullable List<String> path) {
        if(fired) {
            return false;
        }
        if (path == null || path.isEmpty()) {
            return false;
        }
        fired = true;
        return true;
    }
}
