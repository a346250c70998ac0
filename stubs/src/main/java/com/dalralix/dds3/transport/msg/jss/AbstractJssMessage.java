/*
 * Stand-in for the base of the remote-strategy server's messages: the id of the request
 * that a message answers, or that it is.
 */
package com.dalralix.dds3.transport.msg.jss;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public abstract class AbstractJssMessage extends ProtocolMessage {
    private final String requestId;

    protected AbstractJssMessage(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + requestId;
    }
}
