/*
 * Base for message handlers that expect a single reply: a response counts as finished once any
 * message has arrived, while a null or empty set keeps waiting.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.SortedSet;

public abstract class SingleResponseMessageHandler<REQUEST_MSG extends ProtocolMessage, RESPONSE_MSG extends ProtocolMessage, RESULT>
        implements ProtocolMessageHandler<REQUEST_MSG, RESPONSE_MSG, RESULT> {

    @Override
    public boolean isResponseMessagesFinished(SortedSet<RESPONSE_MSG> messages) {
        return !ObjectUtils.isNullOrEmpty(messages);
    }
}
