/*
 * Stand-in for the transport message that asks for the trading hours of markets, by short name.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashSet;
import java.util.Set;

public class MarketRequestMessage extends ProtocolMessage {
    private Set<String> marketShortNames = new HashSet<>();

    public Set<String> getMarketShortNames() {
        return marketShortNames;
    }

    public void setMarketShortNames(Set<String> marketShortNames) {
        this.marketShortNames = new HashSet<>(marketShortNames);
    }
}
