/*
 * Stand-in for the remote-strategy server's answer with the user's properties.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.util.Map;

public class UserPropertiesResponseMessage extends AbstractJssResponseMessage {
    private Map<String, String> userProperties;

    public UserPropertiesResponseMessage(String requestId, boolean error, String errorMessage, Map<String, String> userProperties) {
        super(requestId, error, errorMessage);
        this.userProperties = userProperties;
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }
}
