package com.dalralix.dds2.greed.service;

/**
 * Session is used to save current client session id.
 */
public interface ISession {

	/**
	 * Gets the current client session id.
	 *
	 * @return current client session id.
	 */
	String getSessionId();

	/**
	 * Sets current client session id.
	 *
	 * @param sessionId current client session id
	 */
	void setSessionId(String sessionId);

	/**
	 * Generates and sets new valid session id.
	 */
	void recreateSessionId();
}
