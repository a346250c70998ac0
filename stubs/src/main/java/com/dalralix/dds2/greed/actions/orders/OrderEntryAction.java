/*
 * Stand-in for the desktop's event that sends an order group to the order server.
 */
package com.dalralix.dds2.greed.actions.orders;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;

public class OrderEntryAction {
    private final Object source;
    private final OrderGroupMessage orderGroup;
    private final boolean defered;

    public OrderEntryAction(Object source, OrderGroupMessage orderGroup, boolean defered) {
        this.source = source;
        this.orderGroup = orderGroup;
        this.defered = defered;
    }

    public Object getSource() {
        return source;
    }

    public OrderGroupMessage getOrderGroup() {
        return orderGroup;
    }

    public boolean isDefered() {
        return defered;
    }
}
