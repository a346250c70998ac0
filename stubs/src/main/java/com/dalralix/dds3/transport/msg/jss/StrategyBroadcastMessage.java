/*
 * Stand-in for a message a remote strategy broadcasts to its user.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyBroadcastMessage extends AbstractJssMessage {
    private String topic;
    private String message;

    public StrategyBroadcastMessage(String requestId, String topic, String message) {
        super(requestId);
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
