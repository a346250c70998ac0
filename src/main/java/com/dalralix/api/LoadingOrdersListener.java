package com.dalralix.api;

/**
 * Receives the orders of the history, one at a time.
 */
public interface LoadingOrdersListener {
    /**
     * Called once for each order read from the history.
     */
    void newOrder(Instrument instrument, IOrder orderData);
}
