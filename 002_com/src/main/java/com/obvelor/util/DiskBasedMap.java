package com.obvelor.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map implementation that provides excellent scalability by storing values on disk, thereby removing the inherent
 * scalability limitation of memory.
 *
 */
public class DiskBasedMap<K, V> extends AbstractMap<K, V> implements Map<K, V> {
    private CollectionsDataFile dataFile;

    private EntrySet<K, V> entries;

    /**
     * Creates a map instance that will store its data in the temporary directory according to the JVM's default
     * temp-file location.
     */
    public DiskBasedMap() {
        this(false);
    }

    /**
     * @param usePrivate
     * true to store the data file in the JVM's private temp directory, false to store it in the common temp
     * directory
     */
    public DiskBasedMap(boolean usePrivate) {
        // When usePrivate is false, a null data file is passed to every entry this map creates.
        dataFile = (usePrivate ? CollectionsDataFile.create() : null);
        entries = new EntrySet<>();
    }

    /**
     * Creates a map instance prefilled with the provided data.
     *
     * @param map
     * The data to store in the map.
     */
    public DiskBasedMap(Map<? extends K, ? extends V> map) {
        this(map, false);
    }

    /**
     * Same as {@link #DiskBasedMap(Map)}, but gives you control over which temporary directory to use to store the
     * data file.
     */
    public DiskBasedMap(Map<? extends K, ? extends V> map, boolean usePrivate) {
        this(usePrivate);
        putAll(map);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return entries;
    }

    @Override
    public int hashCode() {
        // Entries hash by key only for the backing set, so the map hash is computed from keys and values here.
        int h = 0;
        for (Map.Entry<K, V> entry : entries) {
            K k = entry.getKey();
            V v = entry.getValue();
            h += (k == null ? 0 : k.hashCode()) ^ (v == null ? 0 : v.hashCode());
        }
        return h;
    }

    @Override
    public V put(K key, V value) {
        // Keys are found by a linear scan, so each put costs time proportional to the map size. An
        // existing key keeps its entry, and only the value is replaced.
        for (Map.Entry<K, V> entry : entries) {
            K test = entry.getKey();
            if (key == null ? test == null : key.equals(test)) {
                return entry.setValue(value);
            }
        }
        // New entries go straight into the backing set. EntrySet does not override add, so
        // AbstractSet.add would throw UnsupportedOperationException.
        entries.data.add(new PointerEntry<>(dataFile, key, value));
        return null;
    }

    /**
     * Destroys the private disk-based storage associated with this instance, if any; the map should not be used
     * afterward.
     */
    public void destroy() {
        // Only a private data file is destroyed here; without one, this does nothing.
        if (dataFile != null) {
            dataFile.destroy();
        }
    }

    /**
     * Holds the key in memory and the value only through a data-file entry. The value is read back
     * from it on each getValue.
     */
    private static final class PointerEntry<K, V> implements Entry<K, V> {
        private CollectionsDataFile dataFile;

        private final K key;

        private CollectionsDataFile.Entry pointer;

        PointerEntry(CollectionsDataFile dataFile, K key, V value) {
            this.dataFile = dataFile;
            this.key = key;
            // The value is pushed once at construction; only the resulting pointer is kept.
            this.pointer = new CollectionsDataFile.Entry(dataFile, value);
            this.pointer.push();
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return (V) this.pointer.get();
        }

        @Override
        public V setValue(V value) {
            // The old value is read before its pointer is freed so it can still be returned.
            V result = getValue();
            this.pointer.free();
            this.pointer = new CollectionsDataFile.Entry(dataFile, value);
            this.pointer.push();
            return result;
        }

        /**
         * Equality and hash use only the key, so the backing HashSet holds at most one entry per
         * key whatever its value.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof Entry) {
                Object theOtherKey = ((Entry) object).getKey();
                return key == null ? theOtherKey == null : key.equals(theOtherKey);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return key == null ? 0 : key.hashCode();
        }

        /**
         * Frees the value's storage when an entry is collected without having been removed through
         * the iterator.
         */
        @Override
        protected void finalize() {
            if (this.pointer != null) {
                pointer.free();
            }
        }
    }

    /**
     * Iteration order follows the backing HashSet and is unspecified.
     */
    private static final class EntrySet<K, V> extends AbstractSet<Map.Entry<K, V>> {
        private Set<Map.Entry<K, V>> data = new HashSet<Map.Entry<K, V>>();

        EntrySet() {
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new Iterator<Map.Entry<K, V>>() {
                private Iterator<Map.Entry<K, V>> iterator = data.iterator();

                private Map.Entry<K, V> mostRecent;

                @Override
                public boolean hasNext() {
                    return iterator.hasNext();
                }

                @Override
                public Entry<K, V> next() {
                    return mostRecent = iterator.next();
                }

                @Override
                public void remove() {
                    // The entry leaves the set first, then its stored value is freed.
                    iterator.remove();
                    ((PointerEntry) mostRecent).pointer.free();
                }
            };
        }
    }

}
