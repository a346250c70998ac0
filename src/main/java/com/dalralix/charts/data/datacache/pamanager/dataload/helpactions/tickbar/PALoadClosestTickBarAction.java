/*
 * Tick-bar version of the "load closest bar" action: it supplies the tick-bar pieces that the
 * abstract parent needs to find the bars nearest a given time. It builds listeners that collect
 * bars ending at or before the time, bars starting at or after it, or only the latest bar seen. It
 * also builds interval-loading and cache-loading actions that reuse this action's cache manager
 * and feed descriptor. The base data period comes from the interpolation descriptor, using the
 * feed's price range and reversal amount.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar;

import com.dalralix.api.Period;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalTickBarAction;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

public class PALoadClosestTickBarAction extends
		PAAbstractLoadClosestAction<ITickBar, ITickBarLiveFeedListener, ITickBarCreator, PALoadToCacheTickBarAction, PALoadByTimeIntervalTickBarAction, 
		ITailoredFeedDescriptor<ITickBar>> {

	public PALoadClosestTickBarAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<ITickBar> feedDescriptor, long time, 
			boolean loadUncompletedLastBasePeriodBars, boolean theSameTradingSessionOnly, int version,
			ITickBarLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
		// Short form that always passes true for lookRightIfNecessary; every other argument is
		// forwarded unchanged.
		this(cacheManager, feedDescriptor, time, loadUncompletedLastBasePeriodBars, theSameTradingSessionOnly, version, 
				listener, loadingProgressListener, true);
	}

	public PALoadClosestTickBarAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<ITickBar> feedDescriptor, long time, 
			boolean loadUncompletedLastBasePeriodBars, boolean theSameTradingSessionOnly, int version,
			ITickBarLiveFeedListener listener, 
			IPercentLoadingProgressListener loadingProgressListener, boolean lookRightIfNecessary) throws DataCacheException {
		super(cacheManager, feedDescriptor, time, loadUncompletedLastBasePeriodBars, theSameTradingSessionOnly, version, 
				listener, loadingProgressListener, lookRightIfNecessary);
	}

	@Override
	protected ITickBarLiveFeedListener getOneBarListener(final List<ITickBar> result) {
		// The result list never holds more than one bar, because each later bar overwrites slot 0.
		// If bars A, B and C arrive in that order, only C is left. The list must be mutable so
		// that both add and set work.
		ITickBarLiveFeedListener oneBarListener = new ITickBarLiveFeedListener () {
			public void newPriceData(ITickBar data) {
				if(result.isEmpty()) {
					result.add(data);
		        } else {
		        	result.set(0, data);
		        }
			}
		};
		return oneBarListener;
	}

	@Override
	protected PALoadByTimeIntervalTickBarAction getIntervalAction(long from,
			long to, ITickBarLiveFeedListener listener,
			IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
		// The interval action gets the same cache manager, descriptor, uncompleted-bar flag and
		// version as this action, and delivers bars to the listener passed in here rather than to
		// the action's own listener.
		PALoadByTimeIntervalTickBarAction loadTimeIntervalAction = new PALoadByTimeIntervalTickBarAction(getCacheManager(), 
				getFeedDescriptor(), from, to, isLoadUncompletedLastBasePeriodBars(), getVersion(), listener, loadingProgressListener);
		return loadTimeIntervalAction;
	}

	@Override
	protected PALoadToCacheTickBarAction createLoadToCacheAction(long fromCacheTime, long toCacheTime, ILoadingProgressListener progressListener) throws DataCacheException {
		// The plain progress listener is wrapped in a percent listener whose starting value is a
		// zero BigDecimal with a 10-digit HALF_UP MathContext.
		PALoadToCacheTickBarAction action = new PALoadToCacheTickBarAction(getCacheManager().getFeedDataProvider(), getCacheManager(), getFeedDescriptor(), 
				new PercentLoadingProgressListenerImpl(progressListener, new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))), fromCacheTime, toCacheTime);
		return action;
	}

	@Override
	protected ITickBarLiveFeedListener createClosestToLeftListener(final List<ITickBar> result, final long time) {
		ITickBarLiveFeedListener listener = new ITickBarLiveFeedListener() {
			public void newPriceData(ITickBar tickBar) {
				// The left-side test uses the bar's end time and includes equality. For time 100,
				// a bar from 80 to 100 is kept, but a bar from 90 to 105 is not.
				if (tickBar.getEndTime() <= time) {
					result.add(tickBar);
				}	
			}
		};
		return listener;
	}

	@Override
	protected ITickBarLiveFeedListener createClosestToRightListener(final List<ITickBar> result, final long time) {
		ITickBarLiveFeedListener listener = new ITickBarLiveFeedListener() {
			@Override
			public void newPriceData(ITickBar tickBar) {
				// The right-side test uses the bar's start time and includes equality. For time
				// 100, a bar starting at 100 is kept, so a bar from 90 to 105 lands in neither the
				// left list nor the right list.
				if(tickBar.getTime() >= time) {
					result.add(tickBar);
				}
			}
		};
		return listener;
	}

	@Override
	protected Period getBasicDataPeriod() {
		return getInterpolationDescriptor().getInterpolateFromPeriod(getFeedDescriptor().getPriceRange(), getFeedDescriptor().getReversalAmount());
	}

}
