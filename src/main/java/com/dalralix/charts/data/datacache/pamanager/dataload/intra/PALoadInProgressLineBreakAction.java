/*
 * Builds Line Break bars for a load that is still in progress by supplying the Line Break pieces
 * to a generic time-interval base action. Each factory method creates a collaborator from the
 * cache manager, feed descriptor and version held by the base class, so every loader and creator
 * returned here works on the same feed and cache version. Bars delivered to the listener from
 * createLiveFeedListener are appended to the caller's list. An open last bar is handled in one of
 * two ways: it is copied with a new end time, or, when one bar is left, it is rebuilt from a seed
 * bar.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.Period;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastLineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.FlowLineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadClosestLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadToCacheLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PANthLineBreakFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalLineBreakAction;

import java.util.List;

/**
 * Every type argument binds a collaborator of the base action to its Line Break variant;
 * ILineBreakCreator fills two of the slots.
 */
public class PALoadInProgressLineBreakAction extends
        PAAbstractLoadInProgressTIAction<ILineBreak, ILineBreakLiveFeedListener, LastLineBreakLiveFeedListener,
        ILineBreakCreator, PALoadToCacheLineBreakAction, PALoadByTimeIntervalLineBreakAction,
        PALoadLineBreakIntradayCacheFileAction, PALoadClosestLineBreakAction, ILineBreakCreator,
        ITailoredFeedDescriptor<ILineBreak>> {

    public PALoadInProgressLineBreakAction(IPACacheManager cacheManager,
            ITailoredFeedDescriptor<ILineBreak> feedDescriptor, int version,
            LastLineBreakLiveFeedListener inProgressBarlistener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // This constructor has no flag for uncompleted last base-period bars and always passes
        // true to the base.
        super(cacheManager, feedDescriptor, true, version, inProgressBarlistener, loadingProgressListener);
    }

    /**
     * The intraday cache-file loader receives the caller's progress listener unchanged and is
     * built without the uncompleted-bars flag.
     */
    @Override
    protected PALoadLineBreakIntradayCacheFileAction createLoadIntradayAction(
            IPercentLoadingProgressListener loadingProgressListener) {

        PALoadLineBreakIntradayCacheFileAction action = new PALoadLineBreakIntradayCacheFileAction(getCacheManager(),
                getFeedDescriptor(), getVersion(), loadingProgressListener);


        return action;
    }

    /**
     * The listener appends every bar it receives to result in delivery order, with no filtering or
     * deduplication, so the caller's list grows with each call.
     */
    @Override
    protected ILineBreakLiveFeedListener createLiveFeedListener(final List<ILineBreak> result) {
        ILineBreakLiveFeedListener listener = new ILineBreakLiveFeedListener() {

            @Override
            public void newPriceData(ILineBreak data) {
                result.add(data);
            }
        };

        return listener;
    }

    /**
     * Forwards time, the collecting listener and the caller's progress listener unchanged; the
     * literal false is passed as given.
     */
    @Override
    protected PALoadClosestLineBreakAction createLoadClosestAction(long time,
            ILineBreakLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {

        PALoadClosestLineBreakAction action = new PALoadClosestLineBreakAction(getCacheManager(),
                getFeedDescriptor(), time, false, getVersion(), listener, loadingProgressListener);

        return action;
    }

    /**
     * Each call returns a new FlowLineBreakCreator bound to this feed descriptor, so separate
     * creators share no build state.
     */
    @Override
    protected ILineBreakCreator createSimpleFlowCreator() {
        ILineBreakCreator creator = new FlowLineBreakCreator(getFeedDescriptor());

        return creator;
    }

    /**
     * The base period comes from the descriptor's time session rather than from a fixed period.
     */
    @Override
    protected Period getBasicPeriod() {
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    protected void updateCreatorWithLastBar(ILineBreakCreator creator, ILineBreak lastBar) {
        creator.setupLastData(lastBar);
    }

    /**
     * Copies lastBar field by field, including direction, wick and turnaround prices, and changes
     * only the end time; a bar spanning 1000 to 1500 with currentTime 1800 comes back spanning
     * 1000 to 1800 with the same prices and volume.
     */
    @Override
    protected ILineBreak createBarWithProperEndTime(ILineBreak lastBar, long currentTime) {
        return new LineBreakData(lastBar.getTime(), currentTime,
                lastBar.getOpen(), lastBar.getClose(), lastBar.getLow(), lastBar.getHigh(), lastBar.getVolume(),
                lastBar.getFormedElementsCount(), lastBar.isRising(), lastBar.getWickPrice(), lastBar.getTurnaroundPrice());
    }

    /**
     * lastBar serves as the seed and lastCompletedBarListener receives the result; a new
     * PercentLoadingProgressListenerImpl is used, so this rebuild's progress does not go to the
     * constructor's listener.
     */
    @Override
    protected PAAbstractNthBarFromSeedBarAction<ILineBreak, ILineBreakLiveFeedListener,
            ILineBreakCreator, PALoadToCacheLineBreakAction,
            PANthBarLiveFeedListenerWrapper<ILineBreak>, ITailoredFeedDescriptor<ILineBreak>>
            createNthActionForOneBarLeft(
                    ILineBreak lastBar, ILineBreakLiveFeedListener lastCompletedBarListener) {
        // One bar left - rebuild it starting from the seed bar

        return new PANthLineBreakFromSeedBarAction(getCacheManager(), getVersion(),
                2, lastBar, 0,
                getFeedDescriptor(), true,
                new PercentLoadingProgressListenerImpl(), lastCompletedBarListener);
    }
}
