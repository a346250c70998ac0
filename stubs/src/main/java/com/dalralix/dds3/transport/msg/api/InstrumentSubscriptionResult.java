/*
 * Stand-in for the transport's answer to the subscription of an instrument.
 */
package com.dalralix.dds3.transport.msg.api;

public enum InstrumentSubscriptionResult {
    SUBSCRIBED, NOT_SUBSCRIBED
}
