/*
 * Passes the price-aggregation bars that overlap a time interval to a listener by reading the
 * interval's per-day cache files in order. Any missing file is first built by a load-to-cache
 * action from the subclass. The file range is clamped to the instrument's first and the manager's
 * last possible file time. Progress is split evenly over the files and topped up to the total at
 * the end. A listener from createNewListener forwards the bars, records the last one and can set a
 * stop flag in AllBarListenerWrapper. If the last bar read is still unfinished and overlaps the
 * interval, later files are read through a second listener until its finished form appears.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheAction;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the bars that overlap a time interval to the listener, in time order: it reads the
 * cache files of the interval's days, building the missing ones first, through the listener of
 * {@link #createNewListener}. A bar still forming at the end of the last day read may be finished
 * in a later day; the later days are then read through {@link #createLastCompletedBarListener}
 * until its finished form is found, which goes to the listener too.
 */
public abstract class PAAbstractLoadByTimeIntervalAction<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>,
        K extends IPriceAggregationCreator<D, TickData, L, FD>, ATC extends PAAbstractLoadToCacheAction<D, L, K, FD>, FD extends ITailoredFeedDescriptor<D>>
        implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractLoadByTimeIntervalAction.class);

    private final IPACacheManager cacheManager;
    private final FD feedDescriptor;
    private final long loadFromTime;
    private final long loadToTime;
    /**
     * When true, a bar marked as the last in its base period counts as complete: it is neither
     * chased in later files nor rejected as the result of that chase. The flag is also handed to
     * the chunk-file reader.
     */
    private final boolean loadUncompletedLastBasePeriodBars;
    private final int version;
    private final L listener;
    private final IPercentLoadingProgressListener loadingProgressListener;
    protected final MathContext mathContext = new MathContext(10, RoundingMode.HALF_UP);
    /**
     * Optional and set after construction. When null, no stages are timed; otherwise it is shared
     * with each build action readFile starts.
     */
    private LoadingStatistics statistics;

    public PAAbstractLoadByTimeIntervalAction(IPACacheManager cacheManager, FD feedDescriptor, long timeFrom, long timeTo,
            boolean loadUncompletedLastBasePeriodBars, int version, L listener, IPercentLoadingProgressListener loadingProgressListener)
            throws DataCacheException {
        // An empty interval with from after to is refused; from equal to to is allowed and reads
        // the single file holding that instant.
        if (timeFrom > timeTo) {
            throw new DataCacheException("Cannot load price aggregation bars from [" + DateUtils.format(timeFrom) + "] to ["
                    + DateUtils.format(timeTo) + "], " + feedDescriptor);
        }
        this.cacheManager = cacheManager;
        this.feedDescriptor = feedDescriptor;
        this.loadFromTime = timeFrom;
        this.loadToTime = timeTo;
        this.loadUncompletedLastBasePeriodBars = loadUncompletedLastBasePeriodBars;
        this.version = version;
        this.listener = listener;
        this.loadingProgressListener = loadingProgressListener;
    }

    /**
     * The listener the bars of the interval's days are read through; it passes the bars of the
     * interval to {@link #getListener()}, keeps the last bar read and stops the reading after
     * the interval.
     */
    protected abstract L createNewListener(AllBarListenerWrapper<D, L, K, ATC, FD> listenerWrapper);

    /**
     * The listener later days are read through to find the finished form of the wrapper's bar.
     */
    protected abstract L createLastCompletedBarListener(LastCompletedBarListenerWrapper<D, L, K, ATC, FD> wrapper);

    /**
     * readFile calls it with from and to both equal to one file time, to build the bars of that
     * one day.
     */
    protected abstract ATC createLoadToCacheAction(long from, long to, ILoadingProgressListener loadingProgressListener) throws DataCacheException;

    /**
     * The period of the data the bars are built from.
     */
    protected Period getBasicPeriod() {
        // The result is used only to find the first possible cache file for the instrument, which
        // clamps where reading starts.
        return feedDescriptor.getDataInterpolationDescriptor().getInterpolateFromPeriod(feedDescriptor.getPriceRange(),
                feedDescriptor.getReversalAmount());
    }

    public void setStatistics(LoadingStatistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public void run() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Load bars {} - {} {}", DateUtils.format(loadFromTime), DateUtils.format(loadToTime), feedDescriptor);
        }
        if (statistics != null) {
            statistics.startStage(LoadingStatistics.Stage.LOADING_DATA);
        }
        try {
            // Starts at the file holding loadFromTime, but never before the instrument's first
            // possible file.
            long firstFileTime = Math.max(DataCacheUtils.getPACacheFileStartTime(loadFromTime),
                    cacheManager.getFirstPossibleCacheFileTime(feedDescriptor.getInstrument(), getBasicPeriod()));
            long lastPossibleFileTime = cacheManager.getLastPossibleCacheFileTime();
            // Ends at the file holding loadToTime, but never after the manager's last possible
            // file.
            long lastFileTime = Math.min(DataCacheUtils.getPACacheFileStartTime(loadToTime), lastPossibleFileTime);
            long[] fileTimes = DataCacheUtils.calculatePAFileTimesForInterval(firstFileTime, lastFileTime);

            final AllBarListenerWrapper<D, L, K, ATC, FD> wrapper = new AllBarListenerWrapper<>();
            L barListener = createNewListener(wrapper);
            // Reading a file stops when the bar listener has flagged that the interval is done, or
            // when the whole job is stopped.
            ILoadingProgressListener readProgress = new LoadingProgressAdapter() {
                @Override
                public boolean stopJob() {
                    return wrapper.isStopJob() || isStopped();
                }
            };
            // With no files there is no division. Otherwise, for example, a total of 100 over 4
            // files gives a step of 25 per file.
            BigDecimal step = fileTimes.length == 0 ? BigDecimal.ZERO
                    : loadingProgressListener.getTotalPercent().divide(new BigDecimal(fileTimes.length, mathContext), mathContext);
            // Holds the last file read, so the search for a finished bar can start at the day
            // after it.
            long fileTime = firstFileTime;
            for (long time : fileTimes) {
                fileTime = time;
                if (isStopped()) {
                    loadingProgressListener.loadingFinished(false, loadFromTime, loadToTime, 0, null);
                    return;
                }
                readFile(fileTime, barListener, readProgress);
                loadingProgressListener.updatePercentLoaded(step);
                // Once the listener sets the flag, no further file is read.
                if (wrapper.isStopJob()) {
                    break;
                }
            }
            // A stop seen while reading ends the run as failed, without the top-up.
            if (isStopped()) {
                loadingProgressListener.loadingFinished(false, loadFromTime, loadToTime, 0, null);
                return;
            }

            D last = wrapper.getLastReceivedBar();
            // Later days are searched only when reading ran through every file without the
            // listener stopping it, and the last bar read is unfinished and overlaps the interval.
            if (!wrapper.isStopJob() && last != null && fileTimes.length > 0 && isUnfinishedInInterval(last)) {
                // The search may go past loadToTime, up to the last possible file time.
                findCompletedBar(last, DataCacheUtils.getPANextCacheFileStartTime(fileTime), lastPossibleFileTime);
            }

            // Brings the loaded percent up to the total, for example 10 when 90 of 100 were
            // reported, so a run that ended early or found no files still reports full progress.
            BigDecimal rest = loadingProgressListener.getTotalPercent().subtract(loadingProgressListener.getPercentLoaded(), mathContext);
            if (rest.compareTo(BigDecimal.ZERO) > 0) {
                loadingProgressListener.updatePercentLoaded(rest);
            }
            loadingProgressListener.loadingFinished(true, loadFromTime, loadToTime, 0, null);
        } catch (DataCacheException | TimeoutException | IOException e) {
            // Any of the three failures is reported with the exception, and no top-up is done.
            loadingProgressListener.loadingFinished(false, loadFromTime, loadToTime, 0, e);
            LOGGER.error(e.getMessage(), e);
        } finally {
            // The loading stage is closed on every path, including the early returns.
            if (statistics != null) {
                statistics.stopStage(LoadingStatistics.Stage.LOADING_DATA);
            }
        }
    }

    /**
     * A bar is unfinished unless it is finished from the end, or the flag is set and it is the
     * last bar of its base period. It overlaps the interval when it starts by loadToTime and ends
     * at or after loadFromTime. For example, with the interval 100–200, a bar from 150 to 250
     * overlaps, while one from 210 on does not.
     */
    private boolean isUnfinishedInInterval(D bar) {
        AbstractPriceAggregationData data = (AbstractPriceAggregationData) bar;
        return !data.isFinishedFromTheEnd() && !(loadUncompletedLastBasePeriodBars && data.isLastBarInTheBasePeriod())
                && bar.getTime() <= loadToTime && bar.getEndTime() >= loadFromTime;
    }

    private void findCompletedBar(D uncompletedBar, long fromFileTime, long lastPossibleFileTime)
            throws DataCacheException, TimeoutException, IOException {
        // Seeded with the unfinished bar. The listener replaces it with newer forms as later files
        // are read.
        final LastCompletedBarListenerWrapper<D, L, K, ATC, FD> wrapper = new LastCompletedBarListenerWrapper<>(uncompletedBar,
                new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        return isStopped();
                    }
                });
        L completedBarListener = createLastCompletedBarListener(wrapper);
        ILoadingProgressListener readProgress = new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                return wrapper.isStopJob() || isStopped();
            }
        };
        // Checks the stop condition before each file. It ends after the last possible file, when
        // the listener sets the flag, or when the job is stopped.
        for (long fileTime = fromFileTime; fileTime <= lastPossibleFileTime && !readProgress.stopJob();
                fileTime = DataCacheUtils.getPANextCacheFileStartTime(fileTime)) {
            readFile(fileTime, completedBarListener, readProgress);
        }
        D found = wrapper.getUncompletedBar();
        AbstractPriceAggregationData data = (AbstractPriceAggregationData) found;
        // The identity test passes only a bar the listener actually replaced, and only if that bar
        // now meets the same completeness rule isUnfinishedInInterval checks.
        if (found != uncompletedBar && (data.isFinishedFromTheEnd() || (loadUncompletedLastBasePeriodBars && data.isLastBarInTheBasePeriod()))) {
            listener.newPriceData(found);
        }
    }

    /**
     * Reads every bar of the day's file, building the file first when it is missing.
     */
    private void readFile(long fileTime, L barListener, ILoadingProgressListener readProgress)
            throws DataCacheException, TimeoutException, IOException {
        // The file is looked up for this action's version, so each version keeps its own files.
        File file = cacheManager.getChunkFile(feedDescriptor, fileTime, version);
        if (!file.exists()) {
            // The build covers just this file's day. Its stopJob follows only the job's stop, not
            // the listener's flag.
            ATC loadAction = createLoadToCacheAction(fileTime, fileTime, new LoadingProgressAdapter() {
                @Override
                public boolean stopJob() {
                    return isStopped();
                }
            });
            loadAction.setStatistics(statistics);
            loadAction.run();
        }
        if (statistics != null) {
            statistics.startStage(LoadingStatistics.Stage.READING_FROM_FILE);
        }
        // The read connection is closed when reading ends or fails, and the reading stage is
        // closed afterwards in either case.
        try (ICacheReadConnection readConnection = cacheManager.getCacheCore().getCacheReadConnection(file)) {
            cacheManager.readBarsFromChunkFile(file, feedDescriptor, fileTime, loadUncompletedLastBasePeriodBars, true, barListener,
                    readProgress, 0, version, readConnection);
        } finally {
            if (statistics != null) {
                statistics.stopStage(LoadingStatistics.Stage.READING_FROM_FILE);
            }
        }
    }

    private boolean isStopped() {
        // False when there is no progress listener.
        return loadingProgressListener != null && loadingProgressListener.stopJob();
    }

    public IPACacheManager getCacheManager() {
        return cacheManager;
    }

    public FD getFeedDescriptor() {
        return feedDescriptor;
    }

    public long getLoadFromTime() {
        return loadFromTime;
    }

    public long getLoadToTime() {
        return loadToTime;
    }

    public boolean isLoadUncompletedLastBasePeriodBars() {
        return loadUncompletedLastBasePeriodBars;
    }

    public int getVersion() {
        return version;
    }

    public L getListener() {
        return listener;
    }

    public IPercentLoadingProgressListener getLoadingProgressListener() {
        return loadingProgressListener;
    }

    /**
     * State of the reading of the interval's days: the last bar read and whether to stop.
     */
    public static class AllBarListenerWrapper<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>,
            K extends IPriceAggregationCreator<D, TickData, L, FD>, ATC extends PAAbstractLoadToCacheAction<D, L, K, FD>,
            FD extends ITailoredFeedDescriptor<D>> {
        /**
         * Written by the listener from createNewListener and read by run once every file has been
         * read.
         */
        private D lastReceivedBar;
        /**
         * Volatile, so a value set by the listener is seen by every thread that polls stopJob.
         */
        private volatile boolean stopJob;

        public D getLastReceivedBar() {
            return lastReceivedBar;
        }

        public void setLastReceivedBar(D lastReceivedBar) {
            this.lastReceivedBar = lastReceivedBar;
        }

        public boolean isStopJob() {
            return stopJob;
        }

        public void setStopJob(boolean stopJob) {
            this.stopJob = stopJob;
        }
    }

    /**
     * State of the search for the finished form of a bar: the bar found so far and whether to
     * stop.
     */
    public static class LastCompletedBarListenerWrapper<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>,
            K extends IPriceAggregationCreator<D, TickData, L, FD>, ATC extends PAAbstractLoadToCacheAction<D, L, K, FD>,
            FD extends ITailoredFeedDescriptor<D>> {
        /**
         * Starts as the bar being chased. findCompletedBar passes it on only if the listener has
         * replaced it.
         */
        private D uncompletedBar;
        /**
         * Holds the adapter from findCompletedBar, which asks to stop only when the whole job is
         * stopped.
         */
        private final ILoadingProgressListener loadingProgressListener;
        private volatile boolean stopJob;

        public LastCompletedBarListenerWrapper(D uncompletedBar, ILoadingProgressListener loadingProgressListener) {
            this.uncompletedBar = uncompletedBar;
            this.loadingProgressListener = loadingProgressListener;
        }

        public D getUncompletedBar() {
            return uncompletedBar;
        }

        public void setUncompletedBar(D uncompletedBar) {
            this.uncompletedBar = uncompletedBar;
        }

        public ILoadingProgressListener getLoadingProgressListener() {
            return loadingProgressListener;
        }

        public boolean isStopJob() {
            return stopJob;
        }

        public void setStopJob(boolean stopJob) {
            this.stopJob = stopJob;
        }
    }
}
