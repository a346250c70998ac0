/*
 * Stand-in for the transport's type of the price and the direction that trigger a pending order:
 * the ask or the bid, at or above (GREATER), at or below (LESS) its price.
 */
package com.dalralix.dds3.transport.msg.types;

public enum StopDirection {
    GREATER_ASK,
    LESS_ASK,
    GREATER_BID,
    LESS_BID
}
