package com.dalralix.charts.utils.map.entry;

/**
 * One value of a two-key map with its two keys.
 */
public interface ITwoKeyEntry<K1, K2, V> {

	K1 getKey1();

	K2 getKey2();

	/**
	 * This may be null, since TwoKeyMap stores null values.
	 */
	V getValue();
}
