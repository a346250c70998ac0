/*
 * Stand-in for the remote-strategy server's notice that the user's properties changed.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.util.Map;

public class UserPropertiesChangeMessage extends AbstractJssMessage {
    private Map<String, String> userProperties;

    public UserPropertiesChangeMessage(String requestId, Map<String, String> userProperties) {
        super(requestId);
        this.userProperties = userProperties;
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }
}
