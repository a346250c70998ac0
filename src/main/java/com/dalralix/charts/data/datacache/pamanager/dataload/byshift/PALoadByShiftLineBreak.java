/*
 * Line-break version of the shift-based loader. It creates the line-break actions and a listener
 * that collects results into a list. Each action gets a percent listener whose budget is the
 * current stage's share and whose parent is this loader's listener. Unlike the Kagi version, it
 * overrides getPercentForStage, which decides how the loader's progress budget is split between
 * loading the closest bar and loading the N bars before it.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.byshift;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PAAbstractLoadNumOfBarsBeforeAfterTimeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadClosestLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadToCacheLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PANthLineBreakFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalLineBreakAction;

import java.math.BigDecimal;
import java.util.List;

public class PALoadByShiftLineBreak extends PAAbstractLoadByShift<ILineBreak, ILineBreakLiveFeedListener, ILineBreakCreator,
        PALoadToCacheLineBreakAction, PALoadByTimeIntervalLineBreakAction, PALoadClosestLineBreakAction, PANthLineBreakFromSeedBarAction,
        ITailoredFeedDescriptor<ILineBreak>> {

    public PALoadByShiftLineBreak(IPACacheManager cacheManager, ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
            int shift, int version, ILineBreakLiveFeedListener liveFeedListener, IPercentLoadingProgressListener loadingProgressListener) {
        super(cacheManager, feedDescriptor, shift, false, version, liveFeedListener, loadingProgressListener);
    }

    @Override
    protected LineBreakData getInProgressBar(BigDecimal percentForStage) {
        // No in-progress line-break bar is built; null is always returned and the percent argument
        // is unused.
        return null;
    }

    @Override
    protected PALoadClosestLineBreakAction createLoadClosestAction(long currentTime, ILineBreakLiveFeedListener lastCompletedBarListener,
            BigDecimal percentForStage) throws DataCacheException {
        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        // The stage gets its own listener with a cap of percentForStage. Its accepted increments
        // go to loadingProgressListener when that is non-null.
        PALoadClosestLineBreakAction action = new PALoadClosestLineBreakAction(getCacheManager(), getFeedDescriptor(), currentTime, false, getVersion(), lastCompletedBarListener,
                new PercentLoadingProgressListenerImpl(loadingProgressAdapter, percentForStage, loadingProgressListener)) ;
        return action;
    }

    @Override
    protected ILineBreakLiveFeedListener createLiveFeedListener(final List<ILineBreak> result) {
        // Collects each completed line-break bar into the caller's list in arrival order, with no
        // filtering.
        ILineBreakLiveFeedListener listener = new ILineBreakLiveFeedListener() {
            @Override
            public void newPriceData(ILineBreak nLine) {
               result.add(nLine);
            }
        };
        return listener;
    }

    @Override
    protected PANthLineBreakFromSeedBarAction createLoadNthAction(int numOfBarsBefore, ILineBreak timedBar,
            int numOfBarsAfter, boolean lookLeft, ILineBreakLiveFeedListener listener, BigDecimal percentForStage) {
        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        // Gives the Nth-bar action the same capped, rolled-up progress listener as the closest
        // action.
        PANthLineBreakFromSeedBarAction action = new PANthLineBreakFromSeedBarAction(getCacheManager(), getVersion(),
                numOfBarsBefore, timedBar, numOfBarsAfter, getFeedDescriptor(), lookLeft,
                new PercentLoadingProgressListenerImpl(loadingProgressAdapter, percentForStage, loadingProgressListener),
                listener);
        return action;
    }

    @Override
    protected BigDecimal getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage stage,
            boolean isInfinity) {
        // Any stage not handled below keeps this zero share. Its actions then get a zero budget,
        // and every update they make is clamped to nothing.
        BigDecimal percent = new BigDecimal(0, mathContext);
        switch (stage) {
            case STAGE_LOAD_CLOSEST :
                // The double constructor with this MathContext rounds to 10 digits, so .9 becomes
                // 0.9000000000. With infinity the split is 0.9 for the closest stage and 0.1 for
                // the N-before stage; otherwise it is 0.5 and 0.5. Each pair adds up to 1.
                percent = isInfinity ? new BigDecimal(.9, mathContext) : new BigDecimal(.5, mathContext);
                break;
            case STAGE_LOAD_N_BEFORE :
                percent = isInfinity ? new BigDecimal(.1, mathContext) : new BigDecimal(.5, mathContext);
                break;
            default :
        }
        // Scales the fraction by the parent's total. Example: a total of 0.6 with infinity set
        // gives 0.9 × 0.6 = 0.54 for the closest stage. Without a parent listener, the raw
        // fraction is returned.
        return loadingProgressListener == null ? percent : percent.multiply(loadingProgressListener.getTotalPercent(), mathContext);
    }
}
