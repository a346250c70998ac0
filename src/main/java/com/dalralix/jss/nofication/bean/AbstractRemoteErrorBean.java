package com.dalralix.jss.nofication.bean;

import java.util.Date;

/**
 * What a remote-strategy reply tells its listeners: the request it answers, whether it failed and
 * why, and when.
 */
public abstract class AbstractRemoteErrorBean {

	private String requestId;
	private boolean isError;
	private String errorMessage;
	private Date when;

	/**
	 * Leaves requestId, errorMessage and when null and isError false; no setter changes them
	 * later.
	 */
	public AbstractRemoteErrorBean() {
	}

	/**
	 * The Date reference is stored as given, not copied.
	 */
	public AbstractRemoteErrorBean(String requestId, boolean isError, String errorMessage, Date when) {
		this.requestId = requestId;
		this.isError = isError;
		this.errorMessage = errorMessage;
		this.when = when;
	}

	public String getRequestId() {
		return requestId;
	}

	public boolean isError() {
		return isError;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Date getWhen() {
		return when;
	}
}
