/*
 * Keeps values in one HashMap and each key's last put time in a second, and drops a key lazily
 * when a read finds it older than the time-to-live. Every read method except get first sweeps all
 * keys through get, so expiry happens only on reads, and put and remove never sweep. No locking is
 * added.
 */
package com.dalralix.charts.utils.map;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map in which it is possible to declare TTL (ttl - time-to-live) value for map's record. If record existence time exceeds
 * recordTimeToLive then it is removed before a read action on it (get, containsKey, size etc...)
 *
 */
public class TTLMap<K, V> implements Map<K, V> {

	private final Map<K, V> map = new HashMap<K, V>();

	private final Map<K, Long> ttlMap = new HashMap<K, Long>();

	private final long recordTimeToLive;

	/**
	 * @param recordTimeToLive is defined in milliseconds
	 */
	public TTLMap(long recordTimeToLive) {
		if (recordTimeToLive <= 0) {
			throw new IllegalArgumentException("recordTimeToLive <= 0");
		}
		this.recordTimeToLive = recordTimeToLive;
	}

	@Override
	public void clear() {
		map.clear();
		ttlMap.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		checkTTL();
		return map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		checkTTL();
		return map.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		checkTTL();
		return map.entrySet();
	}

	@Override
	public V get(Object key) {
		V value = map.get(key);
		if (value == null) {
			return null;
		}

		Long ttl = ttlMap.get(key);
		// Expiry is strict: with a time-to-live of 1000 and a put at 5000, a get at 6000 still
		// returns the value, while a get at 6001 removes it.
		if (System.currentTimeMillis() - ttl > recordTimeToLive) {
			remove(key);
			return null;
		} else {
			return value;
		}
	}

	@Override
	public boolean isEmpty() {
		checkTTL();
		return map.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		checkTTL();
		return map.keySet();
	}

	@Override
	public V put(K key, V value) {
		// Each put, including one that replaces a value, restarts that key's time-to-live.
		ttlMap.put(key, System.currentTimeMillis());
		return map.put(key, value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		if (m == null) {
			return;
		}

		for (K key : m.keySet()) {
			V value = m.get(key);
			put(key, value);
		}
	}

	@Override
	public V remove(Object key) {
		ttlMap.remove(key);
		return map.remove(key);
	}

	@Override
	public int size() {
		checkTTL();
		return map.size();
	}

	@Override
	public Collection<V> values() {
		checkTTL();
		return map.values();
	}

	public void checkTTL() {
		// The keys are copied first because get may remove entries while they are being iterated.
		Set<K> keys = new HashSet<>(map.keySet());
		for (K key : keys) {
			checkTTL(key);
		}
	}

	private void checkTTL(K key) {
		get(key);
	}

}
