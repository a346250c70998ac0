package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

public class RangeBarFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<IRangeBar> {
    public RangeBarFeedDescriptor(Instrument instrument, PriceRange priceRange, OfferSide offerSide) {
        setDataType(DataType.PRICE_RANGE_AGGREGATION);
        setInstrument(instrument);
        setPriceRange(priceRange);
        setOfferSide(offerSide);
    }
}
