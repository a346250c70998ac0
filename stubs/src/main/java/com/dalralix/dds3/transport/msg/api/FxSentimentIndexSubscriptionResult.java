/*
 * Stand-in for the transport message part that tells an instrument's sentiment index
 * subscription.
 */
package com.dalralix.dds3.transport.msg.api;

public class FxSentimentIndexSubscriptionResult {
    private boolean subscribed;
    private FxSentimentIndex lastFxSentimentIndex;

    public boolean isSubscribed() {
        return subscribed;
    }

    public FxSentimentIndex getLastFxSentimentIndex() {
        return lastFxSentimentIndex;
    }
}
