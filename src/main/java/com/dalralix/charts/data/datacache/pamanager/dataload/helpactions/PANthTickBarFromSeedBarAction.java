/*
 * Tick-bar version of the action that finds a seed bar plus a number of bars before and after it.
 * It gives the generic base class a tick-bar load-to-cache action and a listener wrapper typed to
 * TickBarData, which hold the requested counts around the seed bar. Every other setting comes from
 * the base class fields through its getters.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;

public class PANthTickBarFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction<TickBarData, ITickBarLiveFeedListener, ITickBarCreator, PALoadToCacheTickBarAction, PANthBarLiveFeedListenerWrapper<TickBarData>> {


    public PANthTickBarFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore, TickBarData timedBar, int numOfBarsAfter, Instrument instrument,
    		DataInterpolationDescriptor interpolationDescriptor,
    		OfferSide side, JForexPeriod jfPeriod, boolean fireUncompletedLastBasePeriodBars, boolean infinitBasePeriod, boolean lookLeft,
    		ILoadingProgressListener loadingProgressListener, ITickBarLiveFeedListener listener) {
		// Passes every argument unchanged to the base class, which keeps them for the getters that
		// the factory methods below use.
		super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, instrument, interpolationDescriptor, side, jfPeriod, fireUncompletedLastBasePeriodBars, infinitBasePeriod, lookLeft, loadingProgressListener, listener);
    }

	@Override
	protected PALoadToCacheTickBarAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
		// A new load action is built on each call for the fromCacheTime to toCacheTime range. It
		// uses the cache manager's feed provider and the current instrument, side, period,
		// interpolation and infinite-base-period flag.
		PALoadToCacheTickBarAction action = new PALoadToCacheTickBarAction(getCacheManager().getFeedDataProvider(), 
				getCacheManager(), getInstrument(), getSide(), getJfPeriod(), getInterpolationDescriptor(), loadingProgressListener, fromCacheTime, toCacheTime, isInfinitBasePeriod());
		return action;
	}

	@Override
	protected PANthBarLiveFeedListenerWrapper<TickBarData> createListenerWrapper(int numOfBarsBefore, TickBarData timedBar, int numOfBarsAfter, boolean lookLeft, ILoadingProgressListener loadingProgressListener) {
		// Each call returns a fresh wrapper for this seed bar, number of bars before and after it,
		// search direction and progress listener.
		PANthBarLiveFeedListenerWrapper<TickBarData> wrapper = new PANthBarLiveFeedListenerWrapper<TickBarData>(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);
		return wrapper;
	}

}
