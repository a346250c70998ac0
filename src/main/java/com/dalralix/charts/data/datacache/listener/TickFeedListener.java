/*
 * Callback receiving a new tick together with its instrument.
 */
package com.dalralix.charts.data.datacache.listener;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.TickData;

public interface TickFeedListener {
	public void newTick(Instrument instrument, TickData tick);
}
