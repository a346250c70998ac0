/*
 * Range-bar binding of the before/after-time load. It fixes the bar, listener, creator and action
 * types, and gives each help action the same cache manager, feed descriptor and version. False is
 * passed to the base for the uncompleted-bars option.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PALoadClosestPriceRangeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PALoadToCachePriceRangeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PANthPriceRangeFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPriceRangeAction;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Loads range bars before and after a time, as the Kagi and line-break variants do.
 */
public class PALoadNumberOfBarsBeforeAfterTimePriceRangeAction extends PAAbstractLoadNumOfBarsBeforeAfterTimeAction<IRangeBar, IPriceRangeLiveFeedListener, IPriceRangeCreator,
        PALoadToCachePriceRangeAction, PALoadByTimeIntervalPriceRangeAction, ITailoredFeedDescriptor<IRangeBar>> {

    /**
     * No uncompleted-bars parameter is taken here; the base always receives false for it.
     */
    public PALoadNumberOfBarsBeforeAfterTimePriceRangeAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IRangeBar> feedDescriptor,
            int numOfBarsBefore, long time, int numOfBarsAfter, int version, IPriceRangeLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException, TimeoutException {
        super(cacheManager, feedDescriptor, numOfBarsBefore, time, numOfBarsAfter, false, version, listener, loadingProgressListener);
    }

    /**
     * Adds each range bar it receives to the list; the base run uses only the list's first element
     * as the seed or end bar.
     */
    @Override
    protected IPriceRangeLiveFeedListener createOneBarListener(final List<IRangeBar> oneBarList) {
        return new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(IRangeBar data) {
                oneBarList.add(data);
            }
        };
    }

    /**
     * This is the only factory whose action writes to the caller's listener from getListener();
     * its range runs from the left end to the right end found by the base.
     */
    @Override
    protected PALoadByTimeIntervalPriceRangeAction createLoadIntervalAction(long timeFrom, long timeTo,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        return new PALoadByTimeIntervalPriceRangeAction(getCacheManager(), getFeedDescriptor(), timeFrom, timeTo, false, getVersion(), getListener(),
                loadingProgressListener);
    }

    /**
     * The listener parameter is the base's collecting list, not getListener(), so the closest bar
     * to getTime() is only recorded, not passed to the caller.
     */
    @Override
    protected PALoadClosestPriceRangeAction createLoadClosestAction(IPriceRangeLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        return new PALoadClosestPriceRangeAction(getCacheManager(), getFeedDescriptor(), getTime(), false, false, getVersion(), listener,
                loadingProgressListener);
    }

    /**
     * The same factory serves both directions: both counts go to every search, and the base
     * chooses lookLeft and the stage sub-listener.
     */
    @Override
    protected PANthPriceRangeFromSeedBarAction createNthBarFromSeedAction(IRangeBar timedBar, IPriceRangeLiveFeedListener oneBarListener, boolean lookLeft,
            IPercentLoadingProgressListener loadingProgressListener) {
        return new PANthPriceRangeFromSeedBarAction(getCacheManager(), getVersion(), getNumOfBarsBefore(), timedBar, getNumOfBarsAfter(),
                getFeedDescriptor(), false, lookLeft, loadingProgressListener, oneBarListener);
    }
}
