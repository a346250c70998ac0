/*
 * Describes a feed of ordinary time-period candles by instrument, period, side and an optional
 * filter.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

public class TimePeriodAggregationFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<IBar> {
    public TimePeriodAggregationFeedDescriptor(Instrument instrument, Period period, OfferSide offerSide) {
        this(instrument, period, offerSide, null);
    }

    public TimePeriodAggregationFeedDescriptor(Instrument instrument, Period period, OfferSide offerSide, Filter filter) {
        // The three nulls fill the middle parameters of FeedDescriptor's constructor; the short
        // constructor also passes null as the filter.
        super(DataType.TIME_PERIOD_AGGREGATION, instrument, period, offerSide, null, null, null, filter);
    }
}
