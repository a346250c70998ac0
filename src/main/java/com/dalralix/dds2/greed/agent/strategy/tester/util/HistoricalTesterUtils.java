/*
 * Static helpers for the historical tester. They compute when a data item ends for each feed type,
 * build a custom-tick loading descriptor from exactly one of an interpolation method or a data
 * loading method, and derive a numeric key for an instrument and period pair.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.util;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.customticks.data.CustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.customticks.data.CustomTicksLoadingMethod;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.dds2.greed.agent.strategy.tester.data.AbstractHistoricalTesterDataItem;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterDataItemPair;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterSingleDataItem;

public class HistoricalTesterUtils {

    /**
     * The end is one millisecond before the value getNextCandleStartFast returns. For example, if
     * it returns 120000, the candle ends at 119999.
     */
    public static long getCandleEndTime(long time, Period period) {
        return DataCacheUtils.getNextCandleStartFast(period, time) - 1;
    }

    /**
     * A tick ends at its own time, and a time-period candle ends at its candle end. The price
     * aggregation types use getElementTimeFinishedCurrentBar, and data of those types must be
     * AbstractPriceAggregationData or the cast fails. Any other data type throws
     * IllegalArgumentException.
     */
    public static long getEndTime(ITimedData data, IFeedDescriptor feedDescriptor) {
        switch (feedDescriptor.getDataType()) {
        case TICKS: return data.getTime();
        case TIME_PERIOD_AGGREGATION: return getCandleEndTime(data.getTime(), feedDescriptor.getPeriod());
        case POINT_AND_FIGURE:
        case PRICE_RANGE_AGGREGATION:
        case RENKO:
        case LINE_BREAK:
        case KAGI:
        case TICK_BAR:
            // A value of zero or less falls back to the bar's getEndTime.
            return ((AbstractPriceAggregationData) data).getElementTimeFinishedCurrentBar() <= 0 ?
                    ((AbstractPriceAggregationData) data).getEndTime() :
                    ((AbstractPriceAggregationData) data).getElementTimeFinishedCurrentBar();
        default:
            throw new IllegalArgumentException("Unsupported data type " + feedDescriptor.getDataType());
        }
    }

    /**
     * Uses the same rule as the comparator: a pair is measured by its ask data, and any other
     * subclass throws.
     */
    public static long getEndTime(AbstractHistoricalTesterDataItem dataItem) {
        if (dataItem instanceof HistoricalTesterSingleDataItem) {
            HistoricalTesterSingleDataItem data = (HistoricalTesterSingleDataItem) dataItem;
            return getEndTime(data.getData(), data.getFeedDescriptor());
        } else if (dataItem instanceof HistoricalTesterDataItemPair) {
            HistoricalTesterDataItemPair pair = (HistoricalTesterDataItemPair) dataItem;
            return getEndTime(pair.getAskData(), pair.getFeedDescriptor());
        } else {
            throw new IllegalArgumentException("Unsupported dataItem " + dataItem);
        }
    }

    /**
     * Exactly one of interpolationMethod and dataLoadingMethod must be non-null. Passing both, or
     * neither, throws IllegalArgumentException.
     */
    public static ICustomTicksLoadingDescriptor createTicksLoadingDescriptor(Period period, OfferSide offerSide,
                                                                             ITesterClient.InterpolationMethod interpolationMethod,
                                                                             ITesterClient.DataLoadingMethod dataLoadingMethod) {
        if (interpolationMethod != null && dataLoadingMethod != null) {
            throw new IllegalArgumentException("interpolationMethod and dataLoadingMethod are both not null");
        } else if (interpolationMethod == null && dataLoadingMethod == null) {
            throw new IllegalArgumentException("interpolationMethod and dataLoadingMethod are both null");
        }

        // Interpolation descriptors carry the period and offer side. The data loading descriptors
        // below do not use either argument.
        if (interpolationMethod != null) {
            switch (interpolationMethod) {
            case OPEN_TICK:
                return new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.OPEN_TICK, period, offerSide);
            case CLOSE_TICK:
                return new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.CLOSE_TICK, period, offerSide);
            case CUBIC_SPLINE:
                return new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.CUBIC_SPLINE, period, offerSide);
            case FOUR_TICKS:
                return new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.FOUR_TICKS, period, offerSide);
            default:
                throw new IllegalArgumentException("Unsupported interpolationMethod " + interpolationMethod);
            }
        }

        switch (dataLoadingMethod) {
        case ALL_TICKS:
            return new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.ALL_TICKS);
        case DIFFERENT_PRICE_TICKS:
            return new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.DIFFERENT_PRICE_TICKS);
        case PIVOT_TICKS:
            return new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.PIVOT_TICKS);
        // These two methods also copy a setting from the enum constant into the descriptor: the
        // pip difference here and the time interval in the next case.
        case TICKS_WITH_PRICE_DIFFERENCE_IN_PIPS: {
            CustomTicksLoadingDescriptor descriptor = new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.TICKS_WITH_PRICE_DIFFERENCE_IN_PIPS);
            descriptor.setPriceDifferenceInPips(dataLoadingMethod.getPriceDifferenceInPips());
            return descriptor;
        }
        case TICKS_WITH_TIME_INTERVAL: {
            CustomTicksLoadingDescriptor descriptor = new CustomTicksLoadingDescriptor(CustomTicksLoadingMethod.TICKS_WITH_TIME_INTERVAL);
            descriptor.setTimeIntervalBetweenTicks(dataLoadingMethod.getTimeIntervalBetweenTicks());
            return descriptor;
        }
        default:
            throw new IllegalArgumentException("Unsupported dataLoadingMethod " + dataLoadingMethod);
        }
    }

    /**
     * Folds each long into an int by XOR-ing its high and low 32 bits, then combines them as 31 *
     * (31 + h(ordinal)) + h(interval) in int arithmetic, which can wrap. For example, ordinal 2
     * and interval 60000 give 31 + 2 = 33, then 33 * 31 + 60000 = 61023. The int result is widened
     * to long, so it can be negative.
     */
    public static Long calculateInstrumentPeriodHash(Instrument instrument, Period period) {
        final int prime = 31;
        int result = 1;
        long instrumentOrdinal = instrument.ordinal();
        result = prime * result + (int) (instrumentOrdinal ^ (instrumentOrdinal >>> 32));
        long periodInterval = period.getInterval();
        result = prime * result + (int) (periodInterval ^ (periodInterval >>> 32));
        Long instrumentPeriodHash = (long) result;
        return instrumentPeriodHash;
    }
}
