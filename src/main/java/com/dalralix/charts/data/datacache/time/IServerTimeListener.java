/*
 * Callback given a server time value together with the time it was received.
 */
package com.dalralix.charts.data.datacache.time;

public interface IServerTimeListener {
	public void serverTimeReceived(Long serverTime, Long receivedTime);
}
