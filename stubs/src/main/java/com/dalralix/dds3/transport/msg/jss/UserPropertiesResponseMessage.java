/*
 * Stand-in for the remote-strategy server's answer with the user's properties.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.util.Map;

public class UserPropertiesResponseMessage extends AbstractJssMessage {
    private boolean error;
    private String errorMessage;
    private Map<String, String> userProperties;

    public UserPropertiesResponseMessage(String requestId, boolean error, String errorMessage, Map<String, String> userProperties) {
        super(requestId);
        this.error = error;
        this.errorMessage = errorMessage;
        this.userProperties = userProperties;
    }

    public boolean isError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }
}
