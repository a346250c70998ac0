package com.dalralix.charts.data.datacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.Unit;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.RenkoType;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The chart's period selection (the first commit's J*Period): built from a feed descriptor, compared
 * with its own rules per data type.
 */
class ChartPeriodTest {

    static JForexPeriod renko(int pips) {
        return new JForexPeriod(DataType.RENKO, IFeedDescriptor.DEFAULT_BASE_PERIOD, PriceRange.valueOf(pips), RenkoType.REGULAR,
                Period.ONE_MIN, CreationPoint.CLOSE);
    }

    @Test
    void aRenkoSelectionFromItsDescriptorEqualsOneBuiltFromItsFieldsAndSortsByBrickSize() {
        RenkoFeedDescriptor descriptor = new RenkoFeedDescriptor(Instrument.EURUSD, PriceRange.valueOf(10), OfferSide.BID,
                Period.ONE_MIN, CreationPoint.CLOSE, IFeedDescriptor.DEFAULT_BASE_PERIOD, RenkoType.REGULAR);
        JForexPeriod fromDescriptor = JForexPeriod.createJForexPeriod(descriptor);
        assertEquals(renko(10), fromDescriptor);
        assertEquals(renko(10).hashCode(), fromDescriptor.hashCode());
        assertNotEquals(renko(20), fromDescriptor);
        assertTrue(renko(10).compareTo(renko(20)) < 0);

        // A session of candles needs its creation point.
        descriptor.setCreationPoint(null);
        assertThrows(IllegalArgumentException.class, () -> JForexPeriod.createJForexPeriod(descriptor));
    }

    @Test
    void equalSelectionsHashAlikeAndStayFoundInASet() {
        JForexPeriod defaultType = new JForexPeriod(DataType.RENKO, IFeedDescriptor.DEFAULT_BASE_PERIOD, PriceRange.valueOf(10), null,
                Period.ONE_MIN, CreationPoint.CLOSE);
        assertEquals(renko(10).hashCode(), defaultType.hashCode());
        assertEquals(renko(10), defaultType);

        Set<JForexPeriod> periods = new HashSet<>();
        JForexPeriod lineBreak = new JForexPeriod(DataType.LINE_BREAK, IFeedDescriptor.DEFAULT_BASE_PERIOD, (LineBreakLookback) null, Period.TICK, null);
        periods.add(lineBreak);
        lineBreak.toString();
        assertTrue(periods.contains(lineBreak));
    }

    @Test
    void timePeriodsOfOneLengthInTwoTimeZonesAreEqualOnlyWithoutTheTimeZone() {
        JForexPeriod utc = new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.DAILY);
        JForexPeriod eet = new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.createCustomPeriod(Unit.Day, 1, JFTimeZone.EET));
        assertFalse(utc.equals(eet));
        assertTrue(utc.equalsWithoutTimeZone(eet));
        assertFalse(utc.equalsWithoutTimeZone(new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_HOUR)));
        assertTrue(new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_HOUR).compareTo(utc) < 0);
    }

    @Test
    void candlesOfTwoWeeksKeepTheirStartAndCandlesOfSevenMinutesRestartEachDay() {
        long jan1 = 1704067200000L; // 2024-01-01 00:00 UTC, a Monday
        long day = 24 * 3600000L;
        Period twoWeeks = Period.createCustomPeriod(Unit.Week, 2);
        long start = DataCacheUtils.getCandleStartFast(twoWeeks, jan1);
        assertEquals(start, DataCacheUtils.getCandleStartFast(twoWeeks, start + 7 * day));
        // 206 candles of 7 minutes, the last 5 minutes long, fill 1 January; 2 January's first follows.
        assertEquals(207, DataCacheUtils.getCandlesCountBetweenFast(Period.createCustomPeriod(Unit.Minute, 7), jan1, jan1 + day));
    }
}
