/*
 * Extends ThreeKeyMap so that all eleven IThreeKeyMap methods run while holding this object's
 * lock, each delegating to the superclass. Because Java locks are reentrant, superclass methods
 * that call overridden ones, such as size through entrySet, take the lock again without blocking.
 */
package com.dalralix.charts.utils.map;

import com.dalralix.charts.utils.map.entry.IThreeKeyEntry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SynchronizedThreeKeyMap<K1, K2, K3, V> extends ThreeKeyMap<K1, K2, K3, V> {



	@Override
	public synchronized V get(K1 key1, K2 key2, K3 key3) {
		return super.get(key1, key2, key3);
	}

	@Override
	public synchronized void put(K1 key1, K2 key2, K3 key3, V value) {
		super.put(key1, key2, key3, value);
	}

	@Override
	public synchronized Map<K2, Map<K3, V>> getSubMap(K1 key) {
		// The returned copy and its inner maps are built under the lock and belong to the caller
		// afterwards.
		Map<K2, Map<K3, V>> subMap = super.getSubMap(key);
		if (subMap == null) {
			return null;
		}
		// super.getSubMap gives a new outer map whose values are the stored inner maps, so each
		// inner map is copied here as well; LinkedHashMap keeps the order in which the superclass
		// map was iterated.
		Map<K2, Map<K3, V>> copy = new LinkedHashMap<K2, Map<K3, V>>();
		for (Map.Entry<K2, Map<K3, V>> entry : subMap.entrySet()) {
			Map<K3, V> inner = entry.getValue();
			copy.put(entry.getKey(), inner == null ? null : new LinkedHashMap<K3, V>(inner));
		}
		return copy;
	}

	/**
	 * The superclass already returns a new single-level copy, so no further copying is needed
	 * here.
	 */
	@Override
	public synchronized Map<K3, V> getSubMap(K1 key1, K2 key2) {
		return super.getSubMap(key1, key2);
	}

	@Override
	public synchronized V remove(K1 key1, K2 key2, K3 key3) {
		return super.remove(key1, key2, key3);
	}

	@Override
	public synchronized Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet() {
		return super.entrySet();
	}

	@Override
	public synchronized Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet(K1 key1) {
		return super.entrySet(key1);
	}

	@Override
	public synchronized Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet(K1 key1, K2 key2) {
		return super.entrySet(key1, key2);
	}

	@Override
	public synchronized boolean contains(K1 key1, K2 key2, K3 key3) {
		return super.contains(key1, key2, key3);
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

}
