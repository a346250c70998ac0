/*
 * Times global market orders. The send side is an order group whose opening order must be CREATED,
 * and the receive side is a single OrderMessage that counts only once FILLED; that message's own
 * order id is reported.
 */
package com.dalralix.dds2.greed.agent.statistics;

import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalMarketOrderExecutionStatistics
        extends AbstractOrderExecutionStatistics<OrderGroupMessage, OrderMessage> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalMarketOrderExecutionStatistics.class);

    @Override
    public boolean supportsOnSend(OrderGroupMessage orderGroup) {
        boolean supports = false;
        if (orderGroup != null) {
            //support only order to open, not to cancel and close, 
            //support market orders only
            OrderMessageExt openOrder = ProtocolUtils.getOpeningOrder(orderGroup);
            supports = supports(openOrder, OrderState.CREATED);
        }
        return supports;
    }

    @Override
    public boolean supportsOnReceived(OrderMessage order) {
        return supports(order, OrderState.FILLED);
    }

    @Override
    protected String getOrderId(OrderMessage response) {
        return response.getOrderId();
    }
}
