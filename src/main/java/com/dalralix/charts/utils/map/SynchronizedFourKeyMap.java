/*
 * Stores values under four ordered keys in a three-level tree of nested HashMaps, and every public
 * method is synchronized on the instance. put creates missing levels on the way down, while get,
 * remove and contains walk the same path and stop with null at the first missing level. Each
 * getSubMap form returns copies down to the leaf maps. Every entrySet form and size go through the
 * three-key filter, where a null key acts as a wildcard.
 */
package com.dalralix.charts.utils.map;

import com.dalralix.charts.utils.map.entry.FourKeyEntry;
import com.dalralix.charts.utils.map.entry.IFourKeyEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SynchronizedFourKeyMap<K1, K2, K3, K4, V> implements IFourKeyMap<K1, K2, K3, K4, V> {

	/*
	 * K1 key1
	 *-K2 key2
	 *--K3 key3
	 *---K4 key4
	 *---V value
	 */
	private final Map<K1, Map<K2, Map<K3, Map<K4, V>>>> map = new HashMap<>();



	@Override
	public synchronized V get(K1 key1, K2 key2, K3 key3, K4 key4) {
		// A missing level at any depth ends the walk with null, the same result as a key mapped to
		// null.
		Map<K2, Map<K3, Map<K4, V>>> key1Map = map.get(key1);
		if (key1Map != null) {
			Map<K3, Map<K4, V>> key2Map = key1Map.get(key2);
			if (key2Map != null) {
				Map<K4, V> key3Map = key2Map.get(key3);
				if (key3Map != null) {
					return key3Map.get(key4);
				}
			}
		}

		return null;
	}

	@Override
	public synchronized Map<K2, Map<K3, Map<K4, V>>> getSubMap(K1 key) {
		Map<K2, Map<K3, Map<K4, V>>> key1Map = map.get(key);
		if (key1Map != null) {
			// The inner maps are copied too, so the caller never holds a live one.
			Map<K2, Map<K3, Map<K4, V>>> result = new HashMap<>();
			for (Map.Entry<K2, Map<K3, Map<K4, V>>> entry : key1Map.entrySet()) {
				result.put(entry.getKey(), copy(entry.getValue()));
			}
			return result;
		}

		return null;
	}

	@Override
	public synchronized Map<K3, Map<K4, V>> getSubMap(K1 key1, K2 key2) {
		Map<K2, Map<K3, Map<K4, V>>> key1Map = map.get(key1);
		if (key1Map != null) {
			Map<K3, Map<K4, V>> key2Map = key1Map.get(key2);
			if (key2Map != null) {
				return copy(key2Map);
			}
		}

		return null;
	}

	/**
	 * Copies two levels: a new map for each third key, each holding a new map of the fourth-key
	 * values, while the value objects themselves are shared.
	 */
	private static <K3, K4, V> Map<K3, Map<K4, V>> copy(Map<K3, Map<K4, V>> key2Map) {
		Map<K3, Map<K4, V>> result = new HashMap<>();
		for (Map.Entry<K3, Map<K4, V>> entry : key2Map.entrySet()) {
			result.put(entry.getKey(), new HashMap<>(entry.getValue()));
		}
		return result;
	}

	@Override
	public synchronized Map<K4, V> getSubMap(K1 key1, K2 key2, K3 key3) {
		Map<K2, Map<K3, Map<K4, V>>> key1Map = map.get(key1);
		if (key1Map != null) {
			Map<K3, Map<K4, V>> key2Map = key1Map.get(key2);
			if (key2Map != null) {
				Map<K4, V> key3Map = key2Map.get(key3);
				if (key3Map != null) {
					// cloning should be implemented instead of returning a link to objects
					Map<K4, V> result = new HashMap<>();
					result.putAll(key3Map);
					return result;
				}
			}
		}

		return null;
	}

	@Override
	public synchronized void put(K1 key1, K2 key2, K3 key3, K4 key4, V value) {
		// Each missing level is created and linked before descending, so afterwards get with the
		// same four keys finds the value.
		Map<K2, Map<K3, Map<K4, V>>> key1Map = map.get(key1);
		if (key1Map == null) {
			key1Map = new HashMap<>();
			map.put(key1, key1Map);
		}

		Map<K3, Map<K4, V>> key2Map = key1Map.get(key2);
		if (key2Map == null) {
			key2Map = new HashMap<>();
			key1Map.put(key2, key2Map);
		}

		Map<K4, V> key3Map = key2Map.get(key3);
		if (key3Map == null) {
			key3Map = new HashMap<>();
			key2Map.put(key3, key3Map);
		}

		key3Map.put(key4, value);
	}

	@Override
	public synchronized V remove(K1 key1, K2 key2, K3 key3, K4 key4) {
		Map<K2, Map<K3, Map<K4, V>>> key1Map = map.get(key1);
		if (key1Map != null) {
			Map<K3, Map<K4, V>> key2Map = key1Map.get(key2);
			if (key2Map != null) {
				Map<K4, V> key3Map = key2Map.get(key3);
				if (key3Map != null) {
					// Only the leaf entry is removed and the emptied maps above it stay, so
					// getSubMap for those keys then returns an empty map instead of null.
					return key3Map.remove(key4);
				}
			}
		}

		return null;
	}

	@Override
	public synchronized void clear() {
		// Each nested map is emptied before the top map is cleared, and because every getSubMap
		// form hands out copies, no caller's map is affected.
		for (K1 key1 : map.keySet()) {
			Map<K2, Map<K3, Map<K4, V>>> key1Map = map.get(key1);
			if (key1Map != null) {
				for (K2 key2 : key1Map.keySet()) {
					Map<K3, Map<K4, V>> key2Map = key1Map.get(key2);
					if (key2Map != null) {
						for (K3 key3 : key2Map.keySet()) {
							Map<K4, V> key3Map = key2Map.get(key3);
							if (key3Map != null) {
								key3Map.clear();
							}
						}
						key2Map.clear();
					}
				}
				key1Map.clear();
			}
		}
		map.clear();
	}

	@Override
	public synchronized boolean contains(K1 key1, K2 key2, K3 key3, K4 key4) {
		// Calling get takes the same lock again, which Java allows because the lock is reentrant;
		// a key mapped to a null value reads as absent.
		V value = get(key1, key2, key3, key4);
		boolean result  = value != null;
		return result;
	}

	@Override
	public synchronized Set<IFourKeyEntry<K1, K2, K3, K4, V>> entrySet() {
		// Passing null for every filter key makes the three-key form return all entries.
		Set<IFourKeyEntry<K1,K2,K3,K4,V>> result = entrySet(null, null, null);
		return result;
	}

	@Override
	public synchronized Set<IFourKeyEntry<K1, K2, K3, K4, V>> entrySet(K1 key1) {
		Set<IFourKeyEntry<K1,K2,K3,K4,V>> result = entrySet(key1, null, null);
		return result;
	}

	@Override
	public synchronized Set<IFourKeyEntry<K1, K2, K3, K4, V>> entrySet(K1 key1, K2 key2) {
		Set<IFourKeyEntry<K1,K2,K3,K4,V>> result = entrySet(key1, key2, null);
		return result;
	}

	@Override
	public synchronized Set<IFourKeyEntry<K1, K2, K3, K4, V>> entrySet(K1 key1, K2 key2, K3 key3) {
		Set<IFourKeyEntry<K1,K2,K3,K4,V>> result = new HashSet<>();
		for (K1 key1Element : map.keySet()) {
			// A null filter matches every key at its level, so entrySet("a", null, null) collects
			// each entry under "a" whatever its second and third keys; for the same reason a null
			// argument can't select only entries stored under a null key.
			if (key1 != null && !key1.equals(key1Element)) {
				continue;
			}

			Map<K2, Map<K3, Map<K4, V>>> key1Map = map.get(key1Element);
			if (key1Map != null) {
				for (K2 key2Element : key1Map.keySet()) {
					if (key2 != null && !key2.equals(key2Element)) {
						continue;
					}

					Map<K3, Map<K4, V>> key2Map = key1Map.get(key2Element);
					if (key2Map != null) {
						for (K3 key3Element : key2Map.keySet()) {
							if (key3 != null && !key3.equals(key3Element)) {
								continue;
							}

							Map<K4, V> key3Map = key2Map.get(key3Element);
							if (key3Map != null) {
								// There is no fourth-key filter: every leaf of a matched third key
								// is returned, including those mapped to null.
								for (K4 key4Element : key3Map.keySet()) {
									V value = key3Map.get(key4Element);
									result.add(new FourKeyEntry<K1,K2,K3,K4,V>(key1Element, key2Element, key3Element, key4Element, value));
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public synchronized int size() {
		// Each call builds the full entry set and counts it, so it walks every stored value.
		Set<IFourKeyEntry<K1, K2, K3, K4, V>> records = entrySet();
		return records.size();
	}

}
