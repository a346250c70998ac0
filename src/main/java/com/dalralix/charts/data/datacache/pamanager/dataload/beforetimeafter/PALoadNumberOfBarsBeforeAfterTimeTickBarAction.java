/*
 * Fills in the tick-bar parts of the before-and-after-time bar loader. It supplies a
 * list-collecting listener and factories for three loads: by time interval, closest bar at the
 * requested time, and nth bar from a seed bar. Every factory reuses the loader's cache manager,
 * feed descriptor and version, so the generic base decides when each load runs and what is done
 * with its bars. The constructor only forwards its arguments, with false for the base's boolean
 * flag.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadClosestTickBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadToCacheTickBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PANthTickBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalTickBarAction;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Loads tick bars before and after a time, as the Kagi and line-break variants do.
 */
public class PALoadNumberOfBarsBeforeAfterTimeTickBarAction extends PAAbstractLoadNumOfBarsBeforeAfterTimeAction<ITickBar, ITickBarLiveFeedListener, ITickBarCreator,
        PALoadToCacheTickBarAction, PALoadByTimeIntervalTickBarAction, ITailoredFeedDescriptor<ITickBar>> {

    public PALoadNumberOfBarsBeforeAfterTimeTickBarAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<ITickBar> feedDescriptor,
            int numOfBarsBefore, long time, int numOfBarsAfter, int version, ITickBarLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException, TimeoutException {
        super(cacheManager, feedDescriptor, numOfBarsBefore, time, numOfBarsAfter, false, version, listener, loadingProgressListener);
    }

    @Override
    protected ITickBarLiveFeedListener createOneBarListener(final List<ITickBar> oneBarList) {
        // Appends every tick bar passed in to the supplied list, keeping arrival order. After the
        // load it was given to has finished, the bars it produced are read back from that list.
        return new ITickBarLiveFeedListener() {
            @Override
            public void newPriceData(ITickBar data) {
                oneBarList.add(data);
            }
        };
    }

    @Override
    protected PALoadByTimeIntervalTickBarAction createLoadIntervalAction(long timeFrom, long timeTo,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Unlike the other loads, this one reports to the loader's own listener rather than to a
        // collecting list. It passes false for the boolean after the interval bounds.
        return new PALoadByTimeIntervalTickBarAction(getCacheManager(), getFeedDescriptor(), timeFrom, timeTo, false, getVersion(), getListener(),
                loadingProgressListener);
    }

    @Override
    protected PALoadClosestTickBarAction createLoadClosestAction(ITickBarLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // The search point is getTime(), the time the loader was constructed with, and both
        // booleans are false. Bars found go to the listener argument, which lets the caller
        // collect them separately.
        return new PALoadClosestTickBarAction(getCacheManager(), getFeedDescriptor(), getTime(), false, false, getVersion(), listener,
                loadingProgressListener);
    }

    @Override
    protected PANthTickBarFromSeedBarAction createNthBarFromSeedAction(ITickBar timedBar, ITickBarLiveFeedListener oneBarListener, boolean lookLeft,
            IPercentLoadingProgressListener loadingProgressListener) {
        // Seeds the search with timedBar and hands over both the before and after counts. The
        // lookLeft flag and the one-bar listener are forwarded unchanged.
        return new PANthTickBarFromSeedBarAction(getCacheManager(), getVersion(), getNumOfBarsBefore(), timedBar, getNumOfBarsAfter(),
                getFeedDescriptor(), false, lookLeft, loadingProgressListener, oneBarListener);
    }
}
