/*
 * Stand-in for the transport's future of a request's answer.
 */
package com.dalralix.dds4.transport;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.google.common.util.concurrent.AbstractFuture;

public class RequestListenableFuture extends AbstractFuture<ProtocolMessage> {
    private final ProtocolMessage requestMessage;

    public RequestListenableFuture(ProtocolMessage requestMessage) {
        this.requestMessage = requestMessage;
    }

    public ProtocolMessage getRequestMessage() {
        return requestMessage;
    }

    public boolean answer(ProtocolMessage response) {
        return set(response);
    }

    public boolean fail(Throwable failure) {
        return setException(failure);
    }
}
