/*
 * Loads price aggregation bars (point and figure, renko, line break, kagi, price range or tick
 * bars) into the on-disk cache, one cache day per file. The constructor validates and partly
 * normalises the feed descriptor and the day-aligned from/to range. run() first walks back to find
 * the earliest day that must be rebuilt so bars can continue from earlier days. Then, for each day
 * without a file, it streams ticks or candles through a LoadDataAction into the listener from
 * createBasicDataListener, which feeds the subclass's creator, and flushes the shared day buffer.
 * A creator failure is kept in the volatile creatorError, which stops the load and is rethrown
 * once the load returns.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.system.ITesterClient.InterpolationMethod;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadDataAction;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.LoadingStatistics.Stage;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.customticks.candletoticks.CloseTickCandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.candletoticks.CubicSpLineCandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.candletoticks.FourTicksCandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.candletoticks.ICandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.candletoticks.OpenTickCandleToTicksConverter;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type parameters tie one bar type D to its live listener L, its creator K (built from
 * TickData) and its tailored descriptor FD; subclasses supply the creator, the chunk file naming
 * and the bar listener.
 */
public abstract class PAAbstractLoadToCacheAction<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>,
K extends IPriceAggregationCreator<D, TickData, L, FD>, FD extends ITailoredFeedDescriptor<D>> implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractLoadToCacheAction.class);

    /**
     * Source of current time, first-candle time and the raw ticks or candles that are aggregated.
     */
    private final IFeedDataProvider feedDataProvider;
    /**
     * Shared descriptor that validate() may modify, by defaulting the interpolation or moving the
     * session to EET, before any loading happens.
     */
    private final FD feedDescriptor;
    private final IPACacheManager paCacheManager;
    protected final IPercentLoadingProgressListener progressListener;
    /**
     * Start of the first cache day to load; validateFromTo requires it to be a cache-day start.
     */
    private long fromCacheTime;
    /**
     * Start of the last cache day to load, inclusive; it may not be later than the start of the
     * cache day that holds the current time.
     */
    private long toCacheTime;

    /**
     * Created lazily and reused for every day in run(); bars collect here until flushBuffer writes
     * them for that day.
     */
    private OneCacheDayBarBuffer<D, L, K, FD> cacheDayBuffer;
    /**
     * getOrCreateCacheBarFeedListener returns this after calling initCacheBarFeedListener, so that
     * method has to assign it, for example through setBarListener, or null is returned.
     */
    private L barListener;
    /**
     * Used only for the progress percentage arithmetic in run(): ten significant digits, rounding
     * half up.
     */
    protected final MathContext mathContext;
    /**
     * Optional; while null, every startStage/stopStage call in this class is skipped.
     */
    private LoadingStatistics statistics;
    /**
     * Written by the basic data listener when the creator throws, and read by the stop check
     * passed to LoadDataAction and by run(); volatile makes the write visible even if these run on
     * different threads.
     */
    protected volatile DataCacheException creatorError;

    /**
     * Throws DataCacheException for a bad descriptor or range, so an action that is built always
     * starts from a checked configuration.
     */
    public PAAbstractLoadToCacheAction(IFeedDataProvider feedDataProvider, IPACacheManager paCacheManager,
            FD feedDescriptor, IPercentLoadingProgressListener progressListener, long fromCacheTime,
            long toCacheTime) throws DataCacheException {
        super();
        this.feedDataProvider = feedDataProvider;
        this.paCacheManager = paCacheManager;
        this.feedDescriptor = feedDescriptor;
        this.progressListener = progressListener;
        this.fromCacheTime = fromCacheTime;
        this.toCacheTime = toCacheTime;

        // default mathcontext
        mathContext = new MathContext(10, RoundingMode.HALF_UP);

        // The descriptor is checked before the range, since validateFromTo uses
        // getFirstTime(), which reads the descriptor's instrument and interpolation.
        validate();
        validateFromTo();
    }

    /**
     * Checks the descriptor in a fixed order: presence, data type, interpolation, session zone,
     * then the parameters each data type needs; it can also write the defaults and the EET session
     * back into the shared descriptor.
     */
    private void validate() throws DataCacheException {
        if (getFeedDescriptor() == null) {
            throw new DataCacheException("Cannot load price aggregation cache! feedDescriptor is invalid!"
                    + " feedDescriptor [" + getFeedDescriptor() + "]");
        }

        if (getFeedDescriptor().getDataType() == null) {
            throw new DataCacheException("Cannot load price aggregation cache! DataType is invalid!"
                    + " DataType [" + getFeedDescriptor().getDataType() + "]");
        }

        // A null interpolation is an error only for price range aggregation; every other type
        // falls back to ALL_TICKS.
        if (getFeedDescriptor().getDataInterpolationDescriptor() == null) {
            if (DataType.PRICE_RANGE_AGGREGATION.equals(getFeedDescriptor().getDataType())) {
                // in case of data type price aggregation interpolation descriptor cannot be null
                throw new DataCacheException("Cannot load price aggregation cache! "
                        + "DataInterpolationDescriptor is null!");
            } else {
                // This default is written into the descriptor itself, so callers that share the
                // descriptor see ALL_TICKS from now on.
                getFeedDescriptor().setDataInterpolationDescriptor(DataInterpolationDescriptor.ALL_TICKS);
            }
        }

        // For the four session-based types, a session longer than one hour in a zone other than
        // EET is rebuilt in EET with the same unit and unit count; a one-hour or shorter session
        // keeps its zone.
        if ((DataType.POINT_AND_FIGURE.equals(getFeedDescriptor().getDataType())
                || DataType.RENKO.equals(getFeedDescriptor().getDataType())
                || DataType.LINE_BREAK.equals(getFeedDescriptor().getDataType())
                || DataType.KAGI.equals(getFeedDescriptor().getDataType()))
                && getFeedDescriptor().getTimeSession() != null
                && getFeedDescriptor().getTimeSession().getInterval() > Period.ONE_HOUR.getInterval()
                && !JFTimeZone.EET.equals(getFeedDescriptor().getTimeSession().getJFTimeZone())) {
            Period oldSession = getFeedDescriptor().getTimeSession();
            Period newSession = Period.createCustomPeriod(oldSession.getUnit(),
                    oldSession.getNumOfUnits(), JFTimeZone.EET);

            getFeedDescriptor().setTimeSession(newSession);
        }

        // For point and figure, renko, line break and kagi, the calculation method or creation
        // point is required only when the session is not TICK.
        switch (getFeedDescriptor().getDataType()) {
        case POINT_AND_FIGURE:
            if (getFeedDescriptor().getPriceRange() == null
                    || getFeedDescriptor().getReversalAmount() == null
                    || getFeedDescriptor().getTimeSession() == null
                    || (!Period.TICK.equals(getFeedDescriptor().getTimeSession())
                    && getFeedDescriptor().getCalculationMethod() == null)) {
                throw new DataCacheException("Cannot load price aggregation cache! "
                        + "Point and figure parameters are invalid!"
                        + " PriceRange [" + getFeedDescriptor().getPriceRange() + "]"
                        + ", ReversalAmount [" + getFeedDescriptor().getReversalAmount() + "]"
                        + ", TimeSession [" + getFeedDescriptor().getTimeSession() + "]"
                        + ", CalculationMethod [" + getFeedDescriptor().getCalculationMethod() + "]");
            }
            break;
        case PRICE_RANGE_AGGREGATION:
            if (getFeedDescriptor().getPriceRange() == null) {
                throw new DataCacheException("Cannot load price aggregation cache! "
                        + "PriceRange parameter is invalid!"
                        + " PriceRange [" + getFeedDescriptor().getPriceRange() + "]");
            }
            break;
        case TICK_BAR:
            if (getFeedDescriptor().getTickBarSize() == null) {
                throw new DataCacheException("Cannot load price aggregation cache! "
                        + "TickBarSize parameter is invalid!"
                        + " TickBarSize [" + getFeedDescriptor().getTickBarSize() + "]");
            }
            // Tick bars accept only ALL_TICKS; a descriptor that got ALL_TICKS by default above
            // passes this check.
            if (!DataInterpolationDescriptor.ALL_TICKS.equals(getFeedDescriptor().getDataInterpolationDescriptor())) {
                throw new DataCacheException("Cannot load price aggregation cache! "
                        + "Data interpolation descriptor for tick bar loading cannot be other than "
                        + DataInterpolationDescriptor.ALL_TICKS + ", but is ["
                        + getFeedDescriptor().getDataInterpolationDescriptor() + "]");
            }
            break;
        case RENKO:
            if (getFeedDescriptor().getPriceRange() == null
                    || getFeedDescriptor().getTimeSession() == null
                    || (!Period.TICK.equals(getFeedDescriptor().getTimeSession())
                    && getFeedDescriptor().getCreationPoint() == null)) {
                throw new DataCacheException("Cannot load price aggregation cache! "
                        + "Renko parameter is invalid!"
                        + " PriceRange [" + getFeedDescriptor().getPriceRange() + "]"
                        + ", TimeSession [" + getFeedDescriptor().getTimeSession() + "]"
                        + ", CreationPoint [" + getFeedDescriptor().getCreationPoint() + "]");
            }
            break;
        case LINE_BREAK:
            if (getFeedDescriptor().getLineBreakLookback() == null
                    || getFeedDescriptor().getTimeSession() == null
                    || (!Period.TICK.equals(getFeedDescriptor().getTimeSession())
                    && getFeedDescriptor().getCreationPoint() == null)) {
                throw new DataCacheException("Cannot load price aggregation cache! "
                        + "NLineBreak parameter is invalid!"
                        + " Lookback lines [" + getFeedDescriptor().getLineBreakLookback() + "]"
                        + ", TimeSession [" + getFeedDescriptor().getTimeSession() + "]"
                        + ", CreationPoint [" + getFeedDescriptor().getCreationPoint() + "]");
            }
            break;
        case KAGI:
            if (getFeedDescriptor().getTimeSession() == null
                    || getFeedDescriptor().getPriceRange() == null
                    || (!Period.TICK.equals(getFeedDescriptor().getTimeSession())
                    && getFeedDescriptor().getCreationPoint() == null)) {
                throw new DataCacheException("Cannot load price aggregation cache! "
                        + "Kagi parameter is invalid!"
                        + " Turnaround amount [" + getFeedDescriptor().getPriceRange() + "]"
                        + ", TimeSession [" + getFeedDescriptor().getTimeSession() + "]"
                        + ", CreationPoint [" + getFeedDescriptor().getCreationPoint() + "]");
            }
            break;
        // Any other data type, including ones valid elsewhere in the API, cannot be cached by this
        // action.
        default:
            throw new DataCacheException("Cannot load price aggregation cache! "
                    + "DataType is invalid!"
                    + " DataType [" + getFeedDescriptor().getDataType() + "]");
        }
    }

    /**
     * Enforces from <= to, an upper bound at the in-progress cache day, a lower bound at the cache
     * day of the first candle, and that both ends are exact cache-day starts; from equal to to is
     * allowed and means one day.
     */
    private void validateFromTo() throws DataCacheException {
        if (fromCacheTime > toCacheTime) {
            throw new DataCacheException("Cannot load price aggregation cache! "
                    + "From time cannot be larger than to time!"
                    + " From time [" + fromCacheTime + "]"
                    + ", to time [" + toCacheTime + "]");
        }

        // The start of the cache day holding the provider's current time; toCacheTime may equal
        // it, so the current day can be the last one loaded.
        long intraperiodTime = DataCacheUtils.getPACacheFileStartTime(feedDataProvider.getCurrentTime());
        if (toCacheTime > intraperiodTime) {
            throw new DataCacheException("Cannot load price aggregation cache after in-progress day!"
                    + " From time [" + fromCacheTime + "]"
                    + ", to time [" + toCacheTime + "]"
                    + ", in-progress day's time [" + intraperiodTime + "]");
        }

        // Asks the feed provider for the instrument's first candle of the basic data period, so
        // validate() must already have settled the interpolation descriptor.
        long firstTime = getFirstTime();
        long firstDayTime = DataCacheUtils.getPACacheFileStartTime(firstTime);
        if (fromCacheTime < firstDayTime) {
            throw new DataCacheException("Cannot load price aggregation cache before first possible time!"
                    + " From time [" + fromCacheTime + "]"
                    + ", first possible time [" + firstDayTime + "]");
        }

        // Each time must equal its own cache-day start; a time in the middle of a day is rejected,
        // not rounded down.
        if (fromCacheTime != DataCacheUtils.getPACacheFileStartTime(fromCacheTime)
                || toCacheTime != DataCacheUtils.getPACacheFileStartTime(toCacheTime)) {
            throw new DataCacheException("Cannot load price aggregation cache because of wrong from/to times."
                + " From time [" + DateUtils.format(fromCacheTime) + "(" + fromCacheTime + ")]"
                + ", cache day start 'from' [" + DataCacheUtils.getPACacheFileStartTime(fromCacheTime) + "]"
                + ", to time [" + DateUtils.format(toCacheTime) + "(" + toCacheTime + ")]"
                + ", cache day start 'to' [" + DataCacheUtils.getPACacheFileStartTime(toCacheTime) + "]");
        }
    }

    /**
     * Must be set before run() to get stage timings; the same object is also handed to every
     * LoadDataAction that run() creates.
     */
    public void setStatistics(LoadingStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Should check whether creator is intialized and initialize if not.
     */
    protected abstract K getOrCreateCreator() throws DataCacheException;
    protected abstract D[] createDataBuffer(int size);
    /**
     * Called by getOrCreateCacheBarFeedListener only while barListener is still null.
     */
    protected abstract void initCacheBarFeedListener();

    /**
     * Maps a cache-day start to its file; run() uses whether this file exists to decide if a day
     * is skipped, continued from or rebuilt.
     */
    protected abstract File getChunkFile(long cacheFileTime) throws DataCacheException;

    /**
     * @return period from which we need to load data according to interpolation descriptor and onePtSize (in case of point and figure)
     */
    protected Period getBasicDataPeriod() {
        // The interpolation descriptor chooses the source period, and the price range and reversal
        // amount are passed so it can depend on them.
        Period basicDataPeriod = getInterpolationDescriptor().getInterpolateFromPeriod(
                getFeedDescriptor().getPriceRange(), getFeedDescriptor().getReversalAmount());
        // Periods longer than one hour are rebuilt in EET, keeping unit and count, the same rule
        // validate() applies to the session.
        if (basicDataPeriod.getInterval() > Period.ONE_HOUR.getInterval()
                && !JFTimeZone.EET.equals(basicDataPeriod.getJFTimeZone())) {
            basicDataPeriod = Period.createCustomPeriod(basicDataPeriod.getUnit(),
                    basicDataPeriod.getNumOfUnits(), JFTimeZone.EET);
        }

        return basicDataPeriod;
    }

    /**
     * @return period from which we need to load data according to interpolation descriptor and onePtSize (in case of point and figure)
     */
    protected Period getLoadFromPeriod(long dayStart) {
        // Only the last possible cache day (the in-progress one) is loaded from ticks whatever the
        // interpolation; every earlier day uses the basic data period.
        boolean isIntraday = dayStart == paCacheManager.getLastPossibleCacheFileTime();
        Period loadFromPeriod = isIntraday
                ? DataInterpolationDescriptor.ALL_TICKS.getInterpolateFromPeriod(null, null) : getBasicDataPeriod();
        if (loadFromPeriod.getInterval() > Period.ONE_HOUR.getInterval()
                && !JFTimeZone.EET.equals(loadFromPeriod.getJFTimeZone())) {
            loadFromPeriod = Period.createCustomPeriod(loadFromPeriod.getUnit(),
                    loadFromPeriod.getNumOfUnits(), JFTimeZone.EET);
        }

        return loadFromPeriod;
    }

    /**
     * Moves both ends to the start of the loadFromPeriod candle holding them; protected so
     * subclasses can widen or shift the candle window.
     */
    protected long[] getFinalFromToTimeForCandleLoading(Period loadFromPeriod, long fromTime, long toTime) {
        long finalFromTime = DataCacheUtils.getCandleStartFast(loadFromPeriod, fromTime);
        long finalToTime = DataCacheUtils.getCandleStartFast(loadFromPeriod, toTime);
        return new long[]{finalFromTime, finalToTime};
    }

    /**
     * Writes the buffered bars of the day starting at time; the finally block stops the
     * SAVING_TO_FILE stage even when the write throws.
     */
    protected void flushBuffer(long time) throws DataCacheException, IOException, TimeoutException {
        if (statistics != null) {
            statistics.startStage(Stage.SAVING_TO_FILE);
        }

        try {
            getOrCreateCacheDayBuffer().flushBuffer(time);
        } finally {
            if (statistics != null) {
                statistics.stopStage(Stage.SAVING_TO_FILE);
            }
        }
    }

    /**
     * Never throws: every outcome, whether stop request, failure or success, is reported once
     * through progressListener.loadingFinished before returning.
     */
    @Override
    public void run() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Load data to cache {} - {} {}",
                    new Object[]{DateUtils.format(fromCacheTime), DateUtils.format(toCacheTime), feedDescriptor});
        }

        // The finally block below stops this stage on every exit, including the early returns for
        // stop requests.
        if (statistics != null) {
            statistics.startStage(Stage.LOADING_DATA);
        }

        try {
            // Cache-day starts from fromCacheTime to toCacheTime; this array may later be replaced
            // by a longer one that starts earlier.
            long[] daysToLoad = DataCacheUtils.calculatePAFileTimesForInterval(
                    fromCacheTime, toCacheTime);

            // Carries across loop iterations: set when a day's last bar should be continued,
            // consumed by the next day that has to be built.
            boolean mustUpdateCreatorToLast = false;
            Period loadFromPeriodForCache = getBasicDataPeriod();
            // Built once for the basic period and shared by each day's listener; it is null when
            // the interpolation descriptor or its method is null or not one of the four handled
            // methods.
            ICandleToTicksConverter candleSplitter = getCandleToTicksConverter(loadFromPeriodForCache);

            long firstDayToLoad = daysToLoad[0];

            // calculate for which interval price aggregation should be created. This is needed in order to update price aggregation by
            // the previous days bar
            long firstTime = DataCacheUtils.getPACacheFileStartTime(getFirstTime());
            // A first-time day start of Long.MAX_VALUE sends run() to the else branch at the end,
            // which reports failure without loading anything.
            if (firstTime != Long.MAX_VALUE) {
                // Starts the backward walk at the cache day just before the first requested day.
                long oneBeforeToLoad = DataCacheUtils.getPAPreviousCacheFileStartTime(firstDayToLoad);
                // The walk happens only when at least one possible cache day lies before the first
                // requested day.
                if (oneBeforeToLoad >= firstTime) {
                    // there are days before the first day to load
                    File checkFile = null;
                    long loadCacheFrom;
                    // Walks back day by day to find where rebuilding must start. Example: loading
                    // D5 in one session, D4 has no file and D3 has one; D4 is missing so the walk
                    // steps back, D3 exists, so loadCacheFrom becomes D4 and D4 is later rebuilt
                    // on top of D3's last bar.
                    while (true) {
                        // Checked on each step, since the walk can pass over many missing days.
                        if (progressListener != null && progressListener.stopJob()) {
                            progressListener.loadingFinished(false, fromCacheTime, toCacheTime, 0, null);
                            return;
                        }

                        checkFile = getChunkFile(oneBeforeToLoad);
                        // The first possible day ends the walk: start after it if its file exists,
                        // otherwise rebuild from it.
                        if (oneBeforeToLoad == firstTime) {
                            // this is most probably first day, check if the data exists
                            if (checkFile.exists()) {
                                // ok, data exists, so interval can start only after this day
                                loadCacheFrom = DataCacheUtils.getPANextCacheFileStartTime(oneBeforeToLoad);
                            } else {
                                // first day, first chance, no data, nothing before, ok, set is as first file to load
                                loadCacheFrom = oneBeforeToLoad;
                            }
                            break;
                        }
                        // Crossing into another trading session ends the walk unless the base
                        // period is infinite, because bars are then continued only within one
                        // session.
                        boolean theSameTradingSession = DataCacheUtils.isTheSameTradingSession(firstDayToLoad, oneBeforeToLoad);
                        if (!isFromHistBeginning() && !theSameTradingSession) {
                            // different sessions and not loading infinity, nothing to continue from
                            loadCacheFrom = DataCacheUtils.getPANextCacheFileStartTime(oneBeforeToLoad);
                        } else {
                            if (!checkFile.exists()) {
                                // data does not exist, will have to go deeper in time
                                oneBeforeToLoad = DataCacheUtils.getPAPreviousCacheFileStartTime(oneBeforeToLoad);
                                continue;
                            }
                            // data exists, so interval can start only after this day
                            loadCacheFrom = DataCacheUtils.getPANextCacheFileStartTime(oneBeforeToLoad);
                        }
                        break;
                    }
                    // Only a start earlier than the requested first day changes the list; the end
                    // stays toCacheTime.
                    if (loadCacheFrom < firstDayToLoad) {
                        // we can have updates and we must extend the interval from which we will load price aggregation
                        daysToLoad = DataCacheUtils.calculatePAFileTimesForInterval(
                                loadCacheFrom, toCacheTime);
                    }
                }

                // The total percent is split evenly across the days, with a divisor of at least
                // one; for example a total of 100 over 4 days gives 25 per day, added at the start
                // of each day.
                BigDecimal step = progressListener.getTotalPercent()
                        .divide(new BigDecimal(daysToLoad.length > 0 ? daysToLoad.length : 1, mathContext),
                                10, RoundingMode.HALF_UP);
                // Read once, so every day in this run is clipped against the same current time.
                long currentTime = feedDataProvider.getCurrentTime();

                for (long dayStart : daysToLoad) {
                    // Stop requests are checked before each day and again after the day's data
                    // load.
                    if (progressListener != null && progressListener.stopJob()) {
                        progressListener.loadingFinished(false, fromCacheTime, toCacheTime, 0, null);
                        LOGGER.debug("Price Aggregation cache loading stopped!");
                        return;
                    }

                    // Progress advances for every day, including days whose file already exists
                    // and are not rebuilt.
                    progressListener.updatePercentLoaded(step);
                    File fileToLoad = getChunkFile(dayStart);

                    if (fileToLoad.exists()) {
                        // data already exists, the next day may have to continue from its last bar
                        getOrCreateCreator().reset();
                        // The flag is set when the next cache day is in the same default trading
                        // session, or always with an infinite base period, so the next missing day
                        // continues this file's last bar.
                        if (isFromHistBeginning() || DataCacheUtils.isTheSameTradingSession(dayStart,
                                DataCacheUtils.getPANextCacheFileStartTime(dayStart),
                                TimeDataUtils.getDefaultSessionPeriod())) {
                            mustUpdateCreatorToLast = true;
                        }
                    } else {
                        // data does not exist, file will be created
                        if (daysToLoad[0] == dayStart) {
                            // the first day to load, load whole day, except if it is a start of trading
                            if (isFromHistBeginning()) {
                                // With an infinite base period, the first built day always
                                // continues from the previous file.
                                mustUpdateCreatorToLast = true;
                            } else {
                                // Otherwise the first built day continues only if it does not
                                // begin a trading session.
                                if (dayStart != DataCacheUtils.getTradingSessionStart(dayStart, TimeDataUtils.getDefaultSessionPeriod())) {
                                    mustUpdateCreatorToLast = true;
                                }
                            }
                        }
                        // nothing exists before the first possible day
                        if (dayStart == firstTime){
                            // The first possible day has no earlier file, so this overrides any
                            // flag set above.
                            mustUpdateCreatorToLast = false;
                        }
                        if (mustUpdateCreatorToLast){
                            long previousFileStartTime = DataCacheUtils.getPAPreviousCacheFileStartTime(dayStart);
                            // Seeds the creator with the last bar stored for the day before, so
                            // the first bars of this day can extend it.
                            updateCreatorWithThePreviousDaysLastBar(previousFileStartTime);
                        }
                        // Cleared after each built day, so one continuation never reaches past the
                        // day directly after.
                        mustUpdateCreatorToLast = false;
                        Period loadFromPeriod = getLoadFromPeriod(dayStart);


                        long toTime;
                        // For ticks the end is the last millisecond before the next cache day,
                        // clipped to the current time.
                        if (Period.TICK.equals(loadFromPeriod)) {
                            // if tick => do not shift, as there will be no other bars for load, it will return date after until which we are loading
                            toTime = DataCacheUtils.getPANextCacheFileStartTime(dayStart) - 1; // do not need next days first tick (if exists)
                            if (toTime > currentTime) {
                                toTime = currentTime;
                            }
                        } else {
                            // For candles the end is a candle start: in the current day the candle
                            // holding the current time, otherwise the candle before the next day's
                            // start; with one-hour candles and next day start N that gives N minus
                            // one hour, the day's last candle.
                            toTime = DataCacheUtils.getPANextCacheFileStartTime(dayStart); // do not need next days first bar
                            if (toTime > currentTime) {
                                // if in last day, than we do not need to load period after current time
                                toTime = DataCacheUtils.getCandleStartFast(loadFromPeriod, currentTime);
                            } else {
                                // not in last day, most probably this is really previous time => (toTime - 1)
                                toTime = DataCacheUtils.getPreviousCandleStartFast(loadFromPeriod, toTime);
                            }
                        }

                        LoadDataAction loadDataAction = null;
                        LiveFeedListener basicDataListener = createBasicDataListener(candleSplitter);
                        // Reports stop both for the caller's stop request and for a creator error,
                        // so a failure in the listener cuts the data load short.
                        ILoadingProgressListener progressaAdapter = new LoadingProgressAdapter() {
                            @Override
                            public boolean stopJob() {
                                if (creatorError != null || (progressListener != null && progressListener.stopJob())) {
                                    return true;
                                }

                                return false;
                            }
                        };

                        // The first possible day can start before the first available data, so the
                        // load then starts at the first candle time.
                        long fromTime = dayStart < getFirstTime() ? getFirstTime() : dayStart;
                        if (Period.TICK.equals(loadFromPeriod)) {
                            loadDataAction = new LoadDataAction(feedDataProvider, getInstrument(),
                                    fromTime, toTime, basicDataListener, progressaAdapter,
                                        null, false, feedDataProvider.getIntraperiodExistsPolicy(),
                                        false);
                        } else {
                            // Candle loads use snapped candle starts and the descriptor's offer
                            // side; tick loads above use the raw times.
                            long[] times = getFinalFromToTimeForCandleLoading(loadFromPeriod, fromTime, toTime);
                            long finalFromTime = times[0];
                            long finalToTime = times[1];

                            loadDataAction = new LoadDataAction(feedDataProvider, getInstrument(),
                                loadFromPeriod, getOfferSide(), finalFromTime, finalToTime,
                                basicDataListener, progressaAdapter, null, false,
                                feedDataProvider.getIntraperiodExistsPolicy(),
                                false);
                        }

                        loadDataAction.setStatistics(statistics);

                        loadDataAction.run();
                        // Rethrowing sends the creator failure to the catch block, which reports
                        // it through loadingFinished.
                        if (creatorError != null) {
                            throw creatorError;
                        }
                        if (progressListener != null && progressListener.stopJob()) {
                            progressListener.loadingFinished(false, fromCacheTime, toCacheTime, 0, null);
                            return;
                        }

                        K creator = getOrCreateCreator();
                        // True when this day's loaded range reaches the cache day holding the
                        // current time; then the last bar is left in the creator and not written.
                        boolean isCurrentDay = DataCacheUtils.getPACacheFileStartTime(currentTime) <= toTime;

                        if (!isCurrentDay) {
                            // Tick bars need special handling because a previous day's last tick
                            // bar may not be complete.
                            if (DataType.TICK_BAR.equals(getFeedDescriptor().getDataType())) {
                                // in case of tick bar on previous day tick bar could be not finished...
                                // then current last bar should be saved and next day continued on it
                                if (creator.getResult()[creator.getLastElementIndex()] != null) {
                                    // A copy is stored, so changing its end time does not change
                                    // the bar the creator still holds.
                                    D inProgressBar = DataCacheUtils.copyBar(creator.getResult()[creator.getLastElementIndex()]);
                                    if (!((AbstractPriceAggregationData) inProgressBar).isFinishedFromTheEnd()) {
                                        // just to keep things the same
                                        ((AbstractPriceAggregationData) inProgressBar).setEndTime(DataCacheUtils.getPANextCacheFileStartTime(dayStart) - 1);
                                    }

                                    // remove last in progress bar if such exists
                                    synchronized (getOrCreateCacheDayBuffer()) {
                                        List<D> buffer = getOrCreateCacheDayBuffer().getBuffer();
                                        if (((AbstractPriceAggregationData) inProgressBar).isFinishedFromTheEnd()
                                                && (buffer != null) && !buffer.isEmpty()) {
                                            D lastTickBar = buffer.get(buffer.size() - 1);
                                            // A finished bar with the same time as the buffer's
                                            // last entry replaces that entry, so the bar is not
                                            // stored twice.
                                            if (lastTickBar.getTime() == inProgressBar.getTime()) {
                                                buffer.remove(lastTickBar);
                                            }
                                        }
                                    }

                                    getOrCreateCacheDayBuffer().addBar(inProgressBar);
                                    // When the bar is finished or is the last one of the base
                                    // period, the next day has nothing to continue from, so the
                                    // creator starts empty.
                                    if (((AbstractPriceAggregationData) inProgressBar).isLastBarInTheBasePeriod()
                                            || ((AbstractPriceAggregationData) inProgressBar).isFinishedFromTheEnd()) {
                                        // everything is finished, nothing to continue => reset creator
                                        getOrCreateCreator().reset();
                                    }
                                }
                            } else {
                                // save in progress day bar to disk. next day will continue from it, so it must be stored on disk
                                if (creator.getResult()[creator.getLastElementIndex()] != null
                                        && !((AbstractPriceAggregationData) creator.getResult()[creator.getLastElementIndex()]).isFinishedFromTheEnd()) {
                                    // Copied for the same reason as in the tick bar branch; only
                                    // the stored copy gets the day's last millisecond as its end
                                    // time.
                                    D inProgressBar = DataCacheUtils.copyBar(creator.getResult()[creator.getLastElementIndex()]);
                                    // mark it as finished
                                    ((AbstractPriceAggregationData) inProgressBar).setEndTime(DataCacheUtils.getPANextCacheFileStartTime(dayStart) - 1);
                                    getOrCreateCacheDayBuffer().addBar(inProgressBar);
                                }
                            }
                        }

                        if (progressListener != null && progressListener.stopJob()) {
                            progressListener.loadingFinished(false, fromCacheTime, toCacheTime, 0, null);
                            return;
                        }

                        // Writes this day's file before the next day starts, so the next day can
                        // read its last bar if needed.
                        flushBuffer(dayStart);

                        // On the last day, any rounding shortfall is added; for example 3 days of
                        // 100 give 33.3333333333 each, and the final 0.0000000001 is added here.
                        if ((dayStart == daysToLoad[daysToLoad.length - 1])) {
                            // end of loading for price aggregation for given from and to time
                            BigDecimal shouldUpdateMore = progressListener.getTotalPercent()
                                    .subtract(progressListener.getPercentLoaded(), mathContext);
                            if (shouldUpdateMore.compareTo(new BigDecimal(0, mathContext)) > 0) {
                                progressListener.updatePercentLoaded(shouldUpdateMore);
                            }
                        }

                        if (LOGGER.isTraceEnabled()) {
                            LOGGER.trace("Price aggr. file loaded to cache " + DateUtils.format(dayStart) + " " + fileToLoad);
                        }
                    }
                }
            } else {
                if (progressListener != null) {
                    progressListener.loadingFinished(false, fromCacheTime, toCacheTime, 0, null);
                }
                LOGGER.warn("Price Aggregation cache loading stopped! Cannot get current time!");
                return;
            }
        } catch (Exception e) {
            if (progressListener != null) {
                progressListener.loadingFinished(false, fromCacheTime, toCacheTime, 0, e);
            }
            LOGGER.error(e.getMessage(), e);
            return;
        } finally {
            if (statistics != null) {
                statistics.stopStage(Stage.LOADING_DATA);
            }
        }

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Data loading for PACache finished! Base period [" + (isFromHistBeginning() ? "infinity" : "one_week")
                    + "], FeedDescriptor [" + feedDescriptor
                    + "], time interval [" + fromCacheTime + "-" + toCacheTime
                    + "]");
        }
        // Reached only when no early return happened, so success is reported at most once.
        if (progressListener != null) {
            progressListener.loadingFinished(true, fromCacheTime, toCacheTime, 0, null);
        }
    }

    /**
     * Opens a read connection on the previous day's file for the lookup and closes it by
     * try-with-resources; when no last bar is found the creator is left unchanged.
     */
    private void updateCreatorWithThePreviousDaysLastBar(long previousCacheFileTime) throws DataCacheException, IOException, TimeoutException {
        File previousFile = getChunkFile(previousCacheFileTime);
        D previousFileLastBar = null;
        try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(previousFile);) {
            previousFileLastBar = paCacheManager.getLastBarFromFile(previousFile , getFeedDescriptor(),
                    previousCacheFileTime, true, true, 5,
                    readConnection);
        }
        if (previousFileLastBar != null){
            getOrCreateCreator().setupLastData(previousFileLastBar);
        }
    }

    /**
     * Feeds ticks, or ticks split from candles, into the creator. A creator error is logged and
     * kept here, so the load stops and run() reports it.
     */
    protected LiveFeedListener createBasicDataListener(final ICandleToTicksConverter candleSplitter) {
        LiveFeedListener basicDataListener = new LiveFeedListener() {
            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide side, long time,
                    double open, double close, double low, double high, double vol) {
                // Zero-volume candles produce no ticks and never reach the creator.
                if (vol == 0.0) {
                    return;
                }

                if (statistics != null) {
                    statistics.startStage(Stage.PROCESSING);
                }

                try {
                    // The candle is turned into ticks by the configured interpolation method and
                    // fed to the creator in order; newly completed bars are fired after each tick.
                    TickData[] ticks = candleSplitter.splitCandle(time, open, high, low, close, vol);
                    for (TickData t : ticks) {
                        try {
                            K creator = getOrCreateCreator();
                            creator.analyse(t);
                            creator.fireNewlyCreatedBars();
                        } catch (final DataCacheException e) {
                            creatorError = e;
                            LOGGER.error(e.getMessage(), e);
                            // After the first creator error the remaining ticks of this candle are
                            // skipped; the finally block still stops the stage.
                            return;
                        }
                    }
                } finally {
                    if (statistics != null) {
                        statistics.stopStage(Stage.PROCESSING);
                    }
                }
            }

            @Override
            public void newTick(Instrument instrument, TickData tick) {
                if (statistics != null) {
                    statistics.startStage(Stage.PROCESSING);
                }

                try {
                    // Raw ticks skip the splitter and go straight to the creator.
                    K creator = getOrCreateCreator();
                    creator.analyse(tick);
                    creator.fireNewlyCreatedBars();
                } catch (final DataCacheException e) {
                    creatorError = e;
                    LOGGER.error(e.getMessage(), e);
                    return;
                } finally {
                    if (statistics != null) {
                        statistics.stopStage(Stage.PROCESSING);
                    }
                }
            }
        };
        return basicDataListener;
    }

    /**
     * Bars given here land in the same day buffer that flushBuffer writes for the current day.
     */
    protected void handleCacheBar(D bar) throws IOException, TimeoutException, DataCacheException {
        getOrCreateCacheDayBuffer().addBar(bar);
    }

    /**
     * @return instance of barListener which listens only on newly created bars and that are forwarded to cache nothing needed for live
     *         feeds
     */
    protected L getOrCreateCacheBarFeedListener() {
        if (barListener == null) {
            initCacheBarFeedListener();
        }
        return barListener;
    }

    /**
     * Created once with this action passed in and reused for every day of run().
     */
    protected OneCacheDayBarBuffer<D, L, K, FD> getOrCreateCacheDayBuffer() {
        if (cacheDayBuffer == null) {
            cacheDayBuffer = new OneCacheDayBarBuffer<D, L, K, FD>(paCacheManager, getFeedDescriptor(), this);
        }

        return cacheDayBuffer;
    }

    /**
     * Returns null for a missing descriptor, a missing method or any method other than the four
     * handled; only the open-tick converter is built without the period.
     */
    private ICandleToTicksConverter getCandleToTicksConverter(Period period) throws DataCacheException {
        ICandleToTicksConverter candleSplitter = null;
        if (getInterpolationDescriptor() == null) {
            return candleSplitter;
        }

        InterpolationMethod method = getInterpolationDescriptor().getInterpolationMethod();
        if (method == null) {
            return candleSplitter;
        }
        switch (method) {
        case CLOSE_TICK:
            candleSplitter = new CloseTickCandleToTicksConverter(getInstrument(), getOfferSide(), period);
            break;
        case CUBIC_SPLINE:
            candleSplitter = new CubicSpLineCandleToTicksConverter(getInstrument(), getOfferSide(), period);
            break;
        case FOUR_TICKS:
            candleSplitter = new FourTicksCandleToTicksConverter(getInstrument(), getOfferSide(), period);
            break;
        case OPEN_TICK:
            candleSplitter = new OpenTickCandleToTicksConverter(getInstrument(), getOfferSide());
            break;
        default:
            candleSplitter = null;
            break;
        }
        return candleSplitter;
    }

    /**
     * Asks the provider each time it is called, which in run() happens again for every day that is
     * built.
     */
    protected long getFirstTime() {
        long firstTime = feedDataProvider.getTimeOfFirstCandle(getFeedDescriptor().getInstrument(), getBasicDataPeriod());
        return firstTime;
    }

    public Instrument getInstrument() {
        return getFeedDescriptor().getInstrument();
    }

    public OfferSide getOfferSide() {
        return getFeedDescriptor().getOfferSide();
    }

    /**
     * An infinite base period means bars may continue across trading sessions; other periods stop
     * at session boundaries.
     */
    public boolean isFromHistBeginning() {
        return Period.isInfinity(getFeedDescriptor().getPeriod());
    }

    public L getBarListener() {
        return barListener;
    }

    public void setBarListener(L barListener) {
        this.barListener = barListener;
    }

    /**
     * The new value is stored before validation, and validateFromTo throws if the range is then
     * invalid.
     */
    public void setToCacheTime(long toTime) throws DataCacheException {
        this.toCacheTime = toTime;
        validateFromTo();
    }

    public DataInterpolationDescriptor getInterpolationDescriptor() {
        return getFeedDescriptor().getDataInterpolationDescriptor();
    }

    /**
     * Changes the shared descriptor, and with it the basic data period and the candle splitter
     * chosen in later runs.
     */
    public void setInterpolationDescriptor(DataInterpolationDescriptor interpolationDescriptor) {
        getFeedDescriptor().setDataInterpolationDescriptor(interpolationDescriptor);
    }

    public long getFromCacheTime() {
        return fromCacheTime;
    }

    /**
     * Stored without running the range checks that setToCacheTime runs.
     */
    public void setFromCacheTime(long fromCacheTime) {
        this.fromCacheTime = fromCacheTime;
    }

    public IFeedDataProvider getFeedDataProvider() {
        return feedDataProvider;
    }

    public IPACacheManager getPaCacheManager() {
        return paCacheManager;
    }

    public ILoadingProgressListener getProgressListener() {
        return progressListener;
    }

    public long getToCacheTime() {
        return toCacheTime;
    }

    /**
     * Stored as the descriptor's period: the infinite base period for true, the default base
     * period for false.
     */
    public void setFromHistBeginning(boolean fromHistBeginning) {
        getFeedDescriptor().setPeriod(
                fromHistBeginning ? IFeedDescriptor.INFINITE_BASE_PERIOD : IFeedDescriptor.DEFAULT_BASE_PERIOD);
    }

    public FD getFeedDescriptor() {
        return feedDescriptor;
    }


}
