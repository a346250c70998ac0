/*
 * Stand-in for the transport's order message with the sender's details: the strategy and the
 * session that sent it.
 */
package com.dalralix.dds3.transport.msg.ord;

public class OrderMessageExt extends OrderMessage {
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
}
