package com.dalralix.api.impl;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.OrderHistoricalData;

/**
 * Makes the orders of the history from the order groups that were loaded.
 */
public interface IHistoryOrderProvider {
    /**
     * The order of the group for the range from..to, or null when the group does not belong to it.
     */
    HistoryOrder processOrders(Instrument instrument, OrderHistoricalData orderData, long from, long to);
}
