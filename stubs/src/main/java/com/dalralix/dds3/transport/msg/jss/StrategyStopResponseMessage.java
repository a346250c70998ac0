/*
 * Stand-in for the remote-strategy server's answer to a stop request.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyStopResponseMessage extends AbstractJssMessage {
    private boolean error;
    private String errorMessage;

    public StrategyStopResponseMessage(String requestId, boolean error, String errorMessage) {
        super(requestId);
        this.error = error;
        this.errorMessage = errorMessage;
    }

    public boolean isError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
