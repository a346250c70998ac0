package com.dalralix.dds2.greed.util;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;

/**
 * Helpers of the platform's order entry.
 */
public final class PlatformInitUtils {

    private PlatformInitUtils() {
    }

    /**
     * The group takes the external id (the label) of its opening order, when it has none.
     */
    public static void setExtSysIdForOrderGroup(OrderGroupMessage orderGroup) {
        // A group with no external id and no orders keeps a null id. Otherwise the first order's
        // id is taken, whether or not that order is the opening one.
        if (orderGroup.getExternalSysId() == null && !orderGroup.getOrders().isEmpty()) {
            orderGroup.setExternalSysId(orderGroup.getOrders().get(0).getExternalSysId());
        }
        // This runs after the group id is settled, so orders without an id inherit the group's,
        // which may still be null.
        for (OrderMessageExt order : orderGroup.getOrders()) {
            if (order.getExternalSysId() == null) {
                order.setExternalSysId(orderGroup.getExternalSysId());
            }
        }
    }
}
