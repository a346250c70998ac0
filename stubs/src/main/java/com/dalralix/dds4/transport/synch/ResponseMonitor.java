/*
 * Stand-in for the transport's monitor of requests: it pairs each answer with the request it
 * answers (the answer's synchRequestId is the request's requestId) and completes that request's
 * future.
 */
package com.dalralix.dds4.transport.synch;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ResponseMonitor<Req extends ProtocolMessage, Res extends ProtocolMessage> {
    private final ConcurrentLinkedQueue<ResponseFuture<Req, Res>> pending = new ConcurrentLinkedQueue<>();

    /**
     * @param owner unused: the monitor serves the one transport of the client
     */
    public ResponseMonitor(Object owner) {
    }

    public ResponseFuture<Req, Res> monitor(Req request) {
        ResponseFuture<Req, Res> future = new ResponseFuture<>(request);
        pending.add(future);
        return future;
    }

    public void responseReceived(Res response) {
        for (Iterator<ResponseFuture<Req, Res>> it = pending.iterator(); it.hasNext();) {
            ResponseFuture<Req, Res> future = it.next();
            String requestId = future.getRequestMessage().getRequestId();
            if (requestId != null && requestId.equals(response.getSynchRequestId()) && pending.remove(future)) {
                future.complete(response);
                return;
            }
        }
    }
}
