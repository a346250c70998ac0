/*
 * Supplies the Renko-specific pieces that a load-by-shift run needs from its generic base class.
 * These are an action that loads the closest Renko bar, an action that loads the Nth bars around a
 * seed bar, a listener that gathers delivered bars into a list, and the share of overall progress
 * that each stage reports. Each action gets its own PercentLoadingProgressListenerImpl. That
 * listener joins a fresh progress wrapper with the stage percent from getPercentForStage and the
 * loading progress listener given at construction.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.byshift;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PAAbstractLoadNumOfBarsBeforeAfterTimeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadClosestRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadToCacheRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PANthRenkoFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalRenkoAction;

import java.math.BigDecimal;
import java.util.List;

public class PALoadByShiftRenko extends PAAbstractLoadByShift<IRenkoBar, IRenkoLiveFeedListener, IRenkoCreator, PALoadToCacheRenkoAction,
                                                                PALoadByTimeIntervalRenkoAction, PALoadClosestRenkoAction,
                                                                PANthRenkoFromSeedBarAction, ITailoredFeedDescriptor<IRenkoBar>>
{
    /**
     * Same as {@link PAAbstractLoadByShift#PAAbstractLoadByShift}
     */
    public PALoadByShiftRenko(IPACacheManager cacheManager, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, int shift,
            boolean fireUncompletedLastBasePeriodBars, int version, IRenkoLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener)
    {
        super(cacheManager, feedDescriptor, shift, fireUncompletedLastBasePeriodBars, version, listener, loadingProgressListener);
    }//PALoadByShiftRenko()

    @Override
    protected RenkoData getInProgressBar(BigDecimal percentForStage) {
        // Returns null for any percentForStage, so no in-progress Renko bar is built or loaded
        // here.
        return null;
    }//getInProgressBar()

    @Override
    protected PALoadClosestRenkoAction createLoadClosestAction(long currentTime, IRenkoLiveFeedListener lastCompletedBarListener,
            BigDecimal percentForStage) throws DataCacheException
    {
        // A new wrapper is made for every action, so each action reports through its own
        // stage-scaled listener rather than a shared one.
        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        // Cache manager, descriptor, version and fire-uncompleted flag come from the base class
        // getters, so the action works on the same feed as this loader. lastCompletedBarListener
        // receives the bars the action delivers.
        PALoadClosestRenkoAction action = new PALoadClosestRenkoAction(getCacheManager(), getFeedDescriptor(), currentTime,
            isFireUncompletedLastBasePeriodBars(), false, getVersion(), lastCompletedBarListener, new PercentLoadingProgressListenerImpl(
                loadingProgressAdapter, percentForStage, loadingProgressListener));
        return action;
    }//createLoadClosestAction()

    @Override
    protected IRenkoLiveFeedListener createLiveFeedListener(final List<IRenkoBar> result) {
        // Appends every delivered bar to the caller's list in arrival order. The list is neither
        // copied nor synchronized, so the caller's own instance fills up as bars arrive.
        IRenkoLiveFeedListener listener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                result.add(renko);
            }
        };
        return listener;
    }

    @Override
    protected PANthRenkoFromSeedBarAction createLoadNthAction(int numOfBarsBefore, IRenkoBar timedBar, int numOfBarsAfter,
            boolean lookLeft, IRenkoLiveFeedListener listener, BigDecimal percentForStage)
    {
        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        // Bar counts, seed bar, lookLeft and listener pass through unchanged. Only progress
        // reporting is wrapped, in the same way as in createLoadClosestAction.
        PANthRenkoFromSeedBarAction action = new PANthRenkoFromSeedBarAction(getCacheManager(), getVersion(), numOfBarsBefore,
            timedBar, numOfBarsAfter, getFeedDescriptor(), isFireUncompletedLastBasePeriodBars(), lookLeft,
                new PercentLoadingProgressListenerImpl(loadingProgressAdapter, percentForStage, loadingProgressListener), listener);
        return action;
    }

    @Override
    protected BigDecimal getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage stage, boolean isInfinity) {
        // Any stage other than the two handled below keeps a share of 0 before scaling.
        BigDecimal percent = new BigDecimal(0, mathContext);
        switch(stage) {
            // For an infinite load the closest stage gets 0.9 and the N-before stage gets 0.1;
            // otherwise each gets 0.5. Either way the two shares add up to 1.
            case STAGE_LOAD_CLOSEST:
                percent = isInfinity ? new BigDecimal(0.9, mathContext) : new BigDecimal(0.5, mathContext);
                break;
            case STAGE_LOAD_N_BEFORE:
                percent = isInfinity ? new BigDecimal(0.1, mathContext) : new BigDecimal(0.5, mathContext);
                break;
            default:
                break;
        }

        // With no outer listener the raw share is returned. Otherwise the share is scaled by that
        // listener's total percent; for example, the closest stage with isInfinity true and a
        // total of 0.4 gives 0.9 × 0.4 = 0.36.
        return loadingProgressListener == null ? percent : percent.multiply(loadingProgressListener.getTotalPercent(), mathContext);
    }
}//PALoadByShiftRenko
