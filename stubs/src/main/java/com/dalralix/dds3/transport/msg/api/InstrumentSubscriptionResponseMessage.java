/*
 * Stand-in for the transport message that answers an InstrumentSubscriptionRequestMessage: the
 * subscription of each instrument it named, by name.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashMap;
import java.util.Map;

public class InstrumentSubscriptionResponseMessage extends ProtocolMessage {
    private final Map<String, InstrumentSubscriptionResult> subscriptionResult = new HashMap<>();

    public Map<String, InstrumentSubscriptionResult> getSubscriptionResult() {
        return subscriptionResult;
    }
}
