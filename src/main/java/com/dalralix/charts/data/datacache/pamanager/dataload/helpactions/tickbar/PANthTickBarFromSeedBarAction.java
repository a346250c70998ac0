/*
 * Tick-bar version of the action that collects a number of bars before and after a known seed bar.
 * The abstract parent does the loading and uses this class's two factory methods. One builds a
 * cache-loading action for a time range, and the other builds the wrapper that counts bars around
 * the seed bar in the chosen direction.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;

public class PANthTickBarFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction<ITickBar, ITickBarLiveFeedListener, 
		ITickBarCreator, PALoadToCacheTickBarAction, PANthBarLiveFeedListenerWrapper<ITickBar>, ITailoredFeedDescriptor<ITickBar>> {

	public PANthTickBarFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore, ITickBar timedBar,
			int numOfBarsAfter, ITailoredFeedDescriptor<ITickBar> feedDescriptor,
			boolean fireUncompletedLastBasePeriodBars, boolean lookLeft, IPercentLoadingProgressListener loadingProgressListener,
			ITickBarLiveFeedListener listener) {
		// Every argument, including both before/after counts, the seed bar, the lookLeft flag and
		// both listeners, goes to the parent unchanged.
		super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, feedDescriptor,
				fireUncompletedLastBasePeriodBars, lookLeft, loadingProgressListener, listener);
	}

	@Override
	protected PALoadToCacheTickBarAction createLoadToCacheAction(
			long fromCacheTime, long toCacheTime,
			IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
		// The percent progress listener is passed through as it is, not wrapped the way
		// PALoadClosestTickBarAction wraps its plain listener.
		PALoadToCacheTickBarAction action = new PALoadToCacheTickBarAction(getCacheManager().getFeedDataProvider(), getCacheManager(), 
				getFeedDescriptor(), loadingProgressListener, fromCacheTime, toCacheTime);
		return action;
	}
	
	@Override
	protected PANthBarLiveFeedListenerWrapper<ITickBar> createListenerWrapper(
			int numOfBarsBefore, ITickBar timedBar, int numOfBarsAfter, boolean lookLeft, 
			ILoadingProgressListener loadingProgressListener) {
		// The wrapper gets the counts, the seed bar, the direction flag and the progress listener
		// given to this method. Its progress parameter is the plain ILoadingProgressListener type,
		// not the percent listener used for cache loading.
		PANthBarLiveFeedListenerWrapper<ITickBar> wrapper = new PANthBarLiveFeedListenerWrapper<ITickBar>(numOfBarsBefore, 
				timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);
		return wrapper;
	}
}
