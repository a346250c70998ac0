package com.dalralix.charts.data.datacache.shift;

import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Splits the candles of a shifted period into the basic-period candles that lie wholly inside
 * them and the intraperiod candles of the rest.
 */
public final class LoadCandlesWithShiftUtils {

    /**
     * Orders intervals by start alone, so two intervals with the same from compare equal whatever
     * their period.
     */
    public static final Comparator<ShiftIntervalBean> beanComparator = Comparator.comparingLong(ShiftIntervalBean::getFrom);

    private LoadCandlesWithShiftUtils() {
    }

    /**
     * The intervals of large candles (from the first one on) that lie wholly inside a desired
     * candle, and of small candles for the rest of each desired candle, over the desired candles
     * from the one holding from to the one holding to, in time order.
     */
    public static List<ShiftIntervalBean> getCandleIntervals(Period desiredPeriod, long from, long to,
            long timeOfFirstCandleSmall, long timeOfFirstCandleLarge) {
        Period smallPeriod = TimeDataUtils.getSmallPeriod(desiredPeriod);
        Period largePeriod = Period.getBasicPeriodForCustom(desiredPeriod);
        List<ShiftIntervalBean> beans = new ArrayList<>();
        for (long start = DataCacheUtils.getCandleStartFast(desiredPeriod, from); start <= to;
                start = DataCacheUtils.getNextCandleStartFast(desiredPeriod, start)) {
            // end is the start of the next desired candle, so it lies outside this one.
            long end = DataCacheUtils.getNextCandleStartFast(desiredPeriod, start);
            long cursor = start;
            // Starting from start - 1 makes the first large candle the one beginning at start when
            // start is on a large boundary, and otherwise the first one beginning after start.
            for (long large = DataCacheUtils.getNextCandleStartFast(largePeriod, start - 1); large < end;
                    large = DataCacheUtils.getNextCandleStartFast(largePeriod, large)) {
                // A large candle that would run past the desired candle's end, or that starts
                // before the first large candle available, is left out. Small candles cover its
                // time instead.
                if (isInside(largePeriod, large, end) && large >= timeOfFirstCandleLarge) {
                    if (cursor < large) {
                        // Fills the gap before the large candle. to is the start of the last small
                        // candle before it, since both ends of an interval are candle starts and
                        // both are included.
                        beans.add(new ShiftIntervalBean(smallPeriod, cursor, DataCacheUtils.getPreviousCandleStartFast(smallPeriod, large)));
                    }
                    beans.add(new ShiftIntervalBean(largePeriod, large, large));
                    // The next gap, if any, begins where this large candle ends.
                    cursor = DataCacheUtils.getNextCandleStartFast(largePeriod, large);
                }
            }
            if (cursor < end) {
                // Only this closing interval is clipped to the first small candle, and clipping
                // may push from past to.
                beans.add(new ShiftIntervalBean(smallPeriod, Math.max(cursor, DataCacheUtils.getCandleStartFast(smallPeriod, timeOfFirstCandleSmall)),
                        DataCacheUtils.getPreviousCandleStartFast(smallPeriod, end)));
            }
        }
        // Drops intervals left empty, for example a desired candle that ends before
        // timeOfFirstCandleSmall.
        beans.removeIf(bean -> bean.getFrom() > bean.getTo());
        // The closing small interval of one desired candle and the leading one of the next meet at
        // their shared boundary, so merging turns them into one read.
        mergeBeans(beans);
        return beans;
    }

    private static boolean isInside(Period largePeriod, long largeStart, long end) {
        // A large candle that ends exactly at end still counts as inside.
        return DataCacheUtils.getNextCandleStartFast(largePeriod, largeStart) <= end;
    }

    /**
     * Joins each interval with the next one of the same period that starts where it ends.
     */
    public static void mergeBeans(List<ShiftIntervalBean> beans) {
        Iterator<ShiftIntervalBean> iterator = beans.iterator();
        ShiftIntervalBean previous = null;
        while (iterator.hasNext()) {
            ShiftIntervalBean bean = iterator.next();
            if (previous != null && previous.getPeriod().equals(bean.getPeriod())
                    && DataCacheUtils.getNextCandleStartFast(bean.getPeriod(), previous.getTo()) == bean.getFrom()) {
                previous.setTo(bean.getTo());
                iterator.remove();
            } else {
                previous = bean;
            }
        }
    }

    /**
     * The candles read, in time order, in intervals of one period each: the large candles that
     * lie wholly inside a desired candle, and the small candles that no such large candle holds.
     */
    public static List<ShiftIntervalBean> getCandleBeanUnionList(Period desiredPeriod, Period smallPeriod, Period largePeriod,
            List<CandleData> smallCandles, List<CandleData> largeCandles) {
        List<CandleData> large = new ArrayList<>();
        Set<Long> largeTimes = new HashSet<>();
        for (CandleData candle : largeCandles) {
            // The desired candle holding the large candle's start gives the end that the large
            // candle must not pass.
            if (isInside(largePeriod, candle.time, DataCacheUtils.getNextCandleStartFast(desiredPeriod, candle.time))) {
                large.add(candle);
                largeTimes.add(candle.time);
            }
        }
        List<CandleData> small = new ArrayList<>();
        for (CandleData candle : smallCandles) {
            // A small candle is dropped when the large candle holding it was kept, so no time is
            // counted twice.
            if (!largeTimes.contains(DataCacheUtils.getCandleStartFast(largePeriod, candle.time))) {
                small.add(candle);
            }
        }
        List<ShiftIntervalBean> beans = new ArrayList<>();
        ShiftIntervalBean bean = null;
        int i = 0;
        int j = 0;
        while (i < large.size() || j < small.size()) {
            // Both lists are walked in time order, so each must already be sorted by time. On
            // equal times the large candle goes first.
            boolean takeLarge = j >= small.size() || (i < large.size() && large.get(i).time <= small.get(j).time);
            CandleData candle = takeLarge ? large.get(i++) : small.get(j++);
            Period period = takeLarge ? largePeriod : smallPeriod;
            // A new interval starts only when the period changes, so a run of candles of one
            // period forms one interval even across gaps in their times.
            if (bean == null || !bean.getPeriod().equals(period)) {
                bean = new ShiftIntervalBean(period, candle.time, candle.time);
                bean.setCandles(new ArrayList<>());
                beans.add(bean);
            }
            bean.setTo(candle.time);
            bean.getCandles().add(candle);
        }
        return beans;
    }
}
