/*
 * Stand-in for the transport message that changes the client's quote subscriptions, one config a
 * kind of change.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashSet;
import java.util.Set;

public class InstrumentSubscriptionRequestMessage extends ProtocolMessage {
    private Set<InstrumentSubscriptionConfig> groupedInstrumentSubscriptionConfig = new HashSet<>();

    public Set<InstrumentSubscriptionConfig> getGroupedInstrumentSubscriptionConfig() {
        return groupedInstrumentSubscriptionConfig;
    }

    public void setGroupedInstrumentSubscriptionConfig(Set<InstrumentSubscriptionConfig> groupedInstrumentSubscriptionConfig) {
        this.groupedInstrumentSubscriptionConfig = new HashSet<>(groupedInstrumentSubscriptionConfig);
    }
}
