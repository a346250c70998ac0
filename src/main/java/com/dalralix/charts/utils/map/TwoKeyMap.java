/*
 * Maps a pair of keys to a value through a HashMap of first keys whose values are HashMaps of
 * second keys. An inner map is created on the first put for its first key, and the two-key remove
 * and removeValue drop it once it is empty. Size and entrySet walk every inner map.
 */
package com.dalralix.charts.utils.map;

import com.dalralix.charts.utils.map.entry.ITwoKeyEntry;
import com.dalralix.charts.utils.map.entry.TwoKeyEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Not thread-safe; SynchronizedTwoKeyMap adds locking.
 */
public class TwoKeyMap<K1, K2, V> implements ITwoKeyMap<K1, K2, V> {

	private final Map<K1, Map<K2, V>> map = new HashMap<>();

	@Override
	public V get(K1 key1, K2 key2) {
		Map<K2, V> key1Map = map.get(key1);
		return key1Map == null ? null : key1Map.get(key2);
	}

	@Override
	public void put(K1 key1, K2 key2, V value) {
		map.computeIfAbsent(key1, k -> new HashMap<>()).put(key2, value);
	}

	@Override
	public Map<K2, V> getSubMap(K1 key) {
		Map<K2, V> key1Map = map.get(key);
		// The result is a copy, so changes to it do not reach this map, unlike the live sets from
		// keySet.
		return key1Map == null ? null : new HashMap<>(key1Map);
	}

	@Override
	public Map<K2, V> remove(K1 key) {
		return map.remove(key);
	}

	@Override
	public V remove(K1 key1, K2 key2) {
		Map<K2, V> key1Map = map.get(key1);
		if (key1Map == null) {
			return null;
		}
		V value = key1Map.remove(key2);
		// Dropping the emptied inner map keeps keySet() to first keys that still hold a value.
		if (key1Map.isEmpty()) {
			map.remove(key1);
		}
		return value;
	}

	@Override
	public Set<K1> keySet() {
		return map.keySet();
	}

	@Override
	public Set<K2> keySet(K1 key1) {
		Map<K2, V> key1Map = map.get(key1);
		// An unknown first key gets a new empty set; a known one gets the inner map's live key
		// set.
		return key1Map == null ? new HashSet<>() : key1Map.keySet();
	}

	@Override
	public Set<ITwoKeyEntry<K1, K2, V>> entrySet() {
		Set<ITwoKeyEntry<K1, K2, V>> result = new HashSet<>();
		for (K1 key1 : map.keySet()) {
			result.addAll(entrySet(key1));
		}
		return result;
	}

	@Override
	public Set<ITwoKeyEntry<K1, K2, V>> entrySet(K1 key1) {
		Set<ITwoKeyEntry<K1, K2, V>> result = new HashSet<>();
		Map<K2, V> key1Map = map.get(key1);
		if (key1Map != null) {
			for (Map.Entry<K2, V> entry : key1Map.entrySet()) {
				result.add(new TwoKeyEntry<>(key1, entry.getKey(), entry.getValue()));
			}
		}
		return result;
	}

	@Override
	public boolean contains(K1 key1, K2 key2) {
		// A pair mapped to null counts as absent.
		return get(key1, key2) != null;
	}

	@Override
	public int size() {
		int size = 0;
		for (Map<K2, V> key1Map : map.values()) {
			size += key1Map.size();
		}
		return size;
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public void removeValue(V val) {
		Iterator<Map<K2, V>> iterator = map.values().iterator();
		while (iterator.hasNext()) {
			Map<K2, V> key1Map = iterator.next();
			// Removes every pair holding an equal value, with null matching null: removing 1 from
			// {a:{x:1,y:1}} empties a's map, which is then dropped.
			key1Map.values().removeIf(value -> value == null ? val == null : value.equals(val));
			if (key1Map.isEmpty()) {
				// Removing through the iterator avoids a ConcurrentModificationException from the
				// outer map.
				iterator.remove();
			}
		}
	}
}
