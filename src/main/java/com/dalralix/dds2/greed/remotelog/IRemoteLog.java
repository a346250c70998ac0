package com.dalralix.dds2.greed.remotelog;

/**
 * Entry point to the remote logs: the action log for tracing and the development log for errors.
 */
public interface IRemoteLog {

	/**
	 * Names of the fields that carry platform version and exception group in remote log messages.
	 */
	String STANDALONE_PLATFORM_VERSION = "STANDALONE_VERSION";

	String PLATFORM_VERSION            = "PLATFORM_VERSION";
	String EXCEPTION_GROUP             = "EXCEPTION_GROUP";
	String USER_AGENT_VALUE            = "JForex";
	String USER_AGENT_KEY              = "User-Agent";

	enum RemoteLogState {
		STARTED,
		TERMINATED
	}

	/**
	 * Should be used for tracing
	 */
	IRemoteActLog getRemoteActLog();

	/**
	 * Should be used for logging of different kinds of errors
	 */
	IRemoteDevLog getRemoteDevLog();
}
