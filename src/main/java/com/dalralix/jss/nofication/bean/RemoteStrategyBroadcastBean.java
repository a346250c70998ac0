/*
 * Carries a topic and the text a remote strategy broadcast, under a request id; it is never an
 * error and is stamped with its creation time.
 */
package com.dalralix.jss.nofication.bean;

import java.util.Date;

/**
 * A message a remote strategy broadcast, by topic.
 */
public class RemoteStrategyBroadcastBean extends AbstractRemoteErrorBean {

	private String topic;
	private String message;

	public RemoteStrategyBroadcastBean(String requestId, String topic, String message) {
		super(requestId, false, null, new Date());
		this.topic = topic;
		this.message = message;
	}

	public String getTopic() {
		return topic;
	}

	public String getMessage() {
		return message;
	}
}
