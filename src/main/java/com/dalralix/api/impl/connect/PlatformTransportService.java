/*
 * Adapts the client and its transport to the platform's transport service. Requests go straight to
 * the transport's async request, and the callback overloads attach to the future that call
 * returns. sendMessageNaive turns the transport's boolean into a response with send timing. Being
 * online needs both the client's connection and the transport. A disconnect goes to the client
 * rather than to the transport.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.dds2.greed.ISendMessageResponse;
import com.dalralix.dds2.greed.SendMessageResponseBuilder;
import com.dalralix.dds2.greed.service.IPlatformTransportService;
import com.dalralix.dds4.common.ServerAddress;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/**
 * The client's transport as the platform services use it: requests and messages go through the
 * client's transport; a disconnect drops the client's connection, and the next connection goes to
 * the address set last.
 */
public class PlatformTransportService implements IPlatformTransportService {
    private final ClientImpl client;
    private final ITransportClient transport;
    /**
     * Volatile, so an address set on one thread is seen by getAddress on another. It is only
     * stored here.
     */
    private volatile ServerAddress address;

    public PlatformTransportService(ClientImpl client, ITransportClient transport) {
        this.client = client;
        this.transport = transport;
    }

    @Override
    public ListenableFuture<ProtocolMessage> controlRequestAsync(ProtocolMessage request) {
        return transport.sendRequestAsync(request);
    }

    @Override
    public <V> void controlRequestAsync(ProtocolMessage request, FutureCallback<V> callback) {
        // Guava's direct executor runs the callback on the thread that completes the future, or on
        // the calling thread if the future is already done.
        controlRequestAsync(request, callback, MoreExecutors.directExecutor());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> void controlRequestAsync(ProtocolMessage request, FutureCallback<V> callback, Executor executor) {
        // The cast is unchecked. The future holds ProtocolMessage values, so V must be a type
        // those messages can be assigned to.
        Futures.addCallback((ListenableFuture<V>) controlRequestAsync(request), callback, executor);
    }

    @Override
    public ISendMessageResponse sendMessageNaive(ProtocolMessage message) {
        // Taken before the send, so the start and end times bracket the transport call. Both are
        // System.nanoTime values and mean something only as a difference.
        long start = System.nanoTime();
        if (!transport.sendMessageNaive(message)) {
            // A false return means the message was not sent; the error response then carries no
            // timing.
            return SendMessageResponseBuilder.createErrorResponseMessage("The transport is not online");
        }
        return new SendMessageResponseBuilder().setSendMessageResponseCode(ISendMessageResponse.SendMessageResponseCode.OK)
                .setStartSendTime(start).setEndSendTime(System.nanoTime()).build();
    }

    @Override
    public boolean isOnline() {
        // Both conditions must hold. A transport that is online while the client counts itself
        // disconnected still reports false.
        return client.isConnected() && transport.isOnline();
    }

    @Override
    public void setSkipTicks(boolean skipTicksPermanently) {
        // the feed sends the quotes of the subscribed instruments only; there are none to skip
    }

    @Override
    public void setAddress(ServerAddress jnlpAddress) {
        address = jnlpAddress;
    }

    public ServerAddress getAddress() {
        return address;
    }

    @Override
    public void disconnect() {
        // Only tells the client it is disconnected; the transport is not called here.
        client.disconnected();
    }
}
