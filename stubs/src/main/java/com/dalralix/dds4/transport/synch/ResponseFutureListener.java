/*
 * Stand-in for the transport's listener of a monitored request, told when its answer has come.
 */
package com.dalralix.dds4.transport.synch;

public interface ResponseFutureListener {

    @SuppressWarnings("rawtypes")
    void requestComplete(ResponseFuture future);
}
