/*
 * Lets a range-bar descriptor also serve as a feed info. Null base periods or interpolations are
 * replaced by defaults in RangeBarFeedDescriptor, and getFinancialInstrument returns the
 * descriptor's own Instrument.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.api.instrument.IFinancialInstrument;

public class RangeBarFeedInfo extends RangeBarFeedDescriptor implements ITailoredFeedInfo<IRangeBar> {
    public RangeBarFeedInfo(Instrument instrument, PriceRange priceRange, OfferSide offerSide, Period basePeriod,
            DataInterpolationDescriptor interpolationDescriptor) {
        super(instrument, priceRange, offerSide, basePeriod, interpolationDescriptor);
    }

    @Override
    public IFinancialInstrument getFinancialInstrument() {
        return getInstrument();
    }
}
