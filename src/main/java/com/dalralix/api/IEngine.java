package com.dalralix.api;

import java.util.List;

/**
 * Places and lists orders. Amounts are in millions of units.
 */
public interface IEngine {

    enum OrderCommand {
        BUY,
        SELL,
        BUYLIMIT,
        SELLLIMIT,
        BUYSTOP,
        SELLSTOP,
        /** Buy stop triggered by the bid price. */
        BUYSTOP_BYBID,
        /** Sell stop triggered by the ask price. */
        SELLSTOP_BYASK;

        /**
         * BUYSTOP_BYBID counts as long, because the price that triggers it does not change the
         * direction. Every other command, SELLSTOP_BYASK included, is short.
         */
        public boolean isLong() {
            return this == BUY || this == BUYLIMIT || this == BUYSTOP || this == BUYSTOP_BYBID;
        }
    }

    /**
     * Submits an order. A price of 0 asks for the market price; slippage NaN takes the default;
     * a goodTillTime of 0 keeps the order until it is cancelled.
     */
    IOrder submitOrder(String label, Instrument instrument, OrderCommand orderCommand, double amount, double price,
            double slippage, double stopLossPrice, double takeProfitPrice, long goodTillTime) throws JFException;

    /**
     * An order kept until it is cancelled.
     */
    default IOrder submitOrder(String label, Instrument instrument, OrderCommand orderCommand, double amount, double price,
            double slippage, double stopLossPrice, double takeProfitPrice) throws JFException {
        // Passes 0 as goodTillTime, which submitOrder takes to mean the order is kept until
        // cancelled.
        return submitOrder(label, instrument, orderCommand, amount, price, slippage, stopLossPrice, takeProfitPrice, 0);
    }

    IOrder getOrder(String label) throws JFException;

    /**
     * The pending orders and the positions.
     */
    List<IOrder> getOrders() throws JFException;

    /**
     * The pending orders and the positions of the instrument.
     */
    default List<IOrder> getOrders(Instrument instrument) throws JFException {
        // Copies first, so removeIf never touches the list that getOrders returned, even if that
        // list cannot be changed.
        List<IOrder> orders = new java.util.ArrayList<>(getOrders());
        // equals is called on the argument, so a null instrument throws NullPointerException.
        // Orders whose instrument is null are dropped.
        orders.removeIf(order -> !instrument.equals(order.getInstrument()));
        return orders;
    }
}
