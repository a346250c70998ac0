/*
 * Stand-in for the transport message part with an instrument's sentiment index.
 */
package com.dalralix.dds3.transport.msg.api;

public class FxSentimentIndex {
}
