package com.dalralix.api;

/**
 * A close of an order, whole or partial: when, at what price and how much.
 */
public interface ICloseOrder {

    long getTime();

    double getPrice();

    /**
     * For a partial close, this is the part closed, which is less than the order's amount.
     */
    double getAmount();
}
