/*
 * Describes a range-bar feed by its price-aggregation data type, instrument, price range, side,
 * base period and interpolation. The short constructor delegates to the full one with
 * DEFAULT_BASE_PERIOD and ALL_TICKS, so both routes end in the same setters.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

public class RangeBarFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<IRangeBar> {
    /**
     * Range bars of all ticks that start again each trading week.
     */
    public RangeBarFeedDescriptor(Instrument instrument, PriceRange priceRange, OfferSide offerSide) {
        this(instrument, priceRange, offerSide, DEFAULT_BASE_PERIOD, DataInterpolationDescriptor.ALL_TICKS);
    }

    /**
     * A null base period or interpolation takes the default.
     */
    public RangeBarFeedDescriptor(Instrument instrument, PriceRange priceRange, OfferSide offerSide, Period basePeriod,
            DataInterpolationDescriptor interpolationDescriptor) {
        // Unlike the Kagi, line-break, Renko and point-and-figure descriptors, no time session,
        // creation point or calculation method is set here.
        setDataType(DataType.PRICE_RANGE_AGGREGATION);
        setInstrument(instrument);
        setPriceRange(priceRange);
        setOfferSide(offerSide);
        // For example, RangeBarFeedInfo built with a null period ends up with DEFAULT_BASE_PERIOD,
        // the same value the short constructor uses.
        setPeriod(basePeriod != null ? basePeriod : DEFAULT_BASE_PERIOD);
        setDataInterpolationDescriptor(interpolationDescriptor != null ? interpolationDescriptor : DataInterpolationDescriptor.ALL_TICKS);
    }
}
