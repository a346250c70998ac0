/*
 * Per-instrument callbacks for new, changed and merged orders; a merge also passes the orders it
 * handled, and a separate call signals that an instrument's orders are invalid.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;

import java.util.List;

public interface OrdersListener {

	void newOrder(Instrument instrument, OrderHistoricalData order);

	void orderChange(Instrument instrument, OrderHistoricalData order);

	void orderMerge(Instrument instrument, OrderHistoricalData order,  List<OrderHistoricalData> handledOrders);

	void ordersInvalidated(Instrument instrument);
}
