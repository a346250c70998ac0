/*
 * Supplies the Kagi-specific pieces that the generic before/after-time loader
 * PAAbstractLoadNumOfBarsBeforeAfterTimeAction is parameterised with. These are a listener that
 * gathers single bars into a list, and factories for interval, closest-bar and nth-bar-from-seed
 * load actions. Each factory reads the cache manager, feed descriptor, version and requested
 * counts through the superclass getters, so every sub-action shares the values given to this
 * constructor.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.kagi.IKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadClosestKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadToCacheKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PANthKagiFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalKagiAction;

import java.util.List;
import java.util.concurrent.TimeoutException;

public class PALoadNumberOfBarsBeforeAfterTimeKagiAction extends PAAbstractLoadNumOfBarsBeforeAfterTimeAction<IKagi, IKagiLiveFeedListener, IKagiCreator, PALoadToCacheKagiAction, PALoadByTimeIntervalKagiAction, ITailoredFeedDescriptor<IKagi>> {

	/**
	 * @param time - point in time
	 * @param listener (for receiving LIVE data)
	 */
	public PALoadNumberOfBarsBeforeAfterTimeKagiAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IKagi> feedDescriptor, int numOfBarsBefore, long time, int numOfBarsAfter, int version, IKagiLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException, TimeoutException {
		// The sixth argument is always false for Kagi loads. A DataCacheException or
		// TimeoutException raised by the superclass constructor reaches the caller unchanged.
		super(cacheManager, feedDescriptor, numOfBarsBefore, time, numOfBarsAfter, false, version, listener, loadingProgressListener);
	}

	@Override
	protected IKagiLiveFeedListener createOneBarListener(final List<IKagi> oneBarList) {
		// Appends each delivered bar in arrival order, with no filtering or de-duplication, so the
		// caller-owned list ends up holding every bar this listener receives.
		return new IKagiLiveFeedListener() {
			@Override
			public void newPriceData(IKagi data) {
				oneBarList.add(data);
			}
		};
	}

	@Override
	protected PALoadByTimeIntervalKagiAction createLoadIntervalAction(long timeFrom, long timeTo, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
		// Interval results go to the listener given at construction, not to a one-bar list. The
		// boolean passed here is true, while the LineBreak variant passes false.
		return new PALoadByTimeIntervalKagiAction(getCacheManager(), getFeedDescriptor(), timeFrom, timeTo, true, getVersion(), getListener(), loadingProgressListener);
	}

	@Override
	protected PALoadClosestKagiAction createLoadClosestAction(IKagiLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
		// Anchored at the construction time. The listener comes from the parameter rather than
		// getListener(), so the caller decides where the closest bar is delivered, for example
		// into a one-bar list.
		PALoadClosestKagiAction action = new PALoadClosestKagiAction(getCacheManager(), getFeedDescriptor(), getTime(), false, getVersion(), listener, loadingProgressListener);

		return action;
	}

	@Override
	protected PANthKagiFromSeedBarAction createNthBarFromSeedAction(IKagi timedBar, IKagiLiveFeedListener oneBarListener, boolean lookLeft, IPercentLoadingProgressListener loadingProgressListener) {
		// Receives both the before and after counts together with lookLeft, so the caller picks
		// the direction while the seed bar fixes the starting point; found bars go to
		// oneBarListener.
		PANthKagiFromSeedBarAction action = new PANthKagiFromSeedBarAction(getCacheManager(), getVersion(), getNumOfBarsBefore(), timedBar, getNumOfBarsAfter(), getFeedDescriptor(), lookLeft, loadingProgressListener, oneBarListener);

		return action;
	}

}
