/*
 * Contract for a map addressed by three ordered keys: it reads and writes single values, returns
 * the nested maps under one or two leading keys, and gives entry sets narrowed by leading keys.
 */
package com.dalralix.charts.utils.map;

import com.dalralix.charts.utils.map.entry.IThreeKeyEntry;

import java.util.Map;
import java.util.Set;

public interface IThreeKeyMap<K1, K2, K3, V> {

	V get(K1 key1, K2 key2, K3 key3);

	void put(K1 key1, K2 key2, K3 key3, V value);

	Map<K2, Map<K3, V>> getSubMap(K1 key);

	Map<K3, V> getSubMap(K1 key1, K2 key2);

	V remove(K1 key1, K2 key2, K3 key3);



	Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet();

	Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet(K1 key1);

	Set<IThreeKeyEntry<K1, K2, K3, V>> entrySet(K1 key1, K2 key2);

	boolean contains(K1 key1, K2 key2, K3 key3);

	int size();

	void clear();
}
