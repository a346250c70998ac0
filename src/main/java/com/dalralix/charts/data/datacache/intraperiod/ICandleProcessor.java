/*
 * Callback contract that receives one CandleData at a time.
 */
package com.dalralix.charts.data.datacache.intraperiod;

import com.dalralix.charts.data.datacache.CandleData;

public interface ICandleProcessor {

	public void processCandle(CandleData candleData);
}
