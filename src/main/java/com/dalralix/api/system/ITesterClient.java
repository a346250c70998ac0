package com.dalralix.api.system;

import com.dalralix.api.ICurrency;
import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.system.tester.ITesterExecution;
import com.dalralix.api.system.tester.ITesterUserInterface;
import com.dalralix.api.system.tester.ITesterVisualModeParameters;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * The client of the strategy tester: logs in as the client does and runs strategies over the
 * history of the chosen instruments and interval.
 */
public interface ITesterClient extends IClient {

    /**
     * How a candle is turned into ticks when ticks are built from candles.
     */
    enum InterpolationMethod {
        /** One tick at the close price. */
        CLOSE_TICK,
        /** One tick at the open price. */
        OPEN_TICK,
        /** Ticks at the open, the nearer extreme, the other extreme and the close. */
        FOUR_TICKS,
        /** Ticks along a smooth curve through the open, the extremes and the close. */
        CUBIC_SPLINE
    }

    /**
     * Which of the stored ticks a test uses.
     */
    enum DataLoadingMethod {
        /**
         * Every stored tick of the interval, none left out.
         */
        ALL_TICKS,
        /** Only a tick whose price differs from the tick before. */
        DIFFERENT_PRICE_TICKS,
        /** The ticks where the ask or the bid turns. */
        PIVOT_TICKS,
        /** A tick once the ask or the bid has moved the constant's pips from the last tick taken. */
        TICKS_WITH_PRICE_DIFFERENCE_IN_PIPS,
        /** A tick once the constant's interval, in milliseconds, has passed since the last tick taken. */
        TICKS_WITH_TIME_INTERVAL;

        /**
         * Each constant is one object for the whole process, so a value set on it holds for every
         * test that uses that constant until it is set again.
         */
        private double priceDifferenceInPips;
        /**
         * Both values are zero until set.
         */
        private long timeIntervalBetweenTicks;

        public double getPriceDifferenceInPips() {
            return priceDifferenceInPips;
        }

        /**
         * In pips: 0.5 takes a tick once the ask or the bid has moved half a pip from the last
         * tick taken.
         */
        public void setPriceDifferenceInPips(double priceDifferenceInPips) {
            this.priceDifferenceInPips = priceDifferenceInPips;
        }

        public long getTimeIntervalBetweenTicks() {
            return timeIntervalBetweenTicks;
        }

        /**
         * In milliseconds: 1000 takes a tick once a second has passed since the last tick taken,
         * so at most one tick a second.
         */
        public void setTimeIntervalBetweenTicks(long timeIntervalBetweenTicks) {
            this.timeIntervalBetweenTicks = timeIntervalBetweenTicks;
        }
    }

    /**
     * The instruments whose ticks and candles the tests run over; the set is copied.
     */
    void setSubscribedInstruments(Set<Instrument> instruments);

    /**
     * Because the setter copies, changing the caller's set afterwards leaves this set as it was.
     */
    Set<Instrument> getSubscribedInstruments();

    /**
     * The amount, in that currency, each test starts with.
     */
    void setInitialDeposit(ICurrency currency, double deposit);

    /**
     * The interval of the tests, in UTC milliseconds, and which of its ticks they use.
     */
    void setDataInterval(DataLoadingMethod method, long from, long to);

    /**
     * The interval of the tests, in UTC milliseconds, run over ticks made by the interpolation
     * method from the candles of the period and side.
     */
    void setDataInterval(Period period, OfferSide side, InterpolationMethod interpolationMethod, long from, long to);

    /**
     * Starts a test and returns its process id at once; the listener follows its progress and is
     * told when it has finished.
     */
    long startStrategy(IStrategy strategy, LoadingProgressListener testerProgressListener);

    /**
     * Starts a test in visual mode and returns its process id at once: the user interface is
     * handed a chart panel of each instrument, with the tester indicators the parameters ask for,
     * and the execution is handed the control that pauses and continues the test.
     */
    long startStrategy(IStrategy strategy, LoadingProgressListener testerProgressListener,
            ITesterVisualModeParameters visualModeParameters, ITesterExecution testerExecution,
            ITesterUserInterface testerUserInterface);

    /**
     * Writes the HTML report of a finished test.
     *
     * @throws IllegalStateException when the test is unknown or has not finished
     */
    void createReport(long processId, File file) throws IOException, IllegalStateException;

    /**
     * The report data of a finished test.
     *
     * @throws IllegalStateException when the test is unknown or has not finished
     */
    ITesterReportData getReportData(long processId) throws IllegalStateException;
}
