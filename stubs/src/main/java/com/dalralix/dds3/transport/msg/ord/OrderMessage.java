/*
 * Stand-in for the transport's order message: an order a client sends to the order server, with
 * only the fields the program reads and writes. Amounts are in units; a pending order has the
 * price and the stop direction that trigger it.
 */
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.math.BigDecimal;

public class OrderMessage extends ProtocolMessage {
    private BigDecimal priceClient;
    private BigDecimal origAmount;
    private BigDecimal execAmount;
    private String parentOrderId;
    private Long execTimeoutMillis;
    private boolean stopLoss;
    private boolean takeProfit;
    private boolean placeOffer;
    private boolean mIT;
    private boolean limit;
    private String orderGroupId;
    private String orderId;
    private String externalSysId;
    private String instrument;
    private OrderState state;
    private OrderSide side;
    private OrderDirection direction;
    private BigDecimal amount;
    private BigDecimal priceStop;
    private StopDirection stopDirection;
    private BigDecimal priceTrailingLimit;
    private Long goodTillTime;
    private String tag;

    public String getOrderGroupId() {
        return orderGroupId;
    }

    public void setOrderGroupId(String orderGroupId) {
        this.orderGroupId = orderGroupId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The client's own name of the order, its label.
     */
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

    public OrderState getState() {
        return state;
    }

    public void setState(OrderState state) {
        this.state = state;
    }

    public OrderSide getSide() {
        return side;
    }

    public void setSide(OrderSide side) {
        this.side = side;
    }

    public OrderDirection getDirection() {
        return direction;
    }

    public void setDirection(OrderDirection direction) {
        this.direction = direction;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPriceStop() {
        return priceStop;
    }

    public void setPriceStop(BigDecimal priceStop) {
        this.priceStop = priceStop;
    }

    public StopDirection getStopDirection() {
        return stopDirection;
    }

    public void setStopDirection(StopDirection stopDirection) {
        this.stopDirection = stopDirection;
    }

    public BigDecimal getPriceTrailingLimit() {
        return priceTrailingLimit;
    }

    public void setPriceTrailingLimit(BigDecimal priceTrailingLimit) {
        this.priceTrailingLimit = priceTrailingLimit;
    }

    /**
     * The time after which a pending order is cancelled; null when it is good until cancelled.
     */
    public Long getGoodTillTime() {
        return goodTillTime;
    }

    public void setGoodTillTime(Long goodTillTime) {
        this.goodTillTime = goodTillTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public BigDecimal getPriceClient() {
        return priceClient;
    }

    public void setPriceClient(BigDecimal priceClient) {
        this.priceClient = priceClient;
    }

    public BigDecimal getOrigAmount() {
        return origAmount;
    }

    public void setOrigAmount(BigDecimal origAmount) {
        this.origAmount = origAmount;
    }

    public BigDecimal getExecAmount() {
        return execAmount;
    }

    public void setExecAmount(BigDecimal execAmount) {
        this.execAmount = execAmount;
    }

    public String getParentOrderId() {
        return parentOrderId;
    }

    public Long getExecTimeoutMillis() {
        return execTimeoutMillis;
    }

    /**
     * The time to live of an offer, as the order's summary shows it.
     */
    public String getTTLAsString() {
        return execTimeoutMillis == null ? "" : " TTL " + execTimeoutMillis + " ms";
    }

    public boolean isStopLoss() {
        return stopLoss;
    }

    public boolean isTakeProfit() {
        return takeProfit;
    }

    public boolean isPlaceOffer() {
        return placeOffer;
    }

    public boolean isLimit() {
        return limit;
    }

    public boolean isMIT() {
        return mIT;
    }
}
