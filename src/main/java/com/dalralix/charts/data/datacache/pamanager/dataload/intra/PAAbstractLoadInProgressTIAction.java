/*
 * Extends the in-progress loading of price aggregation bars to bars built on a time session
 * period, which getBasicPeriod returns from the feed descriptor. The listener from
 * createLastDataLiveFeedListener passes a candle or tick to the creator only when it is newer than
 * the creator's last bar, then fires the newly built bars. The two factory methods build
 * LoadDataAction ranges that feed this listener. One covers intraday history, from a cache file
 * start or the first tick's candle up to the candle before the current one. The other covers
 * everything after the last bar up to the current time. A TICK time session uses the superclass
 * intraday loading.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.CurvesDataLoader;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadDataAction;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastAbstractPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadClosestAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PAAbstractLoadByTimeIntervalAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

/**
 * <p>Loads in-progress bars built on a time session period and listens for updates.</p>
 *
 *
 */
public abstract class PAAbstractLoadInProgressTIAction<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>, LL extends LastAbstractPriceAggregationLiveFeedListener<D>, K extends IPriceAggregationCreator<D, TickData, L, FD>, PTC extends PAAbstractLoadToCacheAction<D, L, K, FD>, PT extends PAAbstractLoadByTimeIntervalAction<D, L, K, PTC, FD>, PIC extends PAAbstractLoadIntradayCacheFileAction<D, L, K, PTC, FD>, PCL extends PAAbstractLoadClosestAction<D, L, K, PTC, PT, FD>, KK extends ISessionCreator<D, TickData, L, FD>, FD extends ITailoredFeedDescriptor<D>> extends PAAbstractLoadInProgressAction<D, L, LL, K, PTC, PT, PIC, PCL, FD> {

    public PAAbstractLoadInProgressTIAction(IPACacheManager cacheManager, FD feedDescriptor, boolean loadUncompletedLastBasePeriodBars, int version, LL inProgressBarlistener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        super(cacheManager, feedDescriptor, loadUncompletedLastBasePeriodBars, version, inProgressBarlistener, loadingProgressListener);
    }

    @Override
    protected LiveFeedListener createLastDataLiveFeedListener(final K creator) {
        LiveFeedListener listener = new LiveFeedListener() {

            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide offerSide, long time, double open, double close, double low, double high, double vol) {
                // Zero-volume candles never reach the creator, so empty candles add nothing to the
                // bars being built.
                if (vol == 0) {
                    return;
                }
                // The candle's end is taken as the next candle start minus 1 ms, and the candle is
                // analysed only if that end lies after the last bar's end, so history already
                // folded into the last bar is not aggregated twice.
                if (creator.getLastData() == null || DataCacheUtils.getNextCandleStartFast(period, time) - 1 > creator.getLastData().getEndTime()) {
                    CandleData data = new CandleData(time, open, close, low, high, vol);
                    ((ISessionCreator)creator).analyse(data);
                    creator.fireNewlyCreatedBars();
                }
            }

            @Override
            public void newTick(Instrument instrument, TickData tick) {
                // Ticks at or before the last bar's end time are dropped for the same reason as
                // old candles; with no last bar, every tick is accepted.
                if (creator.getLastData() == null || tick.time > creator.getLastData().getEndTime()) {
                    creator.analyse(tick);
                    creator.fireNewlyCreatedBars();
                }
            }

        };

        return listener;
    }
    @Override
    protected Period getBasicPeriod() {
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    protected LoadDataAction createLoadDataActionForIntradayDataLoading(LiveFeedListener lastDataListener, long lastTickTime, long firstTickTime, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Tick sessions have no candle boundaries to align to, so the superclass range logic
        // applies.
        if (Period.TICK.equals(getFeedDescriptor().getTimeSession())) {
            return super.createLoadDataActionForIntradayDataLoading(lastDataListener, lastTickTime, firstTickTime, loadingProgressListener);
        }
        // Start at the cache file holding lastTickTime, unless that file begins before the first
        // tick, in which case start at the candle containing firstTickTime.
        long from = DataCacheUtils.getPACacheFileStartTime(lastTickTime) < firstTickTime ? DataCacheUtils.getCandleStartFast(getBasicPeriod(), firstTickTime) : DataCacheUtils.getPACacheFileStartTime(lastTickTime);
        // Two steps back from lastTickTime: its candle start, then the candle before that, so the
        // candle still forming is left out of the intraday range.
        long to = DataCacheUtils.getPreviousCandleStartFast(getBasicPeriod(), DataCacheUtils.getCandleStart(getBasicPeriod(), lastTickTime));
        // A null action tells the caller there is no intraday range to load.
        if (from > to) {
            // we don't have intraday data before DataCacheUtils.getPACacheFileStartTime(lastTickTime) time
            return null;
        }
        // Loads session-period candles for the feed's side over [from, to] into the live-feed
        // listener.
        LoadDataAction action = new LoadDataAction(getCacheManager().getFeedDataProvider(), getInstrument(), getFeedDescriptor().getTimeSession(), getSide(), from, to,
                lastDataListener,
                loadingProgressListener, null, false, CurvesDataLoader.IntraperiodExistsPolicy.USE_INTRAPERIOD_WHEN_POSSIBLE, true);
        return action;
    }

    @Override
    protected LoadDataAction createLoadDataActionForLastDataLoading(D lastBar, LiveFeedListener dataListener, ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        LoadDataAction action = null;
        if (Period.TICK.equals(getBasicPeriod())) {
            // Starting 1 ms after the last bar's end keeps ticks already in that bar from being
            // replayed.
            long from = lastBar.getEndTime() + 1;
            long to = getCacheManager().getFeedDataProvider().getCurrentTime();
            if (from >= to) {
                // nothing newer than the last bar to load
                return null;
            }
            action = new LoadDataAction(getCacheManager().getFeedDataProvider(), getInstrument(), from, to,
                    dataListener, loadingProgressListener, null, false, CurvesDataLoader.IntraperiodExistsPolicy.USE_INTRAPERIOD_WHEN_POSSIBLE, true);
        } else {
            // Both ends are aligned to candle starts: the candle holding the last bar's end and
            // the candle holding the current time.
            long fromTime = DataCacheUtils.getCandleStartFast(getBasicPeriod(), lastBar.getEndTime());
            long toTime = DataCacheUtils.getCandleStartFast(getBasicPeriod(), getCacheManager().getFeedDataProvider().getCurrentTime());
            // Clamping keeps the range from being inverted, so at least the current candle is
            // always requested.
            if (fromTime > toTime) {
                fromTime = toTime;//we should load to time period
            }
            action = new LoadDataAction(getCacheManager().getFeedDataProvider(), getInstrument(), getBasicPeriod(), getSide(), fromTime,
                toTime,
                dataListener,
                loadingProgressListener, null, false, CurvesDataLoader.IntraperiodExistsPolicy.USE_INTRAPERIOD_WHEN_POSSIBLE, true);
        }
        return action;
    }

}
