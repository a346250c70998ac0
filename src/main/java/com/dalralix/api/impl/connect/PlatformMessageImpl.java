package com.dalralix.api.impl.connect;

import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;

/**
 * A message to a strategy: its text, the order it is about (or null), its type and when it was
 * made.
 */
public class PlatformMessageImpl implements IMessage {
    private final String content;
    /**
     * Null when the message is about no order.
     */
    private final IOrder order;
    private final IMessage.Type type;
    private final long creationTime;

    public PlatformMessageImpl(String content, IOrder order, IMessage.Type type, long creationTime) {
        this.content = content;
        this.order = order;
        this.type = type;
        this.creationTime = creationTime;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public IOrder getOrder() {
        return order;
    }

    @Override
    public IMessage.Type getType() {
        return type;
    }

    /**
     * Not an IMessage method, so only callers holding this class see the time.
     */
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String toString() {
        // Leaves out the order and the creation time.
        return "Message " + type + ": " + content;
    }
}
