/*
 * Fills in the Renko parts of the before-and-after-time bar loader. It supplies a listener that
 * collects bricks into a list, plus factories for an interval load, a closest-brick load at the
 * requested time and an nth-brick-from-seed load. Each factory builds its action from the loader's
 * own cache manager, feed descriptor and version. The constructor passes its arguments on
 * unchanged, with false for the base's boolean flag.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadClosestRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadToCacheRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PANthRenkoFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalRenkoAction;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Loads Renko bricks before and after a time, as the Kagi and line-break variants do.
 */
public class PALoadNumberOfBarsBeforeAfterTimeRenkoAction extends PAAbstractLoadNumOfBarsBeforeAfterTimeAction<IRenkoBar, IRenkoLiveFeedListener, IRenkoCreator,
        PALoadToCacheRenkoAction, PALoadByTimeIntervalRenkoAction, ITailoredFeedDescriptor<IRenkoBar>> {

    public PALoadNumberOfBarsBeforeAfterTimeRenkoAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor,
            int numOfBarsBefore, long time, int numOfBarsAfter, int version, IRenkoLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException, TimeoutException {
        super(cacheManager, feedDescriptor, numOfBarsBefore, time, numOfBarsAfter, false, version, listener, loadingProgressListener);
    }

    @Override
    protected IRenkoLiveFeedListener createOneBarListener(final List<IRenkoBar> oneBarList) {
        // Adds each brick it receives to the given list in arrival order, with no filtering or
        // copying. The results can then be read from that list after the load it was handed to has
        // run.
        return new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar data) {
                oneBarList.add(data);
            }
        };
    }

    @Override
    protected PALoadByTimeIntervalRenkoAction createLoadIntervalAction(long timeFrom, long timeTo,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // The loaded bricks go straight to this loader's own listener, not to a list. The boolean
        // that follows the interval bounds is passed as false.
        return new PALoadByTimeIntervalRenkoAction(getCacheManager(), getFeedDescriptor(), timeFrom, timeTo, false, getVersion(), getListener(),
                loadingProgressListener);
    }

    @Override
    protected PALoadClosestRenkoAction createLoadClosestAction(IRenkoLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Looks around getTime(), the time this loader was built with, with both booleans false.
        // The bricks found go to the listener given here, not to the loader's own listener.
        return new PALoadClosestRenkoAction(getCacheManager(), getFeedDescriptor(), getTime(), false, false, getVersion(), listener,
                loadingProgressListener);
    }

    @Override
    protected PANthRenkoFromSeedBarAction createNthBarFromSeedAction(IRenkoBar timedBar, IRenkoLiveFeedListener oneBarListener, boolean lookLeft,
            IPercentLoadingProgressListener loadingProgressListener) {
        // Both counts, before and after, go with the seed brick to the same action. lookLeft and
        // the one-brick listener are passed through unchanged, so the caller chooses the direction
        // and where the result lands.
        return new PANthRenkoFromSeedBarAction(getCacheManager(), getVersion(), getNumOfBarsBefore(), timedBar, getNumOfBarsAfter(),
                getFeedDescriptor(), false, lookLeft, loadingProgressListener, oneBarListener);
    }
}
