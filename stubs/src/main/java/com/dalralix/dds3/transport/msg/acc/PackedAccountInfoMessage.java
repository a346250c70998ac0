/*
 * Stand-in for the transport's message of an account's positions and orders.
 */
package com.dalralix.dds3.transport.msg.acc;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;

public class PackedAccountInfoMessage extends ProtocolMessage {
    private final List<OrderGroupMessage> groups = new ArrayList<>();
    private final List<OrderMessage> orders = new ArrayList<>();

    public List<OrderGroupMessage> getGroups() {
        return groups;
    }

    public List<OrderMessage> getOrders() {
        return orders;
    }
}
