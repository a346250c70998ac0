/*
 * Supplies the tick-bar pieces that the generic in-progress loader PAAbstractLoadInProgressAction
 * asks for, with each protected override creating one collaborator: the intraday cache file
 * action, the closest-bar action, a FlowTickBarCreator, and two kinds of live listener. Bars that
 * reach the listener from createLiveFeedListener are appended to a list the caller provides. The
 * listener from createLastDataLiveFeedListener pushes ticks into a creator, and that creator must
 * already hold a last bar, which updateCreatorWithLastBar sets with setupLastData.
 * createLoadDataActionForLastDataLoading works out the tick window after the last bar's end, and
 * createBarWithProperEndTime stretches that bar's end to the current time.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadDataAction;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastTickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadClosestTickBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadToCacheTickBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PANthTickBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalTickBarAction;
import com.dalralix.charts.data.datacache.tickbar.FlowTickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;

import java.util.List;

/**
 * Binds the generic in-progress loader to ITickBar, with tick-bar listeners, creators, load
 * actions and descriptor as its type arguments.
 */
public class PALoadInProgressTickBarAction 
extends PAAbstractLoadInProgressAction<ITickBar, ITickBarLiveFeedListener, LastTickBarLiveFeedListener, ITickBarCreator, PALoadToCacheTickBarAction, PALoadByTimeIntervalTickBarAction, PALoadTickBarIntradayCacheFileAction, PALoadClosestTickBarAction, ITailoredFeedDescriptor<ITickBar>> {

    /**
     * Forwards every argument unchanged to the superclass constructor.
     */
    public PALoadInProgressTickBarAction(IPACacheManager paCacheManager,
            ITailoredFeedDescriptor<ITickBar> feedDescriptor, boolean loadUncompletedLastBasePeriodBars, int version, LastTickBarLiveFeedListener inProgressBarlistener,
            IPercentLoadingProgressListener mainLoadingProgressListener) throws DataCacheException {
        super(paCacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, inProgressBarlistener, mainLoadingProgressListener);
    }

    @Override
    protected PALoadTickBarIntradayCacheFileAction createLoadIntradayAction(IPercentLoadingProgressListener actionLoadingProgressListener) {
        // Each call builds a new intraday cache file action with this loader's descriptor,
        // uncompleted-bar flag and version, and it reports to the progress listener given for that
        // step.
        PALoadTickBarIntradayCacheFileAction result = new PALoadTickBarIntradayCacheFileAction(getCacheManager(), getFeedDescriptor(), 
                isLoadUncompletedLastBasePeriodBars(), getVersion(), actionLoadingProgressListener);
        return result;
    }

    @Override
    protected ITickBarLiveFeedListener createLiveFeedListener(final List<ITickBar> result) {
        // The anonymous listener appends each delivered bar to the given list in arrival order, so
        // the caller reads its results from that list and not from a return value.
        ITickBarLiveFeedListener liveListener = new ITickBarLiveFeedListener() {
            @Override
            public void newPriceData(ITickBar TickBar) {
                result.add(TickBar);
            }
        };
        return liveListener;
    }

    @Override
    protected PALoadClosestTickBarAction createLoadClosestAction(long time,
            ITickBarLiveFeedListener listener, IPercentLoadingProgressListener actionLoadingProgressListener) throws DataCacheException {
        // The closest-bar search starts from the given time and hands the bars it finds to the
        // given listener, while the remaining arguments repeat this loader's settings.
        PALoadClosestTickBarAction loadClosestAction = new PALoadClosestTickBarAction(getCacheManager(), getFeedDescriptor(), time,
                isLoadUncompletedLastBasePeriodBars(), false, getVersion(), listener, actionLoadingProgressListener);
        return loadClosestAction;
    }

    @Override
    protected ITickBarCreator createSimpleFlowCreator() {
        // A new creator is made on each call from the feed descriptor alone, so no bar state
        // carries over from one call to the next.
        ITickBarCreator result = new FlowTickBarCreator(getFeedDescriptor());
        return result;
    }

    @Override
    protected LiveFeedListener createLastDataLiveFeedListener(final ITickBarCreator creator) {
        LiveFeedListener result = new LiveFeedListener(){

            @Override
            public void newTick(Instrument instrument, TickData tick) {
                // Only ticks strictly later than the end of the creator's last bar are analysed,
                // so with a bar ending at 1000 a tick at 1000 is dropped and not counted twice.
                // getLastData() is dereferenced without a check, so the creator must already hold
                // a bar.
                if (tick.time > creator.getLastData().getEndTime()){
                    creator.analyse(tick);
                    // Bars that this tick completes are handed out at once and do not wait for a
                    // later tick.
                    creator.fireNewlyCreatedBars();
                }
            }
            
            // Candle updates are ignored, because here tick bars are built from ticks alone.
            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high, double vol) {
            }
        };
        
        return result;
    }

    @Override
    protected LoadDataAction createLoadDataActionForLastDataLoading(ITickBar lastBar,
            LiveFeedListener dataListener, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        
        long currentTime = getCacheManager().getFeedDataProvider().getCurrentTime();
        // When the feed clock equals the last bar's end, the window collapses to that single
        // instant; otherwise it starts one unit after the end, so end 1000 with now 5000 gives a
        // window from 1001 to 5000.
        long fromTime = currentTime == lastBar.getEndTime() ? lastBar.getEndTime() : lastBar.getEndTime() + 1;
        // getCurrentTime() is read a second time here, so toTime can be later than the currentTime
        // compared above.
        long toTime = currentTime == lastBar.getEndTime() ? lastBar.getEndTime() : getCacheManager().getFeedDataProvider().getCurrentTime();
        // A clock behind the bar end, e.g. end 1000 with now 900, gives 1001 > 900, and null is
        // returned to mean there is nothing to load, so callers must handle null.
        if (fromTime > toTime){
            return null;
        }

        // Loads raw ticks for this instrument over the window and streams them to dataListener
        // under the provider's intraperiod-exists policy.
        LoadDataAction loadLastTicksAction = new LoadDataAction(
                getCacheManager().getFeedDataProvider(), 
                getInstrument(), fromTime, toTime, dataListener, loadingProgressListener, null, false, getCacheManager().getFeedDataProvider().getIntraperiodExistsPolicy(), true);
        return loadLastTicksAction;
    }

    @Override
    protected void updateCreatorWithLastBar(ITickBarCreator creator, ITickBar lastBar) {
        // Seeds the creator with the last known bar, so ticks from the last-data listener build on
        // from it.
        creator.setupLastData(lastBar);
    }

    @Override
    protected ITickBar createBarWithProperEndTime(ITickBar lastBar, long currentTime) {
        // Copies the start time, prices, volume and formed-elements count and replaces only the
        // end time, so a bar spanning 1000 to 4000 with currentTime 6000 becomes one spanning 1000
        // to 6000.
        return new TickBarData(lastBar.getTime(), currentTime, lastBar.getOpen(), lastBar.getClose(), lastBar.getLow(), lastBar.getHigh(), lastBar.getVolume(), lastBar.getFormedElementsCount());
    }

    @Override
    protected PAAbstractNthBarFromSeedBarAction<ITickBar, ITickBarLiveFeedListener, ITickBarCreator, PALoadToCacheTickBarAction, PANthBarLiveFeedListenerWrapper<ITickBar>, ITailoredFeedDescriptor<ITickBar>> createNthActionForOneBarLeft(ITickBar lastBar, ITickBarLiveFeedListener lastCompletedBarListener) {
        // Builds the nth-bar action from lastBar with the fixed arguments 2 and 0 and passes the
        // completed-bar listener through. Its progress goes to a fresh
        // PercentLoadingProgressListenerImpl and not to any listener this loader was given.
        return new PANthTickBarFromSeedBarAction(getCacheManager(), 
                getVersion(), 2, lastBar, 0, 
                getFeedDescriptor(), isLoadUncompletedLastBasePeriodBars(), true, 
                new PercentLoadingProgressListenerImpl(), lastCompletedBarListener);
    }

    
    
}
