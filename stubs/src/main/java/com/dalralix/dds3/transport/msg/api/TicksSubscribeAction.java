/*
 * Stand-in for the transport's kinds of quote subscription: the best offer, the full market depth,
 * or none.
 */
package com.dalralix.dds3.transport.msg.api;

public enum TicksSubscribeAction {
    SUBSCRIBE_TO_BEST_OFFER,
    SUBSCRIBE_TO_FULL_DEPTH,
    UNSUBSCRIBE_COMPLETELY
}
