/*
 * Carries the changed user properties under a request id; it is never an error and is stamped with
 * its creation time.
 */
package com.dalralix.jss.nofication.bean;

import java.util.Date;
import java.util.Map;

/**
 * Notice that the user's remote-strategy properties changed.
 */
public class RemoteUserPropertiesChangeBean extends AbstractRemoteErrorBean {

	private Map<String, String> userProperties;

	public RemoteUserPropertiesChangeBean(String requestId, Map<String, String> userProperties) {
		super(requestId, false, null, new Date());
		this.userProperties = userProperties;
	}

	public Map<String, String> getUserProperties() {
		return userProperties;
	}
}
