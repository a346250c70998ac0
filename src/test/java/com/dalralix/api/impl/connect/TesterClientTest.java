package com.dalralix.api.impl.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IEngine;
import com.dalralix.api.IIndicators;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IReportPosition;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IBarFeedListener;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedListener;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.impl.History;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.api.system.ITesterEvent;
import com.dalralix.api.system.ITesterReportData;
import com.dalralix.charts.data.datacache.FeedDataProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests through the tester client over thirty EUR/USD ticks of 2 January 2024, twenty seconds
 * apart from 10:00 UTC.
 */
class TesterClientTest {
    static final long T0 = 1704189600000L; // 2024-01-02 10:00 UTC
    /**
     * T0 falls on a whole minute, so with twenty-second steps there are three ticks per minute,
     * and ticks 0, 3, 6, ... 27 each open a minute.
     */
    static final long STEP = 20000L;
    /**
     * Thirty ticks span 580 seconds: nine whole minutes (ticks 0 to 26) and part of a tenth (ticks
     * 27 to 29).
     */
    static final int TICKS = 30;

    @TempDir
    static Path folder;
    static ITesterClient tester;
    static FeedDataProvider previousProvider;

    /**
     * Bid in pips over 1.1000 is (i % 7) * 3 + i. It rises for six steps, then drops 17 pips at
     * every seventh tick: bid(6) = 1.1024, bid(7) = 1.1007. The price therefore turns at ticks
     * 6/7, 13/14, 20/21 and 27/28.
     */
    static double bid(int i) {
        return 1.1000 + (i % 7) * 0.0003 + i * 0.0001;
    }

    /**
     * The spread is a fixed two pips, so ask prices move exactly with the bids.
     */
    static double ask(int i) {
        return bid(i) + 0.0002;
    }

    @BeforeAll
    static void start() throws Exception {
        StringBuilder ticks = new StringBuilder("time,ask,bid,askVolume,bidVolume\n");
        for (int i = 0; i < TICKS; i++) {
            ticks.append(T0 + i * STEP).append(',').append(ask(i)).append(',').append(bid(i)).append(",1,1\n");
        }
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"), ticks);
        previousProvider = FeedDataProvider.getDefaultInstance();
        FeedDataProvider.setDefaultInstance(new FeedDataProvider(folder.toFile()));
        // The default provider is replaced before the client is made. The client is shared by
        // every test, so tests that change its deposit or data interval put it back to these
        // settings.
        tester = new TesterClientImpl();
        tester.connect("http://localhost/demo", "user", "secret");
        tester.setSubscribedInstruments(Set.of(Instrument.EURUSD));
        // From 65 minutes before T0 to an hour after it, so all thirty ticks lie inside the
        // interval.
        tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, T0 - 65 * 60000L, T0 + 60 * 60000L);
    }

    @AfterAll
    static void stop() {
        // the tests after this one get the client's own feed provider again
        FeedDataProvider.setDefaultInstance(previousProvider);
    }

    /**
     * Records what the test hands the strategy; each test overrides what it needs.
     */
    static class Recorder implements IStrategy {
        /**
         * Ticks, bars and messages in the order they were handed over; the tests check that order.
         */
        final List<String> events = new ArrayList<>();
        final List<ITick> ticks = new ArrayList<>();
        IContext context;
        /**
         * Set in onStop, so tests can check it is called even when a test is stopped or fails.
         */
        boolean stopped;

        @Override
        public void onStart(IContext context) throws JFException {
            this.context = context;
        }

        @Override
        public void onTick(Instrument instrument, ITick tick) throws JFException {
            ticks.add(tick);
            events.add("tick " + tick.getTime());
        }

        @Override
        public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) throws JFException {
            events.add("bar " + period + " " + askBar.getTime() + " " + askBar.getClose() + " " + bidBar.getClose());
        }

        @Override
        public void onMessage(IMessage message) throws JFException {
            events.add("message " + message.getType());
        }

        @Override
        public void onAccount(IAccount account) throws JFException {
        }

        @Override
        public void onStop() throws JFException {
            stopped = true;
        }
    }

    /**
     * Counts down when the test has finished, and keeps whether all its data was run.
     */
    static class Progress implements LoadingProgressListener {
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * Volatile since loadingFinished may be called on a thread other than the test's.
         */
        volatile boolean allDataLoaded;

        @Override
        public void dataLoaded(long startTime, long endTime, long currentTime, String information) {
        }

        @Override
        public void loadingFinished(boolean allDataLoaded, long startTime, long endTime, long currentTime) {
            this.allDataLoaded = allDataLoaded;
            finished.countDown();
        }

        @Override
        public boolean stopJob() {
            // Never asks the tester to stop; these tests stop through stopStrategy or context.stop
            // instead.
            return false;
        }

        void await() throws InterruptedException {
            // Bounded, so a test that never finishes fails instead of hanging the whole run.
            assertTrue(finished.await(30, TimeUnit.SECONDS), "test finished");
        }
    }

    static long run(IStrategy strategy, Progress progress) throws InterruptedException {
        long processId = tester.startStrategy(strategy, progress);
        // Blocks until loadingFinished, so assertions after run see a finished test.
        progress.await();
        return processId;
    }

    @Test
    void strategyGetsTheTicksAndOneMinuteBarsOfTheFeedFileInTimeOrder() throws Exception {
        Recorder strategy = new Recorder();
        Progress progress = new Progress();
        run(strategy, progress);
        assertTrue(progress.allDataLoaded);
        assertTrue(strategy.stopped);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < TICKS; i++) {
            long time = T0 + i * STEP;
            // No bar is expected at tick 0: the minute before T0 holds no ticks.
            if (i > 0 && time % 60000L == 0) {
                // the minute before ends: its last tick is the one before
                expected.add("bar " + Period.ONE_MIN + " " + (time - 60000L) + " " + ask(i - 1) + " " + bid(i - 1));
            }
            expected.add("tick " + time);
        }
        assertEquals(expected, strategy.events);
        // Tick 7 is where the bid drops back; ask(7) = 1.1009.
        assertEquals(ask(7), strategy.ticks.get(7).getAsk(), 1e-9);
    }

    @Test
    void ordersFillAtTheTickPricesAndTheBalanceTakesTheProfit() throws Exception {
        List<IOrder> orders = new ArrayList<>();
        double[] balances = new double[2];
        Recorder strategy = new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                super.onTick(instrument, tick);
                IEngine engine = context.getEngine();
                if (tick.getTime() == T0 + 5 * STEP) {
                    orders.add(engine.submitOrder("buy", instrument, IEngine.OrderCommand.BUY, 0.1, 0, 0, 0, 0, 0));
                    // The limit at bid(11) = 1.1023 is above the bid of 1.1020 at tick 5, so it
                    // waits for the price.
                    orders.add(engine.submitOrder("limit", instrument, IEngine.OrderCommand.SELLLIMIT, 0.2, bid(11), 0, 0, 0, 0));
                } else if (tick.getTime() == T0 + 20 * STEP) {
                    engine.getOrder("buy").close(0);
                    engine.getOrder("limit").close(0);
                }
            }

            @Override
            public void onStop() throws JFException {
                balances[0] = context.getAccount().getBalance();
                balances[1] = context.getAccount().getEquity();
            }
        };
        run(strategy, new Progress());
        IOrder buy = orders.get(0);
        IOrder limit = orders.get(1);
        assertEquals(IOrder.State.CLOSED, buy.getState());
        assertEquals(ask(5), buy.getOpenPrice(), 1e-9);
        assertEquals(T0 + 5 * STEP, buy.getFillTime());
        assertEquals(T0 + 20 * STEP, buy.getCloseTime());
        // the first bid at or above the limit after it was placed
        int crossing = 6;
        // bid(6) = 1.1024 already reaches 1.1023, so crossing stays 6 and the limit fills on the
        // very next tick.
        while (bid(crossing) < bid(11)) {
            crossing++;
        }
        assertEquals(bid(crossing), limit.getOpenPrice(), 1e-9);
        assertEquals(T0 + crossing * STEP, limit.getFillTime());
        // An amount of 0.1 is 100,000 units. The buy makes 1.1038 - 1.1022 = +16 pips, or +160.
        // The sell limit makes 1.1024 - 1.1040 = -16 pips on 200,000, or -320. The balance ends at
        // 99,840.
        double profit = (bid(20) - ask(5)) * 100000 + (bid(crossing) - ask(20)) * 200000;
        assertEquals(100000 + profit, balances[0], 1e-6);
        // Both orders are closed before the stop, so equity holds no floating profit.
        assertEquals(balances[0], balances[1], 1e-6);
        // super.onTick records the tick first; the buy's submit and fill messages must come right
        // after it.
        assertEquals(List.of("message ORDER_SUBMIT_OK", "message ORDER_FILL_OK"),
                strategy.events.subList(strategy.events.indexOf("tick " + (T0 + 5 * STEP)) + 1,
                        strategy.events.indexOf("tick " + (T0 + 5 * STEP)) + 3));
    }

    @Test
    void reportHoldsTheDepositsOrdersAndEvents() throws Exception {
        Recorder strategy = new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                if (tick.getTime() == T0 + 2 * STEP) {
                    context.getEngine().submitOrder("long", instrument, IEngine.OrderCommand.BUY, 1, 0, 0, 0, 0, 0);
                } else if (tick.getTime() == T0 + 4 * STEP) {
                    context.getEngine().getOrder("long").close(0);
                }
            }
        };
        long processId = run(strategy, new Progress());
        File file = folder.resolve("report.html").toFile();
        tester.createReport(processId, file);
        String report = Files.readString(file.toPath());
        // An amount of 1 is 1,000,000 units: 1.1016 - 1.1010 = 6 pips, so the finish is
        // 100,600.00.
        double finish = 100000 + (bid(4) - ask(2)) * 1000000;
        // Root locale keeps the decimal point a '.' on any machine.
        assertTrue(report.contains("<th>Finish deposit</th><td>" + String.format(java.util.Locale.ROOT, "%.2f", finish)), report);
        assertTrue(report.contains("<th>Initial deposit</th><td>100000.00</td>"), report);
        assertTrue(report.contains("<td>long</td><td>BUY</td><td>1.0</td><td>" + ask(2) + "</td>"), report);
        assertTrue(report.contains("<td>" + bid(4) + "</td>"), report);
        assertTrue(report.contains("ORDER_CLOSED"), report);
        assertTrue(report.contains("<th>Positions</th><td>1</td>"), report);
    }

    @Test
    void reportDataOfAFinishedTestAgreesWithItsReport() throws Exception {
        Recorder strategy = new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                if (tick.getTime() == T0 + 2 * STEP) {
                    context.getEngine().submitOrder("closed", instrument, IEngine.OrderCommand.BUY, 0.3, 0, 0, 0, 0, 0);
                    // The SELL is never closed, so the data holds one open and one closed order.
                    context.getEngine().submitOrder("open", instrument, IEngine.OrderCommand.SELL, 0.1, 0, 0, 0, 0, 0);
                } else if (tick.getTime() == T0 + 4 * STEP) {
                    context.getEngine().getOrder("closed").close(0);
                }
            }
        };
        long processId = run(strategy, new Progress());
        ITesterReportData data = tester.getReportData(processId);
        File file = folder.resolve("data.html").toFile();
        tester.createReport(processId, file);
        String report = Files.readString(file.toPath());
        assertTrue(report.contains("<th>Finish deposit</th><td>" + String.format(java.util.Locale.ROOT, "%.2f", data.getFinishDeposit())
                + "</td>"), report);
        // Relies on the report listing closed orders, then open orders, then events.
        String closed = report.substring(report.indexOf("<h3>Closed orders"), report.indexOf("<h3>Open orders"));
        String open = report.substring(report.indexOf("<h3>Open orders"), report.indexOf("<h2>Events"));
        assertEquals(1, data.getClosedOrders(Instrument.EURUSD).size());
        assertEquals(1, data.getOpenOrders().size());
        for (IOrder order : List.of(data.getClosedOrders().get(0), data.getOpenOrders().get(0))) {
            String row = "<td>" + order.getLabel() + "</td><td>" + order.getOrderCommand() + "</td><td>" + order.getAmount()
                    + "</td><td>" + order.getOpenPrice() + "</td>";
            assertTrue((order.getLabel().equals("closed") ? closed : open).contains(row), report);
        }
    }

    @Test
    void testStartsFromTheDepositSetBeforeIt() throws Exception {
        try {
            tester.setInitialDeposit(JFCurrency.getInstance("EUR"), 50000);
            Recorder strategy = new Recorder();
            long processId = run(strategy, new Progress());
            assertEquals("EUR", strategy.context.getAccount().getAccountCurrency().getCurrencyCode());
            File file = folder.resolve("deposit.html").toFile();
            tester.createReport(processId, file);
            assertTrue(Files.readString(file.toPath()).contains("<th>Initial deposit</th><td>50000.00</td>"));
        } finally {
            // Later tests expect the shared client to start from USD 100,000 again.
            tester.setInitialDeposit(JFCurrency.getInstance("USD"), 100000);
        }
    }

    @Test
    void stoppedTestEndsAndForgetsItsReport() throws Exception {
        // The strategy waits on this at its third tick, so processId[0] is set before it passes it
        // to stopStrategy, even if ticks start before startStrategy returns.
        CountDownLatch started = new CountDownLatch(1);
        long[] processId = new long[1];
        Recorder strategy = new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                super.onTick(instrument, tick);
                if (ticks.size() == 3) {
                    try {
                        started.await();
                    } catch (InterruptedException e) {
                        throw new JFException(e.toString());
                    }
                    tester.stopStrategy(processId[0]);
                }
            }
        };
        Progress progress = new Progress();
        processId[0] = tester.startStrategy(strategy, progress);
        started.countDown();
        progress.await();
        // Stopped before its data ends: not all data loaded, yet onStop is still called.
        assertFalse(progress.allDataLoaded);
        assertEquals(3, strategy.ticks.size());
        assertTrue(strategy.stopped);
        // A stopped test keeps no report.
        assertThrows(IllegalStateException.class, () -> tester.createReport(processId[0], folder.resolve("stopped.html").toFile()));

        // the strategy stops its own test through its context
        Recorder stopping = new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                super.onTick(instrument, tick);
                if (ticks.size() == 3) {
                    context.stop();
                }
            }
        };
        Progress stoppingProgress = new Progress();
        run(stopping, stoppingProgress);
        assertFalse(stoppingProgress.allDataLoaded);
        assertEquals(3, stopping.ticks.size());
        assertTrue(stopping.stopped);
    }

    @Test
    void barsFeedReachesItsListenerAsEachBarCompletes() throws Exception {
        List<String> bars = new ArrayList<>();
        Recorder strategy = new Recorder() {
            @Override
            public void onStart(IContext context) throws JFException {
                super.onStart(context);
                context.subscribeToBarsFeed(Instrument.EURUSD, Period.ONE_MIN, OfferSide.ASK,
                        (IBarFeedListener) (instrument, period, side, bar) -> bars.add(bar.getTime() + " " + bar.getClose()));
            }
        };
        run(strategy, new Progress());
        List<String> expected = new ArrayList<>();
        for (int i = 1; i < TICKS; i++) {
            long time = T0 + i * STEP;
            // Same minutes as the first test; each ask bar closes at the ask of the tick before
            // the next minute.
            if (time % 60000L == 0) {
                expected.add((time - 60000L) + " " + ask(i - 1));
            }
        }
        assertEquals(expected, bars);
    }

    @Test
    void eachLoadingMethodHandsOnTheTicksItPicks() throws Exception {
        // bids over 1.1000 in pips, ticks 0 to 29 (asks two pips above):
        // 0 4 8 12 16 20 24 7 11 15 19 23 27 31 14 18 22 26 30 34 38 21 25 29 33 37 41 45 28 32
        ITesterClient.DataLoadingMethod.TICKS_WITH_PRICE_DIFFERENCE_IN_PIPS.setPriceDifferenceInPips(15);
        // One minute apart gives every third tick, the first tick of each minute.
        ITesterClient.DataLoadingMethod.TICKS_WITH_TIME_INTERVAL.setTimeIntervalBetweenTicks(60000L);
        Map<ITesterClient.DataLoadingMethod, List<Integer>> expected = Map.of(
                ITesterClient.DataLoadingMethod.PIVOT_TICKS, List.of(0, 6, 7, 13, 14, 20, 21, 27, 28, 29),
                ITesterClient.DataLoadingMethod.TICKS_WITH_PRICE_DIFFERENCE_IN_PIPS, List.of(0, 4, 13, 14, 18, 27, 28),
                ITesterClient.DataLoadingMethod.TICKS_WITH_TIME_INTERVAL, List.of(0, 3, 6, 9, 12, 15, 18, 21, 24, 27));
        try {
            // Map.of has no fixed order; each method runs as its own test, so the order does not
            // matter.
            for (ITesterClient.DataLoadingMethod method : expected.keySet()) {
                tester.setDataInterval(method, T0 - 65 * 60000L, T0 + 60 * 60000L);
                Recorder strategy = new Recorder();
                Progress progress = new Progress();
                run(strategy, progress);
                assertTrue(progress.allDataLoaded, method.toString());
                assertEquals(expected.get(method), strategy.ticks.stream().map(tick -> (int) ((tick.getTime() - T0) / STEP)).toList(),
                        method.toString());
            }
        } finally {
            tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, T0 - 65 * 60000L, T0 + 60 * 60000L);
        }
    }

    @Test
    void interpolationMakesTheTicksFromTheCandlesOfItsPeriodAndSide() throws Exception {
        Recorder strategy = new Recorder();
        tester.setDataInterval(Period.FIVE_MINS, OfferSide.ASK, ITesterClient.InterpolationMethod.FOUR_TICKS,
                T0 - 65 * 60000L, T0 + 5 * 60000L - 1);
        try {
            run(strategy, new Progress());
        } finally {
            tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, T0 - 65 * 60000L, T0 + 60 * 60000L);
        }
        // the ask candle of ticks 0 to 14: open 1.1002, low 1.1002, high 1.1033, close 1.1016; the
        // low is nearer the open, so it comes first; the four ticks a third of the candle apart
        long[] times = {T0, T0 + 99999, T0 + 199998, T0 + 299997};
        double[] prices = {1.1002, 1.1002, 1.1033, 1.1016};
        assertEquals(4, strategy.ticks.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(times[i], strategy.ticks.get(i).getTime());
            assertEquals(prices[i], strategy.ticks.get(i).getAsk(), 1e-9);
            // Ask and bid are equal, since they come from the ask candle alone.
            assertEquals(prices[i], strategy.ticks.get(i).getBid(), 1e-9);
        }
    }

    @Test
    void errorsTheTesterChecks() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Recorder waiting = new Recorder() {
            @Override
            public void onStart(IContext context) throws JFException {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new JFException(e.toString());
                }
            }
        };
        Progress progress = new Progress();
        long waitingId = tester.startStrategy(waiting, progress);
        // Only one test runs at a time; the first is still held in onStart.
        assertThrows(IllegalStateException.class, () -> tester.startStrategy(waiting, new Progress()));
        // No report data exists while a test runs.
        assertThrows(IllegalStateException.class, () -> tester.getReportData(waitingId));
        release.countDown();
        progress.await();

        // For an unknown id, createReport and getReportData throw, but stopStrategy does not.
        assertThrows(IllegalStateException.class, () -> tester.createReport(12345, folder.resolve("none.html").toFile()));
        assertThrows(IllegalStateException.class, () -> tester.getReportData(12345));
        tester.stopStrategy(12345);

        Recorder throwing = new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                super.onTick(instrument, tick);
                throw new JFException("strategy failed");
            }
        };
        Progress throwingProgress = new Progress();
        long throwingId = run(throwing, throwingProgress);
        // The exception at the first tick ends the test after one tick, and onStop is still
        // called.
        assertEquals(1, throwing.ticks.size());
        assertFalse(throwingProgress.allDataLoaded);
        assertTrue(throwing.stopped);
        // a failed test is not canceled by the user: its one event is the exception, at its time
        ITesterReportData throwingReport = tester.getReportData(throwingId);
        assertEquals(1, throwingReport.getEvents().size());
        assertEquals(ITesterEvent.EventType.EXCEPTION, throwingReport.getEvents().get(0).getType());
        // The event carries the time of the tick that failed.
        assertEquals(T0, throwingReport.getEvents().get(0).getTime());
        assertTrue(throwingReport.getEvents().get(0).getText().contains("strategy failed"));

        // A test starting in a weekend with no tick in the week before it can not load its
        // candles: it ends before the strategy starts, instead of never ending.
        long saturday = 1706954400000L; // 2024-02-03 10:00 UTC
        tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, saturday, saturday + 60 * 60000L);
        Recorder notStarted = new Recorder();
        Progress failedProgress = new Progress();
        long failedId;
        try {
            failedId = run(notStarted, failedProgress);
        } finally {
            tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, T0 - 65 * 60000L, T0 + 60 * 60000L);
        }
        assertFalse(failedProgress.allDataLoaded);
        // onStart was never called.
        assertNull(notStarted.context);
        assertEquals(ITesterEvent.EventType.EXCEPTION, tester.getReportData(failedId).getEvents().get(0).getType());
    }

    @Test
    void tickBarFeedOfTheTypedFormTakesTheDefaultBasePeriod() throws Exception {
        List<String> bars = new ArrayList<>();
        run(new Recorder() {
            @Override
            public void onStart(IContext context) throws JFException {
                super.onStart(context);
                context.subscribeToTickBarFeed(Instrument.EURUSD, OfferSide.BID, TickBarSize.valueOf(10),
                        (instrument, side, size, bar) -> bars.add(bar.getTime() + " " + bar.getClose()));
            }
        }, new Progress());
        // ticks 0 to 9 and 10 to 19 make the two bars completed before the last tick
        assertEquals(List.of(T0 + " " + bid(9), (T0 + 10 * STEP) + " " + bid(19)), bars.subList(0, Math.min(2, bars.size())));
    }

    @Test
    void kagiFeedReachesItsListenerAfterTheTickThatTurnsIt() throws Exception {
        // Kagi with a 5-pip turn, built from bid ticks.
        KagiFeedDescriptor kagi = new KagiFeedDescriptor(Instrument.EURUSD, OfferSide.BID, PriceRange.valueOf(5), Period.TICK, null,
                IFeedDescriptor.DEFAULT_BASE_PERIOD);
        List<IKagi> lines = new ArrayList<>();
        Recorder strategy = new Recorder() {
            @Override
            public void onStart(IContext context) throws JFException {
                super.onStart(context);
                context.subscribeToFeed(kagi, (ITailoredFeedListener<IKagi>) (descriptor, line) -> {
                    lines.add(line);
                    events.add("kagi " + line.getTime());
                });
            }
        };
        run(strategy, new Progress());
        // the same lines as the history builds them from the feed file
        List<IKagi> expected = new ArrayList<>();
        Progress read = new Progress();
        // Over the same span as the test's ticks, 0 to 29.
        new History(FeedDataProvider.getDefaultInstance()).readFeedData(kagi, T0, T0 + (TICKS - 1) * STEP,
                (descriptor, line) -> expected.add(line), read);
        read.await();
        assertTrue(lines.size() >= 2, "lines " + lines);
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(expected.get(i).getTime(), lines.get(i).getTime());
            assertEquals(expected.get(i).getOpen(), lines.get(i).getOpen(), 1e-9);
            assertEquals(expected.get(i).getClose(), lines.get(i).getClose(), 1e-9);
            String before = strategy.events.get(strategy.events.indexOf("kagi " + lines.get(i).getTime()) - 1);
            // Each line is handed over on a tick later than the line's end.
            assertTrue(before.startsWith("tick ") && Long.parseLong(before.substring(5)) > lines.get(i).getEndTime(), before);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void priceAggregationFeedsOfATestStartingAfterTheFilesFirstTickGoOnWithTheHistorysBars() throws Exception {
        // a Renko brick and a tick bar are in progress at the test's start
        List<ITailoredFeedDescriptor<IPriceAggregationBar>> feeds = List.of(
                (ITailoredFeedDescriptor) new RenkoFeedDescriptor(Instrument.EURUSD, PriceRange.valueOf(1), OfferSide.BID),
                (ITailoredFeedDescriptor) new TickBarFeedDescriptor(Instrument.EURUSD, TickBarSize.valueOf(3), OfferSide.BID));
        // Halfway between tick 15 (T0 + 300 s) and tick 16 (T0 + 320 s), so a bar in progress
        // already holds ticks from before the start.
        long start = T0 + 5 * 60000L + STEP / 2;
        List<List<IPriceAggregationBar>> bars = List.of(new ArrayList<>(), new ArrayList<>());
        tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, start, T0 + 60 * 60000L);
        try {
            run(new Recorder() {
                @Override
                public void onStart(IContext context) throws JFException {
                    for (int i = 0; i < feeds.size(); i++) {
                        List<IPriceAggregationBar> list = bars.get(i);
                        context.subscribeToFeed(feeds.get(i), (ITailoredFeedListener<IPriceAggregationBar>) (descriptor, bar) -> list.add(bar));
                    }
                }
            }, new Progress());
        } finally {
            tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, T0 - 65 * 60000L, T0 + 60 * 60000L);
        }
        for (int feed = 0; feed < feeds.size(); feed++) {
            // the bars of the whole file that end after the test's start, as the history builds them
            List<IPriceAggregationBar> expected = new ArrayList<>();
            Progress read = new Progress();
            new History(FeedDataProvider.getDefaultInstance()).readFeedData(feeds.get(feed), T0, T0 + TICKS * STEP, (descriptor, bar) -> {
                // The bar in progress at the start ends after it, so it is among the bars
                // expected.
                if (bar.getEndTime() >= start) {
                    expected.add(bar);
                }
            }, read);
            read.await();
            List<IPriceAggregationBar> got = bars.get(feed);
            assertTrue(got.size() >= 4, "bars " + got);
            for (int i = 0; i < got.size(); i++) {
                assertEquals(expected.get(i).getOpen(), got.get(i).getOpen(), 1e-9);
                assertEquals(expected.get(i).getHigh(), got.get(i).getHigh(), 1e-9);
                assertEquals(expected.get(i).getLow(), got.get(i).getLow(), 1e-9);
                assertEquals(expected.get(i).getClose(), got.get(i).getClose(), 1e-9);
            }
        }
        // A Renko brick rises exactly when its close is above its open.
        assertEquals(((IRenkoBar) bars.get(0).get(0)).isRising(), bars.get(0).get(0).getClose() > bars.get(0).get(0).getOpen());
    }

    @Test
    void historyAndIndicatorsOfATestStopAtTheTestsTime() throws Exception {
        List<double[]> bars = new ArrayList<>();
        List<double[]> forming = new ArrayList<>();
        Recorder strategy = new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                IBar bar = context.getHistory().getBar(instrument, Period.ONE_MIN, OfferSide.BID, 0);
                forming.add(new double[] {tick.getTime(), bar.getTime(), bar.getHigh(), bar.getClose()});
            }

            @Override
            public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) throws JFException {
                // Leaves out the bar at T0: the SMA of 2 would need the minute before T0, which
                // holds no ticks.
                if (Period.ONE_MIN.equals(period) && bidBar.getTime() >= T0 + 60000L) {
                    IBar last = context.getHistory().getBar(instrument, period, OfferSide.BID, 1);
                    Object[] sma = context.getIndicators().calculateIndicator(instrument, period, new OfferSide[] {OfferSide.BID},
                            "SMA", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.CLOSE}, new Object[] {2}, 1);
                    bars.add(new double[] {bidBar.getTime(), last.getTime(), last.getClose(), (Double) sma[0]});
                }
            }
        };
        run(strategy, new Progress());
        // in onBar, the bar just handed over is the last completed one
        assertEquals(8, bars.size());
        for (double[] values : bars) {
            long barTime = (long) values[0];
            // For a bar at T0 + 60000 this gives 120000 / 20000 - 1 = tick 5, the last of ticks 3
            // to 5.
            int lastTick = (int) ((barTime + 60000L - T0) / STEP) - 1;
            assertEquals(barTime, (long) values[1]);
            assertEquals(bid(lastTick), values[2], 1e-9);
            // lastTick - 3 is the last tick of the minute before.
            assertEquals((bid(lastTick) + bid(lastTick - 3)) / 2, values[3], 1e-9);
        }
        // in onTick, the bar forming holds the ticks of its minute up to that tick
        assertEquals(TICKS, forming.size());
        for (int i = 0; i < TICKS; i++) {
            // The first tick of i's minute, e.g. i = 8 gives 6.
            int first = i - i % 3;
            // 0 works as a start, since every bid is above 1.
            double high = 0;
            for (int k = first; k <= i; k++) {
                high = Math.max(high, bid(k));
            }
            assertEquals(T0 + first * STEP, (long) forming.get(i)[1]);
            assertEquals(high, forming.get(i)[2], 1e-9);
            assertEquals(bid(i), forming.get(i)[3], 1e-9);
        }
    }

    @Test
    void reportServiceGivesTheOpenAndClosedPositionsOfTheTest() throws Exception {
        List<IReportPosition> open = new ArrayList<>();
        List<IReportPosition> closed = new ArrayList<>();
        Recorder strategy = new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                if (tick.getTime() == T0 + 3 * STEP) {
                    context.getEngine().submitOrder("kept", instrument, IEngine.OrderCommand.SELL, 0.5, 0, 0, 0, 0, 0);
                    context.getEngine().submitOrder("closed", instrument, IEngine.OrderCommand.BUY, 0.2, 0, 0, 0, 0, 0);
                } else if (tick.getTime() == T0 + 6 * STEP) {
                    context.getEngine().getOrder("closed").close(0);
                }
            }

            @Override
            public void onStop() throws JFException {
                open.addAll(context.getReportService().getOpenPositions());
                closed.addAll(context.getReportService().getClosedPositions(T0, T0));
            }
        };
        run(strategy, new Progress());
        assertEquals(1, open.size());
        IReportPosition kept = open.get(0);
        assertFalse(kept.isLong());
        // 0.5 is 500,000 units.
        assertEquals(500000, kept.getAmount(), 1e-9);
        assertEquals(bid(3), kept.getOpenPrice(), 1e-9);
        // A short position is valued at the ask, here the last tick's ask of 1.1034.
        assertEquals(ask(TICKS - 1), kept.getCurrentPrice(), 1e-9);
        // 1.1012 - 1.1034 = -22 pips on 500,000, which is -1,100.00, rounded to cents.
        assertEquals(Math.round((bid(3) - ask(TICKS - 1)) * 500000 * 100) / 100.0, kept.getProfitLoss().getAmount(), 1e-6);
        assertEquals(1, closed.size());
        assertEquals(ask(3), closed.get(0).getOpenPrice(), 1e-9);
        assertEquals(bid(6), closed.get(0).getClosePrice(), 1e-9);
        assertEquals(T0 + 6 * STEP, closed.get(0).getCloseTime());
        // 1.1024 - 1.1014 = +10 pips on 200,000, which is +200.00.
        assertEquals(Math.round((bid(6) - ask(3)) * 200000 * 100) / 100.0, closed.get(0).getProfitLoss().getAmount(), 1e-6);
    }
}
