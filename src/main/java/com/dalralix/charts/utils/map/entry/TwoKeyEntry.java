/*
 * An immutable pair of keys with its value, compared by all three fields with null-tolerant
 * equality.
 */
package com.dalralix.charts.utils.map.entry;

import java.util.Objects;

public class TwoKeyEntry<K1, K2, V> implements ITwoKeyEntry<K1, K2, V> {

	private final K1 key1;
	private final K2 key2;
	private final V value;

	public TwoKeyEntry(K1 key1, K2 key2, V value) {
		this.key1 = key1;
		this.key2 = key2;
		this.value = value;
	}

	@Override
	public K1 getKey1() {
		return key1;
	}

	@Override
	public K2 getKey2() {
		return key2;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		// Only another TwoKeyEntry can be equal, not other ITwoKeyEntry implementations.
		if (!(obj instanceof TwoKeyEntry)) {
			return false;
		}
		TwoKeyEntry<?, ?, ?> other = (TwoKeyEntry<?, ?, ?>) obj;
		return Objects.equals(key1, other.key1) && Objects.equals(key2, other.key2) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, which keeps the two consistent.
		return Objects.hash(key1, key2, value);
	}
}
