/*
 * Stand-in for the base class of the messages of the Dalralix network transport: only the fields
 * the program reads and writes.
 */
package com.dalralix.dds4.transport.msg.system;

public class ProtocolMessage {
    private Long timestamp = System.currentTimeMillis();

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + timestamp;
    }
}
