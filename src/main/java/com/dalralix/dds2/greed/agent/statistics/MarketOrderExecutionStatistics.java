/*
 * Times non-global market orders where both request and response are order groups. Each group is
 * reduced to its opening order, which must be CREATED on send and FILLED on receive. The id of the
 * response's opening order is reported.
 */
package com.dalralix.dds2.greed.agent.statistics;

import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketOrderExecutionStatistics
        extends AbstractOrderExecutionStatistics<OrderGroupMessage, OrderGroupMessage> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MarketOrderExecutionStatistics.class);

    @Override
    public boolean supportsOnSend(OrderGroupMessage orderGroup) {
        return supports(orderGroup, OrderState.CREATED);
    }

    @Override
    public boolean supportsOnReceived(OrderGroupMessage orderGroup) {
        return supports(orderGroup, OrderState.FILLED);
    }

    @Override
    protected String getOrderId(OrderGroupMessage response) {
        OrderMessageExt openOrder = ProtocolUtils.getOpeningOrder(response);
        return openOrder.getOrderId();
    }

    /**
     * Overloads the inherited supports by taking the whole group. The inner call passes an
     * OrderMessageExt, so it resolves to the inherited order overload instead of recursing here.
     */
    private boolean supports(OrderGroupMessage orderGroup, OrderState orderState) {
        boolean supports = false;
        if(orderGroup != null) {
            //support only order to open, not to cancel and close, 
            //support market orders only
            OrderMessageExt openOrder = ProtocolUtils.getOpeningOrder(orderGroup);
            // A null opening order makes the inherited check return false.
            supports = supports(openOrder, orderState);
        }
        return supports;
    }
}
