/*
 * Stand-in for the transport's answer to an OrderHistoryRequestMessage: the closed positions.
 */
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryResponseMessage extends ProtocolMessage {
    private final List<OrderGroupMessage> orderGroups = new ArrayList<>();

    public List<OrderGroupMessage> getOrderGroups() {
        return orderGroups;
    }
}
