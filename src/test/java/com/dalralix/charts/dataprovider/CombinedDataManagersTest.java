/*
 * Writes 60 one-minute EURUSD ticks to a shared temporary feed folder once per class and drives
 * each kind of combined manager over them: one-minute candles with an SMA, one-second tick
 * candles, three-tick bars, Renko bricks and line-break lines. Each manager is activated and then
 * polled through await until its data sequence is loaded. The bars are checked against the tick
 * prices, which rise 1 pip a minute, so every expected value follows from the minute index. The
 * live tests start at Long.MAX_VALUE, wait for replayed quotes to move the bar in progress, and
 * deactivate their manager in a finally block.
 */
package com.dalralix.charts.dataprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.RenkoType;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.change.CacheChangeTracker;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedCandlesSequence;
import com.dalralix.charts.dataprovider.datasequence.CombinedLineBreakSequence;
import com.dalralix.charts.dataprovider.datasequence.CombinedRenkoSequence;
import com.dalralix.charts.dataprovider.datasequence.CombinedTickBarSequence;
import com.dalralix.charts.dataprovider.datasequence.CombinedTicksSequence;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart's combined managers over the feed files, as the chart example joins them: 60 bid
 * ticks of 2 January 2024, one a minute, each 1 pip above the one before.
 */
public class CombinedDataManagersTest {
    public static final long T10 = 1704189600000L; // 2024-01-02 10:00 UTC
    public static final long MINUTE = 60000L;

    @TempDir
    static Path folder;
    /**
     * One provider for every test that does not need its own feed file.
     */
    static FeedDataProvider provider;

    @BeforeAll
    static void start() throws Exception {
        provider = feed(folder);
    }

    /**
     * The feed provider of the ticks in the folder, which replays them as live quotes every 100 ms.
     */
    public static FeedDataProvider feed(Path folder) throws Exception {
        // Set before the provider is built, and cleared in stop() so the interval does not stay in
        // force for later test classes.
        System.setProperty("dalralix.feed.interval", "100");
        StringBuilder ticks = new StringBuilder();
        // Tick i lies at 10:00 plus i minutes with a bid of 1.1 + i pips; for example, tick 30 is
        // at 10:30 with bid 1.1030.
        for (int i = 0; i < 60; i++) {
            ticks.append(T10 + i * MINUTE).append(',').append(bid(i) + 0.0002).append(',').append(bid(i)).append(",1,1\n");
        }
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"), ticks);
        return new FeedDataProvider(folder.toFile());
    }

    @AfterAll
    static void stop() throws InterruptedException {
        System.clearProperty("dalralix.feed.interval");
        // A bar the quotes completed just before a manager stopped may still be loading into the
        // cache folder, which is removed next.
        Thread.sleep(1000);
    }

    static double bid(int i) {
        return 1.1 + i * 0.0001;
    }

    /**
     * Every descriptor is for EURUSD bid prices without a filter. Callers add what their data type
     * needs, such as a tick bar size or a price range.
     */
    public static TimedDataDescriptor descriptor(DataType dataType, Period period) {
        TimedDataDescriptor descriptor = new TimedDataDescriptor();
        descriptor.setDataType(dataType);
        descriptor.setInstrument(Instrument.EURUSD);
        descriptor.setOfferSide(OfferSide.BID);
        descriptor.setPeriod(period);
        descriptor.setFilter(Filter.NO_FILTER);
        return descriptor;
    }

    /**
     * The id given here is the key the tests pass to getFormulaValue to read this indicator's
     * values.
     */
    public static IndicatorWrapper sma(int id, int timePeriod) {
        return new IndicatorWrapper(id, IndicatorsProvider.getInstance().getIndicatorHolder("SMA", null,
                NotificationUtilsProvider.getNotificationUtils(), null), timePeriod);
    }

    /**
     * The sequence once the buffered provider has loaded it; the first calls start the load.
     */
    public static <S> S await(Supplier<S> sequence, java.util.function.Predicate<S> ready) throws InterruptedException {
        // Polls the supplier every 50 ms for up to 10 seconds and fails with "not loaded in time"
        // if the result never satisfies the predicate. Each call asks the manager again, since the
        // first calls only start the load.
        long end = System.currentTimeMillis() + 10000;
        S result = sequence.get();
        while (!ready.test(result) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            result = sequence.get();
        }
        assertTrue(ready.test(result), "not loaded in time");
        return result;
    }

    @Test
    void candlesAroundATimeCarryTheSmaOfTheirCloses() throws Exception {
        long time = T10 + 30 * MINUTE;
        CombinedCandlesManager manager = new CombinedCandlesManager(descriptor(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_MIN),
                100, time, provider, new CacheChangeTracker());
        manager.addIndicator(sma(1, 5));
        manager.setActive(true);
        // Asks for ten candles up to 10:30; the predicate only waits until some have arrived, and
        // the checks below cover the rest.
        CombinedCandlesSequence sequence = await(() -> manager.getDataSequence(10, time, 0, true, false),
                s -> !s.getTimedDataSequence().isEmpty());
        CandleData[] candles = sequence.getTimedDataSequence().getData();
        int extraBefore = sequence.getTimedDataSequence().getExtraBefore();
        // The sequence may carry extra candles on either side. The last candle before the trailing
        // extras must be the one at the requested time.
        assertEquals(time, candles[candles.length - 1 - sequence.getTimedDataSequence().getExtraAfter()].getTime());
        assertTrue(candles.length - extraBefore >= 10, "10 candles up to the time");
        for (CandleData candle : candles) {
            // Minute index of the candle; 10:07 gives 7. Each candle holds one tick, so its close
            // is that tick's bid.
            int i = (int) ((candle.getTime() - T10) / MINUTE);
            assertEquals(bid(i), candle.getClose(), 1e-9);
            Object sma = sequence.getIndicatorDataSequence().getFormulaValue(1, 0, candle.getTime());
            // From minute 4 on, five closes exist. Since they rise a pip each, their mean is the
            // middle one: at minute 6, the mean of 1.1002 to 1.1006 is 1.1004, which is bid(4).
            if (i >= 4) {
                assertEquals(bid(i - 2), (Double) sma, 1e-9, "SMA(5) of the candle at minute " + i);
            }
        }
    }

    /**
     * The tick chart fills the seconds between its last second and a live tick with flat ones,
     * so its feed file runs up to now: 60 ticks one a second.
     */
    @Test
    void ticksUpToNowCarryTheSmaOfTheirBidsPerSecond(@TempDir Path recent) throws Exception {
        // Rounded down to the start of the current second, so the tick times below fall on whole
        // seconds.
        long now = DataCacheUtils.getCandleStartFast(Period.ONE_SEC, System.currentTimeMillis());
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            // Tick i lies 60 - i seconds before now, so the last tick, 59, is one second before
            // now. The interval property set in start() still applies to this test's own provider.
            ticks.append(now - (60 - i) * 1000L).append(',').append(bid(i) + 0.0002).append(',').append(bid(i)).append(",1,1\n");
        }
        Files.writeString(Files.createDirectories(recent.resolve("feed")).resolve("EURUSD.csv"), ticks);
        // Twenty seconds before now is tick 40.
        long time = now - 20000;
        CombinedTicksManager manager = new CombinedTicksManager(descriptor(DataType.TICKS, Period.TICK), 100, time,
                new FeedDataProvider(recent.toFile()), new CacheChangeTracker());
        manager.addIndicator(sma(3, 5));
        manager.setActive(true);
        try {
            CombinedTicksSequence sequence = await(() -> manager.getDataSequence(10, time, 0, true, false),
                    s -> s.getTimedDataSequence().getOneSecCandlesBid().length >= 10);
            CandleData[] seconds = sequence.getTimedDataSequence().getOneSecCandlesBid();
            int last = seconds.length - 1 - sequence.getTimedDataSequence().getOneSecExtraAfter();
            assertEquals(time, seconds[last].getTime());
            for (int k = sequence.getTimedDataSequence().getOneSecExtraBefore(); k <= last; k++) {
                // Recovers the tick index from the second's time: the second at now minus 20 s
                // gives 60 - 20 = 40.
                int i = 60 - (int) ((now - seconds[k].getTime()) / 1000);
                assertEquals(bid(i), seconds[k].getClose(), 1e-9);
                if (i >= 4) {
                    Object sma = sequence.getIndicatorDataSequence().getFormulaValue(3, 0, seconds[k].getTime());
                    assertEquals(bid(i - 2), (Double) sma, 1e-9, "SMA(5) of the second " + i);
                }
            }
        } finally {
            // Stops the manager's live updates even if an assertion fails.
            manager.setActive(false);
        }
    }

    @Test
    void tickBarsOfThreeTicksBeforeATime() throws Exception {
        TimedDataDescriptor descriptor = descriptor(DataType.TICK_BAR, IFeedDescriptor.DEFAULT_BASE_PERIOD);
        descriptor.setTickBarSize(TickBarSize.valueOf(3));
        long time = T10 + 40 * MINUTE;
        CombinedTickBarManager manager = new CombinedTickBarManager(descriptor, 100, time, provider, new CacheChangeTracker());
        manager.setActive(true);
        CombinedTickBarSequence sequence = await(() -> manager.getDataSequence(5, time, 0, false, false),
                s -> s.getTimedDataSequence().size() >= 5);
        TickBarData[] bars = sequence.getTimedDataSequence().getData();
        for (TickBarData bar : bars) {
            // Minute index of the bar's first tick. With three ticks a bar, the bars start at
            // ticks 0, 3, 6 and so on, opening at the first tick's bid and closing at the third's.
            int first = (int) ((bar.getTime() - T10) / MINUTE);
            assertEquals(0, first % 3, "a bar starts at every third tick");
            assertEquals(bid(first), bar.getOpen(), 1e-9);
            assertEquals(bid(first + 2), bar.getClose(), 1e-9);
        }
        // The last bar starts at tick 39 and holds ticks 39 to 41, so it is the bar that contains
        // 10:40 itself.
        assertEquals(T10 + 39 * MINUTE, bars[bars.length - 1].getTime());
    }

    @Test
    void liveQuotesMoveTheLastCandleAndItsSma() throws Exception {
        // Long.MAX_VALUE as the time starts the manager at its newest data.
        CombinedCandlesManager manager = new CombinedCandlesManager(descriptor(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_MIN),
                100, Long.MAX_VALUE, provider, new CacheChangeTracker());
        manager.addIndicator(sma(2, 5));
        manager.setActive(true);
        try {
            // Asks for the 20 bars up to the manager's last data time, or up to Long.MAX_VALUE
            // while it has none.
            Supplier<CombinedCandlesSequence> latest = () -> manager.getDataSequence(20,
                    manager.getLastDataTime() == null ? Long.MAX_VALUE : manager.getLastDataTime(), 0, true, false);
            long minute = DataCacheUtils.getCandleStartFast(Period.ONE_MIN, System.currentTimeMillis());
            // First waits for at least five candles and for the last one to reach the current
            // minute, the candle the live quotes feed.
            double firstClose = await(latest, s -> s.getTimedDataSequence().size() >= 5
                    && s.getTimedDataSequence().getLastData().getTime() >= minute).getTimedDataSequence().getLastData().getClose();
            // The next quotes change the close of the candle in progress, which the sequence shows
            // without a new load.
            CombinedCandlesSequence sequence = await(latest, s -> {
                CandleData last = s.getTimedDataSequence().getLastData();
                // The close must both have moved and equal the provider's latest bid, so the
                // sequence shows the newest quote.
                return last.getClose() != firstClose && last.getClose() == provider.getLastTick(Instrument.EURUSD).getBid();
            });
            CandleData[] candles = sequence.getTimedDataSequence().getData();
            CandleData last = candles[candles.length - 1];
            assertEquals(manager.getInProgressData().getTime(), last.getTime());
            double sum = 0;
            // The SMA of the live candle is the mean of the last five closes, the live one
            // included.
            for (int i = candles.length - 5; i < candles.length; i++) {
                sum += candles[i].getClose();
            }
            Object sma = sequence.getIndicatorDataSequence().getFormulaValue(2, 0, last.getTime());
            assertEquals(sum / 5, (Double) sma, 1e-9, "the SMA of the live candle");
        } finally {
            manager.setActive(false);
        }
    }

    /**
     * The quotes climb a pip at a time from 1.1000, the first price of the week, so most of them
     * only move the close of the 10-pip brick forming, which the generator keeps up to date.
     */
    @Test
    void liveQuotesMoveTheLastRenkoBrick() throws Exception {
        TimedDataDescriptor descriptor = descriptor(DataType.RENKO, IFeedDescriptor.DEFAULT_BASE_PERIOD);
        // A price range of 10 gives bricks of 10 pips.
        descriptor.setPriceRange(PriceRange.valueOf(10));
        descriptor.setTimeSession(Period.TICK);
        descriptor.setRenkoType(RenkoType.REGULAR);
        CombinedRenkoManager manager = new CombinedRenkoManager(descriptor, 100, Long.MAX_VALUE, provider, new CacheChangeTracker());
        manager.setActive(true);
        try {
            Supplier<CombinedRenkoSequence> latest = () -> manager.getDataSequence(20,
                    manager.getLastDataTime() == null ? Long.MAX_VALUE : manager.getLastDataTime(), 0, false, false);
            double firstClose = await(latest, s -> !s.getTimedDataSequence().isEmpty()).getTimedDataSequence().getLastData().getClose();
            RenkoData last = await(latest, s -> {
                RenkoData brick = s.getTimedDataSequence().getLastData();
                // Waits for a brick still forming whose close has moved to the latest bid.
                return !brick.isFinishedFromTheEnd() && brick.getClose() != firstClose
                        && brick.getClose() == provider.getLastTick(Instrument.EURUSD).getBid();
            }).getTimedDataSequence().getLastData();
            assertEquals(manager.getInProgressData().getTime(), last.getTime());
            // The open in pips must be a multiple of 10: 1.1010 gives 11010, whose remainder is 0.
            assertEquals(0, Math.round(last.getOpen() * 10000) % 10, "the brick forming starts on the bricks' grid: " + last);
            // a reload takes the brick in progress again
            manager.reloadDataFrom(last.getTime());
            assertEquals(manager.getInProgressData().getTime(),
                    await(latest, s -> !s.getTimedDataSequence().isEmpty()).getTimedDataSequence().getLastData().getTime());
        } finally {
            manager.setActive(false);
        }
    }

    /**
     * A reload, as a change of the cached data asks for, takes the line in progress again from
     * the generator.
     */
    @Test
    void aReloadedLineBreakChartEndsWithTheLineInProgress() throws Exception {
        TimedDataDescriptor descriptor = descriptor(DataType.LINE_BREAK, IFeedDescriptor.DEFAULT_BASE_PERIOD);
        descriptor.setTimeSession(Period.TICK);
        descriptor.setLineBreakLookback(LineBreakLookback.THREE_LINES);
        CombinedLineBreakManager manager = new CombinedLineBreakManager(descriptor, 100, Long.MAX_VALUE, provider, new CacheChangeTracker());
        manager.setActive(true);
        try {
            Supplier<CombinedLineBreakSequence> latest = () -> manager.getDataSequence(20,
                    manager.getLastDataTime() == null ? Long.MAX_VALUE : manager.getLastDataTime(), 0, false, false);
            LineBreakData last = await(latest, s -> !s.getTimedDataSequence().isEmpty()).getTimedDataSequence().getLastData();
            // Reloads from the last line's time, as a change of the cached data would.
            manager.reloadDataFrom(last.getTime());
            last = await(latest, s -> !s.getTimedDataSequence().isEmpty()).getTimedDataSequence().getLastData();
            assertEquals(manager.getInProgressData().getTime(), last.getTime());
        } finally {
            manager.setActive(false);
        }
    }
}
