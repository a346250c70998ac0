/*
 * Stand-in for the transport's type of the state of an order message.
 */
package com.dalralix.dds3.transport.msg.types;

public enum OrderState {
    CREATED,
    PENDING,
    FILLED
}
