package com.dalralix.charts.data.datacache;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.SortedSet;

/**
 * Contract for a request that may be answered by several response messages, gathered into a sorted
 * set.
 */
public interface ProtocolMessageHandler<REQUEST_MSG extends ProtocolMessage, RESPONSE_MSG extends ProtocolMessage, RESULT> {

    REQUEST_MSG createRequestMessage();

    RESULT handleResponseMessages(SortedSet<RESPONSE_MSG> messages);

    /**
     * @return true if all messages received
     *         false if more messages awaited
     */
    boolean isResponseMessagesFinished(SortedSet<RESPONSE_MSG> messages);
}
