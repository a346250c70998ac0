/*
 * Stores values under three ordered keys in a two-level tree of nested HashMaps, creating levels
 * on put and walking the same path for get, remove and contains. Entry sets are built by scanning
 * the tree, with null keys acting as wildcards, and size counts the full entry set.
 */
package com.dalralix.charts.utils.map;

import com.dalralix.charts.utils.map.entry.IThreeKeyEntry;
import com.dalralix.charts.utils.map.entry.ThreeKeyEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ThreeKeyMap<K1, K2, K3, V> implements IThreeKeyMap<K1, K2, K3, V> {

	/*
	 * K1 key1
	 *-K2 key2
	 *--K3 key3
	 *---V value
	 */
	private final Map<K1, Map<K2, Map<K3, V>>> map = new HashMap<>();

	@Override
	public V get(K1 key1, K2 key2, K3 key3) {
		Map<K2, Map<K3, V>> key1Map = map.get(key1);
		if (key1Map != null) {
			Map<K3, V> key2Map = key1Map.get(key2);
			if (key2Map != null) {
				return key2Map.get(key3);
			}
		}

		return null;
	}

	@Override
	public void put(K1 key1, K2 key2, K3 key3, V value) {
		// Missing levels are created on the way down, so a later get with the same first two keys
		// finds them.
		Map<K2, Map<K3, V>> key1Map = map.get(key1);
		if (key1Map == null) {
			key1Map = new HashMap<>();
			map.put(key1, key1Map);
		}

		Map<K3, V> key2Map = key1Map.get(key2);
		if (key2Map == null) {
			key2Map = new HashMap<>();
			key1Map.put(key2, key2Map);
		}

		key2Map.put(key3, value);
	}

	@Override
	public Map<K2, Map<K3, V>> getSubMap(K1 key) {
		if (map.containsKey(key)) {
			// cloning should be implemented instead of returning a link to objects
			Map<K2, Map<K3, V>> result = new HashMap<>();
			result.putAll(map.get(key));
			return result;
		} else {
			return null;
		}
	}

	@Override
	public Map<K3, V> getSubMap(K1 key1, K2 key2) {
		Map<K2, Map<K3, V>> key1Map = map.get(key1);
		if (key1Map != null) {
			Map<K3, V> key2Map = key1Map.get(key2);
			if (key2Map != null) {
				// cloning should be implemented instead of returning a link to objects
				Map<K3, V> result = new HashMap<>();
				result.putAll(key2Map);
				return result;
			}
		}

		return null;
	}

	@Override
	public V remove(K1 key1, K2 key2, K3 key3) {
		Map<K2, Map<K3, V>> key1Map = map.get(key1);
		if (key1Map != null) {
			Map<K3, V> key2Map = key1Map.get(key2);
			if (key2Map != null) {
				// Removing the last value leaves the empty inner maps in place, so getSubMap for
				// those keys then returns an empty map rather than null.
				return key2Map.remove(key3);
			}
		}

		return null;
	}

	@Override
	public Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet() {
		Set<IThreeKeyEntry<K1,K2,K3,V>> result = entrySet(null, null);
		return result;
	}

	@Override
	public Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet(K1 key1) {
		Set<IThreeKeyEntry<K1,K2,K3,V>> result = entrySet(key1, null);
		return result;
	}

	/**
	 * A null argument matches every key at its level: entrySet("a", null) returns each entry under
	 * "a" for all second keys, and entrySet(null, null) returns all of them, so a null argument
	 * can't select only entries stored under a null key.
	 */
	@Override
	public Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet(K1 key1, K2 key2) {
		Set<IThreeKeyEntry<K1,K2,K3,V>> result = new HashSet<>();
		for (K1 key1Element : map.keySet()) {
			if (key1 != null && !key1.equals(key1Element)) {
				continue;
			}

			Map<K2, Map<K3, V>> key1Map = map.get(key1Element);
			if (key1Map != null) {
				for (K2 key2Element : key1Map.keySet()) {
					if (key2 != null && !key2.equals(key2Element)) {
						continue;
					}

					Map<K3, V> key2Map = key1Map.get(key2Element);
					if (key2Map != null) {
						for (K3 key3Element : key2Map.keySet()) {
							V value = key2Map.get(key3Element);
							result.add(new ThreeKeyEntry<K1,K2,K3,V>(key1Element, key2Element, key3Element, value));
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean contains(K1 key1, K2 key2, K3 key3) {
		// A key triple mapped to a null value reads as absent here, although entrySet and size
		// still include it.
		V value = get(key1, key2, key3);
		boolean result  = value != null;
		return result;
	}

	@Override
	public int size() {
		// Each call builds the full entry set, so its cost grows with the number of stored values.
		Set<IThreeKeyEntry<K1, K2, K3, V>> records = entrySet();
		return records.size();
	}

	@Override
	public void clear() {
		// Inner maps are emptied in place before the top map is cleared, which also empties any
		// inner map that getSubMap(key) handed out earlier.
		for (K1 key1 : map.keySet()) {
			Map<K2, Map<K3, V>> key1Map = map.get(key1);
			if (key1Map != null) {
				for (K2 key2 : key1Map.keySet()) {
					Map<K3, V> key2Map = key1Map.get(key2);
					if (key2Map != null) {
						key2Map.clear();
					}
				}
				key1Map.clear();
			}
		}
		map.clear();
	}
}
