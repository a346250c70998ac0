/*
 * Gives the before/after-time loader its line-break implementations: a list-collecting listener
 * for single bars, and builders for the interval, closest-bar and nth-from-seed actions the base
 * class works with. Every builder takes its cache manager, feed descriptor, version and bar counts
 * from the superclass getters, so all sub-actions act on the same request. It mirrors the Kagi
 * variant except that the interval action here is created with false instead of true.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadClosestLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadToCacheLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PANthLineBreakFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalLineBreakAction;

import java.util.List;
import java.util.concurrent.TimeoutException;

public class PALoadNumberOfBarsBeforeAfterTimeLineBreakAction extends PAAbstractLoadNumOfBarsBeforeAfterTimeAction<ILineBreak, ILineBreakLiveFeedListener, ILineBreakCreator, PALoadToCacheLineBreakAction, PALoadByTimeIntervalLineBreakAction, ITailoredFeedDescriptor<ILineBreak>> {

	/**
	 * @param time - point in time
	 * @param listener (for receiving LIVE data)
	 */
	public PALoadNumberOfBarsBeforeAfterTimeLineBreakAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<ILineBreak> feedDescriptor, int numOfBarsBefore, long time, int numOfBarsAfter, int version, ILineBreakLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException, TimeoutException {
		// As with Kagi, false is fixed for the superclass's sixth argument. The checked exceptions
		// are declared because the superclass constructor can throw them.
		super(cacheManager, feedDescriptor, numOfBarsBefore, time, numOfBarsAfter, false, version, listener, loadingProgressListener);
	}

	@Override
	protected ILineBreakLiveFeedListener createOneBarListener(final List<ILineBreak> oneBarList) {
		// Each call adds the bar to the supplied list as-is, so after a load the list size equals
		// the number of bars delivered, duplicates included.
		return new ILineBreakLiveFeedListener() {
			@Override
			public void newPriceData(ILineBreak data) {
				oneBarList.add(data);
			}
		};
	}

	@Override
	protected PALoadByTimeIntervalLineBreakAction createLoadIntervalAction(long timeFrom, long timeTo, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
		// Feeds interval bars to the construction-time listener; the boolean argument is false
		// here, differing from the Kagi subclass.
		return new PALoadByTimeIntervalLineBreakAction(getCacheManager(), getFeedDescriptor(), timeFrom, timeTo, false, getVersion(), getListener(), loadingProgressListener);
	}

	@Override
	protected PALoadClosestLineBreakAction createLoadClosestAction(ILineBreakLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
		// Searches around getTime() and reports through the listener argument instead of
		// getListener(), letting the base route the closest bar separately from live data.
		PALoadClosestLineBreakAction action = new PALoadClosestLineBreakAction(getCacheManager(), getFeedDescriptor(), getTime(), false, getVersion(), listener, loadingProgressListener);

		return action;
	}

	@Override
	protected PANthLineBreakFromSeedBarAction createNthBarFromSeedAction(ILineBreak timedBar, ILineBreakLiveFeedListener oneBarListener, boolean lookLeft, IPercentLoadingProgressListener loadingProgressListener) {
		// Hands both requested counts, the seed bar and the direction flag to the nth-bar action,
		// with results going to oneBarListener rather than the main listener.
		PANthLineBreakFromSeedBarAction action = new PANthLineBreakFromSeedBarAction(getCacheManager(), getVersion(), getNumOfBarsBefore(), timedBar, getNumOfBarsAfter(), getFeedDescriptor(), lookLeft, loadingProgressListener, oneBarListener);

		return action;
	}

}
