/*
 * Stores price-aggregation bars (tick bars, price ranges, point and figure, renko, line break and
 * kagi) as fixed-length binary records in chunk files. The chunk covering the current time goes to
 * the instrument's intraperiod directory, and older chunks go to the regular cache path. Completed
 * live bars are buffered per file in delayedWriteTasks. A daemon timer writes them out every five
 * seconds, and a read of the current chunk writes that file's bars first. Cache-day subscriptions
 * are kept per instrument in currentCacheDayTrackerObjectMap, which the periodic loading task is
 * handed. Completion of renko, line break and kagi files is serialized per feed descriptor through
 * the reference-counted locks of synchronizationKey.
 */
package com.dalralix.charts.data.datacache.pamanager;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.Data;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.LocalCacheManager;
import com.dalralix.charts.data.datacache.core.CacheCore;
import com.dalralix.charts.data.datacache.core.ICacheCore;
import com.dalralix.charts.data.datacache.core.IViaConnectionFileWriter;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;
import com.dalralix.charts.data.datacache.kagi.IKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PACompleteKagiFileAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadToCacheKagiAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PANthKagiFromSeedBarAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PACompleteLineBreakFileAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadToCacheLineBreakAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PALoadToCachePointAndFigureAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PALoadToCachePriceRangeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PACompleteRenkoFileAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadToCacheRenkoAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadToCacheTickBarAction;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;
import com.dalralix.charts.data.datacache.task.DelayedWriteTask;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;
import com.dalralix.charts.utils.CustomReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache utilities manager. Manages cache files.
 */
public class PACacheManager extends LocalCacheManager implements IPACacheManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PACacheManager.class);

    // Synchronization management objects, one counter per feed descriptor
    private static final Map<IFeedDescriptor, AtomicLong> synchronizationMap = new HashMap<IFeedDescriptor, AtomicLong>();

    /** Data provider to support tasks execution */
    private IFeedDataProvider feedDataProvider;

    /** PriceAggregation version file name. Used to detect and discard old format cache */
    public static final String PAVERSION_FILENAME = "pr_version.txt";
    /**
     * Returned by getPACacheDirectoryName and appended after the instrument folder when
     * getPACacheFolder builds a path.
     */
    public static final String PA_CACHE_DIR_NAME = "pragcache";

    /** Subscribed feeds per instrument for current cache day loading */
    private final Map<Instrument, List<FeedObjectBean>> currentCacheDayTrackerObjectMap = new HashMap<>();

    /**
     * Single daemon thread that runs both periodic jobs scheduled in initCacheTasks; close stops
     * it with shutdownNow, so a job running at that moment is interrupted and later runs are
     * dropped.
     */
    private final ScheduledExecutorService timerExecutorService;

    /**
     * Runnable that writes the buffered bars held in delayedWriteTasks; the timer runs it
     * periodically and flushDelayedWriteTasks() also submits it to actionsExecutorService, so it
     * can run on either thread.
     */
    private final WritePACacheDelayedTasks delayedWriteTasksRunnable;

    /** Map with scheduled tasks (for {@link #timerExecutorService}) */
    private final Map<File, BarWriteTask> delayedWriteTasks = new LinkedHashMap<>();

    /**
     * Assigned in initCacheTasks, where it gets the same write-task map and the subscription map
     * so it can run the per-instrument load actions.
     */
    private LoadPACacheDelayedTasks loadCacheDelayedTasks;

    /**
     * Supplies the numbered daemon threads of actionsExecutorService.
     */
    private ThreadFactory threadFactory = new FlushThreadFactory();

    /**
     * Capacity is 15 plus 3 per instrument known to Instrument.size(); for example, 40 instruments
     * give 15 + 120 = 135 slots.
     */
    private final BlockingQueue<Runnable> workingQueue = new ArrayBlockingQueue<>(3 * 5 + Instrument.size() * 3, false);
    /**
     * Runs up to 3 threads while the queue has room and grows to 6 only once the queue is full;
     * extra threads end after 20 idle seconds. When all 6 are busy and the queue is full,
     * DiscardOldestPolicy drops the oldest queued task to admit the new one.
     */
    private final ExecutorService actionsExecutorService;

    /**
     * Constructor
     *
     * @param cacheCore - cache core
     * @param schema
     * @param purgeOnWrongVersion
     * @param feedDataProvider
     */
    public PACacheManager(ICacheCore cacheCore, String schema, boolean purgeOnWrongVersion,
                          IFeedDataProvider feedDataProvider) {

        // The superclass takes the cache core, schema and purge flag; finalizeSetup below
        // completes its initialization.
        super(cacheCore, schema, purgeOnWrongVersion);
        this.feedDataProvider = feedDataProvider;

        // Takes over the intraperiod number of the provider's local cache manager when it has one,
        // so getIntraperiodDirectory here works with the same value; without one, the inherited
        // value stays as it is.
        if (feedDataProvider.getLocalCacheManager() != null) {
            intraperiodNum = feedDataProvider.getLocalCacheManager().getIntraperiodNum();
        }

        // A new Thread inherits daemon status and priority from the creating thread, so both are
        // reset here: daemon so the timer never keeps the JVM alive, and normal priority whatever
        // the caller's priority was.
        timerExecutorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread result = new Thread(task, "PACacheTimer");
                if (!result.isDaemon()) {
                    result.setDaemon(true);
                }
                if (result.getPriority() != Thread.NORM_PRIORITY) {
                    result.setPriority(Thread.NORM_PRIORITY);
                }

                return result;
            }
        });

        // Built before the pool and before initCacheTasks, which schedules this instance on the
        // timer.
        delayedWriteTasksRunnable = new WritePACacheDelayedTasks(delayedWriteTasks, this);

        actionsExecutorService = new ThreadPoolExecutor(3, 6, 20L, TimeUnit.SECONDS, workingQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

        // Schedules both periodic jobs before finalizeSetup runs init; each job's first run waits
        // 5000 ms after scheduling.
        initCacheTasks();
        finalizeSetup();
    }

    /**
     * Schedules the delayed write and cache loading tasks
     */
    private void initCacheTasks() {

        // The loader shares delayedWriteTasks with the writer and reads the subscription map
        // filled by the subscribe methods.
        loadCacheDelayedTasks = new LoadPACacheDelayedTasks(delayedWriteTasks, this, currentCacheDayTrackerObjectMap);
        // Fixed delay, so the next write run starts 5 s after the previous one ends, and runs
        // never overlap on this timer.
        timerExecutorService.scheduleWithFixedDelay(delayedWriteTasksRunnable, 5000L, 5000L, TimeUnit.MILLISECONDS);
        // Cache-day loading first runs after 5 s, then 60 s after each run ends.
        timerExecutorService.scheduleWithFixedDelay(loadCacheDelayedTasks, 5000L, 60000L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setFeedDataProvider(IFeedDataProvider feedDataProvider) {
        // Replaces the provider used for the current time, first tick and candle times, and task
        // execution; the time lookups fall back to the system clock or Long.MAX_VALUE when it is
        // null.
        this.feedDataProvider = feedDataProvider;
    }

    /**
     * Complete construction of the {@link PACacheManager}
     */
    private void finalizeSetup() {
        try {
            // The cache directory comes from the superclass; the version file sits directly inside
            // it.
            File cacheDir = new File(getCacheDirectory());

            File versionFile = new File(cacheDir, PAVERSION_FILENAME);

            // Passes the version file and the format number 5, which every read and write in this
            // class also uses.
            init(cacheDir, versionFile, 5, false, true);
        } catch (Throwable exc) {
            // Any failure, checked or not, becomes a RuntimeException, so construction fails
            // instead of leaving a half-initialized manager.
            throw new RuntimeException(exc);
        }
    }


    @Override
    public File getChunkFile(IFeedDescriptor descriptor, long time, int version) throws DataCacheException {
        // The file name is the same in both branches; only the directory depends on whether the
        // chunk is the current one.
        String fileName = DataCacheUtils.getPACacheFilename(descriptor, time, version);
        // The chunk whose start equals the current chunk start is still being filled, so it lives
        // in the instrument's intraperiod directory.
        if (isInProgressCacheDaysTime(time)) {
            File intraperiodDir = getIntraperiodDirectory(new File(getCacheDirectory()), descriptor
                    .getInstrument());
            File intraperiodFile = new File(intraperiodDir, fileName);
            return intraperiodFile;
        } else {
            // Chunks that are already complete go to the path DataCacheUtils builds under the
            // cache directory.
            return DataCacheUtils.getPACacheFile(getCacheDirectory(), descriptor, time, version);
        }
    }

    /**
     * Accepts any time inside a chunk, rounds it down to that chunk's start and resolves the file
     * with format 5.
     */
    public File getPACacheFile(IFeedDescriptor feedDescriptor, long time) throws DataCacheException {
        time = DataCacheUtils.getPACacheFileStartTime(time);
        return getChunkFile(feedDescriptor, time, 5);
    }

    /**
     * Builds cacheDir + separator (added only when the directory string lacks one) + instrument
     * folder + "pragcache" + separator; for example "/cache" becomes "/cache/<instrument
     * folder>/pragcache/".
     */
    @Override
    public File getPACacheFolder(IFeedDescriptor feedDescriptor) {
        StringBuilder fileName = new StringBuilder(getCacheDirectory());
        if (!getCacheDirectory().endsWith(String.valueOf(File.separator))) {
            fileName.append(File.separator);
        }
        String instumentFolderName = DataCacheUtils.getCfgInstrumentFolderName(feedDescriptor.getInstrument());
        fileName.append(instumentFolderName).append(File.separatorChar).append(getPACacheDirectoryName())
                .append(File.separatorChar);
        return new File(fileName.toString());
    }

    /**
     * Replaces the whole file content with the given bars, encoding them in batches of ten
     * records.
     */
    @Override
    public void writeBarsToChunkFile(final IFeedDescriptor descriptor, final File file, final AbstractPriceAggregationData[] data,
                                     final int version, ICacheWriteConnection writeConnection
                                     ) throws DataCacheException, IOException {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Saving data in cache [{} bar(s)] {}", data.length, descriptor);
        }

        saveFile(file, new IViaConnectionFileWriter() {

            @Override
            public void write(ICacheWriteConnection connection) throws Throwable {

                // Truncating and rewinding first makes the file hold exactly the new bars, with no
                // leftover records from a longer old version.
                connection.setLength(0);
                connection.seek(0);

                // The record size comes from the first bar and is used for every slot, so all bars
                // must encode to that size; an empty array leaves it at 0.
                int bytesCount = 0;
                if(data.length > 0) {
                    bytesCount = data[0].getBytesCount(version);
                }

                // The buffer holds ten records; with 40-byte records it would be 400 bytes.
                byte[] buffer = new byte[bytesCount * 10];
                int count = 0;

                // The start time is parsed from the file name and given to toBytes with the
                // instrument's pip value as the encoding base for each record.
                long fileFrom = DataCacheUtils.extractPACacheFileStartTime(file);

                // Bar x goes to slot count; after the tenth slot (count 9) is filled, the full
                // buffer is written and count resets. For example, 23 bars give two full writes
                // and leave count at 3.
                for (int x = 0; x < data.length; x++) {
                    Data dataBlock = data[x];
                    dataBlock.toBytes(version, fileFrom, descriptor.getInstrument().getPipValue(), buffer, count * bytesCount);
                    if (count == 9) {
                        connection.write(buffer);
                        count = 0;
                    } else {
                        count++;
                    }
                }

                // Writes the unwritten remainder, e.g. 3 records after 23 bars; for an empty array
                // bytesCount is 0, so a zero-length write still goes through the connection.
                if (count > 0 || bytesCount == 0) {
                    connection.write(buffer, 0, count * bytesCount);
                }
            }
        }, writeConnection);
    }

    /**
     * Reads records forward from a byte offset in batches of ten, decodes them by data type and
     * checks their prices. It passes bars that meet the flags to the listener and returns the last
     * decoded record, or null when the file is missing or holds no whole record.
     */
    @Override
    public <D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>> D readBarsFromChunkFile(
            final File file, final IFeedDescriptor descriptor,
            final long fileStartTime, final boolean fireLastBasePeriodBars, final boolean takeAnyBar, final L listener, final ILoadingProgressListener loadingProgressListener, final int offset, final int version, ICacheReadConnection readConnection) throws DataCacheException, TimeoutException {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Reading bars from file [" + readConnection.getFilePath() + "]");
        }

        // Buffered bars for the current chunk are written before reading, so the read also sees
        // bars that so far existed only in memory.
        if (fileStartTime == getLastPossibleCacheFileTime()) {
            flushDelayedWriteTasks(file, readConnection);
        }

        try {
            // A missing file gives null, and the listener receives nothing.
            if (!readConnection.isFileExists()) {
                return null;
            }

            D lastNonEmptyElement = null;

            int startPosition = offset;

            // The record length depends only on the data type, and the buffer holds ten records.
            int barDataLength = DataCacheUtils.getBarBinaryLength(descriptor.getDataType());
            int barsInBuffer = 10;
            byte[] buff = new byte[barsInBuffer * barDataLength];

            // The offset is a byte position; getLastBarFromFile passes the start of the last
            // record so that only that record is read.
            readConnection.seek(startPosition);
            int i;
            // stopJob is asked once per batch, so up to ten bars may still be fired after the stop
            // condition becomes true.
            label:
            while (loadingProgressListener == null || !loadingProgressListener.stopJob()) {
                int count = 0;
                int readBytes = 0;
                // Each read asks for one record into the next free slot; the loop ends at end of
                // file (-1) or after ten records. A read of 0 bytes advances nothing, and a short
                // read adds fewer bytes than a full record.
                do {
                    i = readConnection.read(buff, readBytes, barDataLength);
                    if (i > 0) {
                        readBytes += i;
                        count++;
                    }
                } while (i > -1 && count < barsInBuffer);

                for (int j = 0; j < readBytes; j += barDataLength) {
                    // A new instance per record, because the decoded object may be kept as the
                    // return value.
                    AbstractPriceAggregationData candleData = getNewBarByType(descriptor.getDataType());
                    // Skips a trailing partial record, e.g. 60 bytes read with 25-byte records
                    // decodes only the first two.
                    if (j + barDataLength <= readBytes) {
                        candleData.fromBytes(version, fileStartTime, descriptor.getInstrument().getPipValue(), buff, j);

                        boolean check = true;
                        // Renko and kagi indication bars skip the price check below; every other
                        // bar must have its open, close and low inside [low, high].
                        if (candleData instanceof RenkoData && ((RenkoData)candleData).isIndicationRenko()) {
                            check = false;
                        }

                        if (candleData instanceof KagiData && ((KagiData)candleData).isIndicationKagi()) {
                            check = false;
                        }

                        // For example, low 1.20 with high 1.10 fails, as does a close below the
                        // low; the file is then deleted and the read fails, so the chunk has to be
                        // built again.
                        if (check && (candleData.getLow() > candleData.getHigh() || candleData.getOpen() > candleData.getHigh() || candleData.getClose() > candleData.getHigh()
                                || candleData.getHigh() < candleData.getLow()|| candleData.getOpen() < candleData.getLow() || candleData.getClose() < candleData.getLow())) {
                            safeDeleteFile(readConnection);
                            throw new DataCacheException("Bar for chunk file [" + readConnection.getFilePath() + "] corrupted, bar [" + candleData + "]");
                        }
                        // Every decoded record becomes the return value, whether or not it is
                        // fired, so the result is the last record read.
                        lastNonEmptyElement = (D)candleData;

                        // takeAnyBar fires every record; otherwise only bars finished from the end
                        // fire, plus the last bar of a base period when fireLastBasePeriodBars is
                        // set. The listener receives DataCacheUtils.copyBar's result.
                        if (takeAnyBar || candleData.isFinishedFromTheEnd() || (candleData.isLastBarInTheBasePeriod() && fireLastBasePeriodBars)) {
                            listener.newPriceData(DataCacheUtils.copyBar(candleData));
                        }
                    }
                }
                // End of file ends the loop only after the last, possibly partial, batch has been
                // processed.
                if (i <= -1) {
                    break label;
                }
            }
            return lastNonEmptyElement;
        } catch (IOException e) {
            // I/O failures reach callers as DataCacheException.
            throw new DataCacheException(e);
        }
    }

    @Override
    public boolean isDataChunkExists(Instrument instrument, Period createFromPeriod, OfferSide offerSide, long dataChunkKey) throws DataCacheException {
        // Returns false for every argument.
        return false;
    }

    /**
     * Gets the last bar in the cache chunk file.
     *
     * @param file the file to read bars from
     * @param feedDescriptor the instrument
     * @param fileStartTime the file start time
     * @param includeLastBasePeriodUnfinishedBar should the last bas period unfinished bar be included
     * @param takeAnyBar should any bar be included
     * @param version cache version in which file creation and reading should be maintained 
     * @param readConnection the connection to the file.
     * @return the last bar in the chunk file.
     */
    @Override
    public AbstractPriceAggregationData getLastBarFromFile(File file, IFeedDescriptor feedDescriptor,
                                              long fileStartTime, boolean includeLastBasePeriodUnfinishedBar, boolean takeAnyBar, int version,
                                              ICacheReadConnection readConnection) throws DataCacheException, IOException, TimeoutException {
        // A missing file gives null; a path that exists but is not a regular file is an error.
        long fileSize = 0;
        if (!readConnection.isFileExists()) {
            return null;
        }
        if (readConnection.isFile()) {
            fileSize = readConnection.length();
        } else {
            throw new DataCacheException("Cannot read last bar from file. Invalid file [" + readConnection.getFilePath() + "], file exists [" + readConnection.isFileExists() + "]");
        }

        int length = DataCacheUtils.getBarBinaryLength(feedDescriptor.getDataType());
        // Integer division counts only whole records; e.g. 260 bytes with 25-byte records gives 10
        // records, and the 10 trailing bytes are ignored.
        long numOfBarsInFile = fileSize / length;
        if (numOfBarsInFile == 0) {
            return null;
        }
        // Start of the last record: (10 - 1) * 25 = 225 for the example above.
        int lastBarPosition = (int) ((numOfBarsInFile - 1) * length);
        // The listener discards everything; the result is the return value of
        // readBarsFromChunkFile, which is the decoded last record regardless of the two flags.
        IPriceAggregationLiveFeedListener<AbstractPriceAggregationData> listener = new IPriceAggregationLiveFeedListener<AbstractPriceAggregationData>() {
            @Override
            public void newPriceData(AbstractPriceAggregationData newData) {
            }
        };


        return readBarsFromChunkFile(file, feedDescriptor,
                fileStartTime, includeLastBasePeriodUnfinishedBar, takeAnyBar, listener,
                null, lastBarPosition, version, readConnection);
    }

    @Override
    public AbstractPriceAggregationData getFirstBarFromFile(File file, IFeedDescriptor feedDescriptor,
                                              long fileStartTime, boolean includeLastBasePeriodUnfinishedBar, boolean takeAnyBar, int version,
                                              ICacheReadConnection readConnection) throws DataCacheException, IOException, TimeoutException {

        // Collects fired bars; the progress adapter stops the read once at least one bar has been
        // collected.
        final List<AbstractPriceAggregationData> resultList = new ArrayList<>();
        IPriceAggregationLiveFeedListener<AbstractPriceAggregationData> barListener = new IPriceAggregationLiveFeedListener<AbstractPriceAggregationData>() {
            @Override
            public void newPriceData(AbstractPriceAggregationData newData) {
                resultList.add(newData);
            }
        };
        // Because stopJob is asked per batch, up to ten bars may be collected; batches keep coming
        // while none of the bars meets the flags.
        ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                return !resultList.isEmpty();
            }
        };

        readBarsFromChunkFile(file, feedDescriptor,
                                           fileStartTime, includeLastBasePeriodUnfinishedBar, takeAnyBar, barListener,
                                           loadingProgressAdapter, 0, version, readConnection);

        if(resultList.isEmpty()) {
            return null;
        }

        // The first bar that met the flags, or null when none did or the file is missing.
        return resultList.get(0);
    }

    /**
     * Reads bars from the end of the cache chunk file.
     *
     * @param file the file to read from.
     * @param feedDescriptor the instrument.
     * @param fileStartTime the start time of file.
     * @param fireLastBasePeriodBars should last period bar should be included
     * @param takeAnyBar should any bar be included
     * @param listener the liste to fire newly constructed bars
     * @param loadingProgressListener the loading progress listener
     * @param version that is used to read-write file
     */
    @Override
    public <D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>> D readBarsFromEndFromChunkFile(
            final File file, final IFeedDescriptor feedDescriptor,
            final long fileStartTime, final boolean fireLastBasePeriodBars, final boolean takeAnyBar,
            final L listener, final ILoadingProgressListener loadingProgressListener, int version,
            ICacheReadConnection readConnection) throws DataCacheException, TimeoutException {

        // Reads records backward from the end of the file, fires them newest first and returns the
        // newest decoded record.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Reading bars from file [" + readConnection.getFilePath() + "]");
        }

        // As in the forward read, the pending bars of the current chunk are written first.
        if (fileStartTime == getLastPossibleCacheFileTime()) {
            flushDelayedWriteTasks(file, readConnection);
        }

        try {
            if (!readConnection.isFileExists()) {
                return null;
            }

            D lastNonEmptyElement = null;

            // The size comes from the File on disk, not from the connection; the start is the
            // position of the last whole record when the size is a multiple of the record length.
            long size = file.length();
            int barDataLength = DataCacheUtils.getBarBinaryLength(feedDescriptor.getDataType());
            // With 250 bytes and 25-byte records reading starts at 225, then 200, 175 and so on; a
            // file smaller than one record gives a negative start, so nothing is read.
            int startPosition = ((int)size) - barDataLength;

            int barsInBuffer = 10;
            byte[] buff = new byte[barsInBuffer * barDataLength];
            int i = -1;

            label:
            while (loadingProgressListener == null || !loadingProgressListener.stopJob()) {
                int count = 0;
                int readBytes = 0;
                // Each step seeks to the current position and reads one record into the next slot,
                // then steps one record back. Slot 0 therefore holds the newest record, and the
                // batch is in reverse time order.
                while (startPosition >= 0) {
                    readConnection.seek(startPosition);
                    i = readConnection.read(buff, readBytes, barDataLength);
                    if (i > 0) {
                        readBytes += i;
                        count++;
                    }
                    startPosition -= barDataLength;
                    // A batch ends at end of file, after ten records, or once the position drops
                    // below zero.
                    if (i <= -1 || count >= barsInBuffer) {
                        break;
                    }
                }
                for (int j = 0; j < readBytes; j += barDataLength) {
                    D candleData = (D) getNewBarByType(feedDescriptor.getDataType());
                    // stopJob is asked before every record, so a last-N listener stops after
                    // exactly N fired bars.
                    if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                        break label;
                    }
                    if (j + barDataLength <= readBytes) {
                        ((AbstractPriceAggregationData) candleData).fromBytes(version, fileStartTime, feedDescriptor.getInstrument().getPipValue(), buff, j);

                        boolean check = true;
                        if (candleData instanceof RenkoData && ((RenkoData)candleData).isIndicationRenko()) {
                            check = false;
                        }

                        if (candleData instanceof KagiData && ((KagiData) candleData).isIndicationKagi()) {
                            check = false;
                        }

                        if (check && (candleData.getLow() > candleData.getHigh() || candleData.getOpen() > candleData.getHigh() || candleData.getClose() > candleData.getHigh()
                                ||candleData.getOpen() < candleData.getLow() || candleData.getClose() < candleData.getLow())) {
                            safeDeleteFile(readConnection);
                            throw new DataCacheException("Bar for chunk file [" + readConnection.getFilePath() + "] corrupted, bar [" + candleData + "]");
                        }
                        // Only the first decoded record, the newest one, is kept as the return
                        // value.
                        if (lastNonEmptyElement == null) {
                            lastNonEmptyElement = candleData;
                        }

                        // Same firing rule as the forward read: any bar, a finished bar, or the
                        // last base-period bar when allowed.
                        boolean canFireUnfinished = ((AbstractPriceAggregationData) candleData).isLastBarInTheBasePeriod() && fireLastBasePeriodBars;
                        if (takeAnyBar || ((AbstractPriceAggregationData) candleData).isFinishedFromTheEnd() || canFireUnfinished) {
                            // Here the decoded instance itself goes to the listener.
                            listener.newPriceData(candleData);
                        }
                    }
                }
                // Ends once a read hit end of file or every record position down to offset 0 has
                // been visited.
                if (i <= -1 || startPosition < 0) {
                    break label;
                }
            }
            return lastNonEmptyElement;
        } catch (IOException e) {
            throw new DataCacheException(e);
        }
    }

    /**
     * Gets list with all bars in cache chunk file in direct order.
     *
     * @param file the file to read from.
     * @param readConnection the connection to the file.
     * @param feedDescriptor the descriptor of required instrument.
     * @param fileTime the start time of file
     * @param progressListener the loading progress listener
     * @return list with all bars in cache chunk file in direct order.
     */
    @Override
    public <D extends IPriceAggregationBar> List<D> getAllBarsInDirectOrder(File file,
                                                                            ICacheReadConnection readConnection, ITailoredFeedDescriptor<D> feedDescriptor, long fileTime,
                                                                            ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException {
        // result list
        final List<D> originalBars = new ArrayList<>();
        // Both flags are true, so every decoded record is collected in file order; format 5 is
        // used, and progressListener can stop the read between batches.
        IPriceAggregationLiveFeedListener<D> originalBarListener = new IPriceAggregationLiveFeedListener<D>() {
            @Override
            public void newPriceData(D newData) {
                originalBars.add(newData);
            }
        };

        readBarsFromChunkFile(file, feedDescriptor, fileTime, true, true, originalBarListener, progressListener, 0, 5, readConnection);
        return originalBars;
    }

    @Override
    public boolean isInProgressCacheDaysTime(long fileTime) {
        // True when fileTime falls in the same chunk as the current time.
        return DataCacheUtils.getPACacheFileStartTime(fileTime) == (getLastPossibleCacheFileTime());
    }

    @Override
    public long getLastPossibleCacheFileTime() {
        try {
            // Long.MIN_VALUE from the provider is taken as "no time known yet" and replaced by the
            // system clock.
            Long lastTime = feedDataProvider.getCurrentTime();
            if (lastTime == Long.MIN_VALUE) {
                lastTime = System.currentTimeMillis();
            }
            return DataCacheUtils.getPACacheFileStartTime(lastTime);
        } catch (NullPointerException e) {
            // A NullPointerException during the lookup, such as with no provider set, also falls
            // back to the system clock.
            return DataCacheUtils.getPACacheFileStartTime(System.currentTimeMillis());
        }
    }

    @Override
    public long getFirstPossibleCacheFileTime(Instrument instrument, Period createFromPeriod) {
        if (feedDataProvider == null) {
            // With no provider the first possible time is Long.MAX_VALUE, so deletePADataInterval
            // clamps from above to and deletes nothing.
            return Long.MAX_VALUE;
        }

        // Tick-built feeds start at the chunk of the first tick; others start at the chunk of the
        // first candle of createFromPeriod.
        if (Period.TICK.equals(createFromPeriod)) {
            return DataCacheUtils.getPACacheFileStartTime(feedDataProvider.getTimeOfFirstTick(instrument));
        } else {
            return DataCacheUtils.getPACacheFileStartTime(feedDataProvider.getTimeOfFirstCandle(instrument, createFromPeriod));
        }
    }

    @Override
    public IFeedDataProvider getFeedDataProvider() {
        return feedDataProvider;
    }

    @Override
    public void addCompletedIntradayBar(IFeedDescriptor feedDescriptor, IPriceAggregationBar bar) {
        try {
            // Chooses the chunk by the bar's end time, using the inherited version field rather
            // than the literal 5.
            File file = getChunkFile(feedDescriptor, bar.getEndTime(), version);
            // The lock that every method here takes on delayedWriteTasks; the LinkedHashMap keeps
            // files in the order they were first added.
            synchronized (delayedWriteTasks) {
                BarWriteTask barWriteTask = delayedWriteTasks.get(file);
                // One BarWriteTask per file, created on first use and then appended to.
                if (barWriteTask == null) {
                    barWriteTask = new BarWriteTask(feedDescriptor);
                    barWriteTask.instrument = feedDescriptor.getInstrument();
                    barWriteTask.intraperiodFile = file;
                    delayedWriteTasks.put(file, barWriteTask);
                }
                // No duplicate check here; saveIntraperiodCandleDataToFile later skips bars that
                // do not start after the last saved bar.
                barWriteTask.getBarData().add(bar);
            }
        } catch (DataCacheException exc) {
            // A chunk file that cannot be resolved only gets logged, and the bar is dropped.
            LOGGER.error(exc.getMessage(), exc);
        }
    }

    /**
     * Saves intraperiod candle data to file.
     *
     * @param feedDescriptor the descriptor of the instrument.
     * @param data the bars to save
     * @param connection the connection to the file.
     */
    @Override
    public void saveIntraperiodCandleDataToFile(IFeedDescriptor feedDescriptor, AbstractPriceAggregationData[] data, ICacheWriteConnection connection) throws DataCacheException {

        // An empty array, or one whose first element is null, writes nothing.
        if (data.length < 1 || data[0] == null) {
            return;
        }

        // Only bars whose chunk is the current one are written; anything else returns without
        // writing.
        if (getLastPossibleCacheFileTime() != DataCacheUtils.getPACacheFileStartTime(data[0].getEndTime())) {
            return;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Saving intraperiod data in cache [{} bar(s)] {}", data.length, feedDescriptor);
        }

        try {
            // Creates the file on first use so the length and seek calls below work on it.
            if (!connection.isFileExists()) {
                connection.createFile();
            }

            // Long.MIN_VALUE means nothing is saved yet, so every bar passes the time checks
            // below.
            long lastSavedBarTime = Long.MIN_VALUE;
            long lastSavedBarEndTime = Long.MIN_VALUE;

            long fileFrom = DataCacheUtils.getPACacheFileStartTime(data[0].getEndTime());

            // Record size and the file's base time are taken from the first bar.
            int bytesCount = data[0].getBytesCount(version);
            long fileSize = connection.length();

            // For an empty file, writing starts at 0; otherwise the seek and read of the last
            // record below leave the position at end of file, so new records are appended.
            connection.seek(0);

            if (fileSize > 0) {
                // Position of the last record, e.g. 225 in a 250-byte file of 25-byte records.
                int startPosition = ((int) fileSize) - bytesCount;
                connection.seek(startPosition);

                byte[] lastBarBuffer = new byte[bytesCount];

                connection.read(lastBarBuffer, 0, bytesCount);

                // Decoding the last stored record gives the time and end time the new bars must
                // follow.
                AbstractPriceAggregationData lastBar = getNewBarByType(feedDescriptor.getDataType());
                lastBar.fromBytes(version, fileFrom, feedDescriptor.getInstrument().getPipValue(), lastBarBuffer, 0);
                lastSavedBarTime = lastBar.getTime();
                lastSavedBarEndTime = lastBar.getEndTime();
            }

            byte[] buffer = new byte[bytesCount * 10];
            int count = 0;
            boolean isTIData = false;

            // Renko, line break and kagi bars must join without gaps, so each has to start at most
            // 1 ms after the previous end.
            if (DataType.RENKO.equals(feedDescriptor.getDataType()) || DataType.LINE_BREAK.equals(feedDescriptor.getDataType()) ||
                    DataType.KAGI.equals(feedDescriptor.getDataType())) {
                isTIData = true;
            }

            for (AbstractPriceAggregationData dataBlock : data) {
                // With a last end of 1000: a bar starting at 1001 is written for every type; one
                // starting at 1005 only for tick, range and point-and-figure; one starting at 1000
                // or earlier for none. An accepted bar moves both markers.
                if (lastSavedBarEndTime < dataBlock.getTime() && (!isTIData || lastSavedBarEndTime == Long.MIN_VALUE || lastSavedBarEndTime + 1 >= dataBlock.getTime())) {
                    lastSavedBarTime = dataBlock.getTime();
                    lastSavedBarEndTime = dataBlock.getEndTime();
                    dataBlock.toBytes(version, fileFrom, feedDescriptor.getInstrument().getPipValue(), buffer, count * bytesCount);
                    // Same ten-record batching as in writeBarsToChunkFile.
                    if (count == 9) {
                        connection.write(buffer);
                        count = 0;
                    } else {
                        count++;
                    }
                }
            }

            // Writes the leftover partial batch.
            if (count > 0 || bytesCount == 0) {
                connection.write(buffer, 0, count * bytesCount);
            }

        } catch (IOException e) {
            // I/O failures reach callers as DataCacheException.
            throw new DataCacheException(e);
        }
    }

    /**
     * Gives an empty bar object for decoding; any type other than the six listed throws
     * DataCacheException, which also fails reads and saves of such descriptors.
     */
    private <D extends IPriceAggregationBar> D getNewBarByType(DataType dataType) throws DataCacheException {
        switch (dataType) {
            case TICK_BAR :
                return (D) new TickBarData();
            case PRICE_RANGE_AGGREGATION :
                return (D) new PriceRangeData();
            case POINT_AND_FIGURE :
                return (D) new PointAndFigureData();
            case RENKO :
                return (D) new RenkoData();
            case LINE_BREAK :
                return (D) new LineBreakData();
            case KAGI:
                return (D) new KagiData();
            default :
                throw new DataCacheException("Unsupported DataType [" + dataType + "]");
        }
    }

    @Override
    public void flushDelayedWriteTasks() {
        // Only queues the write runnable on the pool and returns without waiting; with the pool
        // saturated the request may be discarded by DiscardOldestPolicy.
        actionsExecutorService.submit(delayedWriteTasksRunnable);
    }

    /**
     * Names threads PACacheManager_FlusherThread_1, _2 and so on per factory instance, and makes
     * them daemon threads of normal priority.
     */
    public static class FlushThreadFactory implements ThreadFactory {
        final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable task) {
            Thread result = new Thread(task, "PACacheManager_FlusherThread_" + threadNumber.getAndIncrement());
            if (!result.isDaemon()) {
                result.setDaemon(true);
            }
            if (result.getPriority() != Thread.NORM_PRIORITY) {
                result.setPriority(Thread.NORM_PRIORITY);
            }
            return result;
        }
    }

    /**
     * A read connection that is also a write connection is used directly; otherwise a child write
     * connection is opened and closed around the write.
     */
    private void flushDelayedWriteTasks(File file, ICacheReadConnection connection) throws DataCacheException {
        if (connection instanceof ICacheWriteConnection) {
            flushDelayedWriteTasks(file, (ICacheWriteConnection)connection);
        } else {
            try(ICacheWriteConnection writeConnection = connection.getChildWriteConnection()) {
                flushDelayedWriteTasks(file, writeConnection);
            } catch (Exception e) {
                // The exception goes through validateIOExceptionMessage with the file and is then
                // rethrown unchanged.
                validateIOExceptionMessage(e, file);
                throw e;
            }
        }
    }

    private void flushDelayedWriteTasks(File file, ICacheWriteConnection connection) throws DataCacheException {
        DelayedWriteTask task = null;
        synchronized (delayedWriteTasks) {
            // The task is removed under the lock and written outside it, so disk I/O never holds
            // the map lock; bars added after removal start a new task for the file.
            task = delayedWriteTasks.remove(file);
        }
        if(task != null) {
            flushDelayedWriteTasks(task, connection);

        }
    }


    @Override
    public void flushDelayedWriteTasks(DelayedWriteTask task, ICacheWriteConnection connection) throws DataCacheException {

        // A null task is a no-op.
        if (task == null) {
            return;
        }
        // Callers must pass a BarWriteTask; any other DelayedWriteTask subtype fails this cast.
        BarWriteTask barWriteTask = (BarWriteTask)task;
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Flushing delayed write tasks for file [" + task.intraperiodFile.getPath() + "] [" + ((BarWriteTask)task).getBarData().size() + "]");
        }
        // All buffered bars are written in one call, which again skips them if their chunk is no
        // longer the current one.
        saveIntraperiodCandleDataToFile(barWriteTask.getFeedDescriptor(), ((BarWriteTask)task).getBarData().toArray(new AbstractPriceAggregationData[((BarWriteTask)task).getBarData().size()]), connection);

    }

    @Override
    public void loadCache(FeedObjectBean bean, long fromLong, long toLong) {
        try {
            // The action gets its end time before execution; fromLong is used only in the error
            // message.
            bean.getAction().setToCacheTime(toLong);
            // Runs through the provider's executeTask; failure is logged and the load is skipped.
            feedDataProvider.executeTask(bean.getAction());
        } catch (DataCacheException e) {
            LOGGER.error("Couldn't load cache day for " + bean + " interval [" + DateUtils.format(fromLong) + " - " + DateUtils.format(toLong) + "]", e);
        }
    }

    @Override
    public void subscribePointAndFigureCacheDayLoading(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, boolean fireUncompletedLastBarBasePeriod) throws DataCacheException {
        // The same lock as the other subscribe, unsubscribe and loader uses of this map; each
        // instrument's list is created on first subscription.
        synchronized (currentCacheDayTrackerObjectMap){
            List<FeedObjectBean> instrList = currentCacheDayTrackerObjectMap.get(feedDescriptor.getInstrument());
            if (instrList == null) {
                instrList = new ArrayList<>();
                currentCacheDayTrackerObjectMap.put(feedDescriptor.getInstrument(), instrList);
            }
            // The new action covers the current chunk, with the current chunk start as both its
            // from and to time.
            PALoadToCachePointAndFigureAction action = new PALoadToCachePointAndFigureAction(getFeedDataProvider(), this,
                    feedDescriptor,
                    new PercentLoadingProgressListenerImpl(), getLastPossibleCacheFileTime(), getLastPossibleCacheFileTime());
            FeedObjectBean<IPointAndFigure, IPointAndFigureLiveFeedListener, ITailoredFeedDescriptor<IPointAndFigure>,
                    IPointAndFigureCreator, PALoadToCachePointAndFigureAction> bean = new FeedObjectBean<>(feedDescriptor,
                    fireUncompletedLastBarBasePeriod, getLastPossibleCacheFileTime(), action);
            // A bean equal to one already listed is not added, so the newly built action is
            // discarded.
            if (!instrList.contains(bean)) {
                instrList.add(bean);
            }
        }
    }

    @Override
    public void subscribePriceRangeCacheDayLoading(ITailoredFeedDescriptor<IRangeBar> feedDescriptor,
                                                   boolean fireUncompletedLastBarBasePeriod) throws DataCacheException {
        synchronized (currentCacheDayTrackerObjectMap) {
            // Same per-instrument list handling as the point and figure subscription.
            List<FeedObjectBean> instrList = currentCacheDayTrackerObjectMap.get(feedDescriptor.getInstrument());
            if (instrList == null) {
                instrList = new ArrayList<>();
                currentCacheDayTrackerObjectMap.put(feedDescriptor.getInstrument(), instrList);
            }
            // Price-range load action for the current chunk; it is stored only if no equal bean
            // exists.
            PALoadToCachePriceRangeAction action = new PALoadToCachePriceRangeAction(getFeedDataProvider(),
                    this,
                    feedDescriptor,
                    new PercentLoadingProgressListenerImpl(), getLastPossibleCacheFileTime(), getLastPossibleCacheFileTime());
            FeedObjectBean<IRangeBar, IPriceRangeLiveFeedListener, ITailoredFeedDescriptor<IRangeBar>,
                    IPriceRangeCreator, PALoadToCachePriceRangeAction> bean = new FeedObjectBean<>(feedDescriptor,
                    fireUncompletedLastBarBasePeriod, getLastPossibleCacheFileTime(), action);
            if (!instrList.contains(bean)) {
                instrList.add(bean);
            }
        }
    }

    @Override
    public void subscribeRenkoCacheDayLoading(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, boolean fireUncompletedLastBarBasePeriod) throws DataCacheException {
        synchronized (currentCacheDayTrackerObjectMap) {
            // Lists are created on first use here too, under the map lock.
            List<FeedObjectBean> instrList = currentCacheDayTrackerObjectMap.get(feedDescriptor.getInstrument());
            if (instrList == null) {
                instrList = new ArrayList<>();
                currentCacheDayTrackerObjectMap.put(feedDescriptor.getInstrument(), instrList);
            }
            // Renko load action bound to this manager and the current chunk start.
            PALoadToCacheRenkoAction action = new PALoadToCacheRenkoAction(getFeedDataProvider(), this,
                    feedDescriptor,
                    new PercentLoadingProgressListenerImpl(), getLastPossibleCacheFileTime(), getLastPossibleCacheFileTime());
            FeedObjectBean<IRenkoBar, IRenkoLiveFeedListener, ITailoredFeedDescriptor<IRenkoBar>,
                    IRenkoCreator, PALoadToCacheRenkoAction> bean = new FeedObjectBean<>(feedDescriptor,
                    fireUncompletedLastBarBasePeriod, getLastPossibleCacheFileTime(), action);
            if (!instrList.contains(bean)) {
                instrList.add(bean);
            }
        }
    }

    @Override
    public void subscribeNLineBreakCacheDayLoading(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, boolean fireUncompletedLastBarBasePeriod) throws DataCacheException {
        synchronized (currentCacheDayTrackerObjectMap) {
            // Line break subscriptions share the same per-instrument list as every other type.
            List<FeedObjectBean> instrList = currentCacheDayTrackerObjectMap.get(feedDescriptor.getInstrument());
            if (instrList == null) {
                instrList = new ArrayList<>();
                currentCacheDayTrackerObjectMap.put(feedDescriptor.getInstrument(), instrList);
            }
            // Line break load action covering only the current chunk.
            PALoadToCacheLineBreakAction action = new PALoadToCacheLineBreakAction(getFeedDataProvider(), this,
                    feedDescriptor,
                    new PercentLoadingProgressListenerImpl(), getLastPossibleCacheFileTime(), getLastPossibleCacheFileTime());
            FeedObjectBean<ILineBreak, ILineBreakLiveFeedListener, ITailoredFeedDescriptor<ILineBreak>,
                    ILineBreakCreator, PALoadToCacheLineBreakAction> bean = new FeedObjectBean<>(feedDescriptor,
                    fireUncompletedLastBarBasePeriod, getLastPossibleCacheFileTime(), action);
            if (!instrList.contains(bean)) {
                instrList.add(bean);
            }
        }
    }

    @Override
    public void subscribeTickBarCacheDayLoading(ITailoredFeedDescriptor<ITickBar> feedDescriptor, boolean fireUncompletedLastBarBasePeriod) throws DataCacheException {
        synchronized (currentCacheDayTrackerObjectMap) {
            // Tick bar subscriptions go into the same list.
            List<FeedObjectBean> instrList = currentCacheDayTrackerObjectMap.get(feedDescriptor.getInstrument());
            if (instrList == null) {
                instrList = new ArrayList<>();
                currentCacheDayTrackerObjectMap.put(feedDescriptor.getInstrument(), instrList);
            }
            // Tick bar load action for the current chunk; kept only if no equal bean is listed.
            PALoadToCacheTickBarAction action = new PALoadToCacheTickBarAction(getFeedDataProvider(), this,
                    feedDescriptor,
                    new PercentLoadingProgressListenerImpl(), getLastPossibleCacheFileTime(), getLastPossibleCacheFileTime());
            FeedObjectBean<ITickBar, ITickBarLiveFeedListener, ITailoredFeedDescriptor<ITickBar>,
                    ITickBarCreator, PALoadToCacheTickBarAction> bean = new FeedObjectBean<>(feedDescriptor,
                    fireUncompletedLastBarBasePeriod, getLastPossibleCacheFileTime(), action);
            if (!instrList.contains(bean)) {
                instrList.add(bean);
            }
        }
    }

    @Override
    public void subscribeKagiCacheDayLoading(ITailoredFeedDescriptor<IKagi> feedDescriptor, boolean fireUncompletedLastBarBasePeriod) throws DataCacheException {
        synchronized (currentCacheDayTrackerObjectMap) {
            // Kagi subscriptions follow the same pattern.
            List<FeedObjectBean> instrList = currentCacheDayTrackerObjectMap.get(feedDescriptor.getInstrument());
            if (instrList == null) {
                instrList = new ArrayList<>();
                currentCacheDayTrackerObjectMap.put(feedDescriptor.getInstrument(), instrList);
            }
            // Kagi load action for the current chunk.
            PALoadToCacheKagiAction action = new PALoadToCacheKagiAction(getFeedDataProvider(), this,
                    feedDescriptor,
                    new PercentLoadingProgressListenerImpl(), getLastPossibleCacheFileTime(), getLastPossibleCacheFileTime());
            FeedObjectBean<IKagi, IKagiLiveFeedListener, ITailoredFeedDescriptor<IKagi>,
                    IKagiCreator, PALoadToCacheKagiAction> bean = new FeedObjectBean<>(feedDescriptor,
                    fireUncompletedLastBarBasePeriod, getLastPossibleCacheFileTime(), action);
            // Duplicate subscriptions are ignored through the bean's equality.
            if (!instrList.contains(bean)) {
                instrList.add(bean);
            }
        }
    }

    @Override
    public <D extends IPriceAggregationBar> void unsubscribeCacheDayLoading(ITailoredFeedDescriptor<D> feedDescriptor, boolean fireUncompletedLastBarBasePeriod) {
        // Builds a probe bean with a null action and the current chunk time and removes one equal
        // entry; the instrument's list stays in the map even when it becomes empty.
        synchronized (currentCacheDayTrackerObjectMap){
            List<FeedObjectBean> instrList = currentCacheDayTrackerObjectMap.get(feedDescriptor.getInstrument());
            if (instrList != null && !instrList.isEmpty()){
                FeedObjectBean bean = new FeedObjectBean(feedDescriptor, fireUncompletedLastBarBasePeriod,
                        getLastPossibleCacheFileTime(), null);
                instrList.remove(bean);
            }

        }
    }

    public void unsubscribeCacheDayLoading(Instrument instrument) {
        synchronized (currentCacheDayTrackerObjectMap){
            // Drops every subscription of the instrument at once.
            currentCacheDayTrackerObjectMap.remove(instrument);

        }
    }

    @Override
    public int getVersion() {
        // The inherited format version, which may differ from the literal 5 used by most reads
        // here.
        return version;
    }

    public static String getPACacheDirectoryName() {
        return PA_CACHE_DIR_NAME;
    }

    @Override
    public ICacheCore getCacheCore() {
        // Returns the CacheCore singleton, not the core given to the constructor.
        return CacheCore.getInstance();
    }

    @Override
    public void completeRenkoFile(long timeToLoad, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, int version) throws DataCacheException, TimeoutException, IOException {
        // The current chunk is still growing, so it is never completed here.
        if (timeToLoad == getLastPossibleCacheFileTime()) {
            return;
        }

        AtomicLong key = null;
        // synchronizationKey has already counted this caller before the lock is taken, so the same
        // AtomicLong is handed out while any thread holds or waits on it; the finally block
        // releases that count.
        synchronized ((key = synchronizationKey(feedDescriptor).getReferent())) {
            try {
                // Find out if the file needs last bar addition
                RenkoData lastBar = null;
                // The file is chosen with the given version, but its last bar is read with format
                // 5.
                File fileToLoad = getChunkFile(feedDescriptor, timeToLoad, version);

                // The read connection is closed before the completion action runs.
                try(ICacheReadConnection readConnection = getCacheCore().getCacheReadConnection(fileToLoad)) {
                    lastBar = (RenkoData) getLastBarFromFile(
                            fileToLoad, feedDescriptor, timeToLoad, true, true, 5, readConnection
                    );

                    if (lastBar == null) {
                        return;
                    }
                }

                // A trailing indication bar means the chunk lacks its real last bar, so the
                // completion runs synchronously on this thread while the descriptor lock is held.
                if (lastBar.isIndicationRenko()) {
                    // Complete the file with the missing last bar in the current thread
                    PACompleteRenkoFileAction completeRenkoactAction = new PACompleteRenkoFileAction(
                            this, timeToLoad, 5, feedDescriptor, new LoadingProgressAdapter() {
                    }
                    );

                    completeRenkoactAction.run();
                }

            } finally {
                // Releasing the count lets synchronizationKey remove the entry once no caller
                // still uses it.
                key.decrementAndGet();
            }
        }
    }

    @Override
    public List<IRenkoBar> getLastTwoRenkoBarsFromFileInReverseOrder(ICacheReadConnection readConnection, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, long fileTime,
            int version, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException {

        // Reads from the end and stops after two bars, which come back newest first.
        return getRenkoBarsFromEndFromFileInReverseOrder(readConnection, feedDescriptor, true, fileTime, progressListener, version);
    }

    @Override
    public List<IRenkoBar> getAllRenkoBarsInDirectOrder(File file, ICacheReadConnection readConnection,
            ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, long fileTime, ILoadingProgressListener progressListener)
            throws DataCacheException, TimeoutException, IOException {

        // result list
        final List<IRenkoBar> originalBars = new ArrayList<>();
        // Collects every decoded renko in file order.
        IRenkoLiveFeedListener originalBarListener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                originalBars.add(renko);
            }
        };

        // Stops only when the caller's listener asks to; a null listener never stops the read.
        ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                if (progressListener != null && progressListener.stopJob()) {
                    return true;
                }
                return false;
            }
        };

        readBarsFromChunkFile(file, feedDescriptor, fileTime, true, true, originalBarListener, loadingProgressAdapter, 0, 5, readConnection);
        return originalBars;
    }

    @Override
    public List<IRenkoBar> getRenkoBarsFromEndFromFileInReverseOrder(ICacheReadConnection readConnection, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor,
                                         boolean readLastTwoBarsOnly, long fileTime, ILoadingProgressListener progressListener, int version) throws DataCacheException, TimeoutException {

        // The path is computed from fileTime only so the reader can find buffered writes and the
        // file size; the records themselves come through readConnection.
        File previousFile = getChunkFile(feedDescriptor, fileTime, version);

        // result list
        final List<IRenkoBar> barsInFile = new ArrayList<>();
        IRenkoLiveFeedListener barListener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                barsInFile.add(renko);
            }
        };

        ILoadingProgressListener adapter = null;

        // Either stop after two bars or read the whole file backward.
        if (readLastTwoBarsOnly) {
            adapter = createLastNBarProgressListener(barsInFile, progressListener, 2);
        } else {
            adapter  = createAllBarsProgressListener(progressListener);
        }

        // Both flags are true, so every record, indication bars included, is collected newest
        // first.
        readBarsFromEndFromChunkFile(previousFile, feedDescriptor, fileTime, true, true, barListener, adapter, 5, readConnection);
        return barsInFile;
    }

    private <Z extends IPriceAggregationBar> ILoadingProgressListener createLastNBarProgressListener(final List<Z> barsInFile,
            final ILoadingProgressListener progressListener, final int numOfBars) {
        // Stops when the caller asks to or the list reaches numOfBars; with numOfBars 0 the read
        // stops before the first record and the list stays empty.
        ILoadingProgressListener adapter = new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                if (progressListener != null && progressListener.stopJob()) {
                    return true;
                } else {
                    // Return true when enough bars are found
                    return barsInFile.size() >= numOfBars;
                }
            }
        };
        return adapter;
    }

    @Override
    public void removeRenkoIndicationBarsToLeft(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, long cacheFileStartTime,
            int version, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException,
            IOException {

        boolean canContinue = true;

        // Walks chunk files backward starting from cacheFileStartTime.
        long checkingTime = cacheFileStartTime;

        List<IRenkoBar> renkos = new ArrayList<>();

        do {
            if (progressListener != null && progressListener.stopJob()) {
                return;
            }

            // Each file is examined on its own.
            renkos.clear();

            File fileToCheck = getChunkFile(feedDescriptor, checkingTime, version);

            // A write connection is opened because the file may be rewritten.
            try(ICacheWriteConnection writeConnection = getCacheCore().getCacheWriteConnection(fileToCheck)) {

                // A missing file gives an empty list here, which ends the walk.
                renkos = getAllRenkoBarsInDirectOrder(fileToCheck, writeConnection, feedDescriptor, checkingTime, new LoadingProgressAdapter() {});
                if (!renkos.isEmpty()) {
                    IRenkoBar lastRenko = renkos.get(renkos.size() - 1);
                    // A trailing indication renko is removed and the file rewritten without it;
                    // the walk ends at the first file that does not end with one.
                    if (((RenkoData)lastRenko).isIndicationRenko()) {
                        renkos.remove(renkos.size() - 1);

                        // The file is deleted and then rewritten through the same connection with
                        // the remaining bars.
                        writeConnection.deleteFile();
                        writeBarsToChunkFile(feedDescriptor, fileToCheck, renkos.toArray(new RenkoData[renkos.size()]), 5, writeConnection);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }

            // For an infinite period only the indication check above ends the walk; otherwise it
            // continues while the previous chunk is in the same trading session under the default
            // session period.
            canContinue = Period.isInfinity(feedDescriptor.getPeriod())
                        ? true
                        : DataCacheUtils.isTheSameTradingSession(DataCacheUtils.getPAPreviousCacheFileStartTime(checkingTime),
                                checkingTime, TimeDataUtils.getDefaultSessionPeriod());
            checkingTime = DataCacheUtils.getPAPreviousCacheFileStartTime(checkingTime);

        } while (canContinue);
    }

    /**
     * Class-level lock, so every instance shares one map of descriptor counters. Entries with a
     * count of 0 or less are purged first, then the descriptor's counter is fetched or created and
     * incremented. Two callers give 1 and 2; after both decrement to 0 the entry is purged on the
     * next call. Each caller must decrement exactly once.
     */
    public static synchronized CustomReference<AtomicLong> synchronizationKey(IFeedDescriptor feedDescriptor) {
        // collect entries first to avoid concurrent modification while iterating
        List<Map.Entry<IFeedDescriptor, AtomicLong>> toRemove = new ArrayList<>();

        // Collecting before removing avoids a ConcurrentModificationException from removing while
        // iterating.
        for (Map.Entry<IFeedDescriptor, AtomicLong> entry : synchronizationMap.entrySet()) {
            if (entry.getValue().longValue() <= 0L) {
                toRemove.add(entry);
            }
        }

        for (Map.Entry<IFeedDescriptor, AtomicLong> entry : toRemove) {
            synchronizationMap.remove(entry.getKey());
        }

        // A purged descriptor gets a new AtomicLong, so a caller that already released its count
        // must not keep locking the old object.
        AtomicLong key = synchronizationMap.get(feedDescriptor);

        if (key == null) {
            key = new AtomicLong();

            synchronizationMap.put(feedDescriptor, key);
        }

        // things referenced by a key are protected from being disposed
        // until the key is included in this structure; when the key
        // is returned, the instance is protected as long as all references to
        // the key will be disposed
        key.incrementAndGet();

        return new CustomReference<>(key);
    }

    @Override
    public List<ILineBreak> getLastNLineBreakBarsFromFileInReverseOrder(ICacheReadConnection readConnection,
            ITailoredFeedDescriptor<ILineBreak> feedDescriptor, Integer numOfLines, long fileTime, int version,
            ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException {

        // The version argument is not passed on; the read uses format 5.
        return getNLineBreakFromEndFromFileInReverseOrder(readConnection, feedDescriptor, numOfLines, fileTime, progressListener);
    }

    @Override
    public void completeNLineBreakFile(long timeToLoad, ITailoredFeedDescriptor<ILineBreak> feedDescriptor) throws DataCacheException,
            TimeoutException, IOException {

        // The current chunk is skipped, as in completeRenkoFile.
        if (timeToLoad == getLastPossibleCacheFileTime()) {
            return;
        }

        AtomicLong key = null;
        // Per-descriptor lock, released through the counter in the finally block.
        synchronized ((key = synchronizationKey(feedDescriptor).getReferent())) {
            try {
                // Find out if the file needs last bar addition
                LineBreakData lastBar = null;
                File fileToLoad = getChunkFile(feedDescriptor, timeToLoad, 5);

                // Closed explicitly in finally before any completion work.
                ICacheReadConnection readConnection = getCacheCore().getCacheReadConnection(fileToLoad);
                try {
                    lastBar = (LineBreakData) getLastBarFromFile(
                            fileToLoad, feedDescriptor, timeToLoad, true, true, 5, readConnection
                    );
                } finally {
                    readConnection.close();
                }

                // Nothing to do for an empty file, a finished last bar or a last base-period bar.
                if (lastBar == null || lastBar.isFinishedFromTheEnd() || lastBar.isLastBarInTheBasePeriod()) {
                    return;
                }

                long lastTime = lastBar.getEndTime();

                // The chunk is complete when its last bar ends at the next chunk start minus 1 ms;
                // ending earlier, e.g. at next start minus 500 ms, triggers a synchronous
                // completion.
                if (lastTime < DataCacheUtils.getPANextCacheFileStartTime(timeToLoad) - 1) {
                    // Complete the file with the missing last bar in the current thread
                    PACompleteLineBreakFileAction completeNLineBreakAction = new PACompleteLineBreakFileAction(
                            this, timeToLoad, 5, feedDescriptor, new LoadingProgressAdapter() {
                    }
                    );

                    completeNLineBreakAction.run();
                }
            } finally {
                key.decrementAndGet();
            }
        }
    }

    @Override
    public List<ILineBreak> getAllNLineBreakInDirectOrder(File file,
            ICacheReadConnection readConnection, ITailoredFeedDescriptor<ILineBreak> feedDescriptor, long fileTime,
            ILoadingProgressListener progressListener)
                    throws DataCacheException, TimeoutException, IOException {

        // result list
        final List<ILineBreak> originalBars = new ArrayList<>();
        // Collects every decoded line break in file order.
        ILineBreakLiveFeedListener originalBarListener = new ILineBreakLiveFeedListener() {
            @Override
            public void newPriceData(ILineBreak data) {
                originalBars.add(data);
            }
        };

        // Passes through only the caller's stop request.
        ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                if (progressListener != null && progressListener.stopJob()) {
                    return true;
                }
                return false;
            }
        };

        readBarsFromChunkFile(file, feedDescriptor, fileTime, true, true, originalBarListener, loadingProgressAdapter, 0, 5, readConnection);
        return originalBars;
    }

    @Override
    public List<ILineBreak> getNLineBreakFromEndFromFileInReverseOrder(ICacheReadConnection readConnection,
            ITailoredFeedDescriptor<ILineBreak> feedDescriptor, Integer numOfLines, long fileTime,
            ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException {

        // The path is used for the pending-write lookup and the size read; the records come
        // through readConnection.
        File previousFile = getChunkFile(feedDescriptor, fileTime, 5);

        // result list
        final List<ILineBreak> barsInFile = new ArrayList<>();
        ILineBreakLiveFeedListener barListener = new ILineBreakLiveFeedListener() {
            @Override
            public void newPriceData(ILineBreak data) {
                barsInFile.add(data);
            }
        };

        ILoadingProgressListener adapter = null;

        // A null count reads the whole file; otherwise the read stops after numOfLines bars,
        // newest first.
        if (numOfLines != null) {
            adapter = createLastNBarProgressListener(barsInFile, progressListener, numOfLines);
        } else {
            adapter  = createAllBarsProgressListener(progressListener);
        }

        readBarsFromEndFromChunkFile(
                previousFile, feedDescriptor, fileTime, true, true, barListener, adapter, 5, readConnection
        );

        return barsInFile;
    }

    private ILoadingProgressListener createAllBarsProgressListener(
            final  ILoadingProgressListener progressListener) {

        // Stops only on the caller's request; a null listener never stops.
        ILoadingProgressListener adapter = new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                if (progressListener != null && progressListener.stopJob()) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        return adapter;
    }

    @Override
    public void close() {
        // Buffered bars that were not yet written are discarded.
        synchronized (delayedWriteTasks) {
            delayedWriteTasks.clear();
        }
        // The pool finishes running and queued actions but takes no new ones; the timer is stopped
        // at once.
        actionsExecutorService.shutdown();
        timerExecutorService.shutdownNow();
    }

    public void clearDelayedWriteTasks(File file) {
        synchronized (delayedWriteTasks) {
            // Discards the buffered bars of one file without writing them.
            delayedWriteTasks.remove(file);
        }
    }

    @Override
    public void deletePAFile(File file) throws IOException, TimeoutException {
        // Uses the CacheCore singleton; a missing file is left alone, and the connection is closed
        // afterwards.
        try(ICacheWriteConnection connection = CacheCore.getInstance().getCacheWriteConnection(file)) {
            if (connection.isFileExists()) {
                connection.deleteFile();
            }
        }
    }

    @Override
    public List<IKagi> getKagiFromEndFromFileInReverseOrder(ICacheReadConnection readConnection,
            ITailoredFeedDescriptor<IKagi> feedDescriptor, Integer numOfLines, long fileTime,
            ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException {

        // Collects kagi bars newest first; the listener is built before the reader so the stop
        // condition can watch the same list.
        final List<IKagi> barsInFile = new ArrayList<>();
        IKagiLiveFeedListener barListener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi data) {
                barsInFile.add(data);
            }
        };

        ILoadingProgressListener adapter = null;

        // A null count reads the whole file; otherwise the read stops after numOfLines bars.
        if (numOfLines != null) {
            adapter = createLastNBarProgressListener(barsInFile, progressListener, numOfLines);
        } else {
            adapter  = createAllBarsProgressListener(progressListener);
        }

        // The path is used only for the pending-write lookup and the size read.
        File previousFile = getChunkFile(feedDescriptor, fileTime, 5);

        readBarsFromEndFromChunkFile(previousFile, feedDescriptor, fileTime, true, true,
                                               barListener, adapter, 5, readConnection);

        return barsInFile;
    }

    @Override
    public List<IKagi> getAllKagiInDirectOrder(File file, ICacheReadConnection readConnection,
            ITailoredFeedDescriptor<IKagi> feedDescriptor, long fileTime, ILoadingProgressListener progressListener)
            throws DataCacheException, TimeoutException, IOException {

        // Collects every decoded kagi in file order.
        final List<IKagi> originalBars = new ArrayList<>();
        IKagiLiveFeedListener originalBarListener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi data) {
                originalBars.add(data);
            }
        };

        // Passes through only the caller's stop request.
        ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                if (progressListener != null && progressListener.stopJob()) {
                    return true;
                }
                return false;
            }
        };

        readBarsFromChunkFile(file, feedDescriptor, fileTime, true, true, originalBarListener, loadingProgressAdapter,
                0, 5, readConnection);
        return originalBars;
    }

    @Override
    public List<IKagi> getLastTwoKagiFromFileInReverseOrder(ITailoredFeedDescriptor<IKagi> feedDescriptor, long fileTime,
            int version, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException {

        // Any time inside a chunk is rounded to its start.
        fileTime = DataCacheUtils.getPACacheFileStartTime(fileTime);

        final List<IKagi> barsInFile = new ArrayList<>();
        IKagiLiveFeedListener barListener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi data) {
                // Only bars strictly older than the last collected one are kept, so a bar seen
                // again in an earlier file is ignored and the list stays newest first.
                if (barsInFile.isEmpty() || barsInFile.get(barsInFile.size() - 1).getTime() > data.getTime() ) {
                    barsInFile.add(data);
                }
            }
        };

        // Stops once two bars are collected or the caller asks to.
        ILoadingProgressListener adapter = createLastNBarProgressListener(barsInFile, progressListener, 2);

        long currentFileTime = fileTime;
        do {
            File currentFile = getChunkFile(feedDescriptor, currentFileTime, 5);
            // A missing chunk ends the walk, even within the same session.
            if (!currentFile.exists()) {
                break;
            }

            try (ICacheReadConnection readConnection = getCacheCore().getCacheReadConnection(currentFile)) {
                // Each file gets its own read connection, closed before moving to the previous
                // chunk.
                readBarsFromEndFromChunkFile(
                        currentFile, feedDescriptor, currentFileTime, true, true, barListener, adapter,
                        5, readConnection
                );
            }

            // Steps back one chunk; the loop continues while still in the starting chunk's trading
            // session and fewer than two bars are collected.
            currentFileTime = DataCacheUtils.getPAPreviousCacheFileStartTime(currentFileTime);
        } while (DataCacheUtils.isTheSameTradingSession(fileTime, currentFileTime) && !adapter.stopJob());

        return barsInFile;
    }


    @Override
    public void completeKagiFile(long timeToLoad, ITailoredFeedDescriptor<IKagi> feedDescriptor) throws DataCacheException,
            TimeoutException, IOException {

        // The current chunk is skipped, as in completeRenkoFile.
        if (timeToLoad == getLastPossibleCacheFileTime()) {
            return;
        }

        AtomicLong key = null;
        // Per-descriptor lock, released through the counter in the finally block.
        synchronized ((key = synchronizationKey(feedDescriptor).getReferent())) {
            try {
                // Find out if the file needs last bar addition
                KagiData lastBar = null;
                File fileToLoad = getChunkFile(feedDescriptor, timeToLoad, 5);

                ICacheReadConnection readConnection = getCacheCore().getCacheReadConnection(fileToLoad);
                try {
                    // The last bar is read with format 5, and the connection is closed before the
                    // completion runs.
                    lastBar = (KagiData) getLastBarFromFile(fileToLoad, feedDescriptor, timeToLoad, true, true, 5, readConnection);
                } finally {
                    readConnection.close();
                }

                // Nothing to do for an empty file, a last base-period bar or a finished last bar.
                if (lastBar == null || lastBar.isLastBarInTheBasePeriod() || lastBar.isFinishedFromTheEnd()) {
                    return;
                }

                // Any other last bar triggers a synchronous completion of the kagi file on this
                // thread.
                PACompleteKagiFileAction completeKagiAction = new PACompleteKagiFileAction(this, timeToLoad, 5,
                        feedDescriptor, new LoadingProgressAdapter() {
                });
                completeKagiAction.run();
            } finally {
                key.decrementAndGet();
            }
        }
    }

    @Override
    public void deletePADataInterval(IFeedDescriptor feedDescriptor, long from, long to) throws DataCacheException, IOException, TimeoutException {
        // A null descriptor deletes nothing.
        if (feedDescriptor == null) {
            return;
        }

        // Clamps the range to [first possible chunk, current chunk]; an empty range after clamping
        // deletes nothing.
        long firstPossibleCacheFileTime = getFirstPossibleCacheFileTime(feedDescriptor.getInstrument(), getCreateFromPeriod(feedDescriptor));
        if (from < firstPossibleCacheFileTime) {
            from = firstPossibleCacheFileTime;
        }

        long lastPossibleCacheFileTime = getLastPossibleCacheFileTime();
        if (to > lastPossibleCacheFileTime) {
            to = lastPossibleCacheFileTime;
        }

        if (from > to) {
            return;
        }

        // Deletes chunk by chunk from the chunk holding from; e.g. from inside chunk A and to
        // inside chunk C deletes A, B and C, since C's start is still at most to.
        long deleteTime = DataCacheUtils.getPACacheFileStartTime(from);

        do {
            // Each chunk is resolved with format 5 and deleted only if it exists.
            deletePAFile(getPACacheFile(feedDescriptor, deleteTime));
            deleteTime = DataCacheUtils.getPANextCacheFileStartTime(deleteTime);
        } while (deleteTime <= to);
    }

    private Period getCreateFromPeriod(IFeedDescriptor feedDescriptor) {
        // Tick bars and price ranges derive their source period from the interpolation descriptor;
        // the other four types use their time session; any other type is rejected.
        switch (feedDescriptor.getDataType()) {
            case TICK_BAR :
            case PRICE_RANGE_AGGREGATION :
                return feedDescriptor.getDataInterpolationDescriptor().getInterpolateFromPeriod(feedDescriptor.getPriceRange(), feedDescriptor.getReversalAmount());
            case POINT_AND_FIGURE:
            case RENKO:
            case LINE_BREAK:
            case KAGI:
                return feedDescriptor.getTimeSession();
            default:
                throw new IllegalArgumentException("Unsupported data type: " + feedDescriptor.getDataType());
        }
    }

    @Override
    public IKagi[] loadKagiForCreator(ITailoredFeedDescriptor<IKagi> feedDescriptor, IKagi lastBar) throws DataCacheException {

        // Collects whatever the action fires; only the last collected bar is used.
        final List<IKagi> kagiResult = new ArrayList<>();
        IKagiLiveFeedListener kagiListener = new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi kagiData) {
                kagiResult.add(kagiData);
            }
        };

        // Runs synchronously with the cache manager taken from the provider, and kagiListener
        // receives the bars.
        PANthKagiFromSeedBarAction action = new PANthKagiFromSeedBarAction(feedDataProvider.getPACacheManager(),
                5, 2, lastBar, 0, feedDescriptor, true, new PercentLoadingProgressListenerImpl(), kagiListener);
        action.run();

        if (!kagiResult.isEmpty()) {
            // Returns the last bar the action produced followed by lastBar; with nothing produced,
            // only lastBar.
            return new IKagi[]{kagiResult.get(kagiResult.size() - 1), lastBar};
        }

        return new IKagi[]{lastBar};
    }
}
