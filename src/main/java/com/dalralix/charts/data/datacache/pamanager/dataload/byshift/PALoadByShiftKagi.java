/*
 * Kagi version of the shift-based loader: it builds the Kagi-typed actions and the result listener
 * that the generic PAAbstractLoadByShift base drives. Each action receives a new
 * PercentLoadingProgressListenerImpl built from three parts. The first is the wrapper from
 * createProgressWrapper, which receives the forwarded callbacks. The second is percentForStage,
 * used as that stage's budget. The third is this loader's loadingProgressListener, used as the
 * super listener, so a stage's progress adds into the loader's own total.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.byshift;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.kagi.IKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadClosestKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadToCacheKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PANthKagiFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalKagiAction;

import java.math.BigDecimal;
import java.util.List;

public class PALoadByShiftKagi extends PAAbstractLoadByShift<IKagi, IKagiLiveFeedListener, IKagiCreator,
        PALoadToCacheKagiAction, PALoadByTimeIntervalKagiAction, PALoadClosestKagiAction, PANthKagiFromSeedBarAction,
        ITailoredFeedDescriptor<IKagi>> {

    public PALoadByShiftKagi(IPACacheManager cacheManager, ITailoredFeedDescriptor<IKagi> feedDescriptor, int shift,
            int version, IKagiLiveFeedListener liveFeedListener,
            IPercentLoadingProgressListener loadingProgressListener) {
        super(cacheManager, feedDescriptor, shift, false, version, liveFeedListener, loadingProgressListener);
    }

    @Override
    protected KagiData getInProgressBar(BigDecimal percentForStage) {
        // Kagi loading supplies no in-progress bar here; the base class always gets null, and
        // percentForStage is ignored.
        return null;
    }

    @Override
    protected PALoadClosestKagiAction createLoadClosestAction(long currentTime, IKagiLiveFeedListener lastCompletedBarListener,
            BigDecimal percentForStage) throws DataCacheException {
        // The wrapper becomes the original listener, so the action's dataLoaded, loadingFinished
        // and stopJob calls go through it.
        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        // The stage's budget is capped at percentForStage. Increments accepted under that cap are
        // passed on to loadingProgressListener, which may be null; in that case they are only
        // counted locally.
        PALoadClosestKagiAction action = new PALoadClosestKagiAction(getCacheManager(), getFeedDescriptor(), currentTime, false, getVersion(), lastCompletedBarListener,
                new PercentLoadingProgressListenerImpl(loadingProgressAdapter, percentForStage, loadingProgressListener)) ;
        return action;
    }

    @Override
    protected IKagiLiveFeedListener createLiveFeedListener(final List<IKagi> result) {
        // Appends each delivered Kagi to the caller's list in arrival order, with no null or
        // duplicate check and no synchronization.
        IKagiLiveFeedListener listener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi nLine) {
               result.add(nLine);
            }
        };
        return listener;
    }

    @Override
    protected PANthKagiFromSeedBarAction createLoadNthAction(int numOfBarsBefore, IKagi timedBar,
            int numOfBarsAfter, boolean lookLeft, IKagiLiveFeedListener listener, BigDecimal percentForStage) {
        ILoadingProgressListener loadingProgressAdapter = createProgressWrapper();
        // Same progress wiring as the closest-bar action: a budget of percentForStage, rolled up
        // into loadingProgressListener.
        PANthKagiFromSeedBarAction action = new PANthKagiFromSeedBarAction(getCacheManager(), getVersion(),
                numOfBarsBefore, timedBar, numOfBarsAfter, getFeedDescriptor(), lookLeft,
                new PercentLoadingProgressListenerImpl(loadingProgressAdapter, percentForStage, loadingProgressListener),
                listener);
        return action;
    }
}
