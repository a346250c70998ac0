/*
 * Stand-in for the transport's type of the side of an order.
 */
package com.dalralix.dds3.transport.msg.types;

public enum OrderSide {
    BUY,
    SELL
}
