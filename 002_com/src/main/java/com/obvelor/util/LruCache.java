package com.obvelor.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * LRU Cache implementation.
 * @param <K> extends Object
 * @param <V> extends Object
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
	/** Serialization version. */
	private static final long serialVersionUID = 1L;

	/** The maximum entries of cache. */
	protected final int maxEntries;
	
	/** The maximum weight for strings, byte arrays and parameter lists. Default weight is 2097152. */
	private static final int maxWeight = Integer.getInteger("lisa.vse.body.cache.weight", 2097152); // 2MB
	
	/**
	 * The Constructor.
	 * @param maxEntries the initial maximum entries.
	 */
	public LruCache(int maxEntries) {
		// Capacity maxEntries+1 with load factor 1.0 avoids rehashing before eviction. Access
		// order moves each read entry to the tail, so the eldest entry is the least recently used.
		super(maxEntries+1, 1.0f, true);
		this.maxEntries = maxEntries;
	}

	/* (non-Javadoc)
	 * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insert. With maxEntries 0, every new entry is dropped at once.
		return super.size() > maxEntries;
	}

	/**
	 * Values heavier than the maximum weight are not cached; the value itself is returned instead.
	 */
	@Override
	public V put(K key, V value) {
		// Oversized values are not stored and any existing mapping for the key stays. The value
		// itself is returned, not the previous one.
		if((value instanceof String && ((String)value).length() > maxWeight)) return value;
		if((value instanceof byte[] && ((byte[])value).length > maxWeight)) return value;
		if((value instanceof ParameterList && ((ParameterList)value).totalWeight() > maxWeight)) return value;
		return super.put(key, value);
	}

	/**
	 * Copies all of the mappings from the specified map to this map. These mappings will replace any 
	 * mappings that this map had for any of the keys currently in the specified map.
	 * @param map the mappings to be stored in this map
	 */
	@Override
    public void putAll(Map<? extends K,? extends V> map) {
		// Goes through put so the weight limit also applies to bulk inserts.
		List<K> keys = new ArrayList<K>(map.keySet());
		for (K key : keys) {
			this.put(key, map.get(key));
		}
    }	
}
