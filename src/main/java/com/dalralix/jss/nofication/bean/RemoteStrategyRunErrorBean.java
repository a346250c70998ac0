package com.dalralix.jss.nofication.bean;

import java.util.Date;

/**
 * Reply that a remote strategy could not be run, with the server's error code.
 */
public class RemoteStrategyRunErrorBean extends AbstractRemoteErrorBean {

	private int errorCode;

	public RemoteStrategyRunErrorBean(String requestId, int errorCode, String reason, Date when) {
		// Always an error. The reason becomes the error message, and the caller supplies the time.
		super(requestId, true, reason, when);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
