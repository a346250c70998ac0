/*
 * Stand-in for the Dalralix network transport, which can not be reached from here. Instead of a
 * connection it hands each message the client sends, in-process, to the server stand-ins added to
 * it, one after the other until one answers; the answer completes the request's future (or, for a
 * message sent without waiting, goes to the listeners). Messages a server sends on its own (push)
 * go to the listeners. Everything is delivered in order on one thread, as a connection would.
 */
package com.dalralix.dds4.transport.client.netty;

import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransportClient implements ITransportClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransportClient.class);

    /**
     * A server stand-in on the other end of the transport.
     */
    public interface Server {
        /**
         * Takes a message the client sent; returns the answer, or null when there is none or the
         * message is not this server's.
         */
        ProtocolMessage onMessage(TransportClient client, ProtocolMessage message);
    }

    private final List<Server> servers = new CopyOnWriteArrayList<>();
    private final List<ClientListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService connection = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Transport");
        thread.setDaemon(true);
        return thread;
    });

    public void addServer(Server server) {
        servers.add(server);
    }

    @Override
    public void addListener(ClientListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ClientListener listener) {
        listeners.remove(listener);
    }

    /**
     * The servers are in-process, so the connection is always up.
     */
    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean sendMessageNaive(ProtocolMessage message) {
        connection.execute(() -> {
            ProtocolMessage answer = serve(message);
            if (answer != null) {
                deliver(answer);
            }
        });
        return true;
    }

    @Override
    public RequestListenableFuture sendRequestAsync(ProtocolMessage message) {
        RequestListenableFuture future = new RequestListenableFuture(message);
        connection.execute(() -> {
            try {
                ProtocolMessage answer = serve(message);
                if (answer == null) {
                    future.fail(new IllegalStateException("No server answers " + message));
                } else {
                    future.answer(answer);
                }
            } catch (RuntimeException e) {
                future.fail(e);
            }
        });
        return future;
    }

    /**
     * Sends a request and waits at most the timeout for its answer (a ConnectException would tell
     * that the connection is down, which the in-process one never is).
     */
    @SuppressWarnings("unchecked")
    public <T extends ProtocolMessage> T sendRequest(ProtocolMessage message, long timeout, TimeUnit unit)
            throws InterruptedException, TimeoutException, ConnectException, ExecutionException {
        return (T) sendRequestAsync(message).get(timeout, unit);
    }

    /**
     * Sends a message from a server to the client's listeners.
     */
    public void push(ProtocolMessage message) {
        connection.execute(() -> deliver(message));
    }

    private ProtocolMessage serve(ProtocolMessage message) {
        for (Server server : servers) {
            ProtocolMessage answer = server.onMessage(this, message);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    private void deliver(ProtocolMessage message) {
        for (ClientListener listener : listeners) {
            try {
                listener.feedbackMessageReceived(this, message);
            } catch (RuntimeException e) {
                LOGGER.error("Listener failed on " + message + ": " + e, e);
            }
        }
    }
}
