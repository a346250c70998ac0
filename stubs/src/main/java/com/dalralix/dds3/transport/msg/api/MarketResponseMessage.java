/*
 * Stand-in for the transport message that answers a MarketRequestMessage: the markets by short
 * name.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashMap;
import java.util.Map;

public class MarketResponseMessage extends ProtocolMessage {
    private final Map<String, MarketInfo> markets = new HashMap<>();

    public Map<String, MarketInfo> getMarkets() {
        return markets;
    }
}
