package com.dalralix.charts.data.datacache.customticks.candletoticks;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

/**
 * Ticks along a smooth curve through the four points of {@link FourTicksCandleToTicksConverter}:
 * the open, the nearer extreme, the other extreme and the close, sampled at even times and kept
 * between the low and the high.
 */
public class CubicSpLineCandleToTicksConverter implements ICandleToTicksConverter {
    private static final int TICKS_PER_CANDLE = 10;

    private final Instrument instrument;
    private final Period period;

    public CubicSpLineCandleToTicksConverter(Instrument instrument, OfferSide side, Period period) {
        this.instrument = instrument;
        this.period = period;
    }

    @Override
    public TickData[] splitCandle(long time, double open, double high, double low, double close, double volume) {
        long length = DataCacheUtils.getNextCandleStartFast(period, time) - 1 - time;
        boolean highFirst = high - open <= open - low;
        double[] points = {open, highFirst ? high : low, highFirst ? low : high, close};
        TickData[] ticks = new TickData[TICKS_PER_CANDLE];
        for (int i = 0; i < TICKS_PER_CANDLE; i++) {
            // position along the three segments between the four points
            double x = 3.0 * i / (TICKS_PER_CANDLE - 1);
            // The last sample has x = 3; capping the segment at 2 gives t = 1 there, which is the
            // close.
            int segment = Math.min((int) x, 2);
            // point repeats the end values as the missing neighbours of the first and last
            // segments.
            double price = catmullRom(point(points, segment - 1), points[segment], points[segment + 1], point(points, segment + 2), x - segment);
            // The curve can overshoot between points, so prices are held between low and high
            // before rounding.
            price = StratUtils.round(Math.max(low, Math.min(high, price)), instrument.getTickScale());
            ticks[i] = new TickData(time + Math.round(length * x / 3), price, price,
                    volume / TICKS_PER_CANDLE, volume / TICKS_PER_CANDLE);
        }
        return ticks;
    }

    private static double point(double[] points, int index) {
        return points[Math.max(0, Math.min(points.length - 1, index))];
    }

    private static double catmullRom(double p0, double p1, double p2, double p3, double t) {
        return 0.5 * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t + (3 * p1 - p0 - 3 * p2 + p3) * t * t * t);
    }
}
