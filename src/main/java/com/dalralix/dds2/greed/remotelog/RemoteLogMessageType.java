package com.dalralix.dds2.greed.remotelog;

/**
 * Kind of a remote log (ALS) message; the remote log files each message under its type.
 */
public enum RemoteLogMessageType {
	/**
	 * The remote log files messages under these types, so renaming one changes where a message
	 * lands.
	 */
	IP_INFO,
	PING_API,
	PLATFORM_INFO_LOG,
	STATS_LOG,
	TIME_CHANGE_LOG,
	TRADE_LOG,
	TRANSPORT_QUEUE,
	TRANSPORT_SESSION_STATISTICS_LOG,
	WARNING_NO_RESPONSE
}
