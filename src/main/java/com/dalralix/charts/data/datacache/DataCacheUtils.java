package com.dalralix.charts.data.datacache;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.api.feed.CalculationMethod;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.RenkoType;
import com.dalralix.api.system.ITesterClient.InterpolationMethod;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;

import java.io.File;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

/**
 * Time arithmetic of candles. A candle of n units starts at a multiple of n units, counted from
 * the start of the day for seconds, minutes and hours, from the epoch for days, and from the start
 * of the year for months; weeks start on Monday. All of it is in the period's time zone.
 * <p>
 * Price-aggregation bars are cached in one file per UTC day (the cache day) under
 * {@code <cache folder>/<instrument>/pragcache}; a trading session is a candle of the session period,
 * one week by default.
 */
public final class DataCacheUtils {
    /**
     * A fixed length counted from the epoch, so cache days are UTC days whatever the zone of the
     * period.
     */
    private static final long CACHE_DAY = Unit.Day.getInterval();
    /**
     * The binary layout version; the bar classes' getLength must agree with it.
     */
    private static final int PA_VERSION = 5;
    /**
     * Stands for a null creation point, calculation method or Renko type in file names; the parse
     * methods turn it back into null.
     */
    private static final String NONE = "NONE";
    private static final String TICK_NAME = "TICK";
    /**
     * Base period tags of file names; parsePAFilenameBasePeriod maps them back.
     */
    private static final String DEFAULT_BASE_PERIOD_NAME = "WEK";
    private static final String INFINITE_BASE_PERIOD_NAME = "INF";

    private DataCacheUtils() {
    }

    /**
     * The periods whose candles the history keeps: ticks, minutes, hours and days.
     */
    public static Period[] getOldBasicPeriods() {
        // A new array on each call, so a caller may change it.
        return new Period[] {Period.TICK, Period.ONE_MIN, Period.ONE_HOUR, Period.DAILY};
    }

    /**
     * True for the price-aggregation kinds that can be built from the candles of a time session.
     */
    public static boolean isTimeSessionBasedDataType(DataType dataType) {
        return dataType == DataType.RENKO || dataType == DataType.POINT_AND_FIGURE || dataType == DataType.LINE_BREAK
                || dataType == DataType.KAGI;
    }

    /**
     * Start of the candle that holds the time.
     */
    /**
     * The basic period (tick, minute, hour, day) of the given interval, or null for another one.
     */
    public static Period getOldBasicPeriodFromInterval(long interval) {
        // The same periods as getOldBasicPeriods, matched by interval length only, so the time
        // zone plays no part.
        for (Period period : new Period[] {Period.TICK, Period.ONE_MIN, Period.ONE_HOUR, Period.DAILY}) {
            if (period.getInterval() == interval) {
                return period;
            }
        }
        return null;
    }

    public static long getCandleStartFast(Period period, long time) {
        Unit unit = period.getUnit();
        // A null unit (ticks): every time is its own candle.
        if (unit == null) {
            return time;
        }
        int numOfUnits = period.getNumOfUnits();
        if (unit == Unit.Millisecond) {
            // floorMod rounds times before the epoch down too; for example, -1 with 10 ms candles
            // gives -10.
            return time - Math.floorMod(time, (long) numOfUnits);
        }
        ZoneId zone = period.getJFTimeZone().getTimeZone().toZoneId();
        ZonedDateTime date = Instant.ofEpochMilli(time).atZone(zone);
        ZonedDateTime dayStart = date.truncatedTo(ChronoUnit.DAYS);
        switch (unit) {
            case Second:
            case Minute:
            case Hour: {
                // Counting from the local day start makes candles restart each day. Seven-minute
                // candles end the day with a 5-minute candle at 23:55, since 1440 % 7 = 5.
                // sinceDayStart is never negative, so % is enough.
                long dayStartTime = dayStart.toInstant().toEpochMilli();
                long sinceDayStart = time - dayStartTime;
                return dayStartTime + sinceDayStart - sinceDayStart % period.getInterval();
            }
            case Day:
                // n-day candles begin on epoch days divisible by n (2-day candles on even epoch
                // days), using the date in the period's zone.
                return dayStart.minusDays(Math.floorMod(dayStart.toLocalDate().toEpochDay(), (long) numOfUnits))
                        .toInstant().toEpochMilli();
            case Week: {
                ZonedDateTime weekStart = dayStart.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                // Multi-week candles line up on the Monday's epoch day divided by 7.
                return weekStart.minusWeeks(Math.floorMod(Math.floorDiv(weekStart.toLocalDate().toEpochDay(), 7L), (long) numOfUnits))
                        .toInstant().toEpochMilli();
            }
            case Month:
                // Counted from January: 3-month candles start in January, April, July and October.
                return dayStart.withDayOfMonth(1).minusMonths((date.getMonthValue() - 1) % numOfUnits)
                        .toInstant().toEpochMilli();
            case Year:
                // n-year candles start in years divisible by n, e.g. 2020 and 2025 for 5 years.
                return dayStart.withDayOfYear(1).minusYears(Math.floorMod(date.getYear(), numOfUnits))
                        .toInstant().toEpochMilli();
            default:
                throw new IllegalArgumentException("Unsupported period " + period);
        }
    }

    public static long getCandleStart(Period period, long time) {
        return getCandleStartFast(period, time);
    }

    /**
     * Start of the candle after the one that holds the time.
     */
    public static long getNextCandleStartFast(Period period, long time) {
        Unit unit = period.getUnit();
        if (unit == null) {
            // For ticks, the next candle starts one millisecond later.
            return time + 1;
        }
        long candleStart = getCandleStartFast(period, time);
        if (unit == Unit.Millisecond) {
            return candleStart + period.getNumOfUnits();
        }
        ZonedDateTime start = Instant.ofEpochMilli(candleStart).atZone(period.getJFTimeZone().getTimeZone().toZoneId());
        // Adding in the zone and aligning again keeps the short last candle of a day right. For
        // 7-minute candles, 23:55 plus 7 minutes is 00:02, which aligns to 00:00.
        return getCandleStartFast(period, start.plus(period.getNumOfUnits(), toChronoUnit(unit)).toInstant().toEpochMilli());
    }

    /**
     * Start of the candle before the one that holds the time.
     */
    public static long getPreviousCandleStartFast(Period period, long time) {
        // One millisecond before a candle's start always lies in the previous candle.
        return getCandleStartFast(period, getCandleStartFast(period, time) - 1);
    }

    /**
     * Start of the cache chunk that holds the time's candles of the period, in UTC: an hour of
     * candles shorter than a minute, a day of candles shorter than an hour, a month of candles
     * shorter than a day, a year of longer ones.
     */
    public static long getChunkStart(Period period, long time) {
        long interval = period.getInterval();
        // For example, 1-minute candles fall in day chunks, hourly ones in month chunks and daily
        // ones in year chunks.
        Period chunk = interval < Unit.Minute.getInterval() ? Period.ONE_HOUR
                : interval < Unit.Hour.getInterval() ? Period.DAILY
                : interval < Unit.Day.getInterval() ? Period.createCustomPeriod(Unit.Month, 1)
                : Period.createCustomPeriod(Unit.Year, 1);
        return getCandleStartFast(chunk, time);
    }

    /**
     * Start of the n-th candle back, the candle that holds the time counted as the first.
     */
    public static long getTimeForNCandlesBackFast(Period period, long time, int numberOfCandles) {
        // A count of 1 or less gives the start of the candle that holds the time. For example,
        // hourly with 10:30 and 3 gives 08:00.
        long candleStart = getCandleStartFast(period, time);
        for (int i = 1; i < numberOfCandles; i++) {
            candleStart = getPreviousCandleStartFast(period, candleStart);
        }
        return candleStart;
    }

    /**
     * Start of the n-th candle forward, the candle that holds the time counted as the first.
     */
    public static long getTimeForNCandlesForwardFast(Period period, long time, int numberOfCandles) {
        long candleStart = getCandleStartFast(period, time);
        for (int i = 1; i < numberOfCandles; i++) {
            candleStart = getNextCandleStartFast(period, candleStart);
        }
        return candleStart;
    }

    /**
     * The latest time before the time: price-aggregation bars up to it leave out a bar starting at
     * the time.
     */
    public static long getPreviousPriceAggregationBarStart(long time) {
        return time - 1;
    }

    /**
     * The earliest time after the time: price-aggregation bars from it leave out a bar starting at
     * the time.
     */
    public static long getNextPriceAggregationBarStart(long time) {
        return time + 1;
    }

    /**
     * Number of candles from the one that holds from to the one that holds to, both counted.
     */
    public static int getCandlesCountBetweenFast(Period period, long from, long to) {
        long fromStart = getCandleStartFast(period, from);
        long toStart = getCandleStartFast(period, to);
        Unit unit = period.getUnit();
        if (unit == Unit.Millisecond) {
            // Millisecond candles all have the same length, so a plain division counts them.
            return (int) ((toStart - fromStart) / period.getInterval() + 1);
        }
        if (unit == Unit.Second || unit == Unit.Minute || unit == Unit.Hour) {
            return countIntradayCandles(period.getInterval(), fromStart, toStart,
                    period.getJFTimeZone().getTimeZone().toZoneId());
        }
        ZoneId zone = period.getJFTimeZone().getTimeZone().toZoneId();
        // Whole calendar units between the two starts. For example, 3-month candles from the
        // January start to the October start give 9 / 3 + 1 = 4.
        long units = toChronoUnit(unit).between(Instant.ofEpochMilli(fromStart).atZone(zone),
                Instant.ofEpochMilli(toStart).atZone(zone));
        return (int) (units / period.getNumOfUnits() + 1);
    }

    /**
     * Start of the cache day that holds the time; Long.MAX_VALUE, which stands for no time, stays.
     */
    public static long getPACacheFileStartTime(long time) {
        // For example, 1.5 days in milliseconds (129600000) gives 86400000; floorMod also rounds
        // times before the epoch down.
        return time == Long.MAX_VALUE ? time : time - Math.floorMod(time, CACHE_DAY);
    }

    public static long getPANextCacheFileStartTime(long time) {
        return getPACacheFileStartTime(time) + CACHE_DAY;
    }

    public static long getPAPreviousCacheFileStartTime(long time) {
        return getPACacheFileStartTime(time) - CACHE_DAY;
    }

    /**
     * Starts of the cache days from the one that holds from to the one that holds to.
     */
    public static long[] calculatePAFileTimesForInterval(long from, long to) {
        long first = getPACacheFileStartTime(from);
        long last = getPACacheFileStartTime(to);
        // Empty when to falls in an earlier cache day than from.
        if (last < first) {
            return new long[0];
        }
        // For example, from day 0 at 10:00 to day 2 at 01:00 gives three starts.
        long[] result = new long[(int) ((last - first) / CACHE_DAY) + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = first + i * CACHE_DAY;
        }
        return result;
    }

    /**
     * Start of the trading session (a candle of the session period) that holds the time.
     */
    public static long getTradingSessionStart(long time, Period sessionPeriod) {
        return getCandleStartFast(sessionPeriod, time);
    }

    /**
     * Start of the trading session after the one that holds the time; Long.MAX_VALUE for the
     * infinite base period, which has no sessions.
     */
    public static long getNextTradingSessionStart(long time, Period sessionPeriod) {
        if (Period.isInfinity(sessionPeriod)) {
            return Long.MAX_VALUE;
        }
        return getNextCandleStartFast(sessionPeriod, time);
    }

    public static boolean isTheSameTradingSession(long time1, long time2) {
        return isTheSameTradingSession(time1, time2, TimeDataUtils.getDefaultSessionPeriod());
    }

    public static boolean isTheSameTradingSession(long time1, long time2, Period sessionPeriod) {
        // With the infinite base period, any two times share one session.
        return Period.isInfinity(sessionPeriod)
                || getTradingSessionStart(time1, sessionPeriod) == getTradingSessionStart(time2, sessionPeriod);
    }

    /**
     * A tick standing for a session candle: its price is the candle's price at the creation point
     * (the close when none is given), its time the last millisecond of the candle, its volume the
     * candle's.
     */
    public static TickData createFakeTickDataFromBarParameters(Instrument instrument, CreationPoint creationPoint, Period timeSession,
            long time, double open, double close, double low, double high, double volume) {
        double price;
        // A null creation point takes the close, as CLOSE and any other value do through the
        // default branch.
        if (creationPoint == null) {
            price = close;
        } else {
            switch (creationPoint) {
                case OPEN:
                    price = open;
                    break;
                case LOW:
                    price = low;
                    break;
                case HIGH:
                    price = high;
                    break;
                default:
                    price = close;
                    break;
            }
        }
        // The last millisecond of the session candle, so the tick comes after all data of that
        // session. A null or tick-based session keeps the time unchanged.
        long tickTime = timeSession == null || timeSession.isTickBasedPeriod() ? time : getNextCandleStartFast(timeSession, time) - 1;
        return new TickData(tickTime, price, price, volume, volume);
    }

    /**
     * A copy of the bar, of the type the caller takes it as; null for null.
     */
    @SuppressWarnings("unchecked")
    public static <D extends IPriceAggregationBar> D copyBar(IPriceAggregationBar bar) {
        // The bar must be an AbstractPriceAggregationData or a ClassCastException is thrown; the
        // cast to D is unchecked, so a wrong D fails where the caller stores the result.
        return bar == null ? null : (D) ((AbstractPriceAggregationData) bar).clone();
    }

    /**
     * The Renko bar that ends a cache day whose last brick is still forming: it keeps the price
     * and volume gathered since the last brick (from the tick, which may be null when there is
     * none) and runs to the end of the day.
     */
    public static RenkoData createRenkoIndicationBar(TickData tick, long cacheDayStart, boolean rising) {
        // The last millisecond of the cache day.
        long dayEnd = getPANextCacheFileStartTime(cacheDayStart) - 1;
        // Without a tick the bar spans the whole cache day with zero prices and volume.
        RenkoData bar = tick == null
                ? new RenkoData(getPACacheFileStartTime(cacheDayStart), dayEnd, 0, 0, 0, 0, 0, 0)
                : new RenkoData(tick.getTime(), dayEnd, tick.ask, tick.ask, tick.ask, tick.ask, tick.askVol, 0);
        bar.setRising(rising);
        bar.setIndicationRenko(true);
        return bar;
    }

    /**
     * Bytes of one cached bar of the data type.
     */
    public static int getBarBinaryLength(DataType dataType) throws DataCacheException {
        switch (dataType) {
            case TICK_BAR:
                return TickBarData.getLength(PA_VERSION);
            case PRICE_RANGE_AGGREGATION:
                return PriceRangeData.getLength(PA_VERSION);
            case POINT_AND_FIGURE:
                return PointAndFigureData.getLength(PA_VERSION);
            case RENKO:
                return RenkoData.getLength(PA_VERSION);
            case LINE_BREAK:
                return LineBreakData.getLength(PA_VERSION);
            case KAGI:
                return KagiData.getLength(PA_VERSION);
            default:
                throw new DataCacheException("Unsupported DataType [" + dataType + "]");
        }
    }

    public static String getCfgInstrumentFolderName(Instrument instrument) {
        return instrument.name();
    }

    /**
     * The cache file of the bars of the cache day that holds the time.
     */
    public static File getPACacheFile(String cacheDirectory, IFeedDescriptor descriptor, long time, int version) throws DataCacheException {
        File folder = new File(new File(cacheDirectory, getCfgInstrumentFolderName(descriptor.getInstrument())),
                PACacheManager.getPACacheDirectoryName());
        return new File(folder, getPACacheFilename(descriptor, time, version));
    }

    /**
     * The name of a cache file, fields joined by "_": the cache day start in seconds, the data
     * type, the side, the bar size, the source period and its time zone (or the interpolation),
     * the creation point or calculation method, the Renko type, the base period; the version is
     * the extension.
     */
    public static String getPACacheFilename(IFeedDescriptor descriptor, long time, int version) throws DataCacheException {
        StringBuilder name = new StringBuilder();
        // Ten zero-padded digits of seconds, so names sort by time; 86400000 gives "0000086400".
        // The start time must stay first because extractPACacheFileStartTime reads up to the first
        // '_'.
        name.append(String.format("%010d", getPACacheFileStartTime(time) / 1000L)).append('_')
                .append(getPAFilenameDataTypeString(descriptor.getDataType())).append('_')
                .append(descriptor.getOfferSide().name()).append('_');
        switch (descriptor.getDataType()) {
            case TICK_BAR:
                name.append(descriptor.getTickBarSize().getSize());
                break;
            case PRICE_RANGE_AGGREGATION:
                DataInterpolationDescriptor interpolation = descriptor.getDataInterpolationDescriptor();
                name.append(descriptor.getPriceRange().getPipCount()).append('_')
                        .append(getPAFilenamePeriodLength(interpolation.getInterpolateFromPeriod(descriptor.getPriceRange(), descriptor.getReversalAmount())))
                        .append('_').append(interpolation == DataInterpolationDescriptor.ALL_TICKS || interpolation == DataInterpolationDescriptor.DEFAULT
                                ? interpolation.name().replaceAll("_", "") : interpolation.getInterpolationMethod().name());
                break;
            case POINT_AND_FIGURE:
                name.append(descriptor.getPriceRange().getPipCount()).append('x').append(descriptor.getReversalAmount().getAmount())
                        .append('_').append(getPAFilenameSession(descriptor.getTimeSession())).append('_')
                        .append(descriptor.getCalculationMethod() == null ? NONE : descriptor.getCalculationMethod().name());
                break;
            case RENKO:
                name.append(descriptor.getPriceRange().getPipCount()).append('_').append(getPAFilenameSession(descriptor.getTimeSession()))
                        .append('_').append(getPAFilenameCreationPoint(descriptor.getCreationPoint())).append('_')
                        .append(descriptor.getRenkoType() == null ? NONE : descriptor.getRenkoType().name());
                break;
            case LINE_BREAK:
                name.append(descriptor.getLineBreakLookback().getNumOfLines()).append('_').append(getPAFilenameSession(descriptor.getTimeSession()))
                        .append('_').append(getPAFilenameCreationPoint(descriptor.getCreationPoint()));
                break;
            case KAGI:
                name.append(descriptor.getPriceRange().getPipCount()).append('_').append(getPAFilenameSession(descriptor.getTimeSession()))
                        .append('_').append(getPAFilenameCreationPoint(descriptor.getCreationPoint()));
                break;
            default:
                throw new DataCacheException("Unsupported DataType [" + descriptor.getDataType() + "]");
        }
        // Ends with the base period tag and the version extension, e.g. "_WEK.v5".
        name.append('_').append(Period.isInfinity(descriptor.getPeriod()) ? INFINITE_BASE_PERIOD_NAME : DEFAULT_BASE_PERIOD_NAME)
                .append(".v").append(version);
        return name.toString();
    }

    /**
     * The cache day start a cache file name begins with.
     */
    public static long extractPACacheFileStartTime(File file) {
        // The name must begin with the seconds and a '_'. Otherwise indexOf gives -1 and substring
        // throws, or parseLong throws NumberFormatException.
        return Long.parseLong(file.getName().substring(0, file.getName().indexOf('_'))) * 1000L;
    }

    public static String getPAFilenameDataTypeString(DataType dataType) throws DataCacheException {
        switch (dataType) {
            case TICK_BAR:
                return "TBA";
            case PRICE_RANGE_AGGREGATION:
                return "PRA";
            case POINT_AND_FIGURE:
                return "PNF";
            case RENKO:
                return "REN";
            case LINE_BREAK:
                return "LIB";
            case KAGI:
                return "KAG";
            default:
                throw new DataCacheException("Unsupported DataType [" + dataType + "]");
        }
    }

    public static DataType parsePAFilenameDataTypeString(String dataTypeString) throws DataCacheException {
        // The same six kinds as getPAFilenameDataTypeString; a new kind must be added in both
        // places.
        for (DataType dataType : new DataType[] {DataType.TICK_BAR, DataType.PRICE_RANGE_AGGREGATION, DataType.POINT_AND_FIGURE,
                DataType.RENKO, DataType.LINE_BREAK, DataType.KAGI}) {
            if (getPAFilenameDataTypeString(dataType).equals(dataTypeString)) {
                return dataType;
            }
        }
        throw new DataCacheException("Unknown data type [" + dataTypeString + "]");
    }

    /**
     * The source period in a file name: "TICK", or the number of units and the unit, e.g. "1Day".
     */
    public static Period parsePAFilenamePeriodLengthToPeriod(String periodLength, String timeZone) throws DataCacheException {
        if (TICK_NAME.equals(periodLength)) {
            return Period.TICK;
        }
        for (Unit unit : Unit.values()) {
            if (periodLength.endsWith(unit.name())) {
                try {
                    int numOfUnits = Integer.parseInt(periodLength.substring(0, periodLength.length() - unit.name().length()));
                    return Period.createCustomPeriod(unit, numOfUnits, JFTimeZone.valueOf(timeZone));
                } catch (IllegalArgumentException e) {
                    throw new DataCacheException("Invalid period [" + periodLength + "] [" + timeZone + "]", e);
                }
            }
        }
        throw new DataCacheException("Invalid period [" + periodLength + "]");
    }

    public static Period parsePAFilenameBasePeriod(String basePeriod) throws DataCacheException {
        if (INFINITE_BASE_PERIOD_NAME.equals(basePeriod)) {
            return IFeedDescriptor.INFINITE_BASE_PERIOD;
        }
        if (DEFAULT_BASE_PERIOD_NAME.equals(basePeriod)) {
            return IFeedDescriptor.DEFAULT_BASE_PERIOD;
        }
        throw new DataCacheException("Invalid base period [" + basePeriod + "]");
    }

    public static CreationPoint parsePAFilenameCreationPoint(String creationPoint) throws DataCacheException {
        return NONE.equals(creationPoint) ? null : parseEnum(CreationPoint.class, creationPoint);
    }

    public static CalculationMethod parsePAFilenameCalculationMethod(String calculationMethod) throws DataCacheException {
        return NONE.equals(calculationMethod) ? null : parseEnum(CalculationMethod.class, calculationMethod);
    }

    public static RenkoType parsePAFilenameRenkoType(String renkoType) throws DataCacheException {
        return NONE.equals(renkoType) ? null : parseEnum(RenkoType.class, renkoType);
    }

    public static InterpolationMethod parsePAFilenameInterpolationMethod(String interpolationMethod) throws DataCacheException {
        // No NONE here: the interpolation method is always written by name.
        return parseEnum(InterpolationMethod.class, interpolationMethod);
    }

    private static <E extends Enum<E>> E parseEnum(Class<E> type, String name) throws DataCacheException {
        try {
            // A null name throws NullPointerException, which is not wrapped.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            throw new DataCacheException("Invalid " + type.getSimpleName() + " [" + name + "]", e);
        }
    }

    private static String getPAFilenamePeriodLength(Period period) {
        // Gives "TICK" or the count and unit name, e.g. "1Day", the form
        // parsePAFilenamePeriodLengthToPeriod reads back.
        return period.isTickBasedPeriod() ? TICK_NAME : period.getNumOfUnits() + period.getUnit().name();
    }

    private static String getPAFilenameSession(Period timeSession) {
        // The zone name follows the length as a separate '_' field.
        return getPAFilenamePeriodLength(timeSession) + "_" + timeSession.getJFTimeZone().name();
    }

    private static String getPAFilenameCreationPoint(CreationPoint creationPoint) {
        return creationPoint == null ? NONE : creationPoint.name();
    }

    private static int countIntradayCandles(long interval, long fromStart, long toStart, ZoneId zone) {
        long count = 0;
        long start = fromStart;
        ZonedDateTime nextDay = Instant.ofEpochMilli(fromStart).atZone(zone).truncatedTo(ChronoUnit.DAYS).plusDays(1)
                .truncatedTo(ChronoUnit.DAYS);
        long nextDayStart = nextDay.toInstant().toEpochMilli();
        while (nextDayStart <= toStart) {
            // Each whole day adds its candles from start, rounded up so a day's short last candle
            // counts. For hourly candles from 22:00 to the next midnight, that adds 2.
            count += (nextDayStart - start + interval - 1) / interval;
            start = nextDayStart;
            nextDay = nextDay.plusDays(1).truncatedTo(ChronoUnit.DAYS);
            nextDayStart = nextDay.toInstant().toEpochMilli();
        }
        // Adds the candles of the last day up to toStart, toStart's own candle included.
        // Continuing the example, toStart 01:00 adds 2, for 4 in total.
        return (int) (count + (toStart - start) / interval + 1);
    }

    private static ChronoUnit toChronoUnit(Unit unit) {
        switch (unit) {
            case Millisecond:
                return ChronoUnit.MILLIS;
            case Second:
                return ChronoUnit.SECONDS;
            case Minute:
                return ChronoUnit.MINUTES;
            case Hour:
                return ChronoUnit.HOURS;
            case Day:
                return ChronoUnit.DAYS;
            case Week:
                return ChronoUnit.WEEKS;
            case Month:
                return ChronoUnit.MONTHS;
            default:
                // Year and any unit not listed above become YEARS.
                return ChronoUnit.YEARS;
        }
    }
}
