/*
 * Stand-in for the remote-strategy server's answer that a strategy could not be run.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyRunErrorResponseMessage extends AbstractJssMessage {
    private int errorCode;
    private String reason;

    public StrategyRunErrorResponseMessage(String requestId, int errorCode, String reason) {
        super(requestId);
        this.errorCode = errorCode;
        this.reason = reason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getReason() {
        return reason;
    }
}
