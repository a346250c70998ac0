/*
 * Stand-in for the transport's trading details of an instrument, sent with a subscription.
 */
package com.dalralix.dds3.transport.msg.api;

import java.math.BigDecimal;

public class InstrumentInfo {
    private BigDecimal commoditiesPerContract;
    private BigDecimal tradeAmountIncrement;
    private BigDecimal minTradeAmount;

    public BigDecimal getCommoditiesPerContract() {
        return commoditiesPerContract;
    }

    public void setCommoditiesPerContract(BigDecimal commoditiesPerContract) {
        this.commoditiesPerContract = commoditiesPerContract;
    }

    public BigDecimal getTradeAmountIncrement() {
        return tradeAmountIncrement;
    }

    public void setTradeAmountIncrement(BigDecimal tradeAmountIncrement) {
        this.tradeAmountIncrement = tradeAmountIncrement;
    }

    public BigDecimal getMinTradeAmount() {
        return minTradeAmount;
    }

    public void setMinTradeAmount(BigDecimal minTradeAmount) {
        this.minTradeAmount = minTradeAmount;
    }
}
