/*
 * Renko version of the action that finds a seed bar plus a number of bars before and after it. It
 * supplies the generic base class with four renko-specific parts: the action that loads renko data
 * into the cache, a listener wrapper holding the before/after counts, the renko session as the
 * basic data period, and renko file completion through the cache manager. Each of these reads the
 * instrument, side, period, interpolation descriptor and version through the base class getters.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class PANthRenkoFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction<RenkoData, IRenkoLiveFeedListener, IRenkoCreator, PALoadToCacheRenkoAction, PANthBarLiveFeedListenerWrapper<RenkoData>> {

    public PANthRenkoFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore, RenkoData timedBar, int numOfBarsAfter,
    		Instrument instrument, DataInterpolationDescriptor interpolationDescriptor, OfferSide side,
    		JForexPeriod jfPeriod, boolean fireUncompletedLastBasePeriodBars, boolean infinitBasePeriod, boolean lookLeft,
    		ILoadingProgressListener loadingProgressListener, IRenkoLiveFeedListener listener) {
    	// Passes every argument to the base class unchanged and in the same order, so the getters
    	// used below return these values.
    	super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, instrument, interpolationDescriptor, side, jfPeriod,
    			fireUncompletedLastBasePeriodBars, infinitBasePeriod, lookLeft, loadingProgressListener, listener);
    }

	@Override
	protected PALoadToCacheRenkoAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
		// Builds a new load action on each call for the fromCacheTime to toCacheTime range. The
		// feed data provider comes from the cache manager, and the infinite-base-period flag is
		// passed through unchanged.
		PALoadToCacheRenkoAction action = new PALoadToCacheRenkoAction(getCacheManager().getFeedDataProvider(), 
				getCacheManager(), getInstrument(), getSide(), getJfPeriod(), getInterpolationDescriptor(), loadingProgressListener, fromCacheTime, toCacheTime, isInfinitBasePeriod());
		return action;
	}

	@Override
	protected PANthBarLiveFeedListenerWrapper<RenkoData> createListenerWrapper(int numOfBarsBefore, RenkoData timedBar, int numOfBarsAfter, boolean lookLeft, ILoadingProgressListener loadingProgressListener) {
		// Builds a new wrapper on each call, so counts and state are not shared between loads.
		PANthBarLiveFeedListenerWrapper<RenkoData> wrapper = new PANthBarLiveFeedListenerWrapper<>(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);
		return wrapper;
	}

	@Override
	protected Period getBasicDataPeriod() {
		// Returns the renko session of the period rather than the chart period itself, as the
		// period of the underlying data.
		return getJfPeriod().getRenkoSession();
	}

	@Override
	protected void completeFile(long fileTime) throws DataCacheException, IOException, TimeoutException {
		// Marks the renko cache file starting at fileTime as complete. The file is identified by
		// instrument, period, side and version, so all four must match the data that was loaded.
		// Any cache, I/O or timeout failure is passed to the caller.
		getCacheManager().completeRenkoFile(fileTime, getInstrument(), getJfPeriod(), getSide(), getVersion());		
	}

}
