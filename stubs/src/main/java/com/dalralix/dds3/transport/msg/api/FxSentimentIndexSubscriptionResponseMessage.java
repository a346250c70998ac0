/*
 * Stand-in for the transport message that answers a FxSentimentIndexSubscriptionRequestMessage.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashMap;
import java.util.Map;

public class FxSentimentIndexSubscriptionResponseMessage extends ProtocolMessage {
    private final Map<String, FxSentimentIndexSubscriptionResult> subscriptionResult = new HashMap<>();

    public Map<String, FxSentimentIndexSubscriptionResult> getSubscriptionResult() {
        return subscriptionResult;
    }
}
