package com.dalralix.charts.data.datacache.intraperiod;

import com.dalralix.charts.data.datacache.TickData;

public interface ITickProcessor {

	/**
	 * Callback contract that handles one TickData at a time.
	 */
	public void processTick(TickData tickData);
}
