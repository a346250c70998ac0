/*
 * Builds price-range bars for a load that is still in progress by supplying the range-bar pieces
 * to a generic base action; unlike the other bar types, it extends the base without the
 * time-interval layer. Collaborators share the base's cache manager, feed descriptor and version,
 * and the uncompleted-bars flag reaches the intraday and closest-bar loaders. This class also
 * supplies its own live listener for fresh data: it feeds each new tick to a creator and emits the
 * bars that tick completes. An open last bar is either copied with a new end time or rebuilt from
 * a seed bar.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractNthBarFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PALoadClosestPriceRangeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PALoadToCachePriceRangeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PANthPriceRangeFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPriceRangeAction;
import com.dalralix.charts.data.datacache.rangebar.FlowPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;

import java.util.List;

/**
 * The type arguments bind each collaborator to its range variant; this base takes one fewer type
 * argument than the time-interval bases.
 */
public class PALoadInProgressPriceRangeAction extends
        PAAbstractLoadInProgressAction<IRangeBar, IPriceRangeLiveFeedListener, LastPriceRangeLiveFeedListener,
        IPriceRangeCreator, PALoadToCachePriceRangeAction, PALoadByTimeIntervalPriceRangeAction,
        PALoadPriceRangeIntradayCacheFileAction, PALoadClosestPriceRangeAction,
        ITailoredFeedDescriptor<IRangeBar>> {

    public PALoadInProgressPriceRangeAction(IPACacheManager cacheManager,
            ITailoredFeedDescriptor<IRangeBar> feedDescriptor, boolean loadUncompletedLastBasePeriodBars, int version,
            LastPriceRangeLiveFeedListener inProgressBarlistener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        super(cacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, inProgressBarlistener, loadingProgressListener);
    }

    /**
     * The loader gets the uncompleted-bars flag and the caller's progress listener unchanged.
     */
    @Override
    protected PALoadPriceRangeIntradayCacheFileAction createLoadIntradayAction(
            IPercentLoadingProgressListener loadingProgressListener) {

        PALoadPriceRangeIntradayCacheFileAction action = new PALoadPriceRangeIntradayCacheFileAction(getCacheManager(),
                getFeedDescriptor(), isLoadUncompletedLastBasePeriodBars(), getVersion(), loadingProgressListener);


        return action;
    }

    /**
     * Every delivered bar is appended to result in order, without filtering.
     */
    @Override
    protected IPriceRangeLiveFeedListener createLiveFeedListener(final List<IRangeBar> result) {
        IPriceRangeLiveFeedListener listener = new IPriceRangeLiveFeedListener() {

			@Override
			public void newPriceData(IRangeBar PriceRange) {
				result.add(PriceRange);
			}
        };

        return listener;
    }

    /**
     * After time, both the uncompleted-bars flag and the literal false are passed.
     */
    @Override
    protected PALoadClosestPriceRangeAction createLoadClosestAction(long time,
            IPriceRangeLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {

        PALoadClosestPriceRangeAction action = new PALoadClosestPriceRangeAction(getCacheManager(),
                getFeedDescriptor(), time, isLoadUncompletedLastBasePeriodBars(), false, getVersion(), listener, loadingProgressListener);

        return action;
    }

    /**
     * Each call builds a new creator for this descriptor, so no partial bar is shared between
     * callers.
     */
    @Override
    protected IPriceRangeCreator createSimpleFlowCreator() {
        IPriceRangeCreator creator = new FlowPriceRangeCreator(getFeedDescriptor());

        return creator;
    }

    /**
     * Candles are ignored and only ticks drive the creator. The tick check dereferences
     * creator.getLastData(), so the creator must already hold a last bar before the first tick
     * arrives.
     */
    @Override
    protected LiveFeedListener createLastDataLiveFeedListener(final IPriceRangeCreator creator) {
    	LiveFeedListener listener = new LiveFeedListener() {

			@Override
			public void newCandle(Instrument instrument, Period period,
					OfferSide side, long time, double open, double close,
					double low, double high, double vol) {
			}

			@Override
			public void newTick(Instrument instrument, TickData tick) {
				// Only ticks strictly later than the last bar's end time are analysed; with an end
				// time of 5000, ticks at 4999 or 5000 are dropped and a tick at 5001 is processed,
				// so data already covered by that bar is not counted twice.
				if (tick.time > creator.getLastData().getEndTime()) {
					creator.analyse(tick);
					// Firing follows analysis so that bars completed by this tick are emitted at
					// once instead of waiting for the next tick.
					creator.fireNewlyCreatedBars();
				}
			}
		};
    	return listener;
    }

    /**
     * setupLastData gives the creator the bar that later tick checks compare against.
     */
    @Override
    protected void updateCreatorWithLastBar(IPriceRangeCreator creator, IRangeBar lastBar) {
    	creator.setupLastData(lastBar);
    }

    /**
     * Only the end time is replaced; a bar spanning 7000 to 7400 with currentTime 7900 becomes
     * 7000 to 7900 with the same prices, volume and element count.
     */
    @Override
    protected IRangeBar createBarWithProperEndTime(IRangeBar lastBar, long currentTime) {
        return new PriceRangeData(lastBar.getTime(), currentTime,
                lastBar.getOpen(), lastBar.getClose(), lastBar.getLow(), lastBar.getHigh(), lastBar.getVolume(), lastBar.getFormedElementsCount());
    }

    /**
     * Passes the literals 1, 0, false and true as given instead of the
     * loadUncompletedLastBasePeriodBars flag; lastBar is the seed, and a new progress listener
     * keeps this rebuild's progress apart from the caller's.
     */
    @Override
    protected PAAbstractNthBarFromSeedBarAction<IRangeBar, IPriceRangeLiveFeedListener, IPriceRangeCreator,
            PALoadToCachePriceRangeAction, PANthBarLiveFeedListenerWrapper<IRangeBar>,
            ITailoredFeedDescriptor<IRangeBar>> createNthActionForOneBarLeft(IRangeBar lastBar,
                    IPriceRangeLiveFeedListener lastCompletedBarListener) {
        // One bar left - rebuild it starting from the seed bar

        return new PANthPriceRangeFromSeedBarAction(getCacheManager(), getVersion(),
                1, lastBar, 0,
                getFeedDescriptor(), false, true,
                new PercentLoadingProgressListenerImpl(), lastCompletedBarListener);
    }
}
