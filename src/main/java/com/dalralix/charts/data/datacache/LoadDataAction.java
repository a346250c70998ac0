package com.dalralix.charts.data.datacache;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

/**
 * Loads the ticks, or the candles of a period and side, from one time to another (both
 * included) into a listener, on the calling thread; a range that ends before it starts holds no
 * data.
 */
public class LoadDataAction implements Runnable {

    private final IFeedDataProvider feedDataProvider;
    private final Instrument instrument;
    private final Period period;
    private final OfferSide side;
    private final long from;
    private final long to;
    private final LiveFeedListener listener;
    private final ILoadingProgressListener loadingProgressListener;
    /**
     * Optional: when null, the load is not timed.
     */
    private LoadingStatistics statistics;

    /**
     * Loads ticks. The stack trace of the caller, the two flags and the intraperiod policy are the
     * options of a load from the history servers; the local history has no use for them.
     */
    public LoadDataAction(IFeedDataProvider feedDataProvider, Instrument instrument, long from, long to, LiveFeedListener listener,
            ILoadingProgressListener loadingProgressListener, StackTraceElement[] stackTrace, boolean loadFromChunkStart,
            CurvesDataLoader.IntraperiodExistsPolicy intraperiodExistsPolicy, boolean loadIntraperiod) throws DataCacheException {
        // Ticks have no side, so the side is null.
        this(feedDataProvider, instrument, Period.TICK, null, from, to, listener, loadingProgressListener, stackTrace, loadFromChunkStart,
                intraperiodExistsPolicy, loadIntraperiod);
    }

    /**
     * Loads the candles that start from one time to the other.
     */
    public LoadDataAction(IFeedDataProvider feedDataProvider, Instrument instrument, Period period, OfferSide side, long from, long to,
            LiveFeedListener listener, ILoadingProgressListener loadingProgressListener, StackTraceElement[] stackTrace,
            boolean loadFromChunkStart, CurvesDataLoader.IntraperiodExistsPolicy intraperiodExistsPolicy, boolean loadIntraperiod)
            throws DataCacheException {
        this.feedDataProvider = feedDataProvider;
        this.instrument = instrument;
        this.period = period;
        this.side = side;
        this.from = from;
        this.to = to;
        this.listener = listener;
        this.loadingProgressListener = loadingProgressListener;
    }

    public void setStatistics(LoadingStatistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public void run() {
        if (statistics != null) {
            // The whole run counts as READING_FROM_FILE, even an empty range.
            statistics.startStage(LoadingStatistics.Stage.READING_FROM_FILE);
        }
        try {
            if (from > to) {
                // An empty range, such as 5000 to 4000, is reported as fully loaded with no data
                // and no call to the provider.
                loadingProgressListener.loadingFinished(true, from, to, to, null);
            } else if (Period.TICK.equals(period)) {
                feedDataProvider.loadTicksDataSynched(instrument, from, to, listener, loadingProgressListener);
            } else {
                // Candles are always loaded unfiltered.
                feedDataProvider.loadCandlesFromToSynched(instrument, period, side, Filter.NO_FILTER, from, to, listener,
                        loadingProgressListener);
            }
        } catch (DataCacheException e) {
            // Only DataCacheException is reported, with the position set to from.
            loadingProgressListener.loadingFinished(false, from, to, from, e);
        } finally {
            // In finally, so the stage is closed even when the load throws.
            if (statistics != null) {
                statistics.stopStage(LoadingStatistics.Stage.READING_FROM_FILE);
            }
        }
    }
}
