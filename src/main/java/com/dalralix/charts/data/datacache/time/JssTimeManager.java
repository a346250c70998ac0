/*
 * Time manager backed only by the local clock: both server time getters return
 * System.currentTimeMillis, sleep mode times are null, and listener registration, tick input,
 * synchronization and dispose do nothing.
 */
package com.dalralix.charts.data.datacache.time;

import java.util.List;

public class JssTimeManager implements ITimeManager{

	@Override
	public Long getServerTime() {
		return System.currentTimeMillis();
	}

	@Override
	public Long getServerTimeWithLatency() {
		// No latency adjustment is applied, so this gives the same value as getServerTime.
		return System.currentTimeMillis();
	}

	@Override
	public Long getLastSleepModeEnteringTime() {
		// Null here means no sleep mode time is known, so callers of both sleep getters must
		// handle null.
		return null;
	}

	@Override
	public Long getLastSleepModeExitingTime() {
		return null;
	}

	@Override
	public void addServerTimeListener(IServerTimeListener listener) {
	}

	@Override
	public void removeServerTimeListener(IServerTimeListener listener) {
	}

	@Override
	public List<IServerTimeListener> getServerTimeListeners() {
		// Returns null rather than an empty list, so callers must check before iterating.
		return null;
	}

	@Override
	public void addTimeChangeListener(ITimeChangeListener timeChangeListener) {
	}

	@Override
	public void removeTimeChangeListener(ITimeChangeListener timeChangeListener) {
	}

	@Override
	public void tickReceived(long tickTime) {
	}

	@Override
	public void forceServerTimeLoadingSynch() {
	}

	@Override
	public void dispose() {
	}

}
