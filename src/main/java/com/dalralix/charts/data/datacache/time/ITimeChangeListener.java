/*
 * Callback given the local clock reading before and after a detected change.
 */
package com.dalralix.charts.data.datacache.time;

public interface ITimeChangeListener {
	
	public void localTimeWasChanged(long timeBeforeChange, long timeAfterChange);

}
