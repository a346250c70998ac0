/*
 * Serves each load by choosing, from the descriptor's data type, one of the cache manager's load
 * actions and running it on the calling thread. Each load gets a progress listener built by a
 * fresh ErrorRecorder. The recorder passes progress and stop requests on to the caller's listener
 * and keeps the first error a finishing load reports. Once the action returns, the recorder throws
 * that error as a DataCacheException. The per-type public loads all hand off to the generic
 * count-based load. The line-break creator setup reads cache chunk files itself, walking back one
 * file at a time.
 */
package com.dalralix.charts.data.datacache.priceaggregation.dataprovider;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastAbstractPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastLineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastTickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PALoadNumberOfBarsBeforeAfterTimeKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PALoadNumberOfBarsBeforeAfterTimeLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PALoadNumberOfBarsBeforeAfterTimePointAndFigureAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PALoadNumberOfBarsBeforeAfterTimePriceRangeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PALoadNumberOfBarsBeforeAfterTimeRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PALoadNumberOfBarsBeforeAfterTimeTickBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressPointAndFigureAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressPriceRangeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressTickBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPointAndFigureAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalPriceRangeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalTickBarAction;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Loads price-aggregation bars with the load actions of the disk cache, on the calling thread.
 * A load that fails with an error throws it; a load that finds no data passes no bars.
 */
public class PriceAggregationDataProvider implements IPriceAggregationDataProvider {

    /**
     * Passed as the version argument to every load action and chunk-file lookup here, so all loads
     * in this class use the same value.
     */
    private static final int VERSION = 5;

    /**
     * Source of the current time that caps interval loads, and of the cache manager.
     */
    private final IFeedDataProvider feedDataProvider;

    public PriceAggregationDataProvider(IFeedDataProvider feedDataProvider) {
        this.feedDataProvider = feedDataProvider;
    }

    /**
     * Asked from the feed data provider on every load rather than kept in a field, so each load
     * uses whatever manager the provider returns at that moment.
     */
    private IPACacheManager getCacheManager() {
        return feedDataProvider.getPACacheManager();
    }

    /**
     * The end is capped at the provider's current time before anything runs. For example, with
     * current time 1000, from 1200 and to 1500, the end becomes 1000. Since from is then after to,
     * the method returns without calling the listener or the progress listener. The Kagi action
     * gets true as its boolean argument where every other type gets false.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <D extends IPriceAggregationBar> void loadPriceAggregationData(ITailoredFeedDescriptor<D> feedDescriptor, long from, long to,
            IPriceAggregationLiveFeedListener<D> listener, IPercentLoadingProgressListener progressListener) throws DataCacheException {
        // there are no bars after the current time
        to = Math.min(to, feedDataProvider.getCurrentTime());
        if (from > to) {
            return;
        }
        // A new recorder per call, so an error from an earlier load never leaks into this one.
        ErrorRecorder recorder = new ErrorRecorder(progressListener);
        IPercentLoadingProgressListener progress = recorder.createListener();
        IPACacheManager cacheManager = getCacheManager();
        // Raw copies let the generically typed descriptor and listener go to the type-specific
        // action constructors. The method reference barListener::newPriceData adapts the one
        // generic listener to each type's listener interface.
        ITailoredFeedDescriptor descriptor = feedDescriptor;
        IPriceAggregationLiveFeedListener barListener = listener;
        switch (feedDescriptor.getDataType()) {
            case TICK_BAR:
                new PALoadByTimeIntervalTickBarAction(cacheManager, descriptor, from, to, false, VERSION,
                        (ITickBarLiveFeedListener) barListener::newPriceData, progress).run();
                break;
            case PRICE_RANGE_AGGREGATION:
                new PALoadByTimeIntervalPriceRangeAction(cacheManager, descriptor, from, to, false, VERSION,
                        (IPriceRangeLiveFeedListener) barListener::newPriceData, progress).run();
                break;
            case RENKO:
                new PALoadByTimeIntervalRenkoAction(cacheManager, descriptor, from, to, false, VERSION,
                        (IRenkoLiveFeedListener) barListener::newPriceData, progress).run();
                break;
            case POINT_AND_FIGURE:
                new PALoadByTimeIntervalPointAndFigureAction(cacheManager, descriptor, from, to, false, VERSION,
                        (IPointAndFigureLiveFeedListener) barListener::newPriceData, progress).run();
                break;
            case LINE_BREAK:
                new PALoadByTimeIntervalLineBreakAction(cacheManager, descriptor, from, to, false, VERSION,
                        (ILineBreakLiveFeedListener) barListener::newPriceData, progress).run();
                break;
            case KAGI:
                new PALoadByTimeIntervalKagiAction(cacheManager, descriptor, from, to, true, VERSION,
                        (IKagiLiveFeedListener) barListener::newPriceData, progress).run();
                break;
            // Unknown data types throw before any action runs, so no progress is reported for
            // them.
            default:
                throw new DataCacheException("No price-aggregation bars of " + feedDescriptor.getDataType());
        }
        // Runs only after the action has finished, so bars passed to the listener before a failure
        // stay delivered even though the call then throws.
        recorder.throwError();
    }

    /**
     * Unlike the interval load, the time is not capped at the current time here. A
     * TimeoutException from an action's run is wrapped into a DataCacheException. An error
     * reported through the progress listener is thrown after the switch.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <D extends IPriceAggregationBar> void loadPriceAggregationData(ITailoredFeedDescriptor<D> feedDescriptor, int numBefore, long time,
            int numAfter, IPriceAggregationLiveFeedListener<D> listener, IPercentLoadingProgressListener progressListener)
            throws DataCacheException {
        ErrorRecorder recorder = new ErrorRecorder(progressListener);
        IPercentLoadingProgressListener progress = recorder.createListener();
        IPACacheManager cacheManager = getCacheManager();
        ITailoredFeedDescriptor descriptor = feedDescriptor;
        IPriceAggregationLiveFeedListener barListener = listener;
        // Only the count-based actions need this try, since their run is the one that can throw
        // TimeoutException.
        try {
            switch (feedDescriptor.getDataType()) {
                case TICK_BAR:
                    new PALoadNumberOfBarsBeforeAfterTimeTickBarAction(cacheManager, descriptor, numBefore, time, numAfter, VERSION,
                            (ITickBarLiveFeedListener) barListener::newPriceData, progress).run();
                    break;
                case PRICE_RANGE_AGGREGATION:
                    new PALoadNumberOfBarsBeforeAfterTimePriceRangeAction(cacheManager, descriptor, numBefore, time, numAfter, VERSION,
                            (IPriceRangeLiveFeedListener) barListener::newPriceData, progress).run();
                    break;
                case RENKO:
                    new PALoadNumberOfBarsBeforeAfterTimeRenkoAction(cacheManager, descriptor, numBefore, time, numAfter, VERSION,
                            (IRenkoLiveFeedListener) barListener::newPriceData, progress).run();
                    break;
                case POINT_AND_FIGURE:
                    new PALoadNumberOfBarsBeforeAfterTimePointAndFigureAction(cacheManager, descriptor, numBefore, time, numAfter, VERSION,
                            (IPointAndFigureLiveFeedListener) barListener::newPriceData, progress).run();
                    break;
                case LINE_BREAK:
                    new PALoadNumberOfBarsBeforeAfterTimeLineBreakAction(cacheManager, descriptor, numBefore, time, numAfter, VERSION,
                            (ILineBreakLiveFeedListener) barListener::newPriceData, progress).run();
                    break;
                case KAGI:
                    new PALoadNumberOfBarsBeforeAfterTimeKagiAction(cacheManager, descriptor, numBefore, time, numAfter, VERSION,
                            (IKagiLiveFeedListener) barListener::newPriceData, progress).run();
                    break;
                default:
                    // This throw is a DataCacheException, so it passes through the timeout catch
                    // unchanged.
                    throw new DataCacheException("No price-aggregation bars of " + feedDescriptor.getDataType());
            }
        } catch (TimeoutException e) {
            throw new DataCacheException(e);
        }
        recorder.throwError();
    }

    /**
     * Each type gets its own Last listener, which keeps the bar the action passes and returns it
     * afterwards. Line break and Kagi actions take no boolean argument.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <D extends IPriceAggregationBar> D loadInProgressBar(ITailoredFeedDescriptor<D> feedDescriptor,
            IPercentLoadingProgressListener progressListener) throws DataCacheException {
        ErrorRecorder recorder = new ErrorRecorder(progressListener);
        IPercentLoadingProgressListener progress = recorder.createListener();
        IPACacheManager cacheManager = getCacheManager();
        ITailoredFeedDescriptor descriptor = feedDescriptor;
        LastAbstractPriceAggregationLiveFeedListener lastListener;
        switch (feedDescriptor.getDataType()) {
            case TICK_BAR:
                lastListener = new LastTickBarLiveFeedListener();
                new PALoadInProgressTickBarAction(cacheManager, descriptor, true, VERSION, (LastTickBarLiveFeedListener) lastListener, progress).run();
                break;
            case PRICE_RANGE_AGGREGATION:
                lastListener = new LastPriceRangeLiveFeedListener();
                new PALoadInProgressPriceRangeAction(cacheManager, descriptor, true, VERSION, (LastPriceRangeLiveFeedListener) lastListener,
                        progress).run();
                break;
            case RENKO:
                lastListener = new LastRenkoLiveFeedListener();
                new PALoadInProgressRenkoAction(cacheManager, descriptor, true, VERSION, (LastRenkoLiveFeedListener) lastListener, progress).run();
                break;
            case POINT_AND_FIGURE:
                lastListener = new LastPointAndFigureLiveFeedListener();
                new PALoadInProgressPointAndFigureAction(cacheManager, descriptor, true, VERSION,
                        (LastPointAndFigureLiveFeedListener) lastListener, progress).run();
                break;
            case LINE_BREAK:
                // Built with the lookback line count, so it knows how many earlier lines a
                // line-break reversal needs.
                lastListener = new LastLineBreakLiveFeedListener(feedDescriptor.getLineBreakLookback().getNumOfLines());
                new PALoadInProgressLineBreakAction(cacheManager, descriptor, VERSION, (LastLineBreakLiveFeedListener) lastListener, progress).run();
                break;
            case KAGI:
                lastListener = new LastKagiLiveFeedListener();
                new PALoadInProgressKagiAction(cacheManager, descriptor, VERSION, (LastKagiLiveFeedListener) lastListener, progress).run();
                break;
            default:
                throw new DataCacheException("No price-aggregation bars of " + feedDescriptor.getDataType());
        }
        // Checked before the result is read, so a failed load throws instead of returning a
        // partial bar.
        recorder.throwError();
        // The cast holds only because the switch picked the listener type matching the
        // descriptor's data type, and that type is D.
        return (D) lastListener.getLastData();
    }

    /**
     * Each typed load below hands off to the generic count-based load. The call compiles only
     * because the typed listener is a generic price-aggregation listener for its own bar type.
     */
    @Override
    public void loadTickBarData(ITailoredFeedDescriptor<ITickBar> feedDescriptor, int numBefore, long time, int numAfter,
            ITickBarLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException {
        loadPriceAggregationData(feedDescriptor, numBefore, time, numAfter, listener, progressListener);
    }

    @Override
    public void loadPriceRangeData(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, int numBefore, long time, int numAfter,
            IPriceRangeLiveFeedListener listener, IPercentLoadingProgressListener progressListener, LoadingStatistics statistics) throws DataCacheException {
        // The statistics argument is not passed on to the generic load.
        loadPriceAggregationData(feedDescriptor, numBefore, time, numAfter, listener, progressListener);
    }

    @Override
    public void loadRenkoData(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, int numBefore, long time, int numAfter,
            IRenkoLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException {
        loadPriceAggregationData(feedDescriptor, numBefore, time, numAfter, listener, progressListener);
    }

    @Override
    public void loadKagiData(ITailoredFeedDescriptor<IKagi> feedDescriptor, int numBefore, long time, int numAfter,
            IKagiLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException {
        loadPriceAggregationData(feedDescriptor, numBefore, time, numAfter, listener, progressListener);
    }

    @Override
    public void loadNLineBreakData(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, int numBefore, long time, int numAfter,
            ILineBreakLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException {
        loadPriceAggregationData(feedDescriptor, numBefore, time, numAfter, listener, progressListener);
    }

    @Override
    public void loadPointAndFigureData(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, int numBefore, long time, int numAfter,
            IPointAndFigureLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException {
        loadPriceAggregationData(feedDescriptor, numBefore, time, numAfter, listener, progressListener);
    }

    /**
     * The whole lookup is done by the cache manager, with no error recorder or version argument.
     */
    @Override
    public IKagi[] loadKagiForCreator(ITailoredFeedDescriptor<IKagi> feedDescriptor, IKagi lastBar) throws DataCacheException {
        return getCacheManager().loadKagiForCreator(feedDescriptor, lastBar);
    }

    /**
     * Walks back from the cache day through the days of its trading session (or of the whole
     * history for the infinite base period) until it has the lines.
     */
    @Override
    public ILineBreak[] loadLineBreaksForCreator(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, long cacheFileTime) throws DataCacheException {
        // Number of finished lines to collect, and the upper bound on the result's length.
        int lookback = feedDescriptor.getLineBreakLookback().getNumOfLines();
        IPACacheManager cacheManager = getCacheManager();
        List<ILineBreak> lines = new ArrayList<>();
        // The walk starts at the start of the cache file that holds the given time.
        long fileTime = DataCacheUtils.getPACacheFileStartTime(cacheFileTime);
        try {
            // The walk stops when enough lines are found, when a file is missing, or at a
            // trading-session boundary. The result may therefore hold fewer lines than the
            // lookback, or none.
            while (lines.size() < lookback) {
                File file = cacheManager.getChunkFile(feedDescriptor, fileTime, VERSION);
                // A missing file ends the walk with whatever lines are already collected; it does
                // not throw.
                if (!file.exists()) {
                    break;
                }
                // Try-with-resources closes each file's connection before the walk moves to the
                // previous file.
                try (ICacheReadConnection readConnection = cacheManager.getCacheCore().getCacheReadConnection(file)) {
                    for (ILineBreak line : cacheManager.getLastNLineBreakBarsFromFileInReverseOrder(readConnection, feedDescriptor, null,
                            fileTime, VERSION, new LoadingProgressAdapter())) {
                        // A line is taken only when it is strictly older than the last one taken,
                        // and only when it is finished from the end. This keeps the list in
                        // strictly falling time with no repeated times. For example, with lookback
                        // 3 and finished lines at times 50, 50, 40, 30 and 20, it takes 50, 40 and
                        // 30. The second 50 fails the older test, and 20 fails the size test.
                        boolean older = lines.isEmpty() || line.getTime() < lines.get(lines.size() - 1).getTime();
                        if (lines.size() < lookback && older && ((LineBreakData) line).isFinishedFromTheEnd()) {
                            lines.add(line);
                        }
                    }
                }
                // For a finite period, the walk ends when the previous file lies in another
                // trading session. For the infinite period it goes on until a file is missing or
                // the lookback is met.
                long previous = DataCacheUtils.getPAPreviousCacheFileStartTime(fileTime);
                if (!Period.isInfinity(feedDescriptor.getPeriod()) && !DataCacheUtils.isTheSameTradingSession(fileTime, previous)) {
                    break;
                }
                fileTime = previous;
            }
        } catch (IOException | TimeoutException e) {
            // File and timeout failures both surface as DataCacheException, and any lines
            // collected so far are dropped.
            throw new DataCacheException(e);
        }
        // Lines were collected newest first, so reversing them yields the oldest-first order the
        // interface promises.
        Collections.reverse(lines);
        return lines.toArray(new ILineBreak[0]);
    }

    /**
     * Remembers the first error a load reports, and passes the progress on to the caller's
     * listener.
     */
    private static class ErrorRecorder extends LoadingProgressAdapter {
        /**
         * May be null; then progress goes nowhere, errors are only recorded, and the load is never
         * asked to stop.
         */
        private final IPercentLoadingProgressListener callerListener;
        /**
         * The first non-null error reported; it stays null when every finish reports none.
         */
        private Throwable error;

        ErrorRecorder(IPercentLoadingProgressListener callerListener) {
            this.callerListener = callerListener;
        }

        /**
         * Builds the listener handed to a load action around this recorder. When there is a caller
         * listener, it also gets the caller's total percent and that listener; otherwise both are
         * null.
         */
        IPercentLoadingProgressListener createListener() {
            return new PercentLoadingProgressListenerImpl(this, callerListener == null ? null : callerListener.getTotalPercent(), callerListener);
        }

        @Override
        public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable e) {
            // Later errors are still passed on to the caller's listener but do not replace the
            // first one kept here.
            if (error == null && e != null) {
                error = e;
            }
            // Passed on even when an error is reported, so the caller sees each finish the action
            // reports.
            if (callerListener != null) {
                callerListener.loadingFinished(allDataLoaded, start, end, currentPosition, e);
            }
        }

        @Override
        public boolean stopJob() {
            // The load is asked to stop only when the caller's listener asks for it.
            return callerListener != null && callerListener.stopJob();
        }

        void throwError() throws DataCacheException {
            // A DataCacheException is rethrown as it is; any other Throwable is wrapped. When no
            // error was recorded the method simply returns. The error is never cleared, so a
            // second call would throw it again; each load uses its own recorder and calls this
            // once.
            if (error instanceof DataCacheException) {
                throw (DataCacheException) error;
            }
            if (error != null) {
                throw new DataCacheException(error);
            }
        }
    }
}
