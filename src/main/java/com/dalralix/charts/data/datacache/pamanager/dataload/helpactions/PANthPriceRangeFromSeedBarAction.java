/*
 * Price-range version of the action that loads a given number of bars around a seed bar. The
 * generic base runs the load. This class supplies a price-range load-to-cache action for the time
 * range the base asks for. It also supplies a listener wrapper holding the seed bar, the counts
 * before and after it, the direction flag and the progress listener. The constructor only forwards
 * its arguments to the base.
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
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;

public class PANthPriceRangeFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction
<PriceRangeData, IPriceRangeLiveFeedListener, IPriceRangeCreator, PALoadToCachePriceRangeAction,
PANthBarLiveFeedListenerWrapper<PriceRangeData>> {

	/**
	 * The final listener and the version reach only the base constructor, not the wrapper.
	 */
	public PANthPriceRangeFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore,
			PriceRangeData timedBar, int numOfBarsAfter, Instrument instrument,
			DataInterpolationDescriptor interpolationDescriptor, OfferSide side, JForexPeriod jfPeriod,
			boolean fireUncompletedLastBasePeriodBars, boolean infinitBasePeriod, boolean lookLeft,
			ILoadingProgressListener loadingProgressListener, IPriceRangeLiveFeedListener listener) {
		super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, instrument, interpolationDescriptor, side,
				jfPeriod, fireUncompletedLastBasePeriodBars, infinitBasePeriod, lookLeft, loadingProgressListener, listener);
	}

	/**
	 * The feed provider comes from the cache manager. isInfinitBasePeriod fills the
	 * fromHistBeginning slot of PALoadToCachePriceRangeAction.
	 */
	@Override
	protected PALoadToCachePriceRangeAction createLoadToCacheAction(
			long fromCacheTime, long toCacheTime, ILoadingProgressListener loadingProgressListener)
					throws DataCacheException {
		PALoadToCachePriceRangeAction action = new PALoadToCachePriceRangeAction(getCacheManager().getFeedDataProvider(),
				getCacheManager(), getInstrument(), getSide(), getJfPeriod(), getInterpolationDescriptor(),
				loadingProgressListener, fromCacheTime, toCacheTime, isInfinitBasePeriod());
		return action;
	}

	/**
	 * A fresh wrapper is made on every call, with the counts, seed bar, lookLeft and progress
	 * listener passed through unchanged.
	 */
	@Override
	protected PANthBarLiveFeedListenerWrapper<PriceRangeData> createListenerWrapper(
			int numOfBarsBefore, PriceRangeData timedBar, int numOfBarsAfter, boolean lookLeft, ILoadingProgressListener loadingProgressListener) {
		PANthBarLiveFeedListenerWrapper<PriceRangeData> wrapper = new PANthBarLiveFeedListenerWrapper<>(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft,
				loadingProgressListener);
		return wrapper;
	}

}
