/*
 * Contract for a map addressed by four ordered keys: it reads and writes single values, returns
 * the nested maps under one, two or three leading keys, and gives entry sets narrowed by leading
 * keys.
 */
package com.dalralix.charts.utils.map;

import com.dalralix.charts.utils.map.entry.IFourKeyEntry;

import java.util.Map;
import java.util.Set;

public interface IFourKeyMap<K1, K2, K3, K4, V> {

	V get(K1 key1, K2 key2, K3 key3, K4 key4);



	void put(K1 key1, K2 key2, K3 key3, K4 key4, V value);
	Map<K2, Map<K3, Map<K4, V>>> getSubMap(K1 key);

	Map<K3, Map<K4, V>> getSubMap(K1 key1, K2 key2);

	Map<K4, V> getSubMap(K1 key1, K2 key2, K3 key3);

	V remove(K1 key1, K2 key2, K3 key3, K4 key4);



	Set<IFourKeyEntry<K1,K2,K3,K4,V>> entrySet();

	Set<IFourKeyEntry<K1,K2,K3,K4,V>> entrySet(K1 key1);

	Set<IFourKeyEntry<K1,K2,K3,K4,V>> entrySet(K1 key1, K2 key2);

	Set<IFourKeyEntry<K1,K2,K3,K4,V>> entrySet(K1 key1, K2 key2, K3 key3);

	boolean contains(K1 key1, K2 key2, K3 key3, K4 key4);

	int size();

	void clear();
}
