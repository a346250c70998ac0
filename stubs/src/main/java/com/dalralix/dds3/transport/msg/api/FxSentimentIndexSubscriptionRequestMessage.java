/*
 * Stand-in for the transport message that changes the sentiment index subscriptions. No server
 * here serves sentiment indexes.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;

public class FxSentimentIndexSubscriptionRequestMessage extends ProtocolMessage {
    private final List<FxSentimentIndexSubscriptionConfig> subscriptionConfig = new ArrayList<>();

    public List<FxSentimentIndexSubscriptionConfig> getSubscriptionConfig() {
        return subscriptionConfig;
    }
}
