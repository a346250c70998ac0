/*
 * Contract for a time source that reports server time and sleep mode times, and can be made to
 * synchronize. It registers server time and local time change listeners, takes tick times through
 * tickReceived, and ends with dispose.
 */
package com.dalralix.charts.data.datacache.time;

import java.util.List;

public interface ITimeManager {

	Long getServerTime();

	Long getServerTimeWithLatency();

	Long getLastSleepModeEnteringTime();

	Long getLastSleepModeExitingTime();

	void addServerTimeListener(IServerTimeListener listener);

	void removeServerTimeListener(IServerTimeListener listener);

	List<IServerTimeListener> getServerTimeListeners();

	void addTimeChangeListener(ITimeChangeListener timeChangeListener);

	void removeTimeChangeListener(ITimeChangeListener timeChangeListener);

	void tickReceived(long tickTime);

	void forceServerTimeLoadingSynch();

	void dispose();
	
}
