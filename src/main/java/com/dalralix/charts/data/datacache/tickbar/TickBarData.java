/*
 * Tick bar record built on the shared price aggregation data: start and end time, open, close,
 * low, high, volume and a count of formed elements, with byte conversion done by the base class's
 * general encoding.
 */
package com.dalralix.charts.data.datacache.tickbar;

import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

public class TickBarData extends AbstractPriceAggregationData implements ITickBar {
	
	public TickBarData() {
		super();
	}
	
	public TickBarData(long time, long endTime, double open, double close,
			double low, double high, double vol, long formedElementsCount) {
		super(time, endTime, open, close, low, high, vol, formedElementsCount);
	}
	
	@Override
	public TickBarData clone() {
		return (TickBarData) super.clone();
	}
	
	@Override
	public void fromBytes(int version, long fileStartTime, double pipValue, byte[] bytes, int off) {
		fromBytesGeneral(version, pipValue, bytes, off);
	}

	@Override
	public void toBytes(int version, long fileStartTime, double pipValue, byte[] buff, int off) {
		toBytesGeneral(version, pipValue, buff, off);
	}

	/**
	 * Record size equals the base class size for the version, matching the general encoding used
	 * by toBytes and fromBytes.
	 */
	public static int getLength(int version) {
		return AbstractPriceAggregationData.getLength(version);
	}

}
