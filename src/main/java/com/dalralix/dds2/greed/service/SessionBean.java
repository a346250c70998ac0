/*
 * Holds the client's address and country in volatile fields, so a value set by one thread is seen
 * by getters on any other; both stay null until set.
 */
package com.dalralix.dds2.greed.service;

/**
 * The client's address and country as the session knows them.
 */
public class SessionBean implements ISessionBean {
	private volatile String clientIpAddress;
	private volatile String clientCountry;

	@Override
	public void setClientIpAddress(String clientIpAddress) {
		this.clientIpAddress = clientIpAddress;
	}

	@Override
	public String getClientIpAddress() {
		return clientIpAddress;
	}

	@Override
	public void setClientCountry(String clientCountry) {
		this.clientCountry = clientCountry;
	}

	@Override
	public String getClientCountry() {
		return clientCountry;
	}
}
