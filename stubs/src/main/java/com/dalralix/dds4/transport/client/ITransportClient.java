/*
 * Stand-in for the client side of the Dalralix network transport; TransportClient implements it.
 */
package com.dalralix.dds4.transport.client;

import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public interface ITransportClient {
    void addListener(ClientListener listener);

    void removeListener(ClientListener listener);

    boolean isOnline();

    /**
     * Sends the message without waiting for an answer; an answer goes to the listeners. False
     * when the client is not online.
     */
    boolean sendMessageNaive(ProtocolMessage message);

    /**
     * Sends a request; the future completes with the server's answer. Null when the client is
     * not online.
     */
    RequestListenableFuture sendRequestAsync(ProtocolMessage message);
}
