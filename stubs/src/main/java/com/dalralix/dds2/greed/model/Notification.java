/*
 * Stand-in for the desktop's notification: a message with a priority for its messages panel.
 */
package com.dalralix.dds2.greed.model;

public class Notification {
    private final Object source;
    private final String message;
    private String priority;

    public Notification(Object source, String message) {
        this.source = source;
        this.message = message;
    }

    public Object getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
