/*
 * Unlike its sibling replies, this one takes the error flag and message from the caller, so
 * success and failure share one type; the time is that of construction.
 */
package com.dalralix.jss.nofication.bean;

import java.util.Date;
import java.util.Map;

/**
 * Reply with the user's remote-strategy properties.
 */
public class RemoteUserPropertiesBean extends AbstractRemoteErrorBean {

	private Map<String, String> userProperties;

	public RemoteUserPropertiesBean(String requestId, boolean isError, String errorMessage, Map<String, String> userProperties) {
		super(requestId, isError, errorMessage, new Date());
		this.userProperties = userProperties;
	}

	public Map<String, String> getUserProperties() {
		return userProperties;
	}
}
