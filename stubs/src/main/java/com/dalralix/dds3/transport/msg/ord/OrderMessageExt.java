/*
 * Stand-in for the transport's order message with the sender's details: the strategy and the
 * session that sent it.
 */
package com.dalralix.dds3.transport.msg.ord;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;


public class OrderMessageExt extends OrderMessage {
    private Map<String, String> properties = new HashMap<>();
    private BigDecimal priceClientInitial;
    private BigDecimal nseOwnAmount;
    private BigDecimal priceOpen;
    private BigDecimal pricePosOpen;
    private String managerId;
    private String managerType;
    private String platform;
    private String signalId;
    private String accCcy;
    private BigDecimal bestAsk;
    private BigDecimal bestBid;
    private Long checkTime;
    private String strategyId;
    private String externalIp;
    private String internalIp;
    private String sessionId;
    private String strategyType;

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getExternalIp() {
        return externalIp;
    }

    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    public String getInternalIp() {
        return internalIp;
    }

    public void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public BigDecimal getPriceClientInitial() {
        return priceClientInitial;
    }

    public void setPriceClientInitial(BigDecimal priceClientInitial) {
        this.priceClientInitial = priceClientInitial;
    }

    public BigDecimal getNseOwnAmount() {
        return nseOwnAmount;
    }

    public void setNseOwnAmount(BigDecimal nseOwnAmount) {
        this.nseOwnAmount = nseOwnAmount;
    }

    public BigDecimal getPriceOpen() {
        return priceOpen;
    }

    public BigDecimal getPricePosOpen() {
        return pricePosOpen;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getManagerType() {
        return managerType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSignalId() {
        return signalId;
    }

    public String getAccCcy() {
        return accCcy;
    }

    public BigDecimal getBestAsk() {
        return bestAsk;
    }

    public BigDecimal getBestBid() {
        return bestBid;
    }

    public Long getCheckTime() {
        return checkTime;
    }
}
