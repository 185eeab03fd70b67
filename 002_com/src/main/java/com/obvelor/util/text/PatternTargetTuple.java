package com.obvelor.util.text;

import java.util.regex.Pattern;

/**
 * A cache key of a pattern and a target text. Patterns compare by identity, so the key compares
 * the pattern's text and flags instead.
 */
class PatternTargetTuple {
    private final String regex;
    private final int flags;
    private final String target;

    PatternTargetTuple(Pattern p, String target) {
        this.regex = p.pattern();
        this.flags = p.flags();
        this.target = target;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PatternTargetTuple)) {
            return false;
        }
        PatternTargetTuple t = (PatternTargetTuple) o;
        return flags == t.flags && regex.equals(t.regex) && (target == null ? t.target == null : target.equals(t.target));
    }

    @Override
    public int hashCode() {
        return (regex.hashCode() * 31 + flags) * 31 + (target == null ? 0 : target.hashCode());
    }
}
