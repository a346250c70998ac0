/*
 * Stand-in for the transport's future of a monitored request: its state and the answer to it.
 */
package com.dalralix.dds4.transport.synch;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class ResponseFuture<Req extends ProtocolMessage, Res extends ProtocolMessage> {

    public enum ResponseFutureState {
        STATE_WAITING,
        STATE_OK
    }

    private final Req requestMessage;
    private volatile ResponseFutureState state = ResponseFutureState.STATE_WAITING;
    private volatile Res response;
    private volatile ResponseFutureListener listener;

    ResponseFuture(Req requestMessage) {
        this.requestMessage = requestMessage;
    }

    public Req getRequestMessage() {
        return requestMessage;
    }

    public ResponseFutureState getState() {
        return state;
    }

    public Res getResponse() {
        return response;
    }

    public void setListener(ResponseFutureListener listener) {
        this.listener = listener;
    }

    void complete(Res response) {
        this.response = response;
        state = ResponseFutureState.STATE_OK;
        ResponseFutureListener listener = this.listener;
        if (listener != null) {
            listener.requestComplete(this);
        }
    }
}
