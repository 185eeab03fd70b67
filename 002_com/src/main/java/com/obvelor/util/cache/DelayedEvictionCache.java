package com.obvelor.util.cache;

import com.google.common.base.Joiner;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.obvelor.util.module.ModuleITKOUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class defines an early eviction caching mechanism that allows
 * automatic re-fetching only when the consumer marks the entry for eviction,
 * thus removing expiration from the "live" values.
 * <p/>
 * In other words, it keeps two caches over the same set of keys...
 * <p/>
 * one in which values will be automatically loaded on demand; and
 * <p/>
 * another which maintains the previously held "versions" of the values
 * that consumers have marked for eviction.  Only this second cache is
 * subject to a maximum size and a time-to-live.
 *
 * @param <K> The key specification
 * @param <V> The entry specification
 */
public class DelayedEvictionCache<K, V> {
    /**
     * The cache that holds the "live" values.  Values are loaded on demand
     * and all puts go to this cache.  It has no size limit or expiration.
     */
    private final LoadingCache<K, V> liveCache;

    /**
     * A skid buffer that holds the values which were marked for eviction,
     * up to a certain max size and for a limited time.
     */
    private final Cache<K, V> skidBuffer;

    /**
     * Coordinates operations that interact with both caches
     */
    private final Lock multiCacheLock = new ReentrantLock();

    /**
     * Grab a builder instance...
     *
     * @return {@link Builder}
     */
    public static Builder<Object, Object> builder() {
        return new Builder<Object, Object>();
    }

    /**
     * This class defines a build pattern for DelayedEvictionCache instances.
     * Typical use of this class would be as follows:
     * <p/>
     * <code>DelayedEvictionCache&lt;String, Date&gt; cache = DelayedEvictionCache.builder()
     * .setCacheSize(30)
     * .setCacheTTL(60, TimeUnit.SECONDS)
     * .build(new CacheLoader&lt;String, Date&gt;() {
     * &#64;Override public Date load(String key) throws Exception {
     * return new Date();
     * }
     * });
     * </code>
     */
    public static class Builder<K, V> {

        private CacheLoader<? super K, V> loader;
        private int cacheSize;
        private int cacheTTL;
        private TimeUnit timeUnit;
        /**
         * Bit flags recording which settings were given: 1 is the loader, 2 the cache size and 4
         * the TTL. build() needs all three, so the value must be 0x7.
         */
        int initFlag;

        private Builder() {
            initFlag = 0;
        }

        private void setCacheLoader(final CacheLoader<? super K, V> loader) {
            // A null loader leaves bit 1 clear, so build() then reports the loader as missing.
            if (loader == null) { return; }
            this.initFlag |= 1;
            this.loader = loader;
        }

        public Builder<K, V> setCacheSize(final int cacheSize) {
            this.initFlag |= 2;
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder<K, V> setCacheTTL(final int ttl, final TimeUnit unit) {
            this.initFlag |= 4;
            this.cacheTTL = ttl;
            this.timeUnit = unit;
            return this;
        }

        public <K1 extends K, V1 extends V>
        DelayedEvictionCache<K1, V1> build(final CacheLoader<? super K1, V1> loader) {
            // builder() starts as Builder<Object, Object>. Only the loader carries K or V, and it
            // is set right after this, so narrowing the type parameters here cannot mix value
            // types.
            final Builder<K1, V1> self = (Builder<K1, V1>) this;
            self.setCacheLoader(loader);
            // The check runs after the loader is recorded, so one exception lists every missing
            // setting.
            checkBuilderState();
            return new DelayedEvictionCache<K1, V1>(self.loader, cacheSize, cacheTTL, timeUnit);
        }


        private void checkBuilderState() {
            // 0x7 means all three setters ran. Otherwise every missing setting is named in a
            // single message, joined by ", ".
            if (initFlag == 0x7) { return; }  // as in all of them...
            final List<String> errors = buildErrorList();
            if (!errors.isEmpty()) {
                throw new IllegalStateException(
                        ModuleITKOUtils.resources.get("DelayedEvictionCache.Builder.ERR.earlyBuild",
                                new String[]{Joiner.on(", ").join(errors)}));
            }
        }

        private List<String> buildErrorList() {
            final List<String> errors = new ArrayList<>();
            if ((initFlag & 1) != 1) {
                errors.add(
                        ModuleITKOUtils.resources.get("DelayedEvictionCache.Builder.cacheLoader", new String[0]));
            }
            if ((initFlag & 2) != 2) {
                errors.add(
                        ModuleITKOUtils.resources.get("DelayedEvictionCache.Builder.cacheSize", new String[0]));
            }
            if ((initFlag & 4) != 4) {
                errors.add(
                        ModuleITKOUtils.resources.get("DelayedEvictionCache.Builder.cacheTTL", new String[0]));
            }
            return errors;
        }
    }


    //Prevents external construction
    private DelayedEvictionCache(final CacheLoader<? super K, V> loader,
                                 final int cacheSize, final int cacheTTL, final TimeUnit timeUnit) {
        // The live cache has no size or time limit. A value leaves it only through markForEviction
        // or by being replaced through put.
        liveCache = CacheBuilder.newBuilder().build(loader);

        //Retired values are bounded by size and TTL, and soft values let the garbage collector reclaim them.
        skidBuffer =
                CacheBuilder.newBuilder()
                        .softValues()
                        .maximumSize(cacheSize)
                        .expireAfterWrite(cacheTTL, timeUnit)
                        .build();
    }

    /**
     * @param key The key to retrieve a value for.
     * @return either the current "live" value or the retired value.
     */
    public V get(final K key) throws ExecutionException {
        // The lock spans both lookups so a concurrent markForEviction or put cannot move the value
        // between them. The loader also runs under this lock, so a slow load blocks every other
        // operation on this cache.
        multiCacheLock.lock();
        try {
            //A retired value in the skidBuffer takes precedence over the live one.
            V val = skidBuffer.getIfPresent(key);

            //If it's not here, then the live cache returns its value or loads a fresh one.
            if (val == null) { val = liveCache.get(key); }
            return val;
        } finally {
            multiCacheLock.unlock();
        }
    }

    /**
     * @param key The key to retrieve a value for.
     * @return either the current "live" or last retired value.
     */
    public V getUnchecked(final K key) {
        try {
            return get(key);
        } catch (ExecutionException e) {
            // Unwraps the loader's failure and rethrows its cause unchecked.
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * Places the given value in the "live" cache and ensures the retired
     * cache does not have an entry for the given key.
     *
     * @param key   The key for the value
     * @param value The actual value to cache
     */
    public void put(final K key, final V value) {
        multiCacheLock.lock();
        try {
            liveCache.put(key, value);
            // The retired copy must go, because get prefers the skid buffer and would otherwise
            // keep returning the stale value.
            skidBuffer.invalidate(key);
        } finally {
            multiCacheLock.unlock();
        }
    }

    /**
     * Submits the entry to eviction.  This is just a fancy way of saying
     * that the "live" copy is removed from the main cache and stored in a
     * separate cache in which its lifetime is controlled by the size and
     * time-to-live policies of that cache.
     *
     * @param key The key to submit to eviction.
     */
    public void markForEviction(final K key) {
        multiCacheLock.lock();
        try {
            // getIfPresent never triggers a load. A key with no live value is a no-op, and any
            // retired copy it already has is left untouched.
            V val = liveCache.getIfPresent(key);
            if (val != null) {
                liveCache.invalidate(key);
                // Retiring a key again overwrites its retired copy and restarts its TTL, since the
                // buffer expires after write.
                skidBuffer.put(key, val);
            }
        } finally {
            multiCacheLock.unlock();
        }
    }

    /**
     * @param key The key to check for.
     * @return true --> it is currently alive; false --> otherwise.
     */
    public boolean isAlive(final K key) {
        multiCacheLock.lock();
        try {
            // Checks without loading, so asking never creates a live value.
            return liveCache.getIfPresent(key) != null;
        } finally {
            multiCacheLock.unlock();
        }
    }

    /**
     * @param key The key to check for.
     * @return true --> it is currently awaiting eviction; false --> otherwise.
     */
    public boolean isAwaitingEviction(final K key) {
        multiCacheLock.lock();
        try {
            return skidBuffer.getIfPresent(key) != null;
        } finally {
            multiCacheLock.unlock();
        }
    }

    /**
     * Attempts to move the value held in the backup cache for this key, if
     * present, to the main cache.
     *
     * @param key The key to reset
     * @return true --> succeeded; false --> otherwise.
     */
    public boolean resetAsLive(final K key) {
        multiCacheLock.lock();
        try {
            V val = skidBuffer.getIfPresent(key);
            // A retired copy that has expired, been pushed out by the size limit or been reclaimed
            // reads as null, and the method then returns false. Otherwise put moves the value back
            // and clears the buffer entry.
            return moveToLiveIfPossible(key, val);
        } finally {
            multiCacheLock.unlock();
        }
    }

    /**
     * If the previous value is available, this value will be moved in the
     * "live" slot for the given key.  If the previous value isn't available,
     * then the given value will be installed in the live slot.
     *
     * @param key        The key to reset
     * @param nextLiveCopybookDef The value to set if a previous value isn't available.
     */
    public void resetAsLiveOrAdd(final K key, final V nextLiveCopybookDef) {
        multiCacheLock.lock();
        try {
            // The lock is reentrant, so resetAsLive and put can take it again here. Holding it
            // across both calls stops another thread from retiring or putting between the check
            // and the fallback.
            if (!resetAsLive(key)) { put(key, nextLiveCopybookDef); }
        } finally {
            multiCacheLock.unlock();
        }
    }

    private boolean moveToLiveIfPossible(final K key, final V val) {
        // A null value means no retired copy was available, so nothing is moved.
        if ((key == null) || (val == null)) {
            return false;
        } else {
            put(key, val);
            return true;
        }
    }
}
