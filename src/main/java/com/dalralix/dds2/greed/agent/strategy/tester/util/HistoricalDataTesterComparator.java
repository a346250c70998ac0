/*
 * Orders historical tester data items by the time they end, taking that time from
 * HistoricalTesterUtils.getEndTime; an item pair is judged by its ask data. When end times are
 * equal, items that are not price aggregations come before price-aggregation items. Two
 * price-aggregation items are then ordered by start time, and any other pair by shorter period
 * interval first.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.util;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.dds2.greed.agent.strategy.tester.data.AbstractHistoricalTesterDataItem;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterDataItemPair;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterSingleDataItem;

import java.util.Comparator;

public class HistoricalDataTesterComparator implements Comparator<AbstractHistoricalTesterDataItem> {

    /**
     * A pair is represented by its ask side. Any other subclass throws IllegalArgumentException,
     * so the comparator fails on unsupported items instead of guessing an order.
     */
    private ITimedData getData(AbstractHistoricalTesterDataItem o) {
        if (o instanceof HistoricalTesterSingleDataItem) {
            return o.getData();
        } else if (o instanceof HistoricalTesterDataItemPair) {
            return ((HistoricalTesterDataItemPair) o).getAskData();
        }
        throw new IllegalArgumentException("Unsupported data type " + o);
    }

    @Override
    public int compare(AbstractHistoricalTesterDataItem o1, AbstractHistoricalTesterDataItem o2) {
        ITimedData firstData = getData(o1);
        ITimedData secondData = getData(o2);

        boolean firstDataIsPriceAggregation = firstData instanceof AbstractPriceAggregationData;
        boolean secondDataIsPriceAggregation = secondData instanceof AbstractPriceAggregationData;

        long firstVal = HistoricalTesterUtils.getEndTime(firstData, o1.getFeedDescriptor());
        long secondVal = HistoricalTesterUtils.getEndTime(secondData, o2.getFeedDescriptor());

        Period firstPeriod = o1.getFeedDescriptor().getPeriod();
        Period secondPeriod = o2.getFeedDescriptor().getPeriod();

        if (firstVal < secondVal) {
            return -1;
        } else if (firstVal > secondVal) {
            return 1;
        } else if (firstDataIsPriceAggregation && !secondDataIsPriceAggregation) {
            // at equal end time, non price-aggregation items go before price-aggregation items
            return 1;
        } else if (!firstDataIsPriceAggregation && secondDataIsPriceAggregation) {
            return -1;
        } else if (firstDataIsPriceAggregation && secondDataIsPriceAggregation) {
            // Two price-aggregation bars that end at the same time are ordered by their start
            // time, so the bar that began earlier comes first.
            if (firstData.getTime() < secondData.getTime()) {
                return -1;
            } else if (firstData.getTime() > secondData.getTime()) {
                return 1;
            } else {
                return 0;
            }
        } else if (firstPeriod.getInterval() > secondPeriod.getInterval()) {
            return 1;
        } else if (firstPeriod.getInterval() < secondPeriod.getInterval()) {
            return -1;
        } else {
            return 0;
        }
    }
}
