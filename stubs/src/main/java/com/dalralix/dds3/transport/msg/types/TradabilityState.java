/*
 * Stand-in for the transport's tradability states of an instrument.
 */
package com.dalralix.dds3.transport.msg.types;

public enum TradabilityState {
    TRADING_ALLOWED,
    TRADING_SUSPENDED
}
