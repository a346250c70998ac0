package com.dalralix.api.impl;

/**
 * A part of an order's amount that was filled or closed, with its time and price.
 */
public class PartialOrder {
    /**
     * The constructor checks nothing, so zero or negative values are kept as given.
     */
    private final long time;
    private final double price;
    private final double amount;

    public PartialOrder(long time, double price, double amount) {
        this.time = time;
        this.price = price;
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }

    public double getAmount() {
        return amount;
    }
}
