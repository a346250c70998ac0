/*
 * Assembles an OrderMessageExt step by step. The constructor fills the identifying fields, and
 * each setter writes straight into the single wrapped message and returns the builder for
 * chaining. build hands back that same instance. Setters may be called in any order, and a later
 * call to the same setter overwrites the earlier value.
 */
package com.dalralix.api.impl.connect.order;

import com.dalralix.api.Instrument;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.dds2.greed.util.MathConstants;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;

import java.math.BigDecimal;

public class OrderMessageBuilder {

    private OrderMessageExt order;

    /**
     * The instrument is stored in its toString form, so a null instrument throws here.
     */
    public OrderMessageBuilder(String orderGroupId, String orderId, String externalSysId, Instrument instrument) {
        order = new OrderMessageExt();

        order.setOrderGroupId(orderGroupId);
        order.setOrderId(orderId);
        order.setExternalSysId(externalSysId);
        order.setInstrument(instrument.toString());
    }

    public OrderMessageBuilder setManagerData(StrategyTaskManager managerData) {

        order.setStrategyId(managerData.getStrategyKey());
        order.setExternalIp(managerData.getExternalIP());
        order.setInternalIp(managerData.getInternalIP());
        order.setSessionId(managerData.getSessionID());
        order.setStrategyType(managerData.getStrategyType().getType());

        return this;
    }

    public OrderMessageBuilder setState(OrderState state) {
        order.setState(state);
        return this;
    }

    public OrderMessageBuilder setSide(OrderSide side) {
        order.setSide(side);
        return this;
    }

    public OrderMessageBuilder setAmount(double amount) {
        // BigDecimal.valueOf goes through the double's shortest decimal string before scaling by
        // MathConstants.ONE_MILLION, which keeps binary fraction noise out of the product. NaN or
        // an infinite amount throws NumberFormatException.
        BigDecimal bigIntegerAmount = BigDecimal.valueOf(amount).multiply(MathConstants.ONE_MILLION);
        order.setAmount(bigIntegerAmount);
        return this;
    }

    public OrderMessageBuilder setDirection(OrderDirection direction) {
        order.setDirection(direction);
        return this;
    }

    public OrderMessageBuilder setSlippage(double slippage) {
        // NaN stands for no trailing limit and sets the field to null; it has to be caught first
        // because BigDecimal.valueOf throws for NaN. Infinite values are not caught and still
        // throw.
        order.setPriceTrailingLimit(Double.isNaN(slippage) ? null : BigDecimal.valueOf(slippage));
        return this;
    }

    public OrderMessageBuilder setComment(String comment) {
        order.setTag(comment);
        return this;
    }

    /**
     * No copy is made, so any setter called after build still changes the returned message.
     */
    public OrderMessageExt build() {
        return order;
    }
}
