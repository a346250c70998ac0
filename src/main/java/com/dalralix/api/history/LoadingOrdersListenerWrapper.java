/*
 * Reduces streamed historical order data to closed orders that have an entry order. Each one is
 * converted through a history order provider, which is given the from-to range, and every non-null
 * result is passed to a LoadingOrdersListener. Change, merge and invalidation events are ignored.
 */
package com.dalralix.api.history;

import com.dalralix.api.Instrument;
import com.dalralix.api.LoadingOrdersListener;
import com.dalralix.api.impl.HistoryOrder;
import com.dalralix.api.impl.IHistoryOrderProvider;
import com.dalralix.charts.data.datacache.OrderHistoricalData;
import com.dalralix.charts.data.datacache.OrdersListener;

import java.util.List;

public class LoadingOrdersListenerWrapper implements OrdersListener {

    private IHistoryOrderProvider historyOrderProvider;

    private final LoadingOrdersListener listener;

    /**
     * These bounds go unchanged to processOrders for every order; this class never compares times
     * itself.
     */
    private final long from;

    private final long to;

    public LoadingOrdersListenerWrapper(
        IHistoryOrderProvider historyOrderProvider,
        final LoadingOrdersListener listener, long from, long to
    ) {
        this.historyOrderProvider = historyOrderProvider;
        this.listener = listener;
        this.from = from;
        this.to = to;
    }

    @Override
    public void newOrder(
        final Instrument instrument, final OrderHistoricalData orderData
    ) {
        // Open orders, and closed ones with no entry order, are skipped and the listener is not
        // told.
        if (orderData.isClosed() && orderData.getEntryOrder() != null) {
            final HistoryOrder order = historyOrderProvider.processOrders(
                instrument,
                orderData,
                from,
                to
            );
            // processOrders may return null, and then the listener hears nothing about this order.
            if (order != null) {
                listener.newOrder(instrument, order);
            }
        }
    }

    @Override
    public void orderChange(final Instrument instrument, final OrderHistoricalData orderData) {

    }

    @Override
    public void orderMerge(
        final Instrument instrument,
        final OrderHistoricalData resultingOrderData,
        final List<OrderHistoricalData> mergedOrdersData
    ) {

    }

    @Override
    public void ordersInvalidated(final Instrument instrument) {

    }
}
