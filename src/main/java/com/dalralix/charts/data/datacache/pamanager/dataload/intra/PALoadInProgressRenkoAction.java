/*
 * Builds Renko bars for a load that is still in progress by supplying the Renko pieces to a
 * generic time-interval base action. The uncompleted-bars flag given to the constructor is kept by
 * the base and forwarded to the intraday loader, the closest-bar loader and the seed-bar rebuild
 * action. All collaborators share the base's cache manager, feed descriptor and version. The base
 * period is the descriptor's time session, and bars from createLiveFeedListener are appended to
 * the caller's list.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.FlowRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadClosestRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadToCacheRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PANthRenkoFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalRenkoAction;

import java.util.List;

/**
 * The type arguments bind each slot to its Renko variant, with IRenkoCreator filling two of them.
 */
public class PALoadInProgressRenkoAction extends
        PAAbstractLoadInProgressTIAction<IRenkoBar, IRenkoLiveFeedListener, LastRenkoLiveFeedListener,
        IRenkoCreator, PALoadToCacheRenkoAction, PALoadByTimeIntervalRenkoAction,
        PALoadRenkoIntradayCacheFileAction, PALoadClosestRenkoAction, IRenkoCreator,
        ITailoredFeedDescriptor<IRenkoBar>> {

    public PALoadInProgressRenkoAction(IPACacheManager cacheManager,
            ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, boolean loadUncompletedLastBasePeriodBars, int version,
            LastRenkoLiveFeedListener inProgressBarlistener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        super(cacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, inProgressBarlistener, loadingProgressListener);
    }

    /**
     * The loader receives the flag and the caller's progress listener unchanged.
     */
    @Override
    protected PALoadRenkoIntradayCacheFileAction createLoadIntradayAction(
            IPercentLoadingProgressListener loadingProgressListener) {

        PALoadRenkoIntradayCacheFileAction action = new PALoadRenkoIntradayCacheFileAction(getCacheManager(),
                getFeedDescriptor(), isLoadUncompletedLastBasePeriodBars(), getVersion(), loadingProgressListener);

        return action;
    }

    /**
     * Every delivered brick is appended to result in delivery order, with no filtering or
     * deduplication.
     */
    @Override
    protected IRenkoLiveFeedListener createLiveFeedListener(final List<IRenkoBar> result) {
        IRenkoLiveFeedListener listener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                result.add(renko);
            }
        };

        return listener;
    }

    /**
     * Both the uncompleted-bars flag and the literal false are passed after time.
     */
    @Override
    protected PALoadClosestRenkoAction createLoadClosestAction(long time,
            IRenkoLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {

        PALoadClosestRenkoAction action = new PALoadClosestRenkoAction(getCacheManager(),
                getFeedDescriptor(), time, isLoadUncompletedLastBasePeriodBars(), false, getVersion(), listener, loadingProgressListener);

        return action;
    }

    /**
     * Each call returns a new FlowRenkoCreator for this descriptor, so creators share no state.
     */
    @Override
    protected IRenkoCreator createSimpleFlowCreator() {
        IRenkoCreator creator = new FlowRenkoCreator(getFeedDescriptor());

        return creator;
    }

    /**
     * The base period is the descriptor's time session, not a fixed period.
     */
    @Override
    protected Period getBasicPeriod() {
        return getFeedDescriptor().getTimeSession();
    }

    /**
     * setupLastData seeds the creator with lastBar so building continues from that brick.
     */
    @Override
    protected void updateCreatorWithLastBar(IRenkoCreator creator, IRenkoBar lastBar) {
        creator.setupLastData(lastBar);
    }

    /**
     * Copies the start time, prices, volume and element count, and replaces only the end time; a
     * brick spanning 3000 to 3300 with currentTime 3900 becomes 3000 to 3900.
     */
    @Override
    protected IRenkoBar createBarWithProperEndTime(IRenkoBar lastBar, long currentTime) {
        return new RenkoData(lastBar.getTime(), currentTime,
                lastBar.getOpen(), lastBar.getClose(), lastBar.getLow(), lastBar.getHigh(), lastBar.getVolume(),
                lastBar.getFormedElementsCount());
    }

    /**
     * lastBar is the seed and lastCompletedBarListener receives the result; the flag is forwarded,
     * and a new progress listener keeps this rebuild's progress apart from the caller's.
     */
    @Override
    protected PAAbstractNthBarFromSeedBarAction<IRenkoBar, IRenkoLiveFeedListener,
            IRenkoCreator, PALoadToCacheRenkoAction,
            PANthBarLiveFeedListenerWrapper<IRenkoBar>, ITailoredFeedDescriptor<IRenkoBar>> createNthActionForOneBarLeft(
                    IRenkoBar lastBar, IRenkoLiveFeedListener lastCompletedBarListener) {
        // One bar left - rebuild it starting from the seed bar

        return new PANthRenkoFromSeedBarAction(getCacheManager(), getVersion(),
                2, lastBar, 0,
                getFeedDescriptor(), isLoadUncompletedLastBasePeriodBars(), true,
                new PercentLoadingProgressListenerImpl(), lastCompletedBarListener);
    }
}
