/*
 * A LocalCacheManager whose five write hooks are empty overrides that never call the parent, so
 * incoming ticks, intra-period candles, tick chunk starts and order data are dropped rather than
 * stored, while all other behavior stays inherited.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IntraPeriodCandleData;
import com.dalralix.charts.data.datacache.LocalCacheManager;
import com.dalralix.charts.data.datacache.OrderHistoricalData;
import com.dalralix.charts.data.datacache.OrdersChunkData;

public class HTIntraperiodDisabledLocalCacheManager extends LocalCacheManager {

	/**
	 * Both arguments go unchanged to the parent constructor, which may throw DataCacheException.
	 */
	public HTIntraperiodDisabledLocalCacheManager(String hashedVersion, boolean clearOnVersionMismatch) throws DataCacheException {
		super(hashedVersion, clearOnVersionMismatch);
	}

	/**
	 * Every tick is ignored, including ones flagged onlyForLoad.
	 */
	@Override
	public void newTick(Instrument instrument, long time, double ask, double bid, double askVol, double bidVol, boolean onlyForLoad) {}

	@Override
	public void addIntraPeriodCandle(Instrument instrument, Period period, OfferSide side, IntraPeriodCandleData data) {}

	@Override
	public void newTickChunkStart(Instrument instrument, long from) {}

	/**
	 * Never throws despite the declaration; the chunk is discarded.
	 */
	@Override
	public void saveOrdersData(String login, Instrument instrument, long from, OrdersChunkData data) throws DataCacheException {}

	@Override
	public void saveOrderData(String login, Instrument instrument, OrderHistoricalData data) throws DataCacheException {}
}
