package com.dalralix.dds2.greed.service;

import org.apache.log4j.Level;

/**
 * Sends messages to the track log.
 *
 */
public interface IAlsSendingService {

	/**
	 * Sends {@code messageValue} under {@code messageKey} to the log.
	 */
	void put(Level messageLevel, String messageKey, String messageValue);
}
