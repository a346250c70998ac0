/*
 * Stand-in for the transport's sides of a quote.
 */
package com.dalralix.dds3.transport.msg.types;

public enum OfferSide {
    ASK, BID
}
