/*
 * Stand-in for the transport's listener: it is told of each message the servers send and of the
 * connection's state.
 */
package com.dalralix.dds4.transport.common.mina;

import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public interface ClientListener {
    void feedbackMessageReceived(ITransportClient client, ProtocolMessage message);

    void authorized(ITransportClient client);

    void disconnected(ITransportClient client, DisconnectedEvent disconnectedEvent);
}
