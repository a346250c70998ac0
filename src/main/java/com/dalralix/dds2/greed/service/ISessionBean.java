package com.dalralix.dds2.greed.service;

/**
 * Holds client network details for the session.
 */
public interface ISessionBean {

	/**
	 * Set client IP address.
	 */
	void setClientIpAddress(String clientIpAddress);

	/**
	 * Returns client IP address.
	 */
	String getClientIpAddress();

	/**
     * Sets the client country
	 */
	void setClientCountry(String clientCountry);
	
	/**
     * Returns the client country
	 */
	String getClientCountry();
	
}
