/*
 * Stand-in for the transport's type of the price and the direction that trigger a pending order:
 * the ask or the bid, at or above (GREATER), at or below (LESS) its price.
 */
package com.dalralix.dds3.transport.msg.types;

public enum StopDirection {
    ASK_GREATER,
    ASK_LESS,
    BID_GREATER,
    BID_LESS
}
