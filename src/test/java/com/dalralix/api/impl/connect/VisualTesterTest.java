/*
 * Runs the tester client in visual mode over a generated tick file and checks what a paused run
 * shows and does. start writes the CSV feed, points the default FeedDataProvider at it and
 * configures one static tester that every test uses, and stop restores the earlier provider. Each
 * test builds a VisualTest, whose constructor starts the strategy and gets the execution control
 * and chart panels through callbacks. The strategy calls pauseAt on each tick, and chart blocks
 * until that pause before handing out the single chart; the test then resumes or stops the run and
 * waits on its Progress.
 */
package com.dalralix.api.impl.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.IChart;
import com.dalralix.api.IEngine;
import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.Period;
import com.dalralix.api.impl.connect.TesterClientTest.Progress;
import com.dalralix.api.impl.connect.TesterClientTest.Recorder;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.api.system.tester.ITesterExecutionControl;
import com.dalralix.api.system.tester.ITesterGui;
import com.dalralix.api.system.tester.ITesterIndicatorsParameters;
import com.dalralix.charts.chartbuilder.ChartBuilder;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.wrapper.DelegatableChartWrapper;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Visual tests through the tester client over sixty EUR/USD ticks of 2 January 2024, twenty
 * seconds apart from 10:00 UTC; the charts of so short a test show five-minute bars. Each test's
 * strategy pauses the test at its fortieth tick.
 */
class VisualTesterTest {
    /**
     * Tick i is stamped T0 + i * STEP, so the sixty ticks run from T0 to T0 + 1,180,000 ms.
     */
    static final long T0 = 1704189600000L;
    static final long STEP = 20000L;
    static final int TICKS = 60;
    /**
     * Index of the pausing tick, stamped T0 + 800,000 ms; ticks 0 to 40 reach the strategy before
     * the pause, hence PAUSE_AT + 1 in the tick count check.
     */
    static final int PAUSE_AT = 40;

    @TempDir
    static Path folder;
    static ITesterClient tester;
    static FeedDataProvider previousProvider;

    @BeforeAll
    static void start() throws Exception {
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < TICKS; i++) {
            // The bid climbs 0.0001 per tick plus a sawtooth of period seven; for i = 8 it is
            // 1.1000 + 0.0003 + 0.0008 = 1.1011.
            double bid = 1.1000 + (i % 7) * 0.0003 + i * 0.0001;
            // Each line holds the time, the bid raised by 0.0002, the bid, then two ones.
            ticks.append(T0 + i * STEP).append(',').append(bid + 0.0002).append(',').append(bid).append(",1,1\n");
        }
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"), ticks);
        // Saved before the replacement so that stop can put it back after all tests.
        previousProvider = FeedDataProvider.getDefaultInstance();
        FeedDataProvider.setDefaultInstance(new FeedDataProvider(folder.toFile()));
        tester = new TesterClientImpl();
        tester.connect("http://localhost/demo", "user", "secret");
        tester.setSubscribedInstruments(Set.of(Instrument.EURUSD));
        // The window, from 65 minutes before T0 to an hour after it, covers every generated tick.
        tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, T0 - 65 * 60000L, T0 + 60 * 60000L);
    }

    @AfterAll
    static void stop() {
        FeedDataProvider.setDefaultInstance(previousProvider);
    }

    /**
     * A visual test with the equity line, whose strategy pauses it at a tick.
     */
    static class VisualTest {
        final Recorder strategy;
        final Progress progress = new Progress();
        final CountDownLatch paused = new CountDownLatch(1);
        /**
         * Both are written by callbacks handed to startStrategy; volatile makes a write from
         * another thread visible to the test thread and to pauseAt.
         */
        volatile Map<IChart, ITesterGui> chartPanels;
        volatile ITesterExecutionControl control;
        final long processId;

        VisualTest(Recorder strategy) {
            this.strategy = strategy;
            // Turns on only the equity line, which the third test then expects as the chart's
            // first indicator.
            ITesterIndicatorsParameters equityOnly = new ITesterIndicatorsParameters() {
                public boolean isEquityIndicatorEnabled() {
                    return true;
                }

                public boolean isBalanceIndicatorEnabled() {
                    return false;
                }

                public boolean isProfitLossIndicatorEnabled() {
                    return false;
                }
            };
            // The returned id is what stopStrategy takes to end this run.
            processId = tester.startStrategy(strategy, progress, () -> Map.of(Instrument.EURUSD, equityOnly),
                    control -> this.control = control, panels -> chartPanels = panels);
        }

        /**
         * Called from the strategy's onTick: pauses at the tick.
         */
        void pauseAt(ITick tick) {
            // Only one tick has this time, so the latch is counted down once; pausing before the
            // countdown means a waiter released in chart already sees the run paused.
            if (tick.getTime() == T0 + PAUSE_AT * STEP) {
                control.pauseExecution();
                paused.countDown();
            }
        }

        DDSChartsControllerFactory.Chart chart() throws InterruptedException {
            // Fails after thirty seconds if the strategy never reached the pausing tick.
            assertTrue(paused.await(30, TimeUnit.SECONDS), "paused");
            // One instrument is subscribed, so exactly one chart panel is expected.
            assertEquals(1, chartPanels.size());
            ITesterGui gui = chartPanels.values().iterator().next();
            assertNotNull(gui.getChartPanel());
            return (DDSChartsControllerFactory.Chart) chartPanels.keySet().iterator().next();
        }
    }

    static Recorder pausing(VisualTest[] test) {
        return new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                // Recording first means the pausing tick itself is counted, giving 41 ticks at the
                // pause.
                super.onTick(instrument, tick);
                test[0].pauseAt(tick);
            }
        };
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a timeout
        // fails with the given message.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    @Test
    void visualTestHandsOverTheChartOfItsInstrumentUpToItsCurrentBar() throws Exception {
        // A one-element array lets the strategy, built before the VisualTest exists, reach it once
        // test[0] is assigned.
        VisualTest[] test = new VisualTest[1];
        test[0] = new VisualTest(pausing(test));
        DDSChartsControllerFactory.Chart handedOver = test[0].chart();
        TesterConfig context = (TesterConfig) test[0].strategy.context;
        assertSame(handedOver, ((DelegatableChartWrapper) context.getChart(Instrument.EURUSD)).getDelegate());
        ChartBuilder chart = handedOver.getChartBuilder();
        // Start of the five-minute bar holding the pausing tick; the chart's last bar must be this
        // one, not a later one.
        long currentBar = DataCacheUtils.getCandleStartFast(Period.FIVE_MINS, T0 + PAUSE_AT * STEP);
        waitFor(() -> chart.getBars().length > 0 && chart.getBars()[chart.getBars().length - 1].getTime() == currentBar,
                "the last bar is the test's current bar");
        // The run is resumed and awaited before returning, since every test starts its strategy on
        // the same tester.
        test[0].control.continueExecution();
        test[0].progress.await();
    }

    @Test
    void pausedTestGetsNoTickAndEndsAfterContinue() throws Exception {
        VisualTest[] test = new VisualTest[1];
        test[0] = new VisualTest(pausing(test));
        test[0].chart();
        // Gives a run that did not stay paused time to deliver further ticks, which the count
        // below would reveal.
        Thread.sleep(300);
        assertEquals(PAUSE_AT + 1, test[0].strategy.ticks.size());
        assertTrue(test[0].control.isExecutionPaused());
        assertFalse(((TesterConfig) test[0].strategy.context).isTestFinished());
        test[0].control.continueExecution();
        test[0].progress.await();
        // After continuing, the run goes through all sixty ticks and reports all data loaded.
        assertTrue(test[0].progress.allDataLoaded);
        assertEquals(TICKS, test[0].strategy.ticks.size());
    }

    @Test
    void equityLineFollowsTheAccountAfterAFillAndStoppingThePausedTestEndsIt() throws Exception {
        VisualTest[] test = new VisualTest[1];
        test[0] = new VisualTest(new Recorder() {
            @Override
            public void onTick(Instrument instrument, ITick tick) throws JFException {
                super.onTick(instrument, tick);
                // Buys at tick five, well before the pause, so the account's equity has moved by
                // the time the chart is read.
                if (tick.getTime() == T0 + 5 * STEP) {
                    context.getEngine().submitOrder("buy", instrument, IEngine.OrderCommand.BUY, 1, 0, 0, 0, 0, 0);
                }
                test[0].pauseAt(tick);
            }
        });
        DDSChartsControllerFactory.Chart chart = test[0].chart();
        ChartBuilder builder = chart.getChartBuilder();
        IndicatorWrapper equity = DDSChartsControllerFactory.instance().getDefaultInstance()
                .getIndicators(chart.getChartBean().getId()).get(0);
        double accountEquity = test[0].strategy.context.getAccount().getEquity();
        // Fails unless the fill moved equity more than 1 away from 100000.
        assertNotEquals(100000, accountEquity, 1);
        waitFor(() -> {
            ITimedData[] bars = builder.getBars();
            // No bars yet counts as not ready; otherwise the equity value at the last bar must
            // match the account within 1e-6.
            Double value = bars.length == 0 ? null : builder.indicatorValue(equity, bars[bars.length - 1]);
            return value != null && Math.abs(value - accountEquity) < 1e-6;
        }, "the equity line's last value is the account's equity");
        // Stopping while paused ends the run early, so Progress reports it without all data
        // loaded.
        tester.stopStrategy(test[0].processId);
        test[0].progress.await();
        assertFalse(test[0].progress.allDataLoaded);
    }
}
