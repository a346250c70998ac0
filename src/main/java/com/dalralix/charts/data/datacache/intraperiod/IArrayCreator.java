/*
 * Array factory, letting generic code build T[] despite erasure of T.
 */
package com.dalralix.charts.data.datacache.intraperiod;

public interface IArrayCreator<T> {

	public T[] create(int itemsCount);
}
