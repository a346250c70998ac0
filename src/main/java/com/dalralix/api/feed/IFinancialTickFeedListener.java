package com.dalralix.api.feed;

/**
 * Receives the ticks of a subscribed financial instrument.
 */
public interface IFinancialTickFeedListener {
}
