package com.dalralix.dds2.greed.util;

import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;

import java.util.List;

/**
 * Helpers of order groups.
 */
public final class OrderUtils {

    private OrderUtils() {
    }

    /**
     * Adds the default stop loss and take profit orders to a market group; the platform sets no
     * defaults, so none is added.
     */
    public static void addDefaultStopLossAndTakeProfitToMarketGroup(OrderMessageExt openingOrder, List<OrderMessageExt> orders) {
    }
}
