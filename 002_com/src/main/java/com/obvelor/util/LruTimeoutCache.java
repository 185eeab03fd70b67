/*
 * Keeps the size limit of the parent LRU cache and also drops entries that have gone unused for
 * longer than a timeout in seconds. Each put, and each get that finds a value, stamps the key's
 * time in lastUsed, and pulse() removes keys whose stamp is too old. The cache calls
 * Pulse.addObject when a put finds lastUsed empty and Pulse.removeObject once lastUsed empties
 * again. Public operations and pulse synchronize on the cache, so the timestamp map and the parent
 * map change together.
 */
package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is similar to the {@link LruCache}, except that elements of the cache that have
 * not been touched in an admin definable timeout will be removed automatically
 *
 */
@Deprecated
public class LruTimeoutCache<K, V> extends LruCache<K, V> implements PulseCallback {

    /**
     * Default timeout
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 60;
    /**
     * Default capacity
     */
    public static final int DEFAULT_CAPACITY = 256;

    private int timeout = DEFAULT_TIMEOUT_SECONDS;
    /**
     * Holds the last put or successful get time in milliseconds for each key, and its emptiness
     * decides Pulse registration.
     */
    private Map<Object, Long> lastUsed = new HashMap<Object, Long>();

    public LruTimeoutCache(int maxEntries, int timeoutSeconds) {
        super(maxEntries);
        // A timeout below one second is rejected.
        if (timeoutSeconds < 1) {
            throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.LruTimeoutCache.str.0", new String[0]));
        }
        timeout = timeoutSeconds;
    }

    public LruTimeoutCache() {
        this(DEFAULT_CAPACITY, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized V get(Object key) {
        V v = super.get(key);
        if (v != null) {
            // A miss leaves the timestamps alone, so a lookup of an absent key adds nothing to
            // lastUsed.
            lastUsed.put(key, new Long(System.currentTimeMillis()));
        }
        return (v);
    }

    @Override
    public synchronized V put(K key, V value) {
        if (lastUsed.size() == 0) {
            Pulse.addObject(this, 1);
        }
        lastUsed.put(key, new Long(System.currentTimeMillis()));
        return (super.put(key, value));
    }

    @Override
    public synchronized V remove(Object key) {
        lastUsed.remove(key);
        if (lastUsed.size() == 0) {
            Pulse.removeObject(this);
        }
        return (super.remove(key));
    }

    @Override
    public synchronized void clear() {
        lastUsed.clear();
        super.clear();
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // The eldest entry is evicted once the parent holds more than maxEntries, and its
        // timestamp goes too.
        boolean remove = super.size() > maxEntries;
        if (remove) {
            lastUsed.remove(eldest.getKey());
            if (lastUsed.size() == 0) {
                Pulse.removeObject(this);
            }
        }
        return (remove);
    }

    @Override
    public synchronized void pulse() {
        for (Iterator i = lastUsed.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // With a 60 second timeout, a key last used at 1000 ms is removed by a pulse at 62000
            // ms, since 1000 is below 62000 - 60000.
            if (((Long) entry.getValue()).longValue() < System.currentTimeMillis() - (timeout * 1000)) {
                // super.remove is used, not this.remove, so lastUsed changes only through the
                // iterator during the loop.
                super.remove(entry.getKey());
                i.remove();
            }
        }
        if (lastUsed.size() == 0) {
            Pulse.removeObject(this);
        }
    }

    @Override
    public synchronized String toString() {
        return ("LruTimeoutCache@" + System.identityHashCode(this));
    }

}
