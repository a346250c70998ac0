/*
 * Adapts the time-session in-progress loader to Kagi bars by supplying the Kagi-specific intraday,
 * closest-bar and Nth-from-seed actions, together with a FlowKagiCreator. It always passes true
 * for loading uncompleted last base-period bars. The creator is seeded with Kagi data that the
 * cache manager loads for the last bar. Results reach callers through a listener that appends to
 * the caller's list, and a last bar is re-timed to the current time before it is published.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.FlowKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadClosestKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadToCacheKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PANthKagiFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalKagiAction;

import java.util.List;

/**
 * <p>Loads in-progress Kagi bars and listens for updates.</p>
 *
 *
 */
public class PALoadInProgressKagiAction extends PAAbstractLoadInProgressTIAction<IKagi, IKagiLiveFeedListener, LastKagiLiveFeedListener, IKagiCreator, PALoadToCacheKagiAction, PALoadByTimeIntervalKagiAction, PALoadKagiIntradayCacheFileAction, PALoadClosestKagiAction, IKagiCreator, ITailoredFeedDescriptor<IKagi>> {

    public PALoadInProgressKagiAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IKagi> feedDescriptor, int version, LastKagiLiveFeedListener inProgressBarlistener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // The loadUncompletedLastBasePeriodBars flag is fixed to true for every Kagi loader.
        super(cacheManager, feedDescriptor, true, version, inProgressBarlistener, loadingProgressListener);
    }

    @Override
    protected PALoadKagiIntradayCacheFileAction createLoadIntradayAction(
        IPercentLoadingProgressListener loadingProgressListener) {
        // The intraday action shares this loader's cache manager, feed descriptor and version and
        // reports to the listener it is given.
        PALoadKagiIntradayCacheFileAction action = new PALoadKagiIntradayCacheFileAction(getCacheManager(), getFeedDescriptor(), getVersion(), loadingProgressListener);
        return action;
    }

    @Override
    protected IKagiLiveFeedListener createLiveFeedListener(final List<IKagi> result) {
        // Each Kagi bar is appended to the caller's list in arrival order, so the caller reads
        // results directly from that list.
        IKagiLiveFeedListener listener = new IKagiLiveFeedListener(){

            @Override
            public void newPriceData(IKagi data) {
                result.add(data);
            }

        };
        return listener;
    }

    @Override
    protected PALoadClosestKagiAction createLoadClosestAction(long time, final IKagiLiveFeedListener listener, final IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        // The closest-bar lookup at the given time uses the same version and reports bars and
        // progress to the supplied listeners.
        PALoadClosestKagiAction action = new PALoadClosestKagiAction(getCacheManager(), getFeedDescriptor(), time, false, getVersion(), listener, loadingProgressListener);
        return action;
    }

    @Override
    protected IKagiCreator createSimpleFlowCreator() {
        IKagiCreator creator = new FlowKagiCreator(getFeedDescriptor());
        return creator;
    }

    @Override
    protected Period getBasicPeriod() {
        // Same as the parent's choice: Kagi bars are built from the feed's time session period.
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    protected void updateCreatorWithLastBar(IKagiCreator creator, IKagi lastBar) throws DataCacheException {
        // The creator is seeded with the array the cache manager loads for the last bar, not with
        // lastBar alone, before it processes new data.
        IKagi[] forCreator = getCacheManager().loadKagiForCreator(getFeedDescriptor(), lastBar);
        creator.setupLastData(forCreator);
    }

    @Override
    protected IKagi createBarWithProperEndTime(IKagi lastBar, long currentTime) {
        // lastBar must be a KagiData or the cast throws ClassCastException; the end time is set on
        // the bar that copyBar returns.
        KagiData kagi = DataCacheUtils.copyBar((KagiData) lastBar);
        kagi.setEndTime(currentTime);
        return kagi;
    }

    @Override
    protected PAAbstractNthBarFromSeedBarAction<IKagi, IKagiLiveFeedListener, IKagiCreator, PALoadToCacheKagiAction, PANthBarLiveFeedListenerWrapper<IKagi>, ITailoredFeedDescriptor<IKagi>> createNthActionForOneBarLeft(IKagi lastBar, IKagiLiveFeedListener lastCompletedBarListener) {
        // Progress for this step goes to a new PercentLoadingProgressListenerImpl rather than to
        // this loader's listener, and completed bars go to lastCompletedBarListener.
        return new PANthKagiFromSeedBarAction(getCacheManager(), getVersion(), 2, lastBar, 0, getFeedDescriptor(), true,
                        new PercentLoadingProgressListenerImpl(), lastCompletedBarListener);
    }

}
