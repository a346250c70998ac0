/*
 * Stand-in for the remote-strategy server's answer to a request it does not serve; the
 * error code's name is a localisation key.
 */
package com.dalralix.dds3.transport.msg.jss;

public class JssErrorResponseMessage extends AbstractJssMessage {
    private ErrorCode errorCode;

    public JssErrorResponseMessage(String requestId, ErrorCode errorCode) {
        super(requestId);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public enum ErrorCode {
        UNSUPPORTED_REQUEST
    }
}
