/*
 * Stand-in for the remote-strategy server's answer that the parameters of a strategy
 * process could not be read.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyLiveParametersErrorResponseMessage extends AbstractJssMessage {
    private String reason;

    public StrategyLiveParametersErrorResponseMessage(String requestId, String reason) {
        super(requestId);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
