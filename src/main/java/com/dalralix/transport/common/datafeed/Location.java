package com.dalralix.transport.common.datafeed;

/**
 * Types of storage locations
 *
 */
public enum Location {
	/**
	 * Besides the single local store, remote storage is split into a public and a user kind.
	 */
	LOCAL,
	REMOTE_PUBLIC,
	REMOTE_USER;
}
