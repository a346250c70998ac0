/*
 * Stand-in for the transport's order group message: a position and its orders, with only the fields
 * the program reads and writes. Amounts are in units.
 */
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds3.transport.msg.types.PositionSide;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;


public class OrderGroupMessage extends ProtocolMessage {
    private List<OrderMessageExt> orders = new ArrayList<>();
    private String tag;
    private BigDecimal pricePl;
    private BigDecimal priceOpen;
    private String accCcy;
    private BigDecimal bestAsk;
    private BigDecimal bestBid;
    private Long checkTime;
    private String externalIp;
    private String internalIp;
    private String managerId;
    private String managerType;
    private String platform;
    private String signalId;
    private String orderGroupId;
    private String externalSysId;
    private String instrument;
    private PositionSide side;
    private BigDecimal amount;
    private BigDecimal pricePosOpen;
    private BigDecimal priceClose;
    private long creationTime;
    private long fillTime;
    private long closeTime;

    public OrderGroupMessage() {
    }

    /**
     * A copy of the group, with a copy of its list of orders.
     */
    public OrderGroupMessage(OrderGroupMessage group) {
        orderGroupId = group.orderGroupId;
        externalSysId = group.externalSysId;
        instrument = group.instrument;
        side = group.side;
        amount = group.amount;
        pricePosOpen = group.pricePosOpen;
        priceClose = group.priceClose;
        creationTime = group.creationTime;
        fillTime = group.fillTime;
        closeTime = group.closeTime;
        orders = new ArrayList<>(group.orders);
        tag = group.tag;
        pricePl = group.pricePl;
    }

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

    public PositionSide getSide() {
        return side;
    }

    public void setSide(PositionSide side) {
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

    public List<OrderMessageExt> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderMessageExt> orders) {
        this.orders = orders;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public BigDecimal getPricePl() {
        return pricePl;
    }

    public void setPriceOpen(BigDecimal priceOpen) {
        this.priceOpen = priceOpen;
    }

    public void setAccCcy(String accCcy) {
        this.accCcy = accCcy;
    }

    public void setBestAsk(BigDecimal bestAsk) {
        this.bestAsk = bestAsk;
    }

    public void setBestBid(BigDecimal bestBid) {
        this.bestBid = bestBid;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }

    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    public void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setManagerType(String managerType) {
        this.managerType = managerType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSignalId(String signalId) {
        this.signalId = signalId;
    }
}
