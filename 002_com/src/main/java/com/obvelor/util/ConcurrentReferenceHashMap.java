package com.obvelor.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ForwardingConcurrentMap;

import java.util.concurrent.ConcurrentMap;

/**
 * A concurrent map whose values may be held by soft or weak references, so the garbage collector
 * can reclaim them; an entry whose value is reclaimed leaves the map. Keys are held until their
 * entry leaves (and compared by equals), whatever reference type is asked for them.
 */
public class ConcurrentReferenceHashMap<K, V> extends ForwardingConcurrentMap<K, V> {

    public enum ReferenceType {
        STRONG, WEAK, SOFT
    }

    private final ConcurrentMap<K, V> delegate;

    public ConcurrentReferenceHashMap(int initialCapacity, ReferenceType keyType, ReferenceType valueType) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder().initialCapacity(initialCapacity);
        if (valueType == ReferenceType.SOFT) {
            builder.softValues();
        } else if (valueType == ReferenceType.WEAK) {
            builder.weakValues();
        }
        delegate = builder.<K, V>build().asMap();
    }

    @Override
    protected ConcurrentMap<K, V> delegate() {
        return delegate;
    }
}
