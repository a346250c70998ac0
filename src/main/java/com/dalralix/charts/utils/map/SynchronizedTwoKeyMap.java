/*
 * Extends TwoKeyMap so that each of the fourteen ITwoKeyMap methods runs while holding this
 * object's lock and delegates to the superclass. The lock is released when the call returns, so
 * any collection handed back is used without it.
 */
package com.dalralix.charts.utils.map;

import com.dalralix.charts.utils.map.entry.ITwoKeyEntry;

import java.util.Map;
import java.util.Set;

public class SynchronizedTwoKeyMap<K1, K2, V> extends TwoKeyMap<K1, K2, V> {

	@Override
	public synchronized V get(K1 key1, K2 key2) {
		return super.get(key1, key2);
	}

	@Override
	public synchronized void put(K1 key1, K2 key2, V value) {
		super.put(key1, key2, value);
	}

	@Override
	public synchronized Map<K2, V> getSubMap(K1 key) {
		return super.getSubMap(key);
	}

	@Override
	public synchronized Map<K2, V> remove(K1 key1) {
		return super.remove(key1);
	}

	@Override
	public synchronized V remove(K1 key1, K2 key2) {
		return super.remove(key1, key2);
	}

	@Override
	public synchronized Set<K1> keySet() {
		return super.keySet();
	}

	@Override
	public synchronized Set<K2> keySet(K1 key1) {
		return super.keySet(key1);
	}

	@Override
	public synchronized Set<ITwoKeyEntry<K1, K2, V>> entrySet() {
		return super.entrySet();
	}

	@Override
	public synchronized Set<ITwoKeyEntry<K1, K2, V>> entrySet(K1 key1) {
		return super.entrySet(key1);
	}

	@Override
	public synchronized boolean contains(K1 key1, K2 key2) {
		return super.contains(key1, key2);
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	/**
	 * Holding the lock for the whole call keeps other threads' puts and removals out while the
	 * superclass removes by value.
	 */
	@Override
	public synchronized void removeValue(V val) {
		super.removeValue(val);
	}
}
