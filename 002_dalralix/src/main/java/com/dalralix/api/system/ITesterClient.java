package com.dalralix.api.system;

/**
 * The client of the strategy tester.
 */
public interface ITesterClient {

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
        ALL_TICKS,
        /** Only a tick whose price differs from the tick before. */
        DIFFERENT_PRICE_TICKS,
        PIVOT_TICKS,
        TICKS_WITH_PRICE_DIFFERENCE_IN_PIPS,
        TICKS_WITH_TIME_INTERVAL;

        private double priceDifferenceInPips;
        private long timeIntervalBetweenTicks;

        public double getPriceDifferenceInPips() {
            return priceDifferenceInPips;
        }

        public void setPriceDifferenceInPips(double priceDifferenceInPips) {
            this.priceDifferenceInPips = priceDifferenceInPips;
        }

        public long getTimeIntervalBetweenTicks() {
            return timeIntervalBetweenTicks;
        }

        public void setTimeIntervalBetweenTicks(long timeIntervalBetweenTicks) {
            this.timeIntervalBetweenTicks = timeIntervalBetweenTicks;
        }
    }
}
