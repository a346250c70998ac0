/*
 * Stand-in for the desktop's event that posts a notification to its messages panel.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.model.Notification;

public class PostMessageAction {
    private final Object source;
    private final Notification notification;

    public PostMessageAction(Object source, Notification notification) {
        this.source = source;
        this.notification = notification;
    }

    public Object getSource() {
        return source;
    }

    public Notification getNotification() {
        return notification;
    }
}
