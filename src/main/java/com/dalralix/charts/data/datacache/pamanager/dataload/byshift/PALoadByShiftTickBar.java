/*
 * Supplies the tick-bar-specific pieces that a load-by-shift run needs from its generic base
 * class. These are the current in-progress tick bar, an action that loads the closest tick bar, an
 * action that loads the Nth bars around a seed bar, and a listener that gathers delivered bars
 * into a list. The in-progress lookup and each action get their own
 * PercentLoadingProgressListenerImpl. That listener joins a fresh progress wrapper with the given
 * stage percent and the loading progress listener passed in at construction.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.byshift;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadClosestTickBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadToCacheTickBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PANthTickBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalTickBarAction;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;

import java.math.BigDecimal;
import java.util.List;

public class PALoadByShiftTickBar extends
        PAAbstractLoadByShift<ITickBar, ITickBarLiveFeedListener, ITickBarCreator, PALoadToCacheTickBarAction, PALoadByTimeIntervalTickBarAction,
                                    PALoadClosestTickBarAction, PANthTickBarFromSeedBarAction, ITailoredFeedDescriptor<ITickBar>>
{
    /**
     * Same as {@link PAAbstractLoadByShift#PAAbstractLoadByShift}
     */
    public PALoadByShiftTickBar(IPACacheManager cacheManager, ITailoredFeedDescriptor<ITickBar> feedDescriptor, int shift,
            boolean fireUncompletedLastBasePeriodBars, int version, ITickBarLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener)
    {
        super(cacheManager, feedDescriptor, shift, fireUncompletedLastBasePeriodBars, version, listener, loadingProgressListener);
    }//PALoadByShiftTickBar()

    @Override
    protected TickBarData getInProgressBar(BigDecimal percentForStage) {
        // The lookup reports its progress against the given stage share, the same way the load
        // actions below do.
        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        IPercentLoadingProgressListener percentListener = new PercentLoadingProgressListenerImpl(
                loadingProgressAdapter, percentForStage, loadingProgressListener);

        // A separate descriptor is built from the instrument and side getters plus this feed's
        // tick bar size and period. The generator is queried with only these four values.
        ITailoredFeedDescriptor<ITickBar> descriptor = new TickBarFeedDescriptor(getInstrument(),
                getFeedDescriptor().getTickBarSize(), getSide(), getFeedDescriptor().getPeriod());

        // The intraperiod bars generator hands back the in-progress bar for that descriptor,
        // loading it if needed. The result is cast to TickBarData, the concrete type this override
        // declares.
        return (TickBarData) getCacheManager().getFeedDataProvider().getIntraperiodBarsGenerator().getOrLoadInProgress(descriptor, percentListener);
    }//getInProgressBar()

    @Override
    protected PALoadClosestTickBarAction createLoadClosestAction(long currentTime, ITickBarLiveFeedListener lastCompletedBarListener, BigDecimal percentForStage)
            throws DataCacheException {
        // A new wrapper is made for every action, so progress from this action does not go through
        // a listener shared with other stages.
        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        // Cache manager, descriptor, version and fire-uncompleted flag come from the base class
        // getters, so the action works on the same feed as this loader. lastCompletedBarListener
        // receives the bars the action delivers.
        PALoadClosestTickBarAction action = new PALoadClosestTickBarAction(getCacheManager(), getFeedDescriptor(), currentTime,
                isFireUncompletedLastBasePeriodBars(), false, getVersion(), lastCompletedBarListener, new PercentLoadingProgressListenerImpl(
                        loadingProgressAdapter, percentForStage, loadingProgressListener));
        return action;
    }//createLoadClosestAction()

    @Override
    protected ITickBarLiveFeedListener createLiveFeedListener(final List<ITickBar> result) {
        // Appends every delivered tick bar to the caller's list in arrival order. The list is
        // neither copied nor synchronized, so the caller's own instance fills up as bars arrive.
        ITickBarLiveFeedListener listener = new ITickBarLiveFeedListener() {

            @Override
            public void newPriceData(ITickBar tickBar) {
                result.add(tickBar);
            }
        };
        return listener;
    }

    @Override
    protected PANthTickBarFromSeedBarAction createLoadNthAction(int numOfBarsBefore, ITickBar timedBar, int numOfBarsAfter,
            boolean lookLeft, ITickBarLiveFeedListener listener, BigDecimal percentForStage) {

        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        // Bar counts, seed bar, lookLeft and listener pass through unchanged. Only progress
        // reporting is wrapped with the stage percent, as in createLoadClosestAction.
        PANthTickBarFromSeedBarAction action = new PANthTickBarFromSeedBarAction(getCacheManager(), getVersion(), numOfBarsBefore,
                timedBar, numOfBarsAfter, getFeedDescriptor(), isFireUncompletedLastBasePeriodBars(), lookLeft,
                    new PercentLoadingProgressListenerImpl(loadingProgressAdapter, percentForStage, loadingProgressListener), listener);
        return action;
    }
}//PALoadByShiftTickBar
