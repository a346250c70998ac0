package com.dalralix.charts.data.datacache.intraperiod;

/**
 * Single boolean query reporting whether the caller must wait.
 */
public interface IWaitable {
	
	public boolean mustWait();	
}
