/*
 * Stand-in for the transport message that answers a RolloverGroupRequestMessage: the swap rates
 * by instrument name.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashMap;
import java.util.Map;

public class RolloverGroupMessage extends ProtocolMessage {
    private final Map<String, RolloverDetails> rollovers = new HashMap<>();

    public Map<String, RolloverDetails> getRollovers() {
        return rollovers;
    }
}
