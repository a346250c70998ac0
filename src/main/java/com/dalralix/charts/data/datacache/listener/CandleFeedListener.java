/*
 * Callback receiving one candle per call: instrument, period, offer side, time and OHLCV values.
 */
package com.dalralix.charts.data.datacache.listener;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

public interface CandleFeedListener {
	public void newCandle(Instrument instrument, Period period, OfferSide side, long timeToBeUsed, double open, double close,
			double low, double high, double vol);
}
