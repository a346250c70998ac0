/*
 * Contract for a map addressed by two ordered keys, with key sets for each level, removal of a
 * whole first-key group, and removal by value.
 */
package com.dalralix.charts.utils.map;

import com.dalralix.charts.utils.map.entry.ITwoKeyEntry;

import java.util.Map;
import java.util.Set;

public interface ITwoKeyMap<K1, K2, V> {

	V get(K1 key1, K2 key2);

	void put(K1 key1, K2 key2, V value);

	Map<K2, V> getSubMap(K1 key);

	Map<K2, V> remove(K1 key);

	V remove(K1 key1, K2 key2);

	Set<K1> keySet();

	Set<K2> keySet(K1 key1);

	Set<ITwoKeyEntry<K1,K2,V>> entrySet();

	Set<ITwoKeyEntry<K1,K2,V>> entrySet(K1 key1);

	boolean contains(K1 key1, K2 key2);

	int size();

	void clear();

	boolean isEmpty();

	void removeValue(V val);
}
