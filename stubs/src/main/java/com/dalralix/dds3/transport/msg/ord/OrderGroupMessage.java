/*
 * Stand-in for the transport's order group message: a position, with only the fields the program
 * reads. Amounts are in units.
 */
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.math.BigDecimal;

public class OrderGroupMessage extends ProtocolMessage {
    private java.util.List<OrderMessageExt> orders = new java.util.ArrayList<>();
    private String orderGroupId;
    private String externalSysId;
    private String instrument;
    private OrderSide side;
    private BigDecimal amount;
    private BigDecimal pricePosOpen;
    private BigDecimal priceClose;
    private long creationTime;
    private long fillTime;
    private long closeTime;

    public String getOrderGroupId() {
        return orderGroupId;
    }

    public void setOrderGroupId(String orderGroupId) {
        this.orderGroupId = orderGroupId;
    }

    public String getExternalSysId() {
        return externalSysId;
    }

    public void setExternalSysId(String externalSysId) {
        this.externalSysId = externalSysId;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public OrderSide getSide() {
        return side;
    }

    public void setSide(OrderSide side) {
        this.side = side;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPricePosOpen() {
        return pricePosOpen;
    }

    public void setPricePosOpen(BigDecimal pricePosOpen) {
        this.pricePosOpen = pricePosOpen;
    }

    /**
     * The price the position was closed at; null while it is open.
     */
    public BigDecimal getPriceClose() {
        return priceClose;
    }

    public void setPriceClose(BigDecimal priceClose) {
        this.priceClose = priceClose;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getFillTime() {
        return fillTime;
    }

    public void setFillTime(long fillTime) {
        this.fillTime = fillTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    /**
     * The orders of the group, the opening order first.
     */
    public java.util.List<OrderMessageExt> getOrders() {
        return orders;
    }

    public void setOrders(java.util.List<OrderMessageExt> orders) {
        this.orders = orders;
    }
}
