/*
 * A partial order marked as a close order, built from a time, price and amount, or from those
 * three values copied from another partial order.
 */
package com.dalralix.api.impl;

import com.dalralix.api.ICloseOrder;

public class CloseOrder extends PartialOrder implements ICloseOrder {

    public CloseOrder(long time, double price, double amount) {
        super(time, price, amount);
    }

    public CloseOrder(PartialOrder partialOrder) {
        super(partialOrder.getTime(), partialOrder.getPrice(), partialOrder.getAmount());
    }
}
