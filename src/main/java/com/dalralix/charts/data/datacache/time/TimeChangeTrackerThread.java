/*
 * Background thread that detects jumps of the local wall clock. It sleeps 50 ms at a time and
 * compares clock readings taken before and after each sleep. When the difference passes 30 seconds
 * it notifies every registered ITimeChangeListener. Listeners are added and removed through
 * methods synchronized on the same lock as notification, and the loop never ends once started.
 */
package com.dalralix.charts.data.datacache.time;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeChangeTrackerThread extends Thread {
	
	/**
	 * Guarded by this object's lock, so add, remove and fireTimeChanged never change the list
	 * mid-iteration.
	 */
	private List<ITimeChangeListener> timeChangeListeners = new ArrayList<ITimeChangeListener>();
	
	private static final long SLEEP_INTERVAL = 50;
	
	private static final long TIME_INTERVAL_CONSIDERED_AS_TIME_CHANGED = TimeUnit.SECONDS.toMillis(30);
	
	public TimeChangeTrackerThread() {
		super("TimeChangeTrackerThread");
		this.setPriority(Thread.MIN_PRIORITY);
	}
	
	public synchronized void add(ITimeChangeListener listener) {
		timeChangeListeners.add(listener);
	}
	
	public synchronized void remove(ITimeChangeListener listener) {
		timeChangeListeners.remove(listener);
	}
	
	@Override
	public void run() {
		long timeAfterSleep = System.currentTimeMillis();
		long timeBeforeSleep;
		while ( true ) {
			timeBeforeSleep = timeAfterSleep;
			boolean check = true;
			try {
				Thread.sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupted sleep skips the check for this round and keeps the old reading as
				// the base; the loop does not end.
				check = false;
			}
			if ( check ) {
				// Example: with a reading of 100000 before the sleep, 100050 after gives 100 and
				// no event, while 140000 after gives 40050, so listeners get 100050 and 140000.
				timeAfterSleep = System.currentTimeMillis();
				// a clock jump beyond the threshold during one sleep is reported as a local time change
				if ( Math.abs(timeAfterSleep - timeBeforeSleep + SLEEP_INTERVAL) > TIME_INTERVAL_CONSIDERED_AS_TIME_CHANGED ) {
					fireTimeChanged(timeBeforeSleep + SLEEP_INTERVAL, timeAfterSleep);
					// Re-reading after the listeners return keeps their run time out of the next
					// round's difference.
					timeAfterSleep = System.currentTimeMillis();
				}
			}
		}
	}
	
	private synchronized void fireTimeChanged(long timeBeforeChange, long timeAfterChange) {
		for ( ITimeChangeListener l : timeChangeListeners ) {
			// Every failure is swallowed so that one listener cannot stop the others or end the
			// tracker thread.
			try {
				l.localTimeWasChanged(timeBeforeChange, timeAfterChange);
			} catch (Throwable e) {
				//nop
			}
		}
	}
	
}
