/*
 * Names the two sides of a price quote: bid and ask.
 */
package com.dalralix.api;

public enum OfferSide {
    BID,
    ASK
}
