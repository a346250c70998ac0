/*
 * Stand-in for the base of the remote-strategy server's answers that may tell of a failure.
 */
package com.dalralix.dds3.transport.msg.jss;

public abstract class AbstractJssResponseMessage extends AbstractJssMessage {
    private final boolean error;
    private final String errorMessage;

    protected AbstractJssResponseMessage(String requestId, boolean error, String errorMessage) {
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
